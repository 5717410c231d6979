/*
 * Holds one question record, possibly with nested child questions, and flattens it into an Android
 * Parcel so it can pass between components. writeToParcel emits every field in a fixed order, and
 * the Parcel constructor reads them back in exactly that order, so the two must always change
 * together. Adding, removing or reordering a field on one side only shifts every later read. Child
 * questions go through the same write method and are rebuilt through CREATOR, so a whole tree
 * round-trips.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Equality, hashCode and copy cover every constructor property, including the child list and the
 * mutable answer fields. Two questions with the same content but different user answers are
 * therefore not equal.
 */
data class QuestionData(
    val answer_id: Int?,
    val auto_judge: String?,
    val edu_paper_detail_id: Int?,
    var has_collection: Int?,
    val input_time: String?,
    val input_user_id: Int?,
    val last_edit_time: String?,
    val create_time: String?,
    val last_edit_user_id: Int?,
    val question_answer: String?,
    val question_category_id: Int?,
    val question_category_name: String?,
    val question_children: List<QuestionData>?,
    val question_code: String?,
    val question_code_head: String?,
    val question_content: String?,
    val question_difficulty: Int?,
    val question_enable: Int?,
    val question_explain: String?,
    val question_id: Int?,
    val question_other: String?,
    val question_score: String?,
    val question_serial_head: Int?,
    val question_source_year: String?,
    val question_type_id: Int?,
    val question_type_name: String?,
    val question_year: Int?,
    val serial_in_paper: Int?,
    val source_id: Int?,
    val source_name: String?,
    val subject_id: Int?,
    val subject_template_rule_id: Int?,
    val topic: Int?,
    val topic_text: String?,
    var user_answer: String?="",
    var user_score: String?="",
    var reserved_field_index:Int?=0,//预留字段索引
) : Parcelable {
    /**
     * Each nullable Int is read as a flag first, and its value is read only when the flag is
     * non-zero. For example, the sequence 1, 42 gives 42, while a lone 0 gives null and consumes
     * nothing further. Strings are read directly because writeString carries its own null marker.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let {
            // A zero flag means the list was null. A non-zero flag is followed by the element
            // count, so an empty list comes back as an empty list, not null.
            if (it == 0) null
            else mutableListOf<QuestionData>().apply {
                repeat(parcel.readInt()) {
                    // Each child is read inline by this same constructor and consumes its full
                    // field sequence before the next sibling starts. No class name is stored, so
                    // every element is read as a QuestionData.
                    add(QuestionData.createFromParcel(parcel))
                }
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() }
    ) {
    }

    // Nullable values are written as a presence flag (0 or 1) followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of these writes is the wire format and must match the argument order of the
        // Parcel constructor.
        answer_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(auto_judge)
        edu_paper_detail_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        has_collection?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(input_time)
        input_user_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(last_edit_time)
        parcel.writeString(create_time)
        last_edit_user_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(question_answer)
        question_category_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(question_category_name)
        // For example, two children write 1, 2 and then each child's whole field sequence back to
        // back, while a null list writes only 0.
        question_children?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Children receive the same flags and recurse through this method, so deeper nesting
            // is written depth-first.
            it.forEach { child -> child.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
        parcel.writeString(question_code)
        parcel.writeString(question_code_head)
        parcel.writeString(question_content)
        question_difficulty?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        question_enable?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(question_explain)
        question_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(question_other)
        parcel.writeString(question_score)
        question_serial_head?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(question_source_year)
        question_type_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(question_type_name)
        question_year?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        serial_in_paper?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        source_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(source_name)
        subject_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        subject_template_rule_id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        topic?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(topic_text)
        parcel.writeString(user_answer)
        parcel.writeString(user_score)
        // A null reserved_field_index is written as a lone 0 and read back as null, not as its
        // default of 0.
        reserved_field_index?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, the name Android looks up to rebuild instances. The
     * constructor also calls it for each child.
     */
    companion object CREATOR : Parcelable.Creator<QuestionData> {
        override fun createFromParcel(parcel: Parcel): QuestionData {
            return QuestionData(parcel)
        }

        /**
         * Slots start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<QuestionData?> {
            return arrayOfNulls(size)
        }
    }
}
