/*
 * A BaseResponse that carries a list of FocusListCoin entries plus one WalletInfo. Both properties
 * have defaults, so a response can be built empty and filled in later.
 */
package org.welnovel.ui.wallet.model

import common.ExtraData

data class FocusListResponse(
        var focus_list: ArrayList<FocusListCoin> = arrayListOf(),
        var coin_detail: WalletInfo = WalletInfo()) : BaseResponse() {

    override fun toString(): String {
        return "WalletFocusListResponse(focus_list=$focus_list, coin_detail=$coin_detail)"
    }

    /**
     * Every field has a default, so a FocusListCoin can be built with no arguments: empty strings
     * and focus_status 0.
     */
    data class FocusListCoin(var coin_type: String = "", var pic_url: String = "", var focus_status: Int = 0) : ExtraData {
        override fun toString(): String {
            return "FocusListCoin(coin_type=$coin_type, pic_url=$pic_url, focus_status=$focus_status)"
        }
    }
}
