/*
 * Thin static wrappers over android.util.Log; a null message is written as the text "null".
 */
package com.galdetia.commonlib.utils

import android.util.Log

/** Log with a tag. */
object Logger {
    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }
}
