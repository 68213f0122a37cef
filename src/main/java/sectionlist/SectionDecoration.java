/*
 * getItemOffsets reserves a 28dp gap above each row that starts a section. onDrawOver paints a
 * band into that gap after the rows are drawn, taking sections and titles from the adapter given
 * to setAdapter. When sticky, it then paints one more band for the section of the topmost child,
 * on top of the others. Until an adapter is set, nothing is reserved or drawn.
 */
package sectionlist;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws each section's title in a band above its first row; when sticky, the title of the section
 * at the top stays pinned there until the next section's band pushes it up.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    private SectionAdapter adapter;
    private boolean sticky;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionDecoration() {
        backgroundPaint.setColor(0xFFF2F2F2);
        textPaint.setColor(0xFF8A8A8A);
    }

    public void setAdapter(SectionAdapter sectionAdapter) {
        adapter = sectionAdapter;
    }

    public void setSticky(boolean pinned) {
        sticky = pinned;
    }

    private static float dp(View view, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
    }

    /**
     * A row starts a section when it has an adapter position inside the sections and is index 0
     * there. With section sizes 3 and 2, positions 0 and 3 qualify.
     */
    private boolean startsSection(int position) {
        return position != RecyclerView.NO_POSITION && adapter.getSectionForPosition(position) >= 0
                && adapter.getPositionInSection(position) == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (adapter != null && startsSection(parent.getChildAdapterPosition(view))) {
            // This uses the same 28dp as drawBand, so the band exactly fills the reserved gap.
            outRect.top = (int) dp(parent, 28);
        }
    }

    private void drawBand(Canvas canvas, RecyclerView parent, int section, float bottom) {
        float height = dp(parent, 28);
        textPaint.setTextSize(dp(parent, 14));
        canvas.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, backgroundPaint);
        String title = adapter.getSectionTitle(section);
        if (title != null) {
            // Centres the text in the band. For height 28 and text size 14, the baseline sits 7
            // above the bottom, raised by half the descent.
            float baseline = bottom - (height - textPaint.getTextSize()) / 2 - textPaint.descent() / 2;
            canvas.drawText(title, parent.getPaddingLeft() + dp(parent, 16), baseline, textPaint);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsSection(position)) {
                // The child's top is the lower edge of the gap reserved above it, so the band
                // fills that gap.
                drawBand(canvas, parent, adapter.getSectionForPosition(position), child.getTop());
            }
        }
        if (!sticky) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        int section = position == RecyclerView.NO_POSITION ? -1 : adapter.getSectionForPosition(position);
        if (section < 0) {
            return;
        }
        float height = dp(parent, 28);
        // By default the pinned band sits directly below the list's top padding.
        float bottom = height + parent.getPaddingTop();
        // The next section's band pushes the pinned one up as it reaches it.
        if (parent.getChildCount() > 1) {
            View second = parent.getChildAt(1);
            // Only the second child is checked. With height 28, no padding and the second child's
            // top at 40, its band spans 12..40. Since 40 - 28 = 12 is below 28, the pinned band's
            // bottom moves to 12 and it is partly pushed off the top.
            if (startsSection(parent.getChildAdapterPosition(second)) && second.getTop() - height < bottom) {
                bottom = second.getTop() - height;
            }
        }
        drawBand(canvas, parent, section, bottom);
    }
}
