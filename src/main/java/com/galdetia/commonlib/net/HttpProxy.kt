/*
 * Delegates every IHttp call to one implementation held in a companion field, so callers can use
 * HttpProxy while the real network layer is registered elsewhere through instance(). Until
 * instance() is called, proxy is null, and each method returns without sending anything or calling
 * the callback. Most methods catch any Exception the delegate throws synchronously and print its
 * stack trace. The callback is not told about such a caught failure.
 */
package com.galdetia.commonlib.net

import androidx.lifecycle.Lifecycle
import okhttp3.ResponseBody
import java.lang.reflect.Type

/**
 * Forwards every request to the registered [IHttp] implementation.
 */
class HttpProxy : IHttp {

    companion object {
        @JvmField
        var proxy: IHttp? = null
        fun getProxy(): IHttp? = proxy
        /**
         * A later call replaces the earlier delegate for every request made after it.
         */
        fun instance(http: IHttp) {
            proxy = http
        }
    }

    /**
     * The safe call skips the request when no delegate is registered. An exception thrown here is
     * printed in the catch block and never reaches callBack.onFail.
     */
    override fun <T> post(url: String, param: HashMap<String, Any>, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.post(url, param, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike post, this call has no try/catch, so an exception from the delegate propagates to the
     * caller.
     */
    override fun <T> postNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        proxy?.postNoParams(url, callBack, type, lifecycle)
    }

    override fun <T> postUnAuth(url: String, param: HashMap<String, Any>, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.postUnAuth(url, param, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Like postNoParams, this call has no try/catch around the delegate.
     */
    override fun <T> postUnAuthNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        proxy?.postUnAuthNoParams(url, callBack, type, lifecycle)
    }

    override fun <T> get(url: String, param: HashMap<String, Any>, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.get(url, param, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T> getNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.getNoParams(url, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T> getUnAuth(url: String, param: HashMap<String, Any>, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.getUnAuth(url, param, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T> getUnAuthNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.getUnAuthNoParams(url, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T> putHasHeaderNoParam(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.putHasHeaderNoParam(url, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T> deleteHasHeaderNoParam(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.deleteHasHeaderNoParam(url, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * filePath is passed through as given; this class does not check that the file exists.
     */
    override fun <T> uploadFile(url: String, filePath: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        try {
            proxy?.uploadFile(url, filePath, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun <T> uploadFileList(
        url: String,
        fileNames: ArrayList<String>,
        filePaths: ArrayList<String>,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    ) {
        try {
            proxy?.uploadFileList(url, fileNames, filePaths, callBack, type, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * exportFile takes no Type argument because its callback is fixed to the raw ResponseBody.
     */
    override fun exportFile(url: String, param: HashMap<String, Any>, callBack: ICallBack<ResponseBody>, lifecycle: Lifecycle?) {
        try {
            proxy?.exportFile(url, param, callBack, lifecycle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
