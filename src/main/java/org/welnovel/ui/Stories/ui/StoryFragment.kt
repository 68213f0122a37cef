/*
 * Builds a plain list screen. The dialog's entry is read once from StoriesController, and its
 * story ids are copied into a snapshot list that feeds an adapter whose rows take no taps. The
 * entry is marked read as soon as the view is built, before any row is scrolled to. The onClose
 * callback runs from onFragmentDestroy after the base class has torn down.
 */
package org.welnovel.ui.Stories.ui

import android.content.Context
import android.os.Bundle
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
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.myviews.EmptyView

/**
 * The stories of one dialog ("dialog_id"; "type" 1 is the user's own) as StoriesController holds
 * them, marked read once shown; onClose runs when the screen closes.
 */
class StoryFragment(args: Bundle?, private val onClose: Runnable?) : BaseFragment(args) {

    override fun createView(context: Context): View {
        // Missing arguments give 0L.
        val dialogId = arguments?.getLong("dialog_id") ?: 0L
        val own = arguments?.getInt("type") == 1
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        // For other dialogs the title is the first name of the user with that id, or empty when
        // getUser returns null.
        actionBar.setTitle(if (own) LocaleController.getString("MyStory", R.string.MyStory) else messagesController.getUser(dialogId.toInt())?.first_name ?: "")
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item -1 is handled; it finishes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val entry = messagesController.storiesController.getStories(dialogId)
        // toList copies the ids, so later changes to the controller's entry do not shift the rows.
        // A null entry gives an empty list.
        val stories = entry?.stories?.toList() ?: emptyList()
        val layout = FrameLayout(context)
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        val listView = RecyclerListView(context)
        listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView.adapter = object : RecyclerListView.SelectionAdapter() {
            // Rows only display, so none takes taps.
            override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = false
            override fun getItemCount(): Int = stories.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val cell = TextSettingsCell(parent.context)
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
                return RecyclerListView.ListHolder(cell)
            }
            // Each row shows "#" with the story id and the entry's single date, so every row
            // carries the same date. entry!! holds because rows exist only when entry was
            // non-null. The last row draws no divider.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextSettingsCell).setTextAndValue("#" + stories[position],
                    LocaleController.formatDate(entry!!.date.toLong()), position != stories.size - 1)
            }
        }
        val emptyView = EmptyView(context)
        emptyView.setText(LocaleController.getString("NoStories", R.string.NoStories))
        // The empty view shows while the adapter has no items.
        listView.setEmptyView(emptyView)
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        layout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        if (entry != null) {
            messagesController.storiesController.markStoriesAsRead(entry)
        }
        fragmentView = layout
        return layout
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Called after super, so the caller hears of the close once the fragment is torn down.
        onClose?.run()
    }
}
