package org.welnovel.ui.wallet.model

/**
 * The deposit addresses of the coins asked for (header 4): per coin its tips, the least amount a
 * deposit takes and one address per chain (with a memo where the chain needs one, and the
 * other address forms some coins have).
 */
data class ChargeAddressInfo(var address: ArrayList<ChargeInfo> = ArrayList()) : BaseResponse() {

    data class ChargeInfo(
            var coin_type: String = "",
            var pic_url: String = "",
            var tips: String = "",
            var min_recharge: String = "",
            var list: ArrayList<ChargeAddress> = ArrayList()
    ) {
        data class ChargeAddress(
                var chain: String = "",
                var address: String = "",
                var memo: String = "",
                var address_Bitpay: String? = null,
                var address_Legacy: String? = null
        )
    }
}
