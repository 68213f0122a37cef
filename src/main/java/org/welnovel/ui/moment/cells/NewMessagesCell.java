/*
 * A centered rounded pill that announces new messages. It shows an optional small avatar, a
 * localized count and a tinted arrow. Taps on the pill go to a ClickListener that the caller sets.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ThemeDrawables;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class NewMessagesCell extends FrameLayout {
    private final LinearLayout container;

    private final TextView textView;

    private BackupImageView avatarView;

    public NewMessagesCell(@NonNull Context context) {
        super(context);
        // The 5dp bottom padding stays even when the pill is hidden, so the cell still takes up
        // that space.
        setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(5));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The pill is as wide as its content and a fixed 29dp tall, centered horizontally with 4dp
        // above and 5dp below.
        addView(container, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 29f, Gravity.CENTER_HORIZONTAL, 0f, 4f, 0f, 5f));
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is provided by ThemeDrawables for the service-background key, given
        // this drawable and the value 15.
        drawable.setCornerRadius(ThemeDrawables.getCornerRadius(Theme.key_chat_serviceBackground,drawable,15));
        container.setBackground(drawable);
        avatarView = new BackupImageView(context);
        container.addView(avatarView, LayoutHelper.createLinear(24, 24, Gravity.CENTER_VERTICAL, 6, 0, 0, 0));
        avatarView.setRoundRadius(AndroidUtilities.dp(24));
        textView = new TextView(context);
        container.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 20, 0, 10, 0));
        // This placeholder text shows until setCount replaces it.
        textView.setText("There are some messages");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        Drawable mCropRight = Theme.getTintedDrawable(context, R.drawable.video_cropright, Theme.getColor(Theme.key_chat_serviceText));
        // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to its
        // intrinsic size first.
        mCropRight.setBounds(0, 0, mCropRight.getIntrinsicWidth(), mCropRight.getIntrinsicHeight());
        textView.setCompoundDrawables(null,null,mCropRight,null);
        textView.setCompoundDrawablePadding(AndroidUtilities.dpPx(10));
        // Only the pill reacts to taps, not the padding around it. The null check covers taps that
        // come before setClickListener, or after it was given null.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onClick();
            }
        });
    }

    private ClickListener listener;

    public void setUser(TLRPC.User user){
        // With a null user the avatar is hidden, but the text keeps its 20dp start margin.
        if(user==null){
            avatarView.setVisibility(GONE);
            return;
        }
        avatarView.setVisibility(VISIBLE);
        TLRPC.FileLocation photoPath = UserObjectUtils.getUserPhoto(user, false);
        AvatarDrawable avatarDrawable = new AvatarDrawable(user,true,true);
        avatarView.setImageWithThumb(photoPath, "24_24", avatarDrawable);
    }

    public void setContainerVisible(boolean visible){
        container.setVisibility(visible?VISIBLE:GONE);
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setCount(int count){
        // The localized NewMessages string must hold one integer placeholder to receive the count.
        textView.setText(String.format(LocaleController.getString("NewMessages", R.string.NewMessages), count));
    }

    public interface ClickListener{

        void onClick();
    }
}
