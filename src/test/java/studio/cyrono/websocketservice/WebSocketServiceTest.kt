/*
 * Runs WebSocketService against a MockWebServer that upgrades to a WebSocket. It checks the status
 * sequence, frames in both directions, a user stop and a retry after a failed handshake.
 * startService starts the service with a URL and handshake header, builds the started service
 * under Robolectric and takes its WebSocketServiceViewModel. The test sends, receives and stops
 * through that model's LiveData. waitUntil polls, idling the main looper, until a condition holds
 * or ten seconds pass. tearDown destroys the service and shuts the server down, so every test must
 * call startService.
 */
package studio.cyrono.websocketservice

import android.os.Looper
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import studio.cyrono.staticviewmodelstore.StaticViewModelStore
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebSocketServiceTest {
    private val server = MockWebServer()
    private val framesAtServer = LinkedBlockingQueue<String>()
    /**
     * Written on the server's thread in onOpen and read on the test thread, hence volatile.
     */
    @Volatile
    private var serverSocket: WebSocket? = null
    private val serverListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            serverSocket = webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            framesAtServer.add(text)
        }

        // Answers the client's close with the same code so the close handshake completes and the
        // client can reach DISCONNECTED.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }
    }
    private lateinit var service: ServiceController<WebSocketService>
    private lateinit var viewModel: WebSocketServiceViewModel

    @Before
    fun setUp() {
        StaticViewModelStore.setApplication(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        service.destroy()
        server.shutdown()
    }

    /** Starts the service as the chat screen does, with the request OnlineServiceActivity makes. */
    private fun startService(reconnectIntervalMs: Long) {
        val app = RuntimeEnvironment.getApplication()
        // Turns the mock server's http URL into a ws one and adds the uid query.
        val url = server.url("/").toString().replace("http", "ws") + "?uid=user_1"
        WebSocketService.startService(app, url, arrayListOf(WebSocketHandshakeHeader("client", "WebSocketService")), reconnectIntervalMs)
        // Under Robolectric, startService only records the intent; the controller built from
        // nextStartedService runs onCreate and onStartCommand with it.
        service = Robolectric.buildService(WebSocketService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        viewModel = WebSocketService.getViewModel(service.get())!!
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // The failure message carries the last status, showing where the wait stalled.
            check(System.currentTimeMillis() < end) { "timed out; status ${viewModel.status.value}" }
            Thread.sleep(10)
            // Runs posted main-thread work so values posted to LiveData reach observers.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun collect(into: MutableList<String>) = object : StringDataObserver(viewModel) {
        override fun onReceive(t: String) {
            into.add(t)
        }
    }

    @Test
    fun connectsExchangesFramesAndClosesWhenStoppedByTheUser() {
        server.enqueue(MockResponse().withWebSocketUpgrade(serverListener))
        startService(3000)
        // Right after start, before the handshake finishes, the status is CONNECTING.
        assertEquals(WebSocketStatus.CONNECTING, viewModel.status.value)
        waitUntil { viewModel.status.value == WebSocketStatus.CONNECTED && serverSocket != null }
        // The handshake header passed at start arrives on the upgrade request.
        assertEquals("WebSocketService", server.takeRequest().getHeader("client"))

        viewModel.sendStringData.value = """{"event":"init"}"""
        // poll blocks up to ten seconds for the frame to reach the server.
        assertEquals("""{"event":"init"}""", framesAtServer.poll(10, TimeUnit.SECONDS))

        val received = mutableListOf<String>()
        viewModel.receiveStringData.observeForever(collect(received))
        serverSocket!!.send("first")
        serverSocket!!.send("second")
        waitUntil { received.size == 2 }
        assertEquals(listOf("first", "second"), received)
        // An observer made later is not handed the frames that came before it.
        val late = mutableListOf<String>()
        viewModel.receiveStringData.observeForever(collect(late))
        assertTrue(late.isEmpty())

        viewModel.stopByUser.value = true
        // Setting stopByUser moves straight to CLOSING; DISCONNECTED and the service stopping
        // itself come only after the server answers the close.
        assertEquals(WebSocketStatus.CLOSING, viewModel.status.value)
        waitUntil { viewModel.status.value == WebSocketStatus.DISCONNECTED }
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun retriesAfterTheIntervalWhenTheConnectionFails() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().withWebSocketUpgrade(serverListener))
        startService(3000)
        // The 500 response fails the handshake, so the service moves to RECONNECTING after a
        // single request.
        waitUntil { viewModel.status.value == WebSocketStatus.RECONNECTING }
        assertEquals(1, server.requestCount)

        // Advances the main looper's clock by the 3000 ms interval given to startService, which
        // lets the scheduled retry run and take the second queued response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        waitUntil { viewModel.status.value == WebSocketStatus.CONNECTED }
        assertEquals(2, server.requestCount)
    }
}
