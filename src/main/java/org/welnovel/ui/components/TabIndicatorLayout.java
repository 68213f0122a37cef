/*
 * Lays out clickable text tabs in a horizontal row and draws a 2dp white bar under the selected
 * one, sliding it over 200 ms when the selection changes. A click goes through selectTab, which
 * starts the slide and then notifies the listener. onDraw advances the slide frame by frame from
 * the stored start, target and elapsed time. onLayout derives each tab's width from the row width
 * and tab count, and the indicator uses that width for both its position and its size.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A layout consisting of horizontal TextViews as tabs and a fancy white indicator.
 */
public class TabIndicatorLayout extends LinearLayout {

    private TabSelectListener listener;
    private int selectedTab = 0;
    private int tabCount = 0;
    private float tabWidthFraction = 0;
    private float indicatorX = 0;
    private float targetX = 0;
    private Paint indicatorPaint;
    private DecelerateInterpolator interpolator;
    private long lastFrameTime = 0;
    private long elapsedTime = 0;

    private float startX = 0;

    public TabIndicatorLayout(Context context) {
        super(context);
        indicatorPaint = new Paint();
        setOrientation(HORIZONTAL);
        // Every tab gets weight 50 of this sum, so each takes half the row.
        setWeightSum(100);
        indicatorPaint.setColor(Color.WHITE);
        // LinearLayout skips onDraw by default, so without this the indicator would never be
        // drawn.
        setWillNotDraw(false);
        interpolator = new DecelerateInterpolator();
    }

    private void startIndicatorAnimation(int tab) {
        targetX = tab * tabWidthFraction;
        // Starting from the current position lets a new selection redirect a slide that is already
        // in progress.
        startX = indicatorX;
        elapsedTime = 0L;
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    private void selectTab(int tab) {
        // Reselecting the current tab neither restarts the slide nor calls the listener.
        if (selectedTab == tab) return;
        selectedTab = tab;
        startIndicatorAnimation(tab);
        if (listener != null) listener.onTabSelected(tab);
    }

    public void addTab(final int tab, String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setFocusable(true);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setBackgroundDrawable(Theme.createSelectorDrawable(0xff3d3d3d, 0));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        addView(textView);
        // addView has already attached LinearLayout params to the view, so they can be cast and
        // adjusted.
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = 0;
        layoutParams.weight = 50;
        textView.setLayoutParams(layoutParams);
        tabCount++;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setOnTabSelectListener(TabSelectListener delegate) {
        listener = delegate;
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicatorX != targetX) {
            // Progress uses real elapsed time between frames, capped at 200 ms. With start 0,
            // target 200 and 100 ms elapsed, the decelerate curve 1-(1-0.5)^2 gives 0.75, so x is
            // 150.
            elapsedTime += System.currentTimeMillis() - lastFrameTime;
            lastFrameTime = System.currentTimeMillis();
            if (elapsedTime > 200) {
                elapsedTime = 200;
                indicatorX = targetX;
            } else {
                indicatorX = (targetX - startX) * interpolator.getInterpolation(elapsedTime / 200f) + startX;
                invalidate();
            }
        }
        canvas.drawRect(indicatorX, getHeight() - AndroidUtilities.dp(2), indicatorX + tabWidthFraction, getHeight(), indicatorPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        tabWidthFraction = (r - l) / (float) tabCount;
        // A layout pass snaps the indicator straight to the selected tab, ending any slide in
        // progress.
        indicatorX = targetX = selectedTab * tabWidthFraction;
    }
}
