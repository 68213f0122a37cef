package org.welnovel.ui.wallet.model

/**
 * A merchant order (header 20001): the order in data.
 */
data class OrderDetailRes(var data: OrderData? = null) : BaseResponse() {
    data class OrderData(var orderId: String = "", var appName: String = "", var title: String = "", var amount: String = "", var currency: String = "",
                         var payTypes: ArrayList<String> = ArrayList(), var redirectUrl: String = "")
}
