package org.welnovel.messenger

/**
 * The sums of a month (head 1248181452): the money that came in and went out in the month the
 * request names (year, month, time zone, kind of order).
 */
data class BankListRes(var data: MonthSum? = null) : ApiResult()
