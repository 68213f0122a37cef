package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

/**
 * Messages whose photos are read before they go: an album (type 4), sent message by message as
 * each photo is ready and finished together, or a single photo (type 0).
 */
class MessageGroup {
    final ArrayList<MessageObject> messageObjects = new ArrayList<>();
    long groupId;
    long dialogId;
    int account;
    int type;
    /** The file of the photo read last; it is what goes up for its message. */
    TLRPC.FileLocation location;
    /** The read of a photo of the group under way, or null. */
    Runnable loadingTask;

    /**
     * A photo of the group could not be read: none of its messages goes, each shows its send
     * error, and the group is dropped.
     */
    void markAsError() {
        SendMessagesHelper helper = SendMessagesHelper.getInstance(account);
        for (int a = 0; a < messageObjects.size(); a++) {
            TLRPC.Message2 message = messageObjects.get(a).messageOwner;
            helper.getMessagesStorage().markMessageAsSendError(message);
            message.send_state = 2;
            helper.getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, message.id);
        }
        helper.finishGroup(this, false, false);
    }
}
