package org.welnovel.messenger;

/**
 * Debug traces of the search and matching code: the message and its extra parts, joined by the
 * separator, to the log.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(CharSequence message, String extra, String separator) {
        FileLog.d(message + separator + extra);
    }
}
