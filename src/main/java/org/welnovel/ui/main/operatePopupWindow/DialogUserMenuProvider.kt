/*
 * Builds the popup menu for a one-to-one user dialog as (label, icon, click listener) triples.
 * Like the chat provider, it reads state once, creates every candidate item, then adds a subset in
 * a fixed order. Besides the archive, delete, mute, read and pin items, it can offer report,
 * create-group-with-user and private-chat entries. These depend on whether the user is plain, a
 * contact, a service or self user, and whether getEncryptedChat returns a result for the dialog.
 * Listeners forward to private helpers that call the fragment's dialogActions or show a report
 * dialog.
 */
package org.welnovel.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.DialogObject
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.Report
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme

class DialogUserMenuProvider : PopupItemProvider{

    /**
     * Returns an empty list when currentUser is null. Otherwise delete and the mute, read and pin
     * toggles are always present, and up to four more items are added for archive, report, create
     * group and private chat.
     */
    override fun buildMenuItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ): ArrayList<Triple<String, Drawable, View.OnClickListener?>>? {

        baseFragment.prepareMenu()

        val menuItems = ArrayList<Triple<String, Drawable, View.OnClickListener?>>()

        // Single-id list shared by the archive, delete, read and pin listeners; a null dialog
        // gives a list holding 0.
        val jumpUserIds = ArrayList<Long>(1)
        jumpUserIds.add(dialog?.id ?: 0L)

        val isMute = baseFragment.messagesController.isDialogMuted(dialog?.id ?: 0L)
        val unread_count = dialog?.unread_count ?: 0
        // Kept nullable: SetToUnread is offered only when unread_mark is exactly false and
        // unread_count is 0, so a null dialog yields SetToRead. Pin likewise needs pinned exactly
        // false; otherwise Unpin is shown.
        val isMarkedAsUnread = dialog?.unread_mark
        val isTop = dialog?.pinned
        val isArchived = DialogObject.isArchivedDialog(dialog)
        // Each user flag defaults to false without a user, though that case returns before any
        // item is added.
        val isContact = currentUser?.contact ?: false
        val isService = currentUser != null && UserObjectUtils.isServiceUser(currentUser)
        val canArchive = !baseFragment.dialogActions.isServiceOrSelfDialog(dialog)
        val isSelf = currentUser != null && UserObjectUtils.isSelfUser(currentUser)
        val folderId = dialog?.folder_id ?: 0

        // A null dialog or id 0 skips the lookup. Otherwise the high 32 bits of the id are passed
        // on: id 5 shl 32 looks up 5, while any id below 2^32 looks up 0. A non-null result hides
        // the create-group and private-chat items.
        val participant = when {
            dialog == null || dialog.id == 0L -> null
            else -> baseFragment.messagesController.getEncryptedChat((dialog!!.id shr 32).toInt())
        }

        // Archive
        val archive =
            Triple(LocaleController.getString("Archive", R.string.Archive),
                Theme.archiveIcon,
                View.OnClickListener {
                    archiveDialog(baseFragment, folderId, jumpUserIds, it)
                })
        // unArchive
        val unarchive =
            Triple(LocaleController.getString("Unarchive", R.string.Unarchive),
                Theme.unarchiveIcon,
                View.OnClickListener {
                    unarchiveDialog(baseFragment, folderId, jumpUserIds, it)
                })
        // delete
        val delete =
            Triple(LocaleController.getString("Delete", R.string.Delete),
                Theme.deleteIcon,
                View.OnClickListener { deleteDialogs(baseFragment, jumpUserIds, it) })
        // report
        val report =
            Triple(LocaleController.getString("Report", R.string.Report),
                Theme.reportIcon,
                View.OnClickListener { reportUser(currentUser, baseFragment, it) })
        // mute
        val mute =
            Triple(LocaleController.getString("Mute", R.string.Mute),
                Theme.muteIcon,
                View.OnClickListener { muteDialog(baseFragment, dialog, it) })
        // unmute
        val unmute =
            Triple(LocaleController.getString("Unmute", R.string.Unmute),
                Theme.unmuteIcon,
                View.OnClickListener { unmuteDialog(baseFragment, dialog, it) })
        // unread
        val unread =
            Triple(LocaleController.getString("SetToUnread", R.string.SetToUnread),
                Theme.unreadIcon,
                View.OnClickListener { setDialogsUnread(baseFragment, jumpUserIds, it) })
        // read
        val read =
            Triple(LocaleController.getString("SetToRead", R.string.SetToRead),
                Theme.readIcon,
                View.OnClickListener { setDialogsRead(baseFragment, jumpUserIds,folderId, it) })
        // pin
        val pin =
            Triple(LocaleController.getString("PinToTop", R.string.PinToTop),
                Theme.pinIcon,
                View.OnClickListener { pinDialogs(baseFragment, jumpUserIds, it) })
        // unPin
        val unpin =
            Triple(LocaleController.getString("UnpinFromTop", R.string.UnpinFromTop),
                Theme.unpinIcon,
                View.OnClickListener { unpinDialogs(baseFragment, jumpUserIds, it) })
        // create group with user
        val formatArgs = arrayOf<Any?>(UserObjectUtils.getTruncatedName(currentUser, 4))
        // The localized title is used as a format string with one argument, the user's name
        // truncated by getTruncatedName with 4. This runs even for a null user, because it comes
        // before the early return.
        val blockUserTitle = LocaleController.getString("CreateGroupWithUserTitle", R.string.CreateGroupWithUserTitle)
        val blockUsers =
            Triple(String.format(
                blockUserTitle,
                *formatArgs
            ),
                Theme.createGroupIcon,
                View.OnClickListener { blockUsers(currentUser, baseFragment, it) })
        // private chat
        val lockUser =
            Triple(LocaleController.getString("IntroPrivateChat", R.string.IntroPrivateChat),
                Theme.privateChatIcon,
                View.OnClickListener { blockUser(baseFragment, currentUser, it) })

        // Every triple above is built before this check, so a null user still yields an empty
        // list.
        if (currentUser == null) return menuItems

        //archive
        if (canArchive) {
            menuItems.add(if (isArchived) unarchive else archive)
        }
        // report
        if (UserObjectUtils.isPlainUser(currentUser)) {
            // Report is added only for a non-null plain user, so reportUser receives a non-null
            // user when clicked from this menu.
            menuItems.add(report)
        }
        // delete
        menuItems.add(delete)
        //mute or unmute
        menuItems.add(if (!isMute) mute else unmute)
        // Marked as Read or unread
        menuItems.add(if (isMarkedAsUnread == false && unread_count == 0) unread else read)
        // pin or unpin
        menuItems.add(if (isTop == false) pin else unpin)

        // Create-group-with-user is offered only to contacts with no encrypted chat found.
        if (isContact && participant == null) {
            menuItems.add(blockUsers)
        }

        // The private-chat item is excluded for service users, the self user and dialogs whose
        // encrypted-chat lookup returned a value.
        if (!isService && !isSelf && participant == null) {
            menuItems.add(lockUser)
        }
        return menuItems
    }

    /**
     * archive dialog
     */
    private fun archiveDialog(
        fragment: BaseFragment,
        folderId: Int,
        dialog_id: ArrayList<Long>,
        view: View
    ) {
        fragment.dialogActions.moveDialogsToFolder(folderId, dialog_id)
    }

    /**
     * unarchive dialog
     */
    private fun unarchiveDialog(
        fragment: BaseFragment,
        folderId: Int,
        dialog_id: ArrayList<Long>,
        view: View
    ) {
        fragment.dialogActions.removeDialogsFromFolder(folderId, dialog_id)
    }

    /**
     * Create a group with the user
     */
    private fun blockUsers(user: TLRPC.User?, fragment: BaseFragment, v: View) {
        // A null user makes the click a no-op; otherwise a one-element Int list with the user's id
        // goes to openCreateGroup.
        if (user != null) {
            val uids = ArrayList<Int>()
            uids.add(user.id)
            fragment.dialogActions?.openCreateGroup(uids, fragment)
        }
    }

    private fun blockUser(fragment: BaseFragment, user: TLRPC.User?, v: View) {
        // The secret chat is opened first, then dismissDialogPopup is posted through the
        // fragment's notification center.
        fragment.dialogActions?.openSecretChat(user, fragment)
        fragment.notificationCenter.postNotificationName(NotificationCenter.dismissDialogPopup)
    }

    /**
     * delete dialog
     */
    private fun deleteDialogs(
        fragment: BaseFragment,
        dialog_id: ArrayList<Long>,
        view: View
    ) {
        fragment.dialogActions.showDeleteConfirm(dialog_id, null)
    }

    private fun reportUser(user: TLRPC.User?, fragment: BaseFragment, view: View) {
        val userId = user?.id
        // Evaluates to 1 when a user is given and 2 otherwise; from this menu the user is
        // non-null, so 1 is passed.
        val parseMode = if (user != null) 1 else 2
        val messageIds = ArrayList<Int>(0)

        // Builds a Report from the id string, the parse mode, 0 and an empty message-id list,
        // wraps it with createReportDialog and lets the fragment show it.
        fragment.showDialog(
            AndroidUtilities.createReportDialog(
                Report(
                    userId.toString(),
                    parseMode,
                    0,
                    messageIds
                )
            )
        )
        // refreshDialogs is called as soon as showDialog returns.
        fragment.dialogActions.refreshDialogs()
    }

    /**
     * mute dialog.
     */
    private fun muteDialog(fragment: BaseFragment, dialog: TLRPC.Dialog2?, unused: View) {
        // The safe call skips the mute when dialogActions is null; a null dialog mutes id 0.
        fragment.dialogActions?.setDialogMuted(dialog?.id ?: 0L, true)
    }

    /**
     * Unmute dialog
     */
    private fun unmuteDialog(fragment: BaseFragment, dialog: TLRPC.Dialog2?, view: View) {
        fragment.dialogActions?.setDialogMuted(dialog?.id ?: 0L, true)
    }

    /**
     * Mark it as unread
     *
     * @param dialog_id ids of the dialogs
     */
    private fun setDialogsUnread(
        fragment: BaseFragment,
        dialog_id: ArrayList<Long>,
        view: View
    ) {
        fragment.dialogActions?.clearDialogDrafts(dialog_id)
    }

    /**
     * Mark as read
     *
     * @param dialog_id ids of the dialogs
     */
    private fun setDialogsRead(
        fragment: BaseFragment,
        dialog_id: ArrayList<Long>,
        folderId: Int,
        view: View
    ) {
        // Passes the ids together with the folder id captured when the menu was built.
        fragment.dialogActions?.readDialogs(dialog_id, folderId)
    }

    /**
     * pin
     *
     * @param dialog_id ids of the dialogs
     */
    private fun pinDialogs(
        fragment: BaseFragment,
        dialog_id: ArrayList<Long>,
        view: View
    ) {
        fragment.dialogActions?.setDialogsPinned(true, dialog_id)
    }

    /**
     * unpin
     *
     * @param dialog_id ids of the dialogs
     */
    private fun unpinDialogs(
        fragment: BaseFragment,
        dialog_id: ArrayList<Long>,
        view: View
    ) {
        fragment.dialogActions?.setDialogsPinned(false, dialog_id)
    }

    fun getDisplayName(currentUser: TLRPC.User?): CharSequence? {
        // Uses the same getTruncatedName limit of 4 as the create-group label.
        return UserObjectUtils.getTruncatedName(currentUser, 4)
    }
}
