package org.welnovel.ui.components;

import android.content.Context;

/**
 * The square check box of list rows and dialogs: the GeneralCheckBox in its square style. A
 * disabled box is drawn faded and takes no clicks.
 */
public class CheckBoxSquare extends GeneralCheckBox {

    public CheckBoxSquare(Context context) {
        this(context, false);
    }

    /** inDialog: the box sits in an alert (the day theme colours both the same). */
    public CheckBoxSquare(Context context, boolean inDialog) {
        super(context);
        setRoundStyle(false);
    }

    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
        setAlpha(disabled ? 0.5f : 1f);
    }
}
