/*
 * Intercepts each OkHttp call and reads the JSON reply. When the reply's status is 410001, it gets
 * a fresh bearer token and sends the request once more with the new Authorization header.
 * intercept parses the reply through analysizeResponse and then calls getNewTokenWithLock. That
 * method lets one refresh run at a time on this instance, and it skips the network call while
 * lastRefreshTokenTime is still inside the token's timer window. refreshToken posts the stored
 * refresh token synchronously; on the logout statuses it clears the app and opens the login
 * screen.
 */
package com.galdetia.commonlib.net

import android.content.Intent
import android.text.TextUtils

import com.google.gson.Gson
import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.net.retrofit.response.ResponseBean
import com.galdetia.commonlib.net.token.TokenBean
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.utils.TokenManager

import java.nio.charset.Charset

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * lastRefreshTokenTime and the lock in getNewTokenWithLock belong to the interceptor object, so
 * concurrent calls coordinate only when they share this instance.
 */
class TokenInteceptor : Interceptor {
    //上次token刷新时间
    var lastRefreshTokenTime: Long = 0
    override fun intercept(chain: Interceptor.Chain): Response {
        var request:Request = chain.request()
        // The first attempt always goes out; the retry depends on the server's reply, not on a
        // local expiry check.
        var response = chain.proceed(request)

        //解析响应，检查token是否过期
        val responseBean=analysizeResponse(response)
        //token过期重新刷新token,防止并发返回值
        if (responseBean!=null&&responseBean.status==410001) {
            Logger.d("refreshToken","intercept " + Thread.currentThread().name+"  "+System.currentTimeMillis())
            //加锁执行刷新token
            val newToken = getNewTokenWithLock()
            // An empty string means the refresh failed or there was no stored token; then the
            // original 410001 response is returned unchanged.
            if (!TextUtils.isEmpty(newToken)) {
                //移除旧的请求头重新加入新的请求头
                request = request.newBuilder().removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer $newToken")
                    .build()
                // The first response is closed before calling proceed again, so it is not left
                // open once the retry starts.
                response.close()
                // There is only one retry; the new response is returned without being checked.
                response = chain.proceed(request)
                Logger.d(
                    "http",
                    "##########更新请求头,重新发起请求################....."
                )
            }
        }
        return response
    }

    /**
     * 解析返回数据response
     */
    fun analysizeResponse(response: Response):ResponseBean?{
        try {
            val responseBody = response.body()
            val source = responseBody?.source()
            // Requesting Long.MAX_VALUE loads the whole body into the buffer. Reading a clone of
            // it below leaves the bytes in place, so the caller can still read the body.
            source?.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source?.buffer()
            var charset = Charset.forName("UTF8")
            val contentType = responseBody?.contentType()
            if (contentType != null) {
                // Falls back to UTF-8 when the content type names no charset.
                charset = contentType.charset(Charset.forName("UTF8"))!!
            }
            return Gson().fromJson(buffer?.clone()?.readString(charset),
                ResponseBean::class.java)
        } catch (e: Exception) {
        }
        // Any parse failure, such as a non-JSON or missing body, yields null, which intercept
        // treats as no refresh needed.
        return null
    }

    /**
     * 刷新token
     * <p>
     * 距上次刷新未超过token的timer间隔时直接返回当前token，否则重新刷新
     *
     * @return newToken
     */
    fun getNewTokenWithLock() : String  {
        // Concurrent 410001 replies wait here. The first thread refreshes, and later ones see a
        // recent lastRefreshTokenTime and reuse the stored token.
        synchronized (this) {
            Logger.d("http","################getNewTokenWithLock############## " + Thread.currentThread().name+"  "+System.currentTimeMillis())
            // timer times 1000 gives the window in milliseconds. For example, timer 30 gives
            // 30000, so a call 10000 ms after the last refresh returns the stored token. With no
            // stored token the window is 0; elapsed time is never below 0, so a refresh runs.
            val tokenTime =TokenManager.getInstance().token?.timer?.times(1000) ?: 0
            return if (System.currentTimeMillis()-lastRefreshTokenTime < tokenTime) {
                //更新间隔,token还有效，不去刷新
                TokenManager.getInstance().token?.token ?:""

            }else {
                //更新
                val newToken = refreshToken()
                if (newToken != null) {
                    // Only a successful refresh replaces the stored token and moves the timestamp;
                    // on failure the old token stays.
                    TokenManager.getInstance().token = newToken
                    //更新刷新时间
                    lastRefreshTokenTime = System.currentTimeMillis()
                }
                newToken?.token ?:""
            }
        }
    }

    /**
     * 刷新token
     * @return token
     */
    private fun refreshToken() :TokenBean? {
        // A plain client carries no interceptors, so this request does not pass back through this
        // interceptor.
        val client = OkHttpClient()
        val bean=TokenManager.getInstance().token
        val formBody = FormBody.Builder()
            .add("refresh_token", bean?.refresh_token).build()
        val call = client.newCall(
            Request.Builder()
                .url(ServerSetting.apiHost + HttpUrl.URL_LOGIN_REFRESH)
                .addHeader("Authorization","Bearer ${bean?.token}")
                .post(formBody)
                .build()
        )
        try {
            //网络请求
            val response = call.execute()
            val json = response.body()?.string()
            // The JSONObject constructor throws on a null or non-JSON body, and the catch below
            // turns that into a null return.
            val jsonObject = JSONObject(json)
            Logger.e("http","###########refresh_token_response##############..."+jsonObject.opt("status"))
            val status = jsonObject["status"]
            // status comes back as Any, so a status sent as the string "200" does not match here.
            if (status==200) {
                val data=jsonObject.getJSONObject("data")
                // Builds the TokenBean from data's token, refresh_token, exp and timer; a missing
                // key throws and ends in a null return.
                return TokenBean(data?.getString("token") ?:"", data?.getString("refresh_token") ?:"",
                    data?.getLong("exp")?:0, data?.getInt("timer")?:10*1000)
            }else if(status==410000||status==410002||status==410005){
                // 需要退出登录并跳转登录页
                lastRefreshTokenTime = System.currentTimeMillis()
                // The timestamp set above makes threads waiting on the lock within the window skip
                // refreshing. NEW_TASK is needed because the intent is started from the
                // application context.
                var intent= Intent("com.action.login").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                //清空应用
                (ApplicationHolder.getmApplication() as BaseApp).exitApp()
                // exitApp clears the app before the login action starts; returning null keeps the
                // stored token unchanged.
                ApplicationHolder.getmApplication().startActivity(intent)
                return null
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any other status, network error or parse failure returns null.
        return null

    }
}
