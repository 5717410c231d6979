/*
 * Holds one grade's id and name, both nullable.
 */
package com.galdetia.dracarys_android.bean

/**
 * Both fields are var, so they can change after construction.
 */
data class PaperClassesBean(
    var grade_id: Int?,
    var grade_name: String?,
)
