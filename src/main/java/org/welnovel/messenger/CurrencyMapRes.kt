package org.welnovel.messenger

/**
 * The banks keyed by their code (head 950719628); the client sorts them by name.
 */
data class CurrencyMapRes(var data: Map<String, BankListData> = HashMap()) : ApiResult()
