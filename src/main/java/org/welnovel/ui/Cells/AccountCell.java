package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * One logged-in account in an account list: its avatar and name, with a check on the account in
 * use.
 */
public class AccountCell extends FrameLayout {

    private final BackupImageView avatarView;
    private final TextView nameView;
    private final ImageView checkView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();

    public AccountCell(Context context) {
        super(context);
        avatarView = new BackupImageView(context);
        avatarView.setCornerRadius(AndroidUtilities.dp(20));
        addView(avatarView, LayoutHelper.createFrame(40, 40, Gravity.START | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        addView(nameView, LayoutHelper.createFrame(-1, -1, Gravity.START, 68, 0, 52, 0));

        checkView = new ImageView(context);
        checkView.setImageResource(R.drawable.round_check2);
        addView(checkView, LayoutHelper.createFrame(24, 24, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    public void setAccount(int account) {
        TLRPC.User user = UserConfig.getInstance(account).getCurrentUser();
        if (user != null) {
            avatarDrawable.setInfo(user);
            nameView.setText(UserObjectUtils.getFullName(user));
            avatarView.setImageWithThumb(UserObjectUtils.getUserPhoto(user, false), "50_50", avatarDrawable);
        } else {
            nameView.setText("");
            avatarView.setImageDrawable2(avatarDrawable);
        }
        checkView.setVisibility(account == UserConfig.selectedAccount ? VISIBLE : INVISIBLE);
    }
}
