package org.welnovel.ui.wallet.model

/** Asks for the account's deposit address of a coin (header 18). */
class AddressRequest(var coin_type: String = "") : LangRequest()
