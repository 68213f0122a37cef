/*
 * Custom-drawn round shutter control: a translucent outer disc, a shadowed white inner disc and,
 * while pressed in the RECORDING state, a blue progress arc. Touches are handled here and reported
 * through ShutterButtonDelegate: a release inside the bounds is a click, dragging out during
 * recording is a cancel, and after a long press the delegate may veto the click by clearing
 * tracking. Recording progress comes in through updateProgress, which sets the arc angle and runs
 * a UI-thread timer that keeps nudging it forward between updates. The caller switches between
 * DEFAULT and RECORDING with setState.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import org.welnovel.messenger.AndroidUtilities;

public class ShutterButton2 extends View {

    /**
     * Prefix for the progress values logged by the timer.
     */
    private static final String LOG_TAG = "di";

    private static final float OUTER_RADIUS_DP = 36.f;

    private static final float INNER_RADIUS_DP = 28.f;

    private static final float PRESSED_RADIUS_DP = 16.f;

    /**
     * Delay after ACTION_DOWN before longPressRunnable asks the delegate whether recording is
     * allowed.
     */
    private static final int LONG_PRESS_MS = 800;

    private final int strokeWidthDp = 6;

    /**
     * Current inner disc radius; onDraw shrinks it to PRESSED_RADIUS_DP while recording, and the
     * release and cancel paths reset it to INNER_RADIUS_DP.
     */
    private float innerRadiusDp = INNER_RADIUS_DP;

    private RectF progressBounds = new RectF();
    /**
     * Int in degrees.
     */
    private int progressAngle;

    private Paint progressPaint;

    private Paint outerPaint;

    private Paint innerPaint;

    private ShutterButtonDelegate delegate;

    private boolean pressed;

    /**
     * Set on ACTION_DOWN and cleared when the delegate refuses recording; ACTION_UP only clicks
     * while it is still true.
     */
    private boolean tracking;

    private ShutterState state;

    /**
     * Self-rescheduling progress tick; non-null while running, and clearing it stops the next
     * repost.
     */
    private Runnable timerRunnable;

    public ShutterButton2(Context context) {
        super(context);

        this.initPaints();
    }

    public ShutterButton2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    private void cancelTimer() {
        if (this.timerRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(this.timerRunnable);
            this.timerRunnable = null;
        }
    }

    private void initPaints() {
        // Side length in dp used for the far edge of the progress bounds below.
        int widthDp = 72;

        this.outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outerPaint.setStyle(Paint.Style.FILL);
        this.outerPaint.setAntiAlias(true);
        this.outerPaint.setDither(true);
        this.outerPaint.setColor(0xffffffff);
        // Alpha 102 of 255 makes the outer disc about 40 percent opaque.
        this.outerPaint.setAlpha(102);

        this.innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.innerPaint.setStyle(Paint.Style.FILL);
        this.innerPaint.setAntiAlias(true);
        this.innerPaint.setDither(true);
        this.innerPaint.setColor(0xffffffff);
        this.innerPaint.setShadowLayer((float) AndroidUtilities.dp(3.0f),
                0, 0, 0xff8a8a8a);

        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setColor(0xff007ee5);
        this.progressPaint.setStrokeWidth(AndroidUtilities.dp(strokeWidthDp));
        this.progressPaint.setDither(true);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        this.progressPaint.setStrokeJoin(Paint.Join.ROUND);
        this.progressPaint.setPathEffect(new CornerPathEffect(30));
        // Bounds run from 9dp to 75dp on both axes, a square centered at 42dp, the middle of the
        // 84dp view; its 33dp radius with a 6dp stroke paints from 30dp to 36dp, the outer disc's
        // edge.
        this.progressBounds.set(
                AndroidUtilities.dp(strokeWidthDp + 3),
                AndroidUtilities.dp(strokeWidthDp + 3),
                AndroidUtilities.dp(widthDp) + AndroidUtilities.dp(3.f),
                AndroidUtilities.dp(widthDp) + AndroidUtilities.dp(3.f));

        this.state = ShutterState.DEFAULT;
    }

    public ShutterButtonDelegate getDelegate() {
        return this.delegate;
    }

    public ShutterState getState() {
        return this.state;
    }

    public void setDelegate(ShutterButtonDelegate shutterButtonDelegate) {
        this.delegate = shutterButtonDelegate;
    }

    public void setState(ShutterState value, boolean animation) {
        // Redraws only when the state actually changes.
        if (this.state != value) {
            this.state = value;
            this.invalidate();
        }
    }

    public void updateProgress(int updateTime, int maxDuration) {
        // Maps elapsed time to degrees of a full turn, e.g. 5000 of 10000 gives 180; the int cast
        // drops any fraction.
        this.progressAngle = (int) ((updateTime * 1f / maxDuration) * 360f);
        // The first call starts a tick that adds one degree and redraws every 167 ms, so the arc
        // keeps moving between updates; later calls only reset the angle.
        if (this.timerRunnable == null) {
            this.timerRunnable = new Runnable() {
                @Override
                public void run() {
                    progressAngle++;
                    invalidate();
                    org.appspot.apprtc.LogUtil.log(new StringBuilder().append(LOG_TAG).append(":"), progressAngle);
                    // cancelTimer nulls the field, so this check ends the loop after a cancel.
                    if (timerRunnable != null) {
                        AndroidUtilities.runOnUIThreadDelayed(timerRunnable, 167);
                    }
                }
            };
            AndroidUtilities.runOnUIThread(this.timerRunnable);
        }
        // Stops ticking once the full duration is reached, so the arc stays at the last reported
        // angle.
        if (updateTime >= maxDuration) {
            this.cancelTimer();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int xPos = this.getMeasuredWidth() / 2;
        int yPos = this.getMeasuredHeight() / 2;
        canvas.drawCircle(xPos, yPos, AndroidUtilities.dp(OUTER_RADIUS_DP), this.outerPaint);
        canvas.drawCircle(xPos, yPos, AndroidUtilities.dp(this.innerRadiusDp), this.innerPaint);
        // The arc starts at 12 o'clock (-90) and sweeps clockwise by progressAngle. The smaller
        // radius is set after the inner disc was already drawn, so the shrink appears from the
        // next frame on.
        if (this.pressed && this.state == ShutterState.RECORDING) {
            innerRadiusDp = PRESSED_RADIUS_DP;
            canvas.drawArc(this.progressBounds, -90, this.progressAngle, false,
                    this.progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports an 84dp square regardless of the parent's specs, leaving 6dp around the
        // 72dp outer disc.
        this.setMeasuredDimension(AndroidUtilities.dp(84.f), AndroidUtilities.dp(84.f));
    }

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Does not start recording itself; it only lets the delegate cancel the pending click
            // by clearing tracking when recording is not allowed.
            if (ShutterButton2.this.delegate != null &&
                    !ShutterButton2.this.delegate.canRecord()) {
                ShutterButton2.this.tracking = false;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float xPos = motionEvent.getX();
        float yPos = motionEvent.getY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Posted on every down; ACTION_UP and dragging out of the view remove it.
                AndroidUtilities.runOnUIThreadDelayed(this.longPressRunnable, LONG_PRESS_MS);
                this.pressed = true;
                this.tracking = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.pressed = false;
                this.innerRadiusDp = INNER_RADIUS_DP;
                this.invalidate();
                this.cancelTimer();
                break;
            case MotionEvent.ACTION_UP:
                AndroidUtilities.cancelRunOnUIThread(this.longPressRunnable);
                this.pressed = false;
                // A release counts as a click only if tracking survived the long-press check and
                // the finger is within the view's measured bounds; the delegate must be set by
                // then.
                if (this.tracking && xPos >= 0 && yPos >= 0 &&
                        xPos <= this.getMeasuredWidth() && yPos <= this.getMeasuredHeight()) {
                    this.delegate.onShutterClick();
                    this.innerRadiusDp = INNER_RADIUS_DP;
                    this.invalidate();
                    this.cancelTimer();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds abandons the long-press check and, during recording, reports
                // a cancel and returns the button to DEFAULT.
                if (xPos < 0 || yPos < 0 || xPos > this.getMeasuredWidth() ||
                        yPos > this.getMeasuredHeight()) {
                    AndroidUtilities.cancelRunOnUIThread(this.longPressRunnable);
                    if (this.state == ShutterState.RECORDING) {
                        this.delegate.onShutterCancel();
                        this.innerRadiusDp = INNER_RADIUS_DP;
                        this.invalidate();
                        this.setState(ShutterState.DEFAULT, true);
                        this.cancelTimer();
                    }
                }
                break;
        }
        // Consuming every event keeps the later MOVE, UP and CANCEL events coming to this view.
        return true;
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        // Forces a redraw after each horizontal scale change.
        this.invalidate();
    }

    /**
     * Callbacks from the touch handling: canRecord after the long-press delay, onShutterClick on a
     * release inside the view, onShutterCancel when dragged out while recording.
     */
    public interface ShutterButtonDelegate {
        boolean canRecord();

        void onShutterCancel();

        void onShutterClick();
    }

    public enum ShutterState {
        DEFAULT,
        RECORDING
    }
}
