/*
 * Turns one inline query result into a document, a photo or a game, then posts a
 * ConvertedMessageSendRunnable to the UI thread to send it. Results of the InlineResultGame class
 * either become a new Game, when the type is "game", or reuse the result's own document or photo.
 * Other results with a content URL get a document or photo built from the result's fields. Their
 * file path points at a cached download when one exists and at the URL otherwise.
 * ConvertedMessageSendRunnable reads the result, dialog, reply target and params back through this
 * object.
 */
package org.welnovel.messenger;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class MessageResultConverter implements Runnable {

    final SendMessagesHelper helper;
    final TLRPC.InlineResult result;
    final long dialogId;
    /**
     * Raw map; when it is non-null, run stores originalPath in it, and it is passed on to the send
     * call.
     */
    final HashMap params;
    final MessageObject replyToMsg;

    MessageResultConverter(SendMessagesHelper helper, TLRPC.InlineResult result, long dialogId,
            HashMap params, MessageObject replyToMsg) {
        this.helper = helper;
        this.result = result;
        this.dialogId = dialogId;
        this.params = params;
        this.replyToMsg = replyToMsg;
    }

    @Override
    public void run() {
        String path = null;
        TLRPC.StickerFileLocation document = null;
        TLRPC.PhotoFull photo = null;
        TLRPC.Game game = null;
        // Results of this class carry ready-made media, so no cache or file work is done for them.
        if (result instanceof TLRPC.InlineResultGame) {
            if (result.type.equals("game")) {
                // No game is built for a dialog whose lower 32 bits are zero; returning here posts
                // nothing, so the result is dropped.
                if ((int) dialogId == 0) {
                    return;
                }
                game = new TLRPC.Game();
                game.title = result.title;
                game.description = result.description;
                // The result id serves as the game's short name.
                game.short_name = result.id;
                game.photo = result.photo;
                if (result.document instanceof TLRPC.StickerFileLocation) {
                    game.document = result.document;
                    // Flag value 1 is set only together with the document.
                    game.flags |= 1;
                }
            } else if (result.document != null) {
                if (result.document instanceof TLRPC.StickerFileLocation) {
                    document = (TLRPC.StickerFileLocation) result.document;
                }
            } else if (result.photo != null && result.photo instanceof TLRPC.PhotoFull) {
                photo = (TLRPC.PhotoFull) result.photo;
            }
        } else if (result.content_url != null) {
            File directory = FileLoader.getDirectory(4);
            // The cache name is the MD5 of the URL, a dot and its extension, with "file" passed as
            // the default extension.
            File cacheFile = new File(directory, Utilities.md5(result.content_url) + "."
                    + ImageLoader.getHttpUrlExtension(result.content_url, "file"));
            // use the cached copy when it was already downloaded
            if (cacheFile.exists()) {
                path = cacheFile.getAbsolutePath();
            } else {
                path = result.content_url;
            }
            switch (result.type) {
                case "sticker":
                case "gif":
                case "file":
                case "audio":
                case "video":
                case "voice": {
                    // The document is built locally with zero id, size and dc_id, the result's
                    // content type and the current time from user config as its date.
                    document = new TLRPC.StickerFileLocation();
                    document.id = 0;
                    document.size = 0;
                    document.dc_id = 0;
                    document.mime_type = result.content_type;
                    document.date = helper.getUserConfig().getCurrentTime();
                    // The file attribute is added first; the type branches below fill in its
                    // file_name, or the fallback after them sets it to "file".
                    TLRPC.DocumentAttribute fileAttribute = new TLRPC.DocumentAttributeFile();
                    document.attributes.add(fileAttribute);
                    switch (result.type) {
                        case "sticker": {
                            TLRPC.DocumentAttribute attribute = new TLRPC.DocumentAttributeSticker();
                            // Stickers get an empty alt text, an empty sticker set and the
                            // result's width and height.
                            attribute.alt = "";
                            attribute.stickerset = new TLRPC.InputStickerSetEmpty();
                            document.attributes.add(attribute);
                            attribute = new TLRPC.DocumentAttributeImageSize();
                            attribute.w = result.w;
                            attribute.h = result.h;
                            document.attributes.add(attribute);
                            fileAttribute.file_name = "sticker.webp";
                            try {
                                // The thumbnail comes from the cache file for thumb_url, named
                                // like the content file with "webp" as the default extension, and
                                // is loaded and scaled with 90 by 90 bounds.
                                File file = new File(FileLoader.getDirectory(4),
                                        Utilities.md5(result.thumb_url) + "." + ImageLoader
                                                .getHttpUrlExtension(result.thumb_url, "webp"));
                                Bitmap bitmap = ImageLoader
                                        .loadBitmap(file.getAbsolutePath(), null, 90.0f, 90.0f, true);
                                if (bitmap != null) {
                                    document.thumb = ImageLoader.scaleBitmap(helper.logTag, bitmap, 90.0f,
                                            90.0f, 55, false);
                                    bitmap.recycle();
                                }
                            } catch (Throwable e) {
                                FileLog.e(helper.logTag, e);
                            }
                            break;
                        }
                        case "gif":
                            fileAttribute.file_name = "animation.gif";
                            // A gif result whose path ends in "mp4" is sent as an animated
                            // "video/mp4" document, and any other gif as "image/gif", whatever the
                            // content type said.
                            if (path.endsWith("mp4")) {
                                document.mime_type = "video/mp4";
                                document.attributes.add(new TLRPC.DocumentAttributeAnimated());
                            } else {
                                document.mime_type = "image/gif";
                            }
                            try {
                                Bitmap bitmap;
                                if (path.endsWith("mp4")) {
                                    // Kind 1 is ThumbnailUtils.MINI_KIND.
                                    bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
                                } else {
                                    bitmap = ImageLoader
                                            .loadBitmap(path, null, 90.0f, 90.0f, true);
                                }
                                if (bitmap != null) {
                                    document.thumb = ImageLoader
                                            .scaleBitmap(helper.logTag, bitmap, 90.0f, 90.0f, 55, false);
                                    bitmap.recycle();
                                }
                            } catch (Throwable e) {
                                FileLog.e(helper.logTag, e);
                            }
                            break;
                        case "file": {
                            // Example: content_type "application/pdf" has the slash at index 11
                            // and gives "file.pdf"; a null type or one without a slash gives
                            // "file".
                            int slashIndex = result.content_type != null ? result.content_type.indexOf('/') : -1;
                            if (slashIndex != -1) {
                                fileAttribute.file_name = "file." + result.content_type.substring(slashIndex + 1);
                            } else {
                                fileAttribute.file_name = "file";
                            }
                            break;
                        }
                        case "audio": {
                            // Duration and title are always set with flag value 1; performer is
                            // taken from the description with flag value 2 only when a description
                            // exists.
                            TLRPC.DocumentAttribute attribute = new TLRPC.DocumentAttributeFilename();
                            attribute.duration = result.duration;
                            attribute.title = result.title;
                            attribute.flags |= 1;
                            if (result.description != null) {
                                attribute.performer = result.description;
                                attribute.flags |= 2;
                            }
                            fileAttribute.file_name = "audio.mp3";
                            document.attributes.add(attribute);

                            // An empty thumbnail of type "s" is non-null, so the placeholder below
                            // is not added for audio.
                            document.thumb = new TLRPC.PhotoSizeEmpty();
                            document.thumb.type = "s";
                            break;
                        }
                        case "video": {
                            fileAttribute.file_name = "video.mp4";
                            TLRPC.DocumentAttribute attribute = new TLRPC.DocumentAttributeVideo();
                            attribute.w = result.w;
                            attribute.h = result.h;
                            attribute.duration = result.duration;
                            document.attributes.add(attribute);
                            try {
                                // Same cache lookup as for stickers, but with "jpg" as the default
                                // extension.
                                File file = new File(FileLoader.getDirectory(4),
                                        Utilities.md5(result.thumb_url) + "." + ImageLoader
                                                .getHttpUrlExtension(result.thumb_url, "jpg"));
                                Bitmap bitmap = ImageLoader
                                        .loadBitmap(file.getAbsolutePath(), null, 90.0f, 90.0f, true);
                                if (bitmap != null) {
                                    document.thumb = ImageLoader.scaleBitmap(helper.logTag, bitmap, 90.0f,
                                            90.0f, 55, false);
                                    bitmap.recycle();
                                }
                            } catch (Throwable e) {
                                FileLog.e(helper.logTag, e);
                            }
                            break;
                        }
                        case "voice": {
                            TLRPC.DocumentAttribute attribute = new TLRPC.DocumentAttributeFilename();
                            attribute.duration = result.duration;
                            attribute.voice = true;
                            fileAttribute.file_name = "audio.ogg";
                            document.attributes.add(attribute);

                            document.thumb = new TLRPC.PhotoSizeEmpty();
                            document.thumb.type = "s";
                            break;
                        }
                        default:
                            break;
                    }
                    // These defaults cover branches that set no file name and results with no
                    // content type.
                    if (fileAttribute.file_name == null) {
                        fileAttribute.file_name = "file";
                    }
                    if (document.mime_type == null) {
                        document.mime_type = "application/octet-stream";
                    }
                    // When no thumbnail was made, a placeholder of type "x" is used, with the
                    // result's width and height and size 0.
                    if (document.thumb == null) {
                        document.thumb = new TLRPC.PhotoCachedSize();
                        document.thumb.w = result.w;
                        document.thumb.h = result.h;
                        document.thumb.size = 0;
                        document.thumb.location = new TLRPC.FileLocation();
                        document.thumb.type = "x";
                    }
                    break;
                }
                case "photo":
                    // The photo is loaded from the cache only when the cached file exists; when
                    // that yields null, or there is no cache file, a stub with one "x" size of the
                    // result's dimensions and size 1 is built.
                    if (cacheFile.exists()) {
                        photo = helper.loadPhoto(path, null);
                    }
                    if (photo == null) {
                        photo = new TLRPC.PhotoFull();
                        photo.date = helper.getUserConfig().getCurrentTime();
                        TLRPC.PhotoSize size = new TLRPC.PhotoCachedSize();
                        size.w = result.w;
                        size.h = result.h;
                        size.size = 1;
                        size.location = new TLRPC.FileLocation();
                        size.type = "x";
                        photo.sizes.add(size);
                    }
                    break;
                default:
                    break;
            }
        }
        // originalPath is set to the URL even when path points at the cached file.
        if (params != null && result.content_url != null) {
            params.put("originalPath", result.content_url);
        }
        // The post happens even when all media are null, and in that case the UI runnable sends
        // nothing.
        AndroidUtilities.runOnUIThread(
                new ConvertedMessageSendRunnable(this, document, path, photo, game));
    }
}
