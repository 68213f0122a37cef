/*
 * Draws a popup row of fixed height as a FrameLayout, with an icon at the left and a single-line
 * label laid over the same area, both vertically centred. setTextAndIcon moves the label right
 * past the icon or back to the edge. onMeasure pins the height to 48 dp whatever the parent
 * offers. onDraw paints a one-pixel line along the bottom once setNeedDivider has turned it on.
 */
package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

/** One row of an ActionBarPopupWindow menu: an icon and a label, with an optional divider below. */
public class ActionBarMenuSubItem extends FrameLayout {
    private final TextView textView;
    private final ImageView imageView;
    private boolean needDivider;
    private final Paint dividerPaint = new Paint();

    public ActionBarMenuSubItem(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this line the divider would never be drawn.
        setWillNotDraw(false);
        setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setColorFilter(Theme.getColor("actionBarDefaultSubmenuItemIcon"));
        // The icon box is 40 dp tall and as wide as the image, anchored at the left inside the 18
        // dp padding.
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        textView = new TextView(context);
        textView.setLines(1);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.LEFT);
        textView.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        textView.setTextSize(16);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        dividerPaint.setColor(Theme.getColor("divider"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged, but the height is forced to exactly 48 dp, so
        // neither a long label nor the parent can change it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setTextAndIcon(CharSequence text, int icon) {
        textView.setText(text);
        if (icon != 0) {
            imageView.setImageResource(icon);
            imageView.setVisibility(VISIBLE);
            // Children of a FrameLayout overlap, so the 43 dp left padding is what places the
            // label after the icon instead of on top of it.
            textView.setPadding(AndroidUtilities.dp(43), 0, 0, 0);
        } else {
            // With no icon the label's padding goes back to 0, so it starts at the row's own 18 dp
            // padding.
            imageView.setVisibility(INVISIBLE);
            textView.setPadding(0, 0, 0, 0);
        }
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
        // Invalidating makes onDraw run again so the divider appears or disappears with the new
        // flag.
        invalidate();
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDivider) {
            // The rectangle spans height−1 to height, a one-pixel strip across the full width just
            // inside the bottom edge; for a 48 dp row that is the last pixel row.
            canvas.drawRect(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight(), dividerPaint);
        }
    }
}
