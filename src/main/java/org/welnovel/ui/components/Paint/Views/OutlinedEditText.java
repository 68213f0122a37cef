package org.welnovel.ui.components.Paint.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatEditText;

/** The edit field of a text on the paint canvas: its text can have an outline of another colour. */
public class OutlinedEditText extends AppCompatEditText {

    private int strokeColor;

    public OutlinedEditText(Context context) {
        super(context);
    }

    /** The outline's colour; 0 draws none. */
    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeColor != 0 && getLayout() != null) {
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            Paint.Style style = paint.getStyle();
            float width = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getTextSize() / 8f);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(style);
            paint.setStrokeWidth(width);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
}
