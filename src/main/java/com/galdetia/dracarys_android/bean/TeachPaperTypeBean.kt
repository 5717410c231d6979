/*
 * Holds a paper type's id, name, description and add time, all as nullable strings.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperTypeBean(
    val add_time: String?,
    val paper_type_desc: String?,
    val paper_type_id: String?,
    val paper_type_name: String?
)
