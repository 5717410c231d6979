/*
 * Holds one consultant's profile as immutable values, including a nested list of ServeJson
 * entries.
 */
package com.galdetia.dracarys_android.bean

/**
 * Every property is nullable, so any absent value stays null instead of taking a default.
 */
data class Consultant(
    val add_time: String?,
    val age: Int?,
    val avatar: String?,
    val consultant_id: Int?,
    val detail_img: String?,
    val institute_id: Int?,
    val jobs_age: Int?,
    val mobile: String?,
    val nickname: String?,
    val serve_json: List<ServeJson>?,
    val serve_num: Int?,
    val sex: Int?,
    val truename: String?
)
