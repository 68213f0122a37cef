package org.welnovel.messenger

/**
 * A reply that only reports code and message.
 */
open class SimpleRes : ApiResult()
