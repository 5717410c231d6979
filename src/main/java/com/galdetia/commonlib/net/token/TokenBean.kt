/*
 * Parcelable data record holding token, refresh_token, exp and timer values.
 */
package com.galdetia.commonlib.net.token

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TokenBean(
    var token: String,
    var refresh_token: String,
    var exp: Long,
    var timer: Int
) : Parcelable
