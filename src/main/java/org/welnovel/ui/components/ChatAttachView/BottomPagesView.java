/*
 * Draws page indicators for a GridViewPager: a grey 5dp rounded dot for each page except the
 * current one, then a blue pill for the current page that stretches toward the neighbouring page
 * during a swipe. Each draw reads the page count and current item from the attached pager.
 * onPageScrolled stores the scroll position and offset for the next draw, and both setters only
 * store a value and invalidate.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


import org.welnovel.messenger.AndroidUtilities;

public class BottomPagesView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GridViewPager viewPager;
    private RectF indicatorRect = new RectF();
    private int currentPage;
    private float pageOffset;
    private int pagePosition;


    public BottomPagesView(Context context) {
        super(context);
    }

    public BottomPagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    public void onPageScrolled(int pagePosition, float pageOffset) {
        this.pageOffset = pageOffset;
        this.pagePosition = pagePosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xffbbbbbb);
        if (viewPager != null) {
            // Whenever a pager is attached, its current item overrides any value given to
            // setCurrentPage.
            currentPage = viewPager.getCurrentItem();
        }
        int count = viewPager == null ? 0 : viewPager.getPageCount();
        // Dots sit 18dp apart starting at x=0, so page 3 spans 54dp to 59dp. The current page's
        // slot is skipped because the pill covers it. With no pager the count is zero and only the
        // pill is drawn.
        for (int a = 0; a < count; a++) {
            if (a != currentPage) {
                int x = AndroidUtilities.dp(18) * a;
                indicatorRect.set(x, 0, x + AndroidUtilities.dp(5), AndroidUtilities.dp(5));
                canvas.drawRoundRect(indicatorRect, AndroidUtilities.dp(2.5f), AndroidUtilities.dp(2.5f), paint);
            }
        }

        paint.setColor(0xff007ee5);
        // The pill is placed at 18dp per page and is 12dp wide. For example, page 2 starts at
        // 36dp.
        int position = currentPage * AndroidUtilities.dp(18);
        // A zero offset means no swipe is in progress, so the pill is drawn at rest.
        if (pageOffset != 0) {
            // At or past the current page the right edge grows by offset*18dp: page 1 at offset
            // 0.5 spans 18dp to 39dp. Otherwise the left edge moves left instead: offset 0.25
            // gives (0.25-1)*18+18 = 4.5dp to 30dp.
            if (pagePosition >= currentPage) {
                indicatorRect.set(position, 0, position + AndroidUtilities.dp(12) + AndroidUtilities.dp(18) * pageOffset, AndroidUtilities.dp(5));
            } else {
                float size = (pageOffset - 1f) * AndroidUtilities.dp(18) + position;
                indicatorRect.set(size, 0, position + AndroidUtilities.dp(12), AndroidUtilities.dp(5));
            }
        } else {
            indicatorRect.set(position, 0, position + AndroidUtilities.dp(12), AndroidUtilities.dp(5));
        }
        canvas.drawRoundRect(indicatorRect, AndroidUtilities.dp(2.5f), AndroidUtilities.dp(2.5f), paint);
    }

    public void setViewPager(GridViewPager pager) {
        viewPager = pager;
    }
}
