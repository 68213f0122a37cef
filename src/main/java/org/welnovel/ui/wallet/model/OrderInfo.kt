package org.welnovel.ui.wallet.model

/**
 * A guaranteed trade order: the trade and its chat message, what the starter pays (from) and what
 * the receiver pays (to) with their coins' icons, the rate of the two coins and how far the to
 * amount may exceed it (over_prop), its state (0 waiting for the receiver, 1 done, 2 cancelled, 3
 * expired), who started and who received it, and when it was made and settled (ms).
 */
data class OrderInfo(
        var trans_id: String = "",
        var msg_id: String = "",
        var from_symbol: String = "",
        var from_amount: String = "",
        var from_symbol_icon: String = "",
        var to_symbol: String = "",
        var to_amount: String = "",
        var to_symbol_icon: String = "",
        var rate: String? = null,
        var over_prop: String? = null,
        var status: Int = 0,
        var seller: Long = 0,
        var buyer: Long = 0,
        var create_time: Long? = null,
        var oper_time: Long? = null
)
