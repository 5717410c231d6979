/*
 * Carries a grade's id and name between Android components: writeToParcel flattens both strings
 * into a Parcel, and the CREATOR companion rebuilds the bean from it.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Description:
 *     年级信息
 */
data class TeachGradeBean(
        val grade_id: String?,        //年级id
        val grade_name: String?,      //年级名称
) : Parcelable {

        companion object CREATOR : Parcelable.Creator<TeachGradeBean> {
                override fun createFromParcel(parcel: Parcel): TeachGradeBean {
                        // Reads in the same order writeToParcel writes, id then name; changing the
                        // order on only one side would swap the two fields.
                        return TeachGradeBean(parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<TeachGradeBean?> {
                        return arrayOfNulls(size)
                }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(grade_id)
                parcel.writeString(grade_name)
        }

        override fun describeContents(): Int {
                return 0
        }
}
