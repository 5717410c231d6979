/*
 * Pixel sizes are read from the given Context's resources, so they follow that context's
 * configuration.
 */
package com.galdetia.commonlib.utils

import android.content.Context

/** Screen size in pixels. */
object ScreenUtil {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
