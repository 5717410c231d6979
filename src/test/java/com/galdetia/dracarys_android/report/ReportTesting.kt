package com.galdetia.dracarys_android.report

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.net.security.SLMd5Utils
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.dracarys_android.AppTesting
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Support for the report area's tests: signed calls with the user's token, orders made as the form makes them, lists and pickers. */
object ReportTesting {
    /** A signed request with the signed-in user's token, as the app sends it; the whole {status, msg, data} answer. */
    fun call(method: String, path: String, params: Map<String, Any> = emptyMap()): JsonObject {
        val body = HashMap<String, Any>(params)
        body["sign"] = SLMd5Utils.md5Params(params)
        val query = if (method == "GET") "?" + body.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" } else ""
        val conn = URL(AppTesting.server.url() + path + query).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("Authorization", "Bearer " + TokenManager.getInstance().token!!.token)
        if (method != "GET") {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        return Gson().fromJson(conn.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** Opens an unpaid order through the form path and gives its record in the server's state. */
    fun newOrder(consultant: Int = 1, service: Int = 1): JsonObject {
        val answer = call("POST", "/api/v1/ambition/form", mapOf("consultant_id" to consultant, "service_id" to service,
            "city_id" to 330000, "truename" to "王小明", "mobile" to "13800000001", "school_name" to "第一中学"))
        return AppTesting.server.state().find("orders", "oid_no", answer.getAsJsonObject("data").get("oid_no").asString)
    }

    /** Marks an order paid (and finished) in the server's state: what WeChat's payment would have done. Tests only. */
    fun markPaid(order: JsonObject, finished: Boolean = false) = synchronized(AppTesting.server.state()) {
        order.addProperty("paid", 1)
        order.addProperty("status", if (finished) 2 else 1)
        order.add("pay_price", order.get("price"))
        order.addProperty("pay_time", System.currentTimeMillis() / 1000)
    }

    /** The visible text of each row of a list. */
    fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { AppTesting.texts(list.getChildAt(it)).joinToString(" ") }

    /** Waits for the option picker, turns its first wheel to the item with [text] and confirms. */
    fun pick(text: String) {
        AppTesting.await("the picker") { ShadowDialog.getLatestDialog()?.isShowing == true && wheel(ShadowDialog.getLatestDialog()) != null }
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = wheel(dialog)!!
        wheel.value = wheel.displayedValues.indexOf(text).also { check(it >= 0) { "$text not in ${wheel.displayedValues.toList()}" } }
        find(dialog.window!!.decorView) { it is TextView && it.text == "确定" }!!.performClick()
    }

    private fun wheel(dialog: Dialog): NumberPicker? = find(dialog.window!!.decorView) { it is NumberPicker } as NumberPicker?

    fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** One side of a chat (user_1, gm_1, consultant_1) on the stub's websocket, keeping the frames it receives. */
    class ChatSide(uid: String) : WebSocketListener() {
        val frames = LinkedBlockingQueue<JsonObject>()
        val socket: WebSocket = OkHttpClient().newWebSocket(Request.Builder().url(AppTesting.server.wsUrl() + "?uid=$uid").build(), this)
        override fun onMessage(webSocket: WebSocket, text: String) {
            frames.add(Gson().fromJson(text, JsonObject::class.java))
        }
        fun send(vararg pairs: Pair<String, Any>) = socket.send(Gson().toJson(mapOf(*pairs)))
        fun next(): JsonObject? = frames.poll(5, TimeUnit.SECONDS)
    }

    /** The next activity [from] started, not started yet. */
    fun started(from: Activity): Intent {
        var intent: Intent? = null
        AppTesting.await("an activity to start") {
            intent = shadowOf(from).nextStartedActivity ?: shadowOf(from.application).nextStartedActivity
            intent != null
        }
        return intent!!
    }
}
