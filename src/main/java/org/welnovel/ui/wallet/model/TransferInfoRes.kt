package org.welnovel.ui.wallet.model

/**
 * A transfer to a chat user (headers 26 to 29): who sent it to whom, how much of which coin, and
 * its state (0 waiting to be received, 1 received, 2 sent back). Times are in milliseconds; the
 * sender may be reminded tip_time seconds after oper_time.
 */
data class TransferInfoRes(var order_info: OrderInfo? = null) : ErrorInfoRes() {

    data class OrderInfo(
            var trans_id: String = "",
            var uid_from: Int = 0,
            var uid_to: Int = 0,
            var coin_type: String = "",
            var amount: String = "",
            var status: Int = 0,
            var create_time: Long = 0,
            var oper_time: Long = 0,
            var tip_time: Int = 0
    )
}
