/*
 * Sends a photo to a dialog through SendMessagesHelper.sendPhoto, with the given reply target and
 * params and the ttl taken from the image location. When needDownloadHttp is set, the location's
 * web URL is passed along with the photo; otherwise no URL is given. No reply markup is passed.
 */
package org.welnovel.messenger;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class PhotoDownloadSendRunnable implements Runnable {

    final SendMessagesHelper helper;
    final TLRPC.PhotoFull photo;
    final boolean needDownloadHttp;
    final SendMessagesHelper.ImageLocation info;
    final long dialogId;
    final MessageObject replyToMsg;
    final HashMap params;

    PhotoDownloadSendRunnable(SendMessagesHelper helper,
            TLRPC.PhotoFull photo, boolean needDownloadHttp, SendMessagesHelper.ImageLocation info, long dialogId,
            MessageObject replyToMsg, HashMap params) {
        this.helper = helper;
        this.photo = photo;
        this.needDownloadHttp = needDownloadHttp;
        this.info = info;
        this.dialogId = dialogId;
        this.replyToMsg = replyToMsg;
        this.params = params;
    }

    @Override
    public void run() {
        // info is read in both cases for its ttl, so it must be non-null; webLocation is read only
        // when needDownloadHttp is true.
        helper.sendPhoto(photo, needDownloadHttp ? info.webLocation.url : null, dialogId,
                replyToMsg, null, params, info.ttl);
    }
}
