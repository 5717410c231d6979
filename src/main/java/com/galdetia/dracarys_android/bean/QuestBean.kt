/*
 * @Parcelize generates the Parcelable code, so QuestionData must also be parcelable. Texts default
 * to empty, duration to zero, and the rest to null.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QuestBean(
    val other_answer: String? =  "",
    val paper_comment: String? =  "",
    val paper_duration: Int? =  0,
    val question_data: List<QuestionData>? = null,
    val user_paper_id: Int? = null,
    val is_choose: Int? = null,
): Parcelable
