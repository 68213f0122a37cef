package org.welnovel.messenger.config

/**
 * The settings of one account, one instance per account slot (0 to 4).
 */
class AccountSettings private constructor(val currentAccount: Int) {

    companion object {
        private val instances = arrayOfNulls<AccountSettings>(5)

        @Synchronized
        fun getInstance(num: Int): AccountSettings = instances[num] ?: AccountSettings(num).also { instances[num] = it }
    }
}
