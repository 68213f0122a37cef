package org.welnovel.messenger;

/**
 * UI-thread part of a difference that had incoming unread messages: they go to the notifications.
 */
class PushNotificationRunnable implements Runnable {
    final NotifyMessagesRunnable notifyMessagesRunnable;

    PushNotificationRunnable(NotifyMessagesRunnable notifyMessagesRunnable) {
        this.notifyMessagesRunnable = notifyMessagesRunnable;
    }

    @Override
    public void run() {
        notifyMessagesRunnable.resultRunnable.task.messagesController.getNotificationsController().processNewMessages(notifyMessagesRunnable.pushMessages, true);
    }
}
