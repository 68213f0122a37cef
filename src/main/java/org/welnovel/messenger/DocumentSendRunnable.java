package org.welnovel.messenger;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

/**
 * Sends a document on the UI thread with no URL, no reply markup and a ttl of 0.
 */
class DocumentSendRunnable implements Runnable {

    final SendMessagesHelper helper;
    final TLRPC.StickerFileLocation document;
    final String path;
    final long dialogId;
    final MessageObject replyToMsg;
    final HashMap params;

    DocumentSendRunnable(SendMessagesHelper helper, TLRPC.StickerFileLocation document,
            String path, long dialogId, MessageObject replyToMsg, HashMap params) {
        this.helper = helper;
        this.document = document;
        this.path = path;
        this.dialogId = dialogId;
        this.replyToMsg = replyToMsg;
        this.params = params;
    }

    /**
     * Sends the document with the attach path of the given messageObject. The dialog and the
     * message replied to come from AttachmentPathTask, and the params map is this task's own.
     */
    DocumentSendRunnable(final AttachmentPathTask attachmentPathTask, final TLRPC.StickerFileLocation document, final MessageObject messageObject, final HashMap params) {
        this(attachmentPathTask.helper, document, messageObject.messageOwner.attachPath, attachmentPathTask.dialogId, attachmentPathTask.replyToMsg, params);
    }

    @Override
    public void run() {
        helper.sendDocument(document, null, path, dialogId, replyToMsg, null, params,
                0);
    }
}
