/*
 * Turns a coin-list response into an AwardConfig by reading the JSON held in a TL_captchaAnswer's
 * data field; any other response type throws and fails the stream.
 */
package org.welnovel.ui

import com.google.gson.GsonBuilder
import org.welnovel.messenger.AwardConfig
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject

object CoinListParser : (TlObject) -> AwardConfig {
    override fun invoke(response: TlObject): AwardConfig {
        if (response is TLRPC.TL_captchaAnswer) {
            return GsonBuilder().create().fromJson(response.data, AwardConfig::class.java)
        }
        throw  Exception("Illegal Return Type.")
    }
}
