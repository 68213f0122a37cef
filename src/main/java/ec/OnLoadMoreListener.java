package ec;

import refresh.RefreshLayout;

/** Told when a refresh layout starts loading more. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
