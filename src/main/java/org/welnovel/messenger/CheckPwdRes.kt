package org.welnovel.messenger

/**
 * The reply to checking the pay password; token authorises the change that follows.
 */
data class CheckPwdRes(var token: String = "") : ErrorInfo()
