/*
 * Applies a fetched update difference on the stage queue, after GetDifferenceTask has stored its
 * users and chats. New encrypted messages are decrypted into the plain message list. Each message
 * then gets a dialog id and a read state and is wrapped as a MessageObject grouped by dialog, and
 * unread incoming ones are collected for notification. The groups go to the UI thread, and pushes
 * and saving go to the storage queue. Other updates are then processed, and the stored seq, pts,
 * date and qts are advanced by difference type and saved.
 */
package org.welnovel.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.tgnet.ApiTypes;

class GetDifferenceResultRunnable implements Runnable {

    final GetDifferenceTask task;

    GetDifferenceResultRunnable(GetDifferenceTask differenceTask) {
        task = differenceTask;
    }

    @Override
    public void run() {
        if (!task.updates.new_messages.isEmpty() || !task.updates.new_encrypted_messages.isEmpty()) {
            HashMap<Long, ArrayList<MessageObject>> messagesByDialogs = new HashMap<>();
            HashSet<Long> messagesLoaded = new HashSet<>();
            // Decrypted messages are appended to new_messages, so the loop below handles them like
            // plain ones; a null or empty result adds nothing.
            for (int a = 0; a < task.updates.new_encrypted_messages.size(); a++) {
                TLRPC.EncryptedMessage encryptedMessage = task.updates.new_encrypted_messages.get(a);
                ArrayList<TLRPC.Message2> decryptedMessages = task.messagesController.getSecretChatHelper().decryptMessage(encryptedMessage);
                if (decryptedMessages != null && !decryptedMessages.isEmpty()) {
                    task.updates.new_messages.addAll(decryptedMessages);
                }
            }
            ImageLoader.saveMessagesThumbs(task.updates.new_messages);
            ArrayList<MessageObject> pushMessages = new ArrayList<>();
            int currentUserId = task.messagesController.getUserConfig().getClientUserId();
            for (int a = 0; a < task.updates.new_messages.size(); a++) {
                TLRPC.Message2 message = task.updates.new_messages.get(a);
                // A dialog id of 0 is derived from to_id: a chat id is negated (chat 42 gives
                // dialog -42), otherwise the user id is used.
                if (message.dialog_id == 0) {
                    if (message.to_id.chat_id != 0) {
                        message.dialog_id = -message.to_id.chat_id;
                    } else {
                        // A message addressed to the current user is filed under its sender, so a
                        // message from user 7 to us lands in dialog 7.
                        if (message.to_id.user_id == task.messagesController.getUserConfig().getClientUserId()) {
                            message.to_id.user_id = message.from_id;
                        }
                        message.dialog_id = message.to_id.user_id;
                    }
                }
                // The int cast keeps only the low 32 bits, so dialog bookkeeping and read state
                // run only when that low half is non-zero.
                if ((int) message.dialog_id != 0) {
                    TLRPC.Dialog2 dialog = task.messagesController.dialogsDict.get(message.dialog_id);
                    // An unknown dialog, or one marked for deletion, is revived (mark cleared,
                    // folder reset to 0) and its id queued for loading from storage.
                    if (dialog == null || dialog.delete_mark) {
                        if (dialog != null && dialog.delete_mark) {
                            dialog.delete_mark = false;
                            dialog.folder_id = 0;
                        }
                        messagesLoaded.add(message.dialog_id);
                    }

                    // Adding a user refreshes the chat's info; if usersDict shows the added user
                    // is a bot, the message gets a hide-keyboard markup and flag bit 64.
                    if (message.action instanceof TLRPC.ActionChatAddUser) {
                        task.messagesController.refreshChatInfo((int) message.dialog_id);
                        TLRPC.User user = (TLRPC.User) task.usersDict.get(message.action.user_id);
                        if (user != null && user.bot) {
                            message.reply_markup = new TLRPC.ReplyKeyboardHide();
                            message.flags |= 64;
                        }
                    }

                    if (message.action instanceof TLRPC.ActionEmpty || message.action instanceof TLRPC.ActionHistoryClear) {
                        message.unread = false;
                        message.media_unread = false;
                    } else {
                        if (message.media instanceof ApiTypes.MomentMessage) {//朋友圈过滤
                            message.unread = false;
                            message.media_unread = false;
                        } else {
                            // Read state compares the message id with the dialog's highest read
                            // id, outbox for outgoing and inbox for incoming; a missing entry is
                            // read from storage and cached in the map.
                            ConcurrentHashMap<Long, Integer> read_max = message.out ? task.messagesController.dialogsReadOutboxMax : task.messagesController.dialogsReadInboxMax;
                            Integer value = read_max.get(message.dialog_id);
                            if (value == null) {
                                value = task.messagesController.getStorage().getDialogReadMax(message.out, message.dialog_id);
                                read_max.put(message.dialog_id, value);
                            }
                            // With a stored max of 100, message 101 is unread and message 100 is
                            // read.
                            message.unread = value < message.id;
                        }
                    }
                }
                // This runs after the read check and overrides it: messages in the current user's
                // own dialog are read and counted as outgoing.
                if (message.dialog_id == currentUserId) {
                    message.unread = false;
                    message.media_unread = false;
                    message.out = true;
                }
                // The last argument tells whether this dialog id is in createdDialogIds.
                MessageObject obj = new MessageObject(task.messagesController.currentAccount, message, task.usersDict, task.chatsDict,
                    task.messagesController.createdDialogIds.contains(message.dialog_id));
                // Rich-URL messages start a load keyed by the hash inside the wrapped media.
                if (obj.isRichUrl()) {
                    TlTypes.RichUrlWrapper wrapper = (TlTypes.RichUrlWrapper) message.media;
                    task.messagesController.loadRichUrl(obj, wrapper.rich_url.hash);

                }

                // Only incoming unread messages are collected for push notifications.
                if (!obj.messageOwner.out && obj.messageOwner.unread) {
                    pushMessages.add(obj);
                }
                ArrayList<MessageObject> arr = messagesByDialogs.get(message.dialog_id);
                if (arr == null) {
                    arr = new ArrayList<>();
                    messagesByDialogs.put(message.dialog_id, arr);
                }
                arr.add(obj);

                // Incoming discarded calls with a discard reason of 1 or 6 are recorded in
                // missedCallMessages.
                if (!obj.isOut() && message.action instanceof TLRPC.ActionPhoneCallDiscarded) {
                    TLRPC.ActionPhoneCallDiscarded action = (TLRPC.ActionPhoneCallDiscarded) message.action;
                    if (action.discardReason == 1 || action.discardReason == 6) {
                        task.messagesController.missedCallMessages.add(message);
                    }
                }
            }
            // The grouped messages go to the UI thread, while notification and saving run on the
            // storage queue; unknown dialogs are loaded and pending encrypted messages processed
            // after that.
            AndroidUtilities.runOnUIThread(new DialogMessagesRunnable(this, messagesByDialogs));
            task.messagesController.getStorage().getStorageQueue().postRunnable(new NotifyMessagesRunnable(this, pushMessages));
            task.messagesController.getStorage().loadUnknownDialogs(messagesLoaded, true, false);
            task.messagesController.getSecretChatHelper().processPendingEncMessages();
        }
        // Other updates run with the difference's users and chats after the messages have been
        // dispatched.
        if (!task.updates.other_updates.isEmpty()) {
            task.messagesController.processUpdateArray(task.updates.other_updates, task.updates.users, task.updates.chats, true);
        }
        // A full difference ends the fetch: state comes from state, updating is switched off, and
        // the queued updates for each queue index 0 to 2 are processed.
        if (task.updates instanceof TLRPC.DifferenceFull) {
            task.messagesController.gettingDifference = false;
            task.messagesController.getStorage().lastSeqValue = task.updates.state.seq;
            task.messagesController.getStorage().lastDateValue = task.updates.state.date;
            task.messagesController.getStorage().lastPtsValue = task.updates.state.pts;
            task.messagesController.getStorage().lastQtsValue = task.updates.state.qts;
            task.messagesController.getConnectionsManager().setUpdating(false);
            for (int a = 0; a < 3; a++) {
                task.messagesController.processUpdatesQueue(a, 1);
            }
        } else if (task.updates instanceof TLRPC.DifferenceIntermediate) {
            task.messagesController.getStorage().lastDateValue = task.updates.intermediate_state.date;
            task.messagesController.getStorage().lastPtsValue = task.updates.intermediate_state.pts;
            task.messagesController.getStorage().lastQtsValue = task.updates.intermediate_state.qts;
        } else if (task.updates instanceof TLRPC.DifferenceEmpty) {
            task.messagesController.gettingDifference = false;
            task.messagesController.getStorage().lastSeqValue = task.updates.seq;
            task.messagesController.getStorage().lastDateValue = task.updates.date;
            task.messagesController.getConnectionsManager().setUpdating(false);
            for (int a = 0; a < 3; a++) {
                task.messagesController.processUpdatesQueue(a, 1);
            }
        }
        // Saving runs for every difference type; a type matching none of the branches saves the
        // values unchanged.
        task.messagesController.getStorage().saveDiffParams(task.messagesController.getStorage().lastSeqValue, task.messagesController.getStorage().lastPtsValue, task.messagesController.getStorage().lastDateValue,
            task.messagesController.getStorage().lastQtsValue);
        FileLog.debug(task.messagesController.currentAccount, "received difference with date = " + task.messagesController.getStorage().lastDateValue + " pts = " + task.messagesController.getStorage().lastPtsValue + " seq = " + task.messagesController.getStorage().lastSeqValue + " messages = " + task.updates.new_messages.size() +
            " users = " + task.updates.users.size() + " chats = " + task.updates.chats.size() + " other updates = " + task.updates.other_updates.size());
    }
}
