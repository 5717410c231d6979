/*
 * Holds one record of per-student statistics as an immutable data class, so equals, hashCode,
 * toString and copy are generated from its constructor properties.
 */
package com.galdetia.dracarys_android.bean

/**
 * Every property, including the counts, scores and rates, is a nullable String, so callers must
 * handle null and parse numbers themselves before doing arithmetic or comparisons.
 */
data class StatisticStuInfoBean(
    val ave: String?,
    val ave_rate: String?,
    val chapter_count: String?,
    val correct_str: String?,
    val correct_type: String?,
    val count_all: String?,
    val count_checked: String?,
    val count_checkpoint: String?,
    val count_edu: String?,
    val count_free: String?,
    val count_lecture: String?,
    val count_submitted_with_image: String?,
    val count_template: String?,
    val edu_class_id: String?,
    val free_count: String?,
    val grade_id: String?,
    val grade_name: String?,
    val graduate_year: String?,
    val id: String?,
    val knowledge_count: String?,
    val nickname: String?,
    val school_name: String?,
    val subject_id: String?,
    val subject_name: String?,
    val teacher_count: String?,
    val think_count: String?,
    val totalPaperScore: String?,
    val totalUserScore: String?,
    val userScoreRate: String?,
    val verifiedMobile: String?,
    val zhengjuan_count: String?
)
