/*
 * Builds a small menu tile: an optional icon stacked above a centred 12dp white label, both held
 * in a vertical LinearLayout centred in the frame. The icon starts hidden and only the two
 * setIconAndText methods reveal it, so a tile given only setLabelText shows text alone.
 */
package org.welnovel.ui.myviews.slidelayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;

public class MenuItemView extends FrameLayout {
    private ImageView icon;
    private TextView label;

    public MenuItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LinearLayout contentWrapper = new LinearLayout(getContext());
        contentWrapper.setOrientation(LinearLayout.VERTICAL);
        contentWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
        // Wrap-content params with centre gravity keep the icon-and-label group in the middle of
        // whatever size the parent gives the tile.
        LayoutParams contentWrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(contentWrapper, contentWrapperParams);

        icon = new ImageView(getContext());
        // The 5dp bottom padding is the gap between icon and label.
        icon.setPadding(0, 0, 0, AndroidUtilities.dp(5));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        contentWrapper.addView(icon);
        // GONE rather than INVISIBLE, so a text-only tile reserves no space for the icon or its
        // padding.
        icon.setVisibility(GONE);

        label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFFFFFFFF);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        contentWrapper.addView(label,labelParams);
    }

    public void setIconAndText(Drawable img, String matterContentType) {
        icon.setVisibility(VISIBLE);
        icon.setImageDrawable(img);
        label.setText(matterContentType);
    }

    /**
     * Like setIconAndText, but also replaces the default white text colour, which then stays for
     * later setLabelText calls.
     */
    public void setIconAndTextColor(Drawable img, String matterContentType, int color) {
        icon.setVisibility(VISIBLE);
        icon.setImageDrawable(img);
        label.setText(matterContentType);
        label.setTextColor(color);
    }

    public void setLabelText(String matterContentType) {
        label.setText(matterContentType);
    }
}
