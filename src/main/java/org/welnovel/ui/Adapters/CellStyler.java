package org.welnovel.ui.Adapters;

import android.widget.TextView;

import org.welnovel.ui.ActionBar.Theme;

/**
 * Gives a cell's text its size (in the TypedValue unit given) and its theme colour.
 */
public class CellStyler {

    public static void applyTextStyle(TextView view, int unit, float size, String colorKey) {
        view.setTextSize(unit, size);
        view.setTextColor(Theme.getColor(colorKey));
    }
}
