/*
 * Binds an in-process HTTP server to a free loopback port, records every request as a Call and
 * answers from the handler registered for its path.
 */
package com.galdetia.commonlib.net

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A small HTTP server on 127.0.0.1 for the tests: answers each path with the JSON its handler gives. */
class LocalServer : AutoCloseable {
    data class Call(val path: String, val query: String?, val headers: Map<String, String>, val body: String)

    /**
     * Written from the server's thread while tests read it, hence a copy-on-write list.
     */
    val calls = CopyOnWriteArrayList<Call>()
    private val handlers = HashMap<String, (Call) -> String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
            val call = Call(ex.requestURI.path, ex.requestURI.rawQuery, headers, ex.requestBody.readBytes().toString(Charsets.UTF_8))
            calls.add(call)
            // An unrouted path still gets HTTP 200, with a 404 status inside the JSON body.
            val bytes = (handlers[call.path]?.invoke(call) ?: """{"status":404,"msg":"no route"}""").toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Publishes url under dracarys.api until close clears it.
        System.setProperty("dracarys.api", url)
    }

    fun on(path: String, handler: (Call) -> String) {
        handlers[path] = handler
    }

    override fun close() {
        System.clearProperty("dracarys.api")
        server.stop(0)
    }
}
