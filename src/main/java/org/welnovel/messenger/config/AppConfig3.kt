package org.welnovel.messenger.config

import android.content.Context
import android.content.SharedPreferences
import org.welnovel.messenger.AppContextHolder
import org.welnovel.messenger.UserConfig

/**
 * The preferences of one account: its main settings ("mainconfig", "mainconfig1"...), its moments
 * settings, the moments header, and a cache that is wiped with the account's data.
 */
class AppConfig3(private val account: Int) {

    private fun prefs(name: String): SharedPreferences =
        AppContextHolder.getContext().getSharedPreferences(if (account == 0) name else name + account, Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences = prefs("mainconfig")

    fun getMomentPrefs(): SharedPreferences = prefs("momentconfig")

    fun getHeaderPrefs(): SharedPreferences = prefs("momentheader")

    fun getCachePreferences(): SharedPreferences = prefs("cacheconfig")

    companion object {
        private val instances = arrayOfNulls<AppConfig3>(UserConfig.MAX_ACCOUNT_COUNT)

        fun getInstance(): AppConfig3 = getInstance(UserConfig.selectedAccount)

        @Synchronized
        fun getInstance(account: Int): AppConfig3 =
            instances[account] ?: AppConfig3(account).also { instances[account] = it }

        /** The settings shared by all accounts. */
        fun getGlobalPreferences(): SharedPreferences =
            AppContextHolder.getContext().getSharedPreferences("mainconfig_global", Context.MODE_PRIVATE)
    }
}
