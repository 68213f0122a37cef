/*
 * Sends an already loaded photo to a dialog by calling SendMessagesHelper.sendPhoto with no URL
 * and no reply markup, taking the ttl from the image location. Unlike PhotoDownloadSendRunnable,
 * it never passes a web URL.
 */
package org.welnovel.messenger;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class PhotoSendRunnable implements Runnable {

    final SendMessagesHelper helper;
    final TLRPC.PhotoFull photo;
    final long dialogId;
    final MessageObject replyToMsg;
    final HashMap params;
    final SendMessagesHelper.ImageLocation info;

    PhotoSendRunnable(SendMessagesHelper helper, TLRPC.PhotoFull photo, long dialogId,
            MessageObject replyToMsg, HashMap params, SendMessagesHelper.ImageLocation info) {
        this.helper = helper;
        this.photo = photo;
        this.dialogId = dialogId;
        this.replyToMsg = replyToMsg;
        this.params = params;
        this.info = info;
    }

    @Override
    public void run() {
        // info is read only for its ttl and must be non-null.
        helper.sendPhoto(photo, null, dialogId, replyToMsg, null, params, info.ttl);
    }
}
