package org.welnovel.ui;

import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

/**
 * Applies a web-page lookup result on the UI thread.
 */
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
        // The request has finished, so the stored request id goes back to 0 and LinkPreviewTask
        // has nothing to cancel.
        ChatActivity.access$69000(requestCallback.linkPreviewTask.chatActivity, 0);
        // On error nothing else changes, and the current preview stays as it is.
        if (error == null) {
            if (response instanceof TLRPC.TLMessageMediaWebPage) {
                ChatActivity.access$76200(requestCallback.linkPreviewTask.chatActivity, ((TLRPC.TLMessageMediaWebPage) response).webpage);
                // Only TLWebPageSubtype and TLWebPageDocument results are shown. Any other page
                // type clears an existing preview.
                if (ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity) instanceof TLRPC.TLWebPageSubtype || ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity) instanceof TLRPC.TLWebPageDocument) {
                    if (ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity) instanceof TLRPC.TLWebPageDocument) {
                        ChatActivity.access$70800(requestCallback.linkPreviewTask.chatActivity, requestCallback.request.message);
                    }
                    // In a secret chat, a document preview takes the request's message text as its
                    // url.
                    if (requestCallback.linkPreviewTask.chatActivity.currentEncryptedChat != null && ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity) instanceof TLRPC.TLWebPageDocument) {
                        ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity).url = requestCallback.request.message;
                    }
                    requestCallback.linkPreviewTask.chatActivity.showReplyPanel(true, null, null, ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity), false);
                } else if (ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity) != null) {
                    requestCallback.linkPreviewTask.chatActivity.showReplyPanel(false, null, null, ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity), false);
                    ChatActivity.access$76200(requestCallback.linkPreviewTask.chatActivity, null);
                }
            } else if (ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity) != null) {
                requestCallback.linkPreviewTask.chatActivity.showReplyPanel(false, null, null, ChatActivity.access$75500(requestCallback.linkPreviewTask.chatActivity), false);
                ChatActivity.access$76200(requestCallback.linkPreviewTask.chatActivity, null);
            }
        }
    }
}
