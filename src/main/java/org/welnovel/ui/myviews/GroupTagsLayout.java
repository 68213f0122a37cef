/*
 * Lays out tag chips left to right, wrapping to new rows, up to maxLines rows. setItems rebuilds
 * every chip and asks the callback which ones are selected. A chip tap goes through onTagClick,
 * which flips the chip (or hands it to the shared SelectionSet under single select) and reports
 * the new state. onMeasure and onLayout walk the chips with the same wrap rule and 8dp gap, so the
 * rows measured are the rows placed.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The tags of one tag subject as chips laid out in rows (at most maxLines rows). When selectable,
 * tapping a chip toggles it and tells the callback; whether a chip shows as selected is asked of
 * the callback on every setItems, so rebinding a recycled row shows the caller's state. With
 * single select the chips of all rows sharing one SelectionSet have at most one checked between
 * them.
 */
public class GroupTagsLayout extends ViewGroup {

    public interface Callback {
        boolean isSelected(int index);

        void onSelectionChanged(boolean selected, int index);
    }

    /** Gives the name of the tag at an index. */
    public interface NameProvider {
        String getName(int index);
    }

    /**
     * Until this is set, the number of rows is not capped.
     */
    private int maxLines = Integer.MAX_VALUE;
    private boolean selectable;
    private boolean singleSelect;
    private SelectionSet selectionSet;
    private Callback callback;
    private String title;

    public GroupTagsLayout(Context context) {
        super(context);
    }

    public GroupTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int lines) {
        maxLines = lines;
        requestLayout();
    }

    /**
     * Off by default, so taps on chips do nothing until it is set.
     */
    public void setSelectable(boolean value) {
        selectable = value;
    }

    public void setSingleSelect(boolean value) {
        singleSelect = value;
    }

    public void setSelectionSet(SelectionSet set) {
        selectionSet = set;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The subject the tags belong to; read out as the row's description. */
    public void setTitle(String title) {
        this.title = title;
        setContentDescription(title);
    }

    public String getTitle() {
        return title;
    }

    /** Replaces the chips with count tags named by names. */
    public void setItems(int count, NameProvider names) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            TagView tagView = new TagView(getContext(), i);
            tagView.setText(names.getName(i));
            // With no callback, every chip starts unchecked.
            boolean selected = callback != null && callback.isSelected(i);
            // Under single select with a shared set, the check goes through the set so it can take
            // account of chips in other rows. Otherwise the chip is checked directly.
            if (selected && singleSelect && selectionSet != null) {
                selectionSet.setSelected(tagView, true);
            } else {
                tagView.setChecked(selected);
            }
            addView(tagView);
        }
    }

    private void onTagClick(TagView tagView) {
        if (!selectable) {
            return;
        }
        // The new state is the opposite of the chip's current one, computed before the change. The
        // same value goes to the callback, with the chip's index from setItems.
        boolean selected = !tagView.isChecked();
        if (singleSelect && selectionSet != null) {
            selectionSet.setSelected(tagView, selected);
        } else {
            tagView.setChecked(selected);
        }
        if (callback != null) {
            callback.onSelectionChanged(selected, tagView.index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size whatever its mode; the height is summed from the rows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = AndroidUtilities.dp(8);
        int x = 0;
        int lines = 1;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip may be at most as wide as the whole layout, and any height.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The gap is added after every chip, so x is where the next chip would start. Taking
            // the gap as 16 px and the width as 300, chips of 120 and 120 leave x at 136 and then
            // 272. A chip of 100 would reach 372, so it opens a second row.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                lines++;
                if (lines > maxLines) {
                    // Chips past the last allowed row are not measured, and the height stops at
                    // that row.
                    break;
                }
                height += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            if (lines > maxLines) {
                break;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row's height is added here, because a row is only summed when the next one
        // begins. With no children the height is 0 plus padding.
        height += lineHeight;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int gap = AndroidUtilities.dp(8);
        int x = 0;
        int y = getPaddingTop();
        int lines = 1;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This is the same wrap test as in onMeasure, so the same chips fall in each row.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                lines++;
                y += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            if (lines > maxLines) {
                // Chips past maxLines get an empty frame and stay out of sight.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    /** One tag: a rounded chip, filled with the theme colour while checked. */
    private class TagView extends TextView implements Checkable {

        final int index;
        private boolean checked;

        TagView(Context context, int index) {
            super(context);
            this.index = index;
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(5), AndroidUtilities.dp(12), AndroidUtilities.dp(5));
            setOnClickListener(v -> onTagClick(this));
            updateStyle();
        }

        @Override
        public void setChecked(boolean value) {
            checked = value;
            updateStyle();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        private void updateStyle() {
            int color = Theme.getColor("key_global_light_color");
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(AndroidUtilities.dp(14));
            background.setStroke(AndroidUtilities.dp(1), color);
            // An unchecked chip has a transparent fill, with the theme colour as outline and text.
            // A checked chip is filled, with white text. A new drawable is made on each call.
            background.setColor(checked ? color : 0);
            setBackground(background);
            setTextColor(checked ? 0xffffffff : color);
        }
    }
}
