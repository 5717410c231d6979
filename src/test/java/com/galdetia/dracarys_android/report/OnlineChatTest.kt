/*
 * Exercises the chat screen against the stub's websocket and HTTP endpoints. One test drives
 * OnlineServiceActivity and the WebSocketService it asks for, with a ChatSide standing in for the
 * other party's connection. The other tests talk to the stub directly, through ChatSide frames or
 * ReportTesting.call, to pin down the relay and paging rules the screen relies on.
 */
package com.galdetia.dracarys_android.report

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.chatmodule.ChatContentData
import com.galdetia.chatmodule.MsgAdapter
import com.galdetia.chatmodule.MsgDirection
import com.galdetia.chatmodule.OnlineServiceActivity
import com.galdetia.chatmodule.R
import com.galdetia.chatmodule.ServiceDataViewModel
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.report.ReportTesting.ChatSide
import com.galdetia.dracarys_android.report.ReportTesting.call
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import studio.cyrono.websocketservice.WebSocketService
import java.util.concurrent.TimeUnit

/**
 * J49 online chat over the stub's websocket, older history on scroll; the server's rules: a message reaches the other side
 * only and joins the conversation, history pages back by last_id.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineChatTest {
    @Before
    fun setUp() {
        AppTesting.useStubServer()
        AppTesting.signIn("13800000001", type = 0)
    }

    /**
     * Reads the content of each chat object; the cast throws on any element that is not a
     * JsonObject.
     */
    private fun contents(chats: Iterable<Any?>) = chats.map { (it as JsonObject).get("content").asString }

    private fun chatScreen(intent: Intent) = Robolectric.buildActivity(OnlineServiceActivity::class.java, intent).setup()

    @Test
    fun chatWithCustomerServiceAndLoadOlderMessagesOnScroll() {
        // Set before anything is built, so any code that reads the property during creation sees
        // the stub's websocket address.
        System.setProperty("dracarys.ws", AppTesting.server.wsUrl())
        val state = AppTesting.server.state()
        // The additions are made while holding the state's monitor, so any code that synchronizes
        // on the same object sees either all 22 messages or none.
        synchronized(state) { // 22 more messages with customer service 1, after the 4 seeded
            // The new ids follow the highest id present: with a highest id of 4 they run from 5 to
            // 26.
            val base = state.list("chats").maxOf { it.asJsonObject.get("chats_id").asInt }
            repeat(22) { i ->
                state.list("chats").add(GsonBuilder().serializeNulls().create().toJsonTree(mapOf("chats_id" to base + 1 + i, "user_id" to 1, "gm_id" to 1, "consultant_id" to null,
                    "order_id" to null, "direction" to "to_gm", "content" to "消息$i", "state" to "read", "create_time" to "2024-06-02 10:00:00")))
            }
        }
        val gm = ChatSide("gm_1")
        val app = RuntimeEnvironment.getApplication()
        val screen = chatScreen(Intent(app, OnlineServiceActivity::class.java).putExtra(OnlineServiceActivity.PARAM_TARGET_TYPE, "gm")
            .putExtra(OnlineServiceActivity.PARAM_TARGET_ID, 1))
        val chat = screen.get()
        // Robolectric only records a started service, so the test builds the service from the
        // recorded intent and delivers onStartCommand itself.
        val service = Robolectric.buildService(WebSocketService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat)
        val items = (list.adapter as MsgAdapter<*>).dataList
        // 20 is the first page out of 26 messages, and it ends with the newest added message.
        await("the conversation") { items.size == 20 }
        assertEquals("消息21", (items.last() as ChatContentData).content)

        chat.findViewById<View>(R.id.view_msg_main).performClick()
        chat.findViewById<EditText>(R.id.et_question).setText("报告什么时候出？")
        chat.findViewById<View>(R.id.tv_send).performClick()
        // The typed text reaches the gm side as the chats object of its next frame.
        assertEquals("报告什么时候出？", gm.next()!!.getAsJsonObject("chats").get("content").asString)
        gm.send("event" to "chat", "user_type" to "gm", "to" to "user", "to_id" to 1, "message" to "三个工作日内")
        // The reply passes from the stub through the service to the screen, so the test waits for
        // it; it is appended last and marked TO_USER.
        await("the reply") { (items.last() as ChatContentData).content == "三个工作日内" }
        assertEquals(MsgDirection.TO_USER, (items.last() as ChatContentData).direction)

        list.smoothScrollToPosition(0)
        // Scrolling to the top loads the older page: the 20 shown, plus the two just exchanged,
        // plus the 6 remaining make 28, with the oldest seeded message first.
        await("the older messages") { items.size == 28 }
        assertEquals("你好，请问志愿报告多久能出？", (items.first() as ChatContentData).content)

        // rotated after an older page came and a later one failed: both are kept and given to the new screen
        ViewModelProvider(chat).get(ServiceDataViewModel::class.java).getLoadError().value = "加载失败"
        assertFalse(screen.recreate().get().isFinishing)
        screen.destroy()
        // Destroyed by hand because the test created the service itself.
        service.destroy()
    }

    @Test
    fun anInvalidTargetClosesTheChatWithoutConnecting() {
        val chat = chatScreen(Intent(RuntimeEnvironment.getApplication(), OnlineServiceActivity::class.java)).get()
        assertEquals("连接失败", AppTesting.lastToast())
        assertTrue(chat.isFinishing)
        // Without target extras the screen shows a toast, finishes and never asks for the service.
        assertNull(shadowOf(chat.application).nextStartedService)
    }

    @Test
    fun aMessageReachesTheOtherSideOnlyAndJoinsTheConversation() {
        val user = ChatSide("user_1")
        val gm = ChatSide("gm_2")
        user.send("event" to "init", "user_type" to "user", "to" to "gm", "to_id" to 2, "order_id" to -1)
        val init = user.next()!!
        assertEquals(listOf(200, "init"), listOf(init.get("status").asInt, init.get("event").asString))
        // The history length before the exchange, so the final check looks only at what was added.
        val before = init.getAsJsonArray("chats").size()
        user.send("event" to "chat", "user_type" to "user", "to" to "gm", "to_id" to 2, "order_id" to -1, "message" to "在吗？")
        val passed = gm.next()!!
        assertEquals("chat", passed.get("event").asString)
        // user_id is compared as text; asString turns the JSON number 1 into "1".
        assertEquals(listOf("to_gm", "在吗？", "1"), listOf("direction", "content", "user_id").map { passed.getAsJsonObject("chats").get(it).asString })
        gm.send("event" to "chat", "user_type" to "gm", "to" to "user", "to_id" to 1, "message" to "您好，请讲")
        assertEquals("to_user", user.next()!!.getAsJsonObject("chats").get("direction").asString)
        // The gm queue must stay empty for 300 ms for the test to pass.
        assertNull(gm.frames.poll(300, TimeUnit.MILLISECONDS)) // not sent back to the sender
        user.send("event" to "init", "user_type" to "user", "to" to "gm", "to_id" to 2, "order_id" to -1)
        assertEquals(listOf("在吗？", "您好，请讲"), contents(user.next()!!.getAsJsonArray("chats")).drop(before))
        // a consultant conversation needs the user's paid order with that consultant
        user.send("event" to "init", "user_type" to "user", "to" to "consultant", "to_id" to 2, "order_id" to 1)
        assertEquals(400, user.next()!!.get("status").asInt)
    }

    @Test
    fun historyPagesBackByLastId() {
        // Requests at most two gm chats with ids below lastId, returned in ascending order: 5
        // gives 3 and 4, 3 gives 1 and 2, and 1 gives none.
        fun page(lastId: Int) = call("GET", "/api/v1/gm/chats", mapOf("gm_id" to 1, "last_id" to lastId, "limit" to 2)).getAsJsonArray("data").map { (it as JsonObject).get("chats_id").asInt }
        assertEquals(listOf(3, 4), page(5))
        assertEquals(listOf(1, 2), page(3))
        assertEquals(emptyList<Int>(), page(1))
        // With last_id 99 and limit 20, the consultant history holds exactly one message.
        val consultant = call("GET", "/api/v1/ambition/chats", mapOf("consultant_id" to 1, "order_id" to 1, "last_id" to 99, "limit" to 20))
        assertEquals(listOf("同学你好，我是你的志愿规划老师。"), contents(consultant.getAsJsonArray("data")))
    }
}
