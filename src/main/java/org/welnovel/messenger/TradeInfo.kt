package org.welnovel.messenger

import ib.ExtraData

/**
 * A guaranteed trade as its chat message carries it (the message's payment data): the message and
 * trade ids, what the sender pays and what the receiver pays, with their coins' icons, and the
 * trade's state (0 waiting, 1 done, 2 and 3 cancelled).
 */
data class TradeInfo(
        var msgId: Int = 0,
        var transId: String = "",
        var from_symbol: String = "",
        var from_amount: String = "",
        var from_symbol_icon: String = "",
        var to_symbol: String = "",
        var to_amount: String = "",
        var to_symbol_icon: String = "",
        var status: Int = 0
) : ExtraData
