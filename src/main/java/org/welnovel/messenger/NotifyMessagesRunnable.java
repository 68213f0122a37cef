/*
 * Runs on the storage queue: schedules push notifications on the UI thread when unread incoming
 * messages were collected, then stores all new messages of the difference using the current
 * auto-download mask.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

class NotifyMessagesRunnable implements Runnable {

    final GetDifferenceResultRunnable resultRunnable;
    final ArrayList pushMessages;

    NotifyMessagesRunnable(GetDifferenceResultRunnable resultRunnable, ArrayList pushMessages) {
        this.resultRunnable = resultRunnable;
        this.pushMessages = pushMessages;
    }

    @Override
    public void run() {
        if (!pushMessages.isEmpty()) {
            AndroidUtilities.runOnUIThread(new PushNotificationRunnable(this));
        }
        int downloadMask = resultRunnable.task.messagesController.getDownloadController().getAutodownloadMask();
        // new_messages here already includes the messages decrypted from secret chats.
        resultRunnable.task.messagesController.getStorage().putMessages(resultRunnable.task.updates.new_messages, true, false, false, downloadMask);
    }
}
