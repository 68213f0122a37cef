/*
 * Pushes messages into the views for one chat's dialog, then asks for the dialog list to reload.
 * The dialog id is the negated chat id; for example, chatId 42 updates dialog -42.
 * dialogsNeedReload is posted only after the interface update.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

class PushMessagesUpdate implements Runnable {
    final MessagesController messagesController;
    final int chatId;
    final ArrayList pushMessages;

    PushMessagesUpdate(final MessagesController messagesController, final int chatId, final ArrayList pushMessages) {
        this.messagesController = messagesController;
        this.chatId = chatId;
        this.pushMessages = pushMessages;
    }

    @Override
    public void run() {
        messagesController.updateInterfaceWithMessages(-chatId, pushMessages);
        messagesController.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }
}
