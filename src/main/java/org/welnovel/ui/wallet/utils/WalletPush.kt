package org.welnovel.ui.wallet.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.tgnet.WebSocketClient
import org.welnovel.ui.moment.UrlConfig

/**
 * The client of the market-price push channel, a WebSocket at UrlConfig.getQuotesPushUrl (the URL
 * config's quotes_socket_url). The wallet screens register requests: each one's sendData is sent
 * when it is registered (or, while the socket is not open yet, once it opens, and again after a
 * reconnect), its cancelData when it is unregistered. Every frame that arrives reaches, on the UI
 * thread, the requests whose command matches the frame's "active", parsed into the request's class.
 */
object WalletPush {

    val gson = Gson()

    /**
     * One subscription: sendData subscribes, cancelData ends it, frames of [command] reach cb as
     * instances of clazz.
     */
    class WalletRequest<T>(
        val command: String,
        val sendData: String,
        val cancelData: String,
        val clazz: Class<T>,
        val cb: (Any?) -> Unit
    )

    private val requests = LinkedHashSet<WalletRequest<*>>()
    private val queued = ArrayList<WalletRequest<*>>()
    private var client: WebSocketClient? = null
    private var opened: WebSocket? = null

    /** The socket, connected on first use. */
    private fun socket(): WebSocketClient = client ?: object : WebSocketClient() {
        override val url: String get() = UrlConfig.getInstance().quotesPushUrl
    }.also { socket ->
        client = socket
        socket.listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(this@WalletPush) {
                    if (client !== socket) {
                        return
                    }
                    opened = webSocket
                    requests.forEach { webSocket.send(it.sendData) }
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) = onMessage(text)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed(webSocket)

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed(webSocket)
        }
        socket.connect()
    }

    @Synchronized
    private fun closed(webSocket: WebSocket) {
        if (opened === webSocket) {
            opened = null
        }
    }

    @Synchronized
    fun register(request: WalletRequest<*>?) {
        if (request != null && requests.add(request)) {
            socket()
            opened?.send(request.sendData)
        }
    }

    @Synchronized
    fun unregister(request: WalletRequest<*>?) {
        if (request != null) {
            queued.remove(request)
            if (requests.remove(request)) {
                opened?.send(request.cancelData)
            }
        }
    }

    fun subscribe(request: WalletRequest<*>?) = register(request)

    fun unsubscribe(request: WalletRequest<*>?) = unregister(request)

    /** Queued requests are registered by the next [flush]. */
    @Synchronized
    fun enqueue(request: WalletRequest<*>) {
        queued.add(request)
    }

    @Synchronized
    fun flush() {
        val pending = ArrayList(queued)
        queued.clear()
        pending.forEach { register(it) }
    }

    /** Drops every subscription and closes the socket, as when the wallet page is left. */
    @Synchronized
    fun reset() {
        requests.clear()
        queued.clear()
        opened = null
        client?.close()
        client = null
    }

    /** A frame of the push channel: {active, errno, data}. */
    fun onMessage(text: String) {
        val active = runCatching { JsonParser.parseString(text).asJsonObject.get("active")?.asString }.getOrNull() ?: return
        val targets = synchronized(this) { requests.filter { it.command == active } }
        for (request in targets) {
            val data = runCatching { gson.fromJson(text, request.clazz) }.getOrNull()
            AndroidUtilities.runOnUIThread { request.cb(data) }
        }
    }
}
