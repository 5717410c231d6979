package studio.cyrono.websocketservice

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A header of the websocket handshake request; travels to WebSocketService in the Intent.
 */
@Parcelize
data class WebSocketHandshakeHeader(val name: String, val value: String) : Parcelable
