package org.welnovel.ui.Cells;

import android.content.Context;

/** The alert's check box row with a text alone ("delete for both sides"). */
public class CheckBoxCell2 extends CheckBoxCell {

    public CheckBoxCell2(Context context) {
        super(context, true);
    }

    public void setText(CharSequence text) {
        setText(text, "", isChecked(), false);
    }
}
