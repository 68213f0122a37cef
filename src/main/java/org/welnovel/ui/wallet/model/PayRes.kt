package org.welnovel.ui.wallet.model

/**
 * The reply to an order payment (header 20002).
 */
data class PayRes(var orderId: String = "") : BaseResponse()
