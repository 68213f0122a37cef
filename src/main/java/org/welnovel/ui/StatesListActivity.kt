/*
 * Shows a status picker: default statuses from MessagesController.globalStatusList, then the
 * user's own statuses, then a footer with notification and sync switches, plus a Completed action
 * that applies the chosen status. Load calls on the messages controller lead to NotificationCenter
 * events, and updateStatusList rebuilds the adapter's flat item list from status objects and two
 * Int markers. Tapping a row stores selectedStatusId in the adapter and enables Completed only
 * when that status differs from the current emoji status. Completed and Clear both go through
 * applyStatus, which updates the cached user and closes the screen on success. Swiping a status
 * row shows Edit and Delete, which are routed through the adapter callbacks. The syncToMoment flag
 * is shared by the footer switch, applyStatus and the editor screens opened from here.
 */
package org.welnovel.ui

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.query.MediaDataController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.Switch
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.myviews.SelectionSet
import org.welnovel.ui.myviews.StatusView
import org.welnovel.ui.myviews.slidelayout.SlideLayout
import org.welnovel.ui.myviews.slidelayout.SlideManager
import org.welnovel.tgnet.ApiTypes

class StatesListActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Text menu item with id 1. It starts disabled and is re-enabled by onItemClick only when the
     * picked status is not the one already in use.
     */
    private var doneItem: TextView? = null
    /**
     * Id passed to the editor when a new status is created, computed in updateStatusList as the
     * highest user status id plus one.
     */
    private var nextStatusId = 0
    /**
     * Toggled by the footer switch and read whenever a status is applied or the editor is opened.
     * It starts false, so the switch also starts unchecked.
     */
    private var syncToMoment = false
    /**
     * Set asynchronously by loadStatuses. The footer shows the sync row only while this is true.
     */
    private var notifyEnabled = false
    // Marker entries placed in the item list for the section header and the "customize" row
    private var headerMarker = 0
    /**
     * Both markers are boxed Ints placed among status objects. getItemViewType and indexOf find
     * them by equality, so a status object never matches them.
     */
    private val customizeMarker = 1

    private var listView: RecyclerListView? = null
    private var adapter: ListAdapter? = null
    private var progressDialog: LottieLoadingDialog? = null
    /**
     * Applies the checked state to status rows. onItemClick and onBindViewHolder both go through
     * it, so binding and tapping use the same selection path.
     */
    private val selectionHelper = SelectionSet()

    /**
     * Passing null clears the status. withPop defaults to true, so both callers (Completed and
     * Clear) close the screen after a successful change.
     */
    private fun applyStatus(status: ApiTypes.EmojiStatusItem?, withPop: Boolean = true) {
        progressDialog?.show()
        // The progress dialog is shown before the request and dismissed first thing in the
        // callback, whatever the result.
        getMessagesController().updateOnlineStatus(status, null, syncToMoment) { os: Array<Any?> ->
            progressDialog?.dismiss()
            // Success is signalled only by a TLRPC.BoolTrue in the first slot of the result array.
            // Anything else, including a missing value, shows the failure toast.
            if (os[0] is TLRPC.BoolTrue) {
                val currentUser: TLRPC.User = getMessagesController().getUser(getUserConfig().getClientUserId())
                // The cached user has no status until one is set (then there is no online state to
                // keep). Both branches below read the online state from it.
                val onlineStatus = currentUser.status
                // The online state: the one an emoji status wraps, else the status itself.
                val online = if (onlineStatus is ApiTypes.EmojiStatusItem) onlineStatus.onlineStatus else onlineStatus
                // The online state is read before the cached status is replaced. Otherwise the new
                // status would wrap itself instead of the previous online state.
                if (status != null) {
                    status.onlineStatus = online
                    currentUser.status = status
                    AndroidUtilities.showToast(LocaleController.getString("SetSuccessful", R.string.SetSuccessful))
                } else {
                    // Clearing keeps only the online state of the previous status.
                    currentUser.status = online
                    AndroidUtilities.showToast(LocaleController.getString("ClearStatusSuccess", R.string.ClearStatusSuccess))
                }
                // Posted only on success, so other screens refresh just once the server has
                // accepted the change.
                getNotificationCenter().postNotificationName(NotificationCenter.statusApplied)
                // The fragment stays open when the request fails, so the user can retry.
                if (withPop) {
                    finishFragment()
                }
            } else {
                AndroidUtilities.showToast(LocaleController.getString("ApplyStatusFailed", R.string.ApplyStatusFailed))
            }
        }
    }

    /**
     * Keeps the enabled flag and the text colour in step. Both colour keys come from Theme.
     */
    private fun setDoneEnabled(enable: Boolean) {
        doneItem?.isEnabled = enable
        if (enable) {
            doneItem?.setTextColor(Theme.getColor("key_global_light_color"))
        } else {
            doneItem?.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
        }
    }

    /**
     * Id -1 is the back button. Id 1 is the Completed text item added here. Both are handled by
     * the same menu listener.
     */
    private fun initActionBar() {
        actionBar.setTitle(LocaleController.getString("Status", R.string.Status))
        actionBar.showBackButton()
        // The menu id 1 given here must match the branch that calls applyStatus in onItemClick
        // below.
        val done = actionBar.createMenu().addTextItem(1, LocaleController.getString("Completed", R.string.Completed))
        doneItem = done
        // Nothing is selected when the screen opens, so Completed starts disabled.
        setDoneEnabled(false)
        // The adapter is read lazily at click time, so this listener can be installed before
        // setupRecyclerView creates the adapter.
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> applyStatus(adapter?.getSelectedStatus())
                }
            }
        }
    }

    /**
     * Starts three loads. Their results come back as NotificationCenter events handled in
     * didReceivedNotification. Only the notify flag is delivered by a callback, which then redraws
     * just the footer row.
     */
    private fun loadStatuses() {
        getMessagesController().loadDefaultStatuses()
        getMessagesController().loadUserStatuses()
        getMessagesController().loadCurrentStatus()
        // The footer row reads notifyEnabled when it is created and bound, so refreshFooter must
        // run after the flag changes.
        getMessagesController().checkStatusNotifyEnabled { b: Boolean ->
            notifyEnabled = b
            adapter?.refreshFooter()
        }
    }

    /**
     * Builds the list, links the adapter callbacks back to this fragment, and fills the list at
     * once from whatever status lists are already cached.
     */
    private fun setupRecyclerView(context: Context, frameLayout: FrameLayout) {
        listView = RecyclerListView(context, null, null)
        listView?.setPadding(
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(7f),
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(16f)
        )
        frameLayout.addView(
            listView, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The adapter is an inner class. It reads fragment state such as notifyEnabled,
        // syncToMoment and listView when it binds rows.
        adapter = ListAdapter()
        listView?.setAdapter(adapter)
        listView?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        // Slide menu index 0 (Edit) opens the editor for the existing status and passes the
        // current sync flag.
        adapter?.selectCallback = {
            item ->
            presentFragment(
                EditOnlineStatusActivity(
                    item,
                    syncToMoment
                )
            )
        }
        // Slide menu index 1 (Delete) asks the controller to delete by id. The list is refreshed
        // through onDeleteResult and the statusDeleted event.
        adapter?.deleteCallback = {
            item -> getMessagesController().deleteStatus(item.id, null) { os: Array<Any?> -> onDeleteResult(os) }
        }

        // Row taps are ignored for header and footer rows, because onItemClick only acts on
        // StatusItemView rows.
        listView?.setOnItemClickListener { view, position -> onItemClick(view, position) }
        progressDialog = LottieLoadingDialog(context)
        // Fills the list from cached data straight away, before any NotificationCenter event
        // arrives.
        updateStatusList()
    }

    /**
     * Handles taps on both status rows and the customize row, since both are StatusItemView
     * instances.
     */
    private fun onItemClick(view: View, position: Int) {
        if (view !is StatusItemView)
            return
        val item = adapter?.getStatusAt(position)
        // The customize row is an Int marker, so getStatusAt returns null for it and this branch
        // opens the editor for a new status with id nextStatusId. A status whose title is empty
        // also takes this branch.
        if (item?.title.isNullOrEmpty()) {
            presentFragment(EditOnlineStatusActivity(null, syncToMoment, nextStatusId))
        }else{
            // Selection is stored by id, not by position, so it survives a rebuild of the item
            // list.
            adapter?.selectedStatusId = item?.id ?: -1
            selectionHelper.setSelected(view, true)
            // Re-picking the status already in use keeps Completed disabled. For example, if the
            // current emoji status has id 4, tapping row id 4 disables it and tapping id 7 enables
            // it.
            if (item?.id == getUserConfig().getEmojiStatus()?.id) {
                setDoneEnabled(false)

            }else{
                setDoneEnabled(true)
            }
        }
    }

    /**
     * The result array has the same shape as in applyStatus: success only when the first slot
     * holds TLRPC.BoolTrue.
     */
    private fun onDeleteResult(os: Array<Any?>) {
        if (os[0] is TLRPC.BoolTrue) {
            // Reloads only the user's own statuses on success. Default statuses are not reloaded
            // here.
            getMessagesController().loadUserStatuses()
            AndroidUtilities.showToast(LocaleController.getString("DeleteSuccessed", R.string.DeleteSuccessed))
        } else {
            AndroidUtilities.showToast(LocaleController.getString("DeleteFailed", R.string.DeleteFailed))
        }
    }

    /**
     * Order of the rows: default statuses, then the header marker (only when the user has
     * statuses), then the user's statuses, then the customize marker (only when they have fewer
     * than 5). Example: 3 defaults and 2 user statuses give indices 0–2 for defaults, 3 for the
     * header, 4–5 for user statuses and 6 for customize.
     */
    private fun updateStatusList() {
        val list = ArrayList<Any>()
        // A null global list adds no rows. The user section is still built from its own list.
        MessagesController.globalStatusList?.statuses?.let {
            list.addAll(it)
        }
        // If the user's status list is null, this whole block is skipped. Then no header or
        // customize row is added, and nextStatusId keeps its previous value.
        getMessagesController().statusList?.statuses?.let {
            if (it.size > 0) {
                list.add(headerMarker)
            }
            list.addAll(list.size, it)
            if (it.size < 5) {
                list.add(customizeMarker)
            }
            // Example: user ids 3 and 7 give nextStatusId 8. An empty user list gives 0 + 1 = 1.
            nextStatusId = (it.maxByOrNull { status -> status.id }?.id ?: 0) + 1
        }
        // The adapter recomputes headerIndex and customizeIndex from this list, so the markers
        // must be added as the same Int values.
        adapter?.updateItems(list)
    }

    /**
     * Loading starts before the observers are registered. Results are handled by
     * didReceivedNotification once the observers are in place.
     */
    override fun onFragmentCreate(): Boolean {
        loadStatuses()
        // These five events must match the five removed in onFragmentDestroy, or the fragment
        // stays registered after it is destroyed.
        getNotificationCenter().addObserver(this, NotificationCenter.statusListLoad)
        getNotificationCenter().addObserver(this, NotificationCenter.statusAdded)
        getNotificationCenter().addObserver(this, NotificationCenter.statusEdited)
        getNotificationCenter().addObserver(this, NotificationCenter.statusDeleted)
        getNotificationCenter().addObserver(this, NotificationCenter.statusUpdated)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Removes exactly the observers added in onFragmentCreate, one by one.
        getNotificationCenter().removeObserver(this, NotificationCenter.statusListLoad)
        getNotificationCenter().removeObserver(this, NotificationCenter.statusAdded)
        getNotificationCenter().removeObserver(this, NotificationCenter.statusEdited)
        getNotificationCenter().removeObserver(this, NotificationCenter.statusDeleted)
        getNotificationCenter().removeObserver(this, NotificationCenter.statusUpdated)

    }

    /**
     * The action bar is set up before the list. Its Completed handler reaches the adapter only
     * when tapped.
     */
    override fun createView(context: Context): View {
        initActionBar()

        val rootView = FrameLayout(context)
        fragmentView = rootView
        // setupRecyclerView fills the list from cached data. Fresher data arrives through the
        // registered events.
        setupRecyclerView(context, rootView)
        MediaDataController.getInstance(UserConfig.selectedAccount).loadStickers(0)

        return fragmentView
    }

    /**
     * The account argument is not checked, so events from any account are handled the same way.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            // A statusListLoad event starts all three loads again through loadStatuses.
            NotificationCenter.statusListLoad -> loadStatuses()
            // Added, deleted and edited statuses all rebuild the whole item list from the
            // controller's cached lists.
            NotificationCenter.statusAdded,
            NotificationCenter.statusDeleted,
            NotificationCenter.statusEdited -> {
                updateStatusList()
            }
            // A status update only redraws the footer, whose switches depend on the notify state.
            NotificationCenter.statusUpdated -> {
                adapter?.refreshFooter()
            }
        }
    }

    /**
     * A swipeable row: the inflated content is the visible part, and the Edit and Delete menu
     * views are shown by sliding left. All rows share the adapter's SlideManager.
     */
    class StatusItemView(context: Context, slideLayoutManager: SlideManager) :
        SlideLayout(context), Checkable {

        val statusView: StatusView
        val nameView: TextView
        val divider: View
        val iconView: ImageView
        val checkView: ImageView
        val deleteView: TextView
        val editView: TextView

        var checkedState = false
        var status: TLRPC.MessageStatus? = null

        init {
            // The manager must be set before the content and menu items are added, because every
            // row in the list uses the same one.
            setSlideLayoutManager(slideLayoutManager)
            // Inflated without a parent. The row's size comes from the layout params set by the
            // adapter.
            contentView = LayoutInflater.from(context).inflate(R.layout.online_status_item_layout, null)

            statusView = contentView.findViewById(R.id.svStatus)
            nameView = contentView.findViewById(R.id.tvName)
            divider = contentView.findViewById(R.id.divider)
            iconView = contentView.findViewById(R.id.ivIcon)
            checkView = contentView.findViewById(R.id.ivCheck)

            checkView.setColorFilter(Theme.getColor("key_global_light_color"))
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"))
            divider.setBackgroundColor(Theme.getColor("divider_global"))

            // Left sliding is on by default. The customize row turns it off, so it never shows the
            // menu.
            setLeftMoveEnabled(true)

            // Menu items are added in the order Edit then Delete. dispatchAction relies on this
            // order when it maps menu index 0 to edit and 1 to delete.
            editView = TextView(context)
            editView.background = Theme.createStateDrawable(0f, Theme.getColor("key_global_theme_color"), Theme.getColor("key_global_disable_theme_color"))
            editView.gravity = Gravity.CENTER
            editView.setTextColor(Color.WHITE)
            editView.setPadding(AndroidUtilities.dp(11.5F), 0, AndroidUtilities.dp(11.5F), 0)
            editView.text = LocaleController.getString("Edit", R.string.Edit)
            editView.layoutParams = LinearLayout.LayoutParams(AndroidUtilities.dp(75f), LinearLayout.LayoutParams.MATCH_PARENT)
            // The menu item width is fixed at 75dp and the height matches the row.
            addMenuItem(editView)
            deleteView = TextView(context)
            deleteView.background = Theme.createStateDrawable(0f, Theme.getColor("key_global_slide_item_delete_bg"), Theme.getColor("key_global_slide_item_delete_disable_bg"))
            deleteView.gravity = Gravity.CENTER
            deleteView.setTextColor(Color.WHITE)
            deleteView.setPadding(AndroidUtilities.dp(11.5F), 0, AndroidUtilities.dp(11.5F), 0)
            deleteView.text = LocaleController.getString("Delete", R.string.Delete)
            deleteView.layoutParams = LinearLayout.LayoutParams(AndroidUtilities.dp(75f), LinearLayout.LayoutParams.MATCH_PARENT)
            addMenuItem(deleteView)
        }

        /**
         * INVISIBLE, not GONE, so the icon keeps its space and the text does not move.
         */
        fun hideIcon() {
            iconView.visibility = View.INVISIBLE
        }

        /**
         * GONE takes the divider out of the layout. onBindViewHolder uses this for the last row of
         * each rounded group.
         */
        fun setDividerHidden(hidden: Boolean) {
            divider.visibility = if (hidden) View.GONE else View.VISIBLE
        }

        /**
         * The check mark stays INVISIBLE when unchecked, so the row width does not change between
         * states.
         */
        override fun setChecked(checked: Boolean) {
            checkedState = checked
            checkView.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        }

        override fun isChecked(): Boolean = checkedState

        override fun toggle() = setChecked(!checkedState)

        /**
         * GONE removes the delete item from the slide menu, so only Edit is shown.
         */
        fun setDeleteVisible(visible: Boolean) {
            deleteView.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Turns off both menu items together. Their state drawables pick the disabled colours.
         */
        fun setActionsEnabled(enable: Boolean) {
            editView.isEnabled = enable
            deleteView.isEnabled = enable
        }

    }

    /**
     * Footer holder. As an inner class it reads and writes the fragment's syncToMoment and calls
     * the fragment's controllers.
     */
    inner class CloseNotifyHolder(itemView: View): RecyclerView.ViewHolder(itemView)  {
        val labelView: TextView = itemView.findViewById(R.id.tvLabel)
        val promptView: TextView = itemView.findViewById(R.id.tvPrompt)
        val closeNotifySwitch: Switch = itemView.findViewById(R.id.switch0)
        val divider: View = itemView.findViewById(R.id.divider)
        val syncLabelView: TextView = itemView.findViewById(R.id.tvSync2Moment)
        val syncSwitch: Switch = itemView.findViewById(R.id.cbSync2Moment)
        val syncLayout: View = itemView.findViewById(R.id.layoutSync2Moment)
        var bottomLayout: View = itemView.findViewById(R.id.layoutBottom)
        var clearStatusView: TextView = itemView.findViewById(R.id.tvClearStatus)
        init {
            labelView.setTextColor(Theme.getColor("key_global_general_text_color"))
            promptView.setTextColor(Theme.getColor("key_item_right_text_gray_color"))
            divider.setBackgroundColor(Theme.getColor("divider_global"))
            labelView.text = LocaleController.getString("CloseNotify", R.string.CloseNotify)
            promptView.text = LocaleController.getString("CloseNotifyPrompt", R.string.CloseNotifyPrompt)
            syncLabelView.setTextColor(Theme.getColor("key_global_general_text_color"))
            syncLabelView.text = LocaleController.getString("Sync2Moment", R.string.Sync2Moment)
            syncLayout.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10F), Theme.getColor("windowBackgroundWhite"))
            bottomLayout.background =  Theme.createRoundRectDrawable(AndroidUtilities.dp(10F), Theme.getColor("windowBackgroundWhite"))
            clearStatusView.setTextColor(-0xc1c2)
            clearStatusView.text = LocaleController.getString("ClearStatus", R.string.ClearStatus)
            closeNotifySwitch.setOnClickListener(View.OnClickListener { onCloseNotifyClick(it) })
            // The sync switch is set without animation, from the fragment flag as it is when the
            // holder is created.
            syncSwitch.setChecked(syncToMoment, false)
            syncSwitch.setOnClickListener(View.OnClickListener { onSyncSwitchClick(it) })
            clearStatusView.setOnClickListener(View.OnClickListener { onClearStatusClick(it) })
        }

        /**
         * The switch is flipped by hand on click. The new checked state is then sent to the
         * controller, so the UI and the request agree.
         */
        private fun onCloseNotifyClick(view: View) {
            // If closing is not allowed, the switch stays as it was and a toast explains why.
            if (getUserConfig().canCloseStatusNotify()) {
                closeNotifySwitch.setChecked(!closeNotifySwitch.isChecked())
                getMessagesController().setStatusNotifyClosed(closeNotifySwitch.isChecked())
            } else {
                AndroidUtilities.showToast(
                    LocaleController.getString(
                        "CantClosePersonalStatusNotifyText",
                        R.string.CantClosePersonalStatusNotifyText
                    )
                )
            }
        }

        private fun onSyncSwitchClick(view: View) {
            syncSwitch.setChecked(!syncSwitch.isChecked(), true)
            // syncToMoment is passed to updateOnlineStatus and to EditOnlineStatusActivity.
            syncToMoment = syncSwitch.isChecked()
        }

        /**
         * Uses the same path as Completed with a null status, so a successful clear also closes
         * the screen.
         */
        private fun onClearStatusClick(view: View) {
            applyStatus(null)
        }

    }

    /**
     * Flattens status objects and Int markers into one list and adds one footer row after them.
     * The footer position is therefore always items.size.
     */
    inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        val items: ArrayList<Any> = ArrayList()
        /**
         * -1 means nothing has been picked on this screen yet. Binding then marks the current
         * emoji status as checked.
         */
        var selectedStatusId = -1

        /**
         * Both indices are -1 when the marker is absent. onBindViewHolder uses headerIndex to find
         * where the two rounded groups meet.
         */
        var customizeIndex = -1
        var headerIndex = -1
        /**
         * One manager shared by every row created by this adapter.
         */
        private val slideManager = SlideManager()

        /**
         * Both callbacks are no-ops until setupRecyclerView assigns them.
         */
        var selectCallback: (item: ApiTypes.EmojiStatusItem) -> Unit = {}
        var deleteCallback: (item: ApiTypes.EmojiStatusItem) -> Unit = {}

        /**
         * Only status rows and the customize row report enabled. The header, the footer and stale
         * positions outside the list do not.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean =
            holder.adapterPosition in items.indices
                    && (items[holder.adapterPosition] is ApiTypes.EmojiStatusItem || items[holder.adapterPosition] == customizeMarker)

        /**
         * Returns null for markers and for positions out of range, including the footer position.
         */
        fun getStatusAt(position: Int): TLRPC.MessageStatus? =
            if (position in items.indices) items[position] as? TLRPC.MessageStatus else null

        /**
         * Matches by id among status items only. It returns null when selectedStatusId is -1 or
         * the chosen status is no longer in the list.
         */
        fun getSelectedStatus(): ApiTypes.EmojiStatusItem? =
            items.firstOrNull { it is ApiTypes.EmojiStatusItem && it.id == selectedStatusId } as? ApiTypes.EmojiStatusItem

        /**
         * Replaces the whole list, then finds the markers by equality in the new data. A missing
         * marker gives -1.
         */
        fun updateItems(datas: List<Any>) {
            notifyItemRangeRemoved(0, items.size)
            items.clear()
            items.addAll(datas)
            headerIndex = datas.indexOf(headerMarker)
            customizeIndex = datas.indexOf(customizeMarker)
            notifyDataSetChanged()
        }

        // The footer row with the notification switches sits right after the last list item
        fun refreshFooter() {
            // The footer comes after all items. Example: with 7 items, the footer is at position 7
            // and getItemCount is 8.
            notifyItemChanged(items.size)
        }

        /**
         * The extra 1 is the footer, so the count is 1 even when the list is empty.
         */
        override fun getItemCount(): Int = items.size + 1

        /**
         * Row types: 0 for any non-marker item, 3 for the header, 4 for the customize row, and 1
         * for the footer at items.size. -1 is returned only for positions past the footer.
         */
        override fun getItemViewType(position: Int): Int =
            when {
                position < items.size -> when (items[position]) {
                    headerMarker -> 3
                    customizeMarker -> 4
                    else -> 0
                }
                // The footer is at items.size, the position refreshFooter updates.
                position == items.size -> 1
                else -> -1
            }

        // Slide menu index 0 is "Edit", 1 is "Delete"
        private fun dispatchAction(item: Any, action: Int) {
            // Other menu indices are ignored. The cast assumes only status items have slide menus,
            // which holds because the customize row disables left sliding.
            when (action) {
                0 -> selectCallback(item as ApiTypes.EmojiStatusItem)
                1 -> deleteCallback(item as ApiTypes.EmojiStatusItem)
            }
        }

        /**
         * Types 0 and 4 build StatusItemView rows. Type 1 builds CloseNotifyHolder. Type 3 builds
         * the header text. Any other type gets an empty View.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    // Status row height comes from its content (WRAP_CONTENT), unlike the
                    // customize row, which has a fixed height.
                    val itemView = StatusItemView(parent.context, slideManager)
                    itemView.setPadding(AndroidUtilities.dp(15f), 0, 0, 0)
                    itemView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    object : RecyclerView.ViewHolder(itemView) {}
                }
                // The onBindViewHolder type-1 branch sets the sync row visibility again, so later
                // changes to notifyEnabled are shown after refreshFooter.
                1 -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.states_activity_close_nofity_item_layout, parent, false)
                    val closeNotifyHolder = CloseNotifyHolder(view)
                    // Sync row visibility is set once at creation and again on each bind.
                    closeNotifyHolder.syncLayout.visibility = if (notifyEnabled) View.VISIBLE else View.GONE
                    closeNotifyHolder
                }
                // Section header drawn as a plain, non-clickable TextView with fixed padding.
                3 -> {
                    val textView = TextView(parent.context)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    textView.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
                    textView.maxLines = 1
                    textView.text = LocaleController.getString("Customize", R.string.Customize)
                    textView.setPadding(
                        AndroidUtilities.dp(16f),
                        AndroidUtilities.dp(14f),
                        AndroidUtilities.dp(16f),
                        AndroidUtilities.dp(14f)
                    )
                    textView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    object : RecyclerView.ViewHolder(textView) {}
                }
                // Built once per view holder with fixed content. onBindViewHolder changes only its
                // background and divider, because its type is 4, not 0.
                4 -> {
                    val itemView = StatusItemView(parent.context, slideManager)
                    itemView.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
                    // No slide menu for this row, so the Edit and Delete menu items are never
                    // shown here.
                    itemView.setLeftMoveEnabled(false)
                    val height = AndroidUtilities.dp(49f)
                    itemView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    )
                    itemView.iconView.setColorFilter(Theme.getColor("key_global_light_color"))
                    itemView.iconView.setImageResource(R.drawable.icon_mine_add_small)
                    itemView.statusView.showEmoji("\uD83D\uDE02")
                    // The status view is filled and then made INVISIBLE, so it keeps its space in
                    // the layout but shows nothing.
                    itemView.statusView.visibility = View.INVISIBLE
                    val string = LocaleController.getString("Customize", R.string.Customize)
                    val customize = SpannableString(string)
                    val lc = Theme.getColor("key_global_light_color")
                    customize.setSpan(ForegroundColorSpan(lc), 0, customize.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemView.nameView.text = customize
                    itemView.setChecked(false)
                    object : RecyclerView.ViewHolder(itemView) {}
                }

                else -> object : RecyclerView.ViewHolder(View(parent.context)) {}
            }
        }

        /**
         * Binding has two passes: the first sets the rounded background for any item row, and the
         * second fills the row's content by view type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val lastIndex = items.size - 1
            val header = headerIndex
            // Rounded top corners open a group, rounded bottom corners close it
            when(position) {
                in items.indices -> {
                    (holder.itemView as? StatusItemView)?.setDividerHidden(false)
                    when {
                        // The when takes the first branch that matches. Position 0 always gets
                        // rounded top corners, even when it is also the last item or the header.
                        position == 0 -> holder.itemView.background = Theme.createTintedDrawable(Theme.getColor("windowBackgroundWhite"), R.drawable.corner_top_left_right_10)
                        // The first row after the header opens the second group. Example: header
                        // at 3 makes row 4 rounded at the top.
                        header != -1 && position == header + 1 -> holder.itemView.background = Theme.createTintedDrawable(Theme.getColor("windowBackgroundWhite"), R.drawable.corner_top_left_right_10)
                        // The last item and the row just before the header close a group. Example:
                        // header at 3 and 7 items make rows 2 and 6 rounded at the bottom with no
                        // divider.
                        position == lastIndex || header != -1 && position == header - 1-> {
                            holder.itemView.background =
                            Theme.createTintedDrawable(
                                Theme.getColor("windowBackgroundWhite"),
                                R.drawable.corner_bottom_left_right_10
                            )
                            (holder.itemView as? StatusItemView)?.setDividerHidden(true)
                        }
                        // The header row has no card background, so it sits in the gap between the
                        // two groups.
                        header != -1 && position == header -> holder.itemView.background = null
                        else -> {
                            (holder.itemView as? StatusItemView)?.setDividerHidden(false)
                            holder.itemView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
                        }
                    }
                }
            }
            // Only type 0 and the footer need per-position data. Header and customize rows keep
            // what onCreateViewHolder set.
            when (holder.itemViewType) {
                0 -> {
                    val statusView = holder.itemView
                    // Guards against stale positions and unexpected view classes before the item
                    // is read.
                    if (position < 0 || position >= items.size || statusView !is StatusItemView)
                        return
                    val item = items[position]
                    if (item is ApiTypes.EmojiStatusItem) {
                        statusView.hideIcon()
                        statusView.status = item
                        statusView.statusView.visibility = View.VISIBLE
                        statusView.statusView.setStatus(item)
                        // The duration is formatted from item.duration as an Int and coloured grey
                        // across its full length, including the leading dash.
                        val duration = SpannableStringBuilder("-  ${LocaleController.getInstance().formatDuration(item.duration.toInt())}").apply {
                            setSpan(
                               ForegroundColorSpan(Theme.getColor("key_dayb2b2b2_night979799")), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        // The title comes from the controller, not straight from the item.
                        val title: String = getMessagesController().getStatusTitle(item)
                        // A row bound for the first time is not laid out yet, so it is measured at
                        // the list's inner width, the width the list lays its rows out at.
                        statusView.measure(View.MeasureSpec.makeMeasureSpec(listView!!.measuredWidth - listView!!.paddingLeft - listView!!.paddingRight, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
                        statusView.nameView.apply {
                            // Put the duration on its own line when it doesn't fit next to the title
                            val ts = SpannableStringBuilder(title).append("    ").append(duration)
                            // Compares the single-line text width with nameView's measured width.
                            // Example: a 180px title plus spaces and duration in a 150px view is
                            // split so the duration goes on a second line after "\r\n".
                            if (paint.measureText(ts, 0, ts.length) > measuredWidth) {
                                ts.clear()
                                text = ts.append(title).append("\r\n").append(duration)
                            } else {
                                text = ts
                            }
                        }
                        // The delete item is hidden for items whose isNegativeId() is true. Edit
                        // stays available.
                        statusView.setDeleteVisible(!item.isNegativeId())
                        // The slide menu index goes to dispatchAction together with this row's
                        // item. Recycled rows get a new callback on each bind.
                        statusView.setItemClickCallback { position -> dispatchAction(item, position) }
                        when {
                            // Until the user picks a row, the row whose id matches the current
                            // emoji status is checked. After that, only the picked id is.
                            selectedStatusId == -1 -> {
                                val currentStatus = getUserConfig().getEmojiStatus()
                                selectionHelper.setSelected(statusView, currentStatus?.id == item.id)
                            }
                            else -> selectionHelper.setSelected(statusView, item.id == selectedStatusId)
                        }

                    }
                }
                // Refreshes both footer switches' dependent state each time refreshFooter redraws
                // this row.
                1 -> {
                    if (holder is CloseNotifyHolder) {
                        holder.syncLayout.visibility = if (notifyEnabled) View.VISIBLE else View.GONE
                        // Shown as closed only when the notification is closed and closing is
                        // allowed.
                        holder.closeNotifySwitch.setChecked(getNotificationsController().isStatusNotifyClosed() && getUserConfig().canCloseStatusNotify())
                    }
                }
                else -> Unit
            }
        }
    }
}
