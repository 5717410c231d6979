/*
 * Immutable record of one forum discussion post with its author, category, counts and flags; every
 * field, including the image list and each of its entries, may be null.
 */
package com.galdetia.dracarys_android.bean

data class ForumBean(
        val avatar: String?,
        val category_name: String?,
        val comments: Int?,
        val content: String?,
        val forum_category_id: Int?,
        val forum_discuss_id: Int?,
        val forum_discuss_parent_id: Int?,
        val images: List<String?>?,
        val is_praise: Int?,
        val is_top: Int?,
        val nickname: String?,
        val praise: Int?,
        val real_name: String?,
        val subscribe: String?,
        val user_id: Int?,
        val create_time: String?
)
