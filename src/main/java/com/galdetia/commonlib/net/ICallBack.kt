/*
 * Receives a request's outcome; onReLogin defaults to doing nothing.
 */
package com.galdetia.commonlib.net

abstract class ICallBack<in T> {
    abstract fun onSuccess(result: T?)
    abstract fun onFail(msg: String?)
    open fun onReLogin() {}
}
