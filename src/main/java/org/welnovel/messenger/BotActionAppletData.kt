/*
 * Carries one mutable app id as an ExtraData payload.
 */
package org.welnovel.messenger

import extra.ExtraData

data class BotActionAppletData(
        var appid :String
                              ) : ExtraData {
}
