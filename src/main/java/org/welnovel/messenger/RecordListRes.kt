package org.welnovel.messenger

/**
 * Wallet records (head 1660474302).
 */
data class RecordListRes(var data: RecordListData = RecordListData()) : ApiResult()
