/*
 * Page indicator that draws one bitmap per page in a row: the selected bitmap at the current index
 * and the normal bitmap everywhere else, with a gap between slots. The bitmaps come either from
 * resource ids or from the two DrawableIndicator XML attributes. onMeasure sizes the view to fit
 * that row. Nothing is drawn or measured when there is only one page or either bitmap is missing.
 */
package org.welnovel.ui.banner.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;

import org.welnovel.messenger.web.R;

public class DrawableIndicator extends BaseIndicator {
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;

    public DrawableIndicator(Context context) {
        this(context, null, 0);
    }

    public DrawableIndicator(Context context, @DrawableRes int normalId, @DrawableRes int selectedId) {
        super(context);
        normalBitmap = BitmapFactory.decodeResource(getResources(), normalId);
        selectedBitmap = BitmapFactory.decodeResource(getResources(), selectedId);
    }

    public DrawableIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DrawableIndicator);
        if (ta != null) {
            // Indexes 0 and 1 are the first two DrawableIndicator attributes. A drawable that is
            // not a BitmapDrawable throws ClassCastException here.
            BitmapDrawable normalDrawable = (BitmapDrawable) ta.getDrawable(0);
            BitmapDrawable selectedDrawable = (BitmapDrawable) ta.getDrawable(1);
            if (normalDrawable != null) {
                normalBitmap = normalDrawable.getBitmap();
            }
            if (selectedDrawable != null) {
                selectedBitmap = selectedDrawable.getBitmap();
            }
            // TypedArray must be recycled once its values are read.
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = indicatorData.getCount();
        if (count <= 1 || normalBitmap == null || selectedBitmap == null) {
            return;
        }
        float left = 0;
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = indicatorData.getCurrentIndex() == i ? selectedBitmap : normalBitmap;
            canvas.drawBitmap(bitmap, left, 0, paint);
            // Each slot advances by the normal width even where the selected bitmap was drawn.
            // With normal 10, spacing 5 and 3 pages, the lefts are 0, 15 and 30.
            left += normalBitmap.getWidth() + indicatorData.getSpacing();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = indicatorData.getCount();
        if (count <= 1 || normalBitmap == null || selectedBitmap == null) {
            // Returning early keeps the size measured by super.
            return;
        }
        // Reserves room for one selected slot. With 3 pages, normal width 10, selected width 20
        // and spacing 5, the width is 10*2 + 20 + 2*5 = 50, which matches the right edge drawn
        // when the last page is selected.
        int width = normalBitmap.getWidth() * (count - 1) + Math.max(normalBitmap.getWidth(), selectedBitmap.getWidth());
        width += (count - 1) * indicatorData.getSpacing();
        int height = Math.max(normalBitmap.getHeight(), selectedBitmap.getHeight());
        setMeasuredDimension(width, height);
    }

}
