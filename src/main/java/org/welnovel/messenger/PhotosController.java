package org.welnovel.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

/**
 * An account's cache of users' profile photo lists, by user id; a user's list is dropped when
 * their profile photo changes, so it is read anew.
 */
public class PhotosController {

    private static final PhotosController[] instances = new PhotosController[UserConfig.MAX_ACCOUNT_COUNT];

    private final SparseArray<ArrayList<TLRPC.Photo>> userPhotos = new SparseArray<>();

    public static PhotosController getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new PhotosController();
            }
            return instances[account];
        }
    }

    public void clearUserPhotos(int userId) {
        synchronized (userPhotos) {
            userPhotos.remove(userId);
        }
    }
}
