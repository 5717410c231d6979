/*
 * Checks TokenInteceptor against LocalServer: a request rejected with the 410001 expired-token
 * status triggers a refresh call, the new token is stored and the request is retried with it.
 * Other cases cover reuse within the timer window, a refused refresh that opens the login screen
 * once, a failed refresh that doesn't block the next one, and the app's own Retrofit path with its
 * signed body.
 */
package com.galdetia.commonlib.net

import android.os.Looper
import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.net.retrofit.RetrofitClient
import com.galdetia.commonlib.net.retrofit.RetrofitHttpProxy
import com.galdetia.commonlib.net.token.TokenBean
import com.galdetia.commonlib.utils.TokenManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class TokenInteceptorTest {
    private lateinit var server: LocalServer
    private val path = "/api/v1/test/paper_list"

    @Before
    fun setUp() {
        server = LocalServer()
        // Fields follow token, refresh_token, exp and timer, as the refreshed TokenBean compared
        // below shows.
        TokenManager.getInstance().token = TokenBean("old", "r1", 0, 600)
        // the old token has expired: 410001; a refreshed one is served
        server.on(path) { call ->
            if (call.headers["authorization"] == "Bearer old") """{"status":410001,"msg":"token expired"}"""
            else """{"status":200,"msg":"ok","data":{"seen":"${call.headers["authorization"]}"}}"""
        }
        server.on(HttpUrl.URL_LOGIN_REFRESH) {
            """{"status":200,"msg":"ok","data":{"token":"new","refresh_token":"r2","exp":99,"timer":600}}"""
        }
    }

    @After
    fun tearDown() = server.close()

    /**
     * The request always carries Bearer old itself, so a Bearer new reaching the server proves the
     * interceptor replaced the header; passing one interceptor to several calls shares its state.
     */
    private fun OkHttpClient.fetch(interceptor: TokenInteceptor = TokenInteceptor()): JSONObject {
        val client = newBuilder().addInterceptor(interceptor).build()
        val request = Request.Builder().url(server.url + path).addHeader("Authorization", "Bearer old").build()
        return client.newCall(request).execute().use { JSONObject(it.body()!!.string()) }
    }

    @Test
    fun expiredTokenIsRefreshedStoredAndTheRequestRetried() {
        val answer = OkHttpClient().fetch()
        assertEquals(200, answer.getInt("status"))
        assertEquals("Bearer new", answer.getJSONObject("data").getString("seen"))
        // calls[0] is the rejected request, calls[1] the refresh, which sends the refresh token in
        // a form body and still carries the old bearer.
        val refresh = server.calls[1]
        assertEquals(HttpUrl.URL_LOGIN_REFRESH, refresh.path)
        assertEquals("refresh_token=r1", refresh.body)
        assertEquals("Bearer old", refresh.headers["authorization"])
        assertEquals(TokenBean("new", "r2", 99, 600), TokenManager.getInstance().token)
    }

    @Test
    fun withinTheTimerWindowTheStoredTokenIsReusedWithoutAnotherRefresh() {
        val interceptor = TokenInteceptor()
        OkHttpClient().fetch(interceptor)
        // This request is sent with Bearer old too; its 200 with one refresh call in all shows the
        // stored token was used.
        val second = OkHttpClient().fetch(interceptor)
        assertEquals(200, second.getInt("status"))
        assertEquals(1, server.calls.count { it.path == HttpUrl.URL_LOGIN_REFRESH })
    }

    @Test
    fun refreshRefusedAsSessionEndedOpensLoginAndPassesThe410001On() {
        // Overrides the default refresh route: the refresh itself answers 410002.
        server.on(HttpUrl.URL_LOGIN_REFRESH) { """{"status":410002,"msg":"请重新登录"}""" }
        val interceptor = TokenInteceptor()
        val answer = OkHttpClient().fetch(interceptor)
        assertEquals(410001, answer.getInt("status"))
        val app = RuntimeEnvironment.getApplication()
        assertEquals("com.action.login", shadowOf(app).nextStartedActivity.action)
        assertEquals("old", TokenManager.getInstance().token?.token)
        // The same interceptor meets the same refusal again but must not start login a second
        // time.
        assertEquals(410001, OkHttpClient().fetch(interceptor).getInt("status"))
        assertNull("login opens once", shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aFailedRefreshPassesThe410001OnAndTheNextRequestRefreshesAgain() {
        val interceptor = TokenInteceptor()
        // A non-JSON refresh answer counts as a failed refresh.
        server.on(HttpUrl.URL_LOGIN_REFRESH) { "<html>502 Bad Gateway</html>" }
        assertEquals(410001, OkHttpClient().fetch(interceptor).getInt("status"))
        server.on(HttpUrl.URL_LOGIN_REFRESH) {
            """{"status":200,"msg":"ok","data":{"token":"new","refresh_token":"r2","exp":99,"timer":600}}"""
        }
        assertEquals("Bearer new", OkHttpClient().fetch(interceptor).getJSONObject("data").getString("seen"))
    }

    @Test
    fun appRequestsCarryTheTokenAndSignAndAreRetriedAfterRefresh() {
        // Wires the app's Retrofit client, so the token and sign are added by app code rather than
        // by fetch.
        RetrofitClient.init()
        HttpProxy.instance(RetrofitHttpProxy())
        val results = ArrayList<Any?>()
        HttpProxy.getProxy()?.post(path, hashMapOf<String, Any>("page" to 1), object : ICallBack<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                results.add(result)
            }

            override fun onFail(msg: String?) {
                results.add("fail: $msg")
            }
        }, object : TypeReference<JSONObject>() {}.type, null)
        // Callbacks arrive via the main looper, so it is idled in a loop for up to ten seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // single() also checks the callback ran exactly once, with onSuccess's data object.
        assertEquals("Bearer new", (results.single() as JSONObject).getString("seen"))
        val first = JSONObject(server.calls[0].body)
        assertEquals(1, first.getInt("page"))
        // The first body is JSON with the params plus a 32-character lowercase hex sign.
        assertTrue(first.getString("sign").matches(Regex("[0-9a-f]{32}")))
    }
}
