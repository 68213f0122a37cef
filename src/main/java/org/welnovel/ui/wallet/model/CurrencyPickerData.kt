/*
 * Holds a coin's name, picture URL and value, with value defaulting to "-1", passed around as
 * ExtraData.
 */
package org.welnovel.ui.wallet.model

import extra.ExtraData

data class CurrencyPickerData(var coin_name:String = "",
                              var pic_url:String = "",
                              var value:String = "-1")
    : ExtraData
