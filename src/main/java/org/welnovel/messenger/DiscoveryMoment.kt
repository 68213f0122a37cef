/*
 * Pairs an optional user and time tip; mutable uid and mid default to 0, and because they count in
 * equals/hashCode, changing them changes equality.
 */
package org.welnovel.messenger

import androidx.annotation.Keep
import org.welnovel.tgnet.TLRPC

@Keep
data class DiscoveryMoment(val user: TLRPC.User?, val timeTip: String?, var uid : Long = 0, var mid :Long = 0, val flags: Int = 0)
