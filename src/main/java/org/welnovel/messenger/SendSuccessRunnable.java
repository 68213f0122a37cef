/*
 * Final UI-thread step of a successful media send. For a broadcast it wraps each server copy in a
 * MessageObject, pushes each to its own dialog's interface, and posts dialogsNeedReload. In every
 * case it then raises the peer rating, posts messageReceivedByServer, and releases the message by
 * its old id.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

class SendSuccessRunnable implements Runnable {
    final SendResultRunnable sendResultRunnable;

    SendSuccessRunnable(final SendResultRunnable sendResultRunnable) {
        this.sendResultRunnable = sendResultRunnable;
    }

    @Override
    public void run() {
        if (sendResultRunnable.isBroadcast) {
            // Each server copy gets its own single-element list, because
            // updateInterfaceWithMessages takes one dialog id and the copies can belong to
            // different dialogs.
            for (int a = 0; a < sendResultRunnable.sentMessages.size(); a++) {
                TLRPC.Message2 message = (TLRPC.Message2) sendResultRunnable.sentMessages.get(a);
                ArrayList<MessageObject> arr = new ArrayList<>();
                MessageObject messageObject = new MessageObject(sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.currentAccount, message, null, false);
                arr.add(messageObject);
                sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesController().updateInterfaceWithMessages(messageObject.getDialogId(), arr, true);
            }
            sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        }
        sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMediaDataController().increasePeerRating(sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.newMsgObj.dialog_id);

        // This posts messageReceivedByServer again, now after storage is written, with the same
        // arguments MediaSendResponseRunnable used. For a broadcast, both ids are oldId.
        sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByServer, sendResultRunnable.oldId, sendResultRunnable.isBroadcast ? sendResultRunnable.oldId : sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.newMsgObj.id, sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.newMsgObj, sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.newMsgObj.dialog_id);
        // processSentMessage and removeFromSendingMessages use oldId, the key the message was sent
        // under.
        sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.processSentMessage(sendResultRunnable.oldId);
        sendResultRunnable.mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.removeFromSendingMessages(sendResultRunnable.oldId);
    }
}
