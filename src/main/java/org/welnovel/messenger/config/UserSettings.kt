package org.welnovel.messenger.config

import org.welnovel.messenger.UserConfig

/** An account's wallet prompts: whether the user has dismissed the pay-email dot. */
class UserSettings private constructor(private val account: Int) {

    var payEmailDotDismissed: Boolean
        get() = AppConfig3.getInstance(account).getPreferences().getBoolean("payEmailDotDismissed", false)
        set(value) = AppConfig3.getInstance(account).getPreferences().edit().putBoolean("payEmailDotDismissed", value).apply()

    companion object {
        private val instances = arrayOfNulls<UserSettings>(UserConfig.MAX_ACCOUNT_COUNT)

        fun getInstance(): UserSettings = getInstance(UserConfig.selectedAccount)

        @Synchronized
        fun getInstance(account: Int): UserSettings =
            instances[account] ?: UserSettings(account).also { instances[account] = it }
    }
}
