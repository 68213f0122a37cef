package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A text field whose cursor colour, height and width can be set.
 */
public class EditTextBoldCursor extends EditText {

    private final GradientDrawable cursorDrawable = new GradientDrawable();
    private int cursorSize;
    private float cursorWidth = 2.0f;

    public EditTextBoldCursor(Context context) {
        this(context, null);
    }

    /** The constructor a layout inflates it with. */
    public EditTextBoldCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursorDrawable.setColor(getCurrentTextColor());
        updateCursorDrawable();
    }

    public void setCursorColor(int color) {
        cursorDrawable.setColor(color);
        updateCursorDrawable();
    }

    /** The cursor's height in pixels (0: the line's height). */
    public void setCursorSize(int value) {
        cursorSize = value;
        updateCursorDrawable();
    }

    /** Line spacing as a multiple of the font's (the extra spacing is kept). */
    public void setLineSpacingMultiplier(float multiplier) {
        setLineSpacing(getLineSpacingExtra(), multiplier);
    }

    /** The cursor's width in dp. */
    public void setCursorWidth(float width) {
        cursorWidth = width;
        updateCursorDrawable();
    }

    private CharSequence hiddenHint;
    private final android.graphics.Paint linePaint = new android.graphics.Paint();
    private boolean drawLine;

    /** Hides the hint (its text is kept) or shows it again. */
    public void setHintVisible(boolean visible) {
        if (!visible && hiddenHint == null) {
            hiddenHint = getHint();
            setHint(null);
        } else if (visible && hiddenHint != null) {
            setHint(hiddenHint);
            hiddenHint = null;
        }
    }

    /** While views around the field animate its cursor is not drawn (false); true shows it again. */
    public void setAnimating(boolean allowCursor) {
        setCursorVisible(allowCursor);
    }

    /** Draws a line of this colour under the text. */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(AndroidUtilities.dp(1));
        drawLine = true;
        invalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (drawLine) {
            float y = getHeight() - getPaddingBottom() + AndroidUtilities.dp(6) + getScrollY();
            canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
        }
    }

    public void setHintText(CharSequence text) {
        setHint(text);
    }

    public void setHintColor(int color) {
        setHintTextColor(color);
    }

    private void updateCursorDrawable() {
        cursorDrawable.setSize(AndroidUtilities.dp(cursorWidth), cursorSize > 0 ? cursorSize : -1);
        if (Build.VERSION.SDK_INT >= 29) {
            setTextCursorDrawable(cursorDrawable);
        }
    }
}
