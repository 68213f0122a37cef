package org.welnovel.ui.components;

import android.content.Context;
import android.widget.TextView;

/**
 * A short hint shown over a panel (the attach panel's menu hint, the emoji panel's restriction
 * note): a plain text view its owner styles, shows and hides.
 */
public class HintTextView extends TextView {

    public HintTextView(Context context) {
        super(context);
    }
}
