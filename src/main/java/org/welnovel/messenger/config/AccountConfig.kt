package org.welnovel.messenger.config

/**
 * The configuration of one account, one instance per account slot (0 to 4).
 */
class AccountConfig private constructor(val currentAccount: Int) {

    companion object {
        private val instances = arrayOfNulls<AccountConfig>(5)

        @Synchronized
        fun getInstance(num: Int): AccountConfig = instances[num] ?: AccountConfig(num).also { instances[num] = it }
    }
}
