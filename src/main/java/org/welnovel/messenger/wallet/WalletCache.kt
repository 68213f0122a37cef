package org.welnovel.messenger.wallet

/**
 * Values the wallet keeps for the session by key (the default key: the user's current one); the
 * wallet home drops the default one when the user info or the pay password check fails.
 */
class WalletCache private constructor() {

    private val values = java.util.concurrent.ConcurrentHashMap<String, Any>()

    fun clearKey(key: String) {
        values.remove(key)
    }

    companion object {
        private val instance = WalletCache()

        @JvmStatic
        fun getInstance(): WalletCache = instance

        @JvmStatic
        fun defaultKey(): String = "wallet_" + org.welnovel.messenger.UserConfig.getInstance(org.welnovel.messenger.UserConfig.selectedAccount).clientUserId
    }
}
