/*
 * Holds the details of one news item and makes it Parcelable so it can travel in Android Parcels.
 * writeToParcel writes all seventeen fields in declaration order, and Creator.createFromParcel
 * reads them back in that order, so the two must change together. Each nullable Int, the tag list
 * and the nested category get a 0/1 presence flag before their data, while strings are written
 * directly. Tags and the category hand off to their own Parcelable code on the same Parcel,
 * continuing from its current position.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcel
import android.os.Parcelable

/*资讯的详情信息*/
data class NewsInfoBean (
    val add_time: String?,
    val browse_num: Int?,
    val category_id: Int?,
    val category_title: String?,
    val col_num: Int?,
    var col_id: Int?,
    var content: String?,
    val head_pic: String?,
    val is_del: Int?,
    val new_id: Int?,
    val status: Int?,
    val tags: List<Tag>? = null,
    var thumbs_num: Int?,
    var thumbs_id: Int?,
    val title: String?,
    val use_time: String?,
    val category: NewsCategory?
) :Parcelable {
    class Creator : Parcelable.Creator<NewsInfoBean> {
        override fun createFromParcel(parcel: Parcel): NewsInfoBean {
            // Arguments are positional, so each read must match both the constructor parameter at
            // that index and the corresponding write. Skipping one flag read would shift every
            // later field.
            return NewsInfoBean(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else {
                    // tag count followed by each tag
                    val size = parcel.readInt()
                    // The list is sized from the count that writeToParcel stored. A count of 0
                    // gives an empty list, which stays distinct from a null list signalled by a 0
                    // flag.
                    val list = ArrayList<Tag>(size)
                    repeat(size) {
                        // Each Tag is rebuilt by Tag.CREATOR straight from the shared Parcel,
                        // consuming what that Tag's writeToParcel produced before the next one
                        // starts.
                        list.add(Tag.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else NewsCategory.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<NewsInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsInfoBean> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(add_time)
        if (browse_num == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // browse_num is a val, so the smart cast after the null check works without !!. The
            // var fields, such as col_id, need !! instead.
            parcel.writeInt(browse_num)
        }
        if (category_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(category_id)
        }
        parcel.writeString(category_title)
        if (col_num == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(col_num)
        }
        if (col_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(col_id!!)
        }
        parcel.writeString(content)
        parcel.writeString(head_pic)
        if (is_del == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(is_del)
        }
        if (new_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(new_id)
        }
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        if (tags == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            // The size goes before the elements so the reader knows how many Tag entries to
            // consume. For example, two tags write 1, then 2, then both tags.
            parcel.writeInt(tags.size)
            tags.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (thumbs_num == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(thumbs_num!!)
        }
        if (thumbs_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(thumbs_id!!)
        }
        parcel.writeString(title)
        parcel.writeString(use_time)
        if (category == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            // The category is written inline rather than through writeParcelable, so the reader
            // calls NewsCategory.CREATOR directly after the flag.
            category.writeToParcel(parcel, flags)
        }
    }

}
