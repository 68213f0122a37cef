/*
 * Draws a fixed-height row with a single-line label. When a non-zero colour is set, it also paints
 * a filled dot 28dp from the leading edge, with a 10dp radius. The label is inset 53dp on the
 * leading side so its text starts past the dot. setLabelAndColor supplies the text and colour, and
 * onDraw paints the dot. The overridden alpha pair sends the view alpha to the dot's paint. Layout
 * sides swap when LocaleController.isRTL is set.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.components.LayoutHelper;

public class ColorDotTextCell extends FrameLayout {

    private TextView label;
    private boolean hasDivider;
    private int dotColor;
    private float dotAlpha = 1.0f;

    /**
     * Shared by every instance. Each onDraw sets the colour and alpha just before drawing, so no
     * per-cell state is kept in it.
     */
    private static Paint circlePaint;

    public ColorDotTextCell(Context context) {
        super(context);

        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        label = new TextView(context);
        label.setTextColor(0xff212121);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        label.setLines(1);
        label.setMaxLines(1);
        label.setSingleLine(true);
        label.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        label.setPadding(0, 0, 0, AndroidUtilities.dp(3));
        addView(label, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 17 : 53, 0, LocaleController.isRTL ? 53 : 17, 0));
    }

    public void setLabelAndColor(String text, int color) {
        label.setText(text);
        dotColor = color;
        // Drawing is switched off only when there is no dot colour and no divider, so onDraw is
        // skipped for plain rows.
        setWillNotDraw(!hasDivider && dotColor == 0);
        invalidate();
    }

    @Override
    public float getAlpha() {
        return dotAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dotColor != 0) {
            circlePaint.setColor(dotColor);
            // Scales the 0–1 alpha to 0–255; for example, 0.5 gives (int) 127.5 = 127.
            circlePaint.setAlpha((int) (255 * dotAlpha));
            canvas.drawCircle(LocaleController.isRTL ? getMeasuredWidth() - AndroidUtilities.dp(28) : AndroidUtilities.dp(28), getMeasuredHeight() / 2, AndroidUtilities.dp(10), circlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the parent as an exact size. Height is always 48dp, plus one pixel
        // when hasDivider is true.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (hasDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /**
     * The value is stored for the dot and used only by onDraw, when it sets the dot paint's alpha.
     */
    @Override
    public void setAlpha(float value) {
        dotAlpha = value;
        invalidate();
    }
}
