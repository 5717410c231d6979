/*
 * Holds an analysis report with scores, counts, and per check-point and per question-type
 * breakdowns.
 */
package com.galdetia.dracarys_android.bean

data class AnalysisReportBean(
	val all_done_paper: Int,
	val all_score: String,
	val check_report: List<CheckReport>,
	val error_question: Int,
	val question_type_report: List<QuestionTypeReport>,
	val score: String,
	val text1: String,
	val text2: String
)
