/*
 * Names form items, each paired with a snake_case field key string.
 */
package com.galdetia.dracarys_android.bean

enum class FormItemId(var field: String) {
    DISTRICT("city_id"),
    REALNAME("truename"),
    MOBILE("mobile"),
    SCHOOL("school_name"),
    WX("wechat")
}
