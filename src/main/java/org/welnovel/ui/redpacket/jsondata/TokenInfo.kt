package org.welnovel.ui.redpacket.jsondata

import java.io.Serializable
import java.math.BigDecimal

/**
 * A coin a password red packet can be sent in, as the backend lists it: symbol, name, icon, the
 * user's balance, its rate to USD and its smallest amount (limit, e.g. "0.01", which gives the
 * decimals an amount may have).
 */
class TokenInfo : Serializable {
    var symbol: String = ""
    var name: String = ""
    var iconurl: String = ""
    var balance: String = "0"
    var usdRate: BigDecimal = BigDecimal.ONE
    var limit: String = "0.01"
}

/** The send screen's name for a coin of the list. */
typealias CoinInfo = TokenInfo
