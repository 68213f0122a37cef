package org.welnovel.messenger.config

/**
 * One account's settings that AccountInstance hands out (getConfigSettings); no file calls more of it.
 */
class ConfigF private constructor(private val account: Int) {

    companion object {
        private val instances = arrayOfNulls<ConfigF>(org.welnovel.messenger.UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(account: Int): ConfigF = instances[account] ?: ConfigF(account).also { instances[account] = it }
    }
}
