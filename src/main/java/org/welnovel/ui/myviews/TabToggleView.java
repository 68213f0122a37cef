/*
 * A checkable frame whose drawable state gains state_checked while it is checked, so a state-list
 * background can draw the checked look.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

/** A tab button of a panel's tab bar that can be checked (its background shows the checked state). */
public class TabToggleView extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public TabToggleView(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean value) {
        if (checked != value) {
            checked = value;
            // refreshDrawableState leads to onCreateDrawableState again, which adds or drops
            // state_checked.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes state_checked into the
        // array's free space.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
