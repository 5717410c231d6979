/*
 * Describes one lesson entry with nullable fields and lets Android pass it through a Parcel.
 * writeToParcel and createFromParcel must handle the same fields in the same order. Each nullable
 * Int is written as a 0/1 presence flag, and the value follows the flag only when it is 1.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

data class Catalog(
    val add_time: String?,
    val close_time: String?,
    val course_id: Int?,
    val id: Int?,
    val lesson_name: String?,
    val lesson_video: String?,
    val open_time: String?,
    val preview_img: String?,
    val second: String?,
    val sort: Int?
):Parcelable{
    companion object CREATOR : Parcelable.Creator<Catalog> {
        override fun createFromParcel(parcel: Parcel): Catalog {
            // Reads the fields in the same order writeToParcel writes them. For each Int, a flag
            // of 0 gives null and any other flag means the next int is the value. For example, the
            // ints 1 then 7 give a course_id of 7.
            return Catalog(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Catalog?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(add_time)
        parcel.writeString(close_time)
        // A null value writes only the 0 flag, so it takes one int slot, while a present value
        // takes two.
        if (course_id==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(course_id)
        }
        if (id==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(lesson_name)
        parcel.writeString(lesson_video)
        parcel.writeString(open_time)
        parcel.writeString(preview_img)
        parcel.writeString(second)
        if (sort==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(sort)
        }
    }
}
