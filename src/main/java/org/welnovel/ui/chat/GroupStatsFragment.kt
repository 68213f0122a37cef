/*
 * Shows a group's statistics as a fixed list of label and value rows under an action bar with a
 * back button. onFragmentCreate reads the chat id, subscribes to channelExpansionUpdated, fixes
 * each row's position and asks messagesController to load the data. createView then builds the
 * action bar and a RecyclerListView backed by GroupStatsAdapter. When the notification arrives,
 * the result is stored in stats and the whole list is rebound. The adapter draws the activity
 * header as a plain TextView and every other row as a TextSettingsCell, leaving values empty until
 * stats is set.
 */
package org.welnovel.ui.chat

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.ViewUtils
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.tgnet.ApiTypes

class GroupStatsFragment(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    /**
     * Total number of rows, advanced by assignRowIndices; each *Row field below holds one fixed
     * adapter position.
     */
    var rowCount = 0
    var recyclerView: RecyclerListView? = null
    var memberCountRow = 0
    var adminsCountRow = 0
    var sexRatioRow = 0
    var femaleCountRow = 0
    var averageAgeRow = 0
    var activityHeaderRow = 0
    var messageCountRow = 0
    var userCountRow = 0

    /**
     * Stays null until the first channelExpansionUpdated notification; until then every value cell
     * is bound with an empty string.
     */
    var stats: ApiTypes.ChannelExpansion? = null
    var chatId = 0

    override fun onFragmentCreate(): Boolean {
        // A missing "chat_id" argument falls back to 0, and that id is still passed to
        // loadChannelExpansion.
        chatId = arguments.getInt("chat_id", 0)
        // The observer is added before the load is requested, so a notification raised by the load
        // has a receiver; onFragmentDestroy removes it.
        notificationCenter.addObserver(this, NotificationCenter.channelExpansionUpdated)
        // Positions are fixed here, before createView, so getItemCount and onBindViewHolder see
        // the final layout.
        assignRowIndices()
        messagesController.loadChannelExpansion(chatId)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.channelExpansionUpdated)
        super.onFragmentDestroy()
    }

    private fun setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("groupData", R.string.groupData))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled, and it closes the screen; any other id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    private fun buildContentView(context: Context?) {
        // Throws if context is null; this frame becomes fragmentView, which createView returns.
        val frameLayout = FrameLayout(context!!)
        fragmentView = frameLayout
        frameLayout.setBackgroundColor(Theme.getColor("discoveryBackground"))
        recyclerView = RecyclerListView(context, null, null)
        ViewUtils.setLinearLayoutManager(context, RecyclerView.VERTICAL, false, recyclerView)
        recyclerView?.setAdapter(GroupStatsAdapter())
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
    }

    private fun assignRowIndices() {
        // Post-increment gives each field the current count before raising it: memberCountRow is 0
        // and userCountRow is 7, activityHeaderRow lands on 5, and rowCount ends at 8.
        memberCountRow = rowCount++
        adminsCountRow = rowCount++
        sexRatioRow = rowCount++
        femaleCountRow = rowCount++
        averageAgeRow = rowCount++
        activityHeaderRow = rowCount++
        messageCountRow = rowCount++
        userCountRow = rowCount++

    }

    override fun createView(context: Context): View {
        // buildContentView must run before the return, because it is what assigns fragmentView.
        setupActionBar()
        buildContentView(context)
        return fragmentView
    }

    /**
     * args[0] must be a ApiTypes.ChannelExpansion, or the cast throws. It replaces the whole stats
     * object, and every row is rebound.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.channelExpansionUpdated) {
            stats = args[0] as ApiTypes.ChannelExpansion
            // Every row reads from stats, so the whole list is rebound; if the view is not built
            // yet, recyclerView is null and only stats is stored.
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    inner class GroupStatsAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            // No row reacts to touches.
            return false
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        override fun getItemViewType(position: Int): Int {
            // Only the header position gets type 0, e.g. position 5; positions 0–4, 6 and 7 get
            // type 1.
            return if (position == activityHeaderRow) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val view: TextView = holder.itemView as TextView
                    if (i == activityHeaderRow) {
                        view.text = LocaleController.getString("activtData", R.string.activtData)
                    }
                }
                1 -> {
                    val view = holder.itemView as TextSettingsCell
                    // This turns off the divider that onCreateViewHolder enabled, on every bind.
                    view.setNeedDivider(false)
                    if (i == memberCountRow) {
                        // Each value is the matching numeric field of stats turned into a string,
                        // or an empty string while stats is null.
                        view.setTextAndValue(LocaleController.getString("groupMemberCount", R.string.groupMemberCount), if (stats == null) "" else stats!!.participants_count.toString(), true)
                    } else if (i == adminsCountRow) {
                        view.setTextAndValue(LocaleController.getString("groupAdminsCount", R.string.groupAdminsCount), if (stats == null) "" else stats!!.admins_count.toString(), true)
                    } else if (i == sexRatioRow) {
                        // male_female_ratio is passed as it is, with no toString, unlike the other
                        // values.
                        view.setTextAndValue(LocaleController.getString("sexRate", R.string.sexRate), if (stats == null) "" else stats!!.male_female_ratio, true)
                    } else if (i == femaleCountRow) {
                        view.setTextAndValue(LocaleController.getString("femaleCount", R.string.femaleCount), if (stats == null) "" else stats!!.female_count.toString(), true)
                    } else if (i == averageAgeRow) {
                        view.setTextAndValue(LocaleController.getString("averageAge", R.string.averageAge), if (stats == null) "" else stats!!.average_age.toString(), false)
                    } else if (i == messageCountRow) {
                        view.setTextAndValue(LocaleController.getString("yesterdayMessageCount", R.string.yesterdayMessageCount), if (stats == null) "" else stats!!.message_count.toString(), true)
                    } else if (i == userCountRow) {
                        view.setTextAndValue(LocaleController.getString("yesterdaySendMessageUserCount", R.string.yesterdaySendMessageUserCount), if (stats == null) "" else stats!!.user_count.toString(), false)
                    }

                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View
            when (viewType) {
                0 -> {
                    view = TextView(parent.context)
                    (view as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(28).toFloat())
                    view.setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f), 0)
                    view.setGravity(Gravity.CENTER_VERTICAL)
                    // Fixed 49dp height, the same height set on the TextSettingsCell rows.
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)))
                    view.setBackgroundColor(Theme.getColor("discoveryBackground"))
                }
                1 -> {
                    view = TextSettingsCell(parent.context)
                    view.setLeftPadding(AndroidUtilities.dp(30))
                    view.setRightPadding(AndroidUtilities.dp(30))
                    view.setNeedDivider(true)
                    view.setHeight(AndroidUtilities.dp(49f))
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                }
                else -> view = View(parent.context)
            }
            return RecyclerListView.ListHolder(view)
        }
    }
}
