/*
 * Runs the dialog-list actions for one account: leaving and deleting chats, clearing history,
 * pinning, muting, marking read, moving to a folder, and opening the secret-chat, group-creation,
 * add-member and contact-picker screens. Most actions build a confirmation alert on the stored
 * base fragment and run the real work only from its positive button. That work goes to the
 * messages controller, storage or notification center, then reports to the optional
 * DialogListCallback and ends with refreshDialogs. setBaseFragment and setListener must be called
 * first: without a fragment, alerts are never shown, and the checkbox layouts force-unwrap its
 * activity.
 */
package org.welnovel.messenger

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TLRPC.Chat
import org.welnovel.tgnet.TLRPC.ChatFull
import org.welnovel.tgnet.TLRPC.Dialog2
import org.welnovel.tgnet.TLRPC.DialogAd
import org.welnovel.tgnet.TLRPC.InputUser
import org.welnovel.tgnet.TLRPC.TLSecretDialog
import org.welnovel.tgnet.TLRPC.User
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ChatActivity
import org.welnovel.ui.Cells.CheckBoxCell2
import org.welnovel.ui.GroupCreateActivity
import org.welnovel.ui.chat.ChatMembersFragment
import org.welnovel.ui.components.ContactsList.ContactsActivity as UserSelectActivity
import org.welnovel.ui.components.CheckBoxSquare
import org.welnovel.ui.components.LayoutHelper

/**
 * Each account number gets one instance from getInstance. The private constructor keeps callers
 * from making their own.
 */
class DialogActions private constructor(accountId: Int) : AccountInstanceHolder(accountId) {

    /**
     * Optional receiver of the outcome callbacks; when it is null, actions still run and only
     * refresh the list.
     */
    private var listener: DialogListCallback? = null
    /**
     * Host for every alert raised by this class, set through setBaseFragment; the methods that
     * take a fragment argument use that argument instead.
     */
    private var baseFragment: BaseFragment? = null

    /**
     * Passes the chosen ids under "ids" with the "IsSupperGroup" flag set, then notifies and
     * refreshes right after presenting the screen, before the user has created anything there.
     */
    fun openCreateGroup(selectedUserId: ArrayList<Int>, baseFragment: BaseFragment) {
        val args = Bundle()
        args.putIntegerArrayList("ids", selectedUserId)
        args.putBoolean("IsSupperGroup", true)
        baseFragment.presentFragment(GroupCreateActivity(args))
        listener?.onGroupCreated()
        refreshDialogs()
    }

    /**
     * Opens the existing secret chat with the user, or asks to start a new one.
     */
    fun openSecretChat(user: User?, baseFragment: BaseFragment) {
        // A null user is ignored, and so is the current account's own user, since there is no
        // secret chat with oneself.
        user ?: return
        if (user.id == userConfig.getClientUserId()) {
            return
        }
        // A non-zero id means a secret chat with this user already exists, so it is opened instead
        // of asking again.
        val chatId = messagesController.getEncryptedChatId(user.id)
        if (chatId != 0) {
            val args = Bundle().apply { putInt("enc_id", chatId) }
            // The chat opens only if checkCanOpenChat accepts the arguments; otherwise nothing is
            // shown or refreshed.
            if (messagesController.checkCanOpenChat(args, baseFragment)) {
                refreshDialogs()
                baseFragment.presentFragment(ChatActivity(args))
            }
        } else {
            val builder = AlertDialog2.AlertDialogBuilder(baseFragment.getParentActivity())
            builder.setMessage(LocaleController.getString("AreYouSureSecretChat", R.string.AreYouSureSecretChat))
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            val text = LocaleController.getString("OK", R.string.OK)
            // The user is fetched again from the controller before starting, and the list
            // refreshes only in the completion callback, once the new chat can appear.
            builder.setPositiveButton(text) { _, _ ->
                secretChatHelper.startSecretChat(baseFragment.getParentActivity(), messagesController.getUser(user.id)) { _ ->
                    refreshDialogs()
                }
            }
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            baseFragment.showDialog(builder.create())
        }
    }

    private fun clearDialogHistory(dialog: Dialog2) {
        // Posts needDeleteDialog with a final flag of false, while the single-dialog confirm
        // handlers post it with true.
        notificationCenter.postNotificationName(NotificationCenter.needDeleteDialog, dialog.id, false, null, false)
    }

    /**
     * Leaves a group chat or deletes the dialog, and blocks the user if it is a bot.
     */
    private fun deleteDialogLocally(dialog: Dialog2) {
        val id = dialog.id
        // The low 32 bits and high 32 bits of the id are split apart. For id -5L, lowerId is -5
        // and the arithmetic shift gives highId -1, so it counts as a chat. For (1L shl 32) or 7,
        // highId is 1, so it is neither a chat nor a user and only deleteDialog runs.
        val lowerId = id.toInt()
        val highId = (id shr 32).toInt()
        val isChat = lowerId < 0 && highId != 1
        val user = if (!isChat && lowerId > 0 && highId != 1) messagesController.getUser(lowerId) else null
        val isBot = user != null && user.bot
        if (isChat) {
            val chat = messagesController.getChat((-dialog.id).toInt())
            // A chat the account is no longer in only needs its dialog removed; otherwise the
            // account leaves by removing the current user from the chat.
            if (chat != null && ChatObject.isNotInChat(chat)) {
                messagesController.deleteDialog(dialog.id, 0)
            } else {
                messagesController.deleteUserFromChat(
                        (-dialog.id).toInt(),
                        messagesController.getUser(userConfig.getClientUserId()),
                        null
                )
            }
        } else {
            messagesController.deleteDialog(dialog.id, 0)
        }
        if (isBot) {
            // The dialog id truncated to Int equals lowerId here, because isBot needs a positive
            // low word.
            messagesController.blockUser(dialog.id.toInt())
        }
        // On tablets any open chat pane for the dialog is closed as well.
        if (AndroidUtilities.isTablet()) {
            notificationCenter.postNotificationName(NotificationCenter.closeChats, dialog.id)
        }
    }

    /**
     * Does nothing if the id is not in dialogsDict. Only the wording depends on delete; which
     * confirm handler runs depends only on whether the dialog counts as a channel.
     */
    fun showLeaveOrDeleteDialog(dialogId: Long, delete: Boolean) {
        val dialog = messagesController.dialogsDict[dialogId] ?: return
        val context = baseFragment?.getParentActivity()
        var isChannel = false
        if (DialogObject.isChannel(dialog)) {
            val chat = messagesController.getChat(-dialog.id.toInt())
            // Megagroups leave isChannel false, so they get the group wording and the delete path,
            // like ordinary groups.
            if (chat == null || !chat.megagroup) {
                isChannel = ChatObject.isChannel(chat)
            }
        }

        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))

        builder.setMessage(if (isChannel)
            LocaleController.getString(
                    if (delete)
                        "ChannelDeleteAlert"
                    else
                        "ChannelLeaveAlert",
                    if (delete) R.string.ChannelDeleteAlert else R.string.ChannelLeaveAlert
            )
        else
            LocaleController.getString(
                    if (delete)
                        "DisbandGroupHint"
                    else
                        "AreYouSureDeleteAndExit",
                    if (delete) R.string.DisbandGroupHint else R.string.AreYouSureDeleteAndExit
            )
        )

        // Channels use the leave handler, which also drops the dialog from allDialogs and closes
        // tablet panes; every other dialog uses the delete handler.
        if (isChannel) {
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                onLeaveDialogConfirmed(dialog)
            }
        } else {
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                onDeleteDialogConfirmed(dialog)
            }
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel),ignoreLeaveCancel)

        baseFragment?.showDialog(builder.create())
    }

    private fun onDeleteDialogConfirmed(dialog: Dialog2) {
        notificationCenter.postNotificationName(NotificationCenter.needDeleteDialog, dialog.id, false, null, true)
        listener?.onDialogsDeleted()
        refreshDialogs()
    }

    /**
     * Removes the dialog object from allDialogs directly, so the list is already short by one when
     * the listener and the refresh run.
     */
    private fun onLeaveDialogConfirmed(dialog: Dialog2) {
        notificationCenter.postNotificationName(NotificationCenter.needDeleteDialog, dialog.id, false, null, true)
        if (AndroidUtilities.isTablet()) {
            notificationCenter.postNotificationName(NotificationCenter.closeChats, dialog.id)
        }

        messagesController.allDialogs.remove(dialog)
        listener?.onDialogsLeft()
        refreshDialogs()
    }

    /**
     * Picks the wording from two flags. A channel among the selection sets hasChannel; a
     * non-channel group sets hasOther. For the selection [channel, group] both flags are true, so
     * the generic AreYouSureDeleteThisChat text is shown.
     */
    fun showDeleteDialogs(dialogIds: List<Long>) {
        val context = baseFragment?.getParentActivity()

        var hasChannel = false
        var hasOther = false
        for (old in dialogIds) {
            // Ids missing from dialogsDict can never set hasChannel.
            val dialog = messagesController.dialogsDict.get(old)
            if (dialog != null && DialogObject.isChannel(dialog)) {
                hasChannel = true
                break
            }
        }
        // True when any id that is not a channel has a negative low word and a high word other than 1.
        for (dialogId in dialogIds) {
            if (dialogId.toInt() < 0 && (dialogId shr 32).toInt() != 1
                    && messagesController.dialogsDict[dialogId]?.let { DialogObject.isChannel(it) } != true) {
                hasOther = true
                break
            }
        }
        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))

        if (hasChannel && !hasOther) {
            builder.setMessage(LocaleController.getString("ChannelLeaveAlert", R.string.ChannelLeaveAlert))
        } else if (!hasChannel && hasOther) {
            builder.setMessage(LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit))
        } else {
            builder.setMessage(LocaleController.getString("AreYouSureDeleteThisChat", R.string.AreYouSureDeleteThisChat))
        }
        // With any channel selected, every selected dialog goes through clearDialogHistory;
        // otherwise every one goes through deleteDialogLocally.
        if (hasChannel) {
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                onDeleteSelectedConfirmed(dialogIds)
            }
        } else {
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                onLeaveSelectedConfirmed(dialogIds)
            }
        }
        // Unlike the other alerts, Cancel here reports onDeleteCanceled and refreshes.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { _, _ ->
            listener?.onDeleteCanceled()
            refreshDialogs()
        }

        baseFragment?.showDialog(builder.create())
    }

    private fun onDeleteSelectedConfirmed(dialogs: List<Long>) {
        for (dialogId in dialogs) {
            // Ids no longer in dialogsDict are skipped silently, and the same happens in
            // onLeaveSelectedConfirmed.
            val dialog = messagesController.dialogsDict[dialogId] ?: continue
            clearDialogHistory(dialog)
        }
        listener?.onDialogsLeft()
        refreshDialogs()
    }

    private fun onLeaveSelectedConfirmed(dialogs: List<Long>) {
        for (dialogId in dialogs) {
            val dialog = messagesController.dialogsDict[dialogId] ?: continue
            deleteDialogLocally(dialog)
        }
        listener?.onDialogsDeleted()
        refreshDialogs()
    }

    /**
     * i is passed on, but the folder that setDialogsFolder picks depends only on the toFolder
     * flag.
     */
    fun moveDialogsToFolder(i: Int, selects: ArrayList<Long>) {
        setDialogsFolder(true, i, ArrayList(selects))
    }

    private fun setDialogsFolder(toFolder: Boolean, i: Int, selects: ArrayList<Long>) {
        // The listener receives a copy taken before the controller call, so anything that call
        // does to selects does not reach it.
        val selectsCopy = ArrayList(selects)
        // The folder id is 1 when moving into the folder and 0 when moving out.
        messagesController.addDialogToFolder(selects, if (toFolder) 1 else 0, -1, null, 0L)
        if (toFolder) {
            listener?.onDialogsMovedToFolder(selectsCopy)
            refreshDialogs()
        } else {
            listener?.onDialogsRemovedFromFolder()
            refreshDialogs()
        }
    }

    /**
     * Two scans come first. isChat becomes true if any id is chat-shaped, since the loop breaks on
     * the first one; an empty list leaves it false. left is set by the first dialog whose peer
     * yields a user who is not the current user, deleted or a bot, and whose chat has no ChatFull
     * loaded.
     */
    fun showClearHistory(list: ArrayList<Long>?) {
        list ?: return
        var left = false
        var isChat = false
        for (old in list) {
            isChat = old.toInt() < 0 && (old shr 32).toInt() != 1
            if (isChat) break
        }
        for (old in list) {
            val dialog = messagesController.dialogsDict[old] ?: continue
            if (dialog.peer == null) {
                // A missing peer is filled from getPeer and stored back on the dialog; dialogs
                // still without a peer are skipped.
                dialog.peer = messagesController.getPeer(old.toInt())
            }
            if (dialog.peer == null) {
                continue
            }

            val user = messagesController.getUser(dialog.peer.user_id)
            val chat = messagesController.getChat(DialogObject.getChatIdFromDialogId(old))
            val hasChatFull = chat != null && messagesController.getChatFull(chat.id) != null
            if (!hasChatFull && !UserObjectUtils.isCurrentUser(accountId, user) && !UserObjectUtils.isDeletedUser(user)
                    && !UserObjectUtils.isBot(user)) {
                left = true
                break
            }
        }

        val context = baseFragment?.getParentActivity()
        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))

        // The cell is created in every case so the OK handler can always read it; when it is never
        // added to the alert, no click can toggle it.
        val checkBoxCell = CheckBoxCell2(baseFragment?.getParentActivity())
        // For chats only the plain message is shown. The "delete for both sides" checkbox appears
        // only for a non-chat selection where left was found.
        if (isChat) {
            builder.setMessage(LocaleController.formatString("AreYouSureClearHistory", R.string.AreYouSureClearHistory))
        } else {
            builder.setMessage(LocaleController.getString("AreYouSureClearHistory", R.string.AreYouSureClearHistory))
            if (left) {
                // Requires a base fragment with a non-null activity; the !! throws otherwise.
                val linear = FrameLayout(baseFragment?.getParentActivity()!!)

                checkBoxCell.setBackgroundDrawable(Theme.getSelectorDrawable(false))
                checkBoxCell.setText(LocaleController.getString("DeleteForBothSide", R.string.DeleteForBothSide))

                // The leading edge gets 8dp and the trailing edge 16dp, so the left and right
                // values swap in right-to-left layouts.
                checkBoxCell.setPadding(if (LocaleController.isRTL) AndroidUtilities.dp(16f) else AndroidUtilities.dp(8f), 0,
                        if (LocaleController.isRTL) AndroidUtilities.dp(8f) else AndroidUtilities.dp(16f), 0)
                checkBoxCell.setOnClickListener { view ->
                    val cell = view as CheckBoxCell2
                    cell.setChecked(!cell.isChecked(), true)
                }
                linear.addView(checkBoxCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP or Gravity.LEFT))
                builder.setView(linear)
            }
        }

        // The listener learns whether the checkbox was ticked; the clearing itself is left to the
        // listener.
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
            val checked = checkBoxCell.isChecked()
            listener?.onClearHistory(checked)
            refreshDialogs()
        }

        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), ignoreClearCancel)
        baseFragment?.showDialog(builder.create())
    }

    fun deleteSelectedDialogs(selects: ArrayList<Long>) {
        showDeleteDialogs(selects)
    }

    /**
     * Nothing happens when both lists are null or empty. Otherwise copies of both are handed to
     * onDeleteConfirmed, so later changes to the caller's lists do not reach the handler.
     */
    fun showDeleteConfirm(list: ArrayList<Long>?, list1: ArrayList<DialogAd>?) {
        if ((list ?: emptyList<Long>()).isEmpty() && (list1 ?: emptyList<DialogAd>()).isEmpty()) {
            return
        }
        val selectsForCancel = if (list == null) ArrayList() else ArrayList(list)
        val selectAdsForCancel = if (list1 == null) ArrayList() else ArrayList(list1)

        val context = baseFragment?.getParentActivity()
        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        // The one-element array is a mutable box shared by the checkbox row's click handler and
        // the Delete handler.
        val needDeleteBoth = booleanArrayOf(false)
        // The detailed path is taken only for exactly one dialog and no ads; any other mix gets
        // the count message below.
        if (list?.size == 1 && (list1 ?: emptyList()).isEmpty()) {
            val oldOne = list[0]
            // The id splits into its low word and high word. For [-42L], the low word is -42 and
            // the high word is -1, so no user is looked up and the else branch reads getChat(42).
            val `do` = oldOne.toInt()
            val dl_id = (oldOne shr 32).toInt()
            val user = if (`do` < 0 && dl_id != 1)
                null
            else if (dl_id != 1 && `do` > 0)
                messagesController.getUser(`do`)
            else
                null

            // Only a non-service user gets the "delete for both sides" row, and the title is
            // replaced by the single-dialog question.
            if (user != null && !UserObjectUtils.isServiceUser(user) && `do` != 0) {
                val linearLayout = LinearLayout(baseFragment?.getParentActivity())
                linearLayout.orientation = LinearLayout.HORIZONTAL
                val checkBox = CheckBoxSquare(baseFragment?.getParentActivity())
                linearLayout.addView(checkBox, LayoutHelper.createLinear(16, 16, Gravity.CENTER_VERTICAL, 0, 0, 7, 0))
                val textView = TextView(baseFragment?.getParentActivity())
                linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                textView.setTextColor(Theme.getColor("dialogTextBlack"))

                textView.text = LocaleController.getString("DeleteForBothSide", R.string.DeleteForBothSide)
                val linear = FrameLayout(baseFragment?.getParentActivity()!!)
                // Clicks anywhere in the frame flip needDeleteBoth and redraw the square checkbox
                // to match.
                linear.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 0f, 0f, 20f))

                linear.setOnClickListener { _ ->
                    needDeleteBoth[0] = !needDeleteBoth[0]
                    checkBox.setChecked(needDeleteBoth[0], true)
                }
                builder.setView(linear)
                builder.setTitle(LocaleController.getString("AreYouSureDeleteThisDialog", R.string.AreYouSureDeleteThisDialog))
            } else {
                // A group's or channel's chat is left with it; its creator hands it over first, as
                // "Delete and leave" in My groups asks.
                val chat = messagesController.getChat(-`do`)
                // A creator gets a transfer alert instead. Its positive button opens the member
                // list to hand over the chat, and the early return means this alert never gets a
                // Delete button or calls onDeleteConfirmed.
                if (chat != null && chat.creator) {
                    builder.setMessage(LocaleController.getString("chooseModerator", R.string.chooseModerator))
                    builder.setPositiveButton(LocaleController.getString("transferModerator", R.string.transferModerator)) { _, _ ->
                        val args = Bundle()
                        args.putInt("chat_id", chat.id)
                        args.putInt("type", 1)
                        args.putBoolean("istransferAndDelete", true)
                        val fragment = ChatMembersFragment(args)
                        fragment.setChatInfo(messagesController.getChatFull(chat.id))
                        baseFragment?.presentFragment(fragment)
                        listener?.onDialogsLeft()
                    }
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), ignoreDeleteCancel)
                    baseFragment?.showDialog(builder.create())
                    return
                }
                // Without a known chat the generic single-dialog text is used; broadcast channels
                // get the leave text and other chats the delete-and-exit text.
                builder.setMessage(if (chat == null) LocaleController.getString("ConfirmDeleteSingleDialog", R.string.ConfirmDeleteSingleDialog)
                        else if (chat.broadcast) LocaleController.getString("ChannelLeaveAlert", R.string.ChannelLeaveAlert)
                        else LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit))
            }
        } else {
            // The count covers dialogs and ads together: two dialogs plus one ad show 3.
            builder.setMessage(LocaleController.formatString("ConfirmDeleteMoreDialog", R.string.ConfirmDeleteMoreDialog, (list?.size
                    ?: 0) + (list1?.size ?: 0)))
        }

        builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete)) { _, _ ->
            listener?.onDeleteConfirmed(selectsForCancel, selectAdsForCancel, needDeleteBoth[0])?:Unit
            refreshDialogs()
        }

        // Colors the alert's buttons with the theme's important-text color and its normal dialog
        // button color.
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"))

        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), ignoreDeleteCancel)
        baseFragment?.showDialog(builder.create())
    }

    fun pinDialogs(selects: ArrayList<Long>) {
        setDialogsPinned(true, selects)
    }

    fun unpinDialogs(selects: ArrayList<Long>) {
        setDialogsPinned(false, selects)
    }

    fun removeDialogsFromFolder(i: Int, selects: ArrayList<Long>) {
        setDialogsFolder(false, i, ArrayList(selects))
    }

    /**
     * Updates the controller's dialogs and ads, posts dialogsListChanged, passes invalidate to the
     * listener, and then refreshDialogs posts two further notifications.
     */
    fun notifyDialogsChanged(list: ArrayList<Long>?, list1: ArrayList<DialogAd>?, invalidate: Boolean) {
        messagesController.updateDialogs(list)
        messagesController.updateDialogAds(list1)
        notificationCenter.postNotificationName(NotificationCenter.dialogsListChanged)
        listener?.onDialogsChanged(list, list1, invalidate)
        refreshDialogs()
    }

    fun setBaseFragment(d: BaseFragment?) {
        baseFragment = d
    }

    fun setListener(listener: DialogListCallback) {
        this.listener = listener
    }

    fun markDialogRead(l1: Long, folderId: Int) {
        // Falls back to message id 0 when the dialog has no last message, and uses the same id for
        // both read bounds.
        val lastMessageId = messagesController.dialogMessage[l1]?.getId() ?: 0
        messagesController.markDialogAsRead(l1, lastMessageId, lastMessageId, Int.MIN_VALUE, true, false)
        var unreadMentionCount = 0
        // Only the given folder's list is searched. If the dialog is not in it, the mention count
        // stays 0 and the history request asks for 0 messages.
        val dialogs = messagesController.getDialogs(folderId)
        if (dialogs != null) {
            for (a in dialogs.indices) {
                val dialog = dialogs[a]
                if (dialog.id == l1) {
                    unreadMentionCount = dialog.unread_mentions_count
                    // The manual unread mark is cleared on the in-memory dialog, the same object
                    // the list shows.
                    dialog.unread_mark = false
                    break
                }
            }
        }
        loadDialogHistory(unreadMentionCount, l1)
    }

    /**
     * Each dialog is marked read separately, each with its own history request, and the listener
     * and refresh run once at the end.
     */
    fun readDialogs(selects: ArrayList<Long>, folderId: Int) {
        for (dialogId in selects) {
            markDialogRead(dialogId, folderId)
        }
        listener?.onDialogsRead()
        refreshDialogs()
    }

    fun clearDialogDrafts(selects: ArrayList<Long>) {
        for (dialogId in selects) {
            // Each selected dialog is passed to markDialogAsUnread with no peer and a zero value,
            // and the listener is told through onDialogsMarkedUnread.
            messagesController.markDialogAsUnread(dialogId, null, 0)
        }
        listener?.onDialogsMarkedUnread()
        refreshDialogs()
    }

    fun muteDialog(l1: Long) {
        setDialogMuted(l1, true)
    }

    /**
     * Toggles the mute state. An unmuted dialog is muted until Int.MAX_VALUE with storage flag 1
     * and its notifications are removed; a muted one is reset to 0 with flag 0. removeNotice
     * controls only the listener call and the refresh.
     */
    fun setDialogMuted(l1: Long, removeNotice: Boolean) {
        if (!messagesController.isDialogMuted(l1)) {
            messagesController.setDialogMuteTime(l1, Int.MAX_VALUE)
            messagesStorage.setDialogFlags(l1, 1)
            val dialog = messagesController.dialogsDict[l1]
            if (dialog != null) {
                // The cached dialog gets fresh notify settings, so the list shows the new state
                // before any server update arrives.
                dialog.notify_settings = TLRPC.TLPeerNotifySettings().apply { mute_until = Int.MAX_VALUE }
            }
            // setDialogMuteTime has told the server already
            notificationsController.removeNotificationsForDialog(l1)
        } else {
            messagesController.setDialogMuteTime(l1, 0)
            messagesStorage.setDialogFlags(l1, 0)
            val dialog = messagesController.dialogsDict[l1]
            if (dialog != null) {
                dialog.notify_settings = TLRPC.TLPeerNotifySettings()
            }
        }
        if (removeNotice) {
            listener?.onMuteChanged()
            refreshDialogs()
        }
    }

    /**
     * Opens the picker as chatType 4 in add-to-group mode. Selection is single for non-channels,
     * and chatId is 0 when chat is null.
     */
    fun openAddMembers(baseFragment: BaseFragment, chat: Chat?, fullChat: ChatFull?) {
        val args = Bundle()
        args.putInt("chatType", 4)
        val chatId = chat?.id ?: 0
        args.putInt("chatId", chatId)
        args.putBoolean("addToGroup", true)
        args.putBoolean("singleSelect", !ChatObject.isChannel(chat))
        val fragment = GroupCreateActivity(args)
        // Runs when the picker returns: every chosen id becomes an InputUser. For a non-channel
        // the first chosen user is also passed on its own.
        fragment.setMessageSyncDelegate { result, flag, info ->
            val users = ArrayList<InputUser>()
            if (result != null && result.size != 0) {
                for (a in result.indices) {
                    val id = result[a]
                    val user = messagesController.getUser(id)
                    users.add(messagesController.getInputUser(user))
                }
            }
            val user = if (!ChatObject.isChannel(chat) && result != null && !result.isEmpty()) messagesController.getUser(result[0]) else null
            messagesController.addUsersToChat(chatId, user, users, info, 0, null, flag, baseFragment, 0)
        }
        baseFragment.presentFragment(fragment)
        // The listener and refresh run as soon as the picker is shown, not after members are
        // added.
        listener?.onAddMembersOpened()
        refreshDialogs()
    }

    fun muteDialogs(list: List<Long>?) {
        if (list == null) return
        for (dialogId in list) {
            // Passing false stops each toggle from notifying, so the listener and refresh run once
            // for the whole list. Each dialog flips its own state, so a mixed selection ends up
            // inverted dialog by dialog.
            setDialogMuted(dialogId, false)
        }
        listener?.onMuteChanged()
        refreshDialogs()
    }

    /**
     * Does nothing for a null chat. Otherwise it opens a contacts picker that returns one user and
     * adds that user to the chat.
     */
    fun openForwardSelector(baseFragment: BaseFragment, chat: Chat?, fullChat: ChatFull?) {
        if (chat == null) {
            return
        }
        refreshDialogs()

        val args = Bundle()
        args.putBoolean("onlyUsers", true)
        args.putBoolean("destroyAfterSelect", true)
        args.putBoolean("returnAsResult", true)
        args.putBoolean("needForwardCount", false)
        args.putString("selectAlertString", LocaleController.getString("ChannelAddTo", R.string.ChannelAddTo))
        val fragment = UserSelectActivity(args)
        fragment.setDelegate { user, param, _ ->
            messagesController.addUserToChat(chat.id, user, null,
                    if (param != null) Utilities.parseInt(param) else 0, null, baseFragment)
        }
        // Keying by user_id drops duplicate participants, so each existing member appears once in
        // the ignore list and cannot be picked again.
        val contactsMap = HashMap<Int, Any>()
        val contacts = fullChat?.participants?.participants
        if (contacts != null && !contacts.isEmpty()) {
            for (a in contacts.indices) {
                val chatParticipant = contacts[a]
                contactsMap[chatParticipant.user_id] = chatParticipant
            }
        }
        val tempMap = contactsMap.keys
        val user = HashMap<Int, User>()
        for (uid in tempMap) {
            user[uid] = messagesController.getUser(uid)
        }
        fragment.setIgnoreUsers(user)
        baseFragment.presentFragment(fragment)
    }

    fun showClearHistoryDialog(selects: ArrayList<Long>) {
        val context = baseFragment?.getParentActivity()
        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(LocaleController.getString("AreYouSureClearHistoryDialog", R.string.AreYouSureClearHistoryDialog))
        val text = LocaleController.getString("OK", R.string.OK)
        builder.setPositiveButton(text) { _, _ ->
            onClearHistoryConfirmed(selects)
        }

        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), ignoreClearHistoryCancel)
        baseFragment?.showDialog(builder.create())
    }

    /**
     * Megagroups without a username are deleted with mode 1; every other dialog, including ones
     * with no chat, uses mode 2.
     */
    private fun onClearHistoryConfirmed(selects: ArrayList<Long>) {
        for (dialogId in selects) {
            val isChannel = ChatObject.getChatByDialogId(accountId, dialogId)
            if (isChannel != null && isChannel.megagroup && TextUtils.isEmpty(isChannel.username)) {
                messagesController.deleteDialog(dialogId, 1)
            } else {
                messagesController.deleteDialog(dialogId, 2)
            }
        }
        listener?.onHistoryCleared()
        refreshDialogs()
    }

    /**
     * Called at the end of almost every action here, so the list reloads and any state-dependent
     * UI updates after each change.
     */
    fun refreshDialogs() {
        notificationCenter.postNotificationName(NotificationCenter.dialogsNeedReload)
        notificationCenter.postNotificationName(NotificationCenter.dialogsStateChanged)
    }

    fun getBaseFragment(): BaseFragment? {
        return baseFragment
    }

    /**
     * Asks for as many recent messages as there were unread mentions and marks each returned
     * message's mention as read on the UI thread, using the channel id or 0 for non-channels.
     */
    private fun loadDialogHistory(limit: Int, l1: Long) {
        val chat = messagesController.getChat(DialogObject.getChatIdFromDialogId(l1))
        val channelId = if (chat != null && ChatObject.isChannel(chat)) chat.id else 0
        val req = TLRPC.TLGetHistory()
        req.peer = messagesController.getInputPeer(l1.toInt())
        req.limit = limit
        req.add_offset = 0
        connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response != null && response is TLRPC.TLMessages) {
                    val messagesRes = response
                    if (messagesRes.messages != null) {
                        if (!messagesRes.messages.isEmpty()) {
                            for (message in messagesRes.messages) {
                                messagesController.markMentionMessageAsRead(message.id, channelId, l1)
                            }
                        }
                    }
                }
            }
        }
        // These storage and controller resets run right away and do not wait for the history
        // response.
        messagesStorage.resetMentionsCount(l1, 0)
        messagesStorage.setDialogUnread(l1, false)
        messagesController.markMentionsAsRead(l1)
    }

    /**
     * Secret dialogs are excluded from the count even when pinned.
     */
    fun countPinnedDialogs(folderId: Int): Int {
        val allDialogs = messagesController.getDialogs(folderId)
        var pinnedDialogs = 0
        allDialogs.forEach { dialog ->
            if (dialog !is TLSecretDialog)
                if (dialog.pinned) {
                    pinnedDialogs++
                }
        }
        return pinnedDialogs
    }

    /**
     * Only pinning checks the limit. For example, 15 pinned plus 4 selected is 19, which is over
     * 18, so an alert is shown and nothing changes; 14 plus 4 passes. Already-pinned dialogs in
     * the selection still count toward selects.size.
     */
    fun setDialogsPinned(pin: Boolean, selects: ArrayList<Long>) {
        if (pin) {
            val pinnedChats = messagesController.getPinnedDialogsCount()
            if (selects.size + pinnedChats > pinLimit) {
                val builder = AlertDialog2.AlertDialogBuilder(baseFragment?.getParentActivity())
                builder.setMessage(LocaleController.formatString("PinLimitError", R.string.PinLimitError, pinLimit))
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->

                }
                baseFragment?.showDialog(builder.create())
                return
            }
        }
        // Maps each id to a pair of id and new pinned state, dropping unknown ids; the new state
        // always equals pin.
        val pinnedOps = selects.map {dialogId->
            val dialog = messagesController.dialogsDict[dialogId] ?: return@map null
            val pinned = dialog.pinned
            // Dialogs already in the requested state are skipped.
            if ((pin && pinned) || (!pin && !pinned)) return@map null


            return@map dialogId to !pinned
        }.filterNotNull()

        pinnedOps.forEach { (dialogId, new) ->
            messagesController.pinDialog(dialogId, new, null, 0)
        }

        listener?.onPinnedChanged()
        refreshDialogs()
    }

    /**
     * True for the fixed service dialog id 777000 and for the current user's own dialog.
     */
    fun isServiceOrSelfDialog(dialog: Dialog2?): Boolean {
        if (dialog != null) {
            val id = dialog.id
            if (id == 777000L || id == userConfig.getClientUserId().toLong()) {
                return true
            }
        }
        return false
    }

    companion object {

        /**
         * One slot per account, so getInstance accepts account numbers 0 to 4 only and throws
         * ArrayIndexOutOfBoundsException for any other number.
         */
        private val instances = arrayOfNulls<DialogActions>(5)

        /**
         * Shared empty handlers for Cancel buttons that need no follow-up, unlike the Cancel in
         * showDeleteDialogs, which notifies the listener.
         */
        private val ignoreLeaveCancel = DialogInterface.OnClickListener { _, _ ->}

        private val ignoreClearCancel = DialogInterface.OnClickListener { _, _ ->}

        private val ignoreClearHistoryCancel = DialogInterface.OnClickListener { _, _ ->}

        private val ignoreDeleteCancel = DialogInterface.OnClickListener { _, _ -> }

        /**
         * The maximum number of pinned dialogs setDialogsPinned allows after adding the selection.
         */
        private val pinLimit: Int = 18

        /**
         * Uses double-checked locking on the class: the unsynchronized read returns an existing
         * instance, and the locked re-read stops two threads from both creating one.
         */
        fun getInstance(num: Int): DialogActions {
            var localInstance: DialogActions? = instances[num]
            if (localInstance == null) {
                synchronized(DialogActions::class.java) {
                    localInstance = instances[num]
                    if (localInstance == null) {
                        localInstance = DialogActions(num)
                        instances[num] = localInstance!!
                    }
                }
            }
            return localInstance!!
        }

    }

}
