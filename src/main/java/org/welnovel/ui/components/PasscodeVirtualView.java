/*
 * Builds a vertical stack of tip, number field and cancel button in code. Typing the fourth digit
 * fires the text watcher, which hands the entry to onPasscodeEntered; given a delegate, that asks
 * checkPasscode, then either hides the view and reports success, or clears the field and counts
 * the failure. The failure count is kept across showPasscode calls and resets only on success or
 * when the lock fires.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A passcode asked over a page: a tip, a four-digit field and a cancel button. A full entry goes
 * to the delegate's checkPasscode; a wrong one counts, and after MAX_ATTEMPTS wrong ones the view
 * locks (onLocked with the count) and hides.
 */
public class PasscodeVirtualView extends LinearLayout {

    public interface PasscodeDelegate {
        void onSuccess();

        boolean checkPasscode(String passcode);

        void onLocked(int code);

        void cancel();

        void onFailed();
    }

    /**
     * The field's length filter and the text watcher both use this, so the check runs when the
     * entry reaches four characters and no fifth can be typed.
     */
    public static final int PASSCODE_LENGTH = 4;
    public static final int MAX_ATTEMPTS = 5;

    private final TextView tipView;
    private final EditText passcodeField;
    private PasscodeDelegate delegate;
    private int failedAttempts;

    public PasscodeVirtualView(Context context) {
        this(context, null);
    }

    public PasscodeVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        setPadding(0, AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24));

        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tipView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 16));

        passcodeField = new EditText(context);
        passcodeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passcodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSCODE_LENGTH)});
        passcodeField.setGravity(Gravity.CENTER);
        passcodeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        passcodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acting only at full length means a partial entry is never checked; clearing the
                // field later re-enters here with length 0 and does nothing.
                if (s.length() == PASSCODE_LENGTH) {
                    onPasscodeEntered(s.toString());
                }
            }
        });
        addView(passcodeField, LayoutHelper.createLinear(160, LayoutHelper.WRAP_CONTENT));

        TextView cancelView = new TextView(context);
        cancelView.setText(LocaleController.getString("Cancel", R.string.Cancel));
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelView.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
        cancelView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        // Hides first, then tells the delegate; the failure count is left as it is.
        cancelView.setOnClickListener(v -> {
            hidePasscode();
            if (delegate != null) {
                delegate.cancel();
            }
        });
        addView(cancelView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 0));
    }

    public void setDelegate(PasscodeDelegate delegate) {
        this.delegate = delegate;
    }

    /** Shows the view with the page's tip and an empty field. */
    public void showPasscode(String tip) {
        tipView.setText(tip);
        passcodeField.setText("");
        setVisibility(View.VISIBLE);
        // Focus comes before showing the keyboard so the keyboard types into this field.
        passcodeField.requestFocus();
        AndroidUtilities.showKeyboard(passcodeField);
    }

    private void hidePasscode() {
        AndroidUtilities.hideKeyboard(passcodeField);
        setVisibility(View.GONE);
    }

    private void onPasscodeEntered(String passcode) {
        // With no delegate the full entry is ignored and stays in the field; the length filter
        // then blocks further digits.
        if (delegate == null) {
            return;
        }
        if (delegate.checkPasscode(passcode)) {
            failedAttempts = 0;
            // On success the count resets and the view hides before onSuccess runs.
            hidePasscode();
            delegate.onSuccess();
            return;
        }
        failedAttempts++;
        passcodeField.setText("");
        // Example: the fifth wrong entry brings the count to 5, so the view hides, onLocked gets 5
        // and only then the count returns to 0 for the next showing; entries one to four call
        // shakeView on the field and then onFailed.
        if (failedAttempts >= MAX_ATTEMPTS) {
            hidePasscode();
            delegate.onLocked(failedAttempts);
            failedAttempts = 0;
        } else {
            AndroidUtilities.shakeView(passcodeField, 2, 0);
            delegate.onFailed();
        }
    }
}
