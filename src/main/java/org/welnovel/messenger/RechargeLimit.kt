/*
 * ApiResult that wraps a single RechargeRule in its data field.
 */
package org.welnovel.messenger

data class RechargeLimit(
    val data: RechargeRule
): ApiResult()
