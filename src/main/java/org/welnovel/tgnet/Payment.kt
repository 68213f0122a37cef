package org.welnovel.tgnet

import ib.ExtraData

/**
 * The wallet config (header 17), in the JSON reply envelope: status 0 on success.
 */
data class Payment(var status: Int = 0, var message: String = "") : ExtraData
