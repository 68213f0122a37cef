package org.welnovel.messenger.query;

import org.welnovel.messenger.MessageObject;
import org.welnovel.tgnet.TLRPC;

/**
 * The kinds of shared media a chat's media screen lists, one tab each, and which kind a message's
 * media is. The numbers index SharedMediaFragment's per-kind data and are the media types of
 * MediaDataController.loadMedia and of the mediaDidLoad notice.
 */
public class MediaDataController2 {

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_LINK = 3;
    public static final int TYPE_MUSIC = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_COUNT = 6;

    private static final MediaDataController2[] instances = new MediaDataController2[org.welnovel.messenger.UserConfig.MAX_ACCOUNT_COUNT];

    /** One account's instance, as AccountInstance hands it out (its getStickersController). */
    public static synchronized MediaDataController2 getInstance(int num) {
        MediaDataController2 instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new MediaDataController2();
        }
        return instance;
    }

    /** The kind of the message's media, or -1 when it is none of the listed kinds. */
    public static int getMediaType(TLRPC.Message2 message) {
        if (message == null || message.media == null) {
            return -1;
        }
        if (message.media instanceof TLRPC.MessageMediaPhoto) {
            return TYPE_PHOTO;
        }
        if (message.media instanceof TLRPC.MessageMediaWebPage) {
            return TYPE_LINK;
        }
        if (message.media instanceof TLRPC.MessageMediaDocument) {
            if (MessageObject.isVoiceMessage(message) || MessageObject.isRoundVideoMessage(message)) {
                return TYPE_AUDIO;
            }
            if (MessageObject.isVideoMessage(message)) {
                return TYPE_VIDEO;
            }
            if (MessageObject.isMusicMessage(message)) {
                return TYPE_MUSIC;
            }
            if (MessageObject.isSticker(message) || MessageObject.isGifMessage(message)) {
                return -1;
            }
            return TYPE_FILE;
        }
        return -1;
    }
}
