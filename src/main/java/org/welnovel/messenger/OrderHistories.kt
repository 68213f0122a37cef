package org.welnovel.messenger

/**
 * Wraps a list of order history entries as an API result.
 */
data class OrderHistories(
    val data: List<OrderHistory>
) : ApiResult()
