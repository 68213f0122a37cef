/*
 * Sends a video document to a dialog, first putting its thumbnail into the image memory cache
 * under the given key. It works like ThumbSendRunnable, but takes the URL and ttl from an image
 * location passed in directly rather than from a task. No reply markup is passed.
 */
package org.welnovel.messenger;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class VideoSendRunnable implements Runnable {

    final SendMessagesHelper helper;
    final Bitmap thumb;
    final String thumbKey;
    final TLRPC.StickerFileLocation video;
    final SendMessagesHelper.ImageLocation info;
    final String finalPath;
    final long dialogId;
    final MessageObject replyToMsg;
    final HashMap params;

    VideoSendRunnable(SendMessagesHelper helper, Bitmap thumb, String thumbKey,
            TLRPC.StickerFileLocation video, SendMessagesHelper.ImageLocation info, String finalPath,
            long dialogId, MessageObject replyToMsg, HashMap params) {
        this.helper = helper;
        this.thumb = thumb;
        this.thumbKey = thumbKey;
        this.video = video;
        this.info = info;
        this.finalPath = finalPath;
        this.dialogId = dialogId;
        this.replyToMsg = replyToMsg;
        this.params = params;
    }

    @Override
    public void run() {
        // Both thumb and key must be non-null for the caching step; the document is sent whether
        // or not that step runs.
        if (thumb != null && thumbKey != null) {
            ImageLoader.getInstance().addToMemCache(new BitmapDrawable(thumb), thumbKey);
        }
        // info supplies the URL and ttl here, so it must be non-null.
        helper.sendDocument(video, info.url, finalPath, dialogId,
                replyToMsg, null, params, info.ttl);
    }
}
