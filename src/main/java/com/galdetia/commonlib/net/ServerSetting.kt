package com.galdetia.commonlib.net

/**
 * Where the app's server and chat websocket are: the code's own addresses unless a run or a test
 * sets the system properties dracarys.api / dracarys.ws (e.g. to a stub server on 127.0.0.1).
 */
object ServerSetting {
    val apiHost: String
        get() = System.getProperty("dracarys.api") ?: "https://api.example"
    val chatUrl: String
        get() = System.getProperty("dracarys.ws") ?: "ws://chat.example:2346/"
}
