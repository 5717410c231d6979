package com.galdetia.commonlib.utils

/** Input checks. */
class CommenUtils {
    /** A mainland mobile number: 11 digits starting 13-19. */
    fun isPhoneFormat(mobile: String?): Boolean = mobile != null && Regex("^1[3-9]\\d{9}$").matches(mobile)
}
