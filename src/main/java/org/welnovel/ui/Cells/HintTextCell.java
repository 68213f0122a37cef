package org.welnovel.ui.Cells;

import android.content.Context;

/** A hint or section note under a settings group: the privacy-info cell with a settable text colour. */
public class HintTextCell extends TextInfoPrivacyCell {

    public HintTextCell(Context context) {
        super(context);
    }

    public void setTextColor(int color) {
        getTextView().setTextColor(color);
    }
}
