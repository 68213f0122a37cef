/*
 * Draws a voice clip as a pill-shaped bar at most 36 dp tall, centred vertically, with the play
 * icon at its left and the length as m:ss at its right. In compact mode the bar only grows to fit
 * the icon, the text and their padding, capped at the view width; otherwise it spans the full
 * width.
 */
package org.welnovel.ui.moment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A moment's voice clip as a rounded bar: a play mark at the start and the clip's length (m:ss)
 * at the end. Compact bars are as wide as their length needs; full ones fill the view.
 */
public class AudioPlayView_V2 extends android.view.View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final Drawable playDrawable;
    private boolean compact = true;
    /**
     * Clip length in whole seconds; setDuration clamps negative values to 0.
     */
    private int duration;

    public AudioPlayView_V2(Context context) {
        super(context);
        barPaint.setColor(Theme.getColor(Theme.key_moment_footerBackground));
        textPaint.setColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textPaint.setTextSize(AndroidUtilities.dp(12));
        playDrawable = ContextCompat.getDrawable(context, R.drawable.icon_voice_play);
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        invalidate();
    }

    /** The length's text size, in pixels. */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public int getDuration() {
        return duration;
    }

    /** The clip's length in seconds. */
    public void setDuration(int seconds) {
        duration = Math.max(0, seconds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. 65 seconds gives "1:05"; the seconds are zero-padded to two digits.
        String text = String.format("%d:%02d", duration / 60, duration % 60);
        int height = Math.min(getMeasuredHeight(), AndroidUtilities.dp(36));
        float top = (getMeasuredHeight() - height) / 2f;
        // The icon keeps 6 dp above and below inside the bar: a 36 dp bar gives a 24 dp icon.
        int iconSize = height - AndroidUtilities.dp(12);
        // Compact width is 24 dp + icon + text width + 60 dp; with a 24 dp icon that is 108 dp
        // plus the text.
        float width = compact ? Math.min(getMeasuredWidth(), AndroidUtilities.dp(24) + iconSize + textPaint.measureText(text) + AndroidUtilities.dp(60)) : getMeasuredWidth();
        bar.set(0, top, width, top + height);
        canvas.drawRoundRect(bar, height / 2f, height / 2f, barPaint);
        if (playDrawable != null) {
            int left = AndroidUtilities.dp(10);
            int iconTop = (int) (top + (height - iconSize) / 2f);
            playDrawable.setBounds(left, iconTop, left + iconSize, iconTop + iconSize);
            playDrawable.draw(canvas);
        }
        // Shifts the baseline so the text's ascent-to-descent box is centred on the bar's middle.
        float textY = top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        // The text ends 12 dp before the bar's right end, so in compact mode it follows the bar's
        // width.
        canvas.drawText(text, width - AndroidUtilities.dp(12) - textPaint.measureText(text), textY, textPaint);
    }
}
