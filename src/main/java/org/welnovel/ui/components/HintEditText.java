package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A number field that shows the rest of its format hint ("––– –––– ––––") after what is typed,
 * so the user sees how many digits are still to come and where the spaces fall.
 */
public class HintEditText extends EditTextBoldCursor {

    private String hintText = "";
    private boolean showHint;
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HintEditText(Context context) {
        this(context, null);
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getHintText() {
        return hintText;
    }

    @Override
    public void setHintText(CharSequence text) {
        hintText = text == null ? "" : text.toString();
        onTextChange();
    }

    public void setShowHint(boolean value) {
        showHint = value;
        invalidate();
    }

    /** Redraws the hint after the text changed. */
    public void onTextChange() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = length();
        if (!showHint || hintText.length() <= length) {
            return;
        }
        hintPaint.setTextSize(getTextSize());
        hintPaint.setColor(getCurrentHintTextColor());
        float x = getCompoundPaddingLeft() + getPaint().measureText(getText().toString());
        canvas.drawText(hintText, length, hintText.length(), x, getBaseline(), hintPaint);
    }
}
