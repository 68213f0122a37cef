package org.welnovel.ui.components;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * A span that keeps the text's line metrics (a mention or custom mark inside an edited text): it
 * is as tall as the font it is given and as wide as the text it covers.
 */
public class PeerTypeHelper extends ReplacementSpan {

    private Paint.FontMetricsInt fontMetrics;

    /** Takes the line metrics of the text's new size. */
    public void replaceFontMetrics(Paint.FontMetricsInt metrics) {
        fontMetrics = metrics;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            if (fontMetrics != null) {
                fm.ascent = fontMetrics.ascent;
                fm.descent = fontMetrics.descent;
                fm.top = fontMetrics.top;
                fm.bottom = fontMetrics.bottom;
            } else {
                paint.getFontMetricsInt(fm);
            }
        }
        return (int) Math.ceil(paint.measureText(text, start, end));
    }

    @Override
    public void draw(android.graphics.Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }
}
