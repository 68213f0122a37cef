/*
 * Response with a token, a password-set flag and coin entries, each nesting purchase options with
 * supported fiat codes and per-fiat prices.
 */
package org.welnovel.ui.wallet.model

import extras.ExtraData

/**
 * Because of the Array fields, the generated equals and hashCode compare these arrays by
 * reference, not by their elements.
 */
data class TransferConfigRes(
    var token: String = "",
    var data: Array<CoinData>,
    var pwdSetState: Int = 0//0:未设置 1 设置
) : BaseResponse() {
    /**
     * Limits, precision and balance are strings, so numeric checks need parsing first.
     */
    data class CoinData(
        var COIN_TYPE: String,//币种
        var PIC_URL: String,//币图片
        var BUY_COINS: BuyCoin,//购买信息
        var TRANSFER_MIN: String = "",//转出限额
        var TRANSFER_MAX: String = "",//转出限额
        var PRECISION: String = "",//转出精度
        var BALANCE: String//余额
    ) : ExtraData {
        data class BuyCoin(
            var BUY_SUPPORT: Int = 0,//是否支持
            var BUY_TYPE: Int = 0,//1平台兑换2跳转第三方3跳转合约
            var SUPPORT_CURRENCY: Array<String>,// 支持的法币
            var COIN_PRICE: Array<CoinPrice>// 币价
        ) : ExtraData {
            data class CoinPrice(
                var PRICE: String = "",
                var FIAT: String = "",//法币
                var SYMBOL: String = ""//法币符号
            ) : ExtraData
        }
    }
}
