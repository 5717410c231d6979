/*
 * Reports a token refresh outcome: the new token pair, or failure.
 */
package com.galdetia.commonlib.net.retrofit

/**
 * 刷新token回调
 */
interface IRefreshToken {
    fun onRefreshSuccess(token:String,refrshToken: String)
    fun onRefreshFail()
}
