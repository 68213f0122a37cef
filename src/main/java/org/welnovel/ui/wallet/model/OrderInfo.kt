package org.welnovel.ui.wallet.model

/**
 * A guaranteed trade order.
 */
data class OrderInfo(var order_id: String = "", var coin_type: String = "", var amount: String = "", var status: Int = 0, var seller: Long = 0, var buyer: Long = 0, var create_time: Long = 0)
