/*
 * Holds a coin amount with its symbol, symbol mark, unit price and supported pay types, defaulting
 * to zero or empty.
 */
package org.welnovel.ui.wallet.adapter

data class BuyCoinAmount(var amount: Float = 0F,
                         var supportPayType: ArrayList<String> = ArrayList(),
                         var symbol: String = "",
                         var symbolMark: String = "",
                         var price: Float = 0F)
