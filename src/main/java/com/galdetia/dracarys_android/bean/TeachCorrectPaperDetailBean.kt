/*
 * Carries one question from a student's answered paper, with its content, correct answer, student
 * answer, scores and review fields, all as nullable strings, and lets it travel between Android
 * components through a Parcel. writeToParcel flattens the properties in constructor order, and
 * CREATOR.createFromParcel rebuilds an instance by reading them back in that same order. Only
 * comment_to_user, is_ignored and user_score are var, so those three are the values that can
 * change after construction, and their current contents are what get parcelled.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 批改—学生答案审批
 */
data class TeachCorrectPaperDetailBean(
        val auto_judge:String?,
        val check_id:String?,
        val check_time:String?,
        var comment_to_user:String?,
        val if_in_favorite:String?,
        val input_time:String?,
        val input_user_id:String?,
        var is_ignored:String?,
        val last_edit_time:String?,
        val last_edit_user_id:String?,
        val paper_question_no:String?,
        val question_answer:String?,
        val question_category_id:String?,
        val question_code:String?,
        val question_code_head:String?,
        val question_content:String?,
        val question_difficulty:String?,
        val question_enable:String?,
        val question_explain:String?,
        val question_head_content:String?,
        val question_id:String?,
        val question_other:String?,
        val question_score:String?,
        val question_serial_head:String?,
        val question_type_id:String?,
        val question_year:String?,
        val source_id:String?,
        val user_answer:String?,
        val user_paper_detail_id:String?,
        val user_paper_id:String?,
        var user_score:String?
) : Parcelable {
    /**
     * Writes all 31 properties as strings, and a null is written as null so readString returns
     * null for it. A Parcel stores no field names, so position is the only link to
     * createFromParcel. Adding, removing or reordering a property here without the same change
     * there shifts every later value into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(auto_judge)
        parcel.writeString(check_id)
        parcel.writeString(check_time)
        parcel.writeString(comment_to_user)
        parcel.writeString(if_in_favorite)
        parcel.writeString(input_time)
        parcel.writeString(input_user_id)
        parcel.writeString(is_ignored)
        parcel.writeString(last_edit_time)
        parcel.writeString(last_edit_user_id)
        parcel.writeString(paper_question_no)
        parcel.writeString(question_answer)
        parcel.writeString(question_category_id)
        parcel.writeString(question_code)
        parcel.writeString(question_code_head)
        parcel.writeString(question_content)
        parcel.writeString(question_difficulty)
        parcel.writeString(question_enable)
        parcel.writeString(question_explain)
        parcel.writeString(question_head_content)
        parcel.writeString(question_id)
        parcel.writeString(question_other)
        parcel.writeString(question_score)
        parcel.writeString(question_serial_head)
        parcel.writeString(question_type_id)
        parcel.writeString(question_year)
        parcel.writeString(source_id)
        parcel.writeString(user_answer)
        parcel.writeString(user_paper_detail_id)
        parcel.writeString(user_paper_id)
        parcel.writeString(user_score)
    }

    /**
     * Returns 0 because only strings are written and the object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, and naming the
     * companion object CREATOR makes Kotlin emit that field.
     */
    companion object CREATOR : Parcelable.Creator<TeachCorrectPaperDetailBean> {
        override fun createFromParcel(parcel: Parcel): TeachCorrectPaperDetailBean {
            // Each readString fills the next constructor parameter, so the nth read matches the
            // nth write. For example, the 4th read becomes comment_to_user and the 31st becomes
            // user_score.
            return TeachCorrectPaperDetailBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        /**
         * Gives the platform an array of the requested size, filled with nulls, to hold
         * unparcelled elements; a size of 0 gives an empty array.
         */
        override fun newArray(size: Int): Array<TeachCorrectPaperDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
