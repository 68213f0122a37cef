package org.welnovel.ui.wallet.model

import common.ExtraData

/**
 * A quotes push answering get_rate_ex: each watched symbol's real-time market.
 */
data class CoinRateResponse(
        var active: String = "",
        var errno: Int = 0,
        var data: HashMap<String, CoinRealTimeMarket> = HashMap()
) : ExtraData
