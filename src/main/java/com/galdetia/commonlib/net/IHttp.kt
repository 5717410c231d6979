/*
 * Declares the request operations an HTTP backend must provide: GET, POST, PUT and DELETE
 * variants, single and multiple file upload, and a file export. Each generic method reports
 * through an ICallBack<T> and also takes a java.lang.reflect.Type, because T is erased at runtime
 * and the implementation cannot recover it from the callback alone. Variants named NoParams omit
 * the parameter map. Each call passes a nullable Lifecycle through to the implementation.
 */
package com.galdetia.commonlib.net

import androidx.lifecycle.Lifecycle
import okhttp3.ResponseBody
import java.lang.reflect.Type

interface IHttp {

    fun <T> post(
        url: String,
        params: HashMap<String, Any>,
        callback: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> postNoParams(
        url: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> postUnAuth(
        url: String,
        param: HashMap<String, Any>,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> postUnAuthNoParams(
        url: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> get(
        url: String,
        params: HashMap<String, Any>,
        callback: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> getNoParams(
        url: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> getUnAuth(
        url: String,
        param: HashMap<String, Any>,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> getUnAuthNoParams(
        url: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> putHasHeaderNoParam(
        url: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> deleteHasHeaderNoParam(
        url: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    fun <T> uploadFile(
        url: String,
        filePath: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    /**
     * Names and paths arrive as two separate lists, and nothing in the signature ties their sizes
     * together.
     */
    fun <T> uploadFileList(
        url: String,
        fileNames: ArrayList<String>,
        filePaths: ArrayList<String>,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    )

    /**
     * This is the only non-generic method. Its callback is typed to OkHttp's ResponseBody, so the
     * implementation needs no Type to build the result.
     */
    fun exportFile(
        url: String,
        param: HashMap<String, Any>,
        callBack: ICallBack<ResponseBody>,
        lifecycle: Lifecycle?
    )
}
