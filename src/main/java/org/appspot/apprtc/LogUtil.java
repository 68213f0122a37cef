package org.appspot.apprtc;

import android.util.Log;

/**
 * Debug log of the call and web code: the parts are joined into one line.
 */
public final class LogUtil {

    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void log(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(part);
        }
        Log.d(TAG, line.toString());
    }

    /** Logs the builder's text with the value appended to it. */
    public static void appendAndLog(StringBuilder builder, Object value) {
        log(builder.append(value));
    }
}
