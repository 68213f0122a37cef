package org.welnovel.ui.nearby

import org.litepal.LitePal
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MomentsProtoController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.ui.moment.db.dbmodel.SettingDM
import srv.contact.ContactManager
import java.util.Locale

/**
 * Texts for how a contact was come across (the source kinds of contact applies: 3 QR code,
 * 4 phone, 5 username, 6 group, 8 channel, 9 link; 10000 more for the same kind received) and for
 * distances.
 */
class DistanceFormatter {

    companion object {

        @JvmStatic
        fun getSourceText(source: Int): String = when (source % 10000) {
            3 -> LocaleController.getString("contactSourceQrCode", R.string.contactSourceQrCode)
            4, -4 -> LocaleController.getString("contactSourcePhone", R.string.contactSourcePhone)
            5, -5 -> LocaleController.getString("contactSourceUsername", R.string.contactSourceUsername)
            6 -> LocaleController.getString("contactSourceGroup", R.string.contactSourceGroup)
            8 -> LocaleController.getString("contactSourceChannel", R.string.contactSourceChannel)
            9 -> LocaleController.getString("contactSourceLink", R.string.contactSourceLink)
            0 -> LocaleController.getString("emptySource", R.string.emptySource)
            else -> LocaleController.getString("contactSourceOther", R.string.contactSourceOther)
        }

        /** The source text of a user's full info, and whether it names a chat one can open. */
        @JvmStatic
        fun getSourceInfo(info: ApiTypes.UserFullInfo): Pair<String, Boolean> {
            val source = info.userDetailInfo?.getContactSource() ?: 0
            return Pair(getSourceText(source), source % 10000 == 6 || source % 10000 == 8)
        }

        /** A distance in metres: whole metres below 1 km, else kilometres to one decimal. */
        @JvmStatic
        fun format(distance: Double): String = if (distance < 1000) {
            LocaleController.formatString("distanceM", R.string.distanceM, distance.toInt())
        } else {
            LocaleController.formatString("distanceKm", R.string.distanceKm, String.format(Locale.US, "%.1f", distance / 1000))
        }

        /**
         * Lets the user uid see this account's moments (0) or not (1): uid is taken out of or put
         * into the invisible list of the moments privacy settings, which are saved on the server
         * and here.
         */
        @JvmStatic
        fun report(uid: Int?, hidden: Int) {
            val account = UserConfig.selectedAccount
            val me = UserConfig.getInstance(account).getClientUserId()
            val local = LitePal.where("uid = ?", me.toString()).findFirst(SettingDM::class.java)
            val ids = (local?.invisible ?: "").split(",").filter { it.isNotBlank() && it != uid.toString() }.toMutableList()
            if (hidden == 1) {
                ids.add(uid.toString())
            }
            val settings = ContactManager.ContactSettings.newBuilder().setUserId(me)
                .setNotView(local?.notView ?: "").setInvisible(ids.joinToString(","))
                .setVisibleRange(local?.visibleRange ?: 1).setStrangerView(local?.strangerView ?: 10)
            MomentsProtoController.getInstance(account).saveSettings(settings, { }, { FileLog.logError(account, "moments visibility not saved", it) })
        }

        /** A nearby group's distance and member count. */
        @JvmStatic
        fun formatDistanceInfo(distance: Number, members: Int): String =
            format(distance.toDouble()) + " · " + LocaleController.formatPluralString("Members", members)
    }
}
