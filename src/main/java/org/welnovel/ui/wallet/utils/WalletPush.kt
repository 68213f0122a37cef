package org.welnovel.ui.wallet.utils

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * Stand-in for the market-price push channel (an outside websocket service, see
 * UrlConfig.getQuotesPushUrl, that cannot be reached here). It opens no socket: it keeps the
 * requests the wallet screens register and hands every frame given to [onMessage] to the
 * requests whose command matches the frame's "active", parsed into the request's class.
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

    @Synchronized
    fun register(request: WalletRequest<*>?) {
        if (request != null) {
            requests.add(request)
        }
    }

    @Synchronized
    fun unregister(request: WalletRequest<*>?) {
        if (request != null) {
            requests.remove(request)
            queued.remove(request)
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
        requests.addAll(queued)
        queued.clear()
    }

    /** Drops every subscription, as when the wallet page is left. */
    @Synchronized
    fun reset() {
        requests.clear()
        queued.clear()
    }

    /** A frame of the push channel: {active, errno, data}. */
    fun onMessage(text: String) {
        val active = runCatching { JsonParser.parseString(text).asJsonObject.get("active")?.asString }.getOrNull() ?: return
        val targets = synchronized(this) { requests.filter { it.command == active } }
        for (request in targets) {
            request.cb(runCatching { gson.fromJson(text, request.clazz) }.getOrNull())
        }
    }
}
