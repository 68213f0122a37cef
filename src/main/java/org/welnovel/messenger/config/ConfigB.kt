package org.welnovel.messenger.config

/**
 * One account's settings that AccountInstance hands out (getUserConfig); no file calls more of it.
 */
class ConfigB private constructor(private val account: Int) {

    companion object {
        private val instances = arrayOfNulls<ConfigB>(org.welnovel.messenger.UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(account: Int): ConfigB = instances[account] ?: ConfigB(account).also { instances[account] = it }
    }
}
