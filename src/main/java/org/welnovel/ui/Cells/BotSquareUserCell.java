/*
 * Shows one bot as a 44dp row: a round avatar, the user's full name, an "@username" label, a
 * verified badge when the user has one, and the bot's slogan on a second line, with a divider
 * under the text. The constructor builds the child views once. setBot fills them from a
 * BotSquareData entry and its TLRPC.User. It compares the entry by reference and does nothing when
 * the same object is passed again.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.BotSquare.db.BotSquareData;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.VerifiedDrawable;
import org.welnovel.ui.MessageTextHelper;

public class BotSquareUserCell extends FrameLayout {

    /**
     * Placeholder image passed to setImageWithThumb. setInfo refills it for each bound user.
     */
    private AvatarDrawable avatarDrawable;
    private BackupImageView avatarView;
    private TextView nameView;
    private TextView usernameView;
    private TextView sloganView;
    private ImageView verifiedView;
    private View divider;

    private BotSquareData bot;

    public BotSquareUserCell(@NonNull Context context) {
        super(context);
        // This container is a FrameLayout with a fixed height of 44dp. Gravity and left margins
        // position the avatar, the text column and the divider inside it.
        FrameLayout linearLayout = new FrameLayout(context);
        addView(linearLayout, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, 44));

        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(16));
        avatarDrawable = new AvatarDrawable();
        // The avatar ends at 46dp (14 margin plus 32 width). The text column and the divider both
        // start at 55dp, which leaves a 9dp gap after the avatar.
        linearLayout.addView(avatarView, LayoutHelper.createFrame(32, 32, Gravity.CENTER_VERTICAL | Gravity.LEFT, 14, 0, 0, 0));

        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(nameLayout, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 55, 0, 0, 0));

        LinearLayout nameAuthorLayout = new LinearLayout(context);
        nameAuthorLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.addView(nameAuthorLayout);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
        nameAuthorLayout.addView(nameView);

        usernameView = new TextView(context);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        usernameView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
        // The name and the username share one horizontal row, with 7.5dp between them.
        nameAuthorLayout.addView(usernameView, LayoutHelper.createLinear(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 7.5f, 0, 0, 0));

        verifiedView = new ImageView(context);
        // The badge follows the username with a 5dp left margin and a 4dp top margin.
        nameAuthorLayout.addView(verifiedView, LayoutHelper.createLinear(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5f, 4, 0, 0));

        sloganView = new TextView(context);
        sloganView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        sloganView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
        nameLayout.addView(sloganView);

        divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        linearLayout.addView(divider, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM, 55, 0, 0, 0));
    }

    public void setBot(BotSquareData bot, TLRPC.User user) {
        // The bot is compared by reference. Rebinding the same object keeps what is on screen,
        // even if that object's fields have changed since.
        if (bot == this.bot)
            return;
        this.bot = bot;
        // The bot is stored before this check. A call with a null user records the bot but leaves
        // every view as it was, and a later call with the same bot returns at the first check.
        if (user == null)
            return;

        avatarDrawable.setInfo(user);
        // Prefer the small avatar, fall back to the big one
        TLRPC.FileLocation photo = user.photo != null ? (user.photo.photo_small != null ? user.photo.photo_small : user.photo.photo_big != null ? user.photo.photo_big : null) : null;
        avatarView.setImageWithThumb(photo, null, avatarDrawable);
        nameView.setText(UserObjectUtils.getFullName(user));
        MessageTextHelper.appendAndSet(new StringBuilder("@"), user.username, usernameView);
        // Setting a null drawable clears the badge for unverified users. Without it, a reused cell
        // could keep the badge from a previous user.
        verifiedView.setImageDrawable(user.verified ? new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable) : null);
        // The slogan comes from the bot entry, not from the user.
        sloganView.setText(bot.getSlogan());
    }
}
