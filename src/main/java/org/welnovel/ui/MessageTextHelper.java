package org.welnovel.ui;

import android.widget.TextView;

/**
 * Texts put together from a fixed start and a value (a name, a flag, a suffix) and set on a view.
 */
public class MessageTextHelper {

    /** Appends the value, when there is one, to the start and shows the whole in the view. */
    public static void appendAndSet(StringBuilder start, CharSequence value, TextView view) {
        if (value != null) {
            start.append(value);
        }
        view.setText(start);
    }
}
