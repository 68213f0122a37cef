package refresh;

import android.view.ViewGroup;

/**
 * A layout pulled down to refresh and up to load more (SmartRefreshLayout), as its header, footer
 * and listeners see it.
 */
public interface RefreshLayout {

    ViewGroup getLayout();

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableNestedScroll(boolean enabled);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
