/*
 * Holds one school's id, name, description, bureau id and flag fields, and even the flags are
 * nullable strings rather than booleans.
 */
package com.galdetia.dracarys_android.bean

data class TeachSchoolBean(
    val bureau_id: String?,
    val discuss_type: String?,
    val is_checked_by_local_and_galdetia: String?,
    val is_checked_only_by_local: String?,
    val is_enabled: String?,
    val is_retail: String?,
    val school_desc: String?,
    val school_id: String?,
    val school_name: String?,
    val select_all_class: String?
)
