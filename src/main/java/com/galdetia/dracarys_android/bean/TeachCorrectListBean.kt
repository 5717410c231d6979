/*
 * Holds one row of a test-paper correction list, with every field a nullable string.
 */
package com.galdetia.dracarys_android.bean

data class TeachCorrectListBean(
    val question_num: String?,
    val start_time: String?,
    val test_name: String?,
    val test_paper_id: String?,
    val think_count: String?
)
