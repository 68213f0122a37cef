/*
 * Builds a StaticLayout from a possibly null text through StaticLayout.Builder, taking the
 * arguments of the older StaticLayout constructor with the ellipsis settings and a line limit
 * added.
 */
package org.welnovel.ui.components;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Builds a StaticLayout that wraps to at most maxLines and ellipsizes the last one.
 */
public final class StaticLayoutFactory {

    private StaticLayoutFactory() {
    }

    public static StaticLayout createStaticLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align,
                                                  float spacingMult, float spacingAdd, boolean includePad,
                                                  TextUtils.TruncateAt ellipsize, int ellipsisWidth, int maxLines) {
        // A null source is laid out as empty text, so the builder never sees null.
        CharSequence text = source == null ? "" : source;
        // Negative widths are clamped to zero here and for the ellipsis width below. Note that
        // setLineSpacing takes the added spacing first and the multiplier second, the reverse of
        // this method's parameters.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 0))
                .setAlignment(align)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(Math.max(ellipsisWidth, 0))
                .setMaxLines(maxLines)
                .build();
    }
}
