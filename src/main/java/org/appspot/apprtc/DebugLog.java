package org.appspot.apprtc;

import android.util.Log;

/**
 * Debug log of the search and wallet screens: the parts are joined into one line.
 */
public final class DebugLog {

    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void log(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(part);
        }
        Log.d(TAG, line.toString());
    }
}
