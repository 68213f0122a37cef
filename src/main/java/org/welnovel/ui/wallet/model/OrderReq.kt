package org.welnovel.ui.wallet.model

/**
 * Asks the detail of a merchant order (header 20001).
 */
data class OrderReq(var orderId: String = "") : BaseReq()
