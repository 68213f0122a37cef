/*
 * A row 48dp tall, plus one pixel when a divider is requested, with a square check box, a 36dp
 * round avatar and a one-line user name, mirrored for RTL. setUser binds a user, sets the check
 * state without animation and sets the divider flag. The other methods read or change the check
 * box and the name colour. The check flag given to the constructor picks the name colour key and
 * is also passed to CheckBoxSquare.
 */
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
import org.welnovel.messenger.ContactsController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.CheckBoxSquare;
import org.welnovel.ui.components.LayoutHelper;

public class UserCheckCell extends FrameLayout {

    private BackupImageView avatarView;
    private AvatarDrawable avatarDrawable;
    private TextView nameView;
    private CheckBoxSquare checkBox;
    /**
     * Controls both whether the bottom line is drawn and whether the extra pixel is added to the
     * height.
     */
    private boolean needDivider;

    private TLRPC.User user;

    public UserCheckCell(Context context, boolean check) {
        super(context);

        nameView = new TextView(context);
        nameView.setTextColor(Theme.getColor(check ? "dialogTextBlack" : "windowBackgroundWhiteBlackText"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The name fills the row but is inset 94dp on the start side, past the check box at 17dp
        // and the avatar at 48dp.
        addView(nameView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 17 : 94, 0, LocaleController.isRTL ? 94 : 17, 0));

        avatarDrawable = new AvatarDrawable();

        avatarView = new BackupImageView(context);
        // A 36 radius on a 36dp view makes it fully round.
        avatarView.setRoundRadius(AndroidUtilities.dp(36));
        // A 6dp top margin with a 36dp height leaves 6dp below in the 48dp row, so the avatar is
        // centred.
        addView(avatarView, LayoutHelper.createFrame(36, 36, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 48, 6, 48, 0));

        checkBox = new CheckBoxSquare(context, check);
        // 15 + 18 + 15 = 48, so the check box is also vertically centred.
        addView(checkBox, LayoutHelper.createFrame(18, 18, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 17, 15, LocaleController.isRTL ? 17 : 0, 0));
    }

    public CheckBoxSquare getCheckBox() {
        return checkBox;
    }

    public TLRPC.User getUser() {
        return user;
    }

    public TextView getNameView() {
        return nameView;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public void setNameColor(int color) {
        nameView.setTextColor(color);
    }

    /**
     * The user's fields are read directly, so u must not be null. The check state is set without
     * animation, so rebinding a reused row shows no transition.
     */
    public void setUser(TLRPC.User u, boolean checked, boolean divider) {
        user = u;

        nameView.setText(ContactsController.getUserDisplayName(u.first_name, u.last_name));
        checkBox.setChecked(checked, false);

        avatarDrawable.setInfo(user);
        // Only photo_small is used, with the "50_50" filter. A user with no photo shows only
        // avatarDrawable.
        TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
        avatarView.setImageWithThumb(photo, "50_50", avatarDrawable);

        needDivider = divider;
        // When no divider is needed, onDraw is skipped completely.
        setWillNotDraw(!needDivider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is drawn at height - 1, the pixel that onMeasure adds when the divider is on.
        if (needDivider)
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
    }

    /**
     * The width is taken from the spec's size. The height is 48dp, plus 1px when a divider is
     * drawn; both are passed as exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
