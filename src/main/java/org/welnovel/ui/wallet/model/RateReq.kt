package org.welnovel.ui.wallet.model

/**
 * Asks the rate of an amount in a currency (header 22); origin says who asks, "smallapp" or "origin".
 */
data class RateReq(var origin: String = "", var currency: String = "", var amount: String = "") : BaseReq()
