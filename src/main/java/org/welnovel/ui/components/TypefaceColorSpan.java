/*
 * Changes the typeface, pixel text size and colour of the text it covers, leaving the paint's own
 * value wherever a field is null or 0.
 */
package org.welnovel.ui.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a span's typeface, text size (0 keeps the paint's) and colour (0 keeps the paint's).
 */
public class TypefaceColorSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final int textSize;
    private final int color;

    public TypefaceColorSpan(Typeface typeface, int textSize, int color) {
        this.typeface = typeface;
        this.textSize = textSize;
        this.color = color;
    }

    /**
     * Measuring applies only typeface and size, since colour has no effect on text metrics.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing applies the same metrics as measuring, so drawn text matches its measured width,
        // and then sets the colour.
        apply(paint);
        if (color != 0) {
            paint.setColor(color);
        }
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (textSize != 0) {
            // TextPaint.setTextSize takes pixels, so textSize is in pixels.
            paint.setTextSize(textSize);
        }
    }
}
