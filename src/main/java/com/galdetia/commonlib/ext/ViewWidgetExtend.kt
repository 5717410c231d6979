/*
 * Extension helpers for TextView and View that load a typeface from assets, recolor a character
 * range, toggle visibility and show fallback text.
 */
package com.galdetia.commonlib.ext

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galdetia.commonlib.base.BaseApp

fun TextView.addTypeFace(font:String){
    // font is a path inside assets; a missing file throws.
    typeface=(Typeface.createFromAsset(BaseApp.instance.assets,font))
}



/**
 * color is a color resource id, resolved through the view's context; start and end must lie within
 * the current text, with end exclusive, or setSpan throws.
 */
fun TextView.setTextSectionColor(start: Int, end: Int, color: Int) {
    val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, color))

    val ssb: SpannableStringBuilder = SpannableStringBuilder(text)
    ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = ssb
}

fun View.setViewVisibilityV_G(visible:Boolean){
    visibility=if (visible) View.VISIBLE else View.GONE
}

// Several screens call it with the view as the first argument.
@JvmName("setViewVisibilityOf")
fun setViewVisibilityV_G(view: View, visible: Boolean) = view.setViewVisibilityV_G(visible)

/**
 * INVISIBLE keeps the view's layout space, unlike the GONE variant above.
 */
fun View.setViewVisibilityV_IN(visible:Boolean){
    visibility=if (visible) View.VISIBLE else View.INVISIBLE
}

fun TextView.setTVPlaceholder(content:String?,hint:String,hintColor:Int?=null){
    if (content==null||content.isEmpty()){
        text=hint
    }else{
        text=content
    }
    // hintColor is applied whether the content or the hint is shown.
    if (hintColor!=null) setTextColor(hintColor)
}
