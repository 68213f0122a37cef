package org.welnovel.messenger;

public final class ExceptionLog {

    /**
     * Message and exception are joined with no separator, using only e's toString. A null
     * message throws.
     */
    public static void logException(final String message, final Exception e) {
        FileLog.logText(new StringBuilder(message).append(e).toString());
    }
}
