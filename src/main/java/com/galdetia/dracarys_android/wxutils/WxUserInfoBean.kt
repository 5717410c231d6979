package com.galdetia.dracarys_android.wxutils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A WeChat user's profile, as WeChat's userinfo answer names its fields. */
@Parcelize
data class WxUserInfoBean(
    var openid: String,
    var unionid: String,
    var nickname: String,
    var sex: Int,
    var province: String,
    var city: String,
    var country: String,
    var headimgurl: String
) : Parcelable
