/*
 * A subscriber registers with the lifecycle in onSubscribe and unregisters in onError or
 * onComplete. Disposing on destroy stops the request's further callbacks.
 */
package com.galdetia.commonlib.net.retrofit.response

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Unwraps the server's {status, msg, data}: status 200 hands data, as the requested type, to
 * onSuccess; 410000/410002/410005 (session ended) call onReLogin; any other status or a network
 * error calls onFail. The request is disposed when the given lifecycle is destroyed.
 */
abstract class ResponseObserver(private val type: Type, private val lifecycle: Lifecycle?) : Observer<JSONObject> {

    private var disposable: Disposable? = null
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) disposable?.dispose()
    }

    abstract fun onSuccess(result: Any?)

    abstract fun onFail(msg: String?)

    open fun onReLogin() {}

    override fun onSubscribe(d: Disposable) {
        disposable = d
        lifecycle?.let {
            // A lifecycle that is already destroyed disposes the request at once, since no
            // ON_DESTROY will come.
            if (it.currentState == Lifecycle.State.DESTROYED) d.dispose() else it.addObserver(lifecycleObserver)
        }
    }

    override fun onNext(json: JSONObject) {
        // optInt gives 0 when status is missing or not numeric, so such an answer goes to onFail
        // with its msg or "status 0".
        when (val status = json.optInt("status")) {
            200 -> {
                val result = try {
                    convert(json.opt("data"))
                } catch (e: Exception) {
                    // A conversion error goes to onFail, and onSuccess is skipped. For example,
                    // Gson throws JsonSyntaxException when data doesn't fit the type.
                    onFail(e.message)
                    return
                }
                onSuccess(result)
            }
            // These statuses skip onFail; by default onReLogin does nothing.
            410000, 410002, 410005 -> onReLogin()
            else -> onFail(json.optString("msg", "status $status"))
        }
    }

    private fun convert(data: Any?): Any? {
        // JSON null and missing data are both treated as absent: JSONObject and JSONArray then
        // give empty ones, and every other type gives null.
        val value = if (data == null || data == JSONObject.NULL) null else data
        return when (type) {
            JSONObject::class.java -> value as? JSONObject ?: JSONObject()
            JSONArray::class.java -> value as? JSONArray ?: JSONArray()
            String::class.java -> value?.toString()
            else -> value?.let { Gson().fromJson(it.toString(), type) }
        }
    }

    override fun onError(e: Throwable) {
        release()
        onFail(e.message)
    }

    override fun onComplete() {
        release()
    }

    private fun release() {
        lifecycle?.removeObserver(lifecycleObserver)
    }
}
