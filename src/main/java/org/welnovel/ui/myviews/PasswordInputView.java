package org.welnovel.ui.myviews;

import android.content.Context;
import android.text.InputFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.myviews.pwlib.PasswordInput;

/**
 * The pay password boxes of the pay sheets and red-packet screens: a PasswordInput of a set length
 * that tells its listener once every digit is typed.
 */
public class PasswordInputView extends PasswordInput {

    public interface OnInputCompleteListener {
        void onInputComplete(String password);
    }

    private OnInputCompleteListener completeListener;

    public PasswordInputView(Context context) {
        this(context, (AttributeSet) null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (completeListener != null && s.length() == passwordLength) {
                    completeListener.onInputComplete(s.toString());
                }
            }
        });
    }

    /** The dots in textColor. */
    public PasswordInputView(Context context, int textColor) {
        this(context);
        setDotColor(textColor);
    }

    public void setPasswordLength(int length) {
        passwordLength = length;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        requestLayout();
    }

    /** Ready to type: empty, focused. */
    public void initInput() {
        clear();
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void setBoxBackgroundColor(int color) {
        boxBackgroundColor = color;
        invalidate();
    }

    /** The boxes in the theme's pay colours. */
    public void applyStyle() {
        setBorderColor(Theme.getColor("key_pay_view_divider"));
        setCursorColor(Theme.getColor("key_global_theme_color"));
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        completeListener = listener;
    }

    public String getPassword() {
        return getText() == null ? "" : getText().toString();
    }

    /** Typed digits go; the boxes draw again for a new try. */
    public void refresh() {
        clear();
        invalidate();
    }

    public void showKeyboard() {
        requestFocus();
        AndroidUtilities.showKeyboard(this);
    }

    public void hideKeyboard() {
        AndroidUtilities.hideKeyboard(this);
    }
}
