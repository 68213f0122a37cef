package org.welnovel.messenger

import android.content.Context
import ib.ExtraData

/**
 * The user's recharge account (head 3821257512): the recharge channels, a notice to show and the help page.
 */
data class AccountInfo(
        var channels: ArrayList<RechargeArgsData> = ArrayList(),
        var notice: String = "",
        var faqUrl: String = ""
) : ExtraData {

    companion object {
        /** The app's version number (its package's version name), as a connection cause reports it. */
        @JvmStatic
        fun getVNumber(context: Context): String =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
