/*
 * Handles the reply to a request that changes one user's membership in a chat. If that user is the
 * current account, the chat's dialog is deleted on the UI thread whatever the outcome. On error, a
 * restricted text also shows the restriction dialog, and chatMemberUpdateResult is posted with
 * false. On success, the updates are processed and the member entry refreshed on the calling
 * thread. A channel then gets a delayed full reload unless the input user is InputUserSelf, and
 * chatMemberUpdateResult is posted with true.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.components.AlertDialogHelper;

class ChatMemberUpdateCallback implements RequestDelegate {
    final MessagesController messagesController;
    final TLRPC.User user;
    final int chatId;
    final boolean isChannel;
    final TLRPC.InputUser inputUser;

    ChatMemberUpdateCallback(final MessagesController messagesController, final TLRPC.User user, final int chatId, final boolean isChannel, final TLRPC.InputUser inputUser) {
        this.messagesController = messagesController;
        this.user = user;
        this.chatId = chatId;
        this.isChannel = isChannel;
        this.inputUser = inputUser;
    }

    @Override
    public void run(TlObject response, TLRPC.TL_error error) {
        // Checked before the error branch, so the dialog is removed even when the request failed.
        if (user.id == messagesController.getUserConfig().getClientUserId()) {
            AndroidUtilities.runOnUIThread(new RefreshSelfTask(this));
        }
        if (error != null) {
            if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                final TLRPC.TL_error restrictedError = error;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogHelper.showRestrictedError(messagesController.currentAccount, restrictedError, chatId);
                    }
                });
            }
            // Queued on every error, after any restriction dialog, so listeners always get the
            // failure result.
            AndroidUtilities.runOnUIThread(new ChatMemberUpdateFailed(this));
            return;
        }
        // A null error is taken to mean a ChannelKeyResult response; other types throw
        // ClassCastException.
        TLRPC.ChannelKeyResult res = (TLRPC.ChannelKeyResult) response;
        messagesController.processUpdates(res, false);
        // Runs after the returned updates are applied, refreshing the stored entry for this user
        // in chatId.
        messagesController.updateChatMember(chatId, user.id);
        // The reload is scheduled only for a channel whose target is not InputUserSelf; a plain
        // chat or a self action gets no reload.
        if (isChannel && !(inputUser instanceof TLRPC.InputUserSelf)) {
            AndroidUtilities.runOnUIThreadDelayed(new DelayedChatRefresh(this), 1000);
        }
        // Posted right away, without waiting for the one-second reload.
        AndroidUtilities.runOnUIThread(new ChatMemberUpdateDone(this));
    }

    class RefreshSelfTask implements Runnable {
        final ChatMemberUpdateCallback callback;

        RefreshSelfTask(final ChatMemberUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // The dialog id passed is the negated chat id; for example, chatId 42 deletes dialog
            // -42.
            callback.messagesController.deleteDialog(-chatId, true, 0, 0, true);
        }
    }

    class ChatMemberUpdateFailed implements Runnable {
        final ChatMemberUpdateCallback callback;

        ChatMemberUpdateFailed(final ChatMemberUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.chatMemberUpdateResult, user, false);
        }
    }

    class DelayedChatRefresh implements Runnable {
        final ChatMemberUpdateCallback callback;

        DelayedChatRefresh(final ChatMemberUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.messagesController.loadFullChat(chatId, 0, true);
        }
    }

    class ChatMemberUpdateDone implements Runnable {
        final ChatMemberUpdateCallback callback;

        ChatMemberUpdateDone(final ChatMemberUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.chatMemberUpdateResult, user, true);
        }
    }
}
