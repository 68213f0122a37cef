/*
 * A text row that always measures 48dp plus one pixel tall at the full given width, and draws a
 * one-pixel line along its bottom while setDrawDivider is on.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

public class DividerTextView extends TextView {

    private boolean drawDivider;

    public DividerTextView(Context context) {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
    }

    /**
     * No invalidate is called here, so the change appears at the next draw.
     */
    public void setDrawDivider(boolean value) {
        drawDivider = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawDivider) {
            // The line is drawn at height - 1, which is the extra pixel added in onMeasure, so it
            // sits below the 48dp text area.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    /**
     * The height spec is ignored. The width is the spec's size whatever its mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(48) + 1);
    }
}
