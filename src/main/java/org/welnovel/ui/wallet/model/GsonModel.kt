/*
 * Gives subclasses JSON output through default Gson: toString returns it, and toJson puts it in a
 * CaptchaAnswer's data field.
 */
package org.welnovel.ui.wallet.model

import com.google.gson.GsonBuilder
import ib.ExtraData
import org.welnovel.tgnet.TLRPC

open class GsonModel : ExtraData {
    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }

    fun toJson(): TLRPC.CaptchaAnswer {
        val result = TLRPC.CaptchaAnswer()
        result.data = GsonBuilder().create().toJson(this)
        return result
    }
}
