package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A contact row: the user's avatar, name and a second line (the status given, or the user's own).
 * In call mode the row's owner draws the name itself, so the cell shows the avatar and the second
 * line (the kind of call) only.
 */
public class ContactUserCell extends FrameLayout {

    public boolean needDivider;

    private final BackupImageView avatarView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameView;
    private final TextView statusView;
    private boolean callMode;
    private int nameOffset;

    public ContactUserCell(Context context) {
        super(context);
        avatarView = new BackupImageView(context);
        avatarView.setCornerRadius(AndroidUtilities.dp(23));
        addView(avatarView, LayoutHelper.createFrame(46, 46, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 13, 6, 13, 6));

        nameView = new TextView(context);
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 72, 10, 72, 0));

        statusView = new TextView(context);
        statusView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setSingleLine(true);
        addView(statusView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 72, 34, 72, 0));
        setWillNotDraw(false);
    }

    /** Moves the name and second line sideways by offset pixels. */
    public void setNameOffset(int offset) {
        nameOffset = offset;
        nameView.setTranslationX(offset);
        statusView.setTranslationX(offset);
    }

    public void setCallMode(boolean callMode) {
        this.callMode = callMode;
        nameView.setVisibility(callMode ? INVISIBLE : VISIBLE);
    }

    /**
     * name and status override the user's own; in call mode the second line is callText. checked
     * and animated are for rows with a check box, which this cell does not have.
     */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status, CharSequence callText, boolean checked, boolean animated) {
        if (user == null) {
            nameView.setText("");
            statusView.setText("");
            avatarView.setImageDrawable2(null);
            return;
        }
        avatarDrawable.setInfo(user);
        avatarView.setAvatar(user, avatarDrawable);
        nameView.setText(name != null ? name : UserObjectUtils.getFullName(user));
        if (callMode && callText != null) {
            statusView.setText(callText);
        } else {
            statusView.setText(status != null ? status : callText != null ? callText : "");
        }
        invalidate();
    }

    /** The width the name takes on screen (measured with the name's paint even while hidden). */
    public int getNameWidth() {
        CharSequence text = nameView.getText();
        return text == null ? 0 : (int) Math.ceil(nameView.getPaint().measureText(text.toString()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDivider) {
            int start = AndroidUtilities.dp(72) + nameOffset;
            canvas.drawLine(LocaleController.isRTL ? 0 : start, getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? start : 0), getMeasuredHeight() - 1, Theme.getDividerPaint(0.5f));
        }
    }
}
