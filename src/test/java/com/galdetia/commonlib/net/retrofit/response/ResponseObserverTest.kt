/*
 * Drives ResponseObserver directly through its Rx callbacks and records which of onSuccess, onFail
 * or onReLogin it calls. A 200 answer hands data on converted to the type given, session-ended
 * statuses ask for re-login, other statuses and stream errors fail with their message, and a bound
 * lifecycle disposes the subscription on destroy.
 */
package com.galdetia.commonlib.net.retrofit.response

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.net.TypeReference
import io.reactivex.disposables.Disposables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException
import java.lang.reflect.Type

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class ResponseObserverTest {

    data class Item(val id: Int, val name: String)

    /**
     * Each callback appends a tag to events, so tests check both which callbacks ran and how
     * often.
     */
    private class Recorder(type: Type, lifecycle: Lifecycle? = null) : ResponseObserver(type, lifecycle) {
        val events = ArrayList<String>()
        var result: Any? = null
        override fun onSuccess(result: Any?) {
            events.add("success")
            this.result = result
        }

        override fun onFail(msg: String?) {
            events.add("fail:$msg")
        }

        override fun onReLogin() {
            events.add("relogin")
        }
    }

    /**
     * Feeds one answer as the stream would: subscribe first, then the JSON object.
     */
    private fun Recorder.answer(json: String) = apply {
        onSubscribe(Disposables.empty())
        onNext(JSONObject(json))
    }

    @Test
    fun status200HandsDataOnAsTheRequestedType() {
        val obj = Recorder(object : TypeReference<JSONObject>() {}.type)
            .answer("""{"status":200,"msg":"ok","data":{"token":"t1"}}""")
        assertEquals(listOf("success"), obj.events)
        assertEquals("t1", (obj.result as JSONObject).getString("token"))

        // The TypeReference subclass keeps the generic ArrayList<Item> type, so data becomes Item
        // objects rather than JSON.
        val list = Recorder(object : TypeReference<ArrayList<Item>>() {}.type)
            .answer("""{"status":200,"data":[{"id":1,"name":"a"},{"id":2,"name":"b"}]}""")
        assertEquals(listOf(Item(1, "a"), Item(2, "b")), list.result)
    }

    @Test
    fun sessionEndedStatusesAskForReLogin() {
        for (status in listOf(410000, 410002, 410005)) {
            val r = Recorder(JSONObject::class.java).answer("""{"status":$status,"msg":"请登录"}""")
            // Only relogin: these statuses must not also reach onFail.
            assertEquals(listOf("relogin"), r.events)
        }
    }

    @Test
    fun otherStatusOrNetworkErrorFailsWithItsMessage() {
        val r = Recorder(JSONObject::class.java).answer("""{"status":400,"msg":"手机号已注册"}""")
        assertEquals(listOf("fail:手机号已注册"), r.events)

        val e = Recorder(JSONObject::class.java)
        e.onSubscribe(Disposables.empty())
        // A stream error uses the exception's message and leaves result unset.
        e.onError(IOException("timeout"))
        assertEquals(listOf("fail:timeout"), e.events)
        assertNull(e.result)
    }

    @Test
    fun requestIsDisposedWhenTheLifecycleIsDestroyed() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        // The owner is resumed before subscribing, so only the later destroy event can dispose the
        // request.
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        val disposable = Disposables.empty()
        Recorder(JSONObject::class.java, owner.lifecycle).onSubscribe(disposable)
        assertTrue(!disposable.isDisposed)
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertTrue(disposable.isDisposed)
    }
}
