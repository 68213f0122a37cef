package org.welnovel.ui.wallet.model

/** The deposit address of a coin (header 18); a wallet's own addresses to pick from as items. */
class AddressModel(var address: String = "") : BaseResponse() {

    /** One of the wallet's addresses: its label (the address when it has none) over the address. */
    data class AddressItem(var address: String = "", var name: String = "", var addressKey: String = "") {
        fun title(): String = name.ifEmpty { address }

        fun subtitle(): String = address
    }
}
