package org.welnovel.ui.walletactivities.model

import ib.ExtraData

/**
 * Pays a user by the receive-money code (head 359555602): the payee, the amount in cents, the pay
 * password encrypted with the key exchange pubkeyid names, the payer's session (keyid), the
 * remark and the time (ms).
 */
data class PayConfirmInfo(
        val to: Int,
        val money: Int,
        val payPassword: String,
        val pubkeyid: Int,
        val keyid: Long,
        val remark: String,
        val time: Long
) : ExtraData
