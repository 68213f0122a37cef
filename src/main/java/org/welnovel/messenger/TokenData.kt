package org.welnovel.messenger

import ib.ExtraData

/**
 * Holds a token string, empty by default, as extra data.
 */
data class TokenData(
    val token :String = ""
):ExtraData
