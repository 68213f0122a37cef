package org.welnovel.messenger

import ib.ExtraData

/**
 * The user's recharge account (head 3821257512): the recharge channels, a notice to show and the help page.
 */
data class AccountInfo(
        var channels: ArrayList<RechargeArgsData> = ArrayList(),
        var notice: String = "",
        var faqUrl: String = ""
) : ExtraData
