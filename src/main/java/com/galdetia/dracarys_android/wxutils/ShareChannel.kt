/*
 * Share targets the dialog's grid can show; ShareAdapter and ShareDialog both switch on these
 * values.
 */
package com.galdetia.dracarys_android.wxutils

enum class ShareChannel {
    TYPE_WX, TYPE_WX_CIRCLE, TYPE_COPY_LINK
}
