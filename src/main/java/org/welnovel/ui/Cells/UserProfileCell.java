/*
 * A settings row, built as a FrameLayout, with the title at the start side and, at the end side, a
 * horizontal group holding in order the source text, the value text, a 24dp image and a 16dp
 * arrow. The constructor builds these views once and ends with reset(), so a new row starts with
 * empty texts, theme colours and every optional part GONE. Callers then fill the row through the
 * setters. Each setter changes only the part it touches, so a colour from setTextAndColor or a
 * shown arrow stays until reset() runs again. onDraw paints the optional divider along the bottom
 * edge.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A row of a profile's settings page: a title on the left (in its own colour for actions such as
 * removing a friend), a value or source text on the right, an optional image and an arrow.
 */
public class UserProfileCell extends FrameLayout {

    private final TextView leftTextView;
    private final TextView valueTextView;
    private final TextView sourceTextView;
    private final ImageView rightImageView;
    private final ImageView arrowView;
    private boolean needDivider;
    private int leftImageColor;

    public UserProfileCell(Context context) {
        super(context);
        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The gravity follows LocaleController.isRTL. In a right-to-left layout the title moves to
        // the right edge and the value group (79) to the left.
        leftTextView.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        addView(leftTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 0, 21, 0));

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        // The group is wrap_content and sits at the opposite side from the title, 16dp from its
        // own edge and 21dp from the other.
        addView(right, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 21, 0, 16, 0));
        sourceTextView = new TextView(context);
        sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sourceTextView.setSingleLine(true);
        // A long source or value stays on one line and is cut with an ellipsis at its end instead
        // of wrapping the row taller.
        sourceTextView.setEllipsize(TextUtils.TruncateAt.END);
        right.addView(sourceTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        right.addView(valueTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        rightImageView = new ImageView(context);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The 8dp start margin spaces the image from the value text before it. The arrow (95) has
        // the same margin.
        right.addView(rightImageView, LayoutHelper.createLinear(24, 24, 8, 0, 0, 0));
        arrowView = new ImageView(context);
        // The arrow's picture never changes; its visibility is its only state.
        arrowView.setImageResource(R.drawable.btn_arrow_r);
        right.addView(arrowView, LayoutHelper.createLinear(16, 16, 8, 0, 0, 0));
        // A ViewGroup skips onDraw by default. Without this call the divider in onDraw would never
        // be painted.
        setWillNotDraw(false);
        reset();
    }

    /** Back to a plain row: no texts, image, arrow or divider, the title in the theme's colour. */
    public void reset() {
        leftTextView.setText("");
        // The colour is reset because setTextAndColor overrides it for action rows.
        leftTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        valueTextView.setText("");
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        sourceTextView.setText("");
        sourceTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        sourceTextView.setVisibility(GONE);
        // The drawable is cleared as well as hidden, so a reset row no longer holds the previous
        // image.
        rightImageView.setImageDrawable(null);
        rightImageView.setVisibility(GONE);
        // GONE rather than INVISIBLE, so the hidden source, image and arrow take no room in the
        // end group.
        arrowView.setVisibility(GONE);
        needDivider = false;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public void setLeftText(CharSequence text) {
        leftTextView.setText(text);
    }

    public void setTextAndValue(CharSequence text, CharSequence value) {
        leftTextView.setText(text);
        valueTextView.setText(value);
    }

    /** An action row: the title alone, in the colour given. */
    public void setTextAndColor(CharSequence text, int color) {
        leftTextView.setText(text);
        leftTextView.setTextColor(color);
    }

    public void setSourceText(CharSequence text) {
        sourceTextView.setText(text);
    }

    public void setSourceVisibility(int visibility) {
        // This takes a View visibility constant. reset() leaves the source GONE, so a caller must
        // pass VISIBLE for any set source text to show.
        sourceTextView.setVisibility(visibility);
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** A row that opens a choice: its value comes with the arrow. */
    public void setSwitch(boolean value) {
        setArrowVisible(value);
    }

    public void setRightImage(Drawable drawable) {
        // The colour filter is applied only when a colour has been set. The default leftImageColor
        // of 0 leaves the drawable in its own colours. The colour must be set before this call,
        // because a later setLeftImageColor does not re-tint an image already shown.
        if (drawable != null && leftImageColor != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(leftImageColor, PorterDuff.Mode.SRC_IN));
        }
        rightImageView.setImageDrawable(drawable);
        // A null drawable hides the image view, so it takes no room in the end group.
        rightImageView.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    /** The colour images in the row are drawn in. */
    public void setLeftImageColor(int color) {
        leftImageColor = color;
    }

    public void setDivider(boolean divider) {
        needDivider = divider;
        // invalidate() makes onDraw run again, so the divider appears or disappears right away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while Theme.dividerPaint is null. The line starts 21dp from the left
        // edge, the same as the title's start margin in left-to-right layouts. It runs to the
        // right edge, one pixel above the bottom.
        if (needDivider && Theme.dividerPaint != null) {
            canvas.drawLine(AndroidUtilities.dp(21), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
