/*
 * Wraps an OkHttp WebSocket whose address each subclass supplies through url, passing every event
 * on to an optional listener and reconnecting after failures. connect opens the socket with
 * 3-second timeouts. onFailure, or an onClosed with any code other than 1000, calls reconnect.
 * reconnect closes the socket and, up to five times, schedules connect again one second later on a
 * Timer. Any incoming message resets the count, so the limit applies only to consecutive failures.
 */
package org.welnovel.tgnet

import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.welnovel.messenger.FileLog

abstract class WebSocketClient {

    /**
     * Counts reconnect attempts since the last message was received, and both onMessage handlers
     * reset it to zero.
     */
    private var reconnectCount = 0

    private val maxReconnects = 5

    /**
     * webSocket 地址;
     */
    abstract val url: String

    private var client: OkHttpClient? = OkHttpClient.Builder().readTimeout(3, TimeUnit.SECONDS).writeTimeout(3, TimeUnit.SECONDS)
        .connectTimeout(3, TimeUnit.SECONDS).build()


    private var reconnectTimer: Timer? = null

    /**
     * Cancelling the earlier timer first leaves at most one reconnect pending. The task cancels
     * its own Timer so that thread ends, and connect then runs on that timer thread.
     */
    private fun scheduleReconnect() {
        reconnectTimer?.cancel()
        reconnectTimer = Timer().also { timer ->
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    connect()
                }
            }, 1000L)
        }
    }

    /**
     * For example, five failures in a row schedule attempts 1 through 5. A sixth failure only
     * closes the socket, leaving it disconnected until connect is called from outside.
     */
    private fun reconnect() {
        close()
        if (reconnectCount >= maxReconnects) {
            return
        }
        reconnectCount++
        scheduleReconnect()
    }

    /**
     * webSocket 实例;
     */
    protected var webSocket: WebSocket? = null

    var listener: WebSocketListener? = null

    /**
     * Code 1000 is a normal closure. Because onClosed reconnects only for other codes, a normal
     * close does not bring the connection back.
     */
    fun close() {
        reconnectTimer?.cancel()
        reconnectTimer = null
        webSocket?.close(1000, null)
        webSocket = null
    }

    /**
     * Returns this for chaining. Any earlier webSocket reference is overwritten here without being
     * closed.
     */
    fun connect() = this.apply {
        FileLog.log("WebSocketClient url = $url")
        webSocket = client?.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                listener?.onFailure(webSocket, t, response)
                // The listener hears of the failure before reconnect clears the webSocket field.
                reconnect()
                FileLog.log("WebSocketClient on failure ")
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                FileLog.log("WebSocketClient on open ")
                listener?.onOpen(webSocket, response)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                listener?.onClosing(webSocket, code, reason)
                FileLog.log("WebSocketClient on closing ")
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                listener?.onClosed(webSocket, code, reason)
                // Any close code other than a normal closure is handled like a failure and starts
                // a reconnect.
                if (code != 1000) {
                    reconnect()
                }
                FileLog.log("WebSocketClient on close ")
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                listener?.onMessage(webSocket, bytes)
                reconnectCount = 0
                FileLog.log("WebSocketClient on message  ")
                // Decodes the bytes with the platform default charset, and only for the log.
                FileLog.log("WebSocketClient on message " + bytes.string(Charset.defaultCharset()))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                reconnectCount = 0
                listener?.onMessage(webSocket, text)
                FileLog.log("WebSocketClient on message  ")
                FileLog.log("WebSocketClient on message $text")
            }
        })
    }

    /**
     * Returns null when no socket exists; otherwise it returns OkHttp's result for whether the
     * message was queued.
     */
    fun send(data: String) = webSocket?.send(data)
}
