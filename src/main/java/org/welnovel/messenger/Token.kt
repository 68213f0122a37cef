package org.welnovel.messenger

/**
 * Wraps token data as an API result.
 */
data class Token(
    val data: TokenData
) : ApiResult()
