/*
 * One immutable entry of the receives list in OrderDetailData, with its own tradeId, userId, money
 * and time.
 */
package org.welnovel.messenger

import model.ExtraData

data class OrderDetailDataReceives(
        val extra: String,
        val money: Int,
        val time: String,
        val tradeId: Long,
        val userId: Int
) : ExtraData
