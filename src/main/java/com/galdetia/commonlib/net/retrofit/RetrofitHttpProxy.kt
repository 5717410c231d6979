/*
 * Implements IHttp by turning each call into a signed request handed to RetrofitHttpManager. Every
 * request method builds a fresh parameter map, adds "sign" through addSign as the last step, and
 * picks a header map: getHeaders for authenticated calls, and none or an empty map for the UnAuth
 * variants. Results come back through an anonymous ResponseObserver that relays onSuccess, onFail
 * and onReLogin to the caller's ICallBack. exportFile is the only method that uses a plain
 * Observer instead. The class keeps no state of its own and reads the token from TokenManager on
 * every authenticated call.
 */
package com.galdetia.commonlib.net.retrofit

import android.util.Log
import androidx.lifecycle.Lifecycle
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.IHttp
import com.galdetia.commonlib.net.retrofit.response.ResponseObserver
import com.galdetia.commonlib.net.security.SLMd5Utils
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.commonlib.widget.toast.ToastUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type
import okhttp3.ResponseBody

/**
 * 描述：Retrofit
 */
class RetrofitHttpProxy : IHttp {

    /**
     * Sends a POST with body parameters and no Authorization header. The "UnAuth" variants differ
     * from their authenticated counterparts only in the RetrofitHttpManager call and in the
     * headers they pass.
     */
    override fun <T> postUnAuth(
        url: String,
        param: HashMap<String, Any>,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    ) {
        // Copies the caller's map so that the "sign" key added next lands in this copy and not in
        // the map the caller still holds.
        val params = HashMap<String, Any>()
        params.putAll(param)
        addSign(params)

        // Each ResponseObserver here is built from the caller's type and lifecycle. Its three
        // overrides only forward to callBack, so any conversion or re-login detection happens
        // before these methods are reached.
        RetrofitHttpManager.postNoHeaderHasBodyParams(url, params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                // Because of generic erasure, this cast is not checked at this point. A result
                // whose runtime type differs from what the caller expects fails only later, where
                // the caller uses it as T.
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * With no caller parameters, the map is empty before signing, so the request carries at most
     * the "sign" entry.
     */
    override fun <T> postUnAuthNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        addSign(params)

        RetrofitHttpManager.postNoHeaderHasBodyParams(url, params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Authenticated POST: this is the same flow as postUnAuth, except that the Authorization
     * header from getHeaders is sent with it.
     */
    override fun <T> post(url: String, param: HashMap<String, Any>, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        params.putAll(param)
        addSign(params)
        RetrofitHttpManager.postHasHeaderHasParam(url, getHeaders(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    override fun <T> postNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        addSign(params)
        RetrofitHttpManager.postHasHeaderHasParam(url, getHeaders(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Unauthenticated GET. It passes emptyMap() as the headers, where get and getNoParams pass
     * getHeaders().
     */
    override fun <T> getUnAuth(
        url: String,
        param: HashMap<String, Any>,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    ) {
        val params = HashMap<String, Any>()
        params.putAll(param)
        addSign(params)

        // The signed map goes to RetrofitHttpManager.get as its parameter argument.
        RetrofitHttpManager.get(url, emptyMap(), params, object : ResponseObserver(type, lifecycle) {

            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    override fun <T> getUnAuthNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        addSign(params)

        RetrofitHttpManager.get(url, emptyMap(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Authenticated GET. The header map is rebuilt on each call, so a token changed in
     * TokenManager applies to the next request without further setup.
     */
    override fun <T> get(url: String, param: HashMap<String, Any>, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        params.putAll(param)
        addSign(params)

        RetrofitHttpManager.get(url, getHeaders(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Like get, but the only parameter sent is the sign.
     */
    override fun <T> getNoParams(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        addSign(params)

        RetrofitHttpManager.get(url, getHeaders(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Authenticated PUT whose only parameter is the sign computed over an empty map.
     */
    override fun <T> putHasHeaderNoParam(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        addSign(params)

        RetrofitHttpManager.putHasHeaderHasParam(url, getHeaders(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Authenticated DELETE. Apart from the manager call it uses, it is built the same way as
     * putHasHeaderNoParam.
     */
    override fun <T> deleteHasHeaderNoParam(url: String, callBack: ICallBack<T>, type: Type, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        addSign(params)

        RetrofitHttpManager.deleteHasHeaderHasParam(url, getHeaders(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Uploads one file with the authorization headers. The path goes to
     * RetrofitHttpManager.uploadFile directly and is not part of the signed parameters.
     */
    override fun <T> uploadFile(
        url: String,
        filePath: String,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    ) {
        // The "filename" entry always holds this fixed text, whatever the file at filePath is
        // called, so the sign is computed over the same one-entry map on every upload.
        val fileName = "filename"
        val params = hashMapOf<String, Any>("filename" to fileName)
        addSign(params)

        RetrofitHttpManager.uploadFile(url, filePath, getHeaders(), params, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    /**
     * Uploads several files in one request. fileListNames and filePaths are passed side by side to
     * RetrofitHttpManager.uploadFileList.
     */
    override fun <T> uploadFileList(
        url: String,
        fileNames: ArrayList<String>,
        filePaths: ArrayList<String>,
        callBack: ICallBack<T>,
        type: Type,
        lifecycle: Lifecycle?
    ) {
        // Part names are built from the position alone, so fileNames only decides how many there
        // are. For example, three entries give ["file0", "file1", "file2"], and that list is both
        // signed under "filenames" and sent as the part names.
        val fileListNames = ArrayList<String>()
        fileNames.forEachIndexed { index, fileName ->
            fileListNames.add("file${index}")
        }
        val params = hashMapOf<String, Any>("filenames" to fileListNames)
        addSign(params)

        // The manager receives the same fileListNames instance that was placed in params, so the
        // names it uses match the ones covered by the sign.
        RetrofitHttpManager.uploadFileList(url, getHeaders(), params, fileListNames, filePaths, object : ResponseObserver(type, lifecycle) {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result as T)
            }

            override fun onFail(msg: String?) {
                callBack.onFail(msg)
            }

            override fun onReLogin() {
                callBack.onReLogin()
            }
        })
    }

    //获取请求头
    fun getHeaders(): Map<String, String> {
        // The token is read fresh on each call, and the value sent is its token field, placed
        // after the Bearer prefix.
        val token = TokenManager.getInstance().getToken()
        return mapOf("Authorization" to "Bearer ${token?.token}")
    }

    /**
     * Adds "sign" to the given map in place and returns that same map. When md5Params returns
     * null, no "sign" key is set and the request is still sent without it. Call this only after
     * every other parameter is in the map, so the sign is computed over the final contents.
     */
    fun addSign(param: HashMap<String, Any>): HashMap<String, Any> {
        SLMd5Utils.md5Params(param)?.let {
            param["sign"] = it
        }
        return param
    }

    /**
     * Downloads an export with authorization and signing, then passes the raw ResponseBody to
     * callBack.
     */
    override fun exportFile(url: String, param: HashMap<String, Any>, callBack: ICallBack<ResponseBody>, lifecycle: Lifecycle?) {
        val params = HashMap<String, Any>()
        params.putAll(param)
        addSign(params)
        // A plain Observer is used here instead of ResponseObserver, so the raw body is handed
        // over without conversion and there is no re-login callback.
        RetrofitHttpManager.exportFile(url, getHeaders(), params, object : Observer<ResponseBody> {
            override fun onSubscribe(d: Disposable) {
                Log.e("Test", "onSubscribe...")
            }

            // Hands the body to callBack as soon as it arrives. Reading and closing it is left to
            // the callback.
            override fun onNext(t: ResponseBody) {
                Log.e("Test", "onNext...开始导出")
                callBack.onSuccess(t)
            }

            // On error, the user sees a fixed toast and the exception message goes to onFail,
            // which may be null when the throwable has no message.
            override fun onError(e: Throwable) {
                Log.e("Test", "onError" + e)
                ToastUtil.showText("导出失败")
                callBack.onFail(e.message)
            }

            override fun onComplete() {
                Log.e("Test", "onComplete...")
            }
        })
    }
}
