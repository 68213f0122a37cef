/*
 * Shows an alert whose content is assembled in onCreate from fields set beforehand, either by
 * AlertDialogBuilder, which writes them directly, or by the few public setters. onCreate stacks
 * the title, subtitle, scrolling message, optional spinner, item rows, custom view and button row
 * in a vertical container, wraps it in a frame and sizes the window. Button and item taps call the
 * stored listener with the dialog and an index or BUTTON_* constant, then usually dismiss.
 * getButton finds a built button later by its tag.
 */
package org.welnovel.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The app's alert: a title (and subtitle), a message, a custom view or a list of items, and up to
 * three buttons in a row at the bottom. A button or item tap reports to its listener and closes
 * the dialog.
 */
public class AlertDialog2 extends Dialog {

    /**
     * These texts and the custom view are read only in onCreate, so they must be set before the
     * dialog is first shown.
     */
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence message;
    private View customView;
    /** Adjusts the custom view's layout parameters (margins) before it is added. */
    public AlertDialogLayoutChangeListener layoutParamsCallback;

    public interface AlertDialogLayoutChangeListener {
        void onLayoutParams(android.view.ViewGroup.MarginLayoutParams params);
    }
    /**
     * Null entries get no row but still hold their index (see the item loop).
     */
    private CharSequence[] items;
    private DialogInterface.OnClickListener onItemClickListener;
    private CharSequence positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private CharSequence negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonListener;
    private CharSequence neutralButtonText;
    private DialogInterface.OnClickListener neutralButtonListener;
    /**
     * These colours start from theme values in the constructor; the builder can overwrite them
     * before show.
     */
    private int backgroundColor;
    private int positiveButtonColor;
    private int negativeButtonColor;
    private int messageColor;
    private boolean applyTopPadding = true;
    /**
     * -1 means use the 20 dp default; any value of 0 or more is used as pixels.
     */
    private int topPadding = -1;
    private boolean applyBottomPadding = true;
    private boolean showButtons = true;
    private boolean transparentBackground;
    private boolean centeredMessage;
    private boolean titleVisible = true;
    /**
     * Null until onCreate builds a button row; getButton relies on that to return null.
     */
    private LinearLayout buttonsLayout;
    /**
     * Any non-zero value adds a spinner; 3 together with a null message also shrinks the window to
     * 96 dp wide.
     */
    private final int progressStyle;
    DialogInterface.OnDismissListener onDismissListener;
    /** False: a button with a listener leaves the dialog open (its action decides). */
    private boolean autoDismiss = true;

    /**
     * Theme colours are read once here, so a theme change after construction is not picked up.
     */
    public AlertDialog2(Context context, int progressStyle) {
        super(context);
        this.progressStyle = progressStyle;
        backgroundColor = Theme.getColor("dialogBackground");
        positiveButtonColor = Theme.getColor("dialogButton");
        negativeButtonColor = Theme.getColor("dialogButton");
        messageColor = Theme.getColor("dialogTextBlack");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        // A transparent dialog gets no background at all; otherwise a rounded rectangle with 12 dp
        // corners in backgroundColor.
        containerView.setBackground(transparentBackground ? null : Theme.createRoundRectDrawable(AndroidUtilities.dp(12), backgroundColor));
        // Top padding: applyTopPadding true with topPadding -1 gives 20 dp, topPadding 0 gives 0,
        // and applyTopPadding false gives 0 whatever topPadding holds; the bottom gets 8 dp unless
        // turned off.
        containerView.setPadding(0, applyTopPadding ? (topPadding >= 0 ? topPadding : AndroidUtilities.dp(20)) : 0, 0, applyBottomPadding ? AndroidUtilities.dp(8) : 0);

        // The title needs non-empty text and titleVisible; a hidden title still counts in the
        // message's gravity check.
        if (!TextUtils.isEmpty(title) && titleVisible) {
            TextView titleTextView = new TextView(context);
            titleTextView.setText(title);
            titleTextView.setTextColor(Theme.getColor("dialogTextBlack"));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            containerView.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 8));
        }
        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleTextView = new TextView(context);
            subtitleTextView.setText(subtitle);
            subtitleTextView.setTextColor(Theme.getColor("dialogTextGray2"));
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            subtitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            containerView.addView(subtitleTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 8));
        }
        if (!TextUtils.isEmpty(message)) {
            // The message sits in a ScrollView so text taller than its space can scroll.
            ScrollView scrollView = new ScrollView(context);
            TextView messageTextView = new TextView(context);
            messageTextView.setText(message);
            messageTextView.setTextColor(messageColor);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageTextView.setLinkTextColor(Theme.getColor("dialogTextLink"));
            // LinkMovementMethod makes links in the message respond to taps.
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Centred when there is no title or centeredMessage is set, otherwise left-aligned.
            messageTextView.setGravity(TextUtils.isEmpty(title) || centeredMessage ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
            scrollView.addView(messageTextView, new ScrollView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            containerView.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 12));
        }
        if (progressStyle != 0) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Theme.getColor("dialogButton")));
            containerView.addView(progressBar, LayoutHelper.createLinear(40, 40, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 12));
        }
        if (items != null) {
            for (int a = 0; a < items.length; a++) {
                // A null item is skipped but index a still counts, so for {"A", null, "C"} tapping
                // C reports 2, its position in the array.
                if (items[a] == null) {
                    continue;
                }
                TextView cell = new TextView(context);
                cell.setText(items[a]);
                cell.setTextColor(Theme.getColor("dialogTextBlack"));
                cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                cell.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                cell.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
                cell.setBackground(Theme.getSelectorDrawable(false));
                // A final copy of the index for the lambda, since a changes as the loop runs.
                final int which = a;
                cell.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(this, which);
                    }
                    // An item tap always closes the dialog, with or without a listener and
                    // whatever autoDismiss says.
                    dismiss();
                });
                containerView.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
        }
        if (customView != null) {
            // A view can have only one parent and addView throws if it already has one, so the
            // view is detached from any earlier parent first.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            android.widget.LinearLayout.LayoutParams customParams = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
            // A custom view keeps the size its caller gave it (a 270 x 104 dp box stays so), centred.
            ViewGroup.LayoutParams given = customView.getLayoutParams();
            // Without layout params the view fills the width and wraps its height, with no
            // centring.
            if (given != null) {
                customParams.width = given.width;
                customParams.height = given.height;
                customParams.gravity = Gravity.CENTER_HORIZONTAL;
            }
            // The callback gets the params after the size is copied, so it can adjust margins and
            // still see the caller's size.
            if (layoutParamsCallback != null) {
                layoutParamsCallback.onLayoutParams(customParams);
            }
            containerView.addView(customView, customParams);
        }
        // The row is built only when buttons are allowed and at least one button text is non-null.
        if (showButtons && (positiveButtonText != null || negativeButtonText != null || neutralButtonText != null)) {
            buttonsLayout = new LinearLayout(context);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setGravity(Gravity.RIGHT);
            buttonsLayout.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
            // Adding order sets the layout: the neutral button at the left, a flexible spacer,
            // then negative and positive at the right. The neutral button takes
            // negativeButtonColor.
            addButton(neutralButtonText, neutralButtonListener, DialogInterface.BUTTON_NEUTRAL, negativeButtonColor);
            if (neutralButtonText != null) {
                // A 0-width spacer with weight 1 takes all the free width, pushing neutral left;
                // without neutral, the RIGHT gravity keeps the pair at the right edge.
                buttonsLayout.addView(new View(context), LayoutHelper.createLinear(0, 1, 1.0f));
            }
            addButton(negativeButtonText, negativeButtonListener, DialogInterface.BUTTON_NEGATIVE, negativeButtonColor);
            addButton(positiveButtonText, positiveButtonListener, DialogInterface.BUTTON_POSITIVE, positiveButtonColor);
            containerView.addView(buttonsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }

        FrameLayout frame = new FrameLayout(context);
        frame.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);
        Window window = getWindow();
        if (window != null) {
            // The window background is made transparent so only the rounded container shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            // Width: progressStyle 3 with a null message gives 96 dp. Otherwise it is min(320 dp,
            // screen width − 48 dp); on a 360 dp wide screen that is 312 dp. An unknown
            // (non-positive) screen width gives 320 dp. An empty but non-null message does not
            // count as missing here.
            params.width = progressStyle == 3 && message == null ? AndroidUtilities.dp(96) : Math.min(AndroidUtilities.dp(320), AndroidUtilities.displaySize.x > 0 ? AndroidUtilities.displaySize.x - AndroidUtilities.dp(48) : AndroidUtilities.dp(320));
            window.setAttributes(params);
        }
    }

    private void addButton(CharSequence text, DialogInterface.OnClickListener listener, int which, int color) {
        // A null text adds no button; an empty string still adds one.
        if (text == null) {
            return;
        }
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        // setUseBoundsForWidth exists only from API 35, so older devices keep the advance-based
        // width.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            // as wide as the bold letters' ink, which passes their advance (the last r's arm)
            button.setUseBoundsForWidth(true);
        }
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(AndroidUtilities.dp(64));
        button.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        button.setBackground(Theme.createSelectorDrawable(Theme.getColor("dialogButtonSelector"), 0));
        // The BUTTON_* constant is stored as the tag so getButton can find this view with
        // findViewWithTag.
        button.setTag(which);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            // A button without a listener always closes the dialog; one with a listener closes it
            // only while autoDismiss is true.
            if (listener == null || autoDismiss) {
                dismiss();
            }
        });
        // 36 dp buttons centred vertically in the 48 dp row.
        buttonsLayout.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36, Gravity.CENTER_VERTICAL));
    }

    /**
     * This affects only buttons that have a listener; item taps close the dialog regardless.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** Fades the shown dialog in. */
    public void showAnimated() {
        // Call this after show(); before that, or without a window, it does nothing.
        if (!isShowing() || getWindow() == null) {
            return;
        }
        View content = getWindow().getDecorView();
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(180).start();
    }

    /** The button for BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL once shown, else null. */
    public View getButton(int which) {
        // Null before onCreate, when no button row was built, or when that button had no text.
        return buttonsLayout != null ? buttonsLayout.findViewWithTag(which) : null;
    }

    public View getPositiveButton() {
        return getButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is kept in the field as well as passed to Dialog.
        onDismissListener = listener;
        super.setOnDismissListener(listener);
    }

    /** No background behind the content (a custom view that draws its own). */
    public void setTransparentBackground(boolean value) {
        transparentBackground = value;
    }

    /** Whether what is behind the dialog is dimmed. */
    public void setDimEnabled(boolean value) {
        // Without a window this does nothing.
        if (getWindow() != null) {
            if (value) {
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    /** Sets a button (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL) before the dialog is shown. */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE sets the neutral button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            positiveButtonText = text;
            positiveButtonListener = listener;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            negativeButtonText = text;
            negativeButtonListener = listener;
        } else {
            neutralButtonText = text;
            neutralButtonListener = listener;
        }
    }

    public void setMessage(CharSequence text) {
        // Read only in onCreate, so it must be set before the first show.
        message = text;
    }

    @Override
    public void setTitle(CharSequence text) {
        // Unlike Dialog.setTitle this only stores the text for onCreate; super is not called.
        title = text;
    }

    /**
     * Each setter writes straight into one dialog instance made in the constructor, so create and
     * show return that same object every time.
     */
    public static class AlertDialogBuilder {

        private final AlertDialog2 alertDialog;

        public AlertDialogBuilder(Context context) {
            this(context, 0);
        }

        public AlertDialogBuilder(Context context, int progressStyle) {
            alertDialog = new AlertDialog2(context, progressStyle);
        }

        public AlertDialogBuilder(Context context, int progressStyle, int backgroundColor) {
            this(context, progressStyle);
            // Runs after the two-argument constructor, so it overwrites the theme background
            // colour.
            alertDialog.backgroundColor = backgroundColor;
        }

        public Context getContext() {
            return alertDialog.getContext();
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            alertDialog.title = title;
            return this;
        }

        public AlertDialogBuilder setSubtitle(CharSequence subtitle) {
            alertDialog.subtitle = subtitle;
            return this;
        }

        /** Whether the title shows (a dialog whose view brings its own heading hides it). */
        public AlertDialogBuilder setTitleVisible(boolean value) {
            alertDialog.titleVisible = value;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            alertDialog.message = message;
            return this;
        }

        public AlertDialogBuilder setMessageColor(int color) {
            alertDialog.messageColor = color;
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            alertDialog.customView = view;
            return this;
        }

        public AlertDialogBuilder setCustomView(View view) {
            // Same as setView.
            return setView(view);
        }

        /**
         * The listener receives each item's index in this array, null entries included.
         */
        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
            alertDialog.items = items;
            alertDialog.onItemClickListener = onClickListener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.positiveButtonText = text;
            alertDialog.positiveButtonListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.negativeButtonText = text;
            alertDialog.negativeButtonListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.neutralButtonText = text;
            alertDialog.neutralButtonListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButtonColor(int color) {
            alertDialog.positiveButtonColor = color;
            return this;
        }

        /** The negative and positive buttons' text colours. */
        public AlertDialogBuilder setButtonColors(int negativeColor, int positiveColor) {
            alertDialog.negativeButtonColor = negativeColor;
            alertDialog.positiveButtonColor = positiveColor;
            return this;
        }

        /** The space above the title, in pixels. */
        public AlertDialogBuilder setTopPadding(int padding) {
            alertDialog.topPadding = padding;
            return this;
        }

        public AlertDialogBuilder setApplyTopPadding(boolean value) {
            alertDialog.applyTopPadding = value;
            return this;
        }

        public AlertDialogBuilder setApplyBottomPadding(boolean value) {
            alertDialog.applyBottomPadding = value;
            return this;
        }

        /** false shows the dialog without its buttons. */
        public AlertDialogBuilder setShowButtons(boolean value) {
            alertDialog.showButtons = value;
            return this;
        }

        /** The message centred even under a title. */
        public AlertDialogBuilder setCenteredMessage() {
            alertDialog.centeredMessage = true;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean value) {
            // This goes straight to Dialog, so it takes effect without waiting for onCreate.
            alertDialog.setCancelable(value);
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            alertDialog.setOnDismissListener(listener);
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            alertDialog.setOnCancelListener(listener);
            return this;
        }

        public AlertDialog2 create() {
            // Returns the dialog without showing it, so the caller can still set fields before
            // show.
            return alertDialog;
        }

        public AlertDialog2 show() {
            // The first show runs onCreate, which builds the content from the fields set so far.
            alertDialog.show();
            return alertDialog;
        }
    }
}
