/*
 * Runs on the stage queue and passes a batch send's updates result to processUpdates with false.
 * By then, SendResponseRunnable has removed the message and random-id updates it consumed.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class UpdatesRunnable implements Runnable {
    final SendResponseRunnable sendResponseRunnable;
    final TLRPC.ChannelKeyResult updates;

    UpdatesRunnable(final SendResponseRunnable sendResponseRunnable, final TLRPC.ChannelKeyResult updates) {
        this.sendResponseRunnable = sendResponseRunnable;
        this.updates = updates;
    }

    @Override
    public void run() {
        sendResponseRunnable.sendCallback.sendMessagesHelper.getMessagesController().processUpdates(updates, false);
    }
}
