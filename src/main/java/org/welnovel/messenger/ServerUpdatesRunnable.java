/*
 * Runs on the stage queue and hands a media send's full updates result to processUpdates with
 * false. By then, MediaSendResponseRunnable has removed the update it took the sent message from.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class ServerUpdatesRunnable implements Runnable {
    final MediaSendResponseRunnable mediaSendResponseRunnable;
    final TLRPC.ChannelKeyResult updates;

    ServerUpdatesRunnable(final MediaSendResponseRunnable mediaSendResponseRunnable, final TLRPC.ChannelKeyResult updates) {
        this.mediaSendResponseRunnable = mediaSendResponseRunnable;
        this.updates = updates;
    }

    @Override
    public void run() {
        mediaSendResponseRunnable.mediaSendCallback.sendMessagesHelper.getMessagesController().processUpdates(updates, false);
    }
}
