/*
 * Runs on the stage queue for the new message update that MediaSendResponseRunnable takes from a
 * full result. It passes pts and pts_count to processNewDifferenceParams, with -1 as the first and
 * third arguments.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class MessagePtsRunnable implements Runnable {
    final MediaSendResponseRunnable mediaSendResponseRunnable;
    final TLRPC.UpdateNewMessage update;

    MessagePtsRunnable(final MediaSendResponseRunnable mediaSendResponseRunnable, final TLRPC.UpdateNewMessage update) {
        this.mediaSendResponseRunnable = mediaSendResponseRunnable;
        this.update = update;
    }

    @Override
    public void run() {
        mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesController().processNewDifferenceParams(-1, update.pts, -1, update.pts_count);
    }
}
