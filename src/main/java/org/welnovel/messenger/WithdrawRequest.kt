/*
 * Carries the fields of a withdrawal request as ExtraData; deviceType defaults to android.
 */
package org.welnovel.messenger

import ib.ExtraData

// 提币请求
data class WithdrawRequest(
    val keyid: Long,
    val pubkeyid: Int,
    val randomid: Long, //随机数
    val payPassword: String,
    val withdrawMethodId: Long, // 提币方式
    val money: Long, //数量
    val deviceId: String,
    val deviceType: String = "android",
): ExtraData {
    /**
     * Prints *** in place of payPassword, so printing the object does not expose the password;
     * every other field appears as is.
     */
    override fun toString(): String {
        return "ReqWithdraw(keyid=$keyid, pubkeyid=$pubkeyid, randomid=$randomid," +
                " payPassword=***, withdrawMethodId=$withdrawMethodId," +
                " money=$money, deviceId=$deviceId, deviceType=$deviceType)"
    }
}
