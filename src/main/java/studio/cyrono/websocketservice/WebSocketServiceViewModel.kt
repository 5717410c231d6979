package studio.cyrono.websocketservice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by WebSocketService and its callers through StaticViewModelStore.
 */
class WebSocketServiceViewModel : ViewModel() {
    val status = MutableLiveData<WebSocketStatus>()

    /** The last frame received; every frame, in order, is in [receivedFrames] (see StringDataObserver). */
    val receiveStringData = MutableLiveData<String>()

    /** Each value set here is sent as a text frame. */
    val sendStringData = MutableLiveData<String>()

    /** Set to true to close the connection and stop the service. */
    val stopByUser = MutableLiveData(false)

    internal val receivedFrames = ArrayList<String>()
}
