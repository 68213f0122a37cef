/*
 * Storage-queue step for one message of a successful batch send. It moves the stored row from
 * oldId to the server id with send state 0 and saves the server copy. It then posts
 * NotifyDialogRunnable to the UI thread for the remaining notifications.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

class SentMessageRunnable implements Runnable {
    final SendResponseRunnable sendResponseRunnable;
    final TLRPC.Message2 newMsgObj;
    final int oldId;
    final ArrayList sentMessages;

    SentMessageRunnable(final SendResponseRunnable sendResponseRunnable, final TLRPC.Message2 newMsgObj, final int oldId, final ArrayList sentMessages) {
        this.sendResponseRunnable = sendResponseRunnable;
        this.newMsgObj = newMsgObj;
        this.oldId = oldId;
        this.sentMessages = sentMessages;
    }

    @Override
    public void run() {
        sendResponseRunnable.sendCallback.sendMessagesHelper.getMessagesStorage().updateMessageStateAndId(newMsgObj.random_id, oldId, newMsgObj.id, 0, false, newMsgObj.to_id.channel_id);
        sendResponseRunnable.sendCallback.sendMessagesHelper.getMessagesStorage().putMessages(sentMessages, true, false, false, 0);
        // Posted only after both writes, so the UI-side notifications run once storage already
        // holds the server id.
        AndroidUtilities.runOnUIThread(new NotifyDialogRunnable(this));
    }
}
