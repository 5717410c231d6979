/*
 * The connection states WebSocketService publishes through WebSocketServiceViewModel.status.
 */
package studio.cyrono.websocketservice

enum class WebSocketStatus {
    CONNECTING, CONNECTED, RECONNECTING, CLOSING, DISCONNECTED
}
