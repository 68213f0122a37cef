package org.welnovel.ui.components.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A birthday as the server keeps it (seconds since the epoch, at midnight in the default time
 * zone) and as it is shown and picked ("yyyy-MM-dd", or its year, month 1-12 and day).
 */
public final class DatePickerUtils {

    private DatePickerUtils() {
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /** Seconds to "yyyy-MM-dd". */
    public static String formatBirthDate(long seconds) {
        return format().format(new Date(seconds * 1000L));
    }

    /** "yyyy-MM-dd" to seconds; 0 when the text is no such date. */
    public static long parseBirthDate(String text) {
        try {
            return format().parse(text).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd" to [year, month (1-12), day]. */
    public static List<Integer> splitDate(String text) {
        List<Integer> parts = new ArrayList<>(3);
        for (String part : text.split("-")) {
            parts.add(Integer.parseInt(part.trim()));
        }
        return parts;
    }
}
