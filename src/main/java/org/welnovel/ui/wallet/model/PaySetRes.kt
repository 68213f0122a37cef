package org.welnovel.ui.wallet.model

/**
 * The reply to a transfer (headers 7 and 32).
 */
data class PaySetRes(var amount: String = "", var coin_type: String = "") : BaseResponse()
