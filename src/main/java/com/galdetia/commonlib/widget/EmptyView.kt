package com.galdetia.commonlib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.galdetia.commonlib.R

/** The "no data" placeholder that lists show when they are empty. */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    init {
        inflate(context, R.layout.empty_view_nodata, this)
    }
}
