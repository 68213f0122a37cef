package org.welnovel.messenger.config

import org.welnovel.messenger.UserConfig

/**
 * An account's wallet prompts and choices: whether the user has dismissed the pay-email dot, and
 * the coins the wallet shows (1 pay coins, 2 trade coins).
 */
class UserSettings private constructor(private val account: Int) {

    var payEmailDotDismissed: Boolean
        get() = AppConfig3.getInstance(account).getPreferences().getBoolean("payEmailDotDismissed", false)
        set(value) = AppConfig3.getInstance(account).getPreferences().edit().putBoolean("payEmailDotDismissed", value).apply()

    var walletCoinMode: Int
        get() = AppConfig3.getInstance(account).getPreferences().getInt("walletCoinMode", 1)
        set(value) = AppConfig3.getInstance(account).getPreferences().edit().putInt("walletCoinMode", value).apply()

    companion object {
        private val instances = arrayOfNulls<UserSettings>(UserConfig.MAX_ACCOUNT_COUNT)

        fun getInstance(): UserSettings = getInstance(UserConfig.selectedAccount)

        @Synchronized
        fun getInstance(account: Int): UserSettings =
            instances[account] ?: UserSettings(account).also { instances[account] = it }
    }
}
