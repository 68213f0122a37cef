/*
 * Request callback for a batch send. It holds the helper, the MessageObjects, their original paths
 * and the send request, whose peer is used for error reporting. It forwards the reply or error to
 * SendResponseRunnable on the UI thread.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

class SendCallback implements RequestDelegate {
    final SendMessagesHelper sendMessagesHelper;
    /**
     * Raw lists: SendResponseRunnable casts elements to MessageObject and String and reads
     * originalPaths at the same index as messageObjects, so originalPaths needs at least as many
     * entries.
     */
    final ArrayList messageObjects;
    final ArrayList originalPaths;
    final TLRPC.SendRequest request;

    SendCallback(final SendMessagesHelper sendMessagesHelper, final ArrayList messageObjects, final ArrayList originalPaths, final TLRPC.SendRequest request) {
        this.sendMessagesHelper = sendMessagesHelper;
        this.messageObjects = messageObjects;
        this.originalPaths = originalPaths;
        this.request = request;
    }

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(new SendResponseRunnable(this, error, response));
    }
}
