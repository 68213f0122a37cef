/*
 * Re-sends the attached documents of a list of existing messages into one dialog. For each message
 * it builds a lookup key from the attachment path and file length. Unless the dialog's lower 32
 * bits are zero, it asks message storage for a document stored under that key, and otherwise falls
 * back to the document already on the message. It then posts the document, the message and a
 * params map to DocumentSendRunnable on the UI thread. The constructor only stores its arguments,
 * and all work happens in run.
 */
package org.welnovel.messenger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class AttachmentPathTask implements Runnable {

    final SendMessagesHelper helper;
    /**
     * Raw list; run casts each element to MessageObject, so an element of any other type throws
     * ClassCastException.
     */
    final ArrayList messageObjects;
    final long dialogId;
    final MessageObject replyToMsg;

    AttachmentPathTask(SendMessagesHelper helper, ArrayList messageObjects, long dialogId,
            MessageObject replyToMsg) {
        this.helper = helper;
        this.messageObjects = messageObjects;
        this.dialogId = dialogId;
        this.replyToMsg = replyToMsg;
    }

    @Override
    public void run() {
        int size = messageObjects.size();
        for (int i = 0; i < size; i++) {
            final MessageObject messageObject = (MessageObject) messageObjects.get(i);

            String originalPath = messageObject.messageOwner.attachPath;
            File file = originalPath != null ? new File(originalPath) : null;

            TLRPC.StickerFileLocation document = null;
            // A dialog id whose lower 32 bits are zero takes this path: the storage lookup is
            // skipped and a chat must be found before sending.
            boolean isEncrypted = (int) dialogId == 0;
            String path = null;
            // stored documents are looked up by path, "audio" suffix and file length
            if (originalPath != null) {
                // Example: attachPath "/a/b.ogg" with a 1200-byte file gives the key
                // "/a/b.oggaudio1200"; File.length gives 0 for a file that does not exist.
                path = originalPath + "audio" + file.length();
            }
            if (!isEncrypted) {
                document = (TLRPC.StickerFileLocation) helper.getMessagesStorage()
                        .findDocument(path, isEncrypted ? 4 : 1);
            }
            // Falls back to the message's own media document, and this cast throws if that
            // document has another class.
            if (document == null) {
                document = (TLRPC.StickerFileLocation) messageObject.messageOwner.media.document;
            }
            if (isEncrypted) {
                int lower_id = (int) (dialogId >> 32);
                TLRPC.Chat chat = helper.getMessagesController().getChat(lower_id);
                // This is a return, not a continue: one missing chat ends the loop, so later
                // messages in the list are not sent either.
                if (chat == null) {
                    return;
                }
            }
            // Each message gets a fresh map; originalPath is left out when the message has no
            // attach path.
            HashMap<String, String> params = new HashMap<>();
            if (path != null) {
                params.put("originalPath", path);
            }
            AndroidUtilities.runOnUIThread(
                    new DocumentSendRunnable(this, document, messageObject, params));
        }
    }
}
