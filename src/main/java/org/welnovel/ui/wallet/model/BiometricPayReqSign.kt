/*
 * Carries a biometric payment request's fields, and GsonModel serializes them to JSON.
 */
package org.welnovel.ui.wallet.model

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.UserConfig

/**
 * The device id and user id defaults are read each time an instance is built, using the account
 * selected at that moment.
 */
data class BiometricPayReqSign(
    var orderId: String = "",           //订单id
    var payType: String = "",
    var nonce: Long = 0L,
    var pubkeyId: Int = 0,
    var token: String = "",
    var deviceId: String = AndroidUtilities.getDeviceId(),
    var userId: Int = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId(),          // 用户id
    var amount: String = "",            //交易数量
    var coinType: String = ""           // 币种

) : GsonModel()
