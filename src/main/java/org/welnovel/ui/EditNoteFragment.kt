/*
 * Edits the note kept on one user, prefilled from the cached full info. createView builds a
 * single-line field limited to MAX_LENGTH characters and a Done item. save sends the trimmed text
 * to the server and then, on the UI thread, either shows the error or updates the cached name,
 * requests the full user again, posts two notifications and closes. The field is kept in a
 * property so that save can read it after the view is built.
 */
package org.welnovel.ui

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.LayoutHelper

/**
 * The note (remark) the account keeps on another user ("user_id"): shown in place of the user's
 * name on the profile. Done saves it on the server (empty removes it), the user's full profile is
 * loaded again and listeners hear that the user's name changed.
 */
class EditNoteFragment(args: Bundle?) : BaseFragment(args) {

    /**
     * Set in createView; save reads it and treats a null field as an empty note.
     */
    private var field: EditText? = null

    override fun createView(context: Context): View {
        // A missing bundle or a missing key gives user id 0.
        val userId = arguments?.getInt("user_id") ?: 0
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("EditNote", R.string.EditNote))
        actionBar.createMenu().addItem(DONE, R.drawable.ic_done)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                } else if (id == DONE) {
                    save(userId)
                }
            }
        })
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        val editText = EditText(context)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        editText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        editText.setSingleLine(true)
        // Input is cut at MAX_LENGTH (32) characters, and trimming can only shorten it, so no
        // longer note is sent from this field.
        editText.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        editText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // Prefills with the cached note, or with an empty string if the full info or its details
        // are not loaded.
        editText.setText(messagesController.getUserFullInfo(userId)?.userDetailInfo?.remark ?: "")
        // Puts the cursor after the prefilled text.
        editText.setSelection(editText.length())
        layout.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24f, 24f, 24f, 0f))
        field = editText
        val frame = FrameLayout(context)
        frame.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        fragmentView = frame
        return frame
    }

    private fun save(userId: Int) {
        // If the user is not cached, Done does nothing and the screen stays open.
        val user = messagesController.getUser(userId) ?: return
        val req = TLRPC.SetRemarkRequest()
        req.user_id = messagesController.getInputUser(user)
        // Surrounding whitespace is trimmed, so a note made only of spaces is sent as empty.
        req.remark = field?.text?.toString()?.trim() ?: ""
        connectionsManager.sendRequest(req) { _, error ->
            AndroidUtilities.runOnUIThread {
                if (error != null) {
                    // On error the screen stays open with the typed text, so Done can be pressed
                    // again.
                    AlertDialogHelper.processError(currentAccount, error, this, req)
                    return@runOnUIThread
                }
                // the note is the name one gives the user as a contact, which the contact's settings show
                messagesController.getUserFullInfo(userId)?.userNameInfo?.contact_first_name = req.remark
                // Asks for the full profile again, so the cached data follows the server.
                messagesController.loadFullUser(userId)
                // Listeners are notified after the cached name is updated, so they read the new
                // note.
                notificationCenter.postNotificationName(NotificationCenter.updateInterfaces, 1)
                notificationCenter.postNotificationName(NotificationCenter.userInfoDidChange, 1)
                // The screen closes only after a successful save.
                finishFragment()
            }
        }
    }

    companion object {
        /**
         * The menu item id matched in onItemClick to save the note.
         */
        private const val DONE = 1
        private const val MAX_LENGTH = 32
    }
}
