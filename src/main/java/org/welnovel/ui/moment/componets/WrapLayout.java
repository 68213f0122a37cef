/*
 * Lays children out as equal square cells, a third of the available width each, wrapping into new
 * rows. onMeasure sizes every child to the cell size and adds up the row heights. onLayout repeats
 * the same row split on the laid-out width and positions each child, ignoring the child's own
 * measured size. Margins passed in dp to the first constructor pad each cell on all four sides;
 * the other two constructors leave them at zero.
 */
package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;

public class WrapLayout extends ViewGroup {
    private int rightMargin, leftMargin, topMargin, bottomMargin;

    /**
     * Rebuilt from scratch on every onLayout; they hold the children and the height of each row.
     */
    private List<List<View>> lines = new ArrayList<>();
    private List<Integer> lineHeights = new ArrayList<>();

    public WrapLayout(Context context, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        super(context);
        this.leftMargin = AndroidUtilities.dp(leftMargin);
        this.topMargin = AndroidUtilities.dp(topMargin);
        this.rightMargin = AndroidUtilities.dp(rightMargin);
        this.bottomMargin = AndroidUtilities.dp(bottomMargin);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        List<View> lineViews = new ArrayList<>();
        int lineHeight = 0;
        int cCount = getChildCount();
        // Each cell is a third of the width, and the child's side is that minus the horizontal
        // margins. With a width of 300 px and 5 px margins on every side after dp conversion, each
        // child is 90 x 90 and each row is 100 px tall.
        int safeWidth = width / 3;
        int childWidth = safeWidth - (leftMargin + rightMargin);

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            int childRequestWidth = leftMargin + childWidth + rightMargin;
            int childRequestHeight = topMargin + childWidth + bottomMargin;
            // A child that would overflow the width closes the current row. Every child asks for
            // the same width, so with a width of 300 px the fourth child brings the total to 400 >
            // 300 and starts row two.
            if (childRequestWidth + lineWidth > width) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineWidth = 0;
                lineHeight = 0;
                lineViews = new ArrayList<>();
            }
            lineWidth += childRequestWidth;
            lineHeight = Math.max(lineHeight, childRequestHeight);
            lineViews.add(child);
        }

        lineHeights.add(lineHeight);
        lines.add(lineViews);
        int left = 0, top = 0;
        int lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);
            int leftStart = 0;
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children were counted into a row above, but they are skipped here without
                // advancing leftStart, so later children in that row move left into the free cell.
                if (child.getVisibility() == GONE) {
                    continue;
                }

                int lc = leftStart + leftMargin;
                int tc = top + topMargin;
                // Right and bottom both use childWidth, so every child is forced into a square
                // whatever it measured.
                int rc = lc + childWidth;
                int bc = tc + childWidth;
                child.layout(lc, tc, rc, bc);
                leftStart += leftMargin + childWidth + rightMargin;
            }
            top += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The result of super.onMeasure is overwritten by setMeasuredDimension at the end. In the
        // loop, getChildMeasureSpec with a non-negative size gives each child an exact childWidth
        // spec on both axes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //wrap_content
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int currentLineWidth = 0;
        int currentLineHeight = 0;
        int allLineWidth = 0;
        int allLineHeight = 0;
        int childCount = getChildCount();
        int safeWidth = selfWidth / 3;
        int childWidth = safeWidth - (leftMargin + rightMargin);

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int newWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, childWidth);
            int newHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, childWidth);
            child.measure(newWidthSpec, newHeightSpec);

            int childRequestWidth = leftMargin + childWidth + rightMargin;
            int childRequestHeight = topMargin + childWidth + bottomMargin;

            // Same row split as onLayout: a child that does not fit starts a new row, and the
            // height of the finished row is added to the total.
            if (currentLineWidth + childRequestWidth > selfWidth) {
                allLineWidth = Math.max(currentLineWidth, childRequestWidth);
                allLineHeight += currentLineHeight;
                currentLineHeight = childRequestHeight;
                currentLineWidth = childRequestWidth;
            } else {
                currentLineHeight = Math.max(currentLineHeight, childRequestHeight);
                currentLineWidth += childRequestWidth;
            }

            // The last child closes the final row so that its height counts. With no children the
            // loop never runs, and the height is 0 unless the height mode is EXACTLY.
            if (i == childCount - 1) {
                allLineWidth = Math.max(allLineWidth, currentLineWidth);
                allLineHeight += currentLineHeight;
            }
        }

        // EXACTLY and AT_MOST widths are used as given, so onLayout divides the same width into
        // cells; an UNSPECIFIED width takes the summed row extent.
        int finalWidth = wMode != MeasureSpec.UNSPECIFIED ? selfWidth : allLineWidth;
        // Height follows the rows unless the mode is EXACTLY. For example, seven children in 100
        // px rows give 300 px, even under AT_MOST.
        int finalHeight = hMode == MeasureSpec.EXACTLY ? selfHeight : allLineHeight;
        setMeasuredDimension(finalWidth, finalHeight);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
