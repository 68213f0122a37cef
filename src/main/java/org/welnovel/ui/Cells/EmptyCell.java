/*
 * Reserves a fixed amount of vertical space with no content; cellHeight, in raw pixels, is applied
 * as an exact measure spec.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Blank space of a fixed height (in pixels) between list rows.
 */
public class EmptyCell extends FrameLayout {

    private int cellHeight;

    public EmptyCell(Context context) {
        // The default is 8 pixels, not 8dp.
        this(context, 8);
    }

    public EmptyCell(Context context, int height) {
        super(context);
        cellHeight = height;
    }

    public void setHeight(int height) {
        // Relayout is requested only on a change, so rebinding with the same height costs nothing.
        if (cellHeight != height) {
            cellHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
    }
}
