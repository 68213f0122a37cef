package org.welnovel.messenger

import ib.ExtraData

/**
 * The recharge limits (head 3992975556, action 68719476736): the fee rate, the single minimum and
 * maximum (also of the union-pay channel) and the daily count used and allowed, in cents;
 * loadState is 0 once loaded and 1 after a failed load.
 */
data class RechargeRule(
        var rechargeSingleFee: Double = 0.0,
        var rechargeSingleMin: Long = 0,
        var rechargeSingleMax: Long = 0,
        var ysfRechargeSingleMin: Long = 0,
        var ysfRechargeSingleMax: Long = 0,
        var rechargeDailyCount: Int = 0,
        var rechargeDailyCountMax: Int = 0,
        var loadState: Int = 0
) : ExtraData
