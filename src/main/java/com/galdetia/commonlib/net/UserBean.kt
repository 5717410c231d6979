package com.galdetia.commonlib.net

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The logged-in user, as the server's "user" object names its fields.
 */
@Parcelize
data class UserBean(
    var id: Int? = null,
    var nickname: String? = null,
    var real_name: String? = null,
    var avatar: String? = null,
    var mobile: String? = null,
    var sex: Int? = null,
    var sex_cn: String? = null,
    var grade_id: Int? = null,
    var city_id: Int? = null,
    var city_cn: String? = null,
    var school_name: String? = null
) : Parcelable
