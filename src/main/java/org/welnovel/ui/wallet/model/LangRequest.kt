/*
 * Base for request payloads that fills lang and version defaults and serializes itself with Gson,
 * either as a plain JSON string or wrapped in a TLRPC.CaptchaAnswer.
 */
package org.welnovel.ui.wallet.model

import com.google.gson.GsonBuilder
import ib.ExtraData
import org.welnovel.messenger.LocaleController
import org.welnovel.tgnet.TLRPC

open class LangRequest (
        var lang: String = LocaleController.getInstance().getCurrentLocaleInfo().shortName,
        var version: String = "17"
) : ExtraData {
    fun toJson() : TLRPC.CaptchaAnswer {
        val cc = TLRPC.CaptchaAnswer()
        // Gson serializes the runtime object, so subclass fields such as msgId appear next to lang
        // and version.
        cc.data = GsonBuilder().create().toJson(this)
        return cc
    }

    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }
}
