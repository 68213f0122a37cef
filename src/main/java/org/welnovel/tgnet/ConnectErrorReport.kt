/*
 * Sends connection-failure reports to an HTTP endpoint, throttled separately for each address. The
 * first failure for an address only records its time. Later failures report at most once a minute.
 * Each report is built and posted on an IO coroutine with device, user and error details. If
 * posting throws, the report is retried once with first=false, which skips the throttle and uses
 * the fixed endpoint.
 */
package org.welnovel.tgnet

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.okhttp.HttpMethod
import org.welnovel.messenger.okhttp.OkHttpHelper
import org.welnovel.messenger.okhttp.RequestParams
import org.welnovel.messenger.okhttp.builder.RequestBuilder2
import org.welnovel.ui.moment.UrlConfig

object ConnectErrorReport {

    /**
     * Uses the IO dispatcher so the blocking execute() runs off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Maps each address to the epoch-millisecond time of its last recorded failure or report.
     */
    private val lastReportTimes = HashMap<String, Long>()

    fun report(currentAccount: Int, addr: String?, err: String?) {
        reportInternal(currentAccount, addr, err, true)
    }

    /**
     * Locks on the object, so callers and the retry coming from the coroutine touch the map one at
     * a time.
     */
    @Synchronized
    private fun reportInternal(currentAccount: Int, addr: String?, err: String?, first: Boolean) {
        if (addr == null) {
            return
        }
        val lastTime = lastReportTimes[addr]
        if (lastTime == null) {
            // First connect failure.
            lastReportTimes[addr] = System.currentTimeMillis()
            return
        }
        // For example, a failure at 0s is only recorded, one at 30s is dropped, and one at 75s is
        // reported and resets the time. The retry passes first=false and skips this check.
        if (first && System.currentTimeMillis() - lastTime < 60 * 1000) {
            // Less than 1 minute since last report.
            return
        }
        // The time is updated before sending, so failures within the next minute are dropped even
        // if this send fails.
        lastReportTimes[addr] = System.currentTimeMillis()
        scope.launch {
            val builder = RequestBuilder2()
            builder.method(HttpMethod.POST)
            // On the first attempt the session token is used as the URL when present. Retries, or
            // a missing token, use the fixed endpoint.
            if (UrlConfig.getInstance().sessionToken != null && first) {
                builder.url(UrlConfig.getInstance().sessionToken)
            } else {
                builder.url(Utilities.decryptString("16A21CF3F8E65001E8EA9A1CEE1968BE35EC12DEFD1194D56E26989E61F0842E1C3F370622F8B0E6B5B9694B65DBC05F"))
            }
            val params = RequestParams()
            params["appType"] = 1
            params["appDevice"] = "${Build.BRAND} ${Build.MODEL}"
            params["appVersion"] = "2.44.200104"
            params["problemIpAddr"] = addr
            params["problemDesc"] = err
            val userConfig = UserConfig.getInstance(currentAccount)
            val user = userConfig.currentUser
            if (user != null) {
                params["userId"] = user.id
                params["phone"] = user.phone ?: ""
            }
            val pwd = userConfig.passwordSettings
            if (pwd != null) {
                params["email"] = pwd.email ?: ""
            }
            builder.params(params)
            // The response is closed without checking its status, so only a thrown exception leads
            // to a retry.
            try {
                OkHttpHelper.getInstance(null)
                        .client
                        .newCall(OkHttpHelper.buildRequest(builder).build())
                        .execute()
                        .close()
            } catch (e: Exception) {
                e.printStackTrace()
                // There is at most one retry, because the retry itself runs with first=false.
                if (first) {
                    reportInternal(currentAccount, addr, err, false)
                }
            }
        }
    }

}
