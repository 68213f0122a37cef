/*
 * Holds the amount, coin type, status and ids for a record going from a source uid to a target
 * uid, as ExtraData.
 */
package org.welnovel.ui.wallet.model

import ib.ExtraData

data class PcPayData(
        var amount: String = "",
        var coin_type: String = "",
        var msgId: String = "",
        var status: Int = 0,
        var transId: String = "",
        var uid_from: Int = 0,          // 源uid
        var uid_to: Int = 0             // 目标uid
) : ExtraData
