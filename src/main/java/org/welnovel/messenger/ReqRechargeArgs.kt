package org.welnovel.messenger

import ib.ExtraData

/**
 * Asks the recharge account of a user (head 3821257512).
 */
data class ReqRechargeArgs(val uid: Int, val keyid: Long) : ExtraData
