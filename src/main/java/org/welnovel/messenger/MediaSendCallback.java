/*
 * Request callback for sending one media message. It holds the local message, the request, the
 * MessageObject and the original file path. When the reply or error arrives, it posts a
 * MediaSendResponseRunnable to the UI thread, and that runnable reads all of these fields.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

class MediaSendCallback implements RequestDelegate {
    final SendMessagesHelper sendMessagesHelper;
    final TLRPC.Message2 newMsgObj;
    final TlObject request;
    final MessageObject msgObj;
    final String originalPath;

    MediaSendCallback(final SendMessagesHelper sendMessagesHelper, final TLRPC.Message2 newMsgObj, final TlObject request, final MessageObject msgObj, final String originalPath) {
        this.sendMessagesHelper = sendMessagesHelper;
        this.newMsgObj = newMsgObj;
        this.request = request;
        this.msgObj = msgObj;
        this.originalPath = originalPath;
    }

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        // The work moves to the UI thread here, so newMsgObj is changed there and not on the
        // thread that delivers the reply.
        AndroidUtilities.runOnUIThread(new MediaSendResponseRunnable(this, error, response));
    }
}
