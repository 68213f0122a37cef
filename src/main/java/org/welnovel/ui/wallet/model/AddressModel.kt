package org.welnovel.ui.wallet.model

/** The deposit address of a coin (header 18). */
class AddressModel(var address: String = "") : BaseResponse()
