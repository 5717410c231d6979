/*
 * init builds one Retrofit into mRetrofit. Answer bodies go first to JsonConverterFactory, which
 * takes only JSONObject and JSONArray; other types and all request bodies go to Gson.
 */
package com.galdetia.commonlib.net.retrofit

import com.galdetia.commonlib.net.ServerSetting
import com.galdetia.commonlib.net.TokenInteceptor
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * The app's Retrofit: OkHttp with TokenInteceptor, RxJava2 calls, answers read as org.json
 * JSONObject/JSONArray and request bodies written by Gson.
 */
object RetrofitClient {

    /**
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var mRetrofit: Retrofit
        private set

    /**
     * Connects within 15 s and waits up to 30 s per read; calling it again replaces mRetrofit.
     */
    fun init() {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(TokenInteceptor())
            .build()
        // Converter factories are tried in the order added, and Gson's accepts any type, so the
        // JSON one must come first. The base URL needs a trailing '/'.
        mRetrofit = Retrofit.Builder()
            .baseUrl(ServerSetting.apiHost + "/")
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(JsonConverterFactory)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
    }

    /** Reads an answer body as JSONObject or JSONArray; other types go to the next factory. */
    private object JsonConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
            when (type) {
                // body.use closes the body after reading it. Text that isn't valid JSON throws
                // JSONException, which reaches the subscriber's onError.
                JSONObject::class.java -> Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } }
                JSONArray::class.java -> Converter<ResponseBody, JSONArray> { body -> body.use { JSONArray(it.string()) } }
                else -> null
            }
    }
}
