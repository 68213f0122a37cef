/*
 * Shows a settings list of discovery features, each row with a switch, and sends the chosen on/off
 * values to the server. Which rows appear depends on "canEdit…" flags read from the account's main
 * settings in onResume; assignRowPositions turns those flags into row indexes that ListAdapter
 * uses to decide what each position shows. Tapping a row only flips an in-memory "show…" field.
 * When the fragment pauses, pushSettings sends every field in one request, and only after the
 * server accepts it are the values written back to the settings and a discoverySettingsChanged
 * notification posted. On error, a dialog shows the server's error text.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.Switch
import org.welnovel.ui.components.common.RecyclerListView

/**
 * 发现板块设置
 *
 */
class DiscoverySettingActivity : BaseFragment() {
    private var listView: RecyclerListView? = null
    private var adapter: DiscoverySettingActivity.ListAdapter? = null
    private var context: Context? = null
    private var tipView: TextView? = null


    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Each feature has a pair of fields: canEdit… decides whether its row is listed at all, and
     * show… is the switch value that is shown, toggled and sent. Both are reloaded from
     * preferences on every onResume.
     */
    private var canEditUserMoment = false
    private var showUserMoment = false

    private var canEditGameCenter = false
    private var showGameCenter = false

    private var canEditNearbyPeople = false
    private var showNearbyPeople = false

    private var canEditApplet = false
    private var showApplet = false
    private var canEditBotMall = false
    private var showBotMall = false

    private var canEditSticker = false
    private var showSticker = false
    private var canEditMarket = false
    private var showMarket = false

    private var canEditLiveStreaming = false
    private var showLiveStreaming = false

    private var itemCount = 0

    /**
     * Adapter positions of the feature rows, or -1 when the row is hidden. They are filled in
     * order by assignRowPositions, and itemCount is the number of rows that got a position.
     */
    private var momentsRow = -1
    private var girlLiveRow = -1
    private var nearbyRow = -1
    private var gameCenterRow = -1
    private var miniProgramRow = -1
    private var botMallRow = -1
    private var marketRow = -1
    private var stickerRow = -1

    /**
     * Each row uses the same layout, and onBindViewHolder decides its icon, label and switch by
     * comparing the position with the row fields.
     */
    private inner class ListAdapter : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            // Holders without a position are never clickable. Because real positions are never
            // negative, the -1 of a hidden row cannot match.
            val position = holder?.adapterPosition?.takeIf { it != RecyclerView.NO_POSITION } ?: return false
            return position == momentsRow
                    || position == girlLiveRow
                    || position == gameCenterRow
                    || position == nearbyRow
                    || position == miniProgramRow
                    || position == botMallRow
                    || position == stickerRow
                    || position == marketRow
        }

        override fun getItemCount(): Int {
            return this@DiscoverySettingActivity.itemCount
        }

        /**
         * There is only one view type: the item_discovery layout is inflated into a FrameLayout
         * that spans the list width and gets the item background colour.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = context?.let { FrameLayout(it) }
            View.inflate(context, R.layout.item_discovery, view)
            view?.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view?.setBackgroundColor(Theme.getColor("global_item_background"))

            return RecyclerListView.ListHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

            val view = holder.itemView

            val iconImg = view?.findViewById<ImageView>(R.id.iconImg)
            val nameText = view?.findViewById<TextView>(R.id.textName)
            val checkBox = view?.findViewById<Switch>(R.id.checkBox)
            val arrowImg = view?.findViewById<ImageView>(R.id.arrowImg)
            val layout_discovery = view?.findViewById<LinearLayout>(R.id.layout_discovery)
            val dividerView = view?.findViewById<View>(R.id.dividerView)
            dividerView?.setBackgroundColor(Theme.getColor("divider_global"))
            nameText?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            // The arrow is hidden and the switch shown for every row, so each row acts as a plain
            // toggle.
            arrowImg?.visibility = View.GONE
            checkBox?.visibility = View.VISIBLE

            if (i == momentsRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_moment)
                nameText?.text = LocaleController.getString("Moments", R.string.Moments)
                checkBox?.setChecked(showUserMoment, false)
                // The listener is set again on each bind because holders are recycled between
                // rows. setOnClickListener replaces the previous listener, so a reused view never
                // flips another row's field. The click only changes the field; nothing is saved
                // until pushSettings runs.
                layout_discovery?.setOnClickListener {
                    showUserMoment = !showUserMoment
                    checkBox?.setChecked(showUserMoment, true)
                }
            } else if (i == girlLiveRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_video)
                nameText?.text = LocaleController.getString("GirlLive", R.string.GirlLive)
                // The live streaming row reads and toggles showLiveStreaming and is only listed
                // when canEditLiveStreaming is set.
                checkBox?.setChecked(showLiveStreaming, false)
                layout_discovery?.setOnClickListener {
                    showLiveStreaming = !showLiveStreaming
                    checkBox?.setChecked(showLiveStreaming, true)
                }
            }else if (i == gameCenterRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_game_center)
                nameText?.text = LocaleController.getString("GameCenter", R.string.GameCenter)
                checkBox?.setChecked(showGameCenter, false)
                layout_discovery?.setOnClickListener {
                    showGameCenter = !showGameCenter
                    checkBox?.setChecked(showGameCenter, true)
                }
            }else if (i == nearbyRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_peoplenearby)
                nameText?.text = LocaleController.getString("NearbyPeoples", R.string.NearbyPeoples)
                checkBox?.setChecked(showNearbyPeople, false)
                layout_discovery?.setOnClickListener {
                    showNearbyPeople = !showNearbyPeople
                    checkBox?.setChecked(showNearbyPeople, true)
                }
            }else if (i == miniProgramRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_miniprograms)
                nameText?.text = LocaleController.getString("MiniProgram", R.string.MiniProgram)
                checkBox?.setChecked(showApplet, false)
                layout_discovery?.setOnClickListener {
                    showApplet = !showApplet
                    checkBox?.setChecked(showApplet, true)
                }
            }else if (i == botMallRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_bot)
                nameText?.text = LocaleController.getString("RobotMall", R.string.RobotMall)
                checkBox?.setChecked(showBotMall, false)
                layout_discovery?.setOnClickListener {
                    showBotMall = !showBotMall
                    checkBox?.setChecked(showBotMall, true)
                }
            }else if (i == stickerRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_sticker)
                nameText?.text = LocaleController.getString("StickerStore", R.string.StickerStore)
                checkBox?.setChecked(showSticker, false)
                layout_discovery?.setOnClickListener {
                    showSticker = !showSticker
                    checkBox?.setChecked(showSticker, true)
                }
            }else if (i == marketRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_appmarket)
                nameText?.text = LocaleController.getString("AppMarket", R.string.AppMarket)
                checkBox?.setChecked(showMarket, false)
                layout_discovery?.setOnClickListener {
                    showMarket = !showMarket
                    checkBox?.setChecked(showMarket, true)
                }
            }
        }
    }

    /**
     * Builds one request holding all eight show flags, including those of hidden rows, so the
     * server always receives the full set and not just the rows on screen.
     */
    private fun pushSettings() {

        val settings = TLRPC.TL_discoverySettings_layer1431()
        settings.show_applet = showApplet
        settings.show_bot_mall = showBotMall
        settings.show_market = showMarket
        settings.show_game_center = showGameCenter
        settings.show_user_moment = showUserMoment
        settings.show_live_streaming = showLiveStreaming
        settings.show_nearby_people = showNearbyPeople
        settings.show_sticker = showSticker

        // The response callback is moved to the UI thread before it touches the dialog,
        // preferences or notifications.
        getConnectionsManager().sendRequest(settings, { response, error -> AndroidUtilities.runOnUIThread {
            if (error != null) {
                showError(error!!.text)
            } else {
                // Preferences are written only when the server reports no error. After a failure
                // the stored values keep their old state, and the next onResume loads them back
                // over the unsaved toggles.
                editor?.putBoolean("showUserMoment", showUserMoment)
                editor?.putBoolean("showGameCenter", showGameCenter)
                editor?.putBoolean("showNearbyPeople", showNearbyPeople)
                editor?.putBoolean("showApplet", showApplet)
                editor?.putBoolean("showBotMall", showBotMall)
                editor?.putBoolean("showSticker", showSticker)
                editor?.putBoolean("showMarket", showMarket)
                editor?.putBoolean("showLiveStreaming", showLiveStreaming)
                editor?.apply()
                // Other listeners pick up the new values through this notification, which is
                // posted only after the preferences have been applied.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.discoverySettingsChanged)
            }
        } })

    }

    /**
     * Rows are numbered in a fixed order, skipping features that cannot be edited; itemCount++
     * hands out the current count and then advances it. Example: if only canEditUserMoment and
     * canEditGameCenter are true, momentsRow = 0, gameCenterRow = 1, every other row is -1 and
     * itemCount ends at 2.
     */
    private fun assignRowPositions() {
        itemCount = 0

        momentsRow = if (canEditUserMoment)itemCount++ else -1
        girlLiveRow = if(canEditLiveStreaming)itemCount++ else -1
        gameCenterRow = if(canEditGameCenter)itemCount++ else -1
        nearbyRow = if(canEditNearbyPeople)itemCount++ else -1
        miniProgramRow = if(canEditApplet)itemCount++ else -1
        botMallRow = if(canEditBotMall)itemCount++ else -1
        stickerRow = if(canEditSticker)itemCount++ else -1
        marketRow = if(canEditMarket)itemCount++ else -1
    }

    /**
     * The dialog is built with the context stored in createView and shown through the fragment's
     * showDialog. Nothing is shown once the fragment has no parent activity.
     */
    private fun showError(errorString: String) {
        val parentActivity = getParentActivity() ?: return
        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setPositiveButton(LocaleController.getString("GotIt", R.string.GotIt), null)
        builder.setMessage(errorString)
        showDialog(builder.create())
    }

    override fun onResume() {
        // The fields below are filled from the main settings right away, from whatever values they
        // hold at this moment.
        MessagesController.getInstance(currentAccount).loadDiscoverySettings()
        preferences = getMessagesController().getMainSettings()
        editor = preferences?.edit()
        // Every key defaults to false. A missing canEdit key hides that row, and a missing show
        // key leaves its switch off.
        canEditUserMoment = preferences?.getBoolean("canEditUserMoment", false) ?: false
        showUserMoment = preferences?.getBoolean("showUserMoment", false) ?: false
        canEditGameCenter = preferences?.getBoolean("canEditGameCenter", false) ?: false
        showGameCenter = preferences?.getBoolean("showGameCenter", false) ?: false
        canEditNearbyPeople = preferences?.getBoolean("canEditNearbyPeople", false) ?: false
        showNearbyPeople = preferences?.getBoolean("showNearbyPeople", false) ?: false
        canEditApplet = preferences?.getBoolean("canEditApplet", false) ?: false
        showApplet = preferences?.getBoolean("showApplet", false) ?: false
        canEditBotMall = preferences?.getBoolean("canEditBotMall", false) ?: false
        showBotMall = preferences?.getBoolean("showBotMall", false) ?: false
        canEditSticker = preferences?.getBoolean("canEditSticker", false) ?: false
        showSticker = preferences?.getBoolean("showSticker", false) ?: false

        canEditMarket = preferences?.getBoolean("canEditMarket", false) ?: false
        showMarket = preferences?.getBoolean("showMarket", false) ?: false

        canEditLiveStreaming = preferences?.getBoolean("canEditLiveStreaming", false) ?: false
        showLiveStreaming = preferences?.getBoolean("showLiveStreaming", false) ?: false
        // Row indexes are rebuilt from the freshly read flags before the list is redrawn. adapter
        // is still null if the view has not been created, and the safe call then skips the
        // refresh.
        assignRowPositions()
        adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // The settings are sent on every pause, whether or not any switch changed, so leaving the
        // screen in any way saves the current choices.
        pushSettings()
    }

    override fun createView(context: Context): View? {
        // The context is kept for onCreateViewHolder and showError, which run later and have no
        // parameter carrying it.
        this.context = context
        actionBar.setTitle(LocaleController.getString("DiscoverySetting", R.string.DiscoverySetting))
        actionBar.setBackButtonImage(R.drawable.icon_nav_close)
        actionBar.setItemsColor(Theme.getColor("actionBarDefaultIcon"), false)

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // The back button reports id -1 and closes the fragment; the onPause that follows
                // is what triggers pushSettings.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val frameLayout = FrameLayout(context)
        val listView = RecyclerListView(context, null, null)
        this.listView = listView
        // Orientation 1 is RecyclerView's vertical orientation, without reversed layout.
        listView.layoutManager = LinearLayoutManager(context, 1, false)
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))

        val tip = TextView(context).apply {
            textSize = 12f
            setTextColor(Theme.getColor(Theme.key_tipText))
            text = LocaleController.getString("DiscoverySettingTip", R.string.DiscoverySettingTip)
        }
        tipView = tip
        // The tip is a separate child of the FrameLayout, pinned to the bottom centre with a 16
        // bottom margin, so it stays in place however many rows are listed.
        frameLayout.addView(tip, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0f, 0f, 0f, 16f))

        val adapter = ListAdapter()
        this.adapter = adapter
        listView.adapter = adapter

        // Row indexes come from the canEdit flags, which onResume (after this) loads; it assigns
        // them again and refreshes the list.
        assignRowPositions()


        val setting = TLRPC.TL_discoverySettings_layer1431()

        fragmentView = frameLayout
        return frameLayout
    }
}
