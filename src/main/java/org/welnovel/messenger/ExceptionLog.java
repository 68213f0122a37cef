package org.welnovel.messenger;

public final class ExceptionLog {

    /**
     * Message and exception are joined with no separator, using only e's toString. A null m
     * throws.
     */
    public static void logException(final String m, final Exception e) {
        FileLog.logText(new StringBuilder(m).append(e).toString());
    }
}
