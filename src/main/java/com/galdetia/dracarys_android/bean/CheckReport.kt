/*
 * Holds one check point's description, its id and its score strings.
 */
package com.galdetia.dracarys_android.bean

data class CheckReport(
	val check_point_desc: String,
	val check_point_id: String,
	val question_score: String,
	val sore: String,
	val user_score: String
)
