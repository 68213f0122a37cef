/*
 * Runnable that forces a full reload of one chat by id, passing 0 and true to loadFullChat as the
 * other callbacks here do.
 */
package org.welnovel.messenger;

class RefreshChatTask implements Runnable {
    final MessagesController messagesController;
    final int chatId;

    RefreshChatTask(final MessagesController messagesController, final int chatId) {
        this.messagesController = messagesController;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        messagesController.loadFullChat(chatId, 0, true);
    }
}
