/*
 * Shows one kind of a chat's messages as a scrolling, sectioned list and handles selecting,
 * opening, sharing, deleting, forwarding and searching them. Pages are requested from the
 * controller with classGuid and arrive later through NotificationCenter. There, replies, new
 * messages, deletions and file downloads are matched against this page and added to mediaData, and
 * then MediaAdapter counts its rows again. The page only listens between onCreate (or onShow) and
 * onDestroy (or onHide), so a host must show the page before its loads can finish. The two
 * selection maps may be the host's own objects: every toggle here is seen by the host's bottom
 * bar, whose actions read the selection back through selectedList. BottomMenuView is that bar; it
 * reports taps by position and animates its own height.
 */
package org.welnovel.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLoader
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.FileShareHelper
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MediaController
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.SharedMediaData
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.query.MediaDataController2
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.HeaderCell
import org.welnovel.ui.Cells.MediaGridLayout
import org.welnovel.ui.Cells.SharedDocumentCell
import org.welnovel.ui.Cells.SharedLinkCell
import org.welnovel.ui.Cells.SharedLinkCellDelegates
import org.welnovel.ui.chat.GroupProfile_V2
import org.welnovel.ui.chat.UserProfileActivity
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.MediaActionSheet
import org.welnovel.ui.components.WebPagePreview
import org.welnovel.ui.myviews.EmptyView
import org.welnovel.ui.myviews.FastScrollAdapter
import org.welnovel.ui.myviews.LoadingView

/**
 * One tab of a chat's shared media: the chat's messages of one kind (mediaType, a
 * MediaDataController2 type) in day sections, newest first, loaded 50 at a time from the messages
 * kept on the device. Photos and videos show as MediaGridLayout rows, files, music and voice as
 * SharedDocumentCell rows, links as SharedLinkCell rows. A long press starts selecting; the host's
 * bottom bar then opens, shares, deletes or forwards the selected messages. SharedMediaFragment,
 * UserProfileActivity and GroupProfile_V2 host the pages; args hold dialog_id, classGuid and, from the cloud disk
 * menu, fromMenu (select mode stays on and taps still open).
 */
class ScrollablePage(context: Context, args: Bundle, private val mediaType: Int, private val parentFragment: BaseFragment) :
    FrameLayout(context), NotificationCenter.NotificationCenterDelegate {

    /**
     * Missing keys fall back to 0 or false. A dialogId whose low 32 bits are 0 is treated further
     * down as an encrypted chat.
     */
    private val dialogId: Long = args.getLong("dialog_id", 0)
    /**
     * Sent with every load and compared with the reply's guid, so replies to other screens'
     * requests are ignored.
     */
    private val classGuid: Int = args.getInt("classGuid", 0)
    private val fromMenu: Boolean = args.getBoolean("fromMenu", false)
    private val currentAccount: Int = parentFragment.currentAccount
    /**
     * Photos or videos per grid row; every row and slot formula below divides or multiplies by it.
     */
    private val columnsCount = 4

    /**
     * Holds the loaded messages, their day sections and keys, the load offset, the end flag and
     * the loading flag, all read by the adapter and the load methods.
     */
    private val mediaData = SharedMediaData(dialogId)

    /** Index 0 holds messages of dialogId, index 1 those of any other (migrated) chat, by id. */
    private var selectedMessages: Array<HashMap<Int, MessageObject>> = arrayOf(HashMap(), HashMap())
    /**
     * True while taps select. For the cloud disk (fromMenu), cancelSelection leaves it on.
     */
    private var selectMode = false
    /**
     * Guards the observer registration, since onShow calls onCreate each time the page appears.
     */
    private var observing = false

    /**
     * True while the search adapter is on the list; it also stops paging and keeps update away
     * from the empty view.
     */
    private var searching = false
    /**
     * Trimmed and kept in the case it was typed in; runSearch lowercases it.
     */
    private var searchQuery = ""
    /**
     * Kept in the order of mediaData.messages and pruned when messages are deleted.
     */
    private val searchResults = ArrayList<MessageObject>()

    /** Files being downloaded before the selection is shared, by file name. */
    private val pendingDownloads = HashMap<String, MessageObject>()

    /**
     * -1 means no position is waiting for onShow to restore.
     */
    private var savedPosition = -1
    /**
     * Pixel top of the first visible row when saved, used as the offset for
     * scrollToPositionWithOffset.
     */
    private var savedOffset = 0

    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    private val listView = ChatRecyclerView(context)
    private val emptyView = EmptyView(context)
    private val listAdapter = MediaAdapter()
    /**
     * Swapped in for listAdapter by onPageShow and out again by onPageHide.
     */
    private val searchAdapter = SearchResultsAdapter()

    init {
        listView.layoutManager = layoutManager
        // With clipToPadding off, rows draw into the 4 dp bottom padding, while the last row can
        // still scroll clear of it.
        listView.clipToPadding = false
        listView.setPadding(0, 0, 0, AndroidUtilities.dp(4f))
        listView.adapter = listAdapter
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Dragging the results closes the keyboard opened by the search field.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && searching) {
                    AndroidUtilities.hideKeyboard(parentFragment.parentActivity?.currentFocus)
                }
                // Only MediaAdapter implements FastScrollAdapter, so this runs for the full list
                // only.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listView.adapter is FastScrollAdapter) {
                    (listView.adapter as FastScrollAdapter).refreshFirstSection()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Search results come from messages already loaded, so no page is requested while
                // they show.
                if (searching) {
                    return
                }
                // The next page loads once the visible rows come within 2 of the end.
                val first = layoutManager.findFirstVisibleItemPosition()
                // Example: first visible row 10 and last visible row 17 give 8 visible rows. With
                // 19 rows, 18 > 17 loads the next page; with 20 rows, 18 > 18 does not.
                val visible = if (first == -1) 0 else Math.abs(layoutManager.findLastVisibleItemPosition() - first) + 1
                if (visible != 0 && first + visible > listAdapter.itemCount - 2) {
                    // loadNextPage refuses while a load runs or the end is reached, so a burst of
                    // scroll events sends only one request.
                    loadNextPage()
                }
            }
        })
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        emptyView.setText(emptyText())
        // update shows it once the list has no rows.
        emptyView.visibility = View.GONE
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
    }

    /**
     * Photos, video, music, links and audio have their own text; every other type, files included,
     * gets the files text.
     */
    private fun emptyText(): String = when (mediaType) {
        MediaDataController2.TYPE_PHOTO -> LocaleController.getString("NoPhotosYet", R.string.NoPhotosYet)
        MediaDataController2.TYPE_VIDEO -> LocaleController.getString("NoVideoYet", R.string.NoVideoYet)
        MediaDataController2.TYPE_MUSIC -> LocaleController.getString("NoMusicYet", R.string.NoMusicYet)
        MediaDataController2.TYPE_LINK -> LocaleController.getString("NoLinksYet", R.string.NoLinksYet)
        MediaDataController2.TYPE_AUDIO -> LocaleController.getString("NoAudioYet", R.string.NoAudioYet)
        else -> LocaleController.getString("NoFilesYet", R.string.NoFilesYet)
    }

    /**
     * Only these two types use the grid of columnsCount; all other types show one message a row.
     */
    private fun isGrid(): Boolean = mediaType == MediaDataController2.TYPE_PHOTO || mediaType == MediaDataController2.TYPE_VIDEO

    fun getRecyclerView(): RecyclerView = listView

    // ---- life cycle -------------------------------------------------------------------------

    /** Starts listening for the chat's media and loads the first page if none is there yet. */
    fun onCreate() {
        // Registering twice would deliver each notification twice.
        if (!observing) {
            observing = true
            val center = NotificationCenter.getInstance(currentAccount)
            center.addObserver(this, NotificationCenter.mediaDidLoad)
            center.addObserver(this, NotificationCenter.didReceiveNewMessages)
            center.addObserver(this, NotificationCenter.messagesDeleted)
            center.addObserver(this, NotificationCenter.fileDidLoad)
            center.addObserver(this, NotificationCenter.fileDidFail)
        }
        // Only the very first page is requested here; later pages come from loadNextPage as the
        // user scrolls.
        if (mediaData.messages.isEmpty() && !mediaData.loading && !mediaData.endReached[0]) {
            mediaData.loading = true
            // The first page starts at the newest message (max id 0), later pages below offsets[0].
            mediaData.offsets[0] = if (dialogId.toInt() == 0) Int.MIN_VALUE else Int.MAX_VALUE
            // 50 messages a page. The reply is taken only when its guid, type and dialog match
            // this page.
            parentFragment.mediaDataController.loadMedia(dialogId, 50, 0, mediaType, true, classGuid)
        }
        // Shows the empty view's spinner while this first load runs, or the rows already loaded.
        listAdapter.update()
    }

    fun onPause() {
        // Closes a keyboard left open by the search field.
        AndroidUtilities.hideKeyboard(parentFragment.parentActivity?.currentFocus)
    }

    /** Stops listening; a load still under way is dropped, and the next onCreate asks again. */
    fun onDestroy() {
        if (observing) {
            observing = false
            val center = NotificationCenter.getInstance(currentAccount)
            center.removeObserver(this, NotificationCenter.mediaDidLoad)
            center.removeObserver(this, NotificationCenter.didReceiveNewMessages)
            center.removeObserver(this, NotificationCenter.messagesDeleted)
            center.removeObserver(this, NotificationCenter.fileDidLoad)
            center.removeObserver(this, NotificationCenter.fileDidFail)
        }
        // Without this, a load whose reply can no longer be received (the observer is gone) would
        // leave loading true and block every later request.
        mediaData.loading = false
        // Ends a share that is waiting on downloads; later fileDidLoad events then find nothing to
        // match.
        pendingDownloads.clear()
    }

    /** The profile shows the page: as onCreate, then back to the saved scroll position. */
    fun onShow() {
        onCreate()
        // A saved position is restored once and then forgotten.
        if (savedPosition != -1) {
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset)
            savedPosition = -1
        }
    }

    /** The profile shows another page: the selection ends and the page stops listening. */
    fun onHide() {
        // The selection is cleared first, so the host's bar and header are reset along with the
        // page.
        if (selectMode) {
            cancelSelection()
        }
        onDestroy()
    }

    fun saveScrollPosition() {
        // When no row is visible this gives -1, which onShow treats as nothing saved.
        savedPosition = layoutManager.findFirstVisibleItemPosition()
        // The top is relative to the list, so it is negative when the row is partly scrolled out.
        savedOffset = layoutManager.findViewByPosition(savedPosition)?.top ?: 0
    }

    /**
     * Also true when the list is empty or cannot scroll.
     */
    fun isAtTop(): Boolean = !listView.canScrollVertically(-1)

    /** Back ends a selection first (the cloud disk's selection stays). */
    fun onBackPressed(): Boolean {
        // Returns true when back was handled here; the cloud disk's page always leaves back to the
        // host.
        if (selectMode && !fromMenu) {
            cancelSelection()
            return true
        }
        return false
    }

    // ---- loading ----------------------------------------------------------------------------

    private fun loadNextPage() {
        // Only one request at a time, and none after the last page.
        if (mediaData.loading || mediaData.endReached[0]) {
            return
        }
        mediaData.loading = true
        // This page is requested from offsets[0], the value kept in mediaData.
        parentFragment.mediaDataController.loadMedia(dialogId, 50, mediaData.offsets[0], mediaType, true, classGuid)
    }

    /**
     * The notification arguments arrive untyped, so each branch casts them to what it expects.
     */
    @Suppress("UNCHECKED_CAST")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.mediaDidLoad) {
            // args: dialog id, count, messages, request guid, media type, end reached.
            if (args[3] as Int != classGuid || args[4] as Int != mediaType || args[0] as Long != dialogId) {
                // Replies for other screens, other media types or other chats belong to other
                // pages.
                return
            }
            // Cleared first, so the next scroll near the end can request another page.
            mediaData.loading = false
            val messages = args[2] as ArrayList<MessageObject>
            val enc = dialogId.toInt() == 0
            for (message in messages) {
                // The flag is false here and true for live messages below; enc tells addMessage
                // that the chat is encrypted.
                mediaData.addMessage(message, false, enc)
            }
            // The total is the number of messages loaded so far, not a count from the server.
            mediaData.totalCount = mediaData.messages.size
            // Once true, loadNextPage stops requesting and the spinner section disappears from
            // lists.
            mediaData.endReached[0] = args[5] as Boolean
            listAdapter.update()
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            // New messages of other chats are ignored.
            if (args[0] as Long != dialogId) {
                return
            }
            var added = false
            val enc = dialogId.toInt() == 0
            for (message in args[1] as ArrayList<MessageObject>) {
                // Only messages with media of this tab's type are added; for example, a photo
                // arriving while the files tab is open is skipped.
                if (message.messageOwner.media == null || MediaDataController2.getMediaType(message.messageOwner) != mediaType) {
                    continue
                }
                // addMessage reports whether the message was added; if none was, the list is not
                // redrawn.
                if (mediaData.addMessage(message, true, enc)) {
                    added = true
                }
            }
            if (added) {
                listAdapter.update()
            }
        } else if (id == NotificationCenter.messagesDeleted) {
            // args: message ids, channel id (a channel's for its posts, else 0: a group's messages too, and deletions the server sends).
            val channelId = args[1] as Int
            // Example: a deletion with channel id 123 is applied on the page of dialog -123 and
            // ignored by every other page. A channel id of 0 is applied on every page.
            if (channelId != 0 && channelId != -dialogId.toInt()) {
                return
            }
            var changed = false
            for (messageId in args[0] as ArrayList<Int>) {
                // removeMessage reports whether the id was among the loaded messages.
                if (mediaData.removeMessage(messageId, 0)) {
                    changed = true
                }
                // A deleted id also leaves the current chat's selection, whether or not it was
                // loaded.
                selectedMessages[0].remove(messageId)
            }
            if (changed) {
                // Keeps only the results that are still loaded, so the search list drops deleted
                // rows without searching again.
                searchResults.retainAll(mediaData.messages)
                listAdapter.update()
                searchAdapter.notifyDataSetChanged()
            }
        } else if (id == NotificationCenter.fileDidLoad || id == NotificationCenter.fileDidFail) {
            // Files are fetched one after another; the selection is shared once all are there.
            val name = args.getOrNull(0) as? String ?: return
            // A failed download is also taken off the list, so the chain moves on instead of
            // stalling.
            if (pendingDownloads.remove(name) == null) {
                return
            }
            // The last pending file has finished, so the selection is shared now.
            if (pendingDownloads.isEmpty()) {
                shareSelected()
            } else {
                // Downloads run one at a time: the next pending file starts only after the
                // previous one has ended.
                parentFragment.fileLoader.startDownload(pendingDownloads.values.first().messageOwner)
            }
        }
    }

    // ---- selection --------------------------------------------------------------------------

    fun setSelectMode(selectMode: Boolean) {
        // Lets the host enter or leave select mode from its own controls; the rows are not redrawn
        // here.
        this.selectMode = selectMode
    }

    /** The host's selection maps: this chat's and the migrated chat's, shared from now on. */
    fun setSelectedMessages(currentDialogMessages: HashMap<Int, MessageObject>, migratedDialogMessages: HashMap<Int, MessageObject>) {
        // The page keeps no copy. Toggles here change the host's maps, and the host's resets clear
        // the page's selection.
        selectedMessages = arrayOf(currentDialogMessages, migratedDialogMessages)
    }

    /** Taps select rather than open: select mode is on and the page is not the cloud disk's. */
    fun isSelecting(): Boolean = selectMode && !fromMenu

    /**
     * Both chats together; the limit of 100 in toggleSelection applies to this total.
     */
    private fun selectedCount(): Int = selectedMessages[0].size + selectedMessages[1].size

    /** The selected messages, the migrated chat's first, each side by id. */
    private fun selectedList(): ArrayList<MessageObject> {
        val list = ArrayList<MessageObject>()
        // Example: the migrated chat's {7, 3} and this chat's {10, 2} give 3, 7, 2, 10.
        for (a in 1 downTo 0) {
            for (messageId in selectedMessages[a].keys.sorted()) {
                // The key was just read from the same map, so the value is present.
                list.add(selectedMessages[a][messageId]!!)
            }
        }
        return list
    }

    /**
     * index is the grid column and only matters for MediaGridLayout; the row cells ignore it. The
     * last argument animates the change.
     */
    private fun setChecked(view: View?, index: Int, checked: Boolean) {
        when (view) {
            is MediaGridLayout -> view.setItemSelection(true, index, checked, true)
            is SharedDocumentCell -> view.setChecked(checked, true)
            is SharedLinkCell -> view.setChecked(checked, true)
        }
    }

    /** Adds or removes the message; at most 100 messages can be selected. */
    private fun toggleSelection(view: View?, message: MessageObject?, index: Int) {
        if (message == null) {
            return
        }
        // Messages of another dialog, such as a migrated group, go into the second map.
        val side = if (message.dialogId == dialogId) 0 else 1
        val checked: Boolean
        if (selectedMessages[side].containsKey(message.id)) {
            selectedMessages[side].remove(message.id)
            checked = false
        } else {
            // Example: with 100 selected, a tap on an unselected message is ignored, while a tap
            // on a selected one still removes it.
            if (selectedCount() >= 100) {
                return
            }
            selectedMessages[side][message.id] = message
            checked = true
        }
        // Only the tapped view changes now; other rows keep their state until they are bound
        // again.
        setChecked(view, index, checked)
        onSelectionChanged()
    }

    /** Starts selecting with the pressed message. */
    private fun startSelection(view: View?, message: MessageObject, index: Int): Boolean {
        // A long press during a selection is not consumed, so onMediaLongClick returns false.
        if (selectMode) {
            return false
        }
        AndroidUtilities.hideKeyboard(parentFragment.parentActivity?.currentFocus)
        selectMode = true
        // The pressed message is added without the limit check of toggleSelection.
        selectedMessages[if (message.dialogId == dialogId) 0 else 1][message.id] = message
        // Each host type gets its own signal; any other host only sees the page change.
        when (val host = parentFragment) {
            is SharedMediaFragment -> host.enableSelectMode()
            is UserProfileActivity -> {
                host.setActionMode(true)
                host.setHeaderAnimating(true)
            }
            is GroupProfile_V2 -> host.setHeaderAnimating(true)
        }
        // Every row is bound again so that all of them show their check boxes.
        listView.adapter?.notifyDataSetChanged()
        // The pressed view is checked with animation right away; the new binding keeps it checked
        // through isChecked.
        setChecked(view, index, true)
        onSelectionChanged()
        return true
    }

    /** Tells the host how many messages are selected. */
    private fun onSelectionChanged() {
        // SharedMediaFragment gets the maps themselves and counts them again; the profiles get the
        // total, which they show through setUnreadCount.
        when (val host = parentFragment) {
            is SharedMediaFragment -> {
                host.setSelectedMessages(selectedMessages[0], selectedMessages[1])
                host.updateSelectedCount()
            }
            is UserProfileActivity -> host.setUnreadCount(selectedCount())
            is GroupProfile_V2 -> host.setUnreadCount(selectedCount())
        }
    }

    /** Clears the selection and leaves select mode (the cloud disk's stays on). */
    private fun cancelSelection() {
        // The maps are cleared in place, so a host that passed them in sees them empty too.
        selectedMessages[0].clear()
        selectedMessages[1].clear()
        when (val host = parentFragment) {
            is SharedMediaFragment -> {
                // The cloud disk stays in select mode, so its host only learns that nothing is
                // selected.
                if (fromMenu) {
                    host.setSelectedMessages(selectedMessages[0], selectedMessages[1])
                    host.updateSelectedCount()
                } else {
                    host.resetSelection()
                }
            }
            is UserProfileActivity -> host.updateHeaderAnimation(true)
            is GroupProfile_V2 -> host.updateHeaderAnimation(true)
        }
        if (!fromMenu) {
            selectMode = false
        }
        // Rebinds every row so the check boxes clear, or disappear when select mode has ended.
        listView.adapter?.notifyDataSetChanged()
    }

    // ---- taps on cells ----------------------------------------------------------------------

    fun onMediaSecondaryClick(cell: MediaGridLayout, messageObject: MessageObject?, index: Int) {
        // The grid's play tap always toggles, even outside select mode.
        toggleSelection(cell, messageObject, index)
    }

    /** A long press selects a photo or video; on a file, music or link row, or in a group's profile, it opens the message's action sheet. */
    fun onMediaLongClick(messageObject: MessageObject?, view: View, index: Int): Boolean {
        if (messageObject == null) {
            return false
        }
        // Example: a long press on a photo in a user's profile starts selecting, while the same
        // press in a group's profile opens the sheet. Once selecting, every long press goes to
        // startSelection.
        if ((!isGrid() || parentFragment is GroupProfile_V2) && !selectMode) {
            // The page itself is handed to the sheet; the section below holds the methods for its
            // choices.
            MediaActionSheet(context, parentFragment, dialogId, 0, classGuid, messageObject, this, mediaType, dialogId.toInt() > 0).show()
            return true
        }
        // Returns false when a selection is already running, leaving the press unhandled.
        return startSelection(view, messageObject, index)
    }

    // ---- one message's action sheet (MediaActionSheet) ---------------------------------------

    fun onSheetDismissed() {
        // Binds every row again after the sheet closes.
        listView.adapter?.notifyDataSetChanged()
    }

    /** The account's own messages can be deleted here. */
    fun canDeleteMessage(message: MessageObject?): Boolean = message != null && message.isOut

    fun copyMessageUrl(message: MessageObject?) {
        val webPage = message?.messageOwner?.media?.webpage
        // The preview's URL is preferred; without one, the message text is used.
        val link = if (webPage != null && !TextUtils.isEmpty(webPage.url)) webPage.url else message?.messageOwner?.message
        // Nothing is copied when neither is set.
        if (!TextUtils.isEmpty(link)) {
            AndroidUtilities.copyToClipboard(link)
        }
    }

    fun forwardMessage(message: MessageObject?) {
        if (message != null) {
            val side = if (message.dialogId == dialogId) 0 else 1
            // The message joins the selection, because onForwardClick reads only the selection. In
            // select mode, every other selected message goes along with it.
            selectedMessages[side][message.id] = message
            // onForwardClick builds its list before it opens the chat list, so the message stays
            // in the forward even after it is removed just below.
            onForwardClick()
            // Outside select mode the message is taken out again, leaving the selection as it was.
            if (!selectMode) {
                selectedMessages[side].remove(message.id)
            }
        }
    }

    fun deleteMessage(message: MessageObject?) {
        if (message != null) {
            val side = if (message.dialogId == dialogId) 0 else 1
            selectedMessages[side][message.id] = message
            // onDeleteClick copies the maps for its dialog, and confirming puts them back, so this
            // message is still deleted although it is removed right below.
            onDeleteClick(null)
            if (!selectMode) {
                selectedMessages[side].remove(message.id)
            }
        }
    }

    fun selectMessage(message: MessageObject?) {
        if (message != null) {
            // There is no view and the index is -1, so only the next binding shows the check.
            startSelection(null, message, -1)
        }
    }

    /** index is the message's place in the page's whole list (what the photo viewer pages through). */
    fun onMediaClick(index: Int, view: View, message: MessageObject?, a: Int) {
        // A slot without a message does nothing.
        if (message == null) {
            return
        }
        // While selecting, a tap toggles instead; a is the grid column, or -1 for row cells.
        if (isSelecting()) {
            toggleSelection(view, message, a)
            return
        }
        when (mediaType) {
            MediaDataController2.TYPE_PHOTO, MediaDataController2.TYPE_VIDEO -> {
                val viewer = PhotoViewer.getInstance()
                viewer.setParentActivity(parentFragment.parentActivity)
                viewer.setCurrentMediaType(mediaType)
                // The viewer gets the whole loaded list and the tapped message's place in it, so
                // it can page through the tab.
                viewer.openPhoto(mediaData.messages, index, dialogId, 0, PhotoViewer.PhotoViewerListener())
            }
            // The voice message is handed to MediaController together with the whole loaded list.
            MediaDataController2.TYPE_AUDIO -> MediaController.getInstance().playMessage(mediaData.messages, message)
            // Files and music go to openDocument below; a view that is not a SharedDocumentCell
            // becomes null there, which skips the download toggle.
            MediaDataController2.TYPE_LINK -> openLink(view, message)
            else -> openDocument(view as? SharedDocumentCell, message)
        }
    }

    private fun openLink(view: View?, message: MessageObject) {
        // Any exception while reading the preview or opening the URL is logged, and the tap then
        // does nothing.
        try {
            var link: String? = null
            val webPage = message.messageOwner.media?.webpage
            // An empty preview counts as no preview.
            if (webPage != null && webPage !is TLRPC.TL_webPageEmpty) {
                // A page with an embed opens in the preview, any other in the browser.
                if (!TextUtils.isEmpty(webPage.embed_url)) {
                    openWebPage(webPage)
                    return
                }
                link = webPage.url
            }
            // Without a usable preview, the cell's first link opens. When no cell is given, as
            // from onOpenClick, nothing opens.
            if (link == null && view is SharedLinkCell) {
                link = view.getLinkAt(0)
            }
            if (link != null) {
                BrowserUtils.openUrl(context, link)
            }
        } catch (e: Exception) {
            FileLog.logException(e)
        }
    }

    fun openWebPage(webPage: TLRPC.WebPage) {
        // All fields the preview needs come from the web page, including the embed's size.
        WebPagePreview.show(parentFragment.parentActivity, webPage.site_name, webPage.description, webPage.url, webPage.embed_url, webPage.embed_width, webPage.embed_height)
    }

    private fun fileOf(message: MessageObject): File? {
        // A file the account sent keeps its local path, and that copy is used while it still
        // exists.
        var file: File? = if (TextUtils.isEmpty(message.messageOwner.attachPath)) null else File(message.messageOwner.attachPath)
        if (file == null || !file.exists()) {
            // Otherwise the loader's path is used; that file may not exist yet, which every caller
            // checks.
            file = FileLoader.getPathToMessage(message.messageOwner)
        }
        return file
    }

    /**
     * Music plays; a file on the device opens in another app; a missing file starts downloading,
     * and a second tap while it downloads cancels it.
     */
    private fun openDocument(cell: SharedDocumentCell?, message: MessageObject) {
        // The cell's own state decides: a first tap on a missing file starts the download, a
        // second tap cancels it.
        if (cell != null && cell.isFileMissing) {
            if (!cell.isDownloadPending) {
                parentFragment.fileLoader.loadFile(message.document, true, 0)
                cell.setDownloadPending()
            } else {
                parentFragment.fileLoader.cancelFile(message.document)
            }
            // Redraws the cell's download state after either choice.
            cell.updateDownloadState()
            return
        }
        // Music is played first; if playback does not start, the file is opened like any other.
        if (message.isMusic && MediaController.getInstance().playMessage(mediaData.messages, message)) {
            return
        }
        // Without an activity there is nothing to start an app from.
        val activity = parentFragment.parentActivity ?: return
        val file = fileOf(message)
        // A missing file does nothing here; downloads are only offered through the cell above.
        if (file == null || !file.exists()) {
            return
        }
        // Example: "Report.PDF" gives the extension "pdf", which the platform's MimeTypeMap maps
        // to application/pdf. A name without a dot skips to the document's own MIME type, and an
        // empty one falls back to text/plain.
        val fileName = FileLoader.getAttachFileName(message.document) ?: ""
        var mimeType: String? = null
        val dot = fileName.lastIndexOf('.')
        if (dot != -1) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).lowercase())
        }
        if (mimeType == null) {
            mimeType = message.document?.mime_type?.takeIf { it.isNotEmpty() }
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // Gives the receiving app read access to the content Uri.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The file is sent as a FileProvider content Uri. The authority must match a provider
            // declared in the manifest, or getUriForFile throws and the dialog below appears.
            intent.setDataAndType(FileProvider.getUriForFile(activity, "org.welnovel.messenger.web.provider", file), mimeType ?: "text/plain")
            activity.startActivityForResult(intent, 500)
        } catch (e: Exception) {
            // Reached when no app handles the type or the Uri cannot be built; the dialog names
            // the document's MIME type.
            val builder = AlertDialog2.AlertDialogBuilder(activity)
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
            builder.setMessage(LocaleController.formatString("NoHandleAppInstalled", R.string.NoHandleAppInstalled, message.document?.mime_type))
            parentFragment.showDialog(builder.create())
        }
    }

    // ---- actions of the host's bottom bar ---------------------------------------------------

    /** Opens the first selected message as a tap would, and ends the selection. */
    fun onOpenClick() {
        // The first entry of selectedList, which is the migrated chat's lowest id when that chat
        // has any selected.
        val message = selectedList().firstOrNull()
        if (message == null) {
            AndroidUtilities.showToast(LocaleController.getString("NoContentForward", R.string.NoContentForward))
            return
        }
        // The selection ends first; otherwise isSelecting would make onMediaClick toggle the
        // message instead of opening it.
        cancelSelection()
        // The page is passed as the view, so no cell is involved: documents skip the download
        // toggle, and links without a preview open nothing.
        onMediaClick(mediaData.messages.indexOf(message), this, message, -1)
    }

    /**
     * Shares the selection with other apps: links as text, media as files; files not on the device
     * yet are downloaded first, one after another.
     */
    fun onShareClick() {
        val messages = selectedList()
        if (messages.isEmpty()) {
            AndroidUtilities.showToast(LocaleController.getString("NoContentForward", R.string.NoContentForward))
            return
        }
        // Links are shared as text and need no files.
        if (mediaType != MediaDataController2.TYPE_LINK) {
            // Drops anything a previous share left behind.
            pendingDownloads.clear()
            for (message in messages) {
                val file = fileOf(message)
                // Keyed by file name, which has to match the name fileDidLoad reports. Two
                // messages with the same file name share one entry.
                if (file != null && !file.exists()) {
                    pendingDownloads[file.name] = message
                }
            }
            if (pendingDownloads.isNotEmpty()) {
                // Only the first download starts here; didReceivedNotification starts the rest and
                // finally calls shareSelected.
                parentFragment.fileLoader.startDownload(pendingDownloads.values.first().messageOwner)
                return
            }
        }
        // Links, or files that are all on the device already.
        shareSelected()
    }

    private fun shareSelected() {
        val activity = parentFragment.parentActivity ?: return
        // The selection is read again, since it may have changed while files were downloading.
        val messages = selectedList()
        if (messages.isEmpty()) {
            return
        }
        if (mediaType == MediaDataController2.TYPE_LINK) {
            val text = StringBuilder()
            for (message in messages) {
                if (message.messageText != null) {
                    // One line per message; messages without text are left out.
                    text.append(message.messageText).append('\n')
                }
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text.toString())
            // The chooser is started with a new-task flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile)))
        } else {
            // Media are shared as files through FileShareHelper.
            FileShareHelper.shareMessages(activity, messages, null)
        }
        // In both cases the selection ends once the share has been started.
        cancelSelection()
    }

    /** Asks, then deletes the selected messages. */
    @Suppress("UNUSED_PARAMETER")
    fun onDeleteClick(view: View?) {
        val activity = parentFragment.parentActivity ?: return
        // With nothing selected, a toast replaces the dialog.
        if (selectedCount() == 0) {
            AndroidUtilities.showToast(LocaleController.getString("NoContentDelete", R.string.NoContentDelete))
            return
        }
        // selected in shared media: its dialog, which may also delete them for the other side
        if (selectMode && parentFragment is SharedMediaFragment) {
            parentFragment.showDeleteDialog()
            return
        }
        val builder = AlertDialog2.AlertDialogBuilder(activity)
        builder.setTitle(LocaleController.getString("DeleteChatUser", R.string.DeleteChatUser))
        builder.setMessage(LocaleController.formatString("AreYouSureDeleteMessagesText", R.string.AreYouSureDeleteMessagesText))
        // Copies are taken now, and the OK button puts them back before deleting. So the messages
        // selected when the dialog opened are deleted even if the maps were emptied in between, as
        // deleteMessage does right after calling this.
        val chosen = arrayOf(HashMap(selectedMessages[0]), HashMap(selectedMessages[1]))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
            selectedMessages[0].putAll(chosen[0])
            selectedMessages[1].putAll(chosen[1])
            deleteSelected()
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        parentFragment.showDialog(builder.create())
    }

    private fun deleteSelected() {
        val controller = parentFragment.messagesController
        // An encrypted chat (low 32 bits 0) has its id in the high 32 bits.
        val encryptedChat = if (dialogId.toInt() == 0) controller.getEncryptedChat((dialogId shr 32).toInt()) else null
        // The migrated chat goes first, then this chat; each side with a selection gets one
        // deleteMessages call.
        for (a in 1 downTo 0) {
            val ids = ArrayList(selectedMessages[a].keys)
            if (ids.isEmpty()) {
                continue
            }
            // The channel id of the side's first message is used for that side's whole list; it is
            // 0 when that message has no to_id.
            val channelId = selectedMessages[a][ids[0]]!!.messageOwner.to_id?.channel_id ?: 0
            var randomIds: ArrayList<Long>? = null
            // Encrypted chats also pass random ids; messages whose random id is 0 are left out of
            // that list.
            if (encryptedChat != null) {
                randomIds = ArrayList()
                for (message in selectedMessages[a].values) {
                    if (message.messageOwner.random_id != 0L) {
                        randomIds.add(message.messageOwner.random_id)
                    }
                }
            }
            controller.deleteMessages(ids, randomIds, encryptedChat, channelId, false)
        }
        // The selection ends as soon as the deletions have been requested.
        cancelSelection()
    }

    /** Forwards the selection to the chats picked in the chat list. */
    fun onForwardClick() {
        // Only messages with positive ids are forwarded; when none remain, a toast says so.
        val messages = selectedList().filter { it.id > 0 }
        if (messages.isEmpty()) {
            AndroidUtilities.showToast(LocaleController.getString("NoContentForward", R.string.NoContentForward))
            return
        }
        val args = Bundle()
        // The chat list opens only for picking target chats.
        args.putBoolean("onlySelect", true)
        args.putInt("dialogsType", 3)
        val fragment = DialogsActivity(args)
        // Runs once chats are picked, with their dialog ids.
        fragment.setDelegate { dialogsActivity, dids, _, _ ->
            for (did in dids) {
                // Each target gets its own copy of the list, so the same messages go to every
                // picked chat.
                parentFragment.sendMessagesHelper.forwardMessages(ArrayList(messages), did)
            }
            // The chat list closes and the selection ends after the forwards have been sent.
            dialogsActivity.finishFragment()
            cancelSelection()
        }
        parentFragment.presentFragment(fragment)
    }

    // ---- search -----------------------------------------------------------------------------

    /** Whether the page takes a search: files, music and links can be searched by name and text. */
    fun isSearching(): Boolean = mediaType == MediaDataController2.TYPE_FILE || mediaType == MediaDataController2.TYPE_MUSIC ||
        mediaType == MediaDataController2.TYPE_LINK

    /** Whether the list shows search results. */
    fun isSearchMode(): Boolean = searching

    /** The search field opened: the list shows the results for the text typed. */
    fun onPageShow() {
        // Other tabs ignore the search field.
        if (!isSearching()) {
            return
        }
        searching = true
        // The results replace the full list at once, filtered by whatever query is already stored.
        listView.adapter = searchAdapter
        runSearch()
    }

    /** The search field closed: the full list again. */
    fun onPageHide() {
        searching = false
        searchQuery = ""
        searchResults.clear()
        // The full list returns, and update recounts it and restores the empty view's text.
        listView.adapter = listAdapter
        listAdapter.update()
    }

    /** A new search starts: the last one's text and results go. */
    fun onPageDestroy() {
        // The page stays in search mode with an empty list until text is typed.
        searchQuery = ""
        searchResults.clear()
        searchAdapter.notifyDataSetChanged()
    }

    fun onSearch(text: String?) {
        // Null becomes an empty query, and surrounding spaces are trimmed.
        searchQuery = text?.trim() ?: ""
        // Outside search mode the text is only stored, and onPageShow uses it later.
        if (searching) {
            runSearch()
        }
    }

    /** Finds the loaded messages whose file name, text or link holds the query. */
    private fun runSearch() {
        searchResults.clear()
        // An empty query finds nothing and hides the empty view.
        if (searchQuery.isNotEmpty()) {
            val query = searchQuery.lowercase()
            // Only messages already loaded are searched; older messages appear only after the full
            // list has loaded more pages.
            for (message in mediaData.messages) {
                val webPage = message.messageOwner.media?.webpage
                val texts = arrayOf(message.fileName, message.messageOwner.message, message.messageText?.toString(), webPage?.url, webPage?.title)
                // Example: the query "Pdf" becomes "pdf" and matches a file named report.PDF.
                if (texts.any { it != null && it.lowercase().contains(query) }) {
                    searchResults.add(message)
                }
            }
        }
        searchAdapter.notifyDataSetChanged()
        // The no-result text replaces the tab's own text; update sets the tab's text back when the
        // full list is empty.
        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult))
        emptyView.visibility = if (searchResults.isEmpty() && searchQuery.isNotEmpty()) View.VISIBLE else View.GONE
    }

    // ---- lists ------------------------------------------------------------------------------

    /** A section header's day and its count text. */
    private fun headerText(message: MessageObject, count: Int): Pair<String, String> {
        // The message date is in seconds, so it is multiplied by 1000 for milliseconds, then
        // formatted as a day and uppercased.
        val title = LocaleController.getInstance().formatterDay.format(message.messageOwner.date.toLong() * 1000).uppercase()
        val value = when (mediaType) {
            // Photos, links and documents use a plural string when the count is above one; video,
            // music and audio always use the same string.
            MediaDataController2.TYPE_PHOTO -> if (count > 1) LocaleController.getString("CountPhotos", R.string.CountPhotos) else LocaleController.getString("CountPhoto", R.string.CountPhoto)
            MediaDataController2.TYPE_VIDEO -> LocaleController.getString("CountVideo", R.string.CountVideo)
            MediaDataController2.TYPE_MUSIC -> LocaleController.getString("CountMusic", R.string.CountMusic)
            MediaDataController2.TYPE_AUDIO -> LocaleController.getString("CountAudio", R.string.CountAudio)
            MediaDataController2.TYPE_LINK -> if (count > 1) LocaleController.getString("CountLinks", R.string.CountLinks) else LocaleController.getString("CountLink", R.string.CountLink)
            else -> if (count > 1) LocaleController.getString("CountDocuments", R.string.CountDocuments) else LocaleController.getString("CountDocument", R.string.CountDocument)
        }
        // The chosen string is formatted with count, so it must hold exactly one format specifier
        // for it.
        return Pair(title, String.format(value, count))
    }

    private fun isChecked(message: MessageObject): Boolean =
        selectedMessages[if (message.dialogId == dialogId) 0 else 1].containsKey(message.id)

    /**
     * Link and document cells get the same wiring. Listeners are set again on every binding
     * because recycled holders still carry the previous message's.
     */
    private fun bindDocumentRow(holder: RecyclerView.ViewHolder, message: MessageObject, divider: Boolean) {
        val view = holder.itemView
        if (view is SharedLinkCell) {
            view.setMessageInSelectMode(selectMode, message, divider)
            view.setChecked(selectMode && isChecked(message), false)
            view.setCheckClickListener { toggleSelection(view, message, -1) }
            // The index comes from the whole loaded list, for search rows as well.
            view.setOnClickListener { onMediaClick(mediaData.messages.indexOf(message), view, message, -1) }
            view.setOnLongClickListener { onMediaLongClick(message, view, -1) }
        } else if (view is SharedDocumentCell) {
            view.setMessageInSelectMode(selectMode, message, divider)
            view.setChecked(selectMode && isChecked(message), false)
            view.setCheckClickListener { toggleSelection(view, message, -1) }
            view.setOnClickListener { onMediaClick(mediaData.messages.indexOf(message), view, message, -1) }
            view.setOnLongClickListener { onMediaLongClick(message, view, -1) }
        }
    }

    /**
     * One factory serves both adapters.
     */
    private fun createRow(viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_HEADER -> MessageViewHolder(HeaderCell(context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
        // Taps on grid slots come back through MessageCellListener.
        VIEW_GRID -> MediaViewHolder(MediaGridLayout(context).apply { setDelegate(MessageCellListener(this@ScrollablePage)) })
        // The check box sits at the end; the last argument is true only on the music tab.
        VIEW_DOCUMENT -> DocumentViewHolder(SharedDocumentCell(context, SharedDocumentCell.TYPE_CHECKBOX_END, 0, mediaType == MediaDataController2.TYPE_MUSIC))
        VIEW_LINK -> WebPageViewHolder(SharedLinkCell(context).apply { setDelegate(WebPageCellListener(this@ScrollablePage)); layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
        // Search rows get the delegate that stays enabled in search mode even during a selection.
        VIEW_LINK_FOUND -> WebPageViewHolderAlt(SharedLinkCell(context).apply { setDelegate(WebPageCellListenerAlt(this@ScrollablePage)); layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
        else -> MessageViewHolder(LoadingView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f))
        })
    }

    /**
     * The page's messages in day sections: a header row, then rows of columnsCount media (photos,
     * videos) or one message a row; while more can load, a last row with a spinner (lists only).
     */
    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), FastScrollAdapter {
        /**
         * The row total cached by update. getItemCount returns it, so every data change has to go
         * through update.
         */
        private var count = 0

        /**
         * Section index to key to list; the keys and the map must agree, or the !! throws.
         */
        private fun section(index: Int): ArrayList<MessageObject> = mediaData.sections[mediaData.sectionKeys[index]]!!

        /**
         * Lists add one section for the spinner when they have rows and more can load; grids never
         * do.
         */
        override fun getSectionCount(): Int = mediaData.sectionKeys.size +
            if (!isGrid() && mediaData.sectionKeys.isNotEmpty() && !mediaData.endReached[0]) 1 else 0

        override fun getRowsInSection(section: Int): Int {
            // The spinner section is a single row.
            if (section >= mediaData.sectionKeys.size) {
                return 1
            }
            val size = section(section).size
            // Example: 9 photos give a header plus (9 + 3) / 4 = 3 rows, so 4 rows; 9 files give
            // 10 rows.
            return 1 + if (isGrid()) (size + columnsCount - 1) / columnsCount else size
        }

        /**
         * Sums the rows of all earlier sections again on every call.
         */
        override fun getSectionOffset(section: Int): Int {
            var offset = 0
            for (i in 0 until section) {
                offset += getRowsInSection(i)
            }
            return offset
        }

        override fun getSectionForPosition(position: Int): Int {
            // Positions outside the cached count belong to no section.
            if (position < 0 || position >= count) {
                return -1
            }
            var rows = 0
            // Example: with sections of 4 and 3 rows, positions 0 to 3 are in section 0 and
            // positions 4 to 6 in section 1.
            for (i in 0 until getSectionCount()) {
                rows += getRowsInSection(i)
                if (position < rows) {
                    return i
                }
            }
            return -1
        }

        /**
         * Row 0 of each section is its header.
         */
        override fun getRowInSection(position: Int): Int = position - getSectionOffset(getSectionForPosition(position))

        /** Keeps the first visible section's header showing its day after a scroll. */
        override fun refreshFirstSection() {
            val section = getSectionForPosition(layoutManager.findFirstVisibleItemPosition())
            // Nothing is visible, or the first visible row is the spinner.
            if (section < 0 || section >= mediaData.sectionKeys.size) {
                return
            }
            // Binds that section's header row again.
            notifyItemChanged(getSectionOffset(section))
        }

        /** Counts the rows again after the data changed, and shows the empty view or the spinner. */
        fun update() {
            var rows = 0
            for (i in 0 until getSectionCount()) {
                rows += getRowsInSection(i)
            }
            count = rows
            // While searching, runSearch controls the empty view.
            if (!searching) {
                if (count == 0) {
                    emptyView.visibility = View.VISIBLE
                    // An empty list shows the spinner during a load and the tab's text otherwise.
                    if (mediaData.loading) {
                        emptyView.showLoading()
                    } else {
                        emptyView.setText(emptyText())
                    }
                } else {
                    emptyView.visibility = View.GONE
                }
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = count

        override fun getItemViewType(position: Int): Int {
            val section = getSectionForPosition(position)
            // A section past the last key is the spinner.
            if (section >= mediaData.sectionKeys.size) {
                return VIEW_LOADING
            }
            if (getRowInSection(position) == 0) {
                return VIEW_HEADER
            }
            // Links and documents differ only by tab type.
            return when {
                isGrid() -> VIEW_GRID
                mediaType == MediaDataController2.TYPE_LINK -> VIEW_LINK
                else -> VIEW_DOCUMENT
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createRow(viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val section = getSectionForPosition(position)
            // The spinner row and out-of-range positions need no binding.
            if (section < 0 || section >= mediaData.sectionKeys.size) {
                return
            }
            val messages = section(section)
            val row = getRowInSection(position)
            when (val view = holder.itemView) {
                is HeaderCell -> {
                    // The header shows the first message's day and the number of messages in the
                    // section.
                    val (title, value) = headerText(messages[0], messages.size)
                    view.setTitleAndValue(title, value)
                }
                is MediaGridLayout -> {
                    // The cloud disk's grid hides the play icon.
                    view.setHidePlayIcon(fromMenu)
                    view.setItemCount(columnsCount)
                    // Only the first grid row under a header is marked as the top row.
                    view.setTopRow(row == 1)
                    for (i in 0 until columnsCount) {
                        // Row r (from 1 under the header), column i: message (r - 1) * columns + i.
                        val index = (row - 1) * columnsCount + i
                        // A section's last row may be short, and its empty slots are bound with
                        // null.
                        if (index < messages.size) {
                            val message = messages[index]
                            // Each slot gets the message's place in the whole loaded list, which
                            // is the index the photo viewer opens at.
                            view.bindMessage(i, mediaData.messages.indexOf(message), message)
                            // Checks only show in select mode.
                            view.setItemSelection(selectMode, i, selectMode && isChecked(message), false)
                        } else {
                            view.bindMessage(i, index, null)
                        }
                    }
                    view.requestLayout()
                }
                else -> {
                    // A divider under every row but a section's last; the very last keeps it while
                    // more is loading.
                    val divider = row != messages.size || section == mediaData.sectionKeys.size - 1 && mediaData.loading
                    // row - 1 because row 0 is the header.
                    bindDocumentRow(holder, messages[row - 1], divider)
                }
            }
        }
    }

    /** The messages found by the search, one a row. */
    private inner class SearchResultsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = searchResults.size

        /**
         * Link results use the search delegate's row type.
         */
        override fun getItemViewType(position: Int): Int =
            if (mediaType == MediaDataController2.TYPE_LINK) VIEW_LINK_FOUND else VIEW_DOCUMENT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createRow(viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every result except the last has a divider.
            bindDocumentRow(holder, searchResults[position], position != searchResults.size - 1)
        }
    }

    /**
     * Row types shared by createRow and both adapters.
     */
    companion object {
        private const val VIEW_HEADER = 0
        private const val VIEW_GRID = 1
        private const val VIEW_DOCUMENT = 2
        private const val VIEW_LINK = 3
        private const val VIEW_LINK_FOUND = 4
        private const val VIEW_LOADING = 5
    }

    // ---- nested classes ---------------------------------------------------------------------

    private object NoOpActionAlt : () -> Unit {
        override fun invoke() {
        }
    }

    private object NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Passes the grid cell's taps on to the page: index is the message's place in the whole list,
     * i the column.
     */
    class MessageCellListener(val scrollablePage: ScrollablePage) : MediaGridLayout.MediaItemListener {
        override fun onPlayClick(cell: MediaGridLayout, index: Int, messageObject: MessageObject?, i: Int) {
            // A play-icon tap toggles the selection.
            scrollablePage.onMediaSecondaryClick(cell, messageObject, i)
        }

        override fun onItemClick(cell: MediaGridLayout, index: Int, messageObject: MessageObject?, i: Int) {
            scrollablePage.onMediaClick(index, cell, messageObject, i)
        }

        override fun onItemLongClick(cell: MediaGridLayout, index: Int, messageObject: MessageObject?, i: Int): Boolean = scrollablePage.onMediaLongClick(messageObject, cell, i)

    }

    class WebPageCellListenerAlt(val scrollablePage: ScrollablePage) : SharedLinkCellDelegates.Delegate {
        /**
         * Previews stay clickable in search results even during a selection.
         */
        override fun isEnabled(): Boolean = !scrollablePage.isSelecting() || scrollablePage.isSearchMode()

        override fun onWebPageClick(webPage: TLRPC.WebPage) {
            scrollablePage.openWebPage(webPage)
        }
    }

    class WebPageCellListener(val scrollablePage: ScrollablePage) : SharedLinkCellDelegates.Delegate {
        /**
         * Disabled while selecting, so a tap on a preview does not open it.
         */
        override fun isEnabled(): Boolean = !scrollablePage.isSelecting()

        override fun onWebPageClick(webPage: TLRPC.WebPage) {
            scrollablePage.openWebPage(webPage)
        }
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ChatRecyclerView(context: Context) : RecyclerView(context) {
        // Lets a fast-scroll adapter react to being attached to this list.
        override fun setAdapter(adapter: Adapter<*>?) {
            // The adapter is attached before onAdapterSet runs.
            super.setAdapter(adapter)

            if (adapter is FastScrollAdapter) {
                adapter.onAdapterSet()
            }
        }
    }

    class WebPageViewHolderAlt(view: View) : RecyclerView.ViewHolder(view)

    class WebPageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The bar under a profile's pages while messages are selected: open, share, delete and forward
     * (item positions 0 to 3 to the listener), a search button (4, hidden unless asked for) and, on
     * the left, how many are selected. It grows to 48 dp on expand and shrinks away on collapse.
     */
    class BottomMenuView(context: Context) : FrameLayout(context), View.OnClickListener {
        private val countView = TextView(context)
        private val searchButton = ImageView(context)
        /**
         * The order of this list gives each button its position for the listener.
         */
        private val buttons = ArrayList<View>()
        private var onItemClickListener: AdapterView.OnItemClickListener? = null
        /**
         * The running height animation, cancelled whenever a new height is set.
         */
        private var animator: ValueAnimator? = null
        /**
         * The state the bar is in, or is animating toward.
         */
        private var expanded = false

        init {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            countView.setTextColor(Theme.getColor("key_global_light_color"))
            // Hidden here; the host shows it through getLeftView.
            countView.visibility = View.GONE
            // Weight 1 takes the free width and pushes the buttons to the right.
            row.addView(countView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
            // Open, share, delete and forward, in positions 0 to 3.
            for (icon in intArrayOf(R.drawable.btn_chatfiles_open, R.drawable.btn_chatfiles_share, R.drawable.btn_chatfiles_dele, R.drawable.btn_a_send_58x58)) {
                buttons.add(addButton(row, icon))
            }
            searchButton.visibility = View.GONE
            // Added last, so its position is 4.
            buttons.add(searchButton)
            setupButton(row, searchButton, R.drawable.icon_nav_search)
            addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48))
        }

        private fun addButton(row: LinearLayout, icon: Int): ImageView {
            val button = ImageView(context)
            setupButton(row, button, icon)
            return button
        }

        /**
         * Every button is 48 by 48 and reports to onClick.
         */
        private fun setupButton(row: LinearLayout, button: ImageView, icon: Int) {
            button.scaleType = ImageView.ScaleType.CENTER_INSIDE
            button.setImageResource(icon)
            button.setOnClickListener(this)
            row.addView(button, LayoutHelper.createLinear(48, 48))
        }

        override fun onClick(v: View) {
            // The position within buttons; a view that is not in the list is ignored.
            val position = buttons.indexOf(v)
            if (position != -1) {
                // Called without an AdapterView; the id equals the position.
                onItemClickListener?.onItemClick(null, v, position, position.toLong())
            }
        }

        fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
            onItemClickListener = listener
        }

        /** The selected count's text on the left. */
        fun getLeftView(): View = countView

        fun getSearchView(): View = searchButton

        fun setCount(count: Int) {
            val countText = count.toString()
            // A count above 1 uses the plural string; 0 and 1 use the singular one.
            countView.text = if (count > 1) LocaleController.formatString("CountForFile", R.string.CountForFile, countText)
            else LocaleController.formatString("CountForOneFile", R.string.CountForOneFile, countText)
        }

        fun setVisible(visible: Boolean) {
            // Cancels first so that a running animation cannot overwrite the height set now.
            animator?.cancel()
            expanded = visible
            // Jumps straight to 48 dp or 0, without animation.
            setHeight(if (visible) AndroidUtilities.dp(48f) else 0)
        }

        fun isExpanded(): Boolean = expanded

        fun expand(animated: Boolean) {
            animateTo(true, animated)
        }

        fun collapse(animated: Boolean) {
            animateTo(false, animated)
        }

        private fun animateTo(show: Boolean, animated: Boolean) {
            // Already at, or heading toward, that state.
            if (expanded == show) {
                return
            }
            if (!animated) {
                setVisible(show)
                return
            }
            // Set at the start, so a call in the other direction mid-animation reverses from the
            // current height.
            expanded = show
            animator?.cancel()
            // Starts from the current height when it is a real size. MATCH_PARENT and WRAP_CONTENT
            // are negative, so then it starts from the fully closed or fully open height.
            val from = layoutParams?.height?.takeIf { it >= 0 } ?: if (show) 0 else AndroidUtilities.dp(48f)
            // 200 ms from the start height to 48 dp or 0.
            animator = ValueAnimator.ofInt(from, if (show) AndroidUtilities.dp(48f) else 0).setDuration(200).apply {
                addUpdateListener { setHeight(it.animatedValue as Int) }
                start()
            }
        }

        private fun setHeight(height: Int) {
            // When the view has no parameters yet, new ones are made with this height.
            val params = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            params.height = height
            // Setting the parameters again makes the view lay itself out with the new height.
            layoutParams = params
        }
    }
}
