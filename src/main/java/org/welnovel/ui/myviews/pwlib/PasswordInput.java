/*
 * Turns an EditText into a row of password boxes drawn by hand. The constructor limits input to
 * six characters of a numeric password type and hides the cursor, selection and background.
 * onMeasure makes room for passwordLength boxes, and onDraw paints the boxes, the next-box outline
 * and one dot per typed character. Each text change goes to the listener and triggers a redraw,
 * and clear empties the text through the same path.
 */
package org.welnovel.ui.myviews.pwlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A pay password field: six digits shown as dots in six boxes, the box to type next outlined in
 * the cursor colour. The listener hears every change with the text and its length; isReady says
 * all six are typed.
 */
public class PasswordInput extends EditText {

    public interface OnPasswordChangedListener {
        void onPasswordChanged(CharSequence password, int length);
    }

    public static final int PASSWORD_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int boxSize = AndroidUtilities.dp(44);
    private int borderColor = Color.GRAY;
    private int cursorColor = Color.GRAY;
    private int dotColor = Color.BLACK;
    private OnPasswordChangedListener listener;
    /** How many digits make the password; PASSWORD_LENGTH unless a subclass says otherwise. */
    protected int passwordLength = PASSWORD_LENGTH;
    /** Fills each box when not 0. */
    protected int boxBackgroundColor;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordInput(Context context) {
        this(context, null);
    }

    public PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // The caret is hidden because onDraw marks the next box instead, and turning off long
        // click and selection keeps the text from being selected.
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setGravity(Gravity.CENTER);
        // With no background, only the boxes drawn in onDraw show.
        setBackground(null);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AndroidUtilities.dp(1));
    }

    public void setBoxSize(int size) {
        boxSize = size;
        requestLayout();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        invalidate();
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // setText fires onTextChanged, so the listener hears length 0 and the boxes redraw empty.
        setText("");
    }

    public boolean isReady() {
        // Compares with passwordLength, so a subclass with another length decides readiness by its
        // own count.
        return length() == passwordLength;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null) {
            listener.onPasswordChanged(text, text.length());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is at least passwordLength boxes plus padding, e.g. 6 × 44 dp = 264 dp;
        // resolveSize then keeps the result within what the parent's spec allows.
        int width = Math.max(getMeasuredWidth(), boxSize * passwordLength + getPaddingLeft() + getPaddingRight());
        int height = Math.max(boxSize + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * super.onDraw is not called, so the field's characters themselves are not drawn; only the
     * boxes and dots show.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Boxes shrink to fit a narrow field: with 240 px free and six boxes, each is at most 40
        // px even when boxSize is larger.
        int size = Math.min(boxSize, available / passwordLength);
        // a one-line field scrolls its (centred) text: the boxes stay where the field is
        float left = getScrollX() + getPaddingLeft() + (available - size * passwordLength) / 2f;
        float top = getScrollY() + (getHeight() - size) / 2f;
        int typed = length();
        dotPaint.setColor(dotColor);
        boxPaint.setColor(boxBackgroundColor);
        for (int i = 0; i < passwordLength; i++) {
            float x = left + i * size;
            if (boxBackgroundColor != 0) {
                canvas.drawRect(x, top, x + size, top + size, boxPaint);
            }
            // The box at index typed, the next one to fill, is outlined in the cursor colour; once
            // all boxes are typed, no box gets it.
            borderPaint.setColor(i == typed ? cursorColor : borderColor);
            canvas.drawRect(x, top, x + size, top + size, borderPaint);
            if (i < typed) {
                // The dot radius is an eighth of the box, so the dot is a quarter of the box's
                // width across.
                canvas.drawCircle(x + size / 2f, top + size / 2f, size / 8f, dotPaint);
            }
        }
    }
}
