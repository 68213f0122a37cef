/*
 * Quick-ack delegate for one outgoing message. It reads the message's id when the ack arrives and
 * posts a MessageAckRunnable carrying that id to the UI thread.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.QuickAckDelegate;
import org.welnovel.tgnet.TLRPC;

class QuickAckCallback implements QuickAckDelegate {
    final SendMessagesHelper sendMessagesHelper;
    final TLRPC.Message2 newMsgObj;

    QuickAckCallback(final SendMessagesHelper sendMessagesHelper, final TLRPC.Message2 newMsgObj) {
        this.sendMessagesHelper = sendMessagesHelper;
        this.newMsgObj = newMsgObj;
    }

    @Override
    public void run() {
        // Because the id is captured now, the UI task reports the id as of ack time, even if a
        // server reply changes newMsgObj.id before that task runs.
        final int msgId = newMsgObj.id;
        AndroidUtilities.runOnUIThread(new MessageAckRunnable(this, msgId));
    }
}
