package org.welnovel.ui.wallet.model

/**
 * The user's pay transactions (header 35).
 */
data class PayTransRes(var list: ArrayList<TransactionResData> = ArrayList()) : BaseResponse()
