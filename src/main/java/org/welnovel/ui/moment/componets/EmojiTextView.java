package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that can draw an externally built StaticLayout over its own text.
 */
public class EmojiTextView extends AppCompatTextView {
    private StaticLayout textLayout;
    private int animationCount;
    private boolean hasEmoji;
    private float textSize;

    public EmojiTextView(Context context) {
        super(context);
    }

    /**
     * Lets the next draws request up to 10 layout passes again.
     */
    public void resetAnimation() {
        animationCount = 0;
    }

    public void setHasEmoji(boolean value) {
        hasEmoji = value;
    }

    /** A text of only a few emoji shows them twice as big. */
    public void setBigEmoji(boolean big) {
        if (textSize == 0) {
            textSize = getTextSize();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, big ? textSize * 2 : textSize);
    }

    /** Lays the text out again while its emoji images come in. */
    public void refreshEmoji() {
        setHasEmoji(true);
        resetAnimation();
        requestLayout();
    }

    public void setTextLayout(StaticLayout layout) {
        textLayout = layout;
    }

    /**
     * Always reports that the view has no focus.
     *
     * @return false
     */
    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While emoji are present, request up to 10 extra layout passes
        if (hasEmoji) {
            if (animationCount < 10) {
                animationCount += 1;
                requestLayout();
            }
        }
        // Drawn after super.onDraw, so this layout sits on top of any normal text.
        if (textLayout != null) {
            textLayout.draw(canvas);
        }
    }

    public EmojiTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
