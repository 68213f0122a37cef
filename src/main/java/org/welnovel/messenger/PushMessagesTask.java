/*
 * Hands a batch of new messages to the notifications controller on the UI thread. run only queues
 * the dispatch, and the list is kept by reference, so it is read when the dispatch runs, not when
 * the task is built.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

class PushMessagesTask implements Runnable {
    final MessagesController messagesController;
    final ArrayList pushMessages;

    PushMessagesTask(final MessagesController messagesController, final ArrayList pushMessages) {
        this.messagesController = messagesController;
        this.pushMessages = pushMessages;
    }

    @Override
    public void run() {
        AndroidUtilities.runOnUIThread(new PushMessagesDispatch(this));
    }

    class PushMessagesDispatch implements Runnable {
        final PushMessagesTask task;

        PushMessagesDispatch(final PushMessagesTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The stored raw list is passed together with true to processNewMessages.
            task.messagesController.getNotificationsController().processNewMessages(task.pushMessages, true);
        }
    }
}
