package org.welnovel.messenger

/**
 * The user's wallet account: the balance in cents and whether it is limited (status not 0) until limitTime.
 */
data class WalletUserInfo(var money: Long = 0, var status: Int = 0, var limitTime: String? = null, var payPwdState: Int = 0, var email: String = "")
