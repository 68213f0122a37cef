package org.welnovel.ui.wallet.model

/**
 * The reply to a transfer out of the wallet (headers 8 and 10): result "ok" (done; the new wallet
 * info comes with it), "pending", or a failure with its code in e and the text in message; the
 * order's detail page.
 */
data class WithdrawResponse(
        var result: String = "",
        var coin_detail: WalletInfo = WalletInfo(),
        var orderdetail_url: String = ""
) : BaseResponse()
