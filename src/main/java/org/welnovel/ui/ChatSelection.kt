/*
 * Extension functions on ChatActivity manage message selection for reports, the fraud-alert banner
 * and the chat list's top padding. Selection lives in two parallel buckets, indices 0 and 1, each
 * holding ids, groups and flags. clearSelectionAndSend copies ids from both buckets, wipes the
 * selection, then opens a report screen through sendSelectedIds. updateFraudView expands or
 * collapses the banner and passes checkListViewPaddings as the animation callback; that call
 * reapplies padding from the header height and moves the fraud container below the header.
 */
package org.welnovel.ui

import android.view.Gravity
import android.widget.FrameLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.Report
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.myviews.ActionDialogView
import org.welnovel.tgnet.ApiTypes

/**
 * Cap on the combined size of both selection buckets, checked by checkSelectedOversize.
 */
private val MAX_SELECTED = 100

// True when the alert targets the open private chat (type 0) or the open group/channel (type 1).
fun ChatActivity.isAlertForChat(alert: ApiTypes.FraudAlert): Boolean {
    if (currentUser != null && currentUser!!.id == alert.peer.user_id && alert.type == 0) {
        return true
    }
    return currentChat != null && alert.type == 1 && (ChatObject.isChannel(currentChat) &&
            alert.peer.channel_id == currentChat!!.id ||
            !ChatObject.isChannel(currentChat) && alert.peer.chat_id == currentChat!!.id)
}

fun ChatActivity.checkListViewPaddings() {
    // Posts the work to the UI thread instead of running it inline.
    AndroidUtilities.runOnUIThread {
        applyListViewPaddings()
    }
}

private fun ChatActivity.applyListViewPaddings() {
    try {
        // When no item is visible this is -1, so the offset stays 0 and no scroll is restored.
        val position = chatLayoutManager.findFirstVisibleItemPosition()
        val topchatId =
            if (position != -1) {
                chatLayoutManager.findViewByPosition(position)
            } else {
                null
            }
        // Example: a list height of 1000, a top item bottom of 900 and a bottom padding of 6 give
        // an offset of 94.
        val offset = if (topchatId != null) chatListView.measuredHeight - topchatId.bottom - chatListView.paddingBottom else 0
        val widthRecyclerView = AndroidUtilities.dp(4f)
        val widthHeaderView = headerView.measuredHeight
        // Skips all work when the padding already matches, so repeated calls with an unchanged
        // header height do nothing.
        if (chatListView.paddingTop != widthRecyclerView + widthHeaderView) {
            chatListView.setPadding(0, widthRecyclerView + widthHeaderView, 0, AndroidUtilities.dp(3f))
            (flFraud.layoutParams as FrameLayout.LayoutParams).topMargin = widthHeaderView + widthRecyclerView
            // Reassigning the params is what makes the changed top margin take effect.
            flFraud.layoutParams = (flFraud.layoutParams as FrameLayout.LayoutParams)
            chatListView.setTopGlowOffset(widthHeaderView)
            // Keep the first visible item in place after the padding change
            if (position != -1) {
                chatLayoutManager.scrollToPositionWithOffset(position, offset)
            }
        }
    } catch (e: Exception) {
        // Any failure while measuring or re-laying out is logged and swallowed.
        FileLog.e(e)
    }
}

fun ChatActivity.checkSelectedOversize(): Boolean {
    // Returns true after showing the dialog when the total reaches the cap. For example, 60 + 40 =
    // 100 is not below 100, so the dialog appears.
    val ok = (selectedMessageIds[0].size + selectedMessageIds[1].size) < MAX_SELECTED
    if (!ok) {
        val dialogView = ActionDialogView(parentActivity)
            .showLeftOnly()
            .setMessage(String.format(LocaleController.getString("SelectMessagesOversize", R.string.SelectMessagesOversize), MAX_SELECTED))
            .setMessageGravity(Gravity.CENTER)
            .setRightButton(LocaleController.getString("OK", R.string.OK)) { dismissCurrentDialog() }
        showDialog(AlertDialog2.AlertDialogBuilder(parentActivity).setView(dialogView).create())
    }
    return !ok
}

fun ChatActivity.clearSelection() {
    for (a in 1 downTo 0) {
        selectedMessageIds[a].clear()
        selectedMessageGroups[a].clear()
        selectedMessageFlags[a].clear()
    }
    // The counters are reset so they agree with the now-empty collections.
    selectedGroupCount = 0
    selectedTotalCount = 0
    pendingSelection.clear()
}

fun ChatActivity.clearSelectionAndSend() {
    val messageIds = arrayListOf<Int>()
    selectedMessageIds.forEach { messageIds.addAll(it.keys) }
    // If nothing is selected, the single selectedMessage is used instead. If that is also null, a
    // report still opens with an empty list.
    if (messageIds.isEmpty()) {
        selectedMessage?.let { messageIds.add(it.id) }
    }
    // Clearing is safe here because the ids were already copied into a new list.
    clearSelection()
    sendSelectedIds(messageIds)
}

@JvmOverloads
fun ChatActivity.sendSelectedIds(messageIds: ArrayList<Int> = arrayListOf()) {
    // Uses the user id when a user is open, otherwise the chat id, otherwise 0.
    val did = if (currentUser != null) currentUser!!.id else currentChat?.id ?: 0
    // 1 = user, 2 = chat
    val entityType = if (currentUser != null) 1 else 2
    // 3 = channel, 2 = group, 0 = none
    val kind = if (currentChat != null) if (ChatObject.isChannel(currentChat!!)) 3 else 2 else 0
    val req = Report(did.toString(), entityType, kind, messageIds)
    presentFragment(AndroidUtilities.createReportFragment(req))
}

fun ChatActivity.updateFraudView() {
    // The banner shows only when there is no fraudLock and the alert is present, not the empty
    // type and not closed. Every other case collapses it.
    if (fraudLock == null && fraudAlert != null && fraudAlert !is ApiTypes.FraudAlertEmpty && !fraudAlert!!.closed) {
        fraudFloatView.bindFraud(fraudAlert!!)
        fraudFloatView.animateExpand(true) {
            checkListViewPaddings()
        }
    } else {
        fraudFloatView.animateCollapse(true) {
            checkListViewPaddings()
        }
    }
}
