package com.galdetia.dracarys_android.bean

/**
 * 单条信息
 */
data class UserInfoItemBean(
    var title: String,
    var value: String,
    var hint: String,
    var field: String,
    var type: ItemType,
    var require: Boolean? = false
)
