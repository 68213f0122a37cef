package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Builds the rows of text cells: a view goes into its row and the next text of the row is made. */
public final class CellFactory {

    private CellFactory() {
    }

    /** Adds view to the row with the params, and returns a new text view for what follows it. */
    public static TextView createTextView(ViewGroup row, View view, ViewGroup.LayoutParams params, Context context) {
        row.addView(view, params);
        return new TextView(context);
    }
}
