/*
 * Sends a video document for a ThumbSendTask, first putting its thumbnail into the image memory
 * cache under the given key. The URL, dialog, reply target and ttl come from the task, and the
 * path and params from this object. No reply markup is passed.
 */
package org.welnovel.messenger;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class ThumbSendRunnable implements Runnable {

    final ThumbSendTask task;
    final Bitmap thumb;
    final String thumbKey;
    final TLRPC.StickerFileLocation video;
    final String finalPath;
    final HashMap params;

    ThumbSendRunnable(ThumbSendTask task, Bitmap thumb, String thumbKey,
            TLRPC.StickerFileLocation video, String finalPath, HashMap params) {
        this.task = task;
        this.thumb = thumb;
        this.thumbKey = thumbKey;
        this.video = video;
        this.finalPath = finalPath;
        this.params = params;
    }

    @Override
    public void run() {
        // The cache step runs only when both the bitmap and the key are present; the document is
        // sent either way.
        if (thumb != null && thumbKey != null) {
            ImageLoader.getInstance().addToMemCache(new BitmapDrawable(thumb), thumbKey);
        }
        task.helper.sendDocument(video, task.url, finalPath, task.dialogId,
                task.replyToMsg, null, params, task.ttl);
    }
}
