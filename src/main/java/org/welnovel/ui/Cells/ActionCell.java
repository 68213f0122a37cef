/*
 * A horizontal list row with a single-line title on the start side, up to two optional icons
 * packed toward the end, and an optional divider along the bottom edge. Each setTitle* method
 * resets the title and divider in one call, and the title and icon variants also reset the icons.
 * The divider flag feeds both onDraw, which paints the line, and onMeasure, which adds one pixel
 * of height for it. setEnabledAnimated fades the title and a visible primary icon either at once
 * or through animators that the caller plays.
 */
package org.welnovel.ui.Cells;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class ActionCell extends LinearLayout {

    private TextView titleView;
    private ImageView primaryIcon;
    private ImageView secondaryIcon;
    /**
     * When true, onDraw paints the bottom line and onMeasure adds 1 px to the height.
     */
    private boolean hasDivider;
    /**
     * Height in pixels; zero or less selects the 40dp default in onMeasure.
     */
    private int fixedHeight;

    public ActionCell(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the title take all the space the icons leave, so a long
        // title ellipsizes instead of pushing the icons off the row.
        addView(titleView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 20.0f, 0.0f, 0.0f, 0.0f));

        secondaryIcon = new ImageView(context);
        secondaryIcon.setScaleType(ImageView.ScaleType.CENTER);
        secondaryIcon.setVisibility(INVISIBLE);
        // Added before primaryIcon, so it sits just before it; both start INVISIBLE, which keeps
        // their space reserved.
        addView(secondaryIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));

        primaryIcon = new ImageView(context);
        primaryIcon.setScaleType(ImageView.ScaleType.CENTER);
        primaryIcon.setVisibility(INVISIBLE);
        addView(primaryIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
    }

    private void setPrimaryIcon(int icon) {
        // Resource id 0 means no icon; the view is hidden but still takes its layout space.
        if (icon != 0) {
            primaryIcon.setVisibility(VISIBLE);
            primaryIcon.setImageResource(icon);
        } else {
            primaryIcon.setVisibility(INVISIBLE);
        }
    }

    private void setSecondaryIcon(int icon) {
        if (icon != 0) {
            secondaryIcon.setVisibility(VISIBLE);
            secondaryIcon.setImageResource(icon);
        } else {
            secondaryIcon.setVisibility(INVISIBLE);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void removePrimaryIcon() {
        // GONE, unlike INVISIBLE, drops the icon and its 12dp margin from the layout; any
        // setTitle* call brings it back to INVISIBLE through hidePrimaryIcon.
        primaryIcon.setVisibility(GONE);
    }

    public void hidePrimaryIcon(){
        primaryIcon.setVisibility(INVISIBLE);
    }

    public void setEnabledAnimated(boolean enabled, ArrayList<Animator> arrayList) {
        setEnabled(enabled);
        // With a list, the animators are only collected for the caller to start together; without
        // one, alpha changes at once. Disabled means half opacity.
        if (arrayList != null) {
            arrayList.add(ObjectAnimator.ofFloat(titleView, "alpha", enabled ? 1.0f : 0.5f));
            // A hidden or removed primary icon keeps its current alpha.
            if (primaryIcon.getVisibility() == VISIBLE)
                arrayList.add(ObjectAnimator.ofFloat(primaryIcon, "alpha", enabled ? 1.0f : 0.5f));
        } else {
            titleView.setAlpha(enabled ? 1.0f : 0.5f);
            if (primaryIcon.getVisibility() == VISIBLE)
                primaryIcon.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
        requestLayout();
    }

    public void setTitle(String title, boolean divider) {
        hidePrimaryIcon();
        titleView.setText(title);
        primaryIcon.setVisibility(INVISIBLE);
        setSecondaryIcon(0);
        hasDivider = divider;
        // Turning willNotDraw off only when a divider is wanted lets the framework skip onDraw for
        // rows without one.
        setWillNotDraw(!divider);
    }

    public void setTitleWithIcon(String title, int icon, boolean divider) {
        hidePrimaryIcon();
        titleView.setText(title);
        setPrimaryIcon(icon);
        setSecondaryIcon(0);
        hasDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setTitleWithValue(String title, String value, boolean divider) {
        hidePrimaryIcon();
        titleView.setText(title);
        hasDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleWithIcons(String title, int icon1, int icon2, boolean divider) {
        hidePrimaryIcon();
        titleView.setText(title);
        // icon2 fills the outermost slot and icon1 the slot before it.
        setPrimaryIcon(icon2);
        setSecondaryIcon(icon1);
        hasDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }


    public void setTitleSize(int textSize) {
        if (titleView != null)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setPrimaryIconTint(int color) {
        primaryIcon.setColorFilter(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasDivider) {
            Theme.linePaint.setColor(Theme.getColor("key_global_divider"));
            Theme.linePaint.setStrokeWidth(AndroidUtilities.dp(1f));
            // The line starts 20dp in from the left padding, matching the title's start margin,
            // and runs to the right padding.
            int left = getPaddingLeft() + AndroidUtilities.dp(20f);
            canvas.drawLine(left, getHeight(), getWidth() - getPaddingRight(), getHeight(), Theme.linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still runs so the children get measured, and then the cell's own size is
        // replaced. For example, fixedHeight 0 at density 2 gives 80 px, or 81 px with a divider.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (fixedHeight <= 0 ? AndroidUtilities.dp(40) : fixedHeight) + (hasDivider ? 1 : 0));
    }

}
