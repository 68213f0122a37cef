package org.welnovel.ui.wallet.model

/**
 * Withdraws a coin to an outside address on a chain, with the encrypted pay password and its key id (header 40).
 */
data class WithdrawReqData(var coin_type: String = "", var chain: String = "", var address: String = "", var memo: String = "", var amount: String = "", var pwd: String = "", var pubkeyid: Int = 0) : BaseReq()
