/*
 * This is not a View. The host calls layout with its size, setProgress to place the thumb,
 * handleTouch for each event and draw on its own canvas, and must redraw itself after a touch is
 * taken. thumbX is the thumb's left edge in pixels, from 0 to width minus the thumb size, and
 * progress maps linearly onto that span. While the thumb is held, setProgress is ignored, so
 * outside updates do not pull the thumb away from the finger.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A seek bar its parent view lays out, draws and hands touches to: a line, the played part and a
 * round thumb. Dragging the thumb tells the listener the new progress (0 to 1) when it is let go.
 */
public class SeekBarView3 {

    public interface OnProgressChangeListener {
        void onProgressChanged(float progress);
    }

    private static final int THUMB = AndroidUtilities.dp(12);
    private static final int LINE = AndroidUtilities.dp(2);

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener delegate;
    private int width;
    private int height;
    private int thumbX;
    private boolean pressed;
    private float pressedOffset;

    public SeekBarView3(Context context) {
    }

    public void setColors(int background, int progress, int thumb) {
        backgroundPaint.setColor(background);
        progressPaint.setColor(progress);
        thumbPaint.setColor(thumb);
    }

    public void setDelegate(OnProgressChangeListener listener) {
        delegate = listener;
    }

    public void layout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setProgress(float progress) {
        if (!pressed) {
            // For example, with a width of 200px and a 12px thumb, progress 0.5 gives ceil(188 ×
            // 0.5) = 94.
            thumbX = (int) Math.ceil((width - THUMB) * Math.max(0, Math.min(1, progress)));
        }
    }

    /** Takes a touch (x, y in the bar's coordinates); whether the bar keeps it. */
    public boolean handleTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // The hit area extends the thumb sideways by half the spare height, so a taller bar
            // gives a wider target. The stored offset keeps the thumb from jumping to the finger.
            int slop = (height - THUMB) / 2;
            if (x >= thumbX - slop && x <= thumbX + THUMB + slop && y >= 0 && y <= height) {
                pressed = true;
                pressedOffset = x - thumbX;
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressed) {
                pressed = false;
                // Cancel releases the thumb without reporting a value. The width check keeps the
                // divisor above zero.
                if (action == MotionEvent.ACTION_UP && delegate != null && width > THUMB) {
                    delegate.onProgressChanged(thumbX / (float) (width - THUMB));
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE && pressed) {
            // Clamping keeps the thumb's left edge between 0 and width minus the thumb size.
            thumbX = (int) Math.max(0, Math.min(width - THUMB, x - pressedOffset));
            return true;
        }
        return false;
    }

    public void draw(Canvas canvas) {
        float centerY = height / 2f;
        canvas.drawRect(THUMB / 2f, centerY - LINE / 2f, width - THUMB / 2f, centerY + LINE / 2f, backgroundPaint);
        canvas.drawRect(THUMB / 2f, centerY - LINE / 2f, thumbX + THUMB / 2f, centerY + LINE / 2f, progressPaint);
        // The thumb is drawn at 80% of its size unless it is held.
        canvas.drawCircle(thumbX + THUMB / 2f, centerY, (pressed ? THUMB : THUMB * 0.8f) / 2f, thumbPaint);
    }
}
