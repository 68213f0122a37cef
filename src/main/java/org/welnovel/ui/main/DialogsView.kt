package org.welnovel.ui.main

import org.welnovel.messenger.web.R
import org.welnovel.ui.miniProgram.widget.pullextend.ExtendListHeader
import org.welnovel.ui.miniProgram.widget.pullextend.PullExtendLayout
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Lambda
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.DialogActions
import org.welnovel.messenger.DialogListCallback
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.NotificationCenter
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Adapters.DialogsSearchAdapter
import org.welnovel.ui.ChatActivity
import org.welnovel.ui.Cells.DialogCell
import org.welnovel.ui.Stories.StoriesListView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.fragments.DialogsAdapter
import org.welnovel.ui.main.operatePopupWindow.DialogOperatePopupWindow
import org.welnovel.ui.ptactivities.ArchivedDialogsActivity
import org.welnovel.ui.ptactivities.MainActivity_V2

/**
 * The Chats tab: the account's dialogs (page 0: the main list, with the archived ones shown on
 * request; page 1: the archive), newest first with the pinned ones on top. A tap opens the chat,
 * a long press opens the dialog's action sheet, and in selection mode the main screen's action
 * bar acts on the checked dialogs through DialogActions.
 */
class DialogsView(mainActivity: MainActivity_V2, val currentPage: Int) : BaseMainLayout(mainActivity), DialogListCallback {

    /** What the main screen shows for the chat list's state. */
    interface DialogsListener {
        fun onSelectionModeChanged()
        fun onArchiveVisibilityChanged(yes: Boolean)
        fun onDeleteAvailable()
        fun onClearCacheVisibility(showClearCache: Boolean)
        fun onArchiveStateChanged(yes: Boolean)
        fun onClearHistoryVisibility(hidden: Boolean)
        fun onReadStateChanged(showSetToRead: Boolean)
        fun onUnreadCountChanged(count: Int)
        fun onFirstVisibleItemChanged(firstVisibleItem: Int)
        fun onScrolled(firstVisibleItem: Int, recyclerView: RecyclerView?)
        fun onSelectedCountChanged(count: Int, archive: Boolean, hasAds: Boolean)
        fun onLeaveMenuChanged(showMenu: Boolean, isGroup: Boolean)
        fun onMuteStateChanged(showMute: Boolean)
        fun onPinStateChanged(isShowPin: Boolean, selectedCount: Int)
    }

    fun interface OnSelectedCountListener {
        fun onSelectedCountChanged(selectedCount: Int)
    }

    var recyclerView: RecyclerListView? = null
    private val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    private val selectedIds = ArrayList<Long>()
    private val mainAdapter: DialogsAdapter
    private val archiveAdapter: DialogsAdapter
    /** What the search field finds: the dialogs whose name or last message holds its text. */
    private val searchAdapter = DialogsSearchAdapter(context, 0, 0, true)
    private var dialogsListener: DialogsListener? = null
    private var selectedCountListener: OnSelectedCountListener? = null
    private var selectionMode = false
    private var archivedVisible = currentPage != 0
    private var popup: DialogOperatePopupWindow? = null
    private var scrollAnimator: ValueAnimator? = null

    private val folderId: Int
        get() = if (archivedVisible) 1 else 0

    init {
        // The action bar lies over the pages, so the list starts under it.
        setPadding(0, activity.actionBar.barHeight, 0, 0)
        clipToPadding = false
        // the list is white to its end, as the other pages, over the wallet's colour behind the pager
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        mainAdapter = DialogsAdapter(activity, context, 0, selectedIds)
        archiveAdapter = DialogsAdapter(activity, context, 1, selectedIds)
        val listView = RecyclerListView(context)
        listView.layoutManager = layoutManager
        listView.adapter = if (archivedVisible) archiveAdapter else mainAdapter
        listView.setOnItemClickListener { view, position -> onItemClick(view, position) }
        listView.setOnItemLongClickListener { view, position -> onItemLongClick(view, position) }
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val first = layoutManager.findFirstVisibleItemPosition()
                dialogsListener?.onFirstVisibleItemChanged(first)
                dialogsListener?.onScrolled(first, recyclerView)
                // The next page is asked for as the end of the list comes into view.
                val controller = activity.messagesController
                if (layoutManager.findLastVisibleItemPosition() >= currentAdapter().itemCount - 5
                        && !controller.dialogsEndReached.get(folderId) && !controller.dialogsLoading.get(folderId)) {
                    controller.loadDialogs(folderId, 50, false)
                }
            }
        })
        recyclerView = listView
        if (currentPage == 0) {
            // The mini-program center is pulled down above the chat list.
            val pull = PullExtendLayout(context, ExtendListHeader(context), listView)
            pull.id = R.id.miniProgramPull
            // The stories strip lies over the list's top, so it moves down with the list while the
            // center is pulled into view above it.
            pull.setOnScrollChangeListener { v, _, scrollY, _, _ ->
                val stories = activity.storiesListView ?: return@setOnScrollChangeListener
                val shift = Math.max(0, (v as ViewGroup).getChildAt(0).height - scrollY)
                stories.translationY += (shift - storiesShift).toFloat()
                storiesShift = shift
            }
            addView(pull, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat()))
        } else {
            addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat()))
        }
    }

    /** How far the pulled mini-program center has moved the stories strip down. */
    private var storiesShift = 0

    private fun currentAdapter(): DialogsAdapter = if (archivedVisible) archiveAdapter else mainAdapter

    fun setDialogsListener(listener: DialogsListener?) {
        dialogsListener = listener
    }

    fun setOnSelectedCountListener(listener: OnSelectedCountListener?) {
        selectedCountListener = listener
    }

    /** The dialogs of the list shown now. */
    fun getDialogs(): ArrayList<TLRPC.Dialog2> = activity.messagesController.getDialogs(folderId)

    private fun dialogAt(position: Int): TLRPC.Dialog2? = (recyclerView?.adapter as? DialogsAdapter)?.getItem(position) as? TLRPC.Dialog2

    private fun onItemClick(view: View, position: Int) {
        if (recyclerView?.adapter === searchAdapter) {
            when (val found = searchAdapter.getItem(position)) {
                is TLRPC.User -> openChat(found.id.toLong())
                is TLRPC.Chat -> openChat(-found.id.toLong())
                is MessageObject -> openChat(found.dialogId)
            }
            return
        }
        val dialog = dialogAt(position) ?: return
        if (selectionMode) {
            if (dialog is TLRPC.DialogAd || dialog is TLRPC.TLSecretDialog) {
                return
            }
            if (!selectedIds.remove(dialog.id)) {
                selectedIds.add(dialog.id)
            }
            (view as? DialogCell)?.setChecked(selectedIds.contains(dialog.id), true)
            updateSelectionState()
            return
        }
        if (dialog is TLRPC.TLSecretDialog) {
            // the archive's row on top of the main list
            activity.presentFragment(ArchivedDialogsActivity())
            return
        }
        openChat(dialog.id)
    }

    private fun onItemLongClick(view: View, position: Int): Boolean {
        val dialog = dialogAt(position) ?: return false
        if (selectionMode || dialog is TLRPC.DialogAd) {
            return false
        }
        hideMenus()
        // the sheet's entries act through the dialog actions, which report back here
        dialogActions()
        val window = DialogOperatePopupWindow(context)
        window.parentFragment = activity
        window.bindDialog(dialog)
        window.show()
        popup = window
        return true
    }

    /** Opens the chat of a dialog id: a user's (positive low part), a group's (negative) or a secret chat (high part). */
    private fun openChat(dialogId: Long) {
        val args = Bundle()
        val lowerId = dialogId.toInt()
        val highId = (dialogId shr 32).toInt()
        when {
            lowerId > 0 -> args.putInt("user_id", lowerId)
            lowerId < 0 -> args.putInt("chat_id", -lowerId)
            else -> args.putInt("enc_id", highId)
        }
        activity.presentFragment(ChatActivity(args))
    }

    // ------------------------------------------------------------------ selection

    fun isSelectionMode(): Boolean = selectionMode

    fun startSelection() {
        if (selectionMode) {
            return
        }
        selectionMode = true
        activity.messagesController.setSelectionMode(true)
        selectedIds.clear()
        currentAdapter().setSelectMode(2)
        // nothing is checked yet: a count of 0 told to the main screen would end the selection at once
        dialogsListener?.onSelectionModeChanged()
    }

    /** Leaves selection mode; delay is how long the list waits before redrawing without the check boxes. */
    fun clearSelection(delay: Int) {
        if (!selectionMode) {
            return
        }
        selectionMode = false
        activity.messagesController.setSelectionMode(false)
        selectedIds.clear()
        val adapter = currentAdapter()
        AndroidUtilities.runOnUIThread({ adapter.setSelectMode(0) }, delay.toLong())
        dialogsListener?.onSelectionModeChanged()
    }

    private fun selectableDialogs(): List<TLRPC.Dialog2> =
        getDialogs().filter { it !is TLRPC.DialogAd && it !is TLRPC.TLSecretDialog }

    fun isAllSelected(): Boolean = selectionMode && selectedIds.size >= selectableDialogs().size && selectedIds.isNotEmpty()

    fun selectAll() {
        selectedIds.clear()
        selectableDialogs().forEach { selectedIds.add(it.id) }
        currentAdapter().notifyDataSetChanged()
        updateSelectionState()
    }

    fun unselectAll() {
        selectedIds.clear()
        currentAdapter().notifyDataSetChanged()
        updateSelectionState()
    }

    /** Tells the main screen which actions the checked dialogs allow. */
    private fun updateSelectionState() {
        val controller = activity.messagesController
        val count = selectedIds.size
        selectedCountListener?.onSelectedCountChanged(count)
        val listener = dialogsListener ?: return
        // delete first: it leaves delete as the only item, which the calls after it add to
        if (count > 0) {
            listener.onDeleteAvailable()
        }
        listener.onSelectedCountChanged(count, archivedVisible, false)
        if (count == 0) {
            return
        }
        val selected = selectedIds.mapNotNull { controller.dialogsDict[it] }
        listener.onMuteStateChanged(selected.any { !controller.isDialogMuted(it.id) })
        listener.onPinStateChanged(selected.any { !it.pinned }, count)
        listener.onReadStateChanged(selected.any { it.unread_count > 0 || it.unread_mark })
        listener.onArchiveStateChanged(archivedVisible)
        listener.onClearHistoryVisibility(false)
        listener.onClearCacheVisibility(true)
        val chats = selected.filter { it.id.toInt() < 0 }.mapNotNull { controller.getChat(-it.id.toInt()) }
        val allChats = chats.size == selected.size
        listener.onLeaveMenuChanged(allChats, allChats && chats.all { !ChatObject.isChannel(it) || it.megagroup })
    }

    private fun dialogActions(): DialogActions {
        val actions = DialogActions.getInstance(activity.currentAccount)
        actions.setBaseFragment(activity)
        actions.setListener(this)
        return actions
    }

    private fun selection(): ArrayList<Long> = ArrayList(selectedIds)

    fun pinSelected() {
        dialogActions().pinDialogs(selection())
        clearSelection(0)
    }

    fun unpinSelected() {
        dialogActions().unpinDialogs(selection())
        clearSelection(0)
    }

    fun muteSelected() {
        dialogActions().muteDialogs(selection())
        clearSelection(0)
    }

    fun unmuteSelected() {
        val actions = dialogActions()
        selection().forEach { actions.setDialogMuted(it, false) }
        clearSelection(0)
    }

    fun markSelectedRead() {
        dialogActions().readDialogs(selection(), folderId)
        clearSelection(0)
    }

    fun markSelectedUnread() {
        val controller = activity.messagesController
        selection().forEach { controller.markDialogAsUnread(it, null, 0) }
        clearSelection(0)
    }

    fun deleteSelected() {
        dialogActions().showDeleteConfirm(selection(), null)
    }

    fun clearHistorySelected() {
        dialogActions().showClearHistory(selection())
    }

    /** Removes the selected dialogs' messages from this device only. */
    fun clearCacheSelected() {
        val controller = activity.messagesController
        selection().forEach { controller.deleteDialog(it, 2) }
        clearSelection(0)
    }

    fun archiveSelected() {
        dialogActions().moveDialogsToFolder(folderId, selection())
        clearSelection(0)
    }

    fun leaveSelected() {
        dialogActions().showDeleteDialogs(selection())
    }

    // ------------------------------------------------------------------ DialogActions' results

    override fun onDeleteConfirmed(dids: ArrayList<Long>, ads: ArrayList<TLRPC.DialogAd>, both: Boolean) {
        val controller = activity.messagesController
        dids.mapNotNull { controller.dialogsDict[it] }.forEach { DialogOptionAction(this, it, both).invoke() }
        clearSelection(0)
        hideMenus()
    }

    override fun onClearHistory(both: Boolean) {
        val controller = activity.messagesController
        selection().forEach { controller.deleteDialog(it, 1, -1, 0, both) }
        clearSelection(0)
    }

    override fun onDialogsDeleted() {
        clearSelection(0)
        hideMenus()
    }

    override fun onDialogsLeft() {
        clearSelection(0)
        hideMenus()
    }

    override fun onDialogsChanged(dids: ArrayList<Long>?, ads: ArrayList<TLRPC.DialogAd>?, invalidate: Boolean) {
        currentAdapter().notifyDataSetChanged()
    }

    override fun onDialogsMovedToFolder(dids: ArrayList<Long>) = actionDone()

    override fun onDialogsRemovedFromFolder() = actionDone()

    override fun onMuteChanged() = actionDone()

    override fun onAddMembersOpened() = hideMenus()

    override fun onDialogsRead() = actionDone()

    override fun onDialogsMarkedUnread() = actionDone()

    override fun onPinnedChanged() = actionDone()

    override fun onHistoryCleared() = actionDone()

    /** An action (from a dialog's sheet or the selection) is done: the sheet closes, the list shows the change. */
    private fun actionDone() {
        hideMenus()
        currentAdapter().notifyDataSetChanged()
    }

    // ------------------------------------------------------------------ archive, search, scrolling

    /** Shows the archived dialogs in place of the main list, or the main list again. */
    fun toggleArchivedVisible() {
        archivedVisible = !archivedVisible
        clearSelection(0)
        recyclerView?.adapter = currentAdapter()
        val controller = activity.messagesController
        if (archivedVisible && controller.getDialogs(1).isEmpty() && !controller.dialogsEndReached.get(1)) {
            controller.loadDialogs(1, 50, true)
        }
        dialogsListener?.onArchiveVisibilityChanged(archivedVisible)
    }

    fun onSearchOpened(text: String?) {
        hideMenus()
    }

    fun onSearchClosed() {
        recyclerView?.adapter = currentAdapter()
    }

    /** Lists what the text finds in place of the dialogs; with no text, the dialogs again. */
    fun search(text: String) {
        searchAdapter.setFolderId(folderId)
        searchAdapter.searchDialogs(text)
        recyclerView?.adapter = if (text.isEmpty()) currentAdapter() else searchAdapter
    }

    fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    /** Scrolls, animated, to the next dialog with unread messages below the first one shown (from the top after the last). */
    fun scrollToNextUnread() {
        val dialogs = getDialogs()
        val offset = currentAdapter().contacts.size
        val first = layoutManager.findFirstVisibleItemPosition() - offset
        var target = -1
        for (i in dialogs.indices) {
            val index = (first + 1 + i) % dialogs.size
            if (index >= 0 && dialogs[index].unread_count > 0 && !activity.messagesController.isDialogMuted(dialogs[index].id)) {
                target = index
                break
            }
        }
        if (target < 0) {
            return
        }
        val firstView = layoutManager.findViewByPosition(first + offset)
        if (firstView == null || target < first) {
            layoutManager.scrollToPositionWithOffset(target + offset, 0)
            return
        }
        scrollAnimator?.cancel()
        val distance = (target - first) * firstView.height + firstView.top
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener(ScrollAnimationListener(0f, distance.toFloat(), this))
        animator.duration = 250
        scrollAnimator = animator
        animator.start()
    }

    fun openStories() {
        scrollToTop()
    }

    fun hideMenus() {
        popup?.dismiss()
        popup = null
    }

    fun isRefreshing(): Boolean = activity.messagesController.dialogsLoading.get(folderId)

    fun onDialogDismissed() {
        currentAdapter().notifyDataSetChanged()
    }

    fun onResume() {
        currentAdapter().notifyDataSetChanged()
        updateUnreadCount()
    }

    private fun updateUnreadCount() {
        val controller = activity.messagesController
        val unread = controller.getDialogs(0).filter { !controller.isDialogMuted(it.id) }.sumOf { it.unread_count }
        dialogsListener?.onUnreadCountChanged(unread)
    }

    // ------------------------------------------------------------------ page lifecycle

    override fun canGoBack(): Boolean {
        if (selectionMode) {
            clearSelection(0)
            return false
        }
        if (archivedVisible && currentPage == 0) {
            toggleArchivedVisible()
            return false
        }
        // the pulled mini-program center closes its search first, then itself
        val pull = findViewById<PullExtendLayout>(R.id.miniProgramPull)
        if (pull != null && pull.isOpen) {
            val header = pull.getChildAt(0) as ExtendListHeader
            if (header.isSearching) header.cancelSearch() else pull.settle(false)
            return false
        }
        return true
    }

    override fun onShow2() {
        val center = activity.notificationCenter
        center.addObserver(this, NotificationCenter.dialogsNeedReload)
        center.addObserver(this, NotificationCenter.updateInterfaces)
        center.addObserver(this, NotificationCenter.dialogsUnreadCounterChanged)
        center.addObserver(this, NotificationCenter.dialogDeleted)
        center.addObserver(this, NotificationCenter.needDeleteDialog)
        val controller = activity.messagesController
        if (controller.getDialogs(folderId).isEmpty() && !controller.dialogsLoading.get(folderId)) {
            controller.loadDialogs(folderId, 100, true)
        }
        loadArchive(true)
    }

    /**
     * The main list's archive row shows once the archive's first page is known: from storage first,
     * then (after the reload the stored page posts) from the server, until its end is reached.
     */
    private fun loadArchive(fromCache: Boolean) {
        val controller = activity.messagesController
        if (currentPage == 0 && controller.getDialogs(1).isEmpty() && !controller.dialogsLoading.get(1) && !controller.dialogsEndReached.get(1)) {
            controller.loadDialogs(1, 50, fromCache)
        }
    }

    override fun onPause2() {
        val center = activity.notificationCenter
        center.removeObserver(this, NotificationCenter.dialogsNeedReload)
        center.removeObserver(this, NotificationCenter.updateInterfaces)
        center.removeObserver(this, NotificationCenter.dialogsUnreadCounterChanged)
        center.removeObserver(this, NotificationCenter.dialogDeleted)
        center.removeObserver(this, NotificationCenter.needDeleteDialog)
        hideMenus()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.needDeleteDialog) {
            // A dialog the action alerts agreed to delete (or leave): args are the id, then more.
            val dialog = activity.messagesController.dialogsDict[args[0] as Long] ?: return
            // the creator's confirmed "Disband group"/"Delete channel" (last argument true, as chatRemoved's) disbands it
            if (args[3] == true && activity.messagesController.getChat(-dialog.id.toInt())?.creator == true) {
                activity.messagesController.deleteChat(-dialog.id.toInt())
                return
            }
            DialogOptionAction(this, dialog).invoke()
            return
        }
        if (id == NotificationCenter.dialogsNeedReload) {
            loadArchive(false)
        }
        currentAdapter().notifyDataSetChanged()
        updateUnreadCount()
    }

    // ------------------------------------------------------------------ stories row (the archive screen)

    private var storiesHidden = false

    /** Whether the main screen's stories row is kept hidden (what updateStoriesVisibility applies). */
    fun isPendingRefresh(): Boolean = storiesHidden

    fun setHideEnabled(hide: Boolean) {
        storiesHidden = hide
    }

    /** Shows or hides the main screen's stories row (if it has one) as setHideEnabled last said. */
    fun updateStoriesVisibility(animated: Boolean) {
        val stories = activity.storiesListView ?: return
        // the list starts under the strip while it shows; its rows keep their place below the list's top
        val top = if (storiesHidden) 0 else AndroidUtilities.dp(StoriesListView.CELL_HEIGHT_DP.toFloat())
        val list = recyclerView
        if (list != null && list.paddingTop != top) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val row = layoutManager.findViewByPosition(first)
            val offset = if (row != null) layoutManager.getDecoratedTop(row) - list.paddingTop else 0
            list.setPadding(0, top, 0, 0)
            if (row != null) {
                layoutManager.scrollToPositionWithOffset(first, offset)
            }
        }
        val alpha = if (storiesHidden) 0f else 1f
        if (animated) {
            stories.visibility = View.VISIBLE
            stories.animate().alpha(alpha).setDuration(200).withEndAction {
                stories.visibility = if (storiesHidden) View.GONE else View.VISIBLE
            }.start()
        } else {
            stories.alpha = alpha
            stories.visibility = if (storiesHidden) View.GONE else View.VISIBLE
        }
    }

    /**
     * Turns animated fractions into incremental scrollBy steps. Deltas come from truncated
     * absolute positions, so they sum to exactly end minus start. For example, 0→100: fraction
     * 0.25 gives 25 (dy 25), then 0.5 gives 50 (dy 25).
     */
    class ScrollAnimationListener(private val startValue: Float, private val endValue: Float, private val dialogsView: DialogsView) : ValueAnimator.AnimatorUpdateListener {
        var lastValue: Int

        init {

            lastValue = startValue.toInt()
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Float
            val value = AndroidUtilities.lerp(startValue, endValue, animatedValue).toInt()
            val dy = value - lastValue
            lastValue = value
            dialogsView.recyclerView?.scrollBy(0, dy)
            dialogsView.invalidate()
        }
    }

    class DialogOptionAction(private val dialogsView: DialogsView, private val dialog: TLRPC.Dialog2, private val both: Boolean = false) : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
            // The second argument is 0 on every page: the dialog itself is deleted.
            dialogsView.activity.messagesController.deleteDialog(dialog.id, 0, -1, 0, both)
        }
    }

    class DialogHideAction(private val dialogsView: DialogsView, private val dialogId: Long, private val hide: Boolean) : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
            dialogsView.activity.messagesController.setDialogHidden(dialogId, hide, true, true)
        }
    }

    class DialogUnhideAction(private val dialogsView: DialogsView, private val dialogId: Long, private val hide: Boolean) : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
            // Passes the inverse of hide and false for the third flag, unlike DialogHideAction.
            dialogsView.activity.messagesController.setDialogHidden(dialogId, !hide, false, true)
        }
    }
}
