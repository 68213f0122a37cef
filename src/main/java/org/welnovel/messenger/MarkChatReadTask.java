/*
 * Clears the local unread count of one dialog and informs the notifications layer, reading every
 * input from the MarkChatRead holder. The unread flag picks between two paths. They differ only in
 * the last argument to processReadMessages and in the value sent for the dialog to
 * processDialogsUpdateRead: 0 when unread is false, -1 when it is true.
 */
package org.welnovel.messenger;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class MarkChatReadTask implements Runnable {
    final MarkChatRead markChatRead;

    MarkChatReadTask(final MarkChatRead markChatRead) {
        this.markChatRead = markChatRead;
    }

    @Override
    public void run() {
        // A dialog missing from dialogsDict skips the count reset and interface post, but the
        // notification steps below still run.
        TLRPC.Dialog2 dialog2 = markChatRead.messagesController.dialogsDict.get(markChatRead.dialogId);
        if (dialog2 != null) {
            dialog2.unread_count = 0;
            markChatRead.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 256);
        }
        if (!markChatRead.unread) {
            markChatRead.messagesController.getNotificationsController().processReadMessages(null, markChatRead.dialogId, 0, markChatRead.maxId, false);
            // A single-entry map keyed by dialog id; the value 0 is sent on this path.
            HashMap<Long, Integer> stopTyping = new HashMap<>();
            stopTyping.put(markChatRead.dialogId, 0);
            markChatRead.messagesController.getNotificationsController().processDialogsUpdateRead(stopTyping);
        } else {
            markChatRead.messagesController.getNotificationsController().processReadMessages(null, markChatRead.dialogId, 0, markChatRead.maxId, true);
            HashMap<Long, Integer> stopTyping = new HashMap<>();
            // On this path the same single-entry map carries -1 instead of 0.
            stopTyping.put(markChatRead.dialogId, -1);
            markChatRead.messagesController.getNotificationsController().processDialogsUpdateRead(stopTyping);
        }
    }
}
