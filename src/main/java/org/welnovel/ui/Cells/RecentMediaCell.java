/*
 * Lays out two equal-width tiles side by side, labelled with the recent photos and recent videos
 * titles, and reports a tap on either one as its index to a single listener. The tiles are plain
 * white-text views on a dark rounded background.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/** The two tiles above the albums: the recent photos (position 0) and the recent videos (1). */
public class RecentMediaCell extends LinearLayout {

    public interface OnRecentClickListener {
        void onClick(int position);
    }

    private OnRecentClickListener listener;

    public RecentMediaCell(Context context, boolean allowGifs) {
        super(context);
        setOrientation(HORIZONTAL);
        String[] titles = {
                LocaleController.getString("RecentPhotos", R.string.RecentPhotos),
                LocaleController.getString("RecentVideos", R.string.RecentVideos)
        };
        for (int a = 0; a < titles.length; a++) {
            // A final copy of the loop index for the click lambda: tile 0 reports 0 and tile 1
            // reports 1.
            final int position = a;
            TextView tile = new TextView(context);
            tile.setText(titles[a]);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tile.setTextColor(0xffffffff);
            tile.setGravity(Gravity.CENTER);
            tile.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), 0xff333333));
            // The listener is looked up on each tap, so it may be set after construction. Taps
            // with no listener are ignored.
            tile.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(position);
                }
            });
            // Width 0 with weight 1 splits the row equally between the two tiles. Each tile is
            // 74dp tall with 5dp margins on every side.
            addView(tile, LayoutHelper.createLinear(0, 74, 1f, 5, 5, 5, 5));
        }
    }

    public void setOnRecentClickListener(OnRecentClickListener listener) {
        this.listener = listener;
    }
}
