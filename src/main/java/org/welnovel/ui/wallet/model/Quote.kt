/*
 * Single quote record in which the price, range and volume fields stay strings while gain is
 * numeric.
 */
package org.welnovel.ui.wallet.model

import ib.ExtraData

data class Quote (
        var symbol: String = "",
        var curprice: String = "",
        var high: String = "",
        var low: String = "",
        var amount: String = "",
        var vol: String = "",
        var gain: Double = 0.0,
        var base: String = "",
        var focus: Int = 0
) : ExtraData
