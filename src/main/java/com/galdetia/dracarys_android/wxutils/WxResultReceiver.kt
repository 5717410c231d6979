/*
 * Turns broadcasts into callbacks. An owner creates the receiver, sets a login listener, a pay
 * listener or both, and registers it for the actions. onReceive dispatches by action and ignores
 * any other action.
 */
package com.galdetia.dracarys_android.wxutils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives what WXEntryActivity and WXPayEntryActivity broadcast and hands it to the listeners. */
class WxResultReceiver : BroadcastReceiver() {
    companion object {
        const val WX_ACTION_USERINFO = "com.galdetia.dracarys_android.action.WX_USERINFO"
        const val EXTRA_WX_USERINFO = "extra_wx_userinfo"
        const val WX_ACTION_PAY_RESULT = "com.galdetia.dracarys_android.action.WX_PAY_RESULT"
        const val EXTRA_WX_PAYRESULT = "extra_wx_payresult"
    }

    /**
     * Nullable; setting null stops delivery for that action.
     */
    private var loginListener: ((WxUserInfoBean?) -> Unit)? = null
    private var payListener: ((Boolean?) -> Unit)? = null

    fun setWxLoginResultListener(listener: ((WxUserInfoBean?) -> Unit)?) {
        loginListener = listener
    }

    fun setWxPayResultListener(listener: ((Boolean?) -> Unit)?) {
        payListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // A missing extra gives null, and the listener receives that null.
            WX_ACTION_USERINFO -> loginListener?.invoke(intent.getParcelableExtra(EXTRA_WX_USERINFO))
            // A missing extra reads as false, so the Boolean passed here is never null.
            WX_ACTION_PAY_RESULT -> payListener?.invoke(intent.getBooleanExtra(EXTRA_WX_PAYRESULT, false))
        }
    }
}
