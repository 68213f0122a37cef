/*
 * Runs on the stage queue for each new message update that SendResponseRunnable takes from a batch
 * reply. It passes pts and pts_count to processNewDifferenceParams, with -1 as the other two
 * arguments.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class PtsUpdateRunnable implements Runnable {
    final SendResponseRunnable sendResponseRunnable;
    final TLRPC.UpdateNewMessage update;

    PtsUpdateRunnable(final SendResponseRunnable sendResponseRunnable, final TLRPC.UpdateNewMessage update) {
        this.sendResponseRunnable = sendResponseRunnable;
        this.update = update;
    }

    @Override
    public void run() {
        sendResponseRunnable.sendCallback.sendMessagesHelper.getMessagesController().processNewDifferenceParams(-1, update.pts, -1, update.pts_count);
    }
}
