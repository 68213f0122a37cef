/*
 * Transaction check reply holding an integer result and order info, plus the BaseResponse status
 * fields.
 */
package org.welnovel.ui.wallet.model

data class CheckTransactionRespData (
        var result: Int = 0,
        var order_info: OrderInfo
) : BaseResponse()
