/*
 * Runs one backup-address recovery pass for an account, guarded by the shared
 * ObtainAddress.probing flag. It may first prune the failing host from the cached data center,
 * then request config, reapply the cache or fetch and save a new config; exceptions are logged and
 * swallowed.
 */
package org.welnovel.messenger

import com.blankj.utilcode.util.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.welnovel.messenger.ObtainAddress.Cause

suspend fun CoroutineScope.connectBackupAddressWork(
    cause: Cause?,
    obtainConnectAddress: Boolean,
    currentAccount: Int
) {
    try {
        if (ObtainAddress.probing) {
            FileLog.log("connect backup address already working")
            return
        }
        FileLog.log("start connect backup address")
        ObtainAddress.probing = true
        // Drop the address of the failing server host from the cached data center
        if (cause != null && ObtainAddress.dataCenter != null && "dhc" == cause.use) {
            ObtainAddress.dataCenter
                ?.ips
                ?.let {
                    // Walks backwards so removing an entry does not shift indices still to be
                    // visited.
                    for (i in it.size - 1 downTo 0) {
                        val info = it[i]
                        if (!StringUtils.isEmpty(cause.srvHost)) {
                            // Only the text before the first colon is compared, e.g. srvHost
                            // "ab:12" matches address "ab"; a srvHost without a colon removes
                            // nothing.
                            val index = cause.srvHost.indexOf(":")
                            if (index >= 0) {
                                val host = cause.srvHost.substring(0, index)
                                if (info.address == host) {
                                    ObtainAddress.dataCenter
                                        ?.ips
                                        ?.remove(info)
                                }
                            }
                        }
                    }
                }
        }
        // In this branch only requestConfigInfo runs; the cached data center is not reapplied.
        if (!obtainConnectAddress) {
            ObtainAddress.requestConfigInfo(currentAccount, cause)
        }
        else {
            val ips = ObtainAddress.dataCenter?.ips
            if (ips?.isNotEmpty() == true) {
                ObtainAddress.dataCenter?.also {
                    if (it.ips.isNotEmpty()) {
                        ObtainAddress.updateDataCenter(currentAccount, it)
                    }
                }
            }
            else {
                // With no cached addresses, the config is fetched in a child coroutine and
                // awaited, and the result, even null, is passed to saveBackupConfig.
                async { fetchConfigInfoAsync(currentAccount, cause) }
                    .await()
                    .let {
                        ObtainAddress.saveBackupConfig(currentAccount, it)
                    }
            }
        }
    }
    catch (e: Exception) {
        FileLog.w("connectBackupAddress", e)
    }
    // Runs after success or a caught exception; the early return at the probing guard skips it, so
    // a pass already running keeps its flag.
    ObtainAddress.probing = false
    FileLog.log("end connect backup address")
}
