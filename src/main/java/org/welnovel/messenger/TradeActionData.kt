package org.welnovel.messenger

import ib.ExtraData

/** The extra of a transaction record that a trade made: the action of the trade it came from. */
data class TradeActionData(var fromTradeAction: Long = 0) : ExtraData
