package org.welnovel.messenger.ad

/**
 * The ads of one account, one instance per account slot (0 to 4).
 */
class AdManager private constructor(val currentAccount: Int) {

    companion object {
        private val instances = arrayOfNulls<AdManager>(5)

        @Synchronized
        fun getInstance(num: Int): AdManager = instances[num] ?: AdManager(num).also { instances[num] = it }
    }
}
