/*
 * Draws a horizontal progress bar centred vertically in width by height: a full-width background
 * strip, then a foreground strip over it whose length is width times progress.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.welnovel.messenger.AndroidUtilities;

public class LinearProgress {
    public int width;
    public int height;

    public float progress = 0f;
    public float strokeWidth = AndroidUtilities.dp(2);

    private Paint backgroundPaint = new Paint();
    private Paint progressPaint = new Paint();

    public void draw(Canvas canvas) {
        canvas.drawRect(0, height / 2 - strokeWidth / 2.0f, width, height / 2 + strokeWidth / 2.0f, backgroundPaint);
        // Drawn second so it covers the background; with width 200 and progress 0.25 the strip
        // ends at x 50.
        canvas.drawRect(0, height / 2 - strokeWidth / 2.0f, width * progress, height / 2 + strokeWidth / 2.0f, progressPaint);
    }

    public void setProgress(float value) {
        progress = value;
        if (progress < 0)
            progress = 0;
        else if (progress > 1)
            progress = 1;
    }

    public void setColors(int bgColor, int fgColor) {
        backgroundPaint.setColor(bgColor);
        progressPaint.setColor(fgColor);
    }
}
