/*
 * Watches the public Pictures/Screenshots folder for files that finish being written and reports
 * each one to a listener as a file Uri. getInstance creates a single shared observer lazily. A
 * listener must be set before beginWatching, because onEvent calls it directly. Events for
 * directories outside that folder are never seen.
 */
package org.welnovel.messenger;

import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public class ScreenshotFileObserver extends FileObserver {

    static ScreenshotFileObserver instance = null;

    private static final String screenshotDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + File.separator + "Screenshots/";

    private static final String TAG = "ScreenshotObserver";
    private String lastPath;
    private OnScreenshotListener listener;

    private ScreenshotFileObserver() {
        super(screenshotDir, FileObserver.CLOSE_WRITE);
    }

    public static ScreenshotFileObserver getInstance() {
        if (instance == null) {
            instance = new ScreenshotFileObserver();
        }
        return instance;
    }

    public ScreenshotFileObserver setListener(OnScreenshotListener listener) {
        this.listener = listener;
        return this;
    }

    public void beginWatching() {
        super.startWatching();
    }

    public void endWatching() {
        super.stopWatching();
    }

    @Override
    public void onEvent(int event, String path) {
        if (path == null || event != FileObserver.CLOSE_WRITE) {
            return;
        }

        // Only the most recent name is remembered, and names are compared ignoring case. So a
        // repeated close-write on the same file is reported once, but the sequence A, B, A reports
        // all three.
        if (lastPath == null || !path.equalsIgnoreCase(lastPath)) {
            lastPath = path;

            // The event path is relative to the watched folder, so it is joined to screenshotDir
            // to build the full file.
            File file = new File(screenshotDir + path);

            listener.onCaptured(Uri.fromFile(file));
            Log.i(TAG, "Send event to listener.");
        }
    }

    public interface OnScreenshotListener {
        void onCaptured(Uri screenshot);
    }
}
