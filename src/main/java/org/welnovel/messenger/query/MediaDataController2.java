package org.welnovel.messenger.query;

/**
 * Media data of one account (stickers, saved media), one instance per account slot (0 to 4).
 */
public class MediaDataController2 {

    private static final MediaDataController2[] instances = new MediaDataController2[5];

    public final int currentAccount;

    private MediaDataController2(int num) {
        currentAccount = num;
    }

    public static synchronized MediaDataController2 getInstance(int num) {
        MediaDataController2 instance = instances[num];
        if (instance == null) {
            instances[num] = instance = new MediaDataController2(num);
        }
        return instance;
    }
}
