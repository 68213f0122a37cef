package org.welnovel.ui.banner.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A banner's page indicator: the banner tells it how many pages there are and which one shows
 * (indicatorData); a subclass draws the marks with paint.
 */
public class BaseIndicator extends View {
    protected final IndicatorConfig indicatorData = new IndicatorConfig();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseIndicator(Context context) {
        this(context, null, 0);
    }

    public BaseIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorData.setSpacing(AndroidUtilities.dp(6));
    }

    /** The banner's pages changed: their count and the one showing. */
    public void onPageChanged(int count, int currentIndex) {
        boolean resized = count != indicatorData.getCount();
        indicatorData.setCount(count);
        indicatorData.setCurrentIndex(currentIndex);
        if (resized) {
            requestLayout();
        }
        invalidate();
    }
}
