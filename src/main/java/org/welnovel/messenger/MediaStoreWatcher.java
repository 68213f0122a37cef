/*
 * Watches MediaStore's external images for new rows and posts screenshotTaken to the selected
 * account's NotificationCenter when the newest image's folder or name contains "screenshot". start
 * records the newest image id as a baseline and registers the observer, whose callbacks run on the
 * main looper. onChange re-queries the newest row and acts only when its id is beyond the last one
 * seen. stop unregisters, and a later start takes a fresh baseline.
 */
package org.welnovel.messenger;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new screenshots (where a file observer on the screenshot folder
 * sees nothing) and tells the selected account's screens, as the screenshot observer does.
 */
public class MediaStoreWatcher extends ContentObserver {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile MediaStoreWatcher instance;

    /**
     * Keeps start and stop from registering or unregistering twice.
     */
    private boolean started;
    /**
     * Highest image id already handled; rows at or below it never trigger a notification.
     */
    private long lastImageId;

    public static MediaStoreWatcher getInstance() {
        MediaStoreWatcher localInstance = instance;
        if (localInstance == null) {
            synchronized (MediaStoreWatcher.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MediaStoreWatcher();
                }
            }
        }
        return localInstance;
    }

    private MediaStoreWatcher() {
        // The main-looper handler makes onChange run on the UI thread.
        super(new Handler(Looper.getMainLooper()));
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Images already present when watching starts are treated as seen.
        lastImageId = newestImageId();
        // Passing true also reports changes to URIs below the images collection, such as single
        // rows.
        AppContextHolder.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    private long newestImageId() {
        try (Cursor cursor = AppContextHolder.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            FileLog.error(e);
        }
        // Returns 0 on an empty store or a failed query, so in that case any image counts as new.
        return 0;
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        AppContextHolder.getContext().getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        // RELATIVE_PATH is the folder within the volume; it is checked together with the display
        // name.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH};
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String path = cursor.getString(2);
            // Each new image is looked at once; only the ones the system saved as screenshots count.
            if (id <= lastImageId) {
                return;
            }
            lastImageId = id;
            // Folder and name are joined and lower-cased, e.g. "Pictures/Screenshots/" and
            // "Screenshot_1.png" give "pictures/screenshots//screenshot_1.png".
            String where = ((path != null ? path : "") + "/" + (name != null ? name : "")).toLowerCase(Locale.ROOT);
            if (where.contains("screenshot")) {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.screenshotTaken, "10");
            }
        } catch (Exception e) {
            FileLog.error(e);
        }
    }
}
