package org.welnovel.ui.wallet.model

/**
 * Pays a merchant order by fingerprint (header 20002): the order, its amount and coin, the pay
 * type, the fingerprint way's token and nonce, and the signature over them.
 */
data class PayOrderRequest(var orderId: String = "", var amount: String = "", var coinType: String = "", var payType: String = "", var token: String = "", var nonce: Long = 0, var sign: String = "") : BaseReq()
