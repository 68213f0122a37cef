package org.welnovel.ui.moment.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The moments feed's ad row: the first ad of the row's group (who posts it, its text, an "Ad"
 * mark), a tap on it opening the ad and its Close control closing it, through the listener; it
 * holds the shared scroll/pause state the feed sets.
 */
public class AdCycleViewHolder2 extends RecyclerView.ViewHolder {

    /** The feed list's scroll state; carousels do not advance while the list moves. */
    public static int scrollState;
    /** Set while the feed is paused; carousels do not advance then. */
    public static boolean paused;

    public interface AdCycleListener {
        void onAdClick(AdDetailInfo adDetailInfo);

        void onAdTitleClick(AdDetailInfo adDetailInfo);

        void onAdImageClick(AdDetailInfo adDetailInfo);

        void onAdButtonClick(AdDetailInfo adDetailInfo);
    }

    private AdCycleListener adListener;
    private MomentDM moment;

    private final TextView nameView;
    private final TextView textView;

    public AdCycleViewHolder2(Context context, View itemView, BaseFragment fragment) {
        super(itemView);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(16);
        content.setPadding(pad, pad / 2, pad, pad / 2);
        nameView = new TextView(context);
        nameView.setTextSize(16);
        textView = new TextView(context);
        TextView mark = new TextView(context);
        mark.setText(LocaleController.getString("AdMark", R.string.AdMark));
        content.addView(nameView);
        content.addView(textView);
        content.addView(mark);
        ((ViewGroup) itemView).addView(content);
        TextView close = new TextView(context);
        close.setText(LocaleController.getString("Close", R.string.Close));
        close.setPadding(pad, pad / 2, pad, pad / 2);
        ((ViewGroup) itemView).addView(close, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        close.setOnClickListener(v -> {
            if (adListener != null && moment != null && moment.getAdCycleDetailInfo() != null && !moment.getAdCycleDetailInfo().isEmpty()) {
                adListener.onAdClick(moment.getAdCycleDetailInfo().get(0));
            }
        });
        itemView.setOnClickListener(v -> {
            if (adListener != null && moment != null && moment.getAdCycleDetailInfo() != null && !moment.getAdCycleDetailInfo().isEmpty()) {
                adListener.onAdTitleClick(moment.getAdCycleDetailInfo().get(0));
            }
        });
    }

    public void setAdListener(AdCycleListener listener) {
        adListener = listener;
    }

    /** Shows the first ad of the moment's group; a row without ads stays hidden. */
    public void bind(MomentDM dm, int position) {
        moment = dm;
        if (dm == null || dm.getAdCycleDetailInfo() == null || dm.getAdCycleDetailInfo().isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        AdDetailInfo ad = dm.getAdCycleDetailInfo().get(0);
        nameView.setText(ad.getNickName());
        textView.setText(ad.getText());
        itemView.setVisibility(View.VISIBLE);
    }

    public void unbind() {
        moment = null;
        adListener = null;
    }
}
