/*
 * Holds the icon, name and two container views of one mini-program cell. It rounds the icon and
 * sizes the outer container from the screen size.
 */
package org.welnovel.ui.miniProgram.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

public class AppItemViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout itemLayout2;
    RelativeLayout itemLayout;
    BackupImageView icon;
    TextView nameView;

    public AppItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv_img);
        icon.setRoundRadius(AndroidUtilities.dp(60));
        nameView = itemView.findViewById(R.id.tv_name);
        itemLayout = itemView.findViewById(R.id.layoutItem);
        itemLayout2 = itemView.findViewById(R.id.layoutItem2);
        // The display width is split by integer division before widening to double, for example
        // 1080 / 5 = 216. On tablets the container width uses a fifth of the display height
        // instead, and the height is fixed at 70 dp.
        int columns = 5;
        double itemWidth = AndroidUtilities.getDisplaySize().x / columns;
        double itemHeight = AndroidUtilities.isTablet() ? (AndroidUtilities.getDisplaySize().y / columns) : itemWidth;
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams((int) itemHeight, AndroidUtilities.dp(70));
        itemLayout.setLayoutParams(lp1);
    }
}
