/*
 * Kinds of content a share can carry; ShareDialog.shareByWx switches on this value.
 */
package com.galdetia.dracarys_android.wxutils

/**
 * 分享类型
 */
enum class ShareType {
    URL, IMAGE
}
