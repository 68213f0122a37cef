/*
 * Holds a mutable list of coin strings as a LangRequest subclass.
 */
package org.welnovel.ui.wallet.model

data class BalanceRequest(var coins: ArrayList<String>) : LangRequest() {
    override fun toString(): String {
        return "WalletGetBalanceRequest(coins=$coins)"
    }
}
