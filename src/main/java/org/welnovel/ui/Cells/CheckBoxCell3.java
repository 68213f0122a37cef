/*
 * Lays out a horizontal row with a 22 by 22 check box on the left, vertically centred, followed by
 * any content view the caller adds. The check box is built once in the constructor, so added
 * content always sits to its right. Checked state lives only in the check box. setChecked and
 * toggle both animate the change.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.LayoutHelper;

public class CheckBoxCell3 extends LinearLayout {

    private View contentView;
    private CheckBox checkBox;

    public CheckBoxCell3(Context context) {
        super(context);
        setupCheckBox();
    }

    private void setupCheckBox() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int animatorColorId = R.drawable.round_check2;

        checkBox = new CheckBox(getContext(), animatorColorId);
        checkBox.setVisibility(VISIBLE);
        checkBox.setDrawShadow(true);
        checkBox.setColors(Theme.getColor("checkbox"), Theme.getColor("checkboxCheck"));
        addView(checkBox, LayoutHelper.createLinear(22, 22, Gravity.CENTER_VERTICAL, 20, 0, 10, 0));
    }

    /**
     * Each call adds another child without removing the previous one, and getContentView returns
     * only the most recent view.
     */
    public void setContentView(View contentView) {
        addView(contentView);
        this.contentView = contentView;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public View getContentView() {
        return contentView;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked, true);
    }

    public void toggle() {
        checkBox.setChecked(!checkBox.isChecked(), true);
    }
}
