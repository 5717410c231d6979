/*
 * Holds a paper status id and description, both as nullable strings.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperStatusBean(
    val paper_status_desc: String?,
    val paper_status_id: String?
)
