/*
 * Builds one comment row in code: a round 28dp avatar at the left, and to its right a vertical
 * column with a name line that has the date pinned to the right, then the comment text below it.
 * The constructor creates and styles each child once and keeps references to them. Callers then
 * fill the row through the setters, which leave a view unchanged when given null, and can reach
 * the child views through the getters. Text sizes come from dimension resources and colors from
 * theme keys, both read once at construction.
 */
package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;


public class CommentItemView extends FrameLayout {

    private BackupImageView avatarView;
    private TextView nameView;
    private TextView dateView;
    private SpannableTextView contentView;

    private Context context;

    public CommentItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        // Left padding is 5dp and top and bottom are 3dp. There is no right padding, so the date's
        // own 5dp right margin is the only gap at the right edge.
        setPadding(AndroidUtilities.dp(5), AndroidUtilities.dp(3), AndroidUtilities.dp(0),
                AndroidUtilities.dp(3));
        avatarView = new BackupImageView(context);
        addView(avatarView, LayoutHelper.createFrame(28, 28, Gravity.LEFT, 0, 4, 0, 4));
        // The corner radius is half the 28dp size, so the avatar is drawn round.
        avatarView.setRoundRadius(AndroidUtilities.dp(14));
        // content
        LinearLayout content = new LinearLayout(context);
        // The 35dp left margin clears the 28dp avatar and leaves a 7dp gap before the text column.
        addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 35, 0, 0, 0));
        content.setOrientation(LinearLayout.VERTICAL);

        // name & date
        FrameLayout nameLayout = new FrameLayout(context);
        // Name and date share one FrameLayout so the date can sit at the right of the same line
        // the name starts on.
        content.addView(nameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        nameView = new TextView(context);
        nameView.setEllipsize(TextUtils.TruncateAt.END);// ellipsize
        // One line with end ellipsis keeps a long name on a single row. Both views are
        // wrap-content in the same frame, so a long name can still run under the date.
        nameView.setLines(1);
        nameLayout.addView(nameView,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 2, 0, 0));
        // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling the
        // size a second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
                R.dimen.px24));
        nameView.setTextColor(Theme.getColor("moment_commentNameColor"));

        dateView = new TextView(context);
        nameLayout.addView(dateView,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT, 0, 2, 5, 0));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
                R.dimen.px22));
        dateView.setTextColor(Theme.getColor("moment_dateTextColor"));
        // comment content
        contentView = new SpannableTextView(context);
        content.addView(contentView,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                        Gravity.LEFT, 0, 2, 0, 0));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
                R.dimen.px24));
        // Keeps the comment text out of focus handling.
        contentView.setFocusable(false);
        contentView.setTextColor(Theme.getColor("moment_commentContentColor"));
    }

    public BackupImageView getAvatarView() {
        return avatarView;
    }

    public SpannableTextView getContentView() {
        return contentView;
    }

    public TextView getNameView() {
        return nameView;
    }

    /**
     * Does nothing for a null user. With no photo, photo stays null and the AvatarDrawable built
     * from the user is what is passed for display. Otherwise the small photo is requested with the
     * "50_50" filter and the drawable passed alongside it.
     */
    public void setAvatarUser(final TLRPC.User user) {
        if (user != null) {
            TLRPC.FileLocation photo = null;
            if (user.photo != null) {
                photo = user.photo != null ? user.photo.photo_small : null;
            }
            AvatarDrawable avatarDrawable = new AvatarDrawable(user, false, true);
            avatarView.setImageWithThumb(photo, "50_50", avatarDrawable);
        }
    }

    /**
     * A null builder leaves the previous text in place.
     */
    public void setContentText(SpannableStringBuilder stringBuilder) {
        if (stringBuilder != null) {
            contentView.setText(stringBuilder);
        }
    }

    /**
     * The date is in seconds. Multiplying by 1000L turns it into milliseconds for the formatter
     * and keeps the product in long, e.g. 1700000000 becomes 1700000000000.
     */
    public void setDate(long date) {
        dateView.setText(LocaleController.getInstance().dateFormatter.format(date * 1000L));
    }

    public void setNameText(SpannableStringBuilder nameSpan) {
        if (nameSpan != null) {
            nameView.setText(nameSpan);
        }
    }

    /**
     * Only 1 hides the text, and GONE means it takes no space. 0 and every other value show it.
     */
    public void setContentVisibility(int byteIsDel) {
        if (byteIsDel == 1) {
            contentView.setVisibility(View.GONE);
        } else if (byteIsDel == 0) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
