package org.welnovel.ui.wallet.model

/**
 * A merchant order (header 20001).
 */
data class OrderDetailRes(var orderId: String = "", var title: String = "", var amount: String = "", var currency: String = "", var payTypes: ArrayList<String> = ArrayList()) : BaseResponse()
