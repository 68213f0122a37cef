package org.welnovel.messenger

import ib.ExtraData

/**
 * The JSON bodies of the TL_inputPayment requests (the head says which operation). The user is
 * named by uid, or by keyid (the connection's auth key id) where the server knows it by its
 * session; an encrypted pay password comes with the pubkeyid of the key exchange that made it.
 */
object ModelReq {

    /** The wallet account of the session's user (head 2855361163). */
    data class InfoReq(val keyid: Long) : ExtraData

    data class InfoRequest(val keyid: Long) : ExtraData

    data class AuthKeyReq(val keyid: Long) : ExtraData

    /** A page of orders of a month (yyyyMM01 from, month to), filtered by kind, after tradeId. */
    data class OrderListRequest(
            val uid: Int,
            val startDate: String,
            val month: String,
            val timezone: String,
            val filter: Int,
            val tradeIdStart: Long,
            val tradeIdEnd: Long,
            val limit: Int
    ) : ExtraData

    data class RecordRequest(val keyid: Long, val year: Int, val month: Int, val timezone: String, val type: Int) : ExtraData

    data class ReqMonthOrder(val uid: Int, val year: Int, val month: Int, val timezone: String, val orderType: Int) : ExtraData

    data class ReqOrderDetail(val uid: Int, val tradeId: Long, val action: Long) : ExtraData

    data class ReqSetPayPwd(val uid: Int, val payPassword: String, val pubkeyid: Int) : ExtraData

    data class ReqChangePayPwd(val uid: Int, val token: String, val payPassword: String, val pubkeyid: Int) : ExtraData

    data class ReqResetPayPwd(val uid: Int, val code: String, val payPassword: String, val pubkeyid: Int, val type: Int, val email: String) : ExtraData

    /** action "getcode" sends a code to the e-mail address. */
    data class ReqGetEmailCode(val uid: Int, val action: String, val email: String, val type: Int) : ExtraData
}
