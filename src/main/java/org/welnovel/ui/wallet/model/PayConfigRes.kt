package org.welnovel.ui.wallet.model

/**
 * The rate of an amount (header 22): the amount in the coin and the rate used.
 */
data class PayConfigRes(var amount: String = "", var rate: String = "", var coin_type: String = "") : BaseResponse()
