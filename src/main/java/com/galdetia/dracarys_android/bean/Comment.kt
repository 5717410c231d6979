/*
 * Holds one discussion comment whose child list nests ChildComment replies; every field, the lists
 * included, is nullable, so callers must check for null.
 */
package com.galdetia.dracarys_android.bean

data class Comment(
    val child:ArrayList<ChildComment>?,
    val content: String?,
    val avatar:String?,
    val create_time: String?,
    val forum_discuss_id: Int?,
    val forum_discuss_parent_id: Int?,
    val has_praise: Int?,
    val id: Int?,
    val images: List<Any>?,
    val nickname: String?,
    val praise: Int?,
    val real_name: String?
)
