/*
 * LangRequest subclass whose fields all have defaults, so an empty instance can be created first
 * and its fields set afterwards.
 */
package org.welnovel.ui.wallet.model

data class TransferRequest(var coin_type: String = "", var amount: String = "", var dedup: Long = 0, var pwd: String = "", var pubkeyid: Int = 0)
    : LangRequest() {
    override fun toString(): String {
        return "WalletTransferReq(coin_type=$coin_type, amount=$amount, dedup=$dedup, pwd=$pwd, pubkeyid=$pubkeyid)"
    }
}
