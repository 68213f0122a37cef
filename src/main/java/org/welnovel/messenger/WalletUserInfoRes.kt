package org.welnovel.messenger

/**
 * The user's wallet account (head 2855361163).
 */
data class WalletUserInfoRes(var data: WalletUserInfo? = null) : ApiResult()
