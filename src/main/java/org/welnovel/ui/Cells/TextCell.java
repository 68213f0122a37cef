/*
 * A full-width text row with 17dp side and 10dp vertical margins whose height follows the text. It
 * can optionally draw a divider on its last pixel row.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class TextCell extends FrameLayout {

    private TextView textView;

    private boolean drawDivider;

    public TextCell(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 17, 10, 17, 10));
    }

    public void setTextWithDivider(String text, boolean divider) {
        textView.setText(text);
        drawDivider = divider;
        // onDraw is only invoked when willNotDraw is off, so rows without a divider skip drawing.
        setWillNotDraw(!divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // Drawing at height minus 1 keeps the line inside the cell's bounds.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forcing an exact width makes the MATCH_PARENT text view span the row even under an
        // unbounded spec. The height spec passes through unchanged, so a wrap-content row grows
        // with the line count.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
