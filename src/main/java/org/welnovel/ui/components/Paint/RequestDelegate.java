/*
 * Holds a fixed set of four key and typeface pairs; the constructor is private, so the entries of
 * TYPEFACES, with DEFAULT first, are every instance there is.
 */
package org.welnovel.ui.components.Paint;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A typeface a text on the paint canvas can take, by its key (DEFAULT: the system font). */
public class RequestDelegate {

    public static final RequestDelegate DEFAULT = new RequestDelegate("default", Typeface.DEFAULT);
    private static final List<RequestDelegate> TYPEFACES = new ArrayList<>(Arrays.asList(
            DEFAULT,
            new RequestDelegate("serif", Typeface.SERIF),
            new RequestDelegate("mono", Typeface.MONOSPACE),
            new RequestDelegate("bold", Typeface.DEFAULT_BOLD)));

    private final String key;
    private final Typeface typeface;

    private RequestDelegate(String key, Typeface typeface) {
        this.key = key;
        this.typeface = typeface;
    }

    /**
     * Returns the shared list itself, not a copy, so a change one caller makes to it is seen by
     * every other caller.
     */
    public static List<RequestDelegate> getTypefaces() {
        return TYPEFACES;
    }

    public String getKey() {
        return key;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
