/*
 * Immutable holder for one subject's fields, each nullable so missing values stay null.
 */
package com.galdetia.dracarys_android.bean

data class TeachSubjectBean(
    val paper_duration: Int?,
    val serial_no: Int?,
    val subject_id: String?,
    val subject_name: String?
)
