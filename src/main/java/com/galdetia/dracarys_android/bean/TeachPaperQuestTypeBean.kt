/*
 * Holds a question type's id and name, both nullable strings.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperQuestTypeBean(
    val question_type_id: String?,
    val question_type_name: String?
)
