package org.welnovel.messenger

import ib.ExtraData

/**
 * Asks which kind of code a user verifies with.
 */
data class CodeTypeReq(var keyid: Long = 0, var type: Int = 0) : ExtraData
