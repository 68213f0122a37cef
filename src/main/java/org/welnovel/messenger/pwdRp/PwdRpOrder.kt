package org.welnovel.messenger.pwdRp

/**
 * A password red packet about to be paid: the packet's own password (8 digits), its kind (lucky or
 * normal), who may open it, the total amount of the coin symbol and the number of shares, with
 * the nonce of this send. The pay password replaces password once entered.
 */
data class PwdRpOrder(
    val nonce: String,
    var password: String,
    val type: Int,
    val scope: Int,
    val amount: Float,
    val count: Int,
    val remark: String,
    val accountHash: String?,
    val symbol: String,
    val title: String
)
