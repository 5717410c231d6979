/*
 * Each call fetches the InputMethodManager from the view's context.
 */
package com.galdetia.commonlib.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows or hides the soft keyboard for a view. */
object SystemUi {
    @JvmStatic
    fun hideKeyBoard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A view not attached to a window has a null token, and then nothing is hidden.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyBoard(view: View) {
        // Focus comes first, because the input method only shows for the focused view.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
