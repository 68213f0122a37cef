package org.welnovel.ui.wallet.model

/**
 * A withdrawal to an outside address (header 8): the coin, the amount, the address, a dedup stamp,
 * the encrypted pay password with its key-exchange id, the memo and fee, and the chain it goes
 * on. The withdraw page sends remark and tag empty.
 */
data class WithdrawRequest(
        var coin_type: String = "",
        var amount: String = "",
        var address: String = "",
        var dedup: Long = 0,
        var pwd: String = "",
        var remark: String = "",
        var pubkeyid: Int = 0,
        var memo: String = "",
        var fee: String = "",
        var tag: String = "",
        var chain: String = ""
) : LangRequest()
