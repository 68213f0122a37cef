package org.welnovel.ui.wallet.model

/**
 * The pay configuration of an amount (header 22): the amount in the coin and the rate used, and
 * the ways it can be paid (payway_get: each way's type, whether it is offered, and the nonce and
 * token a payment that way sends).
 */
data class PayConfigRes(var amount: String = "", var rate: String = "", var coin_type: String = "",
                        var payway_get: ArrayList<PayWay> = ArrayList()) : BaseResponse() {
    data class PayWay(var type: String = "", var support: Int = 0, var nonce: Long = 0, var token: String = "")
}
