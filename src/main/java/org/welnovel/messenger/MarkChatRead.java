package org.welnovel.messenger;

/**
 * What markDialogAsRead hands to MarkChatReadTask: the dialog, the id read up to, and whether
 * the read came from a popup.
 */
class MarkChatRead {
    final MessagesController messagesController;
    final long dialogId;
    final int maxId;
    final boolean unread;

    MarkChatRead(MessagesController messagesController, long dialogId, int maxId, boolean unread) {
        this.messagesController = messagesController;
        this.dialogId = dialogId;
        this.maxId = maxId;
        this.unread = unread;
    }
}
