/*
 * Carries a key id, token and pay password as ExtraData.
 */
package org.welnovel.messenger

import model.ExtraData

data class ReqPwdReset(
        val keyid: Long,
        val token: String,
        val payPassword: String
) : ExtraData
