/*
 * Shows mini programs as icon-and-name cells, copying the given list into its own and offsetting
 * positions by a static header count. Every position reports TYPE_ITEM, so each row is built as an
 * AppItemViewHolder. The adapter can observe two reset notifications, each of which sets
 * headerCount back to 0.
 */
package org.welnovel.ui.miniProgram.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.miniProgram.MiniProgramInfo;

public class MiniProgramListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        NotificationCenter.NotificationCenterDelegate {

    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_ITEM = 1;  //说明是不带有header和footer的
    /**
     * Static, so it is shared by every instance of this adapter. Items are read at position -
     * headerCount; for example, with 1 header, row 3 shows dataList index 2.
     */
    public static int headerCount = 0;
    private final List<MiniProgramInfo> dataList = new ArrayList<>();
    /**
     * -1 means keep the text color from the layout; any other value is applied to every bound
     * name.
     */
    private int textColor = -1;

    public void unregisterNotifications() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.miniProgramGlobalReset);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.miniProgramAccountReset);
    }

    public void registerNotifications() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.miniProgramGlobalReset);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.miniProgramAccountReset);
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen until setDatas is
     * called again.
     */
    public void setDatas(List<MiniProgramInfo> datas_) {
        dataList.clear();
        dataList.addAll(datas_);
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }


    @Override
    public int getItemCount() {
        // Counts header rows plus data rows; for example, 4 apps and headerCount 0 give 4.
        return dataList == null ? 0 : (dataList.size() + headerCount);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder mHeaderViewHolder = (HeaderViewHolder) holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderViewHolder.headerText.getLayoutParams();
            if (params != null) {
                params.height = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 125f : 185f);
                mHeaderViewHolder.headerText.setLayoutParams(params);
            }
        } else if (holder instanceof AppItemViewHolder) {
            AppItemViewHolder itemHolder = (AppItemViewHolder) holder;
            itemHolder.icon.setImagePath(dataList.get(position - headerCount).getIcon(), null, null);
            itemHolder.nameView.setText(dataList.get(position - headerCount).getName());
            // When textColor is -1 the color is left untouched, so a recycled view keeps whatever
            // color it already had.
            if (textColor != -1) {
                itemHolder.nameView.setTextColor(textColor);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.nameView.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Only adapter position 0 gets an 18 dp left inset on its name; other positions
                // are set to 0, so recycled views drop the inset.
                params.leftMargin = position == 0 ? AndroidUtilities.dp(18f) : 0;
                itemHolder.nameView.setLayoutParams(params);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.miniprogram_recently_list_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.mini_program_item_layout_v212, parent, false);
            return new AppItemViewHolder(view);
        }
        // Any other view type returns null.
        return null;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Both notifications clear the shared header count; nothing is rebound here.
        if (id == NotificationCenter.miniProgramGlobalReset) {
            headerCount = 0;
        } else if (id == NotificationCenter.miniProgramAccountReset) {
            headerCount = 0;
        }
    }
}
