package org.welnovel.messenger

/**
 * Wraps account info as the API result for recharge arguments.
 */
data class RechargeArgs(
    val data: AccountInfo
) : ApiResult()
