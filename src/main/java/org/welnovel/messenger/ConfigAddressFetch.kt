/*
 * Looks up a backup address by querying every UDP and TCP domain from two comma-separated
 * UrlConfig entries. Each domain gets its own async request before any is awaited, so all requests
 * run concurrently. Results are then awaited in list order, UDP first, and the first one holding
 * an IPv4 or IPv6 address is returned; otherwise the result is null.
 */
package org.welnovel.messenger

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.welnovel.ui.moment.UrlConfig

suspend fun getAddressFromConfig(currentAccount: Int, cause: ObtainAddress.Cause?): ObtainAddress.BackupAddressInfo? = coroutineScope {
    val urlStr = UrlConfig.getInstance().getUrl("326DC1E1BDDA83684CED896C386FB5320375A37586969313912AE77BC41571BD")
    val udpDomain = urlStr.split(",")
    val tcpDomain = UrlConfig.getInstance().getUrl("5C5DDF74E04F9A7CAA5A8976DBA90F813379D6C09CB164A209A14C1E01A832FB").split(",")

    val deferredResults1 = udpDomain.map { domain ->
        async { configUdpAddress(domain, currentAccount, cause) }
    }
    val deferredTcp = tcpDomain.map { domain ->
        async { configTcpAddress(domain, currentAccount, cause) }
    }

    // UDP results take priority; the first result with any address wins
    for (deferred in deferredResults1) {
        val result = deferred.await()
        if (!result?.ipList.isNullOrEmpty()) {
            // Returning here still waits for the remaining requests to finish, because
            // coroutineScope completes only after all its children do.
            return@coroutineScope result
        }
        if (!result?.ipv6List.isNullOrEmpty()) {
            return@coroutineScope result
        }
    }

    // Reached only when no UDP result held an address.
    for (deferred in deferredTcp) {
        val result = deferred.await()
        if (!result?.ipList.isNullOrEmpty()) {
            return@coroutineScope result
        }
        if (!result?.ipv6List.isNullOrEmpty()) {
            return@coroutineScope result
        }
    }
    null
}
