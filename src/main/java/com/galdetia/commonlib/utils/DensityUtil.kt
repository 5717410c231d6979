package com.galdetia.commonlib.utils

import android.content.res.Resources

/** dp to pixels with the screen's density, rounded. */
object DensityUtil {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())
}
