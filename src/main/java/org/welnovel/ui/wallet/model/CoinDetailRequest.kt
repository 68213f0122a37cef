package org.welnovel.ui.wallet.model

/** Switches the wallet's display currency (header 1); the reply carries the main info in it. */
class CoinDetailRequest(var currency: String = "") : LangRequest()
