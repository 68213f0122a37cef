/*
 * ExtraData holder for the balance, pay password, user status and type, daily withdrawal counts,
 * single-withdrawal fee and bounds, and payment methods.
 */
package org.welnovel.messenger

import model.ExtraData

data class WithdrawLimitData(
    val money: Long,
    val payPassword: String,
    val userStatus: Int,
    val withdrawDailyCount: Int,
    val withdrawDailyCountMax: Int,
    val withdrawSingleFee: Float,
    val withdrawSingleMax: Long,
    val withdrawSingleMin: Long,
    val withdrawList: ArrayList<PaymentMethod>,
    val userType: Int
) : ExtraData
