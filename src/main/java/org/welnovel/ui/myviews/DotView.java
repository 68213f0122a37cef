/*
 * Draws a circle: an oval drawable set as the background, kept square by onMeasure.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A small round dot (8dp unless its size is fixed) in the colour given as its background.
 */
public class DotView extends View {

    private final GradientDrawable dot = new GradientDrawable();

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot.setShape(GradientDrawable.OVAL);
        setBackground(dot);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolours the oval itself instead of letting View install a plain colour background,
        // which would lose the round shape.
        dot.setColor(color);
        setBackground(dot);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = AndroidUtilities.dp(8);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : size;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : size;
        // An exact size from the parent wins for each side, otherwise 8dp. The smaller side is
        // used for both, so 20×12 gives 12×12.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }
}
