package com.galdetia.dracarys_android.report

import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.report.ReportTesting.call
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** J49's server side: the chat websocket keeps each conversation and passes a message to the other side only; history pages back by last_id. */
@RunWith(RobolectricTestRunner::class)
class ChatServerTest {
    private class Side(uid: String) : WebSocketListener() {
        val frames = LinkedBlockingQueue<JsonObject>()
        val socket: WebSocket = OkHttpClient().newWebSocket(Request.Builder().url(AppTesting.server.wsUrl() + "?uid=$uid").build(), this)
        override fun onMessage(webSocket: WebSocket, text: String) {
            frames.add(Gson().fromJson(text, JsonObject::class.java))
        }
        fun send(vararg pairs: Pair<String, Any>) = socket.send(Gson().toJson(mapOf(*pairs)))
        fun next(): JsonObject? = frames.poll(5, TimeUnit.SECONDS)
    }

    @Before
    fun setUp() {
        AppTesting.useStubServer()
        AppTesting.signIn("13800000001", type = 0)
    }

    private fun contents(chats: Iterable<Any?>) = chats.map { (it as JsonObject).get("content").asString }

    @Test
    fun aMessageReachesTheOtherSideOnlyAndJoinsTheConversation() {
        val user = Side("user_1")
        val gm = Side("gm_2")
        user.send("event" to "init", "user_type" to "user", "to" to "gm", "to_id" to 2, "order_id" to -1)
        val init = user.next()!!
        assertEquals(listOf(200, "init"), listOf(init.get("status").asInt, init.get("event").asString))
        val before = init.getAsJsonArray("chats").size()
        user.send("event" to "chat", "user_type" to "user", "to" to "gm", "to_id" to 2, "order_id" to -1, "message" to "在吗？")
        val passed = gm.next()!!
        assertEquals("chat", passed.get("event").asString)
        assertEquals(listOf("to_gm", "在吗？", "1"), listOf("direction", "content", "user_id").map { passed.getAsJsonObject("chats").get(it).asString })
        gm.send("event" to "chat", "user_type" to "gm", "to" to "user", "to_id" to 1, "message" to "您好，请讲")
        assertEquals("to_user", user.next()!!.getAsJsonObject("chats").get("direction").asString)
        assertNull(gm.frames.poll(300, TimeUnit.MILLISECONDS)) // not sent back to the sender
        user.send("event" to "init", "user_type" to "user", "to" to "gm", "to_id" to 2, "order_id" to -1)
        assertEquals(listOf("在吗？", "您好，请讲"), contents(user.next()!!.getAsJsonArray("chats")).drop(before))
        // a consultant conversation needs the user's paid order with that consultant
        user.send("event" to "init", "user_type" to "user", "to" to "consultant", "to_id" to 2, "order_id" to 1)
        assertEquals(400, user.next()!!.get("status").asInt)
    }

    @Test
    fun historyPagesBackByLastId() {
        fun page(lastId: Int) = call("GET", "/api/v1/gm/chats", mapOf("gm_id" to 1, "last_id" to lastId, "limit" to 2)).getAsJsonArray("data").map { (it as JsonObject).get("chats_id").asInt }
        assertEquals(listOf(3, 4), page(5))
        assertEquals(listOf(1, 2), page(3))
        assertEquals(emptyList<Int>(), page(1))
        val consultant = call("GET", "/api/v1/ambition/chats", mapOf("consultant_id" to 1, "order_id" to 1, "last_id" to 99, "limit" to 20))
        assertEquals(listOf("同学你好，我是你的志愿规划老师。"), contents(consultant.getAsJsonArray("data")))
    }
}
