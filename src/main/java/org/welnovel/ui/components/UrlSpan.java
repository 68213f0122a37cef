/*
 * Text span that carries a URL and restyles the covered text with the color, typeface and flags of
 * a supplied paint. Both the draw and the measure hooks apply the same three properties, so
 * measured widths match what is drawn; with a null paint the text keeps its default styling.
 */
package org.welnovel.ui.components;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class UrlSpan extends MetricAffectingSpan {

    private String url;

    private TextPaint paint;
    private int spanColor;
    private int spanFlags;

    public UrlSpan(TextPaint textPaint, String url) {
        this.paint = textPaint;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        if (this.paint != null) {
            textPaint.setColor(this.paint.getColor());
            textPaint.setTypeface(this.paint.getTypeface());
            // Flags are replaced as a whole rather than merged with the target's own.
            textPaint.setFlags(this.paint.getFlags());
        }
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        if (this.paint != null) {
            textPaint.setColor(this.paint.getColor());
            textPaint.setTypeface(this.paint.getTypeface());
            textPaint.setFlags(this.paint.getFlags());
        }
    }
}
