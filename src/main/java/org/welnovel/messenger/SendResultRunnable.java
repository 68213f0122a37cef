/*
 * Storage-queue step after a successful media send. It rewrites the stored message's id and state,
 * then saves the server copies. For a broadcast it also saves the local message again. It then
 * posts SendSuccessRunnable to the UI thread and stops the video service for video, round video or
 * GIF messages.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

class SendResultRunnable implements Runnable {
    final MediaSendResponseRunnable mediaSendResponseRunnable;
    final int oldId;
    final boolean isBroadcast;
    final ArrayList sentMessages;
    final String attachPath;

    SendResultRunnable(final MediaSendResponseRunnable mediaSendResponseRunnable, final int oldId, final boolean isBroadcast, final ArrayList sentMessages, final String attachPath) {
        this.mediaSendResponseRunnable = mediaSendResponseRunnable;
        this.oldId = oldId;
        this.isBroadcast = isBroadcast;
        this.sentMessages = sentMessages;
        this.attachPath = attachPath;
    }

    @Override
    public void run() {
        // For a broadcast the new id passed equals oldId, so the local row keeps its id while the
        // server copies are stored alongside it.
        mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesStorage().updateMessageStateAndId(mediaSendResponseRunnable.mediaSendCallback.newMsgObj.random_id, oldId, isBroadcast ? oldId : mediaSendResponseRunnable.mediaSendCallback.newMsgObj.id, 0, false, mediaSendResponseRunnable.mediaSendCallback.newMsgObj.to_id.channel_id);
        mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesStorage().putMessages(sentMessages, true, false, isBroadcast, 0);
        if (isBroadcast) {
            ArrayList<TLRPC.Message2> arr = new ArrayList<>();
            arr.add(mediaSendResponseRunnable.mediaSendCallback.newMsgObj);
            // The local message is written again on its own, this time with the broadcast argument
            // false.
            mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesStorage().putMessages(arr, true, false, false, 0);
        }

        AndroidUtilities.runOnUIThread(new SendSuccessRunnable(this));

        // attachPath was read by MediaSendResponseRunnable before the server reply was applied.
        if (MessageObject.isVideoMessage(mediaSendResponseRunnable.mediaSendCallback.newMsgObj) || MessageObject.isRoundVideoMessage(mediaSendResponseRunnable.mediaSendCallback.newMsgObj) || MessageObject.isGifMessage(mediaSendResponseRunnable.mediaSendCallback.newMsgObj)) {
            mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.stopVideoService(attachPath);
        }
    }
}
