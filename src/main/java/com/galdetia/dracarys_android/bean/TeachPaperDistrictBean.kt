/*
 * Holds one paper district's record as ten nullable fields: three typed Int, the rest String,
 * compared field by field as a data class.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperDistrictBean(
    val if_has_template: Int?,
    val if_show: Int?,
    val li_subjects: String?,
    val paper_district_desc: String?,
    val paper_district_id: String?,
    val paper_district_name: String?,
    val paper_district_origin: String?,
    val paper_subjects: String?,
    val proofread_show: Int?,
    val wen_subjects: String?
)
