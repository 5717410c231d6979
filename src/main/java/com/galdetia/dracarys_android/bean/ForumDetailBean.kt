/*
 * Holds one forum post with author, comments, images and praise count; every field is nullable, so
 * any may be absent.
 */
package com.galdetia.dracarys_android.bean

data class ForumDetailBean(
    val avatar: String?,
    val comment: List<Comment>?,
    val content: String?,
    val create_time: String?,
    val forum_discuss_id: Int?,
    val has_praise: Int?,
    val id: Int?,
    val images: List<String>?,
    val is_subscrib: Int?,
    val nickname: String?,
    val praise: Int?,
    val real_name: String?
)
