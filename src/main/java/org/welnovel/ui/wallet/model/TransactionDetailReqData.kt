package org.welnovel.ui.wallet.model

/**
 * Asks the detail of a transaction (header 39).
 */
data class TransactionDetailReqData(var order_id: String = "") : BaseReq()
