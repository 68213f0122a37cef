/*
 * Holds award settings as mutable, serializable data: an on/off flag, a coin name, amount bounds
 * kept as strings, an address and a list of per-coin settings that carry their own bounds.
 */
package org.welnovel.messenger

import java.io.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments; amounts stay
 * strings and are neither parsed nor range-checked here.
 */
data class AwardConfig(
        var award: Boolean = false,                                               // 是否开启
        var cointype: String = "",                                                // 代币名称
        var min: String = "0",                                                    // 最小数量
        var max: String = "0",                                                    // 最大数量
        var url: String = "",                                                     // 地址
        var coins: ArrayList<AwardCoinConfig> = ArrayList()                       // 代币配置列表
                           ) : Serializable {

    /**
     * Must stay Serializable because the outer coins list holds these objects, and Java
     * serialization of an AwardConfig would otherwise fail; decimal places default to 2.
     */
    data class AwardCoinConfig(
            var cointype: String = "",                                                // 代币类型
            var usd: String = "",                                                     // 美元值
            var cny: String = "",                                                     // 人民币值
            var decimal: Int = 2,                                                     // 小数点位数
            var icon: String = "",                                                    // 图标
            var min: String = "0",                                                    // 某代币最小数量
            var max: String = "0"                                                     // 某代币最大数量
                              ) : Serializable
}
