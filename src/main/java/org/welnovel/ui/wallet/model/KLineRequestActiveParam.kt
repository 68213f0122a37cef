/*
 * Holds one mutable channel string, passed on as ExtraData.
 */
package org.welnovel.ui.wallet.model

import extras.ExtraData

data class KLineRequestActiveParam(
        var channel: String = ""
) : ExtraData
