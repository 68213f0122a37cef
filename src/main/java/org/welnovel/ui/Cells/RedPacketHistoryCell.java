/*
 * Renders one row of a red packet history list. The left side shows either an avatar or a centered
 * count, plus a title and a formatted time. The right side shows two amount lines and an optional
 * best luck badge. The constructor builds the whole view tree once, and bind fills it for one
 * record. bind switches between a user layout and a summary layout by moving the text column's
 * left margin and toggling avatar and count visibility. hideSecondaryAmount and reset toggle the
 * second amount line, which bind never changes. setDividerVisible sets the flag that onMeasure
 * reads to choose a fixed row height.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.time.TimeFormatter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.CellStyler;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class RedPacketHistoryCell extends FrameLayout {

    private final AvatarDrawable avatarDrawable;
    private final BackupImageView avatarImage;
    private final LinearLayout textContainer;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView countView;
    private final TextView bestLuckView;
    private final TextView primaryAmountView;
    private final TextView secondaryAmountView;
    private final View dividerView;
    /**
     * Mirrors the divider's visibility so onMeasure can pick the height without asking the view;
     * it starts true to match the divider being visible after construction.
     */
    private boolean dividerVisible = true;

    public RedPacketHistoryCell(@NonNull Context context) {
        super(context);

        // FrameLayout skips drawing by default; clearing that flag lets this view's own draw pass
        // run.
        setWillNotDraw(false);

        avatarDrawable = new AvatarDrawable();
        avatarImage = new BackupImageView(context);
        // A 19 dp radius on a 37 dp square image makes the avatar round.
        avatarImage.setRoundRadius(AndroidUtilities.dp(19));
        addView(avatarImage, LayoutHelper.createFrame(37, 37, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));

        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        // 67 dp matches the user layout; bind rewrites this margin for every record.
        addView(textContainer, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 67, 0, 0, 0));

        titleView = new TextView(context);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(Theme.getColor("key_global_general_text_color"));

		timeView = CellFactory.createTextView(textContainer, titleView,
				LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0,
						100, 5), context);
        timeView.setTextColor(Theme.getColor("key_global_hint_text_color"));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textContainer.addView(timeView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));

        countView = new TextView(context);
        CellStyler.applyTextStyle(countView, TypedValue.COMPLEX_UNIT_DIP, 12, "key_global_general_text_color");
        // Centered in the whole row, so the count sits mid-row whatever the width of the text
        // column.
        addView(countView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout amountContainer = new LinearLayout(context);
        amountContainer.setOrientation(LinearLayout.VERTICAL);
        amountContainer.setGravity(Gravity.RIGHT);
		addView(amountContainer,
        		LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));

        bestLuckView = new TextView(context);
        bestLuckView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        bestLuckView.setTextColor(Theme.getColor("key_rpm_best_luck_color"));
        bestLuckView.setText(LocaleController.getString("BestLuckText", R.string.BestLuckText));
        bestLuckView.setCompoundDrawablePadding(AndroidUtilities.dp(3));
        bestLuckView.setCompoundDrawablesWithIntrinsicBounds(Theme.bestLuckDrawable, null, null, null);
        // Stays hidden until bind receives a best luck record.
        bestLuckView.setVisibility(GONE);
        primaryAmountView = CellFactory.createTextView(amountContainer, bestLuckView,
				LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0,
						3), context);
        CellStyler.applyTextStyle(primaryAmountView, TypedValue.COMPLEX_UNIT_DIP, 12, "key_global_general_text_color");
        amountContainer.addView(primaryAmountView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 0, 0, 0, 3));

        secondaryAmountView = new TextView(context);
        CellStyler.applyTextStyle(secondaryAmountView, TypedValue.COMPLEX_UNIT_DIP, 11, "key_global_hint_label_text_color");
        amountContainer.addView(secondaryAmountView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT));

        dividerView = new View(context);
        dividerView.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        // Full-width line pinned to the bottom edge, whose presence onMeasure accounts for in the
        // row height.
        addView(dividerView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    public void hideSecondaryAmount() {
    	secondaryAmountView.setVisibility(GONE);
	}

    /** Shows the secondary amount again, the one state bind leaves as it is. */
    public void reset() {
        secondaryAmountView.setVisibility(VISIBLE);
    }

    /**
     * Fills the cell for one record and relies on textContainer already holding FrameLayout
     * params, which the constructor's addView gives it. Avatar, count, title, margin and badge are
     * set on both branches, so a recycled cell does not keep those from the previous record.
     */
    public void bind(final int account, final int rpType, final int rpmType, final int amountMode, final int userId, final String coinText, final String legalText, final String countText, final long time, final boolean isBestLuck) {
    	FrameLayout.LayoutParams textContainerParams = (FrameLayout.LayoutParams) textContainer.getLayoutParams();

    	if (isBestLuck) {
    		bestLuckView.setVisibility(VISIBLE);
		} else {
    		bestLuckView.setVisibility(GONE);
		}

    	// Type 0 shows the receiving user; other types show a packet summary with a count
    	if (rpType == 0) {
    		avatarImage.setVisibility(VISIBLE);
    		TLRPC.User user = MessagesController.getInstance(account).getUser(userId);
    		avatarDrawable.setInfo(user);
			// Prefers the small photo and falls back to the big one; with no user or no photo it
			// stays null and only avatarDrawable is passed as the placeholder.
			TLRPC.FileLocation photo = null;
			if (user != null) {
				if (user.photo != null) {
					if (user.photo.photo_small != null) {
						photo = user.photo.photo_small;
					} else if (user.photo.photo_big != null) {
						photo = user.photo.photo_big;
					}
				}
			}
			avatarImage.setImageWithThumb(photo, "37_37", avatarDrawable);

    		// 67 = 20 dp avatar margin + 37 dp avatar width + 10 dp gap, so the text starts just
    		// right of the avatar.
    		textContainerParams.leftMargin = AndroidUtilities.dp(67);
    		countView.setVisibility(GONE);

    		String suffix = "";
			// Lucky packets add the localized Luck word in parentheses after the user's name.
			if (rpmType == 3) {
				suffix = " (" + LocaleController.getString("Luck", R.string.Luck) + ")";
			}

			titleView.setText(UserObjectUtils.getFullName(user) + suffix);
		} else {
			avatarImage.setVisibility(GONE);
			countView.setVisibility(VISIBLE);
			countView.setText(countText);
    		// With the avatar gone, the text column moves to the avatar's own 20 dp margin.
    		textContainerParams.leftMargin = AndroidUtilities.dp(20);

			String title;
			// rpmType 3 is titled lucky, 4 exclusive, and any other value falls back to the common
			// title.
			if (rpmType == 3) {
				title = LocaleController.getString("LuckRedpacket", R.string.LuckRedpacket);
			} else if (rpmType == 4) {
				title = LocaleController.getString("CurrentExclusiveType", R.string.CurrentExclusiveType);
			} else {
				title = LocaleController.getString("CommenRedpacket", R.string.CommenRedpacket);
			}
			titleView.setText(title);
		}

		// The params were changed in place, so they are set again to make the new margin take
		// effect.
		textContainer.setLayoutParams(textContainerParams);
        requestLayout();

    	try {
            // Formats with a fixed day/month and 24-hour pattern in the US locale; if formatting
            // throws, the error is logged and timeView keeps whatever text it had before.
            timeView.setText(TimeFormatter.create("dd/MM HH:mm", Locale.US).format(time));
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.v("Red packet history time resolution failed");
        }

        // Mode 1 puts the coin amount first and the legal amount second; every other mode swaps
        // them.
        if (amountMode == 1) {
            primaryAmountView.setText(coinText);
            secondaryAmountView.setText(legalText);
        } else {
            primaryAmountView.setText(legalText);
            secondaryAmountView.setText(coinText);
        }
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        if (visible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent pass measures the children and width first, and only the height is then
        // overridden with a fixed value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One extra dp of height when the bottom divider is shown
        if (dividerVisible) {
            setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(61));
        } else {
            setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(60));
        }
    }

}
