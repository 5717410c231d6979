/*
 * Holds a question category's id and name, both nullable strings.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperQuestCategoryBean(
    val question_category_id: String?,
    val question_category_name: String?
)
