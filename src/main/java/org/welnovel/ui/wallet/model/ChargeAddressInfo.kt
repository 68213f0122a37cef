package org.welnovel.ui.wallet.model

/**
 * The deposit addresses of the coins a charge request names (header 4): for each coin its icon,
 * tips, the least amount charged and one address per chain (with a memo for chains that use one).
 */
data class ChargeAddressInfo(var address: ArrayList<ChargeInfo> = ArrayList()) : BaseResponse() {

    data class ChargeInfo(
            var coin_type: String = "",
            var pic_url: String = "",
            var tips: String = "",
            var min_recharge: String = "0",
            var list: ArrayList<ChargeAddress> = ArrayList()
    ) {
        data class ChargeAddress(var chain: String = "", var address: String = "", var memo: String = "")
    }
}
