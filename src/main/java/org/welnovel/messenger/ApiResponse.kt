/*
 * Mutable response holder with a status code, message and optional auth token.
 */
package org.welnovel.messenger

import ib.ExtraData
import org.welnovel.ui.oauth.model.AuthToken

open class ApiResponse: ExtraData {
    var code: Int = 0
    var message: String = ""
    var data: AuthToken? = null
}
