package com.galdetia.commonlib.net.retrofit.response

/**
 * Receives the outcome of a request: a typed result, a failure message, or token expiry.
 */
interface ResultCallBack<T> {

    /**
     * 请求成功
     *
     * @param result
     */
    fun onSuccess(result: T)

    /**
     * 请求失败
     */
    fun onFail(msg: String)

    /**
     * token 失效
     */
    fun onReLogin()
}
