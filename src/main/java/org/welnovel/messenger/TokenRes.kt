package org.welnovel.messenger

/**
 * A one-time token (head 3685500194).
 */
data class TokenRes(var data: TokenData = TokenData()) : ApiResult()
