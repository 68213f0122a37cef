/*
 * A 64dp pick-list row of avatar, title and status whose layout is mirrored for right-to-left
 * locales at construction by swapping gravities and start and end margins. The check box exists
 * only when the cell is built with needCheck, so setChecked does nothing otherwise. setChat stores
 * the chat, refreshes the avatar drawable and shows the name and status texts the caller supplies,
 * which the cell does not compute.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A group in a pick list: its avatar, title and a subtitle (its member count), with a check box
 * when the list picks several.
 */
public class ChatCell extends FrameLayout {

    /**
     * A plain ImageView that draws the cell's own AvatarDrawable, which setChat refills.
     */
    private final android.widget.ImageView avatarView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameView;
    private final TextView statusView;
    /**
     * Stays null unless the constructor got needCheck.
     */
    private GeneralCheckBox checkBox;
    private TLRPC.Chat chat;

    public ChatCell(Context context, boolean needCheck) {
        super(context);
        avatarView = new android.widget.ImageView(context);
        avatarView.setImageDrawable(avatarDrawable);
        // With a 9dp top margin, the 46dp avatar leaves 9dp below it in the 64dp row (9 + 46 + 9),
        // so it sits vertically centered.
        addView(avatarView, LayoutHelper.createFrame(46, 46, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 14, 9, 14, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // The 72dp start inset is the avatar's 14dp margin plus 46dp plus a 12dp gap. The 48dp end
        // inset clears the 22dp check box and its 16dp margin. Both insets swap sides in
        // right-to-left locales.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, LocaleController.isRTL ? 48 : 72, 10, LocaleController.isRTL ? 72 : 48, 0));

        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        statusView.setSingleLine(true);
        statusView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // Placed 35dp from the top, under the name, which starts at 10dp.
        addView(statusView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, LocaleController.isRTL ? 48 : 72, 35, LocaleController.isRTL ? 72 : 48, 0));

        if (needCheck) {
            checkBox = new GeneralCheckBox(context);
            // Placed on the side opposite the avatar, inside the 48dp end inset kept free by the
            // texts.
            addView(checkBox, LayoutHelper.createFrame(22, 22, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
        }
    }

    public void setChat(TLRPC.Chat chat, CharSequence name, CharSequence status) {
        this.chat = chat;
        avatarDrawable.setInfo(chat);
        // The ImageView keeps the same drawable instance, so it must be redrawn to show the new
        // avatar info.
        avatarView.invalidate();
        nameView.setText(name);
        statusView.setText(status);
    }

    /** The chat the row shows. */
    public Object getObject() {
        // Returns null before setChat is called.
        return chat;
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checkBox != null) {
            checkBox.setChecked(checked, animated);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken exactly from the parent's spec, and the height is forced to 64dp
        // whatever the parent asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }
}
