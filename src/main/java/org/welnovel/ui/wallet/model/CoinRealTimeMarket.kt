/*
 * Immutable ExtraData record holding a symbol, a Double rate and two further string fields.
 */
package org.welnovel.ui.wallet.model

import common.ExtraData

data class CoinRealTimeMarket(val symbol: String, val rate: Double, val trendsper: String, val open: String) : ExtraData {
    override fun toString(): String {
        return "CoinRealTimeMarket(symbol=$symbol, rate=$rate, trendsper=$trendsper, open=$open)"
    }
}
