package org.welnovel.messenger

import ib.ExtraData

/**
 * One page of wallet records (head 1660474302).
 */
data class RecordListData(var list: ArrayList<OrderHistory> = ArrayList(), var total: Int = 0) : ExtraData
