/*
 * Holds a consultant record with the same fields as Consultant except avatar, and adds a Serve
 * list beside ServeJson.
 */
package com.galdetia.dracarys_android.bean

/**
 * All thirteen properties may be null.
 */
data class ConsultantBean(
    val add_time: String?,
    val age: Int?,
    val consultant_id: Int?,
    val detail_img: String?,
    val institute_id: Int?,
    val jobs_age: Int?,
    val mobile: String?,
    val nickname: String?,
    val serve: List<Serve>?,
    val serve_json: List<ServeJson>?,
    val serve_num: Int?,
    val sex: Int?,
    val truename: String?
)
