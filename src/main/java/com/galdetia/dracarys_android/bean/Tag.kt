/*
 * Tag carries a tag record between Android components by flattening itself into a Parcel and
 * rebuilding itself from one. writeToParcel and createFromParcel must handle the same fields in
 * the same order.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

data class Tag(
    val admin_id: Int?,
    val created_time: String?,
    val pivot: Pivot?,
    val sort: Int?,
    val tag_id: Int?,
    val tag_name: String?
):Parcelable{
    // Nullable non-string fields are preceded by a presence flag (0 = null, 1 = value follows)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if(admin_id == null) 0 else 1)
        admin_id?.let { parcel.writeInt(it) }
        parcel.writeString(created_time)
        parcel.writeInt(if(pivot == null) 0 else 1)
        // Pivot writes its own fields inline at this point, so createFromParcel must hand the
        // parcel to Pivot.createFromParcel at the same position.
        pivot?.let { pivot.writeToParcel(parcel, flags) }
        parcel.writeInt(if(sort == null) 0 else 1)
        sort?.let { parcel.writeInt(it) }
        parcel.writeInt(if(tag_id == null) 0 else 1)
        tag_id?.let { parcel.writeInt(it) }
        parcel.writeString(tag_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            // Kotlin evaluates arguments left to right, so each flag read is followed at once by
            // its value; reordering these arguments would misalign every later field.
            return Tag(
                if(parcel.readInt() ==0) null else parcel.readInt(),
                parcel.readString(),
                if(parcel.readInt() ==0) null else Pivot.createFromParcel(parcel),
                if(parcel.readInt() ==0) null else parcel.readInt(),
                if(parcel.readInt() ==0) null else parcel.readInt(),
                parcel.readString()
                )
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
