package org.welnovel.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.welnovel.ui.ActionBar.Theme;

/**
 * What a list shows while it has no rows: a spinner while loading, or a text (with an optional
 * icon above it) once there is nothing to show.
 */
public class EmptyTextProgressView extends FrameLayout {

    private final TextView textView;
    private final ProgressBar progressBar;
    private boolean showAtCenter;

    public EmptyTextProgressView(Context context) {
        this(context, null, null);
    }

    public EmptyTextProgressView(Context context, AttributeSet attrs, Theme.ThemeResourcesProvider resourcesProvider) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setTextColor(Theme.getColor(Theme.key_hintText));
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        setOnTouchListener((v, event) -> true);
    }

    /** The text keeps the middle of the view (true) or sits a third of the way down (false). */
    public void setShowAtCenter(boolean value) {
        showAtCenter = value;
        requestLayout();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** The icon above the text, {@code padding} px from it. */
    public void setIcon(int resId, int padding) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        textView.setCompoundDrawablePadding(padding);
    }

    /** The icon after the text, {@code padding} px from it. */
    public void setIconWithSize(int resId, int padding) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), resId), null);
        textView.setCompoundDrawablePadding(padding);
    }

    /** Horizontal and vertical padding around the text. */
    public void setPadding(int horizontal, int vertical) {
        textView.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public void showProgress() {
        textView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showTextView() {
        textView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!showAtCenter) {
            int y = (b - t) / 3 - textView.getMeasuredHeight() / 2;
            textView.offsetTopAndBottom(Math.max(0, y) - textView.getTop());
        }
    }
}
