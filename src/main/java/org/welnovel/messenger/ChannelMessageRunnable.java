/*
 * Runs on the stage queue after MediaSendResponseRunnable takes a sent message from a new channel
 * message update. It passes that update's pts, pts_count and target channel id to
 * processNewChannelDifferenceParams.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class ChannelMessageRunnable implements Runnable {
    final MediaSendResponseRunnable mediaSendResponseRunnable;
    final TLRPC.UpdateNewChannelMessage update;

    ChannelMessageRunnable(final MediaSendResponseRunnable mediaSendResponseRunnable, final TLRPC.UpdateNewChannelMessage update) {
        this.mediaSendResponseRunnable = mediaSendResponseRunnable;
        this.update = update;
    }

    @Override
    public void run() {
        mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesController().processNewChannelDifferenceParams(update.pts, update.pts_count, update.message.to_id.channel_id);
    }
}
