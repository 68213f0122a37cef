/*
 * Response pairing a boolean result, default false, with coin details.
 */
package org.welnovel.ui.wallet.model

data class WalletChangeCurrencyRs(
        var result: Boolean = false,
        var coin_detail: WalletInfo = WalletInfo()
) : BaseResponse()
