package org.welnovel.messenger

/** One transaction's detail (head 1660474302), which the manager hands its record listener. */
typealias RecordListData = OrderDetailData
