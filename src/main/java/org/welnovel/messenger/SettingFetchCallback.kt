/*
 * Handles a setting fetch. On code 200 it copies the returned setting into a SettingDM, stores it
 * and passes it to the success callback. Any other code sends onError an Exception carrying the
 * response message.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.SettingDM
import srv.contact.ContactManager

class SettingFetchCallback(
    private val onSuccess: MomentsProtoController.SettingCallback,
    private val onError: MomentsProtoController.ErrorCallback
) : (ContactManager.SettingResponse) -> Unit {
    override fun invoke(response: ContactManager.SettingResponse) {
        if (response.code == 200) {
            val setting = SettingDM().apply {
                uid = response.setting.userId
                invisible = response.setting.invisible
                notView = response.setting.notView
                strangerView = response.setting.strangerView
                visibleRange = response.setting.visibleRange
                // This runs inside apply after uid is assigned, so the condition uses the
                // response's userId. The store happens before onSuccess, so listeners get a record
                // that is already written.
                saveOrUpdate("uid = ?", uid.toString())
            }
            onSuccess.onSettingLoaded(setting)
        } else {
            onError.onError(Exception(response.message))
        }
    }
}
