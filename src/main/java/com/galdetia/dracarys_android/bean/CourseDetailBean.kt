/*
 * Carries one course detail's fields so it can be passed between Android components as a
 * Parcelable. writeToParcel flattens the fields in declaration order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Each nullable Int or Boolean is
 * written as a presence flag (0 for null, 1 otherwise) and then its value. Strings are written
 * directly, since Parcel encodes a null string itself. The catalog list is written as a flag, a
 * count, then each Catalog's own parcel form.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Adding or reordering a property means editing the constructor below and writeToParcel at the
 * matching position.
 */
data class CourseDetailBean(
val allow_buy: Int?,
val catalog: ArrayList<Catalog>?,
val close_time: String?,
val col: Boolean?,
val course_category: Int?,
val created_time: String?,
val detail_pic: String?,
val discount_price: String?,
val fictitious_buy: Int?,
val grade_id: Int?,
val head_pic: String?,
val id: Int?,
val is_buy: Boolean?,
val is_del: Int?,
val knowledge_id: Int?,
val note: String?,
val open_time: String?,
val origin_price: String?,
val sort: Int?,
val status: Int?,
val subject_id: Int?,
val subtitle: String?,
val subject_name: String?,
val title: String?,
val video: String?
) : Parcelable {
    /**
     * Kotlin evaluates these arguments left to right, so each pair of readInt calls reads the flag
     * before the value. A null allow_buy reads a single 0, while 5 reads 1 and then 5.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else {
            // Size followed by the catalogs themselves, without per-item markers
            val size = parcel.readInt()
            // The count from the parcel presizes the list. A count of 0 gives an empty list, which
            // differs from the null case signalled by the flag.
            val list = ArrayList<Catalog>(size)
            for (i in 0 until size) {
                // Each item is rebuilt by Catalog's CREATOR. It must read exactly what
                // Catalog.writeToParcel wrote, or every later field is misread.
                list.add(Catalog.CREATOR.createFromParcel(parcel))
            }
            list
        },
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Writes in the exact order the Parcel constructor reads, and passes flags on to each Catalog
     * item.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (allow_buy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(allow_buy)
        }
        if (catalog == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(catalog.size)
            for (item in catalog) {
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(close_time)
        if (col == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // After the presence flag, a Boolean becomes 1 or 0. So col = false is written as 1, 0
            // and read back as false, while null is just 0.
            parcel.writeInt(if (col) 1 else 0)
        }
        if (course_category == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(course_category)
        }
        parcel.writeString(created_time)
        parcel.writeString(detail_pic)
        parcel.writeString(discount_price)
        if (fictitious_buy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fictitious_buy)
        }
        if (grade_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(grade_id)
        }
        parcel.writeString(head_pic)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        if (is_buy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_buy) 1 else 0)
        }
        if (is_del == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(is_del)
        }
        if (knowledge_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(knowledge_id)
        }
        parcel.writeString(note)
        parcel.writeString(open_time)
        parcel.writeString(origin_price)
        if (sort == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sort)
        }
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        if (subject_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subject_id)
        }
        parcel.writeString(subtitle)
        parcel.writeString(subject_name)
        parcel.writeString(title)
        parcel.writeString(video)
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android framework looks this object up by the name CREATOR when unparcelling. newArray
     * returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<CourseDetailBean> {
        override fun createFromParcel(parcel: Parcel): CourseDetailBean {
            return CourseDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseDetailBean?> {
            return arrayOfNulls(size)
        }
    }

}
