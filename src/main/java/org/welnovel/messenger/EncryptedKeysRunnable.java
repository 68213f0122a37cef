package org.welnovel.messenger;

import java.util.HashMap;

/**
 * UI-thread part of a difference for messages this device sent: each pending message whose
 * server id came in the difference is reported as received by the server. The value of each key
 * holds the dialog id and the old local id.
 */
class EncryptedKeysRunnable implements Runnable {
    final GetDifferenceTask task;
    final HashMap<Integer, long[]> keys;

    EncryptedKeysRunnable(GetDifferenceTask task, HashMap<Integer, long[]> keys) {
        this.task = task;
        this.keys = keys;
    }

    @Override
    public void run() {
        SendMessagesHelper sendMessagesHelper = SendMessagesHelper.getInstance(task.messagesController.currentAccount);
        for (HashMap.Entry<Integer, long[]> entry : keys.entrySet()) {
            int newId = entry.getKey();
            long[] ids = entry.getValue();
            int oldId = (int) ids[1];
            task.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByServer, oldId, newId, null, ids[0]);
            sendMessagesHelper.processSentMessage(oldId);
            sendMessagesHelper.removeFromSendingMessages(oldId);
        }
    }
}
