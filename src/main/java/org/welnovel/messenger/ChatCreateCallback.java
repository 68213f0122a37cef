/*
 * Handles the server's reply to a chat-creation request. A successful reply is cast to
 * ChannelKeyResult and its updates are processed on the calling thread. Then chatUpdated is posted
 * on the UI thread, and a full chat reload is scheduled there one second later. A failed reply
 * goes to the UI thread: restricted errors get the restriction dialog, and all others go to the
 * generic chat error handler with the original request. Each inner runnable is built with this, so
 * its stored callback and its implicit outer instance are the same object.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.AlertDialogHelper;

class ChatCreateCallback implements RequestDelegate {
    final MessagesController messagesController;
    final int chatId;
    final BaseFragment parentFragment;
    final TLRPC.ChatCreateRequest req;
    final boolean isMegagroup;

    ChatCreateCallback(final MessagesController messagesController, final int chatId, final BaseFragment parentFragment, final TLRPC.ChatCreateRequest req, final boolean isMegagroup) {
        this.messagesController = messagesController;
        this.chatId = chatId;
        this.parentFragment = parentFragment;
        this.req = req;
        this.isMegagroup = isMegagroup;
    }

    @Override
    public void run(TlObject response, final TLRPC.TL_error error) {
        // A null error is taken to mean the response is a ChannelKeyResult; any other type would
        // throw ClassCastException at the cast.
        if (error == null) {
            TLRPC.ChannelKeyResult res = (TLRPC.ChannelKeyResult) response;
            messagesController.processUpdates(res, false);
            AndroidUtilities.runOnUIThread(new NotifyChatCreated(this));
            // Queued after the chatUpdated post, so the full reload of chatId comes one second
            // after listeners have been told.
            AndroidUtilities.runOnUIThreadDelayed(new DelayedChatRefresh(this), 1000);
        } else {
            AndroidUtilities.runOnUIThread(new ChatCreateErrorTask(this, error));
        }
    }

    class NotifyChatCreated implements Runnable {
        final ChatCreateCallback callback;

        NotifyChatCreated(final ChatCreateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.chatUpdated);
        }
    }

    class DelayedChatRefresh implements Runnable {
        final ChatCreateCallback callback;

        DelayedChatRefresh(final ChatCreateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.messagesController.loadFullChat(chatId, 0, true);
        }
    }

    class ChatCreateErrorTask implements Runnable {
        final ChatCreateCallback callback;
        final TLRPC.TL_error error;

        ChatCreateErrorTask(final ChatCreateCallback callback, final TLRPC.TL_error error) {
            this.callback = callback;
            this.error = error;
        }

        @Override
        public void run() {
            // The error text is compared exactly, and a null text would throw NullPointerException
            // here.
            if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                AlertDialogHelper.showRestrictedError(callback.messagesController.currentAccount, error, chatId);
            } else {
                // Passes the original request and the inverted megagroup flag; for example,
                // isMegagroup true passes false.
                AlertDialogHelper.processChatError(callback.messagesController.currentAccount, error, parentFragment, req, !isMegagroup);
            }
        }
    }
}
