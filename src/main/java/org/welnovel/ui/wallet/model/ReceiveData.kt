/*
 * ExtraData record that pairs a string and an errno with an untyped data payload.
 */
package org.welnovel.ui.wallet.model

import common.ExtraData

/**
 * errno has no default, so every construction must pass it.
 */
data class ReceiveData(var active: String = "", var errno: Int, var data: Any = Any()) : ExtraData {
    override fun toString(): String {
        return "RecieveData(active=$active, errno=$errno, data=$data)"
    }
}
