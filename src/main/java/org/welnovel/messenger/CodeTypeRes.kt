package org.welnovel.messenger

/**
 * Which kind of code a user verifies with (head 974328517).
 */
data class CodeTypeRes(var type: Int = 0) : ApiResult()
