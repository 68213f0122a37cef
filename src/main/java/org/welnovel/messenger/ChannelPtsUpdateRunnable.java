/*
 * Runs on the stage queue for each new channel message update that SendResponseRunnable takes from
 * a batch reply. It passes that update's pts, pts_count and channel id to
 * processNewChannelDifferenceParams.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class ChannelPtsUpdateRunnable implements Runnable {
    final SendResponseRunnable sendResponseRunnable;
    final TLRPC.UpdateNewChannelMessage update;

    ChannelPtsUpdateRunnable(final SendResponseRunnable sendResponseRunnable, final TLRPC.UpdateNewChannelMessage update) {
        this.sendResponseRunnable = sendResponseRunnable;
        this.update = update;
    }

    @Override
    public void run() {
        sendResponseRunnable.sendCallback.sendMessagesHelper.getMessagesController().processNewChannelDifferenceParams(update.pts, update.pts_count, update.message.to_id.channel_id);
    }
}
