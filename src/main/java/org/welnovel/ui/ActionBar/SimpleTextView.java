package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A one-line label: text sizes are in dp, overflowing text ends in an ellipsis, and it can show a
 * drawable before or after the text.
 */
public class SimpleTextView extends TextView {

    private Drawable leftDrawable;
    private Drawable rightDrawable;

    public SimpleTextView(Context context) {
        this(context, null);
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
    }

    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(size));
    }

    /** Letter spacing in pixels (a TextView's is in ems), set as the ems of the current text size. */
    @Override
    public void setLetterSpacing(float spacing) {
        super.setLetterSpacing(spacing / getTextSize());
    }

    public void setLeftDrawable(Drawable drawable) {
        leftDrawable = drawable;
        updateDrawables();
    }

    public void setRightDrawable(Drawable drawable) {
        rightDrawable = drawable;
        updateDrawables();
    }

    public void setRightDrawablePadding(int padding) {
        setCompoundDrawablePadding(padding);
    }

    public void setDrawablePadding(int padding) {
        setCompoundDrawablePadding(padding);
    }

    private void updateDrawables() {
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
    }

    public int getTextHeight() {
        return getLineHeight();
    }

    public int getTextColor() {
        return getCurrentTextColor();
    }

    public int getTextWidth() {
        CharSequence text = getText();
        return text == null ? 0 : (int) Math.ceil(getPaint().measureText(text, 0, text.length()));
    }
}
