/*
 * Draws a one-pixel horizontal line across the cell's width between its paddings. Every instance
 * shares one Paint, created on first construction from the theme's divider colour.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.BaseCell;

public class DividerCell extends BaseCell {
    /**
     * Because this Paint is static, setDividerColor and setPaintColor recolour every DividerCell,
     * but only the cell that was called is invalidated.
     */
    private static Paint paint;

    public DividerCell(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Theme.getColor("divider"));
            paint.setStrokeWidth(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing at y = 0.5 centres the 1px stroke on the single pixel row the cell measures.
        canvas.drawLine(getPaddingLeft(), .5f, getWidth() - getPaddingRight(), .5f, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 1);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

}
