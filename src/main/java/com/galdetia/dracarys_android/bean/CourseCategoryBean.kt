/*
 * Holds one course category's id, title, sort, admin_id and created_time, each nullable.
 */
package com.galdetia.dracarys_android.bean

data class CourseCategoryBean(
        val admin_id: Int?,
        val created_time: String?,
        val id: Int?,
        val sort: Int?,
        val title: String?
)
