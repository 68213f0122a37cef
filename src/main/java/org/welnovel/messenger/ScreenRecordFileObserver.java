package org.welnovel.messenger;

import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public class ScreenRecordFileObserver extends FileObserver {

    static ScreenRecordFileObserver instance = null;

    /**
     * Must end in "/" because onEvent appends the event's file name directly. Every branch of
     * resolveWatchPath keeps that.
     */
    private static String basePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/";
    private static final String TAG = "ScreenshotObserver";
    private String lastPath;
    private ScreenRecordFileObserver.OnRecordListener listener;

    private ScreenRecordFileObserver() {
        super(resolveWatchPath(), FileObserver.CLOSE_WRITE);
    }

    public static ScreenRecordFileObserver getInstance() {
        if(instance == null) {
            instance = new ScreenRecordFileObserver();
        }
        return instance;
    }

    /**
     * Watches DCIM/ScreenRecorder/ if it exists, or if DCIM lists nothing. Otherwise it watches
     * the first folder whose name contains "record" or "video" in any case, and DCIM itself if none
     * matches. Since it appends to basePath, it must run only once.
     */
    private static String resolveWatchPath() {
        File file = new File(basePath + "ScreenRecorder/");
        if (!file.exists()) {
            File file2 = new File(basePath);
            File[] files = file2.listFiles();
            if (files == null || files.length == 0) {
                basePath += "ScreenRecorder/";
            } else {
                // use the first folder whose name hints at recordings or videos
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory() && (files[i].getName().toLowerCase().contains("record") || files[i].getName().toLowerCase().contains("video"))) {
                        basePath += files[i].getName() + "/";
                        break;
                    }
                }
            }
        } else {
            basePath += "ScreenRecorder/";
        }
        return basePath;
    }


    public ScreenRecordFileObserver setListener(ScreenRecordFileObserver.OnRecordListener listener) {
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

        // Only a repeat of the immediately previous name, ignoring case, is dropped. Another file
        // in between re-arms it.
        if (lastPath == null || !path.equalsIgnoreCase(lastPath)) {
            lastPath = path;

            File file = new File(basePath + path);

            // setListener must be called before beginWatching, because the listener is used here
            // without a null check.
            listener.onCaptured(Uri.fromFile(file));
            Log.i(TAG, "Send event to listener.");
        }
    }

    public interface OnRecordListener {
        void onCaptured(Uri recordpath);
    }
}
