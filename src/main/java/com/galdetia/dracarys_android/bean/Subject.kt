/*
 * Represents a subject with a nullable id and serial number, and parcels it by hand. Each nullable
 * Int is written as a 0/1 presence flag, followed by the value only when it is present, and
 * createFromParcel reads that same sequence back.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

data class Subject(
    var subject_id: Int?,
    var subject_name: String?,
    var serial_no: Int?,
    var created_time: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Subject> {
            override fun createFromParcel(source: Parcel): Subject {
                // For each nullable Int, the flag is read first, and the value is read only when
                // the flag is non-zero. For example, a null serial_no takes up one int and a
                // present one takes up two.
                return Subject(
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<Subject?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (subject_id == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(subject_id!!)
        }
        dest.writeString(subject_name)
        if (serial_no == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(serial_no!!)
        }
        dest.writeString(created_time)

    }

}
