/*
 * Draws one line of text with optional left and right drawables and, when marquee is on, slides
 * text that is wider than the view sideways. Setters store a value and, once the view has been
 * laid out, rebuild the StaticLayout through buildLayout; before that they request layout so that
 * onMeasure builds it. onMeasure also sets scrollRange and scrolling. The delayed runnable posted
 * by resetScroll reads these 500 ms later to start the animator that drives scrollOffset, which
 * onDraw applies. Marquee must be enabled before text is set for the scroll to be reset and
 * scheduled.
 */
package org.welnovel.ui.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;


import org.welnovel.messenger.AndroidUtilities;

/**
 * marquee horizontal scrolling textview
 */
public class MarqueeTextView2 extends View implements Drawable.Callback {

    // ================================================================================
    // Instance field
    // ================================================================================

    private TextPaint paint;
    /**
     * Raw text as set, possibly null; the marquee layout uses all of it, while the static path
     * ellipsizes it.
     */
    private CharSequence text;
    /**
     * Single-line StaticLayout built from text, or null when there is no text or building threw;
     * onDraw draws no text while it is null.
     */
    private Layout layout;
    /**
     * text gravity
     */
    private int gravity = Gravity.LEFT | Gravity.TOP;

    private Drawable leftDrawable;
    private Drawable rightDrawable;

    private int drawablePadding;//pixels

    /**
     * Pixel width of the layout's first line, rounded up; onDraw places the right drawable just
     * after it.
     */
    private int textWidth;
    /**
     * Bottom of the first line, used as the measured height unless the height spec is exact, and
     * as the height drawables are centered on.
     */
    private int textHeight;

    /**
     * Set in onLayout and cleared on detach; while it is false, setters only request layout rather
     * than building against a stale measured width.
     */
    private boolean laidOut;
    // ================================================================================
    // Marquee field
    // ================================================================================
    private boolean marquee;
    /**
     * True when the measured text is wider than the space left for it; startScroll does nothing
     * unless it is set.
     */
    private boolean scrolling;
    /**
     * Current horizontal shift in pixels, from 0 up to scrollRange, subtracted from the text
     * position in onDraw.
     */
    private float scrollOffset;
    /**
     * Text width minus available width; negative when the text fits.
     */
    private float scrollRange;
    private ValueAnimator scrollAnimator;
    /**
     * Most recently posted delayed start; older posted runnables compare themselves against it and
     * quit.
     */
    private Runnable pendingScroll;
    private SpannableStringBuilder spannable;
    private int spare;
    /**
     * Horizontal text position in pixels after the left drawable, left padding included.
     */
    private int textOffsetX;
    private int leftDrawableOffsetY;
    private int rightDrawableOffsetY;

    // ================================================================================
    // Constructors
    // ================================================================================

    public MarqueeTextView2(Context context) {
        this(context, null);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        drawablePadding = AndroidUtilities.dp(4);

    }

    // ================================================================================
    // Instance methods
    // ================================================================================

    private void updateTextOffsets(int width) {
        // With a non-left gravity and the line starting at the layout's left edge, the text is
        // pushed right: for width 200, a 120 px line and no padding, textOffsetX is 80. A line
        // starting elsewhere is shifted left by 8dp, the same 8dp of extra layout width that
        // buildLayout adds.
        if (layout.getLineCount() > 0) {
            textWidth = (int) Math.ceil(layout.getLineWidth(0));
            textHeight = layout.getLineBottom(0);
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                textOffsetX = -(int) layout.getLineLeft(0);
            } else {
                if (layout.getLineLeft(0) == 0)
                    textOffsetX = width - textWidth;
                else
                    textOffsetX = -AndroidUtilities.dp(8);
            }
            textOffsetX += getPaddingLeft();
        }
    }

    /**
     * Takes the width for text and drawables, subtracts each present drawable with its padding,
     * then builds the layout. Without marquee the text is ellipsized at the end to the remaining
     * width and the layout is given 8dp of extra width. With marquee the layout is as wide as the
     * whole measured text plus 8dp, so the full line is kept for scrolling.
     */
    private boolean buildLayout(int width) {
        if (text != null) {
            try {
                if (leftDrawable != null) {
                    width -= leftDrawable.getIntrinsicWidth() + drawablePadding;
                }
                if (rightDrawable != null) {
                    width -= rightDrawable.getIntrinsicWidth() + drawablePadding;
                }
                if (!marquee) {
                    CharSequence string = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END);
                    layout = new StaticLayout(string, 0, string.length(), paint, width + AndroidUtilities.dp(8), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                } else {
                    layout = new StaticLayout(text, 0, text.length(), paint, (int) paint.measureText(text.toString()) + AndroidUtilities.dp(8), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                }
                updateTextOffsets(width);
            } catch (Exception e) {
                layout = null;
                textWidth = 0;
                textHeight = 0;
                requestLayout();
                return false;
            }
        } else {
            layout = null;
            textWidth = 0;
            textHeight = 0;
        }
        // Always requests layout; returns false only when building the layout throws.
        requestLayout();
        return true;
    }

    /**
     * Runs only when marquee is on and the last measure found overflow. The animator moves once,
     * linearly, from 0 to 1, scaled by scrollRange, at 7 ms per pixel: a 100 px overflow scrolls
     * in 700 ms and then stays at the end until the next reset.
     */
    private void startScroll() {
        if (marquee && scrolling) {
            (scrollAnimator = ValueAnimator.ofFloat(1)).setInterpolator(new android.view.animation.LinearInterpolator());
            scrollAnimator.setDuration((long) (scrollRange * 7));
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    float scroll = (float) value.getAnimatedValue();
                    scrollOffset = scroll * scrollRange;
                    invalidate();
                }
            });
            scrollAnimator.start();
        }
    }

    /**
     * When laid out, rebuilds at once with the full measured width, padding included, and returns
     * whether the build succeeded. Otherwise it asks for a layout pass, in which onMeasure builds
     * the layout, and reports true; callers invalidate only on false.
     */
    private boolean rebuildIfLaidOut() {
        if (laidOut) {
            return buildLayout(getMeasuredWidth());
        }
        requestLayout();
        return true;
    }

    /**
     * reset the scroll state
     */
    private void resetScroll() {
        // Cancels a running scroll, returns to offset 0 and requests layout, so that onMeasure
        // recomputes scrollRange before the start posted here runs 500 ms later.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollOffset = 0;
        scrollRange = 0;
        requestLayout();
        AndroidUtilities.runOnUIThread(pendingScroll = new Runnable() {
            @Override
            public void run() {
                // Each reset posts a new runnable, and only the latest may start scrolling, so
                // rapid text changes lead to a single animation.
                if (pendingScroll != this) {
                    return;
                }
                pendingScroll = null;
                startScroll();
            }
        }, 500);
    }

    /**
     * if the text's width larger than the view's width, then scroll it.
     */
    private void updateScrollState(int width) {
        // Overflow is measured from the full text: 300 px of text in 200 px gives scrollRange 100
        // and scrolling true, while 150 px gives -50 and false. Without text or without marquee,
        // the previous values stay.
        if (text != null && marquee) {
            scrollRange = paint.measureText(text.toString()) - width;
            scrolling = scrollRange > 0;
        }
    }

    // ================================================================================
    // Public methods
    // ================================================================================

    public void setTextForced(CharSequence value, boolean force) {
        // Returns early when both old and new text are null, or when equal text is set without
        // force; a change from non-null to null goes on and clears the layout.
        if (text == null && value == null || (!force && text != null && value != null && text.equals(value))) {
            return;
        }
        text = value;
        // Scroll is reset only if marquee was enabled before this call.
        if (marquee) {
            resetScroll();
        }
        rebuildIfLaidOut();
    }

    public void setMarqueeEnabled(boolean enable) {
        // Only stores the flag; layout and scroll state follow on the next build or measure.
        marquee = enable;
    }

    public void setText(CharSequence text) {
        setTextForced(text, false);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSizeDp(int size) {
        // Size is given in dp and converted to pixels; an unchanged pixel size skips the rebuild.
        float px = AndroidUtilities.dp(size);
        if (px == paint.getTextSize()) {
            return;
        }
        paint.setTextSize(px);
        if (rebuildIfLaidOut()) {

        } else {
            invalidate();
        }
    }

    public void setTypeface(Typeface typeface) {
        // Neither rebuilds nor redraws; the new typeface shows on the next layout build.
        paint.setTypeface(typeface);
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * the drawable's width which drawablePadding also included.
     */
    public int getDrawablesWidth() {
        // For example, a 24 px left drawable and a 16 px right one with 4 px padding give 48.
        int width = 0;
        if (leftDrawable != null) {
            width += leftDrawable.getIntrinsicWidth() + drawablePadding;
        }
        if (rightDrawable != null) {
            width += rightDrawable.getIntrinsicWidth() + drawablePadding;
        }
        return width;
    }

    public CharSequence getText() {
        // Never null; a null text is reported as an empty sequence.
        return text == null ? "" : text;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public void setDrawablePadding(int drawablePadding) {
        if (this.drawablePadding == drawablePadding) {
            return;
        }
        this.drawablePadding = drawablePadding;
        if (rebuildIfLaidOut()) {

        } else {
            invalidate();
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        laidOut = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // left marks where the text area starts; it moves past the left drawable only for left
        // gravity, because other gravities already place the text through textOffsetX.
        int left = 0, top;

        if (leftDrawable != null) {
            // Centers the drawable on the first line's height plus its offset; a drawable taller
            // than the view is stretched from 0 down to top plus the view height.
            top = (textHeight - leftDrawable.getIntrinsicHeight()) / 2 + leftDrawableOffsetY;
            if (leftDrawable.getIntrinsicHeight() > getMeasuredHeight()) {
                leftDrawable.setBounds(left, 0, left + leftDrawable.getIntrinsicWidth(), top + getMeasuredHeight());
            } else {
                leftDrawable.setBounds(left, top, left + leftDrawable.getIntrinsicWidth(), top + leftDrawable.getIntrinsicHeight());
            }
            leftDrawable.draw(canvas);
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                left += leftDrawable.getIntrinsicWidth() + drawablePadding;
            }
        }

        if (rightDrawable != null) {
            // Placed after the text: with left 28, textWidth 100 and padding 4, the right drawable
            // starts at 132.
            int rightLeft = left + textWidth + drawablePadding;
            top = (textHeight - rightDrawable.getIntrinsicHeight()) / 2 + rightDrawableOffsetY;
            rightDrawable.setBounds(rightLeft, top, rightLeft + rightDrawable.getIntrinsicWidth(), top + rightDrawable.getIntrinsicHeight());
            rightDrawable.draw(canvas);
        }
        if (layout != null) {
            // The canvas is saved only when a translation is applied; the restore below tests the
            // same two conditions, so each save is matched.
            if (textOffsetX + left != 0) {
                canvas.save();
                canvas.translate(textOffsetX + left, 0);
            }
            if (marquee) {
                if (textOffsetX + left == 0) {
                    canvas.save();
                }
                // Marquee shifts the text left by the animated offset, bringing the end of an
                // overflowing line into view.
                canvas.translate(-scrollOffset, 0);
            }
            layout.draw(canvas);
            if (textOffsetX + left != 0 || marquee) {
                canvas.restore();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // From here on, setters rebuild immediately.
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        // Width is taken from the spec whatever its mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int availableWidth = widthSize - getPaddingLeft() - getPaddingRight();
        buildLayout(availableWidth);
        // Height is the exact size when one is given, otherwise the first line's bottom without
        // padding.
        height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightSize : textHeight;
        // Scrolling is judged against the width left for the text after padding and drawables.
        updateScrollState(availableWidth - getDrawablesWidth());
        setMeasuredDimension(widthSize, height);
    }

    public void setLeftDrawableRes(int leftDrawableRes) {
        // A resource id of 0 clears the drawable.
        Drawable drawable = leftDrawableRes == 0 ? null : getContext().getResources().getDrawable(leftDrawableRes);
        setLeftDrawable(drawable);
    }

    public void setLeftDrawable(Drawable leftDrawable) {
        if (this.leftDrawable == leftDrawable) {
            return;
        }
        // Detaching the old drawable's callback and attaching this view to the new one routes the
        // new drawable's redraw requests to invalidateDrawable.
        if (this.leftDrawable != null) {
            this.leftDrawable.setCallback(null);
        }
        this.leftDrawable = leftDrawable;
        if (this.leftDrawable != null) {
            this.leftDrawable.setCallback(this);
        }
        if (rebuildIfLaidOut()) {

        } else {
            invalidate();
        }
    }

    public void setLeftDrawableOffsetY(int value) {
        leftDrawableOffsetY = value;
    }

    public void setLinkColor(int linkColor) {
        // Used by link spans drawn with this paint.
        paint.linkColor = linkColor;
        invalidate();
    }

    public void setRightDrawableRes(int rightDrawableRes) {
        Drawable drawable = rightDrawableRes == 0 ? null : getContext().getResources().getDrawable(rightDrawableRes);
        setRightDrawable(drawable);
    }

    public void setRightDrawable(Drawable rightDrawable) {
        if (this.rightDrawable == rightDrawable) {
            return;
        }
        if (this.rightDrawable != null) {
            this.rightDrawable.setCallback(null);
        }
        this.rightDrawable = rightDrawable;
        if (this.rightDrawable != null) {
            this.rightDrawable.setCallback(this);
        }
        if (rebuildIfLaidOut()) {

        } else {
            invalidate();
        }
    }

    public void setRightDrawableOffsetY(int value) {
        rightDrawableOffsetY = value;
    }

    public void setTextShadow(float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
        if (paint != null) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Redraws only the area of the drawable that asked; drawables not held here are ignored.
        if (who == leftDrawable) {
            invalidate(leftDrawable.getBounds());
        } else if (who == rightDrawable) {
            invalidate(rightDrawable.getBounds());
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Tells the framework that alpha can be applied without an offscreen buffer.
        return false;
    }
}
