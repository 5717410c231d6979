/*
 * Carries one news category and makes it Parcelable: writeToParcel writes the five fields in
 * declaration order, and the nested Creator reads them back in that same order, with CREATOR
 * exposing it to the framework.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

/*资讯*/
data class NewsCategory(
    var category_id: Int?,
    var category_title: String?,
    var admin_id: Int?,
    var add_time: String?,
    var sort: Int?
): Parcelable{
    class Creator : Parcelable.Creator<NewsCategory> {
        /**
         * Each nullable Int is read as a flag and then, only when the flag is nonzero, as its
         * value. For example, a null admin_id occupies a single 0, while a sort of 3 occupies 1
         * then 3.
         */
        override fun createFromParcel(parcel: Parcel): NewsCategory =
            NewsCategory(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )

        override fun newArray(size: Int): Array<NewsCategory?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int =0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (category_id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(category_id!!)
        }
        dest.writeString(category_title)
        if (admin_id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(admin_id!!)
        }
        dest.writeString(add_time)
        if (sort == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(sort!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsCategory> = Creator()
    }
}
