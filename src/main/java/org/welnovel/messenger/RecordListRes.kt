package org.welnovel.messenger

/**
 * One transaction's detail (head 1660474302): asked by the user, trade id and action of an order
 * of the list.
 */
data class RecordListRes(var data: RecordListData? = null) : ApiResult()
