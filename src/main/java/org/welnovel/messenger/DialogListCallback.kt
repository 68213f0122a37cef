package org.welnovel.messenger

import org.welnovel.tgnet.TLRPC

/**
 * What DialogActions tells the chat list after an action; the list does the confirmed deletes and
 * history clears itself. Every callback has a default body, so a list overrides what it needs.
 */
interface DialogListCallback {
    fun onGroupCreated() {}

    fun onDialogsDeleted() {}

    fun onDialogsLeft() {}

    fun onDeleteCanceled() {}

    fun onDialogsMovedToFolder(dids: ArrayList<Long>) {}

    fun onDialogsRemovedFromFolder() {}

    /** The clear-history alert was confirmed; with both, for the other side too. */
    fun onClearHistory(both: Boolean) {}

    /** The delete alert was confirmed for these dialogs and ads; with both, for the other side too. */
    fun onDeleteConfirmed(dids: ArrayList<Long>, ads: ArrayList<TLRPC.DialogAd>, both: Boolean) {}

    /**
     * Both lists may be null, unlike in onDeleteConfirmed, so implementations must handle null
     * dids and ads.
     */
    fun onDialogsChanged(dids: ArrayList<Long>?, ads: ArrayList<TLRPC.DialogAd>?, invalidate: Boolean) {}

    fun onDialogsRead() {}

    fun onDialogsMarkedUnread() {}

    fun onMuteChanged() {}

    fun onAddMembersOpened() {}

    fun onHistoryCleared() {}

    fun onPinnedChanged() {}
}
