/*
 * Lays out a title and an optional value itself in onMeasure instead of FrameLayout's default
 * measuring, then lets FrameLayout place the children by gravity and margins. Its extra parts are
 * created only on demand and stay children once made: a switch from setChecked, an arrow from
 * setArrowVisible, a round avatar from getImageView and a row of admin avatars from setAdmins.
 * onDraw draws a red dot after the title while showNewTag is set, and a bottom divider while
 * needDivider is set. resetViews clears only the value and the dot, so a reused row keeps any
 * switch, arrow or avatars it had.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.Switch;

/**
 * A settings row: a title at the start, an optional value at the end, and a divider under it
 * when asked for.
 */
public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private boolean needDivider;
    /**
     * A value of zero or less means the default 50dp height.
     */
    private int fixedHeight;
    /**
     * Null until setChecked first runs.
     */
    private Switch switchView;
    /**
     * Made by the first setArrowVisible(true); later calls only toggle its visibility.
     */
    private android.widget.ImageView arrowView;
    /**
     * Set by showNewTag and cleared only by resetViews.
     */
    private boolean showNewTag;
    private android.graphics.Paint newTagPaint;

    public TextSettingsCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 0, 21, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 21, 0, 21, 0));
        // onDraw must run, because the divider and the dot are drawn by the row itself.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = fixedHeight > 0 ? fixedHeight : AndroidUtilities.dp(50);
        // The 42dp covers the 21dp start and end margins of the title and value.
        int available = width - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(42);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (arrowView != null && arrowView.getVisibility() == VISIBLE) {
            arrowView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), MeasureSpec.EXACTLY));
            // The arrow's 16dp plus its 16dp margin make 32dp, the same shift setArrowVisible
            // applies to the value's end margin.
            available -= AndroidUtilities.dp(32);
        }
        // The avatar's 30dp takes nothing from the available width; setShowAvatarIcon hides the
        // value instead.
        if (imageView != null) {
            imageView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(30), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(30), MeasureSpec.EXACTLY));
        }
        if (adminsLayout != null) {
            // The admin row may use up to all the available width, at an exact 24dp height.
            adminsLayout.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(24), MeasureSpec.EXACTLY));
        }
        if (switchView != null) {
            switchView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(37), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.EXACTLY));
            // The 45dp is the switch's 37dp width plus an 8dp gap. This is reserved whenever the
            // switch exists, even while it is hidden.
            available -= AndroidUtilities.dp(45);
        }
        // The value gets at most half of what is left. For example, a 1080px row at density 3 with
        // no padding, arrow or switch has 954px available, so the value may take up to 477px.
        valueTextView.measure(MeasureSpec.makeMeasureSpec(available / 2, MeasureSpec.AT_MOST), heightSpec);
        // A hidden value frees all its room, while a shown one also takes an 8dp gap.
        int valueWidth = valueTextView.getVisibility() == VISIBLE ? valueTextView.getMeasuredWidth() + AndroidUtilities.dp(8) : 0;
        // Adding 21dp and subtracting the actual left margin makes setLeftPadding narrow or widen
        // the title; with the default 21dp margin the two cancel out.
        int textWidth = available - valueWidth + AndroidUtilities.dp(21) - ((LayoutParams) textView.getLayoutParams()).leftMargin;
        if (fixedHeight <= 0 && textView.getMaxLines() > 1) {
            // a multiline title without a set height: the row grows to its lines
            textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The 24dp is space around the lines. For example, at density 3 three lines measuring
            // 180px give max(150, 180 + 72) = 252px.
            height = Math.max(height, textView.getMeasuredHeight() + AndroidUtilities.dp(24));
        }
        // The final measure is exact at the row's height, so a single-line title centres through
        // its gravity.
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The extra pixel holds the divider drawn at the bottom, and the children keep the height
        // without it.
        setMeasuredDimension(width, height + (needDivider ? 1 : 0));
    }

    /** An arrow at the end of the row, for a row that opens a page. */
    public void setArrowVisible(boolean visible) {
        // Comparing against the old state makes the value's margin shift only once per change, not
        // on every repeated call.
        boolean wasVisible = arrowView != null && arrowView.getVisibility() == VISIBLE;
        if (arrowView == null) {
            // No arrow exists and none is wanted, so nothing is created.
            if (!visible) {
                return;
            }
            arrowView = new android.widget.ImageView(getContext());
            arrowView.setImageResource(org.welnovel.messenger.web.R.drawable.icon_arrow_right);
            addView(arrowView, LayoutHelper.createFrame(16, 16, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
        }
        arrowView.setVisibility(visible ? VISIBLE : GONE);
        if (visible != wasVisible) {
            LayoutParams valueParams = (LayoutParams) valueTextView.getLayoutParams();
            // The shift adds to whatever margin the value has, and a later setRightPadding
            // replaces it.
            int shift = visible ? AndroidUtilities.dp(32) : -AndroidUtilities.dp(32);
            if (LocaleController.isRTL) {
                valueParams.leftMargin += shift;
            } else {
                valueParams.rightMargin += shift;
            }
            requestLayout();
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    /**
     * Sets only the title's color; the value keeps its own.
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int sizeDp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setValueTextSize(int sizeDp) {
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setValueTextColor(int color) {
        valueTextView.setTextColor(color);
    }

    public void setText(CharSequence text, boolean divider) {
        textView.setText(text);
        // The value's old text is kept and only hidden.
        valueTextView.setVisibility(GONE);
        setNeedDivider(divider);
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        // Clears any icon left on the value by setTextAndIcon or setTextAndValueAndIcon.
        valueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Only null hides the value; an empty string keeps it visible, along with its 8dp gap.
        valueTextView.setVisibility(value != null ? VISIBLE : GONE);
        setNeedDivider(divider);
    }

    /** The title with an icon (such as an arrow) at the row's end in place of the value. */
    public void setTextAndIcon(CharSequence text, int resId, boolean divider) {
        textView.setText(text);
        valueTextView.setText(null);
        // The icon is the value's end compound drawable, so it takes the value's place and follows
        // the value's width rule in onMeasure.
        valueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        valueTextView.setVisibility(VISIBLE);
        setNeedDivider(divider);
    }

    /** The text's distance from the start edge, in pixels (21dp unless set). */
    public void setLeftPadding(int padding) {
        ((LayoutParams) textView.getLayoutParams()).leftMargin = padding;
        // onMeasure subtracts this margin from the title's width, so a larger padding both moves
        // and narrows the title.
        requestLayout();
    }

    /** The value's distance from the end edge, in pixels (21dp unless set). */
    public void setRightPadding(int padding) {
        ((LayoutParams) valueTextView.getLayoutParams()).rightMargin = padding;
        // onMeasure does not read this margin, so the title's width is unchanged.
        requestLayout();
    }

    /** Whether the value shows at the row's end. */
    public void setValueEnabled(boolean enabled) {
        // The text is left alone, so enabling the value again shows its previous text.
        valueTextView.setVisibility(enabled ? VISIBLE : GONE);
        requestLayout();
    }

    /** The row's height in pixels instead of the usual 50dp. */
    public void setHeight(int height) {
        // A height of zero or less returns to 50dp, and a multiline title can then grow the row
        // again.
        fixedHeight = height;
        requestLayout();
    }

    /** Shows a switch at the row's end, in place of the value, set to checked. */
    public void setChecked(boolean checked) {
        // Created on the first call, so a row never given a switch has none to measure.
        if (switchView == null) {
            switchView = new Switch(getContext());
            addView(switchView, LayoutHelper.createFrame(37, 20, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 22, 0, 22, 0));
        }
        // Nothing in this class hides the switch again once it is shown.
        valueTextView.setVisibility(GONE);
        switchView.setChecked(checked);
    }

    public void setNeedDivider(boolean divider) {
        // Only a change needs a new measure, because the divider adds a pixel to the height; the
        // redraw runs either way.
        if (needDivider != divider) {
            needDivider = divider;
            requestLayout();
        }
        invalidate();
    }

    /** The row back to a plain title: no value and no new mark (the row is reused for other items). */
    public void resetViews() {
        // The switch, arrow, avatar and admin row are left as they are.
        showNewTag = false;
        valueTextView.setText(null);
        valueTextView.setVisibility(GONE);
        invalidate();
    }

    /** A red dot after the title: something new waits behind the row. */
    public void showNewTag() {
        showNewTag = true;
        invalidate();
    }

    /** A value in this color at the row's end, placed by these layout parameters. */
    public void addValueText(String text, int color, LayoutParams params) {
        valueTextView.setText(text);
        valueTextView.setTextColor(color);
        // The given params replace the value's, so margins earlier set on the old params no longer
        // apply.
        valueTextView.setLayoutParams(params);
        valueTextView.setVisibility(VISIBLE);
    }

    /** The row's least height in pixels (as setHeight). */
    public void setMinHeight(int height) {
        // This sets a fixed height rather than a floor, so a taller multiline title will not grow
        // the row.
        setHeight(height);
    }

    /** Whether the title may take several lines (up to three; without a set height the row grows to them). */
    public void setMultiline(boolean multiline) {
        textView.setSingleLine(!multiline);
        // onMeasure's growth step is keyed on a maxLines above one.
        textView.setMaxLines(multiline ? 3 : 1);
    }

    /** The title, the value and an icon (such as an arrow) after the value. */
    public void setTextAndValueAndIcon(CharSequence text, CharSequence value, int resId, boolean divider) {
        setTextAndValue(text, value, divider);
        // Restores the drawable that setTextAndValue cleared, and shows the value even when it is
        // null, so the icon can show alone.
        valueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        valueTextView.setVisibility(VISIBLE);
    }

    public void setTextAndDivider(CharSequence text, boolean divider) {
        setText(text, divider);
    }

    /**
     * Made on demand by getImageView.
     */
    private org.welnovel.ui.components.BackupImageView imageView;
    /**
     * Made by the first setAdmins and kept as a child after that.
     */
    private LinearLayout adminsLayout;
    private int chatId;

    /** The round picture at the row's end (an avatar); made when first asked for. */
    public org.welnovel.ui.components.BackupImageView getImageView() {
        if (imageView == null) {
            imageView = new org.welnovel.ui.components.BackupImageView(getContext());
            // A 15dp radius on a 30dp square makes the picture a circle.
            imageView.setCornerRadius(AndroidUtilities.dp(15));
            addView(imageView, LayoutHelper.createFrame(30, 30, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
        }
        return imageView;
    }

    /** Shows the avatar at the row's end (the value gives way to it). */
    public void setShowAvatarIcon(boolean show) {
        // The image view is created if needed, even when it is being hidden.
        getImageView().setVisibility(show ? VISIBLE : GONE);
        if (show) {
            // Hiding the avatar does not bring the value back.
            valueTextView.setVisibility(GONE);
        }
    }

    /** The group whose admins setAdmins shows. */
    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    /** Small avatars of the group's admins (and creator) before the value. */
    public void setAdmins(java.util.ArrayList<org.welnovel.tgnet.TLRPC.ChannelParticipant> participants) {
        if (adminsLayout == null) {
            adminsLayout = new LinearLayout(getContext());
            addView(adminsLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 24, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 21, 0, 90, 0));
        }
        // Each call rebuilds the avatars from scratch.
        adminsLayout.removeAllViews();
        org.welnovel.messenger.MessagesController controller = org.welnovel.messenger.MessagesController.getInstance(org.welnovel.messenger.UserConfig.selectedAccount);
        // The loop stops at three avatars. Skipped participants use no slot, so later admins fill
        // the places.
        for (int a = 0; a < participants.size() && adminsLayout.getChildCount() < 3; a++) {
            org.welnovel.tgnet.TLRPC.ChannelParticipant participant = participants.get(a);
            org.welnovel.tgnet.TLRPC.User user = controller.getUser(participant.user_id);
            // Skips participants whose user is not loaded, and those without admin rights unless
            // they are the creator.
            if (user == null || participant.admin_rights == null && !(participant instanceof org.welnovel.tgnet.TLRPC.TL_channelParticipantCreator)) {
                continue;
            }
            org.welnovel.ui.components.AvatarDrawable drawable = new org.welnovel.ui.components.AvatarDrawable(user, false);
            org.welnovel.ui.components.BackupImageView avatar = new org.welnovel.ui.components.BackupImageView(getContext());
            avatar.setCornerRadius(AndroidUtilities.dp(12));
            // When the user has no photo, null is passed as the image and the AvatarDrawable
            // serves as the thumb.
            avatar.setImageWithThumb(user.photo != null ? user.photo.photo_small : null, "50_50", drawable);
            // Each avatar is 24dp square with 4dp of margin after it.
            adminsLayout.addView(avatar, LayoutHelper.createLinear(24, 24, 0, 0, 4, 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showNewTag) {
            if (newTagPaint == null) {
                // Created on the first draw that shows the dot, then reused.
                newTagPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                newTagPaint.setColor(0xffff3b30);
            }
            // The dot follows the drawn text's width, capped at the title view's width. For
            // example, text 300px wide in a 250px view puts the dot after left + 250.
            float textEnd = textView.getLeft() + Math.min(textView.getPaint().measureText(String.valueOf(textView.getText())), textView.getWidth());
            // The dot is centred 8dp past that point at mid-height, with a 4dp radius.
            canvas.drawCircle(textEnd + AndroidUtilities.dp(8), getMeasuredHeight() / 2f, AndroidUtilities.dp(4), newTagPaint);
        }
        if (needDivider) {
            // The line is inset 20dp on the start side, mirrored for RTL, and sits in the extra
            // pixel that onMeasure adds.
            canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
