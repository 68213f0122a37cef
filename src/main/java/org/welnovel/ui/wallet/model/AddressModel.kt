package org.welnovel.ui.wallet.model

/** The wallet's own addresses of a coin (header 18), to pick from as items. */
class AddressModel(var address: ArrayList<AddressItem> = ArrayList()) : BaseResponse() {

    /** One of the wallet's addresses: its label (the address when it has none) over the address. */
    data class AddressItem(var address: String = "", var name: String = "", var addressKey: String = "") {
        fun title(): String = name.ifEmpty { address }

        fun subtitle(): String = address
    }
}
