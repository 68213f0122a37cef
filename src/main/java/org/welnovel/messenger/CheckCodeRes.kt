package org.welnovel.messenger

/**
 * The reply to checking an e-mail code (head 2966542353); token authorises the next step.
 */
data class CheckCodeRes(var token: String = "") : ApiResult()
