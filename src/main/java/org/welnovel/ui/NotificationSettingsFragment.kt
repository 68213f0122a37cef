/*
 * Shows two switch rows, each tied to a boolean in the account's notification settings under its
 * row key. The adapter draws every row from the value stored now. A tap flips that value, writes
 * it and sets the tapped cell's switch in place, so the list is never rebound. A key that was
 * never written reads as on.
 */
package org.welnovel.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.SwitchTextCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView

/**
 * Message notifications on or off, for private chats ("EnableAll") and for groups ("EnableGroup"),
 * kept in the account's notification settings that NotificationsController reads.
 */
class NotificationSettingsFragment : BaseFragment() {

    /**
     * Each entry pairs the preference key with a function that returns its title. The title is
     * fetched when the row is bound, so it follows the locale in effect then. List order is
     * display order, and position indexes this list in both the adapter and the tap handler.
     */
    private val rows = listOf(
        "EnableAll" to { LocaleController.getString("MessageNotifications", R.string.MessageNotifications) },
        "EnableGroup" to { LocaleController.getString("GroupNotifications", R.string.GroupNotifications) }
    )

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val layout = FrameLayout(context)
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        val listView = RecyclerListView(context)
        listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView.adapter = object : RecyclerListView.SelectionAdapter() {
            override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true
            override fun getItemCount(): Int = rows.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val cell = SwitchTextCell(parent.context)
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
                return RecyclerListView.ListHolder(cell)
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The third argument is true for every row but the last: with two rows, row 0 gets
                // true and row 1 gets false.
                val (key, title) = rows[position]
                (holder.itemView as SwitchTextCell).setTextChecked(title(), isEnabled(key), position != rows.size - 1)
            }
        }
        listView.setOnItemClickListener { view, position ->
            val key = rows[position].first
            // The value is read again from settings rather than from the cell, so the flip follows
            // what is stored. apply updates the in-memory value at once and writes to disk in the
            // background.
            val enabled = !isEnabled(key)
            messagesController.notificationsSettings.edit().putBoolean(key, enabled).apply()
            (view as SwitchTextCell).setChecked(enabled)
        }
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        fragmentView = layout
        return layout
    }

    /**
     * Both binding and tapping read through here. A missing key defaults to true, so the first tap
     * on a fresh account writes false.
     */
    private fun isEnabled(key: String): Boolean = messagesController.notificationsSettings.getBoolean(key, true)
}
