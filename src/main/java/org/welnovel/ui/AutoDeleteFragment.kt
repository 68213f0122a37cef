package org.welnovel.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.RadioCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.SelfDestructDialog

/**
 * The auto-delete time of one dialog ("type" 1: a user's dialog, "id" the user id, "ttl" the
 * current time in seconds): one row per choice of SelfDestructDialog, the current one checked; a
 * tap sets it on the dialog and closes.
 */
class AutoDeleteFragment(args: Bundle?) : BaseFragment(args) {

    override fun createView(context: Context): View {
        val type = arguments?.getInt("type", 1) ?: 1
        val id = arguments?.getInt("id", 0) ?: 0
        val currentMinutes = (arguments?.getInt("ttl", 0) ?: 0) / 60
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        // A user's dialog id is the user id; a chat's has the chat id in the high 32 bits.
        val dialogId = if (type == 1) id.toLong() else id.toLong() shl 32
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        val timers = SelfDestructDialog.TIMERS
        for (a in timers.indices) {
            val minutes = timers[a]
            val cell = RadioCell(context)
            val text = if (minutes == 0) LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff)
            else LocaleController.formatTTLString(minutes * 60)
            cell.setTextAndCheck(text, minutes == currentMinutes, a != timers.size - 1)
            cell.setOnClickListener {
                messagesController.setDialogTimer(dialogId, minutes * 60)
                finishFragment()
            }
            list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        }
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        frame.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f))
        fragmentView = frame
        return frame
    }
}
