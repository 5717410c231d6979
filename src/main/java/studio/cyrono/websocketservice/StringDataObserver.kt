package studio.cyrono.websocketservice

import androidx.lifecycle.Observer

/**
 * Observes receiveStringData: hands onReceive each frame received after this observer was made,
 * once and in order, also those that came while the observer was inactive.
 */
abstract class StringDataObserver(private val viewModel: WebSocketServiceViewModel) : Observer<String> {
    private var handed = viewModel.receivedFrames.size

    override fun onChanged(t: String?) {
        while (handed < viewModel.receivedFrames.size) {
            onReceive(viewModel.receivedFrames[handed++])
        }
    }

    abstract fun onReceive(t: String)
}
