/*
 * Shows a two-row grid of fourteen color swatches from a ColorPalette, seven per row, and passes a
 * tapped swatch's color to a listener. The adapter sizes each cell to half the view's inner height
 * and reads color and highlight from the palette and selectedIndex at bind time, so setPalette and
 * setSelectedIndex both rebind every cell. Swatches draw through the public static
 * drawColorCircle, whose paints and path are static and shared by all instances. Translucent
 * colors appear half opaque and half over a checkerboard. animateChildren scales the swatches in
 * one after another for an enter or exit transition.
 */
package org.welnovel.ui.components.Paint.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.AnimationConstants;
import org.welnovel.ui.components.Paint.paints.ColorPalette;
import org.welnovel.ui.components.common.RecyclerListView;

public class ColorPaletteView extends RecyclerListView {

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the selection ring, and its 2dp width also enters the inset that shrinks a selected
     * swatch's circle.
     */
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPalette palette;
    /**
     * A value of -1 highlights nothing; only setSelectedIndex changes it, so a click leaves the
     * highlight as it was.
     */
    private int selectedIndex = -1;

    private Consumer<Integer> colorListener;

    public ColorPaletteView(Context context) {
        super(context, null, null);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(AndroidUtilities.dp(2));
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        setLayoutManager(new GridLayoutManager(context, 7));
        setAdapter(new RecyclerView.Adapter() {
            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerListView.ListHolder(new ColorSwatchItemView(context));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ColorSwatchItemView cell = (ColorSwatchItemView) holder.itemView;
                // Two rows share the inner height, so each cell gets half of it, e.g. a 120px view
                // with 8px padding gives (120 - 16) / 2 = 52px cells.
                cell.getLayoutParams().height = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
                if (palette != null) {
                    cell.setColor(palette.getColor(position));
                    cell.setSelected(selectedIndex == position, false);
                }

            }

            @Override
            public int getItemCount() {
                // A fixed count of 14 fills exactly two rows of seven, so the palette must answer
                // getColor for positions 0 to 13.
                return 14;
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
        ColorPaletteView self = this;
        setOnItemClickListener((view, position) -> self.onItemClicked(view, position));
    }

    /**
     * These static paints and the clip path are mutated on every drawColorCircle call and shared
     * by every ColorPaletteView.
     */
    private static Paint darkCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint lightCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Path clipPath = new Path();
    private static Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        darkCheckPaint.setColor(0x88000000);
        lightCheckPaint.setColor(0x88ffffff);
    }

    /**
     * Tiles 2x2 blocks of alternating dark and light squares from the rect's top-left corner. The
     * loops run while x or y is still within the rect, so the last blocks can reach up to two
     * cells past the right and bottom edges, and callers clip first. For example, a 20px-wide rect
     * with 4px cells starts blocks at 0, 8 and 16 and paints out to 24.
     */
    public static void drawCheckerboard(Canvas canvas, RectF rect, int checkerSize) {
        float y = rect.top;
        float x;

        while (y <= rect.bottom) {
            for (x = rect.left; x <= rect.right; x += 2 * checkerSize) {
                canvas.drawRect(x, y, x + checkerSize, y + checkerSize, darkCheckPaint);
                canvas.drawRect(x + checkerSize, y, x + 2 * checkerSize, y + checkerSize, lightCheckPaint);
                canvas.drawRect(x + checkerSize, y + checkerSize, x + 2 * checkerSize, y + 2 * checkerSize, darkCheckPaint);
                canvas.drawRect(x, y + checkerSize, x + checkerSize, y + 2 * checkerSize, lightCheckPaint);
            }

            y += 2 * checkerSize;
        }
    }

    public static void drawColorCircle(Canvas canvas, float cx, float cy, float rad, int color) {
        circlePaint.setColor(color);
        if (circlePaint.getAlpha() != 255) {
            // Translucent colors: opaque half plus a checkerboard behind the other half
            RectF rect = AndroidUtilities.rectTmp;
            // AndroidUtilities.rectTmp is a shared scratch rect and is overwritten here, so a
            // caller must not pass its own data in it.
            rect.set(cx - rad, cy - rad, cx + rad, cy + rad);

            circlePaint.setAlpha(0xff);
            // A sweep of -180 from -45 degrees runs counter-clockwise to 135 and fills the
            // upper-left half at full opacity. The clip and the second arc below cover the
            // lower-right half.
            canvas.drawArc(rect, -45, -180, true, circlePaint);

            clipPath.rewind();
            clipPath.moveTo(rect.centerX(), rect.centerY());
            clipPath.lineTo(
                    (float) (rect.centerX() + (rect.width() / 2) * Math.cos(-Math.PI / 2)),
                    (float) (Math.sin(-Math.PI / 2) * (rect.height() / 2) + rect.centerY()));
            clipPath.moveTo(rect.centerX(), rect.centerY());
            clipPath.lineTo(
                    (float) (rect.centerX() + (rect.width() / 2) * Math.cos(3 * Math.PI / 2)),
                    (float) (Math.sin(3 * Math.PI / 2) * (rect.height() / 2) + rect.centerY()));
            // A 180-degree arc closes along a chord through the center, so clipping to this path
            // limits the checkerboard to the lower-right half-disc.
            clipPath.addArc(rect, -45, 180);
            canvas.save();
            canvas.clipPath(clipPath);
            drawCheckerboard(canvas, rect, AndroidUtilities.dp(4));
            canvas.restore();
            // The alpha was forced to 0xff above, so the color is set again to get its real
            // translucency back before the second half is drawn.
            circlePaint.setColor(color);
            canvas.drawArc(rect, -45, 180, true, circlePaint);
        } else
            canvas.drawCircle(cx, cy, rad, circlePaint);
    }

    /**
     * Both colorListener and palette are dereferenced, so setColorListener and setPalette must run
     * before the first click.
     */
    private void onItemClicked(View view, int position) {
        colorListener.accept(palette.getColor(position));
        palette.selectColorIndex(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setColorListener(Consumer<Integer> listener) {
        this.colorListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setPalette(ColorPalette palette) {
        this.palette = palette;
        getAdapter().notifyDataSetChanged();
    }

    public void animateChildren(float fraction, boolean inOrOut) {
        // Entering uses an overshooting curve and exiting uses a plain ease-out.
        if (inOrOut)
            fraction = AnimationConstants.EASE_OUT_BACK.getInterpolation(fraction);
        else
            fraction = AnimationConstants.EASE_OUT.getInterpolation(fraction);

        float step = 1 / (float) (getChildCount() - 1);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                // The first child gets no scale step; it stays hidden until the animation reaches
                // exactly 1.
                child.setAlpha(fraction == 1 ? 1 : 0);
            } else {
                // Child i reaches full size once fraction reaches i / (count - 1). With 14
                // children and fraction 0.5, child 13 is at 0.5 / 1 = 0.5, while child 3 is
                // already at 1. The min caps the scale at 1 when the overshooting curve goes past
                // 1.
                float alpha = Math.min(fraction, step * i) / (step * i);
                child.setScaleX(alpha);
                child.setScaleY(alpha);
            }
        }
        invalidate();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        getAdapter().notifyDataSetChanged();
    }

    private final class ColorSwatchItemView extends View {

        private int color;
        private float selectedFraction;

        public ColorSwatchItemView(Context context) {
            super(context);

            setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
            // The height starts at 0 and is set at bind time from the parent's height.
            setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, 0));
        }

        public void setColor(int color) {
            this.color = color;

            invalidate();
        }

        public void setSelected(boolean selected, boolean animated) {
            if (!animated) {
                selectedFraction = selected ? 1 : 0;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            fillPaint.setColor(color);
            // The radius is half the smaller content side. A selected swatch shrinks by the 3dp
            // gap plus the ring width, e.g. a 40px content box at density 1 gives 20 - (3 + 2) =
            // 15.
            float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            if (selectedFraction != 0)
                r -= selectedFraction * (AndroidUtilities.dp(3) + strokePaint.getStrokeWidth());
            // With equal left and right padding these offsets cancel, and the center is the view's
            // middle.
            float cx = getWidth() / 2f + getPaddingLeft() - getPaddingRight();
            float cy = getHeight() / 2f + getPaddingTop() - getPaddingBottom();
            drawColorCircle(canvas, cx, cy, r, color);

            if (selectedFraction != 0) {
                // The ring sits 2dp inside the content edge, e.g. at 18 for the 40px box, so its
                // 2px stroke covers 17 to 19 and leaves a gap around the 15px circle.
                r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - AndroidUtilities.dp(2);
                strokePaint.setColor(color);
                // The alpha is forced to full after setColor, so the ring is opaque even for a
                // translucent swatch.
                strokePaint.setAlpha(255);
                canvas.drawCircle(cx, cy, r, strokePaint);
            }
        }
    }
}
