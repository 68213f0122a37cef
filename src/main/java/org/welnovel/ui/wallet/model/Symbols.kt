/*
 * Holds a coin type, picture URL and value, with value defaulting to "-1", passed around as
 * ExtraData.
 */
package org.welnovel.ui.wallet.model

import extra.ExtraData

data class Symbols(var coin_type:String = "",
                   var pic_url:String = "",
                   var value:String = "-1")
    : ExtraData
