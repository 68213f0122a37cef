package org.welnovel.ui.wallet.model

import java.io.Serializable

/**
 * The order a confirm-payment page opens: its number, how it is paid, whether the page submits
 * at once, and where it came from (a buy order of this app unless sourceType names another).
 */
data class BuyCoinInfo(
        var orderNo: String = "",
        var payType: String = "",
        var autoSubmit: Boolean = false,
        var isBuy: Boolean = true,
        var sourceType: String = ""
) : Serializable
