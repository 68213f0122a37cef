/*
 * ApiResult for a successful payment, carrying its tradeId.
 */
package org.welnovel.messenger

data class PayResultSuccess(
    val tradeId: Long
): ApiResult() {
    override fun toString(): String {
        return "PayResultSuccessful(tradeId=$tradeId)"
    }
}
