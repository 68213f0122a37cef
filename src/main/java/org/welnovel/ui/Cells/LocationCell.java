/*
 * A list row that shows a venue's icon or thumbnail, its one-line title and address, and a Send
 * button that appears only while the row is selected. The constructor builds a horizontal row with
 * the icon on the left, a weighted text column in the middle and the button on the right. Each
 * bind call fills the row for one item and sets the divider flag, which decides whether onDraw
 * runs and adds one pixel to the fixed height in onMeasure. setSelected toggles the button and
 * background, and dispatchTouchEvent keeps the parent from taking touches while the button shows.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDrawables;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class LocationCell extends FrameLayout {

    private BackupImageView iconView;
    private TextView titleView;
    private TextView addressView;
    private TextView sendButton;

    /**
     * Set by each bind call and read by onDraw and onMeasure, so it has to be set before layout
     * for the height and the line to agree.
     */
    private boolean showDivider;

    public LocationCell(Context context) {
        super(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This is the default circular background and grey tint. bindVenue clears both, while
        // bindVenueWithPhoto does not touch them, so they stay as the previous bind left them.
        Drawable drawable = Theme.createCircleDrawable(AndroidUtilities.dp(40), Theme.getColor("key_loaction_cell_icon_bg"), Theme.getColor("key_loaction_cell_icon_bg"));
        iconView = new BackupImageView(context);
        iconView.setBackground(drawable);
        iconView.setImageSize(AndroidUtilities.dp(25), AndroidUtilities.dp(25));
        iconView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayText3"), PorterDuff.Mode.MULTIPLY));
        linearLayout.addView(iconView, LayoutHelper.createLinear(37, 37, Gravity.CENTER_VERTICAL));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 lets the text column take all the space between the icon and
        // the button, so a long title is ellipsized instead of pushing the button off the row.
        linearLayout.addView(textLayout, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 10, 0, 10, 0));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        textLayout.addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addressView = new TextView(context);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addressView.setMaxLines(1);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        addressView.setSingleLine(true);
        addressView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
        addressView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);

        // adds the address view to the text column and creates the send button
        sendButton = CellFactory.createTextView(textLayout, addressView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 5, 0, 0), context);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ThemeDrawables.getCornerRadius("key_global_light_color", gradientDrawable, 15.0f));
        sendButton.setBackground(gradientDrawable);
        sendButton.setTextColor(Theme.getColor("key_white_black_text_color"));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sendButton.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        // GONE rather than INVISIBLE, so the button takes no width until setSelected(true) shows
        // it.
        sendButton.setVisibility(GONE);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setMaxLines(1);
        sendButton.setText(LocaleController.getString("Send", R.string.Send));

        linearLayout.addView(sendButton, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, 30, Gravity.CENTER_VERTICAL));
    }

    public void bindVenue(TLRPC.Venue location, int num, boolean divider) {
        showDivider = divider;
        titleView.setText(location.title);
        addressView.setText(location.address);
        // The image grows from the constructor's 25dp to 37dp, filling its 37dp slot with no
        // circle or tint, so resource num is drawn as is.
        iconView.setImageSize(AndroidUtilities.dp(37), AndroidUtilities.dp(37));
        iconView.setBackground(null);
        iconView.getImageReceiver().setColorFilter(null);
        iconView.setImageResource2(num);
        // FrameLayout skips onDraw when will-not-draw is set, so it is turned off only when there
        // is a divider to paint.
        setWillNotDraw(!divider);
    }

    public void bindVenueWithPhoto(TLRPC.Venue location, String pathToThumb, boolean divider) {
        showDivider = divider;
        titleView.setText(location.title);
        addressView.setText(location.address);
        iconView.setImagePath(pathToThumb, null, null);
        setWillNotDraw(!divider);
    }

    public void setSendClickListener(OnClickListener clickListener) {
        sendButton.setOnClickListener(clickListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This check runs for every event anywhere in the cell, not just on the button. While the
        // button shows, the parent is asked not to intercept the gesture, so a tap on Send is not
        // taken over as a scroll.
        if (sendButton.getVisibility() == VISIBLE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line runs from 72dp to the right edge along the bottom pixel row, which is the
            // extra pixel onMeasure reserves when the divider is on.
            canvas.drawLine(AndroidUtilities.dp(72), getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken exactly from the parent, and the height is fixed whatever the
        // content. For example, if dp(58) gives 116 px, the cell is 117 px tall with a divider and
        // 116 px without one.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection swaps the highlight colour and the button's visibility together, and that
        // visibility is what turns on the touch handling in dispatchTouchEvent.
        if (selected) {
            setBackgroundColor(Theme.getColor("key_location_send_item_bg_color"));
            sendButton.setVisibility(VISIBLE);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            sendButton.setVisibility(GONE);
        }
    }
}
