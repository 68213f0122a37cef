/*
 * Draws a scanner overlay that dims everything outside a square box and draws the box's L-shaped
 * corners, an optional thin border and a moving scan line. The box's size and vertical offset are
 * fixed in the constructor from the display metrics. Its horizontal offset is recomputed in
 * onSizeChanged to centre it in the view's own width. startScan runs a repeating 0-to-1 animator
 * whose value places the line. stopScan, also called on detach, cancels it and hides the line, and
 * the getters expose the box's place and size.
 */
package org.welnovel.messenger.qrcode.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scanner's mask: the screen dimmed around a square box where the code goes, with coloured
 * corners, an optional border and a line that sweeps down the box while scanning. The box is
 * sized from the screen when the view is made (70% of the short side, a third of the free height
 * above it), so its place is known before layout.
 */
public class QrCoverView extends View {

    /**
     * ARGB black at alpha 0x99, roughly 60% opaque, so the camera stays visible through the dimmed
     * area.
     */
    private static final int MASK_COLOR = 0x99000000;

    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private final float offsetY;
    private float offsetX;
    private int colorRes;
    private boolean borderVisible = true;
    private int cornerLength;
    private int cornerWidth;
    /**
     * A value of -1 means no scan line; onDraw draws the line only while this is at least 0.
     */
    private float scanProgress = -1;
    private ValueAnimator scanAnimator;

    public QrCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // With a 1080x1920 screen, size is 756, offsetX is (1080-756)/2 = 162, and offsetY is
        // (1920-756)/3 = 388.
        size = Math.min(dm.widthPixels, dm.heightPixels) * 0.7f;
        offsetX = (dm.widthPixels - size) / 2;
        offsetY = (dm.heightPixels - size) / 3;
        maskPaint.setColor(MASK_COLOR);
        cornerPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0x80ffffff);
        borderPaint.setStrokeWidth(1);
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    /** The colour of the corners and the scan line. */
    public void setColor(int color) {
        cornerPaint.setColor(color);
        invalidate();
    }

    public void setBorderVisible(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    /** The length of each corner's arms and their thickness, in pixels. */
    public void setInsets(int cornerLength, int cornerWidth) {
        this.cornerLength = cornerLength;
        this.cornerWidth = cornerWidth;
        invalidate();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getSize() {
        return size;
    }

    /** Sweeps the scan line down the box, over and over, until stopScan. */
    public void startScan() {
        // Without this guard, a second call would start another animator and lose the reference to
        // the first, which stopScan could then never cancel.
        if (scanAnimator != null) {
            return;
        }
        scanAnimator = ValueAnimator.ofFloat(0, 1);
        scanAnimator.setDuration(2000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setInterpolator(new LinearInterpolator());
        // Each frame stores the fraction (0 to 1 over two seconds) and asks for a redraw, so the
        // line moves down the box linearly and then jumps back to the top.
        scanAnimator.addUpdateListener(animation -> {
            scanProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        scanAnimator.start();
    }

    public void stopScan() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
        // The line is hidden even if no animator was running or the last frame left a value
        // behind.
        scanProgress = -1;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This centres the box in the view's actual width, which can differ from the screen width
        // used in the constructor; offsetY keeps its screen-based value.
        offsetX = (w - size) / 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps the infinite animator from invalidating a view that is no longer
        // attached.
        stopScan();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = offsetX;
        float top = offsetY;
        float right = left + size;
        float bottom = top + size;
        int w = getWidth();
        int h = getHeight();
        // These four strips cover the area around the box without overlapping it, so the box
        // itself stays undimmed.
        canvas.drawRect(0, 0, w, top, maskPaint);
        canvas.drawRect(0, bottom, w, h, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, w, bottom, maskPaint);
        if (borderVisible) {
            canvas.drawRect(left, top, right, bottom, borderPaint);
        }
        // Each corner is two rectangles, one horizontal and one vertical arm, both cornerLength
        // long and cornerWidth thick. Until setInsets is called, both values are 0 and the corners
        // draw nothing.
        canvas.drawRect(left, top, left + cornerLength, top + cornerWidth, cornerPaint);
        canvas.drawRect(left, top, left + cornerWidth, top + cornerLength, cornerPaint);
        canvas.drawRect(right - cornerLength, top, right, top + cornerWidth, cornerPaint);
        canvas.drawRect(right - cornerWidth, top, right, top + cornerLength, cornerPaint);
        canvas.drawRect(left, bottom - cornerWidth, left + cornerLength, bottom, cornerPaint);
        canvas.drawRect(left, bottom - cornerLength, left + cornerWidth, bottom, cornerPaint);
        canvas.drawRect(right - cornerLength, bottom - cornerWidth, right, bottom, cornerPaint);
        canvas.drawRect(right - cornerWidth, bottom - cornerLength, right, bottom, cornerPaint);
        if (scanProgress >= 0) {
            // With size 756 and progress 0.5, y is top + 378. The line is inset by cornerWidth on
            // each side and is at least 2 pixels thick.
            float y = top + size * scanProgress;
            canvas.drawRect(left + cornerWidth, y, right - cornerWidth, y + Math.max(2, cornerWidth / 2f), cornerPaint);
        }
    }
}
