/*
 * Receives the reply to a TLRequestWebPage and passes the response and error to
 * WebPageResponseTask on the UI thread. It keeps the request so that task can still read the sent
 * message text.
 */
package org.welnovel.ui;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.RequestDelegate;

class WebPageRequestCallback implements RequestDelegate {

    WebPageRequestCallback(final LinkPreviewTask linkPreviewTask, final TLRPC.TLRequestWebPage request) {
        this.linkPreviewTask = linkPreviewTask;
        this.request = request;
    }

    final LinkPreviewTask linkPreviewTask;
    final TLRPC.TLRequestWebPage request;

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(new WebPageResponseTask(this, error, response));
    }
}
