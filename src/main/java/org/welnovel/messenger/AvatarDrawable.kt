package org.welnovel.messenger

import ib.ExtraData

/**
 * The reward a user pays on a channel message: the amount (as typed) in a coin. It travels as
 * JSON in the data of a PeerConfigSet request, which answers with the pay link (AwardPayLink).
 */
data class AvatarDrawable(
    var amount: String = "",
    var cointype: String = ""
) : ExtraData
