/*
 * Wraps a fragment's ActionBar so subclasses can set its title, back button and two menus, and
 * switch their items on and off. The constructor takes the action bar from the fragment and
 * creates a main menu and an action-mode menu once. createActionBar then clears the main menu,
 * calls detach and reset, and sends every item click to both menus through clickMenuItem. Most
 * other methods look items up by id in a menu's getMenuItemHelpers map, or look up sub items by id
 * or tag, and can first reset every entry before changing the chosen ones. Ids can come from the
 * counter in the companion object, which all builders share.
 */
package org.welnovel.ui.ActionBar.builder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BackDrawable
import org.welnovel.ui.ActionBar.ActionBarMenu
import org.welnovel.ui.ActionBar.BaseFragment

abstract class AbsActionBarBuilder(baseFragment: BaseFragment) : ActionBuilderListener {

    /**
     * Set once from the constructor argument; isMenuItemClickable treats a null fragment as
     * locked.
     */
    private var fragment: BaseFragment? = null
    private val tag = "AbsActionBarBuilder"
    /**
     * Null when the fragment has no parent activity at construction time.
     */
    var context: Context?
    var actionBar: ActionBar? = null
    var mainMenu: ActionBarMenu? = null
    var secondaryMenu: ActionBarMenu? = null
    var icon: BackDrawable? = null
    var delegate: SearchListener? = null

    /**
     * The menus are created only here, so if the fragment has no action bar yet, mainMenu and
     * secondaryMenu stay null and every menu method below returns early.
     */
    init {
        fragment = baseFragment
        context = baseFragment.getParentActivity()?.baseContext
        actionBar = fragment?.getActionBar()

        actionBar?.setAddToContainer(true)
        actionBar?.setAllowOverlayTitle(true)

        mainMenu = actionBar?.createMenu()
        secondaryMenu = actionBar?.createActionMode()
    }

    companion object {
        /**
         * Shared by every builder in the process, because companion fields are static: the first
         * generateId call returns 0, the next 1, and so on. Ids that count up from 0 never equal
         * NO_ID.
         */
        private var nextId = 0
        private val NO_ID = -1
        fun generateId(): Int {
            val id = nextId
            nextId++
            return id
        }

        fun getNoId(): Int {
            return Companion.NO_ID
        }
    }

    /**
     * Runs the click listener of the holder stored under id in this menu's helper map. It does
     * nothing if the menu, its map, the entry or its listener is null. The cast assumes that every
     * map value is an ActionBarItemHolder.
     */
    private fun clickMenuItem(menu: ActionBarMenu?, id: Int) {
        //参照ActionBarMenu
        if (menu == null) {
            return
        }
        if (menu.getMenuItemHelpers() == null) {
            return
        }
        if (menu.getMenuItemHelpers()?.get(id) != null) {
            val helper = menu.getMenuItemHelpers()?.get(id) as ActionBarItemHolder
            if (helper.clickListener != null) {
                // NO_ID (-1) fires the listener whatever the lock state is.
                if (id == Companion.NO_ID) {
                    helper.clickListener?.onClick(helper.menuItem)
                } else if (!isMenuItemClickable()) {
                    helper.clickListener?.onClick(helper.menuItem)
                }
            }
        }
    }

    fun isMenuItemClickable(): Boolean {
        // Returns true when there is no fragment or the app is locked, so such clicks are then
        // dropped.
        return fragment?.userConfig?.isLocked() ?: true
    }

    /**
     * Reuses the action bar taken in init, or asks the fragment to create one. It then rebuilds
     * the click routing and returns a non-null bar, so it throws if neither source gives one.
     */
    public fun createActionBar(): ActionBar {
        if (actionBar == null) {
            actionBar = fragment?.createActionBar(fragment?.getParentActivity())
        }

        // Main menu items are cleared before detach and reset, so those hooks run against an empty
        // main menu. The secondary menu keeps its items.
        mainMenu?.clearItems()

        detach()
        reset()

        // Each click id is offered to both menus in turn, so an id that is registered in both
        // menus fires two listeners.
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                clickMenuItem(mainMenu, id)
                clickMenuItem(secondaryMenu, id)
            }
        })

        // Posted to the UI thread, so the title margin is measured after this call returns.
        scheduleTitleUpdate()

        return actionBar!!
    }

    public fun setBackEnabled(enabled: Boolean) {
        if (actionBar != null) {
            actionBar!!.setBackButtonEnabled(enabled)
        }
    }

    public fun setActionBarDrawable(drawable: Drawable?) {
        // Uses actionBar directly, so it needs an action bar from init or createActionBar first.
        actionBar!!.setBackButtonDrawable(drawable)
    }

    public fun setActionBarIcon(icon: BackDrawable?) {
        actionBar!!.setBackButtonDrawable(icon)
    }

    public fun setBackIconResource(resId: Int) {
        if (actionBar != null) {
            actionBar!!.setBackButtonImage(resId)
        }
    }

    public fun setTitleAvatar(user: TLRPC.User?) {
        if (actionBar != null) {
            actionBar!!.setTitleAvatar(user, true)
        }
    }

    public fun setTitle(title: String) {
        if (actionBar != null) {
            actionBar!!.setTitle(title)
        }
    }

    /**
     * 设置TopBar上菜单item的可见性
     */
    public fun setMainMenuItemVisibility(id: Int, visibility: Int, hideAllFirst: Boolean) {
        // With hideAllFirst, every item becomes GONE and then only the item whose key equals id
        // takes the given visibility. Without it, the other items keep their state. Entries whose
        // holder or menuItem is null are skipped.
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }
        mainMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.GONE)
            }
        }

        for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (key == id) {
                value.menuItem?.setVisibility(visibility)
            }
        }
    }

    public fun setSubtitle(title: String) {
        if (actionBar != null) {
            actionBar!!.setSubtitle(title)
        }
    }

    /**
     * Uses VISIBLE or GONE, never INVISIBLE, so a hidden search view takes no layout space.
     */
    public fun setSearchVisible(visible: Boolean) {
        if (actionBar != null) {
            actionBar!!.getSearchView()?.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    public fun setOccupyStatusBar(occupy: Boolean) {
        if (actionBar != null) {
            actionBar!!.setOccupyStatusBar(occupy)
        }
    }

    public fun setTitleViewVisible(visible: Boolean) {
        if (actionBar != null) {
            actionBar!!.getTitleLayout()?.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    public fun setSubtitleViewVisible(visible: Boolean) {
        if (actionBar != null) {
            actionBar!!.getSubtitleTextView()?.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Sets the title's right margin to the title's left edge plus its measured text width plus
     * dp(5).
     */
    public fun scheduleTitleUpdate() {
        AndroidUtilities.runOnUIThread {
            val padding = AndroidUtilities.dp(5f)
            val textPaint = actionBar?.getTitleTextView()?.getPaint()
            val textContent = actionBar?.getTitleTextView()?.getText() ?: ""
            val width = (textPaint?.measureText(textContent.toString()) ?: 0F)

            // Example: left 40 px, text width 120.0 and padding 10 px at density 2 give a margin
            // of 170. A missing view or paint counts as 0.
            actionBar?.setTitleRightMargin(((actionBar?.getTitleTextView()?.left ?: 0) + width + padding).toInt())
            actionBar?.requestLayout()
            actionBar?.invalidate()
        }
    }

    /**
     * With hideAllFirst, every secondary item is first made VISIBLE, then the items whose keys are
     * in ids become GONE. Example: ids [2, 5] leaves every item except 2 and 5 showing.
     */
    fun hideSecondaryMenuItemsByIds(ids: ArrayList<Int>, hideAllFirst: Boolean) {
        if (secondaryMenu == null || secondaryMenu!!.getMenuItemHelpers() == null) {
            return
        }

        secondaryMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in secondaryMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.VISIBLE)
            }
        }

        for ((key, value) in secondaryMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (ids.contains(key)) {
                value.menuItem?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Same as hideSecondaryMenuItemsByIds, on the main menu: hideAllFirst makes every item VISIBLE
     * before the listed ids become GONE.
     */
    fun hideMainMenuItemsByIds(ids: ArrayList<Int>, hideAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }

        mainMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.VISIBLE)
            }
        }

        for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (ids.contains(key)) {
                value.menuItem?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * With hideAllFirst, every secondary item becomes GONE and only the listed ids turn VISIBLE,
     * so ids [1] leaves exactly item 1 showing.
     */
    fun showSecondaryMenuItemsByIds(ids: ArrayList<Int>, hideAllFirst: Boolean) {
        if (secondaryMenu == null || secondaryMenu!!.getMenuItemHelpers() == null) {
            return
        }

        secondaryMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in secondaryMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.GONE)
            }
        }

        for ((key, value) in secondaryMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (ids.contains(key)) {
                value.menuItem?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Same as showSecondaryMenuItemsByIds, on the main menu: an empty ids list with hideAllFirst
     * hides everything.
     */
    fun showMainMenuItemsByIds(ids: ArrayList<Int>, hideAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }

        mainMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.GONE)
            }
        }

        for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (ids.contains(key)) {
                value.menuItem?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Single-id form of showMainMenuItemsByIds. An id that is not in the map changes nothing,
     * apart from the optional hide-all step.
     */
    fun showMainMenuItem(id: Int, hideAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }

        mainMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.GONE)
            }
        }

        for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (key == id) {
                value.menuItem?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Works on the sub items of the main-menu item stored under menuId. It returns early if that
     * item or its sub-item id list is missing.
     */
    fun showSubItem(menuId: Int, subMenuId: Int, hideAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }
        val menuItem = mainMenu?.getMenuItemHelpers()?.get(menuId)?.menuItem
        if (menuItem == null || menuItem.getSubItemIds() == null) {
            return
        }

        // Hide-all runs first, so the VISIBLE pass below wins for subMenuId.
        if (hideAllFirst) {
            for (item in menuItem.getSubItemIds()) {
                val subItem = menuItem.getSubItem(item)
                if (subItem != null) {
                    subItem.setVisibility(View.GONE)
                }
            }
        }

        for (item in menuItem.getSubItemIds()) {
            val subItem = menuItem.getSubItem(item)
            if (subItem != null && item == subMenuId) {
                subItem.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * List form of showSubItem: with hideAllFirst, exactly the sub items in subMenuIds end up
     * VISIBLE.
     */
    fun showSubItemsByIds(menuId: Int, subMenuIds: ArrayList<Int>, hideAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }
        val menuItem = mainMenu?.getMenuItemHelpers()?.get(menuId)?.menuItem
        if (menuItem == null || menuItem.getSubItemIds() == null) {
            return
        }

        if (hideAllFirst) {
            for (item in menuItem.getSubItemIds()) {
                val subItem = menuItem.getSubItem(item)
                if (subItem != null) {
                    subItem.setVisibility(View.GONE)
                }
            }
        }

        for (item in menuItem.getSubItemIds()) {
            val subItem = menuItem.getSubItem(item)
            if (subItem != null && subMenuIds.contains(item)) {
                subItem.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Mirror of showSubItemsByIds: showAllFirst makes every sub item VISIBLE before the listed
     * ones become GONE.
     */
    fun hideSubItemsByIds(menuId: Int, subMenuIds: ArrayList<Int>, showAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }
        val menuItem = mainMenu?.getMenuItemHelpers()?.get(menuId)?.menuItem
        if (menuItem == null || menuItem.getSubItemIds() == null) {
            return
        }

        if (showAllFirst) {
            for (item in menuItem.getSubItemIds()) {
                val subItem = menuItem.getSubItem(item)
                if (subItem != null) {
                    subItem.setVisibility(View.VISIBLE)
                }
            }
        }

        // The listed ids become GONE; the others keep their state (all VISIBLE with showAllFirst).
        for (item in menuItem.getSubItemIds()) {
            val subItem = menuItem.getSubItem(item)
            if (subItem != null && subMenuIds.contains(item)) {
                subItem.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Makes every main-menu item that has a view VISIBLE. Entries that are null are skipped.
     */
    fun showAllMainMenuItems() {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }
        mainMenu!!.getMenuItemHelpers().entries.iterator()
        for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            value.menuItem?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Counterpart of showAllMainMenuItems that sets every item to GONE.
     */
    fun hideAllMainMenuItems() {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }
        mainMenu!!.getMenuItemHelpers().entries.iterator()
        for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            value.menuItem?.setVisibility(View.GONE)
        }
    }

    /**
     * With hideAllFirst, every secondary item is first made VISIBLE, and then only the item whose
     * key equals id becomes GONE.
     */
    fun hideSecondaryMenuItem(id: Int, hideAllFirst: Boolean) {
        if (secondaryMenu == null || secondaryMenu!!.getMenuItemHelpers() == null) {
            return
        }

        secondaryMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in secondaryMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.VISIBLE)
            }
        }

        for ((key, value) in secondaryMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (key== id) {
                value.menuItem?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Main-menu form of hideSecondaryMenuItem: with hideAllFirst, every main item shows except id.
     */
    fun hideMainMenuItem(id: Int, hideAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }

        mainMenu!!.getMenuItemHelpers().entries.iterator()
        if (hideAllFirst) {
            for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
                if (value == null || value.menuItem == null) {
                    continue
                }
                value.menuItem?.setVisibility(View.VISIBLE)
            }
        }

        for ((key, value) in mainMenu!!.getMenuItemHelpers()) {
            if (value == null || value.menuItem == null) {
                continue
            }
            if (key== id) {
                value.menuItem?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Matches sub items by the view tag, not by sub-item id. With hideAllFirst, every sub item is
     * made VISIBLE first.
     */
    fun hideSubItemByTag(menuId: Int, tag: Int, hideAllFirst: Boolean) {
        if (mainMenu == null || mainMenu!!.getMenuItemHelpers() == null) {
            return
        }
        val menuItem = mainMenu?.getMenuItemHelpers()?.get(menuId)?.menuItem
        if (menuItem == null || menuItem.getSubItemIds() == null) {
            return
        }

        if (hideAllFirst) {
            for (item in menuItem.getSubItemIds()) {
                val subItem = menuItem.getSubItem(item)
                if (subItem != null) {
                    subItem.setVisibility(View.VISIBLE)
                }
            }
        }

        for (item in menuItem.getSubItemIds()) {
            val subItem = menuItem.getSubItem(item)
            // Assumes that any non-null tag is an Int; another type makes the cast throw.
            if (subItem != null && subItem.getTag() != null && tag == subItem.getTag() as Int) {
                subItem.setVisibility(View.GONE)
                // Stops at the first match, so when several sub items share the tag, only the
                // first one in getSubItemIds order is hidden.
                return
            }
        }
    }

}
