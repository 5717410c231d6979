/*
 * Holds one subject's statistics (thirteen counts, scores and a score rate, mostly nullable
 * strings) so Android can pass it between components as a Parcelable. writeToParcel writes the
 * fields in constructor order, and CREATOR reads them back in that same order.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

data class StatisticSubjectDetailBean(
    val count_all: String?,
    val count_checked: String?,
    val count_checkpoint: String?,
    val count_edu: String?,
    val count_free: String?,
    val count_lecture: String?,
    val count_submitted_with_image: String?,
    val count_template: String?,
    val subject_id: String?,
    val subject_name: String,
    val totalPaperScore: String?,
    val totalUserScore: String?,
    val userScoreRate: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<StatisticSubjectDetailBean> {
        override fun createFromParcel(parcel: Parcel): StatisticSubjectDetailBean {
            // Reads are positional: each readString takes the next string that writeToParcel
            // wrote, so adding or reordering a field means changing both lists identically. The
            // tenth read is asserted non-null because subject_name is non-nullable, and a
            // misaligned parcel can throw there.
            return StatisticSubjectDetailBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Lets Android allocate typed arrays when it unparcels lists, and every slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<StatisticSubjectDetailBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(count_all)
        parcel.writeString(count_checked)
        parcel.writeString(count_checkpoint)
        parcel.writeString(count_edu)
        parcel.writeString(count_free)
        parcel.writeString(count_lecture)
        parcel.writeString(count_submitted_with_image)
        parcel.writeString(count_template)
        parcel.writeString(subject_id)
        parcel.writeString(subject_name)
        parcel.writeString(totalPaperScore)
        parcel.writeString(totalUserScore)
        parcel.writeString(userScoreRate)
    }
}
