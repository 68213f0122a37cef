package org.welnovel.messenger

import org.welnovel.ui.oauth.model.AuthToken

/**
 * API result whose data field carries the token payload (the fields AuthToken reads from it).
 */
data class OAuthTokenInfo(val data: AuthToken) : ApiResult()
