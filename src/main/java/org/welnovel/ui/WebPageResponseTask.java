/*
 * Applies a web page preview reply on the UI thread. It clears linkSearchRequestId first. Without
 * an error, it shows the returned page in the reply panel when it is one of the two accepted page
 * types; otherwise it hides any stored preview and clears foundWebPage. An error changes nothing
 * but the request id.
 */
package org.welnovel.ui;

import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

class WebPageResponseTask implements Runnable {

    WebPageResponseTask(final WebPageRequestCallback requestCallback, final TLRPC.TL_error error, final TlObject response) {
        this.requestCallback = requestCallback;
        this.error = error;
        this.response = response;
    }

    final WebPageRequestCallback requestCallback;
    final TLRPC.TL_error error;
    final TlObject response;

    @Override
    public void run() {
        // This is cleared first, whatever the outcome, because the request has finished and no
        // longer needs cancelling.
        requestCallback.linkPreviewTask.chatActivity.linkSearchRequestId = 0;
        if (error == null) {
            if (response instanceof TLRPC.TLMessageMediaWebPage) {
                requestCallback.linkPreviewTask.chatActivity.foundWebPage = ((TLRPC.TLMessageMediaWebPage) response).webpage;
                // foundWebPage is overwritten before this check, so for other page types the hide
                // branch below passes the new page, not the one shown before.
                if (requestCallback.linkPreviewTask.chatActivity.foundWebPage instanceof TLRPC.TLWebPageSubtype || requestCallback.linkPreviewTask.chatActivity.foundWebPage instanceof TLRPC.TLWebPageDocument) {
                    if (requestCallback.linkPreviewTask.chatActivity.foundWebPage instanceof TLRPC.TLWebPageDocument) {
                        // For a document page, the sent text is kept in pendingLinkSearchString.
                        requestCallback.linkPreviewTask.chatActivity.pendingLinkSearchString = requestCallback.request.message;
                    }
                    if (requestCallback.linkPreviewTask.chatActivity.currentEncryptedChat != null && requestCallback.linkPreviewTask.chatActivity.foundWebPage instanceof TLRPC.TLWebPageDocument) {
                        // In a secret chat, a document page's url is replaced with the sent text,
                        // for example "a.com b.org" when two links were joined.
                        requestCallback.linkPreviewTask.chatActivity.foundWebPage.url = requestCallback.request.message;
                    }
                    requestCallback.linkPreviewTask.chatActivity.showReplyPanel(true, null, null, requestCallback.linkPreviewTask.chatActivity.foundWebPage, false);
                } else if (requestCallback.linkPreviewTask.chatActivity.foundWebPage != null) {
                    requestCallback.linkPreviewTask.chatActivity.showReplyPanel(false, null, null, requestCallback.linkPreviewTask.chatActivity.foundWebPage, false);
                    requestCallback.linkPreviewTask.chatActivity.foundWebPage = null;
                }
            } else if (requestCallback.linkPreviewTask.chatActivity.foundWebPage != null) {
                requestCallback.linkPreviewTask.chatActivity.showReplyPanel(false, null, null, requestCallback.linkPreviewTask.chatActivity.foundWebPage, false);
                requestCallback.linkPreviewTask.chatActivity.foundWebPage = null;
            }
        }
    }
}
