package org.welnovel.ui.wallet.model

/**
 * The guaranteed trades' config (header 35): the coins a trade can use, whether the user's pay
 * password is set (pwdSetState 0 not set), and how many hours an unpaid trade waits before it is
 * cancelled.
 */
data class PayTransRes(var data: ArrayList<Symbols>? = null, var pwdSetState: Int = 0, var trans_expire: String = "") : BaseResponse()

/** The trade screens read the same config as TransactionConfigRes. */
typealias TransactionConfigRes = PayTransRes
