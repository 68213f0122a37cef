package org.welnovel.messenger;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

/**
 * Sends the document with the attach path of this task's messageObject. The other MessageObject
 * and the first params map come from AttachmentPathTask, and the second map is this task's own.
 */
class DocumentSendRunnable implements Runnable {
    final AttachmentPathTask attachmentPathTask;
    final TLRPC.StickerFileLocation document;
    final MessageObject messageObject;
    final HashMap params;

    DocumentSendRunnable(final AttachmentPathTask attachmentPathTask, final TLRPC.StickerFileLocation document, final MessageObject messageObject, final HashMap params) {
        this.attachmentPathTask = attachmentPathTask;
        this.document = document;
        this.messageObject = messageObject;
        this.params = params;
    }

    @Override
    public void run() {
        attachmentPathTask.sendMessagesHelper.sendMessage(document, null, messageObject.messageOwner.attachPath, attachmentPathTask.messageObject, attachmentPathTask.params, null, params, 0);
    }
}
