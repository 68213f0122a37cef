/*
 * Response listing icon entries per coin type; icon_info has no default, so every construction
 * must supply the array.
 */
package org.welnovel.ui.wallet.model

import ib.ExtraData

data class CurrencyIconRes(
    var icon_info: Array<IconInfo>
) : BaseResponse() {

    data class IconInfo(
        var coin_type: String = "",
        var pic_url: String = "",
        var buy_coins_support: Int = 0
    ) : ExtraData
}
