/*
 * Saves a user's privacy settings from a server response into the row for that uid, then hands the
 * saved row to the callback.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.SettingDM
import srv.contact.ContactManager.SettingResponse

class PrivacySettingSaver(
    private val uid: Int,
    private val onGetPrivacySetting: MomentsProtoController.SettingCallback
) : Function1<SettingResponse, Unit> {
    override fun invoke(response: SettingResponse) {
        val dm =
            SettingDM()
        dm.uid = uid
        // On code 300 no setting fields are copied, so a row holding only the uid is saved and
        // reported.
        if (response.code != 300) {
            dm.invisible = response.setting.invisible
            dm.notView = response.setting.notView
            dm.strangerView = response.setting.strangerView
            dm.visibleRange = response.setting.visibleRange
        }
        dm.saveOrUpdate("uid = ?", dm.uid.toString())
        this.onGetPrivacySetting.onSettingLoaded(dm)
    }
}
