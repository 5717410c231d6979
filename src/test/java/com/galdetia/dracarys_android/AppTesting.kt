package com.galdetia.dracarys_android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galdetia.commonlib.net.UserBean
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.net.token.TokenBean
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.stubserver.StubServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Support for the app's Robolectric tests: the stub server in-process (the app pointed at it through ServerSetting),
 * the main looper run while the server answers, the next screen started as the system would, and a screen's text.
 */
object AppTesting {
    val server: StubServer by lazy { StubServer.start(0) }

    /** Starts the stub server (once) and points the app at it. */
    fun useStubServer(): StubServer {
        System.setProperty("dracarys.api", server.url())
        return server
    }

    /** Runs the main looper (and its delayed tasks) until [done] holds; fails after [seconds]. */
    fun await(what: String, seconds: Long = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Waits for [from] to start an activity and starts it, as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        await("${type.simpleName} to start") {
            intent = shadowOf(from).nextStartedActivity ?: shadowOf(from.application).nextStartedActivity
            intent != null
        }
        check(intent!!.component?.className == type.name) { "started ${intent!!.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The visible text of a view tree, one line per text view. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && !v.text.isNullOrBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The latest toast's text, also when ToastUtils showed it in a layout of its own (after ToastUtils.setView). */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Logs in on the stub server (as the login screen does) and stores the user and token as the app does. */
    fun signIn(mobile: String, password: String = "123456", type: Int) {
        val data = post("/api/v1/login", mapOf("mobile" to mobile, "password" to password, "type" to type))
        UserManager.getInstance().user = Gson().fromJson(data.get("user"), UserBean::class.java)
        TokenManager.getInstance().token = TokenBean(
            data.get("token").asString, data.get("refresh_token").asString, data.get("exp").asLong, data.get("timer").asInt
        )
    }

    /** A signed POST to the stub server, as the app sends it; returns the answer's data. */
    fun post(path: String, params: Map<String, Any>): JsonObject {
        val body = HashMap<String, Any>(params)
        body["sign"] = com.galdetia.commonlib.net.security.SLMd5Utils.md5Params(params)
        val conn = URL(server.url() + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        val answer = Gson().fromJson(conn.inputStream.reader().readText(), JsonObject::class.java)
        check(answer.get("status").asInt == 200) { answer.toString() }
        return answer.getAsJsonObject("data")
    }
}
