package org.welnovel.messenger

/**
 * The banks a card can be linked with (head 1248181452).
 */
data class BankListRes(var data: ArrayList<BankListData> = ArrayList()) : ApiResult()
