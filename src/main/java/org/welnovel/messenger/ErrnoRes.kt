package org.welnovel.messenger

/**
 * A reply that reports an errno ("ERR_OK" on success) and its description.
 */
open class ErrnoRes : ErrorInfo()
