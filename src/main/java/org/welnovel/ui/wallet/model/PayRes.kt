package org.welnovel.ui.wallet.model

/**
 * The reply to an order payment (header 20002); a payment refused for the pay password says in
 * data how many tries remain and how long the password is frozen.
 */
data class PayRes(var orderId: String = "", var data: PayData? = null) : BaseResponse() {
    data class PayData(var remain: Int = 0, var freezetime: Int = 0)
}
