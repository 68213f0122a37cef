package org.welnovel.messenger

/**
 * API result whose data field carries the OAuthTokenData payload.
 */
data class OAuthTokenInfo(val data: OAuthTokenData) : ApiResult()
