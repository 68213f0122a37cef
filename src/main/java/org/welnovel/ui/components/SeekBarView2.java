/*
 * A horizontal slider view that maps a thumb position to an integer in a settable range and
 * reports changes to a listener, identified by the view's tag. setRange must come first, because
 * updateProgress and getProgressValue convert between values and the 0..1 progressFraction.
 * Dragging writes that fraction directly, and onDraw places the thumb and fill from it. With a
 * minimum of zero the fill grows from the left edge; with any other minimum it grows from the
 * centre toward the thumb.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

public class SeekBarView2 extends View {

    private int minValue;
    private int maxValue;

    private Paint trackPaint = new Paint();
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int thumbSize = AndroidUtilities.dp(16);
    private int touchOffset = 0;

    private float progressFraction = 0;

    private boolean dragging = false;

    private ProgressListener listener;

    public interface ProgressListener {
        void onProgressChanged(int tag, int progress);
    }

    public SeekBarView2(Context context) {
        super(context);
        trackPaint.setColor(0xff4d4d4d);
        fillPaint.setColor(0xffffffff);
    }

    public int getProgressValue() {
        // Truncates toward zero: with range -10..10 and fraction 0.27 this gives -10 + 5.4 = -4.6,
        // returned as -4.
        return (int) (minValue + progressFraction * (maxValue - minValue));
    }

    public void setListener(ProgressListener delegate) {
        listener = delegate;
    }

    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public void setProgress(int progress) {
        updateProgress(progress, true);
    }

    /**
     * Clamps into the range, then stores the fraction; max must differ from min, because the
     * fraction divides by their difference. When call is true the listener receives the value, and
     * the view's tag must then be an Integer for the cast and unboxing.
     */
    public void updateProgress(int progress, boolean call) {
        if (progress < minValue) {
            progress = minValue;
        } else if (progress > maxValue) {
            progress = maxValue;
        }

        progressFraction = (float) (progress - minValue) / (maxValue - minValue);

        invalidate();

        if (call && listener != null) {
            listener.onProgressChanged((Integer) getTag(), getProgressValue());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb's left edge moves across width minus thumbSize, so at fraction 1 the circle
        // touches the right edge instead of running past it.
        int top = (getMeasuredHeight() - thumbSize) / 2;
        int progressX = (int) ((getMeasuredWidth() - thumbSize) * progressFraction);
        canvas.drawRect(thumbSize / 2, getMeasuredHeight() / 2 - AndroidUtilities.dp(1), getMeasuredWidth() - thumbSize / 2, getMeasuredHeight() / 2 + AndroidUtilities.dp(1), trackPaint);
        if(minValue==0){
            canvas.drawRect(thumbSize / 2, getMeasuredHeight() / 2 - AndroidUtilities.dp(1), progressX, getMeasuredHeight() / 2 + AndroidUtilities.dp(1), fillPaint);
        }else {
            // Above one half the value lies right of centre, so a short vertical tick marks the
            // centre and the fill runs rightward to the thumb. Otherwise the tick sits just right
            // of centre and the fill runs leftward.
            if (progressFraction > 0.5F) {
                canvas.drawRect(getMeasuredWidth() / 2 - AndroidUtilities.dp(1), (getMeasuredHeight() - thumbSize) / 2, getMeasuredWidth() / 2, (getMeasuredHeight() + thumbSize) / 2, fillPaint);
                canvas.drawRect(getMeasuredWidth() / 2, getMeasuredHeight() / 2 - AndroidUtilities.dp(1), progressX, getMeasuredHeight() / 2 + AndroidUtilities.dp(1), fillPaint);
            } else {
                canvas.drawRect(getMeasuredWidth() / 2, (getMeasuredHeight() - thumbSize) / 2, getMeasuredWidth() / 2 + AndroidUtilities.dp(1), (getMeasuredHeight() + thumbSize) / 2, fillPaint);
                canvas.drawRect(progressX, getMeasuredHeight() / 2 - AndroidUtilities.dp(1), getMeasuredWidth() / 2, getMeasuredHeight() / 2 + AndroidUtilities.dp(1), fillPaint);
            }
        }
        canvas.drawCircle(progressX + thumbSize / 2, top + thumbSize / 2, thumbSize / 2, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        int progressX = (int) ((getMeasuredWidth() - thumbSize) * progressFraction);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area widens the thumb by half the free vertical space on each side, giving a
            // larger target than the drawn circle.
            int additionWidth = (getMeasuredHeight() - thumbSize) / 2;
            if (progressX - additionWidth <= x && x <= progressX + thumbSize + additionWidth && y >= 0 && y <= getMeasuredHeight()) {
                dragging = true;
                // Remembering where inside the thumb the finger landed keeps the thumb from
                // jumping under the finger on the first move.
                touchOffset = (int) (x - progressX);
                // Keeps a scrolling parent from taking over the gesture once a drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                dragging = false;
                invalidate();

                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // Clamped to the same track span that onDraw uses, then turned back into a
                // fraction; the listener fires on every move, not only on release.
                progressX = (int) (x - touchOffset);
                if (progressX < 0) {
                    progressX = 0;
                } else if (progressX > getMeasuredWidth() - thumbSize) {
                    progressX = getMeasuredWidth() - thumbSize;
                }
                progressFraction = (float) progressX / (float) (getMeasuredWidth() - thumbSize);
                if (listener != null) {
                    listener.onProgressChanged((Integer) getTag(), getProgressValue());
                }
                invalidate();
                return true;
            }
        }
        return false;
    }
}
