/*
 * Carries one correction record as an immutable value: identifiers, school and class details,
 * answers, comments, scores and judging times. Each is kept as a nullable String, with no parsing
 * or checks.
 */
package com.galdetia.dracarys_android.bean

/**
 * As a data class, its equality and copy cover all thirty-four fields. Scores and times such as
 * user_score or judge_end_time stay text, so callers must null-check and parse them.
 */
data class TeachMineCorrectBean(
    val assist_id: String?,
    val bureau_id: String?,
    val bureau_name: String?,
    val check_point_id: String?,
    val chs_answer: String?,
    val correct_edu_school_id: String?,
    val edu_class_id: String?,
    val edu_grade_id: String?,
    val edu_paper_id: String?,
    val edu_school_id: String?,
    val edu_school_name: String?,
    val edu_user_mobile: String?,
    val edu_user_name: String?,
    val judge_end_time: String?,
    val judge_status: String?,
    val lecture_category_name: String?,
    val lecture_id: String?,
    val lecture_subject_id: String?,
    val mobile: String?,
    val nickname: String?,
    val other_answer: String?,
    val paper_comment: String?,
    val paper_score: String?,
    val paper_time: String?,
    val subject_id: String?,
    val subject_name: String?,
    val template_abstract: String?,
    val template_id: String?,
    val template_name: String?,
    val truename: String?,
    val user_id: String?,
    val user_paper_id: String?,
    val user_score: String?,
    val user_type_id: String?
)
