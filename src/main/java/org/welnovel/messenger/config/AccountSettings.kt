package org.welnovel.messenger.config

import android.content.SharedPreferences
import org.welnovel.messenger.UserConfig

/** An account's main settings (its main preferences). */
class AccountSettings private constructor(private val account: Int) {

    fun getMainSettings(): SharedPreferences = AppConfig3.getInstance(account).getPreferences()

    fun getPreferences(): SharedPreferences = getMainSettings()

    /** Whether the main screen's stories row (the overlay under the action bar) is on for this account. */
    fun isOverlayEnabled(): Boolean = getMainSettings().getBoolean("storiesOverlayEnabled", false)

    companion object {
        private val instances = arrayOfNulls<AccountSettings>(UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(account: Int): AccountSettings =
            instances[account] ?: AccountSettings(account).also { instances[account] = it }
    }
}
