package org.welnovel.messenger.config

/**
 * One account's settings that AccountInstance hands out as its app config (getAppConfig); no file calls more of it.
 */
class UserConfig private constructor(private val account: Int) {

    companion object {
        private val instances = arrayOfNulls<UserConfig>(org.welnovel.messenger.UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(account: Int): UserConfig = instances[account] ?: UserConfig(account).also { instances[account] = it }
    }
}
