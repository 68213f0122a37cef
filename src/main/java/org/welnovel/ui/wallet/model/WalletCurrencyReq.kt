/*
 * A LangRequest holding one action string, which is "get" unless the caller passes another.
 */
package org.welnovel.ui.wallet.model

data class WalletCurrencyReq(var action: String = "get") : LangRequest()
