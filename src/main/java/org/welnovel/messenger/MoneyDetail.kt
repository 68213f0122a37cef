/*
 * Holds a key, optional MonthSum and OrderHistory values, and an end flag that defaults to false.
 */
package org.welnovel.messenger

import ib.ExtraData

data class MoneyDetail (
    val key: String,
    var monthSum: MonthSum?,
    var orderHistories: OrderHistory?,
    var isEnd: Boolean = false
): ExtraData
