package org.welnovel.messenger.exoplayer2.util;

import android.graphics.Color;

/**
 * Colours written as in CSS: "#RRGGBB", "#RRGGBBAA" (alpha last), "rgb(r,g,b)", "rgba(r,g,b,a)"
 * with alpha from 0 to 1, or a colour name.
 */
public final class ColorParser {

    private ColorParser() {
    }

    public static int parseCssColor(String value) {
        String s = value.replace(" ", "");
        if (s.startsWith("#") && s.length() == 9) {
            int rgba = (int) Long.parseLong(s.substring(1), 16);
            return (rgba >>> 8) | (rgba << 24);
        }
        if (s.startsWith("rgb")) {
            String[] parts = s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",");
            int alpha = parts.length == 4 ? Math.round(Float.parseFloat(parts[3]) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
        return Color.parseColor(s);
    }
}
