/*
 * A settings-style row, exactly 48dp tall plus one pixel when it draws a bottom divider. It shows
 * a one-line title at the start and, at the end, either a round count badge or a 28dp avatar or
 * icon, both placed in the same spot. Each setter picks which end view shows and whether the
 * divider is drawn. It also toggles willNotDraw, so onDraw runs only when there is a line to
 * paint. In right-to-left locales the title and the end views swap sides.
 */
package org.welnovel.ui.moment.cells;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class UserInfoCell extends FrameLayout {

    private TextView titleView;
    private TextView badgeView;
    private BackupImageView avatarView;
    private boolean drawDivider;

    public UserInfoCell(Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // These calls together keep the title to one line, with an ellipsis at the end when it is
        // cut.
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The title fills the whole cell apart from 17dp side margins. The badge and the avatar
        // are laid over its end side rather than taking width away from it.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT :
                Gravity.LEFT) | Gravity.TOP, 17, 0, 17, 0));

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        badgeView.setLines(1);
        badgeView.setMaxLines(1);
        badgeView.setSingleLine(true);
        badgeView.setEllipsize(TextUtils.TruncateAt.END);
        badgeView.setBackgroundResource(R.drawable.unread_shape2);
        badgeView.setGravity(Gravity.CENTER);
        addView(badgeView, LayoutHelper.createFrame(20, 20, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 17,
                0, 17, 0));

        avatarView = new BackupImageView(context);
        // INVISIBLE keeps the avatar's layout slot while it is hidden. setUser and setTextWithIcon
        // make it visible.
        avatarView.setVisibility(View.INVISIBLE);
        avatarView.setRoundRadius(AndroidUtilities.dp(14));
        addView(avatarView, LayoutHelper.createFrame(28, 28, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 17,
                0, 17, 0));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getBadgeView() {
        return badgeView;
    }

    /**
     * The badge's visibility is left as it was, so a badge shown earlier stays in the same end
     * spot as the avatar.
     */
    public void setUser(String str, TLRPC.User user, boolean needDivider) {
        titleView.setText(str);
        TLRPC.FileLocation photo = null;
        if (user != null && user.photo != null) {
            photo = user.photo.photo_small;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, false, true);
        avatarView.setImageWithThumb(photo, "50_50", avatarDrawable);
        avatarView.setVisibility(View.VISIBLE);

        drawDivider = needDivider;
        // With no divider, willNotDraw lets the framework skip onDraw for this row.
        setWillNotDraw(!drawDivider);
    }

    public void setAvatarVisible(boolean visible) {
        this.avatarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With an animator list, alpha animations are added to it for the caller to start. With null,
     * the alpha is set at once. A badge or avatar that is not visible at this call keeps its old
     * alpha: for example, if it was dimmed to 0.5 while visible, it stays at 0.5 when shown again
     * after the row is enabled.
     */
    public void setEnabledAnimated(boolean enabled, ArrayList<Animator> animators) {
        setEnabled(enabled);
        if (animators != null) {
            animators.add(ObjectAnimator.ofFloat(titleView, "alpha", enabled ? 1.0f : 0.5f));
            if (badgeView.getVisibility() == VISIBLE) {
                animators.add(ObjectAnimator.ofFloat(badgeView, "alpha", enabled ? 1.0f : 0.5f));
            }
            if (avatarView.getVisibility() == VISIBLE) {
                animators.add(ObjectAnimator.ofFloat(avatarView, "alpha", enabled ? 1.0f : 0.5f));
            }
        } else {
            titleView.setAlpha(enabled ? 1.0f : 0.5f);
            if (badgeView.getVisibility() == VISIBLE) {
                badgeView.setAlpha(enabled ? 1.0f : 0.5f);
            }
            if (avatarView.getVisibility() == VISIBLE) {
                avatarView.setAlpha(enabled ? 1.0f : 0.5f);
            }
        }
    }

    public void setTextOnly(String text, boolean divider) {
        titleView.setText(text);
        badgeView.setVisibility(INVISIBLE);
        avatarView.setVisibility(INVISIBLE);

        drawDivider = divider;
        setWillNotDraw(!drawDivider);
    }

    public void setTextWithIcon(String text, int icon, boolean divider) {
        titleView.setText(text);
        badgeView.setVisibility(INVISIBLE);
        // An icon id of 0 means no icon, so the end slot is left empty.
        if (icon != 0) {
            avatarView.setVisibility(VISIBLE);
            avatarView.setImageResource2(icon);
        } else {
            avatarView.setVisibility(INVISIBLE);
        }

        drawDivider = divider;
        setWillNotDraw(!drawDivider);
    }

    public void setTextWithValue(String text, String value, boolean divider) {
        titleView.setText(text);
        avatarView.setVisibility(INVISIBLE);
        // A null value hides the badge. An empty string still shows the badge background with no
        // text.
        if (value != null) {
            badgeView.setText(value);
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(INVISIBLE);
        }

        drawDivider = divider;
        setWillNotDraw(!drawDivider);
        // The divider flag changes the measured height by one pixel, so a new layout pass is
        // requested here.
        requestLayout();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBadgeColor(int color) {
        badgeView.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // The line runs along the bottom pixel row and is inset by the horizontal padding. It
            // sits in the extra pixel that onMeasure adds for it.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width is forced as exact. The height is always 48dp plus 1px with a
        // divider, whatever the parent asks. For example, at density 3 the row is 144px tall, or
        // 145px with a divider.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
