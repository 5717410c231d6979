/*
 * Read-only data class for one paper result, holding ids, score, judging status and comment, all
 * non-null.
 */
package com.galdetia.dracarys_android.bean

data class PaperResultBean(
val edu_paper_id: Int,
val grade_id: Int,
val judge_status: Int,
val judge_status_str: String,
val paper_comment: String,
val paper_name: String,
val paper_time: String,
val subject_id: Int,
val user_paper_id: Int,
val user_score: String
)
