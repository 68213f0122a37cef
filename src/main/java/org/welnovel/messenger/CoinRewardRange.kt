/*
 * Holds a coin type with min and max reward bounds, printed under the label SetReward.
 */
package org.welnovel.messenger

import ib.ExtraData

data class CoinRewardRange(
    var cointype: String = "",
    var max: Double = 0.0,
    var min: Double = 0.0
) : ExtraData {
    override fun toString(): String = "SetReward(cointype=$cointype, max=$max, min=$min)"
}
