package org.welnovel.messenger.config

/**
 * The user's own settings in one account, one instance per account slot (0 to 4).
 */
class UserSettings private constructor(val currentAccount: Int) {

    companion object {
        private val instances = arrayOfNulls<UserSettings>(5)

        @Synchronized
        fun getInstance(num: Int): UserSettings = instances[num] ?: UserSettings(num).also { instances[num] = it }
    }
}
