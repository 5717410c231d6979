/*
 * Immutable holder of counts, id, name and scores, with scores kept as strings and all fields
 * nullable.
 */
package com.galdetia.dracarys_android.bean

data class WeakDetailBean(
    val count: Int?,
    val id: String?,
    val question_score: String?,
    val score: String?,
    val think_count: Int?,
    val truename: String?,
    val user_score: String?
)
