/*
 * Starts a gallery pick and, when the host passes back the result, loads the picture bounded by
 * the screen's longer side, saves it as a cache file and hands the file and bitmap to the
 * callback. selectedFile and currentPicturePath hold the latest choice and can be set from outside
 * to restore one. onDestroy drops the activity, fragment and callback, after which openGallery
 * does nothing and results are ignored.
 */
package org.welnovel.ui.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BitmapUtils;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageLoader;
import org.welnovel.ui.ActionBar.BaseFragment;

/**
 * Picks the chat wallpaper: a picture from the gallery, scaled to the screen and written as a
 * JPEG to the cache folder, becomes the selected file and goes to the callback; a built-in one is
 * set as the selected file by the screen.
 */
public class WallpaperPicker {

    /**
     * Tags the pick so that onActivityResult ignores results meant for other requests.
     */
    private static final int REQUEST_GALLERY = 15;

    public interface WallpaperPickerCallback {
        void onCancel();

        void onCustomImageReady(File pathToImage, Bitmap bitmap);
    }

    private Activity activity;
    private BaseFragment parentFragment;
    private WallpaperPickerCallback callback;
    private File selectedFile;
    private String currentPicturePath;

    public WallpaperPicker(Activity activity, BaseFragment parentFragment, WallpaperPickerCallback callback) {
        this.activity = activity;
        this.parentFragment = parentFragment;
        this.callback = callback;
    }

    public void openGallery() {
        if (parentFragment == null || activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        parentFragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Works only when the host screen passes its activity results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callback.onCancel();
            return;
        }
        // Both bounds are the longer display side, so a 1080×2340 screen gives 2340 by 2340 and
        // the picture fits either orientation.
        int size = Math.max(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
        Bitmap bitmap = ImageLoader.loadBitmap(null, data.getData(), size, size, true);
        if (bitmap == null) {
            callback.onCancel();
            return;
        }
        try {
            // The file name is fixed, so each pick replaces the last one. On any failure the error
            // is logged, the callback gets onCancel and the earlier selection stays.
            File file = BitmapUtils.saveBitmap(bitmap, new File(AndroidUtilities.getCacheDirectory(), "wallpaper_custom.jpg").getAbsolutePath());
            // Both are set before the callback runs, so the callback can already read the new
            // choice through the getters.
            currentPicturePath = file.getAbsolutePath();
            selectedFile = file;
            callback.onCustomImageReady(file, bitmap);
        } catch (Exception e) {
            FileLog.logException(e);
            callback.onCancel();
        }
    }

    public void setSelectedFile(File file) {
        selectedFile = file;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    /** The picture picked last (kept across a restart of the screen). */
    public String getCurrentPicturePath() {
        return currentPicturePath;
    }

    public void setCurrentPicturePath(String path) {
        currentPicturePath = path;
        // A null path clears only the remembered path; the selected file stays.
        if (path != null) {
            selectedFile = new File(path);
        }
    }

    public void onDestroy() {
        activity = null;
        parentFragment = null;
        callback = null;
    }
}
