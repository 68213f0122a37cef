package ec;

import refresh.RefreshLayout;

/** Told when a refresh layout starts refreshing. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
