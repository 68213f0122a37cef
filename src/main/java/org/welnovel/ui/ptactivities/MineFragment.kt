package org.welnovel.ui.ptactivities

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.AndroidUtilities.dp
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UpdateController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.web.R
import org.welnovel.ui.AccountSecurityActivity
import org.welnovel.ui.LoginActivity
import org.welnovel.ui.ChatActivity
import org.welnovel.ui.ChatSettingsFragment
import org.welnovel.ui.DataSettingsFragment
import org.welnovel.ui.DeviceManagementFragment
import org.welnovel.ui.LanguageFragment
import org.welnovel.ui.LaunchActivity
import org.welnovel.ui.NotificationSettingsFragment
import org.welnovel.ui.ProfileEditFragment
import org.welnovel.ui.StatesListActivity
import org.welnovel.ui.CallLog.CallLogFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.AccountCell
import org.welnovel.ui.Cells.EmptyCell
import org.welnovel.ui.Cells.SelfInfoCell
import org.welnovel.ui.Cells.SelfItemCell
import org.welnovel.ui.Stories.ui.StoryFragment
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialog
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.moment.messenger.MomentCacheManager
import org.welnovel.ui.moment.model.Unread
import org.welnovel.ui.moment.ui.PersonAlbumActivity
import org.welnovel.ui.myviews.DotCounterView
import org.welnovel.ui.settings.AboutEditFragment
import org.welnovel.ui.settings.AboutSettingsFragment
import org.welnovel.ui.settings.PrivacySettingsActivity
import org.welnovel.ui.userguidance.DisplayHighLight
import org.welnovel.ui.userguidance.HighlightParams
import org.welnovel.ui.userguidance.UserGuidance

class MineFragment:BaseFragment(), NotificationCenter.NotificationCenterDelegate{
    private var rowCount = 0
    private var lastUid: Int = 0
    private var unreadCount = 0
    private var listener: CountListener? = null
    private var infoCell: SelfInfoCell? = null
    private var dotCounter: DotCounterView? = null
    private var titleView: TextView? = null
    private var context: Context? = null
    private var listView: RecyclerListView? = null
    private var adapter: MineAdapter? = null
    private var headerRow = -1
    private val accountRows = SparseArray<Int>()
    private var addAccountRow = -1
    private var firstSpacerRow = -1
    private var deviceRow = -1
    private var callsRow = -1
    private var secondSpacerRow = -1
    private var notificationRow = -1
    private var chatSettingRow = -1
    private var languageRow = -1
    private var accountSecurityRow = -1
    private var dataRow = -1
    private var privacyRow = -1
    private var thirdSpacerRow = -1
    private var storyRow = -1
    private var fourthSpacerRow = -1
    private var aboutRow = -1
    private var fifthSpacerRow = -1
    private var serviceRow = -1

    private var unreadUids: ArrayList<String> = arrayListOf()
    private var unreadCids: ArrayList<String> = arrayListOf()

    private fun updateUserInfo() {
        val user = messagesController.getUser(userConfig.getClientUserId())
        if (user != null) {
            infoCell!!.bindUser(user)
            if (titleView != null) {
                titleView!!.text = UserObjectUtils.getFullNameWithSpace(user, true)
            }
        }
        infoCell!!.updateFullInfo(messagesController.getUserFullInfo())
    }
    private fun updateTopMargin() {
        if (infoCell == null) {
            return
        }
        val params = titleView!!.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = (infoCell!!.nameView.parent as ViewGroup).top + infoCell!!.paddingTop
        // The name ends before the action bar's "Close", which lies on the same row.
        val rightMargin = Math.max(AndroidUtilities.dp(36f), actionBar.createMenu().measuredWidth + AndroidUtilities.dp(8f))
        if (params.rightMargin != rightMargin) {
            params.rightMargin = rightMargin
            titleView!!.post { titleView?.requestLayout() }
        }
    }
    private fun dismissDialog() {
        if (visibleDialog != null) {
            visibleDialog.dismiss()
        }
    }
    private fun initViews(layout: FrameLayout, context: Context) {
        infoCell = SelfInfoCell(context).apply {
            applyTopPaddingWith(true, actionBar)
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                updateTopMargin()
            }
        }.also { dotCounter = it.dotCounter }
        infoCell!!.fragment = this@MineFragment
        if (lastUid != 0) listener?.onUnreadChanged(true, 0)
        listView = RecyclerListView(context, null, null).apply {
            setVerticalScrollBarEnabled(false)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setGlowColor(Theme.getColor("avatar_backgroundActionBarBlue"))
        }
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP or Gravity.LEFT))

        adapter = MineAdapter(context)
        listView!!.adapter = adapter
        listView!!.setOnItemClickListener { view, position ->
            if (position == accountSecurityRow) {
                presentFragment(AccountSecurityActivity())
            } else {
                if (!userConfig.isClientActivated()) return@setOnItemClickListener
                if (position == notificationRow) {
                    presentFragment(NotificationSettingsFragment())
                } else if (position == deviceRow) {
                    presentFragment(DeviceManagementFragment())
                } else if (position == callsRow) {
                    presentFragment(CallLogFragment())
                } else if (position == dataRow) {
                    presentFragment(DataSettingsFragment())
                } else if (position == privacyRow) {
                    presentFragment(PrivacySettingsActivity())
                } else if (position == languageRow) {
                    presentFragment(LanguageFragment())
                } else if (position == chatSettingRow) {
                    presentFragment(ChatSettingsFragment())
                } else if (position == aboutRow) {
                    presentFragment(AboutSettingsFragment())
                } else if (position == addAccountRow) {
                    val accountIndex = UserConfig.activeAccountIndex()
                    if (accountIndex >= 0) {
                        val fragment = LoginActivity(accountIndex, true)
                        val bundle = Bundle()
                        bundle.putBoolean("isMultipleAccounts", true)
                        fragment.arguments = bundle
                        presentFragment(fragment)
                    }
                } else if (position == storyRow) {
                    val bundle = Bundle()
                    bundle.putLong("dialog_id", userConfig.getClientUserId().toLong())
                    bundle.putInt("type", 1)
                    presentFragment(StoryFragment(bundle, null))
                } else if (position == serviceRow) {
                    val bundle = Bundle()
                    bundle.putString("url", UrlConfig.getInstance().shareUrlWithExtra)
                    bundle.putString("title", LocaleController.getString("CustomerService", R.string.CustomerService))
                    presentFragment(InnerBrowseActivity(bundle))
                } else {
                    val account = accountRows[position] ?: -1
                    if (account >= 0) (parentActivity as LaunchActivity).switchToAccount(account)
                }
            }
        }
        listView!!.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            private var totalDy: Float = 0.toFloat()
            private var progress: Float = 0.toFloat()
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops half way, snap the header either fully collapsed or fully expanded
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (progress >= 0.5f && progress < 1f) {
                        val params = titleView!!.layoutParams as ViewGroup.MarginLayoutParams
                        val topOffset = (params.topMargin - infoCell!!.paddingTop).toFloat()
                        val actionBarHeight = ActionBar.getCurrentActionBarHeight().toFloat()
                        val collapseDistance = topOffset + (actionBarHeight + titleView!!.measuredHeight) / 2f
                        (listView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, -(collapseDistance.toInt()))
                        onScrolled(recyclerView, 0, (collapseDistance - totalDy).toInt())
                    } else if (progress > 0f && progress < 0.5f) {
                        onScrolled(recyclerView, 0, -(totalDy.toInt()))
                        (listView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                    }
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalDy += dy.toFloat()
                // Fade in the action bar and move the title into the action bar as the list scrolls
                if (titleView != null && infoCell != null) {
                    val params = titleView!!.layoutParams as ViewGroup.MarginLayoutParams
                    val topOffset = (params.topMargin - infoCell!!.paddingTop).toFloat()
                    val actionBarHeight = ActionBar.getCurrentActionBarHeight().toFloat()
                    val collapseDistance = topOffset + (actionBarHeight + titleView!!.measuredHeight) / 2f
                    val centeredLeft = (actionBar.measuredWidth - titleView!!.measuredWidth) / 2f
                    val titleShiftX = centeredLeft - (titleView!!.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
                    progress = min(totalDy / collapseDistance, 1f)
                    actionBar.background.alpha = min((progress * 255).toInt(), 255)
                    titleView!!.translationY = max(-totalDy, -collapseDistance)
                    titleView!!.translationX = progress * titleShiftX
                }
            }
        })
        actionBar.setAllowOverlayTitle(false)
        if (!Theme.isCurrentThemeDark()) {
            actionBar.setBackground(GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(-1511426, -789255)))
        }
        actionBar.background.alpha = 0
        actionBar.createMenu().addItem(1, LocaleController.getString("Close", R.string.Close))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                finishFragment()
            }
        })
        // The bar lies over the header (whose height counts it), so this layout holds it, not the page's.
        actionBar.setAddToContainer(false)
        layout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        titleView = TextView(context).apply {
            setSingleLine()
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            typeface = Typeface.DEFAULT_BOLD
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(Theme.getColor(Theme.TITLE_TEXT_KEY))
        }
        layout.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.TOP, 124f, 0f, 36f, 0f))
    }
    private fun showGuide(context: Context) {
        var location = IntArray(2)
        if (infoCell != null && infoCell!!.statusText != null) {
            infoCell!!.statusText.getLocationOnScreen(location)
        }

        var guidances: ArrayList<DisplayHighLight> = ArrayList(2)
        var desireWidth = dp(10f)
        var desireHeight = dp(10f)
        var viewLeft= location[0] - (desireWidth + dp(2.5f))
        var viewTop = location[1] - desireHeight
        var params = HighlightParams(viewLeft,
            viewTop + dp(2f),dp(240f), dp(70f))

        var statusBtn: View? = null
        if (infoCell != null) {
            statusBtn = infoCell!!.statusText
        }
        var statusGuidance = DisplayHighLight(statusBtn, View.OnClickListener {
            dismissGuide()
            presentFragment(ProfileEditFragment())
        }, 1, params)
        guidances.add(statusGuidance)

        UserGuidance.showDisplayHighLights(currentAccount, context, guidances,
            NotificationCallback {
                dismissGuide()
            } , 9, 1
        )
    }
    fun updateDotCounter(visible: Boolean) {
        if (dotCounter != null) {
            if (visible) dotCounter!!.showDotOnly()
            else dotCounter!!.hideDot()
        }
    }
    fun initRows() {
        rowCount = 0
        headerRow = rowCount++
        for (accountId in UserConfig.getActivatedAccounts()) {
            accountRows.append(rowCount++, accountId)
        }
        if(accountRows.size() < 5){
            addAccountRow = rowCount++
        }
        firstSpacerRow = rowCount++
        storyRow = rowCount++
        fourthSpacerRow = rowCount++
        callsRow = rowCount++
        deviceRow = rowCount++
        secondSpacerRow = rowCount++
        accountSecurityRow = rowCount++
        dataRow = rowCount++
        privacyRow = rowCount++
        notificationRow = rowCount++
        chatSettingRow = rowCount++
        languageRow = rowCount++
        fifthSpacerRow = rowCount++
        serviceRow = rowCount++
        thirdSpacerRow = rowCount++
        aboutRow = rowCount++
        userConfig.isClientActivated()
        lastUid =
            AppConfig.forAccount(currentAccount).getPreferences().getInt("last_uid", 0)
    }
    override fun onFragmentCreate(): Boolean {
        addObservers()
        messagesController.loadSelfInfo()
        return true
    }
    override fun onPause() {
        super.onPause()
        removeObservers()
    }
    override fun createView(context: Context): View {
        this.context = context
        initRows()
        val layout = FrameLayout(context)
        initViews(layout, context)
        fragmentView = layout

        updateUserInfo()
        return fragmentView
    }
    override fun onResume() {
        super.onResume()
        addObservers()
        adapter?.notifyDataSetChanged()
        updateUserInfo()
        if (context != null) {
            AndroidUtilities.runOnUIThread({showGuide(context!!)}, 500)
        }
    }
    fun addObservers(){
        notificationCenter.addObserver(this, NotificationCenter.currentUserUpdated)
        notificationCenter.addObserver(this, NotificationCenter.settingsChanged)
        notificationCenter.addObserver(this, NotificationCenter.userInfoRefresh)
        notificationCenter.addObserver(this, NotificationCenter.userFullInfoChanged)
        globalNotificationCenter.addObserver(this, NotificationCenter.updateStateChanged)
        notificationCenter.addObserver(this, NotificationCenter.contactsChanged)
        notificationCenter.addObserver(this, NotificationCenter.userPhotoChanged)
        notificationCenter.addObserver(this, NotificationCenter.avatarChanged)
        globalNotificationCenter.addObserver(this, NotificationCenter.dismissDialogs)
    }
    fun clearCache() {
        context?.let { MomentCacheManager.getInstance().clearCache(it) }
    }
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.currentUserUpdated) {
            updateUserInfo()
        } else if (id == NotificationCenter.userFullInfoChanged) {
            val uid = args[0] as Int
            if (uid == userConfig.getClientUserId()) {
                updateUserInfo()
            }
        } else if (id == NotificationCenter.momentsSyncProgress) {
            val type = args[0] as Int
            when (type) {
                0 -> {
                    lastUid = args[1] as Int
                    AppConfig.forAccount(currentAccount).getPreferences().edit().putInt("last_uid", lastUid).apply()
                }

                1 -> {
                    unreadCount += args[1] as Int
                    unreadUids.addAll(args[2] as ArrayList<String>)
                    unreadCids.addAll(args[3] as ArrayList<String>)
                }

                10 -> {
                    unreadCount = 0
                    unreadCids.clear()
                    unreadUids.clear()
                }
            }

            adapter?.notifyDataSetChanged()
            listener?.onUnreadChanged(unreadCount > 0 || lastUid != 0, unreadCount)
        } else if (id == NotificationCenter.unreadLoaded) {
            val unread = args[0] as Unread
            if (unread.cids != null && unread.cids!!.size > 0) {
                unreadCount = unread.cids!!.size
                unreadUids = unread.uids
                unreadCids = unread.cids
                listener?.onUnreadChanged(true, unreadCount)
            }
        } else if (id == NotificationCenter.userInfoRefresh) {
            updateUserInfo()
        } else if (id == NotificationCenter.updateStateChanged) {
            if (args[0] is UpdateController.UpdateMsg)
                adapter?.notifyItemChanged(aboutRow)
        } else if (id == NotificationCenter.contactsChanged) {
            updateUserInfo()
        } else if (id == NotificationCenter.dismissDialogs) {
            dismissDialog()
        } else if (id == NotificationCenter.userPhotoChanged) {
            if (infoCell != null) {
                val user = messagesController.getUser(userConfig.getClientUserId())
                infoCell!!.bindUser(user)
            }
        } else {
            updateUserInfo()
        }
    }
    fun removeObservers(){
        messagesController.loadFullUser(userConfig.getClientUserId())
        messagesController.loadUserPhotos(userConfig.getClientUserId())
        notificationCenter.removeObserver(this, NotificationCenter.currentUserUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.userFullInfoChanged)
        notificationCenter.removeObserver(this, NotificationCenter.settingsChanged)
        notificationCenter.removeObserver(this, NotificationCenter.unreadUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.userInfoRefresh)
        globalNotificationCenter.removeObserver(this, NotificationCenter.updateStateChanged)
        notificationCenter.removeObserver(this, NotificationCenter.contactsChanged)
        notificationCenter.removeObserver(this, NotificationCenter.userPhotoChanged)
        notificationCenter.removeObserver(this, NotificationCenter.avatarChanged)
        globalNotificationCenter.removeObserver(this, NotificationCenter.dismissDialogs)
    }
    fun setUnreadListener(listener: CountListener?) {
        this.listener = listener
    }
    private fun dismissGuide() {
        UserGuidance.reportGuidanceStep(currentAccount, 9)
        notificationCenter.postNotificationName(NotificationCenter.guideDismissed)
    }
    interface CountListener {
        fun onUnreadChanged(hasUnread: Boolean, count: Int)
    }
    inner class MineAdapter(private val context: Context?) : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val position = holder.adapterPosition
            return (accountRows.indexOfKey(position) >= 0
                    || position == addAccountRow || position == callsRow
                    || position == deviceRow
                    || position == accountSecurityRow
                    || position == privacyRow
                    || position == dataRow
                    || position == notificationRow
                    || position == chatSettingRow
                    || position == languageRow
                    || position == aboutRow
                    || position == storyRow
                    || position == serviceRow)
        }

        override fun getItemCount(): Int {
            return rowCount
        }
        override fun getItemViewType(position: Int): Int {
            return if (position == headerRow) {
                0
            } else if (position == secondSpacerRow || position == thirdSpacerRow || position == firstSpacerRow
                || position == fourthSpacerRow || position == fifthSpacerRow) {
                1
            } else {
                if (accountRows.indexOfKey(position) >= 0) 3 else 2
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when (viewType) {
                0 -> {
                    view = infoCell
                    view!!.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        dp(239f) + ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight
                    )
                }
                1 -> {
                    view = EmptyCell(context)
                    view.setHeight(AndroidUtilities.dp(12.5f))
                    view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                3 -> {
                    view = AccountCell(context!!)
                    view.setBackgroundColor(Theme.getColor("global_item_background"))
                    view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64f))
                }
                2 -> {
                    view = SelfItemCell(context!!)
                    view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    view.setBackground(Theme.getSelectorDrawable(true))
                }
            }
            return RecyclerListView.ListHolder(view)
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val view = holder.itemView as SelfInfoCell
                    val user = userConfig.getCurrentUser()
                    view.bindUser(user)
                    view.updateFullInfo(messagesController.getUserFullInfo())
                    view.listener = UserInfoActions(this@MineFragment)
                }
                2 -> {
                    val cell =
                        holder.itemView as SelfItemCell
                    cell.reset()
                    if (position == addAccountRow) {
                        val ss = SpannableString(LocaleController.getString("addAccount", R.string.addAccount))
                        ss.setSpan(
                            ForegroundColorSpan(
                                Theme.getColor(
                                    "key_global_light_color"
                                )
                            ), 0, ss.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        cell.setIconDrawable(Theme.getTintedDrawable(Theme.getColor("key_global_light_color"), R.drawable.icon_mine_add_big))
                            .setTitle(ss).setSubtitle("").setArrowVisible(false)
                    } else if (position == languageRow) {
                        cell.setIconResource(R.drawable.icon_mine_language)
                            .setTitle(LocaleController.getString("Language", R.string.Language))
                            .setSubtitle(LocaleController.getCurrentLanguageName())
                    } else if (position == chatSettingRow) {
                        cell.setIconResource(R.drawable.icon_mine_general)
                            .setTitle(LocaleController.getString("SettingChatSetting", R.string.SettingChatSetting))
                    } else if (position == notificationRow) {
                        cell.setIconResource(R.drawable.icon_mine_notification)
                            .setTitle(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds))
                    } else if (position == callsRow) {
                        cell.setIconResource(R.drawable.icon_mine_calls)
                            .setTitle(LocaleController.getString("RecentCalls", R.string.RecentCalls))
                    } else if (position == deviceRow) {
                        cell.setIconResource(R.drawable.icon_mine_equipment)
                            .setTitle(LocaleController.getString("DevideManagement", R.string.DevideManagement))
                    } else if (position == accountSecurityRow) {
                        cell.setIconResource(R.drawable.icon_mine_accountsecurity)
                            .setTitle(LocaleController.getString("AccountSecurity", R.string.AccountSecurity))
                    } else if (position == dataRow) {
                        cell.setIconResource(R.drawable.icon_mine_data)
                            .setTitle(LocaleController.getString("DataSettings", R.string.DataSettings))
                    } else if (position == privacyRow) {
                        cell.setIconResource(R.drawable.icon_mine_privacy)
                            .setTitle(LocaleController.getString("PrivacyPermission", R.string.PrivacyPermission))
                    } else if (position == aboutRow) {
                        var version = ""
                        try {
                            val packageInfo = ApplicationLoader.appContext.packageManager.getPackageInfo(ApplicationLoader.appContext.packageName,0)
                            version = packageInfo.versionName
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                        cell.setIconResource(R.drawable.icon_mine_about)
                            .setTitle(LocaleController.getString("SettingAboutPt", R.string.SettingAboutPt))
                            .setSubtitle(version).setBadgeVisible(UpdateController.hasNewUpdate)
                    } else if (position == storyRow) {
                        cell.setIconResource(R.drawable.icon_mine_dynamic)
                            .setTitle(LocaleController.getString("MyStory", R.string.MyStory))
                    } else if (position == serviceRow) {
                        cell.setIconResource(R.drawable.icon_mine_service)
                            .setTitle(LocaleController.getString("ConnectCustomerService", R.string.ConnectCustomerService))
                    }
                }
                3 -> {
                    val ac = holder.itemView as AccountCell
                    ac.setAccount(accountRows[position])
                }
            }
        }
    }
    private class UserInfoActions(private val fragment: MineFragment) : SelfInfoCell.SelfInfoActions {
        override fun onShareClicked() {
            QrCodeDialog.Companion.Builder().setFragment(fragment)
                .setType(2).build().show()
        }
        override fun onBioClicked() {
            val userFull = fragment.messagesController.getUserFullInfo() ?: return
            val aboutEditFragment = AboutEditFragment()
            val bundle = Bundle()
            bundle.putString("sign", userFull.user_full?.about)
            aboutEditFragment.arguments = bundle
            fragment.presentFragment(aboutEditFragment)
        }
        override fun onCloudClicked() {
            val bundle = Bundle()
            bundle.putInt("user_id", fragment.userConfig.getClientUserId())
            fragment.presentFragment(ChatActivity(bundle))
        }
        override fun onAvatarClick() {
            fragment.presentFragment(ProfileEditFragment())
        }
        override fun onCallClicked() {
            fragment.presentFragment(CallLogFragment())
        }
        override fun onAlbumClicked() {
            if (AndroidUtilities.isTablet()) {
                return
            }
            val bundle = Bundle()
            bundle.putInt("uid", fragment.userConfig.getClientUserId())
            fragment.presentFragment(PersonAlbumActivity(bundle))
        }
        override fun onStatusClicked() {
            fragment.presentFragment(StatesListActivity())
        }

    }
}
