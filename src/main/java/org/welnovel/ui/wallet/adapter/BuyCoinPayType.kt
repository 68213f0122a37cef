/*
 * Describes one pay option for buying coin: its day and night icons, background color, name, pay
 * type code, price, rate, symbol and whether it is selected.
 */
package org.welnovel.ui.wallet.adapter

import java.io.Serializable

/**
 * Serializable, so a value can go through Java serialization; every field is a String, Int, Float
 * or Boolean.
 */
data class BuyCoinPayType(var iconUrl: String,
                          var iconUrlDay: String,
                          var iconUrlNight: String,
                          var itemBgColor: Int,
                          var name: String,
                          var payType: String,
                          var selected: Boolean,
                          var price: Float,
                          var rateAmount: String,
                          var symbol: String,
                          var symMark: String,
                          var desc: String) : Serializable
