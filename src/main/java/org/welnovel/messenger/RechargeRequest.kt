package org.welnovel.messenger

import ib.ExtraData

/**
 * A top-up (head 2966542353): the amount in cents, who asks, when (ms) and through which recharge
 * channel.
 */
data class RechargeRequest(
        val money: String,
        val userId: Int,
        val time: Long,
        val channelId: Int
) : ExtraData
