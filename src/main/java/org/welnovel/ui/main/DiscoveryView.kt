package org.welnovel.ui.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.BotSquare.BotSquareFragment
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.Switch
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.knockknock.KnockFragment
import org.welnovel.ui.moment.ui.MomentFragment
import org.welnovel.ui.ptactivities.InnerBrowseActivity
import org.welnovel.ui.ptactivities.MainActivity_V2
import org.welnovel.ui.sticker.AllStickersFragment

/**
 * The Discover tab: one row for each feature the account may use (the canEdit flags that
 * MessagesController.loadDiscoverySettings writes) and has switched on in DiscoverySettingActivity
 * (the show flags it saves), and knock-knock, which no setting governs; a tap opens the feature. The rows follow the settings' order and are
 * rebuilt when the settings change. In landscape the rows stand in two columns.
 */
class DiscoveryView(mainActivity: MainActivity_V2) : BaseMainLayout(mainActivity) {

    /** A feature row: the flags' name in the main settings (none for a row no setting governs), its icon and title, what a tap opens. */
    private class Feature(val key: String, val icon: Int, val title: () -> String, val switchable: Boolean = true, val open: () -> Unit)

    private val features = listOf(
        Feature("UserMoment", R.drawable.icon_discover_moment, { LocaleController.getString("Moments", R.string.Moments) }) {
            activity.presentFragment(MomentFragment(Bundle()))
        },
        Feature("LiveStreaming", R.drawable.icon_discover_video, { LocaleController.getString("GirlLive", R.string.GirlLive) }) {
            openPage("live_streaming_url", LocaleController.getString("GirlLive", R.string.GirlLive))
        },
        Feature("GameCenter", R.drawable.icon_discover_game_center, { LocaleController.getString("GameCenter", R.string.GameCenter) }) {
            openPage("discovery_page_gamecenter_url", LocaleController.getString("GameCenter", R.string.GameCenter))
        },
        Feature("BotMall", R.drawable.icon_discover_bot, { LocaleController.getString("RobotMall", R.string.RobotMall) }) {
            activity.presentFragment(BotSquareFragment())
        },
        Feature("Sticker", R.drawable.icon_discover_sticker, { LocaleController.getString("StickerStore", R.string.StickerStore) }) {
            activity.presentFragment(AllStickersFragment())
        },
        Feature("Market", R.drawable.icon_discover_appmarket, { LocaleController.getString("AppMarket", R.string.AppMarket) }) {
            openPage("apply_market_url", LocaleController.getString("AppMarket", R.string.AppMarket))
        },
        Feature("Knock", R.drawable.icon_discover_knock, { LocaleController.getString("KnockKnock", R.string.KnockKnock) }, switchable = false) {
            activity.presentFragment(KnockFragment())
        }
    )

    private val shown = ArrayList<Feature>()
    private val listView = RecyclerListView(context, null, null)
    private val layoutManager = GridLayoutManager(context, 1)
    private val adapter = ListAdapter()

    init {
        // The action bar lies over the pages, so the list starts under it (as the chat list's does).
        setPadding(0, activity.actionBar.barHeight, 0, 0)
        clipToPadding = false
        setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        listView.setOnItemClickListener { _, position -> shown.getOrNull(position)?.open?.invoke() }
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        updateRows()
    }

    /** The page of a feature served on the web: the address the server's URL config gives it. */
    private fun openPage(key: String, title: String) {
        val url = activity.messagesController.configUrl(key)
        if (url.isEmpty()) return
        val args = Bundle()
        args.putString("url", url)
        args.putString("title", title)
        activity.presentFragment(InnerBrowseActivity(args))
    }

    private fun updateRows() {
        val preferences = activity.messagesController.mainSettings
        shown.clear()
        for (feature in features) {
            if (!feature.switchable || preferences.getBoolean("canEdit" + feature.key, false) && preferences.getBoolean("show" + feature.key, false)) {
                shown.add(feature)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /** Before an orientation change: the list lets go of its rows. */
    fun prepareRelayout() {
        listView.adapter = null
    }

    /** After it: one column upright, two in landscape (MessagesController.isLandscape). */
    fun relayout() {
        layoutManager.spanCount = if (activity.messagesController.isLandscape) 2 else 1
        listView.adapter = adapter
    }

    override fun onShow2() {
        activity.notificationCenter.addObserver(this, NotificationCenter.discoverySettingsChanged)
    }

    override fun onPause2() {
        activity.notificationCenter.removeObserver(this, NotificationCenter.discoverySettingsChanged)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.discoverySettingsChanged) {
            updateRows()
        }
    }

    private inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

        override fun getItemCount(): Int = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = FrameLayout(context)
            View.inflate(context, R.layout.item_discovery, view)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.setBackgroundColor(Theme.getColor("global_item_background"))
            return RecyclerListView.ListHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val feature = shown[position]
            val view = holder.itemView
            view.findViewById<ImageView>(R.id.iconImg).setImageResource(feature.icon)
            val name = view.findViewById<TextView>(R.id.textName)
            name.text = feature.title()
            name.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            view.findViewById<Switch>(R.id.checkBox).visibility = View.GONE
            view.findViewById<ImageView>(R.id.arrowImg).visibility = View.VISIBLE
            view.findViewById<View>(R.id.dividerView).setBackgroundColor(Theme.getColor("divider_global"))
        }
    }
}
