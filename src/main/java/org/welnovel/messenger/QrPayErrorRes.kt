package org.welnovel.messenger

/**
 * A failed QR payment with what the payee needs to see.
 */
data class QrPayErrorRes(var data: String = "") : ApiResult()
