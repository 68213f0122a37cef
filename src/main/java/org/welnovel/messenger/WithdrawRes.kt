package org.welnovel.messenger

/**
 * The reply to a withdrawal (head 1731575203).
 */
class WithdrawRes : ApiResult()
