/*
 * One score row per question type, with every field non-null and scores kept as strings.
 */
package com.galdetia.dracarys_android.bean

data class QuestionTypeReport(
    val question_score: String,
    val question_type_id: Int,
    val question_type_name: String,
    val sore: String,
    val user_score: String
)
