/*
 * Runs one OkHttp websocket in a service and mirrors it into the WebSocketServiceViewModel shared
 * under a fixed key. Callers pass URL, handshake headers and reconnect interval in the start
 * Intent, then watch status and frames and write sendStringData or stopByUser. After any close or
 * failure the socket is dropped and a reconnect is scheduled, unless stopByUser is true, which
 * ends in DISCONNECTED and stopSelf.
 */
package studio.cyrono.websocketservice

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import studio.cyrono.staticviewmodelstore.StaticViewModelLifecycleService
import studio.cyrono.staticviewmodelstore.StaticViewModelStore

/**
 * Keeps one websocket open and drives WebSocketServiceViewModel: status, frames in and out,
 * reconnection after a failure, and closing when stopByUser turns true.
 */
class WebSocketService : StaticViewModelLifecycleService() {
    companion object {
        private const val VIEW_MODEL_KEY = "WebSocketService"
        private const val EXTRA_URL = "url"
        private const val EXTRA_HEADERS = "headers"
        private const val EXTRA_RECONNECT_INTERVAL = "reconnect_interval"

        /**
         * The service and every caller use VIEW_MODEL_KEY, so they share one instance; each call
         * counts as one holding by its caller.
         */
        fun getViewModel(caller: StaticViewModelStore.StaticViewModelStoreCaller): WebSocketServiceViewModel? =
            caller.getStaticViewModel(VIEW_MODEL_KEY, WebSocketServiceViewModel::class.java)

        fun startService(
            context: Context,
            url: String,
            headers: ArrayList<WebSocketHandshakeHeader>,
            reconnectIntervalMs: Long
        ) {
            context.startService(
                Intent(context, WebSocketService::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putParcelableArrayListExtra(EXTRA_HEADERS, headers)
                    .putExtra(EXTRA_RECONNECT_INTERVAL, reconnectIntervalMs)
            )
        }
    }

    private lateinit var viewModel: WebSocketServiceViewModel
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var request: Request? = null
    private var reconnectIntervalMs = 0L
    private var webSocket: WebSocket? = null
    /**
     * Kept as one instance so removeCallbacks can cancel a pending reconnect.
     */
    private val reconnect = Runnable { connect() }

    override fun onCreate() {
        super.onCreate()
        viewModel = getViewModel(this)!!
        // A value set while no socket exists is not sent.
        viewModel.sendStringData.observe(this, Observer { webSocket?.send(it) })
        // The initial false is ignored; true starts an orderly close.
        viewModel.stopByUser.observe(this, Observer { if (it == true) stop() })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent == null) return START_NOT_STICKY
        val builder = Request.Builder().url(intent.getStringExtra(EXTRA_URL)!!)
        intent.getParcelableArrayListExtra<WebSocketHandshakeHeader>(EXTRA_HEADERS)?.forEach {
            builder.addHeader(it.name, it.value)
        }
        // Each start replaces the request and interval and clears stopByUser; an open socket is
        // kept and uses the new request only on its next reconnect.
        request = builder.build()
        reconnectIntervalMs = intent.getLongExtra(EXTRA_RECONNECT_INTERVAL, 0)
        viewModel.stopByUser.value = false
        if (webSocket == null) {
            // While a reconnect is pending, a new start connects at once instead.
            mainHandler.removeCallbacks(reconnect)
            viewModel.status.value = WebSocketStatus.CONNECTING
            connect()
        }
        return START_NOT_STICKY
    }

    private fun connect() {
        webSocket = client.newWebSocket(request!!, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = onMain(webSocket) {
                viewModel.status.value = WebSocketStatus.CONNECTED
            }

            override fun onMessage(webSocket: WebSocket, text: String) = onMain(webSocket) {
                viewModel.receivedFrames.add(text)
                viewModel.receiveStringData.value = text
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the peer's close with the same code to finish the close handshake;
                // onClosed follows.
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = onMain(webSocket) { closed() }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = onMain(webSocket) { closed() }
        })
    }

    /** Runs [block] on the main thread, unless [socket] has been replaced meanwhile. */
    private fun onMain(socket: WebSocket, block: () -> Unit) {
        // OkHttp calls listeners off the main thread, where LiveData values can't be set; the
        // identity check drops late callbacks from a replaced or cancelled socket.
        mainHandler.post { if (socket === webSocket) block() }
    }

    private fun closed() {
        webSocket = null
        if (viewModel.stopByUser.value == true) {
            viewModel.status.value = WebSocketStatus.DISCONNECTED
            stopSelf()
        } else {
            viewModel.status.value = WebSocketStatus.RECONNECTING
            mainHandler.postDelayed(reconnect, reconnectIntervalMs)
        }
    }

    private fun stop() {
        mainHandler.removeCallbacks(reconnect)
        // Without a socket, e.g. while a reconnect is pending, closed() runs at once and, with
        // stopByUser true, stops the service.
        val socket = webSocket ?: return closed()
        viewModel.status.value = WebSocketStatus.CLOSING
        // 1000 is the normal-closure code; closed() runs once OkHttp reports onClosed or
        // onFailure.
        socket.close(1000, null)
    }

    override fun onDestroy() {
        mainHandler.removeCallbacks(reconnect)
        // Clearing webSocket makes onMain drop any callbacks already posted.
        webSocket?.cancel()
        webSocket = null
        super.onDestroy()
    }
}
