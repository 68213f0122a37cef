/*
 * Builds a centred two-button alert from values stored by the setters, so the setters must be
 * called before the dialog is first shown, when onCreate runs. onCreate stacks an optional title,
 * the message, a one-pixel divider and a row of buttons into a rounded panel, then sets the
 * window's width. createButton wires each button to the public listener at press time. With no
 * listener, a press only closes the dialog; with one, the dialog stays open unless the listener
 * closes it.
 */
package org.welnovel.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A two-button alert in the pay screens' colours: an optional title, a message, and a negative and
 * a positive button (Cancel and OK unless set) side by side under a divider. The listener hears
 * which was pressed; it closes the dialog itself.
 */
public class AlertDialogBuilder extends Dialog {

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Read only when a button is pressed, so it may be set or replaced even after the dialog is
     * showing.
     */
    public OnButtonClickListener listener;

    private CharSequence titleText;
    private CharSequence message;
    /**
     * Default labels are looked up once, at construction; setting a text afterwards overrides
     * them.
     */
    private CharSequence positiveText = LocaleController.getString("OK", R.string.OK);
    private CharSequence negativeText = LocaleController.getString("Cancel", R.string.Cancel);
    /**
     * Colours are read from Theme when the dialog is constructed, so a theme change afterwards
     * does not reach them unless they are set again.
     */
    private int backgroundColor = Theme.getColor("dialogBackground");
    private int messageColor = Theme.getColor("dialogTextBlack");
    private int buttonColor = Theme.getColor("dialogButton");
    private int dividerColor = Theme.getColor("divider");

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public void setTitleText(CharSequence text) {
        titleText = text;
    }

    public void setMessage(CharSequence text) {
        message = text;
    }

    public void setPositiveText(CharSequence text) {
        positiveText = text;
    }

    public void setNegativeText(CharSequence text) {
        negativeText = text;
    }

    public void setBgColor(int color) {
        backgroundColor = color;
    }

    public void setMessageColor(int color) {
        messageColor = color;
    }

    public void setButtonColor(int color) {
        buttonColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(12), backgroundColor));
        container.setPadding(0, AndroidUtilities.dp(20), 0, 0);
        // A null or empty title adds no view, and the message then sits directly under the 20dp
        // top padding.
        if (!TextUtils.isEmpty(titleText)) {
            TextView title = new TextView(context);
            title.setText(titleText);
            title.setTextColor(messageColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 8));
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(messageColor);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(messageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 20));
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        container.addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // A null negative text leaves out both the negative button and the vertical divider, so
        // the positive button fills the whole row alone.
        if (negativeText != null) {
            // Width 0 with weight 1 gives each button an equal share of the row, whatever its
            // label length.
            buttons.addView(createButton(negativeText, false), LayoutHelper.createLinear(0, 48, 1.0f));
            View middle = new View(context);
            middle.setBackgroundColor(dividerColor);
            buttons.addView(middle, LayoutHelper.createLinear(1, LayoutHelper.MATCH_PARENT));
        }
        buttons.addView(createButton(positiveText, true), LayoutHelper.createLinear(0, 48, 1.0f));
        container.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        FrameLayout frame = new FrameLayout(context);
        frame.addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded panel show, not a rectangular
            // frame around it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 300dp, capped at the screen width less 48dp of margin. At density 2 on a
            // 560px-wide screen: dp(300)=600 and 560-96=464, so the width is 464. When
            // displaySize.x is not yet known (0), 300dp is used.
            params.width = Math.min(AndroidUtilities.dp(300), AndroidUtilities.displaySize.x > 0 ? AndroidUtilities.displaySize.x - AndroidUtilities.dp(48) : AndroidUtilities.dp(300));
            window.setAttributes(params);
        }
    }

    private TextView createButton(CharSequence text, boolean positive) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(buttonColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setGravity(Gravity.CENTER);
        button.setBackground(Theme.getSelectorDrawable(false));
        // The captured positive flag chooses which callback runs.
        button.setOnClickListener(v -> {
            // Without a listener, either button simply closes the dialog.
            if (listener == null) {
                dismiss();
            } else if (positive) {
                listener.onPositiveClick();
            } else {
                listener.onNegativeClick();
            }
        });
        return button;
    }
}
