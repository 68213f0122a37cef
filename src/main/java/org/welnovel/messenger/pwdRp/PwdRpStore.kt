package org.welnovel.messenger.pwdRp

/**
 * The password red packets of one account, one instance per account slot (0 to 4).
 */
class PwdRpStore private constructor(val currentAccount: Int) {

    companion object {
        private val instances = arrayOfNulls<PwdRpStore>(5)

        @Synchronized
        fun getInstance(num: Int): PwdRpStore = instances[num] ?: PwdRpStore(num).also { instances[num] = it }
    }
}
