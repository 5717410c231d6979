/*
 * Holds one template record for a paper source; map_template_ids, paper_source, template_abstract
 * and template_name must be non-null, all other fields are nullable strings.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperSourceBean(
    val display_order: String?,
    val grade_id: String?,
    val is_true: String?,
    val map_template_ids: String,
    val paper_district_id: String?,
    val paper_duration: String?,
    val paper_source: String,
    val subject_id: String?,
    val template_abstract: String,
    val template_id: String?,
    val template_name: String,
    val template_rule_id: String?
)
