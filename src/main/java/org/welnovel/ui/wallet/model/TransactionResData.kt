package org.welnovel.ui.wallet.model

/**
 * A transaction as the wallet reports it (exchange, withdraw, detail).
 */
data class TransactionResData(var order_id: String = "", var coin_type: String = "", var amount: String = "", var state: Int = 0, var create_time: Long = 0) : BaseResponse()
