/*
 * Currency list response in which each entry pairs a currency string with an integer state.
 */
package org.welnovel.ui.wallet.model

import ib.ExtraData

data class WalletCurrencyRes (
        var currency_list: ArrayList<CurrencyListData> = ArrayList()
) : BaseResponse() {


    data class CurrencyListData (
            var currency: String = "",
            var state: Int = 0
    ) : ExtraData

}
