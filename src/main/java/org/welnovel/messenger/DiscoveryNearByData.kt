/*
 * Pairs an optional user with nullable distance and signature text, which @Keep preserves through
 * shrinking.
 */
package org.welnovel.messenger

import androidx.annotation.Keep
import org.welnovel.tgnet.TLRPC

@Keep
data class DiscoveryNearByData(val user: TLRPC.User?, val distance: String?, val signature: String?)
