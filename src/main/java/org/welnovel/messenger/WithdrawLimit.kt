/*
 * Wraps a WithdrawLimitData payload in an ApiResult subtype.
 */
package org.welnovel.messenger

data class WithdrawLimit (
    val data: WithdrawLimitData
) : ApiResult()
