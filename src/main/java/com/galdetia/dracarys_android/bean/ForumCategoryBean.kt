/*
 * Immutable forum category record; every field, including the flags, is nullable.
 */
package com.galdetia.dracarys_android.bean

data class ForumCategoryBean(
        val category_name: String?,
        val forum_category_id: Int?,
        val is_del: Int?,
        val status: Int?
)
