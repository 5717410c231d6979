/*
 * Two callbacks: onSuccess receives the result typed only as Any, and onFail receives nothing.
 */
package com.galdetia.dracarys_android.wxutils

/** Answer of WxManager.getWxUserInfo. */
abstract class WxResponseObsever {
    abstract fun onSuccess(result: Any)
    abstract fun onFail()
}
