/*
 * Extension helpers that switch a text view between a blue, focusable, clickable state and a gray,
 * inert one.
 */
package com.galdetia.chatmodule

import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView

fun AppCompatTextView.enableClick(){
    setTextColor(Color.BLUE)
    isFocusable = true
    isClickable = true
}

fun AppCompatTextView.disableClick(){
    setTextColor(Color.GRAY)
    isFocusable = false
    isClickable = false
}
