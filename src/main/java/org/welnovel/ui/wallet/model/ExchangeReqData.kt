package org.welnovel.ui.wallet.model

/**
 * Exchanges an amount of one coin for another, with the encrypted pay password and its key id (header 36).
 */
data class ExchangeReqData(var from_symbol: String = "", var to_symbol: String = "", var from_amount: String = "", var pwd: String = "", var pubkeyid: Int = 0) : BaseReq()
