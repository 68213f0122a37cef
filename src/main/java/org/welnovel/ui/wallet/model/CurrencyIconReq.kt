/*
 * Request carrying one currency symbol, empty by default, on top of LangRequest fields.
 */
package org.welnovel.ui.wallet.model

data class CurrencyIconReq(
    var symbol: String = ""
) : LangRequest()
