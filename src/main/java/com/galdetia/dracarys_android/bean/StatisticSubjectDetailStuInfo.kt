/*
 * Holds one student's identity and school details as nullable strings, without parcelling.
 */
package com.galdetia.dracarys_android.bean

data class StatisticSubjectDetailStuInfo(
    val grade_name: String?,
    val id: String?,
    val nickname: String?,
    val paper_district_name: String?,
    val school_name: String?,
    val verifiedMobile: String?
)
