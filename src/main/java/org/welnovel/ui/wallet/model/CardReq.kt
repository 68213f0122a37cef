package org.welnovel.ui.wallet.model

/**
 * Pays the guaranteed trade of a chat message (header 36): the payer, the trade and its message,
 * and the pay password encrypted with the key exchange it names.
 */
data class CardReq(
        var uid: Int = 0,
        var transId: String = "",
        var msgId: String = "",
        var pwd: String = "",
        var pubkeyid: Int = 0
) : BaseReq()
