package org.welnovel.ui.moment.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.ActionBar.BaseFragment;

/**
 * Stand-in for the moments feed's ad carousel row (the ad service is not rebuilt, so no ad row is
 * ever filled): it holds the row's view, its listener and the shared scroll/pause state the feed
 * sets, and shows no ad.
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

    public AdCycleViewHolder2(Context context, View itemView, BaseFragment fragment) {
        super(itemView);
    }

    public void setAdListener(AdCycleListener listener) {
        adListener = listener;
    }

    /** No ad is shown: the row stays empty and hidden. */
    public void bind(MomentDM dm, int position) {
        moment = dm;
        itemView.setVisibility(View.GONE);
    }

    public void unbind() {
        moment = null;
        adListener = null;
    }
}
