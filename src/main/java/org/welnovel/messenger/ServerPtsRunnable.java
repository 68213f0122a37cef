/*
 * Runs on the stage queue for a short sent-message reply. It passes the reply's pts, date and
 * pts_count to processNewDifferenceParams with -1 as the first argument; unlike
 * MessagePtsRunnable, it supplies the date.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class ServerPtsRunnable implements Runnable {
    final MediaSendResponseRunnable mediaSendResponseRunnable;
    final TLRPC.UpdateShortSentMessage result;

    ServerPtsRunnable(final MediaSendResponseRunnable mediaSendResponseRunnable, final TLRPC.UpdateShortSentMessage result) {
        this.mediaSendResponseRunnable = mediaSendResponseRunnable;
        this.result = result;
    }

    @Override
    public void run() {
        mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesController().processNewDifferenceParams(-1, result.pts, result.date, result.pts_count);
    }
}
