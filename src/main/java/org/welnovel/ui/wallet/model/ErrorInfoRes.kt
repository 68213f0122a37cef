package org.welnovel.ui.wallet.model

/**
 * A reply that only reports status and message.
 */
open class ErrorInfoRes(var status: Int = 0) : BaseResponse()
