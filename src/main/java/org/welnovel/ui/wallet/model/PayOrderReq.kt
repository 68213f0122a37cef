package org.welnovel.ui.wallet.model

/**
 * Pays a merchant order with a pay type; value is the amount in cents, token the password or fingerprint token (header 20002).
 */
data class PayOrderReq(var orderId: String = "", var payType: String = "", var value: Long = 0, var type: Int = 0, var token: String = "") : BaseReq()
