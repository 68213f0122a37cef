/*
 * For each dialog id in the map, hands that dialog's new messages to the MessagesController
 * reached through the result's task, then posts dialogsNeedReload once.
 */
package org.welnovel.messenger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UI-thread part of applying a difference: the new messages of each dialog are shown and the
 * dialog lists reloaded.
 */
class DialogMessagesRunnable implements Runnable {
    final GetDifferenceResultRunnable resultRunnable;
    final HashMap<Long, ArrayList<MessageObject>> messagesByDialogs;

    DialogMessagesRunnable(GetDifferenceResultRunnable resultRunnable, HashMap<Long, ArrayList<MessageObject>> messagesByDialogs) {
        this.resultRunnable = resultRunnable;
        this.messagesByDialogs = messagesByDialogs;
    }

    @Override
    public void run() {
        MessagesController messagesController = resultRunnable.task.messagesController;
        // An empty map updates no dialog but still posts the reload.
        for (HashMap.Entry<Long, ArrayList<MessageObject>> entry : messagesByDialogs.entrySet()) {
            messagesController.updateInterfaceWithMessages(entry.getKey(), entry.getValue());
        }
        // Posting after the loop means the dialog lists reload a single time, with every dialog's
        // messages already added.
        messagesController.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }
}
