/*
 * Immutable record of one order: its identifiers, status, money, start and finish times, extra
 * text and a list of receives entries.
 */
package org.welnovel.messenger

import java.io.Serializable

data class OrderDetailData(
        val orderNumber: String,
        val tradeId: Long,
        val userId: Long,
        val counterParty: Long,
        val action: Long,
        val status: Int,
        val money: Double,
        val time: String,
        val finishTime: String,
        val extra: String,
        val receives: ArrayList<OrderDetailDataReceives>
) : Serializable
