package org.welnovel.messenger

import ib.ExtraData

/**
 * The body of the request binding an Alipay account (clientflag 1) or a bank card (clientflag 2)
 * to the wallet: who asks and when (ms), the pay password encrypted with the exchanged key
 * (pubkeyid), and the account's name, number and phone, the bank's code and name.
 */
data class BindAccountRequest(
    val userId: Int,
    val time: Long,
    val paypwd: String,
    val clientflag: Int,
    val aliPayName: String,
    val aliPayAccount: String,
    val aliPayMobile: String,
    val bankName: String,
    val bankCard: String,
    val pubkeyid: Int
) : ExtraData
