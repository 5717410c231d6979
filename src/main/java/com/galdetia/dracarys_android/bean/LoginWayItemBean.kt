/*
 * Pairs a login type with an icon Int, and @Parcelize generates its Parcelable code.
 */
package com.galdetia.dracarys_android.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoginWayItemBean(
    var loginType: LoginWayType,
    var icon: Int
) : Parcelable
