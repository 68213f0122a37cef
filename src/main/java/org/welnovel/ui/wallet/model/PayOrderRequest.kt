package org.welnovel.ui.wallet.model

/**
 * Pays a merchant order (header 20002): the order, the amount, the pay type, the token and a nonce.
 */
data class PayOrderRequest(var orderId: String = "", var amount: String = "", var payType: String = "", var token: String = "", var nonce: String = "") : BaseReq()
