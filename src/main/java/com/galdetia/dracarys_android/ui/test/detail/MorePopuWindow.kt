/*
 * A PopupWindow whose content view is inflated from the dialog_collections layout when it is
 * built; the constructor's context stays in a public property.
 */
package com.galdetia.dracarys_android.ui.test.detail

import android.content.Context
import android.view.LayoutInflater
import android.widget.PopupWindow
import com.galdetia.dracarys_android.R

class MorePopuWindow(context: Context) : PopupWindow() {
    var context = context

    init {
        contentView= LayoutInflater.from(context).inflate(R.layout.dialog_collections,null)
    }
}
