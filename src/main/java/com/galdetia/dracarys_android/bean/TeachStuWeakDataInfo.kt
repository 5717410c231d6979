/*
 * Holds one user's record for one check point in a subject.
 */
package com.galdetia.dracarys_android.bean

/**
 * Every property is nullable; score_rate is an Int, so it holds only whole numbers.
 */
data class TeachStuWeakDataInfo(
        val check_point_desc: String?,
        val check_point_id: String?,
        val check_point_star: Int?,
        val last_do_time: String?,
        val question_score: Int?,
        val question_times: Int?,
        val score_rate: Int?,
        val subject_id: String?,
        val subject_name: String?,
        val user_id: String?,
        val user_score: Int?
)
