/*
 * Builds the popup menu for a group or channel dialog as a list of (label, icon, click listener)
 * triples. buildMenuItems reads the dialog's mute, unread, pin, archive and folder state once,
 * creates every candidate item up front, then adds only the ones that fit that state, in a fixed
 * order. Each listener forwards to a private helper that hands the captured id list, folder or
 * chat to the fragment's dialogActions. A click therefore acts on the values seen when the menu
 * was built, not on later changes.
 */
package org.welnovel.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.DialogObject
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme

/**
 * 群菜单对话框项目提供器
 */
class DialogChatMenuProvider : PopupItemProvider{

    /**
     * Returns five to seven items. Delete, leave and the mute, read and pin toggles are always
     * added, while the archive toggle and the add-member or add-subscriber item depend on the
     * checks below. The list is never null here despite the nullable return type.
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

        // One-element list shared by the archive, unarchive, delete, read, unread, pin and unpin
        // listeners; a null dialog puts 0L in it, so those actions then target id 0.
        val jumpUserIds = ArrayList<Long>(1)
        jumpUserIds.add(dialog?.id ?: 0L)

        val isMute = baseFragment.messagesController.isDialogMuted(dialog?.id ?: 0L)
        val unread_count = dialog?.unread_count ?: 0
        // Left nullable on purpose: the read toggle offers SetToUnread only when unread_mark is
        // exactly false and unread_count is 0. With a null dialog, unread_mark is null, so the
        // menu shows SetToRead even though unread_count falls back to 0; isTop works the same way,
        // giving Unpin for a null dialog.
        val isMarkedAsUnread = dialog?.unread_mark
        val isTop = dialog?.pinned
        val isArchived = DialogObject.isArchivedDialog(dialog)
        val canArchive = !baseFragment.dialogActions.isServiceOrSelfDialog(dialog)
        val folderId = dialog?.folder_id ?: 0

        // && binds tighter than ||, so this reads id < 0 OR (isChannel AND not megagroup). A chat
        // with id -100 counts as a channel even if it is a megagroup, a positive-id megagroup does
        // not, and a null chat is treated as a group.
        val isChannel = currentChat != null && (currentChat.id < 0 || ChatObject.isChannel(currentChat) && !currentChat.megagroup)

        // Creator status picks one of four leave labels together with isChannel, and is passed on
        // to showLeaveOrDeleteDialog; a null chat counts as not creator.
        val isCrator = currentChat?.creator ?: false

        // Archive
        val archive =
            Triple(LocaleController.getString("Archive", R.string.Archive),
                Theme.archiveIcon,
                View.OnClickListener {
                    // folderId is the dialog's folder as read at build time; it is not looked up
                    // again on click.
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
        //add member
        val addMember =
            Triple(LocaleController.getString("AddMember", R.string.AddMember),
                Theme.addMemberIcon,
                View.OnClickListener { addMember(baseFragment, currentChat,chatInfo,it) })
        //add subscriber
        val addSubscriber =
            Triple(LocaleController.getString("AddSubscriber", R.string.AddSubscriber),
                Theme.addMemberIcon,
                View.OnClickListener { addSubscriber(baseFragment, currentChat,chatInfo,it) })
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
        // leave or disband group
        val leave =
            Triple(if (isChannel) (if (isCrator) LocaleController.getString("ChannelDelete", R.string.ChannelDelete) else LocaleController.getString("ExitChannel", R.string.ExitChannel))
            else (if (isCrator) LocaleController.getString("DisbandGroupMenu", R.string.DisbandGroupMenu) else LocaleController.getString("ExitGroup", R.string.ExitGroup)),
                Theme.leaveIcon,
                View.OnClickListener { leaveOrDeleteChat(baseFragment,dialog, isCrator,it) })

        //archive
        if (canArchive) {
            // Service or self dialogs get no archive item; otherwise an archived dialog offers
            // Unarchive and any other dialog offers Archive.
            menuItems.add(if (isArchived) unarchive else archive)
        }
        // delete
        menuItems.add(delete)
        //add member or add subscriber
        if (!isChannel) {
            // For groups, including a null chat, the decision is left entirely to
            // ChatObject.canAddUsers with the current account and full chat info.
            if (ChatObject.canAddUsers(baseFragment.currentAccount, currentChat, chatInfo, null)) {
                menuItems.add(addMember)
            }
        } else if (isChannel && !currentChat!!.megagroup) {
            // Reached only for a channel that is not a megagroup, so currentChat is non-null here.
            // It needs full chat info plus creator rights or can_view_participants. A megagroup
            // flagged as a channel by a negative id gets neither add item.
            if (chatInfo != null && (currentChat.creator || chatInfo.can_view_participants)) {
                menuItems.add(addSubscriber)
            }
        }
        // leave or disband group
        menuItems.add(leave)
        //mute or unmute
        menuItems.add(if (isMute) unmute else mute)
        // Marked as Read or unread
        menuItems.add(if (isMarkedAsUnread == false && unread_count == 0) unread else read)
        // pin or unpin
        menuItems.add(if (isTop == false) pin else unpin)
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
     * delete dialog
     */
    private fun deleteDialogs(
        fragment: BaseFragment,
        dialog_id: ArrayList<Long>,
        view: View
    ) {
        // Passes the single captured id and null as the second argument to showDeleteConfirm.
        fragment.dialogActions.showDeleteConfirm(dialog_id, null)
    }

    /**
     * mute dialog.
     */
    private fun muteDialog(fragment: BaseFragment, dialog: TLRPC.Dialog2?, view: View) {
        // The safe call makes this a no-op when dialogActions is null; a null dialog mutes id 0.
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
        // Passes the ids together with the folder id captured at build time.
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

    /**
     * leave or delete group/channel
     */
    private fun leaveOrDeleteChat(fragment: BaseFragment, dialog: TLRPC.Dialog2?, isCrator: Boolean, view: View) {
        // Forwards the dialog id (0 for a null dialog) and the creator flag fixed when the menu
        // was built.
        fragment.dialogActions.showLeaveOrDeleteDialog(dialog?.id ?: 0L, isCrator)
    }

    /**
     * Hands over the fragment as host plus the chat and full info captured at build time; the chat
     * may be null if canAddUsers allowed it.
     */
    private fun addMember(fragment: BaseFragment, currentChat: TLRPC.Chat?, chatInfo: TLRPC.ChatFull?, view: View) {
        fragment.dialogActions?.openAddMembers(fragment, currentChat,chatInfo)
    }

    /**
     * Channel subscribers go through openForwardSelector rather than openAddMembers, with the same
     * fragment, chat and full info.
     */
    private fun addSubscriber(fragment: BaseFragment, currentChat: TLRPC.Chat?, chatInfo: TLRPC.ChatFull?, view: View) {
        fragment.dialogActions?.openForwardSelector(fragment, currentChat, chatInfo)
    }
}
