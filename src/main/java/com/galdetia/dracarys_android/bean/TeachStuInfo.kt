/*
 * Holds one person's account and school record as an immutable value, including bureau, school,
 * grade and class identifiers, names, contact details, credentials, points and user type.
 */
package com.galdetia.dracarys_android.bean

/**
 * Every property is nullable, so any field may be absent and readers must handle null; equality,
 * hashing, toString and copy use every property.
 */
data class TeachStuInfo(
        val add_from_official: Int?,
        val bureau_id: Int?,
        val bureau_name: String?,
        val correct_edu_school_id: Int?,
        val edu_class_id: Int?,
        val edu_grade_id: Int?,
        val edu_school_id: Int?,
        val email: String?,
        val end_time: String?,
        val grade_name: String?,
        val graduate_year: Int?,
        val id: String?,
        val inviting_code: String?,
        val is_high: Int?,
        val nickname: String?,
        val paper_district_id: Int?,
        val paper_district_name: String?,
        val password: String?,
        val school_id: Int?,
        val school_name: String?,
        val sex: String?,
        val student_no: String?,
        val truename: String?,
        val user_points: Int?,
        val user_type_id: Int?,
        val user_type_name: String?,
        val verifiedMobile: String?,
        val wenli: String?
)
