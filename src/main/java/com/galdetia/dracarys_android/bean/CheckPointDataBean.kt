/*
 * Holds per-knowledge-point scoring data; every field is nullable, so callers must handle missing
 * values.
 */
package com.galdetia.dracarys_android.bean

data class CheckPointDataBean(
    val count: Int?,
    val knowledge_desc: String?,
    val knowledge_id: String?,
    val question_score: String?,
    val score: String?,
    val think_count: Int?,//答法总数
    val user_score: String?
)
