/*
 * Lists the groups shared with one user as tappable rows, built once when the view is created.
 * commonChats walks a copy of the account's dialogs and keeps only those that map to a chat id,
 * have a cached chat and cached full info with a participant list, and whose participants include
 * the user's id. createView turns each kept chat into a row that opens that chat. Groups whose
 * members are not cached yet are left out, since nothing here fetches them.
 */
package org.welnovel.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import org.welnovel.messenger.DialogObject
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.components.LayoutHelper

/**
 * The groups this account shares with a user: the account's group dialogs whose loaded member
 * list holds the user. A tap opens the group's chat.
 */
class CommonGroupsFragment(private val userId: Int) : BaseFragment() {

    /** The account's groups (by its dialogs) whose known participants include the user. */
    private fun commonChats(): List<TLRPC.Chat> {
        val result = ArrayList<TLRPC.Chat>()
        // Iterates a copy, so changes to the controller's dialog list during the walk do not
        // affect this loop.
        for (dialog in ArrayList(messagesController.allDialogs)) {
            val chatId = DialogObject.getChatIdFromDialogId(dialog.id)
            // Dialogs from which no chat id is derived (0) are skipped.
            if (chatId == 0) {
                continue
            }
            val chat = messagesController.getChat(chatId) ?: continue
            // A group whose full info or participant list is not cached is skipped rather than
            // fetched, so the result depends on what is already loaded.
            val participants = messagesController.getChatFull(chatId)?.participants?.participants ?: continue
            if (participants.any { it.user_id == userId }) {
                result.add(chat)
            }
        }
        return result
    }

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // The back button arrives as id -1 and closes the screen.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        for (chat in commonChats()) {
            val cell = TextSettingsCell(context)
            cell.setText(chat.title, true)
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
            cell.setOnClickListener {
                val args = Bundle()
                // The group's id goes to the new screen under the "chat_id" argument key.
                args.putInt("chat_id", chat.id)
                presentFragment(ChatActivity(args))
            }
            list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        }
        val scroll = ScrollView(context)
        scroll.addView(list)
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        frame.addView(scroll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        fragmentView = frame
        return frame
    }
}
