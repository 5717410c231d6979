/*
 * Holds one student's profile and implements Parcelable so StudentInfoManager can store it as the
 * current student. writeToParcel and Creator.createFromParcel must handle the fields in the same
 * order and with the same types, because a Parcel is read back in sequence without field names.
 */
package com.galdetia.commonlib.net

import android.os.Parcel
import android.os.Parcelable

data class StudentInfoBean(
	val avatar: String,
	val id: Int,
	val mobile: String,
	val nickname: String,
	val platform: Int,
	val school_id: Int,
	val sex: String,
	val truename: String
) : Parcelable {
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<StudentInfoBean> = Creator()
	}

	class Creator : Parcelable.Creator<StudentInfoBean> {
		override fun createFromParcel(parcel: Parcel): StudentInfoBean {
			// Reads follow writeToParcel's order exactly. Each !! throws NullPointerException if
			// readString returns null.
			return StudentInfoBean(
				parcel.readString()!!,
				parcel.readInt(),
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readInt(),
				parcel.readInt(),
				parcel.readString()!!,
				parcel.readString()!!
			)
		}

		override fun newArray(size: Int): Array<StudentInfoBean?> {
			return arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(avatar)
		parcel.writeInt(id)
		parcel.writeString(mobile)
		parcel.writeString(nickname)
		parcel.writeInt(platform)
		parcel.writeInt(school_id)
		parcel.writeString(sex)
		parcel.writeString(truename)
	}
}
