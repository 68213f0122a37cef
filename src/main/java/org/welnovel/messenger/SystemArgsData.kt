package org.welnovel.messenger

import java.io.Serializable

/**
 * 系统转账、钱包限额
 */
data class SystemArgsData (

        /*充值手续费率 %*/
        val rechargeSingleFee: Double,
        /*单次充值最大限额 CNC*/
        val rechargeSingleMax: Long,
        /*单次充值最小限额 CNC*/
        val rechargeSingleMin: Long,

        /*发红包单日次数限额 次*/
        val redPacketDailyCountMax: Long,
        /*发红包单日金额限额 CNC*/
        val redPacketDailyMoneyMax: Long,
        /*单次发拼手气群红包最大限额 CNC*/
        val redPacketGroupMoneyMax: Long,
        /*单次发红包最大限额 CNC*/
        val redPacketSingleMoneyMax: Long,
        /*单次发红包最小限额 CNC*/
        val redPacketSingleMoneyMin: Long,
        /*拼手气群红包最大拆分路数  */
        val redPacketGroupSplitMax: Long,

        /*转账单日次数限额 次*/
        val transferDailyCountMax: Long,
        /*转账单日金额限额 CNC*/
        val transferDailyMoneyMax: Long,
        /*单次转账最大限额 CNC*/
        val transferSingleMoneyMax: Long,
        /*单次转账最小限额 CNC*/
        val transferSingleMoneyMin: Long,

        /*提现单日次数限额 次*/
        val withdrawDailyCountMax: Long,
        /*提现手续费率 %*/
        val withdrawSingleFee: Double,
        /*单次提现最大限额 CNC*/
        val withdrawSingleMax: Long,
        /*单次提现最小限额 CNC*/
        val withdrawSingleMin: Long,

        /*C2B支付单日次数限额 次*/
        val c2bDailyCountMax: Long,
        /*C2B支付最小限额 CNC*/
        val c2bSingleMoneyMin: Long,
        /*C2B支付最大限额 CNC*/
        val c2bSingleMoneyMax: Long

) : Serializable
