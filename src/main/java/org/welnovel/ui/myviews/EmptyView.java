package org.welnovel.ui.myviews;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * What a list shows when it has nothing: a line of text in the middle (with any views added under
 * it, such as a button to look for more), or a spinner while the list is still loading.
 */
public class EmptyView extends FrameLayout {

    private final TextView textView;
    private final ProgressBar progressBar;
    private final LinearLayout contentLayout;

    public EmptyView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("emptyListPlaceholder"));
        textView.setGravity(Gravity.CENTER);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 20, 0, 20, 0));
        contentLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutHelper.createFrame(40, 40, Gravity.CENTER));
        setOnTouchListener((v, event) -> true);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.addView(view, params);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void showLoading() {
        textView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /** Shows the text instead of the spinner: the list has loaded and is empty. */
    public void showEmpty() {
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }

    public void hideText() {
        textView.setVisibility(INVISIBLE);
    }

    public void showText() {
        textView.setVisibility(VISIBLE);
    }
}
