/*
 * Holds one order record as an immutable value that can be serialized whole; times appear both as
 * strings and as Long timestamps.
 */
package org.welnovel.messenger

import java.io.Serializable

data class OrderHistory(
        val orderNumber: String,
        val tradeId: Long,
        val userId: Long,
        val counterParty: Long,
        val action: Long,
        val status: Int,
        val money: Double,
        val time: String,
        val finishTime: String,
        val timestamp: Long,
        val finishTimeStamp: Long,
        val extra: String
) : Serializable
