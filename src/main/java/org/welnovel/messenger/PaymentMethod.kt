package org.welnovel.messenger

import ib.ExtraData

/**
 * A linked payment method (a bank card or an Alipay account): its id, kind, the holder name, the account number and the bank code.
 */
data class PaymentMethod(
        var id: Long = 0,
        var type: Int = 0,
        var name: String = "",
        var number: String = "",
        var code: String = ""
) : ExtraData
