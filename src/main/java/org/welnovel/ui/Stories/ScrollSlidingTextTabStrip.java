/*
 * A horizontal LinearLayout holding one TextView per tab, with each tab's id stored as its view
 * tag. selectedIndex decides which tab gets the active text colour and where onDraw puts the
 * underline. A click on another tab, when no switch is animating, first tells the listener, then
 * moves selectedIndex and starts a 200 ms animator that moves lineProgress from 0 to 1, redrawing
 * and reporting each step. Call setExpanded before addTab, because only tabs added afterwards use
 * it. Call finishAddingTabs after the last tab so the index is clamped and the tabs get their
 * colours.
 */
package org.welnovel.ui.Stories;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A row of text tabs with a line under the selected one. Tapping another tab reports it
 * (onPageSelected, forward when it lies to the right) and then the switch's progress from 0 to 1
 * (onPageScrolled), while the line slides to it.
 */
public class ScrollSlidingTextTabStrip extends LinearLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int id, boolean forward);

        void onPageScrolled(float progress);
    }

    private final SparseArray<TextView> tabsById = new SparseArray<>();
    private final Paint linePaint = new Paint();
    private OnPageChangeListener listener;
    /**
     * Theme colour keys, resolved again through Theme.getColor every time the tab colours are
     * refreshed.
     */
    private String activeTextKey = Theme.colorTitle;
    private String unactiveTextKey = Theme.colorSubtitle;
    private boolean expanded;
    /**
     * A position among the child views, not a tab id: with tabs added as ids 7 then 3, index 1 is
     * id 3.
     */
    private int selectedIndex;
    private float lineProgress;
    /**
     * The index the underline slides away from while a switch animates.
     */
    private int lineFrom;
    private ValueAnimator animator;

    public ScrollSlidingTextTabStrip(Context context, Theme.ThemeResourcesProvider resourcesProvider) {
        super(context);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        linePaint.setColor(Theme.getColor(Theme.colorAccent));
    }

    /** Keys of the line's, the selected and the other tabs' text and the press colour. */
    public void setColors(String line, String active, String unactive, String selector) {
        // The line colour is resolved once here; the text keys are kept and applied by
        // updateTabColors.
        linePaint.setColor(Theme.getColor(line));
        activeTextKey = active;
        unactiveTextKey = unactive;
        updateTabColors();
    }

    /** Whether the tabs share the whole width (true) or take their text's width. */
    public void setExpanded(boolean value) {
        expanded = value;
    }

    public void setOnPageChangeListener(OnPageChangeListener value) {
        listener = value;
    }

    public void addTab(int id, String text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tab.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        // The tag carries the id reported to the listener; the click handler finds the index from
        // the child's position.
        tab.setTag(id);
        tab.setOnClickListener(this::onTabClick);
        tabsById.put(id, tab);
        // When expanded, zero width with weight 1 splits the strip's width equally among the tabs.
        addView(tab, expanded ? LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f)
                : LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
    }

    public void finishAddingTabs() {
        // Keeps the index inside the tab range: 3 with two tabs becomes 1, and any value with no
        // tabs becomes 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, getChildCount() - 1));
        updateTabColors();
    }

    /** The index of the selected tab. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void onTabClick(View tab) {
        int index = indexOfChild(tab);
        // Clicks on the current tab and clicks made while the line is still moving are dropped, so
        // lineFrom and selectedIndex describe only one switch at a time.
        if (index == selectedIndex || (animator != null && animator.isRunning())) {
            return;
        }
        // Compares positions, so going from index 0 to 2 is forward and from 2 to 0 is not.
        boolean forward = index > selectedIndex;
        if (listener != null) {
            listener.onPageSelected((Integer) tab.getTag(), forward);
        }
        // The old index is saved before selectedIndex is overwritten, because onDraw slides the
        // line from it.
        lineFrom = selectedIndex;
        selectedIndex = index;
        updateTabColors();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            lineProgress = (float) a.getAnimatedValue();
            invalidate();
            if (listener != null) {
                listener.onPageScrolled(lineProgress);
            }
        });
        animator.start();
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(Theme.getColor(i == selectedIndex ? activeTextKey : unactiveTextKey));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View to = getChildAt(selectedIndex);
        if (to == null) {
            return;
        }
        View from = getChildAt(lineFrom);
        float left = to.getLeft();
        float right = to.getRight();
        // Interpolates only while the animator runs. For example, from a tab whose left edge is at
        // 0 to one at 200, a progress of 0.25 puts the left edge at 50. At any other time the line
        // sits under the selected tab.
        if (from != null && lineProgress < 1f && animator != null && animator.isRunning()) {
            left = from.getLeft() + (to.getLeft() - from.getLeft()) * lineProgress;
            right = from.getRight() + (to.getRight() - from.getRight()) * lineProgress;
        }
        // The line is 2dp tall along the strip's bottom edge.
        canvas.drawRect(left, getHeight() - AndroidUtilities.dp(2), right, getHeight(), linePaint);
    }
}
