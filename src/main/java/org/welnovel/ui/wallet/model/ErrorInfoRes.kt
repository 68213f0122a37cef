package org.welnovel.ui.wallet.model

/**
 * A reply that only reports status and message.
 */
open class ErrorInfoRes : BaseResponse()
