/*
 * Draws a round check box that fills and then shows a check mark or a selection number as a
 * progress value moves between 0 and 1. An ObjectAnimator drives progress through the reflective
 * "progress" property, which is why its getter and setter are kept. Each frame is built in two
 * offscreen bitmaps: first the filled circle with a cleared hole in it, then the mark under a
 * shrinking cleared ring. The paints are static and created by the first instance, so a text color
 * or text size set on one box applies to every box.
 */
package org.welnovel.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.DrawableUtils;

/**
 * 自定义的checkbox，用以显示选择序号
 *
 */
public class CheckBox extends View {

    /**
     * Static and shared by every instance; initResources() builds all of them at once while
     * ringPaint is still null, and onDraw() sets ringPaint's color before each use.
     */
    private static Paint ringPaint;
    private static Paint clearPaint;
    private static Paint clearStrokePaint;
    private static Paint paint;
    private static Paint strokePaint;
    private static TextPaint textPaint;
    /**
     * Both bitmaps are created by setVisibility(VISIBLE), or by onDraw() if that never ran. onDraw() uses them whenever
     * progress is above 0 or the shadow is on.
     */
    private Bitmap checkBitmap;
    private Canvas checkCanvas;
    private Bitmap backgroundBitmap;
    private Canvas backgroundCanvas;
    private Drawable checkDrawable;
    private boolean checked;
    private boolean attached;
    private float progress;
    private ObjectAnimator animator;
    /**
     * Side length in dp of both offscreen bitmaps and the base of the clearing stroke width;
     * bitmaps already created keep their old size.
     */
    private int checkSize = 22;
    /**
     * Fill color of the circle. It stays 0 (transparent) when the resource-id constructor is used
     * and neither setColors() nor setBackgroundColor() is called.
     */
    private int backgroundColorField;

    private boolean drawShadow;  // 对checkbox的外层是否添加阴影
    private boolean drawInset;  // 是否留了空隙
    private int fixedSize = 0;  // checkbox的尺寸， 如果为0，则使用传入进来的drawable的尺寸
    private String numberText;  // 存储的序号
    /**
     * Direction of the latest change; onDraw() uses it so the radius bounce runs at the start of
     * either animation.
     */
    private boolean animateToChecked = true;
    /**
     * Vertical shift applied to the check drawable's bounds, not to the number text.
     */
    private int offsetY;

    /**
     * Length of each half of the radius bounce in progress units: the circle shrinks over 0 to 0.2
     * and grows back over 0.2 to 0.4.
     */
    private static final float PROGRESS_THRESHOLD = 0.2f;

    public CheckBox(Context context) {
        this(context, (AttributeSet) null);
    }

    public CheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initResources(context, R.drawable.round_check2);
        setColors(Theme.getColor("checkbox"), Theme.getColor("checkboxCheck"));
    }

    public CheckBox(Context context, int resId) {
        super(context);
        // Unlike the other constructors this one does not call setColors(), so the drawable stays
        // untinted until colors are set.
        initResources(context, resId);
    }

    private void animateCheck(final boolean newCheckedState) {
        // Any running animation is cancelled first so two animators never write progress at the
        // same time.
        cancelAnimation();
        animateToChecked = newCheckedState;
        animator = ObjectAnimator.ofFloat(this, "progress", newCheckedState ? 1.0f : 0.0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared only if it still refers to this animator, so an older
                // animator's end cannot drop the reference to a newer one.
                if (animation.equals(animator)) {
                    animator = null;
                }
                // The number stays visible while the box fades out and is dropped only once the
                // uncheck animation ends.
                if (!checked) {
                    numberText = null;
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    private void cancelAnimation()
    {
        if(animator != null)
        {
            animator.cancel();
            animator = null;
        }
    }

    private void initResources(Context context, int resId) {
        // The null check means the shared paints are made once; later instances only load their
        // own drawable.
        if (ringPaint == null) {

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(0);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            clearStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearStrokePaint.setColor(0);
            clearStrokePaint.setStyle(Paint.Style.STROKE);
            // onDraw() replaces this width on every frame, based on checkSize.
            clearStrokePaint.setStrokeWidth(AndroidUtilities.dp(28));
            clearStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(0xffffffff);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(AndroidUtilities.dp(2));

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(AndroidUtilities.dp(18));
            textPaint.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        }

        checkDrawable =  DrawableUtils.getDrawable(context, resId);
    }

    @Keep
    public float getProgress() {
        return this.progress;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckColor(int color) {
        checkDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        // textPaint is static, so this changes the number color of every check box.
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置checkbox的尺寸
     */
    public void setFixedSize(int value) {
        fixedSize = value;
        invalidate();
    }

    public void setOffsetY(int value) {
        offsetY = value;
    }

    /**
     * 设置按钮对应的序号
     */
    public void setCheckedNumbered(int number, boolean checked, boolean animated) {
        if(number>=0) {
            // Stored one-based, e.g. 0 shows "1"; a negative number leaves any existing text. The
            // number is updated even when the checked state stays the same.
            numberText = number + 1 + "";
        }

        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        // Animates only when attached and asked to; otherwise progress jumps straight to its end
        // value with no animator running.
        if (attached && animated) {
            animateCheck(checked);
        } else {
            cancelAnimation();
            setProgress(checked ? 1.0f : 0.0f);
        }
    }
    public void setChecked(boolean checked, boolean animated) {
        setCheckedNumbered(-1, checked, animated);
    }

    /**
     * 自己手动控制背景圈的颜色
     */
    public void setColors(int back, int check) {
        backgroundColorField = back;
        checkDrawable.setColorFilter(new PorterDuffColorFilter(check, PorterDuff.Mode.MULTIPLY));
        textPaint.setColor(check);
        invalidate();
    }

    /**
     * 为checkbox添加阴影
     */
    public void setDrawShadow(boolean value) {
        this.drawShadow = value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != VISIBLE) {
            return;
        }

        // Nothing is drawn while unchecked and without a shadow, so the bitmaps need not exist
        // yet.
        if (!drawShadow && progress == 0) {
            return;
        }
        if (backgroundBitmap == null) {
            // Creates the offscreen bitmaps if setVisibility(VISIBLE) never ran.
            setVisibility(VISIBLE);
        }
        // Set on each frame because the paint is shared while checkSize can differ per instance.
        clearStrokePaint.setStrokeWidth(AndroidUtilities.dp(checkSize + 6));
        backgroundBitmap.eraseColor(Color.TRANSPARENT);

        // The width is halved as an integer before it becomes a float, e.g. 45 px gives 22.
        float rad = getMeasuredWidth() / 2;
        float alpha;
        float check;
        // The first half of progress fills the ring and the second half shows the mark: 0.25 gives
        // alpha 0.5 and check 0, while 0.75 gives alpha 1 and check 0.5.
        if (progress >= 0.5f) {
            alpha = 1.0f;
            check = (progress - 0.5f) / 0.5f;
        } else {
            alpha = progress / 0.5f;
            check  = 0.0f;
        }

        // the radius bounce runs in the direction of the current animation
        float bounce = progress;
        if (!animateToChecked) {
            bounce = 1.0f - progress;
        }

        // The radius dips by up to 2 dp and comes back: bounce values of 0.1 and 0.3 both subtract
        // dp(2) * 0.5 = dp(1), and from 0.4 on the radius is unchanged.
        if (bounce < PROGRESS_THRESHOLD) {
            rad -= AndroidUtilities.dp(2) * bounce / PROGRESS_THRESHOLD;
        } else if (bounce < PROGRESS_THRESHOLD * 2) {
            rad -= AndroidUtilities.dp(2) - (bounce - PROGRESS_THRESHOLD) * AndroidUtilities.dp(2) / PROGRESS_THRESHOLD;
        }

        // The shadow is drawn straight onto the view canvas, not into the bitmap, with the shared
        // white stroke around it.
        if (drawShadow) {
            ringPaint.setColor(0x44000000);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, rad - AndroidUtilities.dp(1), ringPaint);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, rad - AndroidUtilities.dp(1), strokePaint);
        }
        ringPaint.setColor(backgroundColorField);
        if (drawInset) {
            // The inset shrinks only the fill, which leaves a 2 dp gap inside the shadow ring.
            rad -= AndroidUtilities.dp(2);
        }

        backgroundCanvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, rad, ringPaint);
        // Clearing a circle of rad * (1 - alpha) leaves a ring whose hole closes as alpha reaches
        // 1.
        backgroundCanvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, rad * (1.0f - alpha), clearPaint);
        // Both bitmaps are drawn at the origin, so they cover only a dp(checkSize) square at the
        // view's top-left.
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        checkBitmap.eraseColor(Color.TRANSPARENT);
        // 如果有序号则在checkbox上显示序号
        if(numberText!=null) {
            int width = (int) Math.ceil(textPaint.measureText(numberText));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative, so ascent + descent is usually negative and the baseline lands
            // below centre, e.g. ascent -17 and descent 5 in a 66 px view give (66 + 12) / 2 = 39.
            int height = (int) Math.ceil(fm.ascent+fm.descent);
            checkCanvas.drawText(numberText, (getMeasuredWidth() - width) / 2, (getMeasuredHeight() - height) / 2, textPaint);
        } else {
            int w,h;
            // A fixedSize of 0 means the drawable's intrinsic size; otherwise it is drawn as a
            // fixedSize square, centred and moved by offsetY.
            if(fixedSize==0) {
                w = checkDrawable.getIntrinsicWidth();
                h = checkDrawable.getIntrinsicHeight();
            }else{
                w = h = fixedSize;
            }
            int l = (getMeasuredWidth() - w) / 2;
            int t = (getMeasuredHeight() - h) / 2;
            checkDrawable.setBounds(l, t + offsetY, l + w, t + h + offsetY);
            checkDrawable.draw(checkCanvas);
        }
        // A wide clearing stroke hides the mark, and its radius shrinks toward 0 as check goes to
        // 1, uncovering the mark around a point left of and below the centre.
        checkCanvas.drawCircle(getMeasuredWidth() / 2 - AndroidUtilities.dp(2.5f), getMeasuredHeight() / 2 + AndroidUtilities.dp(4), (getMeasuredWidth() + AndroidUtilities.dp(6)) / 2 * (1.0f - check), clearStrokePaint);
        canvas.drawBitmap(checkBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setDrawInset(boolean value) {
        drawInset = value;
    }

    public void setNumber(int number) {
        if(number>=0) {
            numberText = number + 1 + "";
        } else if(animator == null){
            numberText = null;
        }
        invalidate();
    }

    public void setCheckSize(int value) {
        checkSize = value;
    }

    public void setTextSize2(int value) {
        textPaint.setTextSize(value);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden to set the circle's fill color instead of the view's background.
        backgroundColorField = color;
        invalidate();
    }

    @Keep
    public void setProgress(float value) {
        // Equal values skip the redraw, so animator frames that repeat a value cost nothing.
        if (progress == value) {
            return;
        }
        progress = value;

        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Built once, on the first VISIBLE, at the checkSize current at that moment; ARGB_4444
        // uses 2 bytes per pixel.
        if (visibility == VISIBLE && backgroundBitmap == null) {
            backgroundBitmap = Bitmap.createBitmap(AndroidUtilities.dp(checkSize), AndroidUtilities.dp(checkSize), Bitmap.Config.ARGB_4444);
            backgroundCanvas = new Canvas(backgroundBitmap);
            checkBitmap = Bitmap.createBitmap(AndroidUtilities.dp(checkSize), AndroidUtilities.dp(checkSize), Bitmap.Config.ARGB_4444);
            checkCanvas = new Canvas(checkBitmap);
        }
    }
}
