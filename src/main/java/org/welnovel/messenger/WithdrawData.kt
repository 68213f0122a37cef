/*
 * Immutable holder for tradeId, resultCode, errnoForIm, errortimes and freezeTime.
 */
package org.welnovel.messenger

import ib.ExtraData

data class WithdrawData(
    val tradeId:Long,
    val resultCode:Int,
    val errnoForIm:Int,
    val errortimes:Int,
    val freezeTime:Int
    ): ExtraData
