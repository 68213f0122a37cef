/*
 * Open request naming an action and coin type, both defaulting to empty strings.
 */
package org.welnovel.ui.wallet.model

open class CoinActionReq (
        var action: String = "",
        var coin_type: String = ""
) : LangRequest()
