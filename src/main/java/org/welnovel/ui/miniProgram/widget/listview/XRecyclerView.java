/*
 * Wraps any adapter that is set in a HeaderAdapter, which puts the header views first and shifts
 * every inner position by their count. The list also watches scrolling to ask for the next page.
 * The loading and noMore flags gate each request: onScrollStateChanged sets loading before calling
 * the listener. The caller must then call refreshComplete, loadFailed or setNoMoreData, or no
 * further page is asked for until reset.
 */
package org.welnovel.ui.miniProgram.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that asks its listener for the next page when it is scrolled to its last row, and that
 * can show header views above the adapter's rows. Between a request and refreshComplete/loadFailed
 * no second request is made; after setNoMoreData none is made until reset.
 */
public class XRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Header view types are this base plus the header's index, for example 100000 and 100001 for
     * two headers. The inner adapter's own types must stay below it, or a matching one would be
     * taken for a header.
     */
    private static final int HEADER_TYPE_BASE = 100000;

    private final List<View> headerViews = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private Adapter innerAdapter;
    private HeaderAdapter wrapper;
    private boolean loading;
    private boolean noMore;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // A new header shifts every row, so the whole list is refreshed; headers added before
        // setAdapter need no notice.
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) {
            // Unregistering means the old inner adapter's changes no longer reach this list.
            wrapper.inner.unregisterAdapterDataObserver(wrapper.observer);
        }
        innerAdapter = adapter;
        wrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(wrapper);
    }

    /** Starts paging again: loading may be asked for once more. */
    public void reset() {
        loading = false;
        noMore = false;
    }

    /** The page asked for has arrived. */
    public void refreshComplete() {
        loading = false;
    }

    /** The page asked for did not arrive; scrolling to the end asks again. */
    public void loadFailed() {
        loading = false;
    }

    /** There are no more pages. */
    public void setNoMoreData() {
        loading = false;
        noMore = true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a scroll that has come to rest counts, and only while no page is pending and more
        // are expected.
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || loading || noMore || wrapper == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // With one header and ten rows the wrapper holds 11, so showing position 10 asks for more.
        // A list with headers only never asks.
        if (last >= wrapper.getItemCount() - 1 && innerAdapter.getItemCount() > 0) {
            // Setting the flag before the call means a listener that answers at once with
            // refreshComplete leaves it cleared.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;
        private final AdapterDataObserver observer;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter adapter) {
            inner = adapter;
            observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Inner positions become list positions by adding the header count: with two
                    // headers, three rows inserted at 0 appear at 2 to 4.
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is passed on as a full refresh rather than shifted.
                    notifyDataSetChanged();
                }
            };
            inner.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return HEADER_TYPE_BASE + position;
            }
            return inner.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE_BASE && viewType - HEADER_TYPE_BASE < headerViews.size()) {
                // The header's own view becomes the row; the anonymous subclass is needed because
                // RecyclerView.ViewHolder is abstract.
                return new ViewHolder(headerViews.get(viewType - HEADER_TYPE_BASE)) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Headers are shown as given and never bound; rows are bound at their inner position.
            if (position >= headerViews.size()) {
                inner.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount();
        }
    }
}
