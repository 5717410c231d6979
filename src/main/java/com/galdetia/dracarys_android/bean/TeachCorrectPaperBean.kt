package com.galdetia.dracarys_android.bean

/**
 * 批改—待批试卷列表项 (a row of URL_CORRECT_LIST's "list"). judge_status is a number code that
 * CorrectPaperAdapter maps to a status text and an action.
 */
data class TeachCorrectPaperBean(
    val assist_id: String?,
    val edu_grade_id: String?,
    val edu_school_name: String?,
    val judge_status: Int?,
    val mobile: String?,
    val other_answer: String?,
    val paper_time: String?,
    val subject_name: String?,
    val template_name: String?,
    val truename: String?,
    val user_id: String?,
    val user_paper_id: String?
)
