/*
 * Keeps a list of tab text views in step with its children: addTab appends to both and gives each
 * tab a click listener bound to its index. Styling fields are stored and applied by updateTabs,
 * which rebuilds every tab's text colour and background from the selected index. The layout
 * setters (padding, text size, fill width, margins) change existing tabs directly and are also
 * read when later tabs are made. selectTab moves the mark without notifying anyone, while a click
 * both selects and notifies.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A row of segment tabs (such as the sorts of a list): one is selected at a time, shown in the
 * selected text colour on a rounded, optionally bordered background; a tap selects it and tells
 * the listener.
 */
public class SegmentTabsView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private final ArrayList<TextView> tabs = new ArrayList<>();
    /**
     * Fixed at construction. A scrollable row never lets its tabs share the width.
     */
    private final boolean scrollable;
    private OnTabSelectedListener listener;
    /**
     * Stays -1 until the first tab is added, which then becomes selected.
     */
    private int selected = -1;
    private int mode;
    private int tabPadding = AndroidUtilities.dp(12);
    private float cornerRadius = AndroidUtilities.dp(16);
    private int textSize = 14;
    private boolean fillWidth;
    private boolean borderEnabled;
    private int borderColor = 0xffdddddd;
    private int tabMarginHorizontal;
    private int tabMarginVertical;
    private int unselectedColor = 0xff979797;
    private int selectedColor = 0xff222222;
    /** Backgrounds of the unselected and selected tab, when set (0: none); the border's width. */
    private int normalBackground;
    private int selectedBackground;
    private boolean backgroundsSet;
    private int borderWidth = AndroidUtilities.dp(1);

    public SegmentTabsView(Context context, boolean scrollable) {
        super(context);
        this.scrollable = scrollable;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
    }

    /** 0: the selected tab gets the rounded background; any other mode marks it by its colour only. */
    public void setMode(int mode) {
        this.mode = mode;
        updateTabs();
    }

    public void setTabPadding(int padding) {
        tabPadding = padding;
        for (TextView tab : tabs) {
            // Only the horizontal padding is set; the vertical padding becomes 0.
            tab.setPadding(padding, 0, padding, 0);
        }
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        updateTabs();
    }

    public void setTextSize(int size) {
        textSize = size;
        for (TextView tab : tabs) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /** The tabs share the whole width instead of taking their text's width. */
    public void setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
        for (TextView tab : tabs) {
            tab.setLayoutParams(createTabParams());
        }
    }

    public void setBorderEnabled(boolean enabled) {
        borderEnabled = enabled;
        updateTabs();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        updateTabs();
    }

    public void setTabMargins(int horizontal, int vertical) {
        tabMarginHorizontal = horizontal;
        tabMarginVertical = vertical;
        for (TextView tab : tabs) {
            tab.setLayoutParams(createTabParams());
        }
    }

    public void setTextColors(int unselected, int selected) {
        unselectedColor = unselected;
        selectedColor = selected;
        updateTabs();
    }

    /** The tabs switch without animation; a caller may still ask for none. */
    public void setAnimationEnabled(boolean enabled) {
    }

    public void setBackgroundColors(int normal, int selected) {
        normalBackground = normal;
        selectedBackground = selected;
        backgroundsSet = true;
        updateTabs();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        updateTabs();
    }

    public TextView addTab(CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // The index is the tab's position in the list, captured once. Tabs are only ever appended,
        // so the index stays valid.
        final int index = tabs.size();
        tab.setOnClickListener(v -> {
            // Tapping the tab that is already selected does nothing, and the listener is not told.
            if (index != selected) {
                selectTab(index);
                if (listener != null) {
                    listener.onTabSelected(index);
                }
            }
        });
        tabs.add(tab);
        addView(tab, createTabParams());
        // Only the first tab added becomes selected; later tabs keep the current selection.
        if (selected < 0) {
            selected = 0;
        }
        updateTabs();
        return tab;
    }

    public void setOnTabClickListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the tab as selected without telling the listener. */
    public void selectTab(int index) {
        // Out-of-range indexes are ignored, leaving the selection as it was.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        selected = index;
        updateTabs();
    }

    public int getSelectedTab() {
        return selected;
    }

    public void setTabVisibility(int index, int visibility) {
        // A hidden tab keeps its index, so selectTab can still select it.
        if (index >= 0 && index < tabs.size()) {
            tabs.get(index).setVisibility(visibility);
        }
    }

    private LayoutParams createTabParams() {
        // Weight 1 with width 0 splits the width evenly; this is not applied when the row is
        // scrollable.
        LayoutParams params = fillWidth && !scrollable
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMargins(tabMarginHorizontal, tabMarginVertical, tabMarginHorizontal, tabMarginVertical);
        return params;
    }

    private void updateTabs() {
        for (int a = 0; a < tabs.size(); a++) {
            TextView tab = tabs.get(a);
            boolean isSelected = a == selected;
            tab.setTextColor(isSelected ? selectedColor : unselectedColor);
            // A tab gets a drawn background if it is selected in mode 0, or for every tab when a
            // border or explicit backgrounds are on. Otherwise it gets none.
            if (mode == 0 && isSelected || borderEnabled || backgroundsSet) {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(cornerRadius);
                if (backgroundsSet) {
                    background.setColor(isSelected ? selectedBackground : normalBackground);
                } else {
                    // In mode 0 the selected fill is the selected text colour at alpha 0x1a, so
                    // 0xff222222 gives 0x1a222222. Other tabs that are only bordered stay
                    // transparent.
                    background.setColor(mode == 0 && isSelected ? (selectedColor & 0x00ffffff) | 0x1a000000 : 0);
                }
                if (borderEnabled) {
                    // The selected tab's border takes its text colour.
                    background.setStroke(borderWidth, isSelected ? selectedColor : borderColor);
                }
                tab.setBackground(background);
            } else {
                tab.setBackground(null);
            }
        }
    }
}
