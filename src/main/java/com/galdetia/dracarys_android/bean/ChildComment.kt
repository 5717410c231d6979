/*
 * Holds one reply that sits in a Comment's child list; every field is nullable.
 */
package com.galdetia.dracarys_android.bean

data class ChildComment(
    val content: String?,
    val forum_discuss_id: Int?,
    val forum_discuss_parent_id: Int?,
    val id: Int?,
    val nickname: String?,
    val praise: Int?,
    val real_name: String?
)
