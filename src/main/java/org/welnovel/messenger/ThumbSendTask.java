/*
 * Runs off the UI thread and builds everything from the file at info.path. Frame size and duration
 * come from MediaMetadataRetriever, and the thumbnail is scaled for the message. ThumbSendRunnable
 * receives this task, so it reads helper, dialogId, replyToMsg, url and ttl through it, along with
 * the raw bitmap, its key, the document and an empty parameter map.
 */
package org.welnovel.messenger;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

/**
 * Readies a picked video off the UI thread: a document with its size, length and frame size, and
 * a thumbnail from its first frame; ThumbSendRunnable then sends it on the UI thread.
 */
class ThumbSendTask implements Runnable {

    final SendMessagesHelper helper;
    final SendMessagesHelper.ImageLocation info;
    final String url;
    final long dialogId;
    final MessageObject replyToMsg;
    final int ttl;

    /**
     * url and ttl are taken from info here, once, at construction.
     */
    ThumbSendTask(SendMessagesHelper helper, SendMessagesHelper.ImageLocation info, long dialogId, MessageObject replyToMsg) {
        this.helper = helper;
        this.info = info;
        this.url = info.url;
        this.dialogId = dialogId;
        this.replyToMsg = replyToMsg;
        this.ttl = info.ttl;
    }

    @Override
    public void run() {
        TLRPC.StickerFileLocation video = new TLRPC.TL_document();
        video.mime_type = "video/mp4";
        // A missing file gives size 0.
        video.size = (int) new File(info.path).length();
        video.date = helper.getConnectionsManager().getCurrentTime();
        video.caption = info.caption;
        TLRPC.DocumentAttribute attribute = new TLRPC.DocumentAttributeVideo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.path);
            attribute.w = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            attribute.h = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Duration metadata is in milliseconds, and integer division gives whole seconds, so
            // 2500 becomes 2.
            attribute.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            // A failure is logged and leaves any unread fields unset; the attribute is still added
            // below.
            FileLog.e(helper.logTag, e);
        } finally {
            // release runs whether or not reading succeeded, and its own failure is swallowed.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        video.attributes.add(attribute);
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(info.path, MediaStore.Video.Thumbnails.MINI_KIND);
        String thumbKey = null;
        if (thumb != null) {
            // Scaled to fit 90 by 90 at quality 55. The key is built only when scaling returned a
            // thumb; otherwise it stays null.
            video.thumb = ImageLoader.scaleBitmap(helper.logTag, thumb, 90, 90, 55, false);
            if (video.thumb != null) {
                thumbKey = video.thumb.location.volume_id + "_" + video.thumb.location.local_id;
            }
        }
        AndroidUtilities.runOnUIThread(new ThumbSendRunnable(this, thumb, thumbKey, video, info.path, new HashMap<String, String>()));
    }

    /**
     * A missing or non-numeric value becomes 0 instead of throwing, so one bad field does not
     * abort reading the rest.
     */
    private static int parse(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
