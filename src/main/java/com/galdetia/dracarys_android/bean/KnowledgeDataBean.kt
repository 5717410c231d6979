/*
 * Describes a check point with its parent id, subject and level; all fields are nullable, and ids
 * are held as strings.
 */
package com.galdetia.dracarys_android.bean

data class KnowledgeDataBean(
    val check_point_desc: String?,
    val check_point_id: String?,
    val check_point_pid: String?,
    val knowledge_desc: String?,
    val level: Int?,
    val paper_district: String?,
    val subject_id: String?,
    val subject_name: String?
)
