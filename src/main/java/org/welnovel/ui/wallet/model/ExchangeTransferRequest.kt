package org.welnovel.ui.wallet.model

/**
 * A transfer between the wallet and the exchange account (header 8): the coin, the amount, the
 * address it goes to, a dedup stamp, the encrypted pay password with its key-exchange id, and the
 * accounts it moves between.
 */
data class ExchangeTransferRequest(
        var coin_type: String = "",
        var amount: String = "",
        var address: String = "",
        var dedup: Long = 0,
        var pwd: String = "",
        var memo: String = "",
        var pubkeyid: Int = 0,
        var from: String = "",
        var fee: String = "",
        var to: String = "",
        var address_key: String = ""
) : LangRequest()
