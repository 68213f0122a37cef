/*
 * Builds and keeps up a fragment's main action bar. detach adds the icons to mainMenu and the lock
 * to secondaryMenu, and routes the search field's events to the delegate that attachTo stores.
 * reset then fills the add and more dropdowns, so it must run after detach. setActionMode moves
 * the bar into and out of action mode, saving the bar's background colour on the way in and
 * restoring it on the way out. The update and refresh methods read account, contacts and wallet
 * state and set the lock, the title avatar and the checked dots to match.
 */
package org.welnovel.ui.ActionBar.builder

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText

import org.welnovel.messenger.ContactsController
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.BackDrawable
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.currentWalletInfo

class MainActionBarBuilder(baseFragment_: BaseFragment) : AbsActionBarBuilder(baseFragment_) {

    /**
     * Ids for the bar's items: each addItem call in detach registers its item under one of these.
     */
    val searchId = AbsActionBarBuilder.generateId()
    private val tag2 = "MainActionBarBuilder"
    val editId = AbsActionBarBuilder.generateId()
    val pinId = AbsActionBarBuilder.generateId()
    val addContactId = AbsActionBarBuilder.generateId()
    val noticeId = AbsActionBarBuilder.generateId()
    val lockId = AbsActionBarBuilder.generateId()

    val addId = AbsActionBarBuilder.generateId()
    val deleteId = AbsActionBarBuilder.generateId()
    val moreId = AbsActionBarBuilder.generateId()
    val stickId = AbsActionBarBuilder.generateId()
    val cancelStickId = AbsActionBarBuilder.generateId()
    val archiveId = AbsActionBarBuilder.generateId()
    val settingId = AbsActionBarBuilder.generateId()
    val scanId = AbsActionBarBuilder.generateId()
    val setting1Id = AbsActionBarBuilder.generateId()
    val muteId = AbsActionBarBuilder.generateId()
    val unmuteId = AbsActionBarBuilder.generateId()

    /**
     * Ids for the entries that reset adds to the add and more dropdowns.
     */
    val addContactMenuId = AbsActionBarBuilder.generateId()
    val newGroupId = AbsActionBarBuilder.generateId()
    val newChannelId = AbsActionBarBuilder.generateId()
    val newSecretChatId = AbsActionBarBuilder.generateId()
    var collectionCodeId = AbsActionBarBuilder.generateId()
    val scanMenuId = AbsActionBarBuilder.generateId()
    val archiveMenuId = AbsActionBarBuilder.generateId()
    val clearHistoryId = AbsActionBarBuilder.generateId()
    val unarchiveId = AbsActionBarBuilder.generateId()
    val clearHistoryCacheId = AbsActionBarBuilder.generateId()
    val setToUnreadId = AbsActionBarBuilder.generateId()
    val setToReadId = AbsActionBarBuilder.generateId()
    val leaveMegaMenuId = AbsActionBarBuilder.generateId()
    val leaveChannelMenuId = AbsActionBarBuilder.generateId()

    /**
     * These stay null until detach assigns them, so calls such as noticeItem?.setChecked in the
     * update methods do nothing before then.
     */
    var leftItem: ActionBarMenuItem? = null
    var noticeItem: ActionBarMenuItem? = null       // 主action的通知开关item
    var lockItem: ActionBarMenuItem? = null
    var addContactItem: ActionBarMenuItem? = null   // 添加用户的item
    var searchItem: ActionBarMenuItem? = null       // 搜索item
    var editItem: ActionBarMenuItem? = null

    var addItem: ActionBarMenuItem? = null
    var deleteItem: ActionBarMenuItem? = null
    var muteItem: ActionBarMenuItem? = null
    var unmuteItem: ActionBarMenuItem? = null
    var stickItem: ActionBarMenuItem? = null
    var cancelStickItem: ActionBarMenuItem? = null
    var moreItem: ActionBarMenuItem? = null
    var archiveItem: ActionBarMenuItem? = null
    var settingsItem: ActionBarMenuItem? = null
    var scanItem: ActionBarMenuItem? = null
    var settingItemAlt: ActionBarMenuItem? = null
    /**
     * Only setActionMode changes this flag, and it records the last value passed whether or not
     * animate was set.
     */
    var actionMode = false
        private set
    /**
     * Background colour saved on entering animated action mode. It is null when nothing is saved
     * or when the bar's background was not a ColorDrawable; in that case leaving action mode keeps
     * the current background.
     */
    private var backgroundBeforeActionMode: Int? = null

    /**
     * Nullable handle on the owning fragment, through which the builder reaches activity
     * resources, messagesController, userConfig and currentAccount.
     */
    var baseFragment: BaseFragment? = baseFragment_

    /**
     * Stores the listener for the search field's events; until it is set, the delegate?. calls in
     * detach drop those events.
     */
    override fun attachTo(listener: SearchListener) {
        delegate = listener
    }



    /**
     * Creates the menu items and stores them in the fields above. reset dereferences addItem and
     * moreItem with !!, so this must run first.
     */
    override fun detach() {
        // The left item has no view of its own: the avatar and back button report the no-id tap.
        leftItem = mainMenu?.addItem(AbsActionBarBuilder.getNoId(), 0)
        leftItem?.visibility = View.GONE
        // Both getColor calls end in !!, so baseFragment and its parentActivity must be non-null
        // here or a NullPointerException is thrown. The same colour is passed at creation and then
        // set again as the icon colour.
        lockItem = secondaryMenu?.addItemWithNullableColor(
            lockId,
            R.drawable.icon_chat_nav_lock,
            baseFragment?.parentActivity?.resources?.getColor(R.color.colorbbbbbb)!!
        )
        lockItem?.setIconColor(baseFragment?.parentActivity?.resources?.getColor(R.color.colorbbbbbb)!!)
        // mainMenu!! throws if there is no main menu yet; every later item except the settings,
        // alternate settings and scan items goes through this dereference.
        searchItem = mainMenu!!.addItemWithColor(
            searchId,
            R.drawable.icon_nav_search,
            Theme.getThemeColor("actionBarIcon")
        ).setIsSearchField(true)
        searchItem?.setIconColor(Theme.getThemeColor("actionBarIcon"))
        // 8 and 0 are View.GONE and View.VISIBLE, so the search icon is hidden when
        // isMenuItemClickable returns true and shown otherwise.
        searchItem?.setVisibility(if (isMenuItemClickable()) 0x00000008 else 0x00000000)
        searchItem?.getSearchField()?.hint =
            LocaleController.getString("SearchByUsernameAndNick", R.string.SearchByUsernameAndNick)
        // Relays search events to the delegate.
        searchItem?.setSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            override fun onSearchCollapsed() {
                delegate?.onSearchCollapsed()
            }

            override fun onSearchExpanded() {
                delegate?.onSearchExpanded()
            }

            override fun onSearchCleared() {
                delegate?.onSearchCleared()
            }

            override fun onTextSubmitted(text: EditText?) {
                delegate?.onTextSubmitted(text)
            }

            override fun onTextChanged(editText: EditText?) {
                delegate?.onTextChanged(editText)
            }

            override fun onSearchStarted() {
                delegate?.onSearchStarted()
            }

            // Search is reported as enabled here regardless of the delegate, because the
            // delegate's own isSearchEnabled is never consulted.
            override fun isSearchEnabled(): Boolean  = true
        })

        addContactItem = mainMenu!!.addItem(addContactId, R.drawable.icon_dropdown_addcontact)

        editItem = mainMenu!!.addItemWithColor(editId, R.drawable.icon_nav_edit, Theme.getThemeColor("actionBarIcon"))
        noticeItem = mainMenu!!.addItem(noticeId, R.drawable.icon_dropdown_notice)
        // The notice item starts out of the menu; updateNoticeState only toggles its checked
        // state.
        noticeItem?.setVisibleInMenu(false)
        editItem?.setIconColor(Theme.getThemeColor("actionBarIcon"))

        addItem = mainMenu!!.addItem(addId, R.drawable.icon_nav_add)
        // Marked always-show; this item anchors the dropdown that reset fills.
        addItem?.setAlwaysShow(true)
        icon = BackDrawable()
        stickItem = mainMenu!!.addItem(stickId, R.drawable.icon_nav_stick)
        cancelStickItem = mainMenu!!.addItem(cancelStickId, R.drawable.icon_nav_cancelstick)
        // Stick and cancel-stick start hidden, as do delete, more and archive below; mute and
        // unmute are left as addItem creates them.
        stickItem?.setVisibility(View.GONE)
        cancelStickItem?.setVisibility(View.GONE)
        muteItem = mainMenu!!.addItem(muteId, R.drawable.icon_nav_mute)
        unmuteItem = mainMenu!!.addItem(unmuteId, R.drawable.icon_nav_unmute)

        deleteItem = mainMenu!!.addItem(deleteId, R.drawable.icon_nav_delete)
        // Falls back to colour 0, which is fully transparent, when context is null.
        deleteItem?.setIconColor(context?.resources?.getColor(R.color.colorff3b30) ?: 0)
        deleteItem?.setVisibility(View.GONE)
        moreItem = mainMenu!!.addItem(moreId, R.drawable.icon_nav_more)
        moreItem?.setVisibility(View.GONE)
        archiveItem = mainMenu!!.addItem(archiveId, R.drawable.btn_archive_display)
        archiveItem?.setIconColor(Theme.getThemeColor("actionBarIcon"))
        archiveItem?.setVisibility(View.GONE)
        settingsItem = mainMenu?.addItem(settingId, R.drawable.icon_nav_setting)
        settingsItem?.setVisibleInMenu(true)
        // Tinted opaque white rather than with the theme icon colour; updateSettingsState drives
        // its checked state.
        settingsItem?.setIconColor(Color.parseColor("#FFFFFFFF"))
        settingItemAlt = mainMenu?.addItem(setting1Id, R.drawable.icon_nav_setting1)
        scanItem = mainMenu?.addItem(scanId, R.drawable.icon_dropdown_scan)
    }

    override fun reset() {
        // Each icon is tinted with the theme's icon colour using MULTIPLY before it becomes a
        // dropdown entry. The filter is set on the drawable object that Theme holds, so it stays
        // on that object.
        Theme.addContactIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (addItem!!).addSubItem(
            addContactMenuId, Theme.addContactIcon,
            LocaleController.getString("AddContactChat", R.string.AddContactChat)
        )
        Theme.newGroupIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (addItem!!).addSubItem(
            newGroupId, Theme.newGroupIcon,
            LocaleController.getString("NewGroup", R.string.NewGroup)
        )
        Theme.newChannelIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (addItem!!).addSubItem(
            newChannelId, Theme.newChannelIcon,
            LocaleController.getString("NewChannel", R.string.NewChannel)
        )
        Theme.newSecretChatIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (addItem!!).addSubItem(
            newSecretChatId, Theme.newSecretChatIcon,
            LocaleController.getString("NewSecretChat", R.string.NewSecretChat)
        )
        Theme.collectionCodeIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (addItem!!).addSubItem(
            collectionCodeId, Theme.collectionCodeIcon,
            LocaleController.getString("CollectionCode", R.string.CollectionCode)
        )
        Theme.scanIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (addItem!!).addSubItem(
            scanMenuId, Theme.scanIcon,
            LocaleController.getString("Scan", R.string.Scan)
        )
        // The more dropdown holds the archive, read-state, history and leave entries, while
        // moreItem itself starts hidden.
        Theme.archiveIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (moreItem!!).addSubItem(
            archiveMenuId, Theme.archiveIcon,
            LocaleController.getString("Archive", R.string.Archive)
        )
        Theme.unarchiveIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (moreItem!!).addSubItem(
            unarchiveId, Theme.unarchiveIcon,
            LocaleController.getString("Unarchive", R.string.Unarchive)
        )
        Theme.setToReadIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (moreItem!!).addSubItem(
            setToReadId, Theme.setToReadIcon,
            LocaleController.getString("SetToRead", R.string.SetToRead)
        )
        Theme.setToUnreadIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (moreItem!!).addSubItem(
            setToUnreadId, Theme.setToUnreadIcon,
            LocaleController.getString("SetToUnread", R.string.SetToUnread)
        )
        Theme.clearHistoryIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (moreItem!!).addSubItem(
            clearHistoryId, Theme.clearHistoryIcon,
            LocaleController.getString("ClearHistory", R.string.ClearHistory)
        )
        // After this entry, the two leave entries are added with text and icon both in the
        // colorff3b30 resource, or colour 0 when there is no context.
        Theme.clearHistoryCacheIcon.setColorFilter(Theme.getThemeColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        (moreItem!!).addSubItem(
            clearHistoryCacheId, Theme.clearHistoryCacheIcon,
            LocaleController.getString("ClearHistoryCache", R.string.ClearHistoryCache)
        )
        (moreItem!!).addSubItemWithColors(
            leaveMegaMenuId, Theme.leaveIcon,
            LocaleController.getString("LeaveMegaMenu", R.string.LeaveMegaMenu),
            context?.getResources()?.getColor(R.color.colorff3b30) ?: 0,
            context?.getResources()?.getColor(R.color.colorff3b30) ?: 0
        )
        (moreItem!!).addSubItemWithColors(
            leaveChannelMenuId, Theme.leaveIcon,
            LocaleController.getString("LeaveChannelMenu", R.string.LeaveChannelMenu),
            context?.getResources()?.getColor(R.color.colorff3b30) ?: 0,
            context?.getResources()?.getColor(R.color.colorff3b30) ?: 0
        )
    }

    fun hideLock() {
        // Hides the lock whatever the account state; the next updateLockState or refresh can show
        // it again.
        hideMainMenuItem(lockId, false)
    }

    fun updateLockState() {
        // The lock is shown only while the selected account's client is activated.
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            showMainMenuItem(lockId, false)
        } else {
            hideMainMenuItem(lockId, false)
        }
    }

    /**
     * animate controls the visible change. Without it, only the flag, search visibility,
     * status-bar flag and title change; the back arrow and background are left alone.
     */
    fun setActionMode(action: Boolean, animate: Boolean = false) {
        actionMode = action
        setSearchVisible(true)
        // Occupies the status bar only when animating out of action mode: (false, true) gives
        // true, while (true, true) and (false, false) give false.
        setOccupyStatusBar(animate && !action)
        setTitleViewVisible(!action)
        if (animate) {
            if (action) {
                // The elvis operator keeps the first saved colour. A second setActionMode(true,
                // true) therefore does not overwrite it with the actionBarDefault colour set two
                // lines below.
                backgroundBeforeActionMode = backgroundBeforeActionMode ?: (actionBar?.background as? android.graphics.drawable.ColorDrawable)?.color
                setActionBarDrawable(Theme.backDrawable)
                actionBar?.setBackgroundColor(Theme.getThemeColor("actionBarDefault"))
            } else {
                // Leaving action mode gives the bar back as it was: no back arrow, its background,
                // and the title avatar refreshed from the current client user.
                setActionBarDrawable(null)
                backgroundBeforeActionMode?.let { actionBar?.setBackgroundColor(it) }
                // Cleared so the next entry into action mode saves the background afresh.
                backgroundBeforeActionMode = null
                val user = baseFragment?.messagesController?.getUser(baseFragment?.userConfig?.clientUserId)
                setTitleAvatar(user)
            }
        }
    }

    /**
     * Refreshes the title avatar from the current client user, using the same lookup that runs
     * when leaving animated action mode.
     */
    fun updateNotificationState() {
        // getUser may yield null when baseFragment or userConfig is null; the null is passed on to
        // setTitleAvatar.
        val user = baseFragment?.messagesController?.getUser(baseFragment?.userConfig?.clientUserId)
        setTitleAvatar(user)
    }

    fun updateNoticeState() {
        // Checked while unreadApplyCount is above zero: a count of 3 checks the item and 0 clears
        // it. currentAccount!! throws if baseFragment is null.
        noticeItem?.setChecked(
            ContactsController.getInstance(baseFragment?.currentAccount!!).unreadApplyCount > 0
        )
    }

    fun updateSettingsState() {
        // Checked only when the wallet is not hidden and password_state equals 1; hideWallet set
        // to true, or any other password_state such as 0, clears it.
        settingsItem?.setChecked(
            !MessagesController.getInstance().hideWallet && currentWalletInfo.password_state == 1
        )
    }

    fun setTitleEnabled(enabled: Boolean) {
        setTitleViewVisible(enabled)
    }

    fun setAvatarEnabled(enabled: Boolean) {
        // Sets the avatar again with the current client user and passes enabled on to the action
        // bar's setTitleAvatar.
        actionBar?.setTitleAvatar(baseFragment?.messagesController?.getUser(baseFragment?.userConfig?.clientUserId), enabled)
    }

    /** The add menu is out of reach while the search field takes the bar. */
    fun setMenuEnabled(enabled: Boolean) {
        addItem?.isEnabled = enabled
    }

    /** Brings the lock, the avatar, the new-friends dot and the wallet settings dot up to date. */
    fun refresh() {
        updateLockState()
        updateNotificationState()
        updateNoticeState()
        updateSettingsState()
    }

    fun refreshWalletTitle() {
        // Recomputes only the settings item's checked state; the title text is not touched.
        updateSettingsState()
    }

    /** Gives the title back the colour another page (the wallet's) may have changed. */
    fun resetTitle() {
        actionBar?.getTitleTextView()?.setTextColor(Theme.getColor("actionBarDefaultTitle"))
    }

    /** A dot on the avatar while another account has unread messages. */
    fun setUnreadDotVisible(visible: Boolean) {
        leftItem?.setChecked(visible)
    }
}
