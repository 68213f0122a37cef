/*
 * Turns millisecond timestamps into text through one SimpleDateFormat fixed at creation. format is
 * synchronized because SimpleDateFormat keeps mutable state and must not be used by two threads at
 * once.
 */
package org.welnovel.messenger.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times (milliseconds) with a fixed pattern and locale. */
public class TimeFormatter {

    private final SimpleDateFormat format;

    private TimeFormatter(String pattern, Locale locale) {
        format = new SimpleDateFormat(pattern, locale);
    }

    public static TimeFormatter create(String pattern, Locale locale) {
        return new TimeFormatter(pattern, locale);
    }

    public synchronized String format(long time) {
        return format.format(new Date(time));
    }
}
