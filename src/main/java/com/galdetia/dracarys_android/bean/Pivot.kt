/*
 * Holds three nullable ids and implements Parcelable by hand, writing each field as a presence
 * flag followed by its value.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

data class Pivot ( val id :Int?,
                  val new_id : Int? ,
                  val tag_id : Int?):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null writes only the 0 flag with no value after it. A set value writes 1 and then the
        // value.
        if (id  == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        if (new_id  == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(new_id)
        }
        if (tag_id  == null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(tag_id)
        }
        }

    companion object CREATOR : Parcelable.Creator<Pivot> {
        override fun createFromParcel(parcel: Parcel): Pivot {
            // Reads must follow the write order exactly, because each flag decides whether the
            // next int is consumed. For example, the ints 1,5,0,1,7 yield Pivot(5, null, 7).
            return Pivot(
                if(parcel.readInt() == 0)null else parcel.readInt(),
                if(parcel.readInt() == 0)null else parcel.readInt(),
                if(parcel.readInt() == 0)null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<Pivot?> {
            return arrayOfNulls(size)
        }
    }
}
