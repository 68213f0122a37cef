package org.welnovel.messenger

import ib.ExtraData

/**
 * Pairs a key id with a public key string as extra data.
 */
data class ReqExchgPubKey(
        val keyid: Long,
        val publickey: String
) : ExtraData
