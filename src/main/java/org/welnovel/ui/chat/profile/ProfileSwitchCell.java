/*
 * Lays out one horizontal settings row with a one-line title, an optional switch and an optional
 * icon, and draws its own dividers at a fixed height. The three-argument constructor builds the
 * children and adds room to minHeight for each divider flag. onMeasure then pins the height to
 * minHeight, and onDraw paints the dividers into the padding kept for them.
 * setOnCheckChangedListener wraps the caller's listener, so that setChecked can mark its own
 * change and dispatchCheckChanged can drop that one callback.
 */
package org.welnovel.ui.chat.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.Switch;
import org.welnovel.ui.components.LayoutHelper;

public class ProfileSwitchCell extends LinearLayout {
    private final Paint dividerPaint;
    private TextView titleView;
    private Switch switchView;
    private final ImageView iconView;
    private int minHeight;
    private boolean showBottomDivider;
    private boolean showTopDivider;

    // set when the state is changed programmatically, so the listener skips that change
    private boolean suppressListener = false;

    public ProfileSwitchCell(@NonNull Context context, boolean divider) {
        this(context, divider, false);
    }

    /**
     * Uses up the one-shot suppression flag. The first callback after setChecked changed the state
     * is dropped and the flag is cleared, so later user toggles reach the listener again.
     */
    private void dispatchCheckChanged(Switch.OnCheckedChangeListener listener, Switch v, boolean isChecked){
        if (suppressListener){
            suppressListener = false;
            return;
        }
        listener.onCheckedChanged(v, isChecked);
    }

    public boolean isChecked(){
        return switchView.isChecked();
    }

    public void setChecked(boolean checked){
        // The flag is raised only for a real change. Setting the value the switch already has
        // leaves no pending suppression that could swallow the next user toggle.
        if (checked!=switchView.isChecked())suppressListener = true;
        switchView.setChecked(checked);
    }

    public void setData(String title, boolean useSwitch, Drawable icon) {
        titleView.setText(title);
        if (useSwitch) {
            switchView.setVisibility(View.VISIBLE);
        } else {
            switchView.setVisibility(View.GONE);
        }

        // A null icon leaves the icon view as it was rather than hiding it, so a previously set
        // icon stays visible.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        }
    }

    public void setOnCheckChangedListener(Switch.OnCheckedChangeListener listener){
        // Every callback passes through dispatchCheckChanged, so it honours the suppression flag
        // set by setChecked.
        switchView.setOnCheckedChangeListener((v, isChecked)->dispatchCheckChanged(listener, v, isChecked));
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    public ProfileSwitchCell(@NonNull Context context, boolean divider, boolean topDivider) {
        super(context);
        // A LinearLayout does not draw by default, so without this onDraw would never paint the
        // dividers.
        setWillNotDraw(false);
        showBottomDivider = divider;
        showTopDivider = topDivider;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pL = AndroidUtilities.dp(12.5f);
        // The 20dp top and 1dp bottom padding keep the children clear of the top band and the
        // bottom line drawn in onDraw.
        setPadding(pL, topDivider ? AndroidUtilities.dp(20) : 0, pL, divider ? AndroidUtilities.dp(1) : 0);

        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setMaxLines(1);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        float pad = 3.5f;
        titleView.setPadding(AndroidUtilities.dp(pad), AndroidUtilities.dp(pad), AndroidUtilities.dp(pad), AndroidUtilities.dp(pad));
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        switchView = new Switch(context);
        // The switch takes no focus or clicks of its own and only shows the state set through
        // setChecked.
        switchView.setDuplicateParentStateEnabled(false);
        switchView.setFocusable(false);
        switchView.setFocusableInTouchMode(false);
        switchView.setClickable(false);
        switchView.setVisibility(GONE);

        addView(switchView, LayoutHelper.createLinear(44, 25, Gravity.CENTER | (LocaleController.isRtl ? Gravity.LEFT : Gravity.RIGHT), 14, 0, 14, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setVisibility(GONE);
        iconView.setPadding(AndroidUtilities.dp(pad), AndroidUtilities.dp(pad), AndroidUtilities.dp(pad), AndroidUtilities.dp(pad));
        addView(iconView);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(AndroidUtilities.dp(1));
        dividerPaint.setColor(Theme.getColor("key_global_divider"));

        // With both flags set the height is 40 + 1 + 20 = 61dp, which matches the padding set
        // above.
        minHeight = AndroidUtilities.dp(40);
        if (divider) {
            minHeight += AndroidUtilities.dp(1);
        }
        if (topDivider) {
            minHeight += AndroidUtilities.dp(20);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showBottomDivider) {
            // Drawn 1dp above the bottom edge, inside the bottom padding.
            canvas.drawLine(0, getMeasuredHeight() - AndroidUtilities.dp(1), getMeasuredWidth(), getMeasuredHeight() - AndroidUtilities.dp(1), dividerPaint);
        }
        if (showTopDivider) {
            // The top divider is a filled band 20dp high, not a thin line.
            canvas.drawRect(new RectF(0, 0, getMeasuredWidth(), AndroidUtilities.dp(20)), dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly minHeight, whatever the parent asks for, while the width is
        // measured normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY));
    }
}
