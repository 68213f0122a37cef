package org.welnovel.messenger

import ib.ExtraData

/**
 * The recharge limits (head 3992975556, action 68719476736): single minimum and maximum and the daily count left, in cents; loadState is 0 once loaded and 1 after a failed load.
 */
data class RechargeRule(
        var rechargeSingleMin: Long = 0,
        var rechargeSingleMax: Long = 0,
        var rechargeDailyCountMax: Int = 0,
        var loadState: Int = 0
) : ExtraData
