/*
 * Base RecyclerView adapter for a looping banner. When there is more than one item it reports
 * extraCount more positions than the real data and maps each adapter position back to a real index
 * through BannerPositionUtil before binding. Each bound item view is tagged with its data and real
 * index so clicks can reach the BannerItemListener. Subclasses create holders through
 * onCreateHolder and fill them through onBindView.
 */
package org.welnovel.ui.banner.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.banner.util.BannerPositionUtil;

import holder.BannerDataAdapter;

import listener.BannerItemListener;

public abstract class BaseBannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements BannerDataAdapter<T, VH> {
    protected List<T> datas = new ArrayList<>();
    private VH currentHolder;
    /**
     * Extra adapter positions added around the real data. Only the value 2 makes toRealPosition
     * pass true to BannerPositionUtil.
     */
    private int extraCount = 2;

    private BannerItemListener<T> listener;

    public BaseBannerAdapter(List<T> datas) {
        setDatas(datas);
    }

    private void onItemClick(T data, int realPosition, View v) {
        if (listener == null) {
            return;
        }
        listener.onBannerClick(data, realPosition);
    }

    private void onHolderClick(RecyclerView.ViewHolder holder, View v) {
        if (listener == null) {
            return;
        }
        // Reads the tags set in onBindViewHolder, so this only works after the holder has been
        // bound at least once.
        T data = (T) holder.itemView.getTag(R.id.banner_data_key);
        int realPosition = (int) holder.itemView.getTag(R.id.banner_pos_key);
        listener.onBannerClick(data, realPosition);
    }

    /**
     * Uses a raw index into datas, not an adapter position. Use getRealItem for adapter positions.
     */
    public T getItem(int pos) {
        return datas.get(pos);
    }

    public int getRealCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getRealItem(int pos) {
        // Converts an adapter position first. For example, with 3 items the adapter reports 5
        // positions, and each one resolves to an index from 0 to 2.
        return datas.get(toRealPosition(pos));
    }

    public int toRealPosition(int position) {
        return BannerPositionUtil.getRealPosition(extraCount == 2, position, getRealCount());
    }

    public VH getCurrentHolder() {
        return currentHolder;
    }

    public void setDatas(List<T> datas) {
        // Null becomes an empty list, so datas is never null after this runs.
        this.datas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();

    }

    public void setExtraCount(int increaseCount) {
        extraCount = increaseCount;
    }

    public void setOnItemClickListener(BannerItemListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With 3 items and extraCount 2 this returns 5. With 0 or 1 item no extra pages are added,
        // so a single page never loops.
        return getRealCount() > 1 ? getRealCount() + extraCount : getRealCount();
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        // Holds the most recently bound holder, which is not necessarily the one on screen.
        currentHolder = holder;
        final int realPosition = toRealPosition(position);
        final T data = datas.get(realPosition);
        holder.itemView.setTag(R.id.banner_data_key, data);
        holder.itemView.setTag(R.id.banner_pos_key, realPosition);
        onBindView(holder, datas.get(realPosition), realPosition, getRealCount());
        if (listener != null) {
            // When a listener is set, this replaces the tag-reading click handler from
            // onCreateViewHolder with one that captures this bind's data directly.
            holder.itemView.setOnClickListener(v -> onItemClick(data, realPosition, v));
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH holder = onCreateHolder(parent, viewType);
        holder.itemView.setOnClickListener((v) -> onHolderClick(holder, v));
        return holder;
    }


}
