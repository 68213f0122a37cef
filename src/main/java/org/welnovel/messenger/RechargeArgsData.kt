/*
 * Describes one recharge channel's settings as a serializable value, with custom amount bounds
 * kept as strings.
 */
package org.welnovel.messenger

import java.io.Serializable

/**
 * Equality and hashing compare fixedMoney by array reference, so equal contents do not make two
 * instances equal.
 */
data class RechargeArgsData(
        val channelId: Int,
        val channelCode: String,
        val logoUrl: String,
        val unLogoUrl: String,
        val mode: Int,
        val customMoneyMin: String,
        val customMoneyMax: String,
        val fixedMoney: Array<String>,
        val status: Int
) : Serializable
