package org.welnovel.messenger

/**
 * The reply to a QR payment (head 359555602).
 */
class QrPayRes : ApiResult()
