/*
 * Lays out a row of fixed height in a FrameLayout: a 37dp avatar, then the name above a smaller
 * gray status line, mirrored for right-to-left locales. The options button and the long press
 * exist only when the constructor is asked for options, and both report through the one delegate.
 * setData fills the row from a user; setNickname, called after it, can then replace the name.
 */
package org.welnovel.ui.chat.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A group member's row: avatar, name (or the member's group nickname) and a status line, with an
 * options button when the viewer may act on the member. The delegate hears a tap on the button
 * (click true) and is asked on a long press whether the member has actions (click false).
 */
public class UserCell extends FrameLayout {

    /**
     * For a long press the return value decides whether the press is consumed; for a button tap it
     * is ignored.
     */
    public interface UserCellClickListener {
        boolean onClick(UserCell userCell, boolean click);
    }

    private final BackupImageView avatarView;
    private final AvatarDrawable avatarDrawable;
    private final SimpleTextView nameView;
    private final SimpleTextView statusView;
    /**
     * Stays null when the row was built without options.
     */
    private ImageView optionsButton;
    private UserCellClickListener delegate;
    /**
     * 0 means the 58dp default.
     */
    private int fixedHeight;
    private int chatId;

    public UserCell(Context context, int padding, boolean needOptions) {
        super(context);
        // Left-aligned, or right-aligned in right-to-left locales; the margins below swap the same
        // way.
        int gravity = (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(15));
        avatarView = new BackupImageView(context);
        // 37dp square, 20dp plus padding from the start edge, vertically centred.
        addView(avatarView, LayoutHelper.createFrame(37, 37, gravity | Gravity.CENTER_VERTICAL, 20 + padding, 0, 0, 0));

        nameView = new SimpleTextView(context, null);
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameView.setTextSize(15);
        nameView.setGravity(gravity | Gravity.TOP);
        // Starts 68dp plus padding from the start edge, past the avatar, and leaves 48dp at the
        // end, the width of the options button.
        addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 21, gravity | Gravity.TOP, LocaleController.isRtl ? 48 : 68 + padding, 3.5f, LocaleController.isRtl ? 68 + padding : 48, 0));

        statusView = new SimpleTextView(context, null);
        statusView.setTextSize(12);
        statusView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        statusView.setGravity(gravity | Gravity.TOP);
        // Same side margins as the name, placed 24dp from the top so it sits under the name.
        addView(statusView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 20, gravity | Gravity.TOP, LocaleController.isRtl ? 48 : 68 + padding, 24, LocaleController.isRtl ? 68 + padding : 48, 0));

        if (needOptions) {
            optionsButton = new ImageView(context);
            optionsButton.setScaleType(ImageView.ScaleType.CENTER);
            optionsButton.setImageResource(R.drawable.ic_ab_other);
            optionsButton.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onClick(UserCell.this, true);
                }
            });
            // Placed at the end edge, opposite the avatar.
            addView(optionsButton, LayoutHelper.createFrame(48, 48, (LocaleController.isRtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
            // Without a delegate the long press is not consumed.
            setOnLongClickListener(v -> delegate != null && delegate.onClick(UserCell.this, false));
        }
    }

    public void setDelegate(UserCellClickListener delegate) {
        this.delegate = delegate;
    }

    /** The row's height in pixels (58dp unless set). */
    public void setHeight(int height) {
        fixedHeight = height;
        requestLayout();
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    /** A null name shows the user's full name; the status line shows status as given. */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status) {
        // A null user clears both texts and the avatar.
        if (user == null) {
            nameView.setText("");
            statusView.setText("");
            avatarView.setImageDrawable2(null);
            return;
        }
        avatarDrawable.setInfo(user);
        avatarView.setAvatar(user, avatarDrawable);
        // For example, a null name with a given status shows the user's full name over that
        // status; a null status shows an empty line.
        nameView.setText(name != null ? name : UserObjectUtils.getFullName(user));
        statusView.setText(status != null ? status : "");
    }

    /** The member's nickname in this group, shown in place of the name. */
    public void setNickname(String nickname) {
        // A null or empty nickname keeps the name that setData put there.
        if (!TextUtils.isEmpty(nickname)) {
            nameView.setText(nickname);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are exact: the full given width, and fixedHeight or 58dp when none is set.
        int height = fixedHeight > 0 ? fixedHeight : AndroidUtilities.dp(58);
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean hasOverlappingRendering() {
        // The row declares no overlapping rendering, so Android can apply alpha to it without
        // drawing it to an offscreen buffer first.
        return false;
    }
}
