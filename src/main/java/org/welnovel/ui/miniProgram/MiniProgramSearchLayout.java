/*
 * Builds a mini-program search screen with a search bar on top and, below it, a results area
 * holding a list and a no-result view. Typing a non-empty query clears earlier results, bumps a
 * sequence number and asks MiniProgramApi for page one. The reply callback returns early if the
 * sequence has moved on; otherwise it fills the adapter, marks the list finished or shows the
 * empty view. searchOpen tracks whether the results area is shown. onResume opens search and
 * removes two reset observers, while closeSearch resets it and adds those observers again.
 */
package org.welnovel.ui.miniProgram;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.miniProgram.adapter.SearchResultAdapter;
import org.welnovel.ui.miniProgram.widget.listview.XRecyclerView;
import org.welnovel.ui.myviews.EmptyView;

/**
 * 类描述：小程序搜索页面UI视图
 */
public class MiniProgramSearchLayout extends RelativeLayout implements NotificationCenter.NotificationCenterDelegate {

    private static final String LOG_TAG = "SearchLayout2 ";

    /**
     * Account index read once when the view is built; searches use that account's client user id
     * even if the selected account changes later.
     */
    private int currentAccount = UserConfig.selectedAccount;

    private Context context;
    /**
     * Page passed to the search API; each new query sets it back to 1, and nothing here advances
     * it.
     */
    private int page = 1;
    /**
     * Increases on each non-empty query, and searchApps captures it so replies to an older query
     * are ignored. For example, query A is sent with 3 and query B raises it to 4, so A's late
     * reply compares 3 with 4 and returns.
     */
    private int searchSeq = 0;
    /**
     * Results gathered across replies for the current query; the adapter is handed this same list,
     * and clearAdapterData empties it before each new query.
     */
    private ArrayList<MiniProgramApp> appList = new ArrayList<>();
    private XRecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private EmptyView emptyView;


    private OnCloseListener closeListener;
    private boolean inActivity;
    private FrameLayout resultContainer;
    private SearchView searchView;
    private SearchView.SearchListener searchViewListener;
    /**
     * True from showSearch until resetSearch; hideSearch(true) leaves it set.
     */
    private boolean searchOpen = false;

    private static final int SEARCH_BAR_HEIGHT = 58;

    public MiniProgramSearchLayout(Context context) {
        super(context);
        initViews(context);
    }

    public MiniProgramSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * description：初始化
     **/
    private void initViews(final Context context) {
        this.context = context;
        // The listener is created before adapter is assigned, which is why onQueryChanged checks
        // adapter for null.
        searchViewListener = new SearchView.SearchListener() {
            @Override
            public void onCancel() {
                hideSearch(true);
            }

            @Override
            public void onQueryChanged(final String text) {
                if (adapter == null) {
                    return;
                }
                // Empty text starts no search and leaves the current results in place.
                if (text.length() != 0) {
                    if (appList == null) {
                        appList = new ArrayList<MiniProgramApp>();
                    }
                    if (recyclerView != null) {
                        // The list is reset and old rows cleared before the sequence is bumped and
                        // the request sent, so the first reply for the new query starts from an
                        // empty list.
                        recyclerView.reset();
                    }
                    clearAdapterData();
                    page = 1;
                    searchSeq++;
                    searchApps(page, text);
                }
            }
        };

        searchView = new SearchView(context);
        searchView.setNeedCancelButton(true);
        searchView.setCallback(searchViewListener);
        searchView.setHint(LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName));
        addView(searchView, LayoutHelper.createRelative(LayoutParams.MATCH_PARENT, SEARCH_BAR_HEIGHT));
        // Solid black in dark theme, light grey otherwise.
        searchView.setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff000000" : "#fff7f7f7"));
        // Tapping the bar opens search only when the SearchView is not already in search mode.
        searchView.setOnClickListener(view -> onSearchBarClick(view));

        resultContainer = new FrameLayout(context);
        // Clickable so taps on empty space in the results area are consumed here instead of
        // reaching views behind it.
        resultContainer.setClickable(true);
        resultContainer.setBackgroundColor(Theme.getColor("key_global_divider"));
        resultContainer.setVisibility(GONE);
        // A top margin of SEARCH_BAR_HEIGHT places the results area just below the search bar; it
        // stays hidden until showSearch.
        addView(resultContainer, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, SEARCH_BAR_HEIGHT, 0, 0));

        recyclerView = new XRecyclerView(context, null);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 空布局
        emptyView = new EmptyView(context);
        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.setVisibility(GONE);
        // List and empty view are stacked in the same FrameLayout; searchApps toggles their
        // visibility.
        resultContainer.addView(recyclerView);
        resultContainer.addView(emptyView);

        adapter = new SearchResultAdapter();
        recyclerView.setAdapter(adapter);
        // Any scroll state change hides the keyboard.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                searchView.hideKeyboard();
            }
        });
    }

    private void onSearchBarClick(View view) {
        if (!searchView.isSearchMode()) {
            showSearch();
        }
    }

    private void showSearch() {
        searchView.setTranslationY(0);
        searchView.showSearch(true);
        resultContainer.setVisibility(VISIBLE);
        searchOpen = true;
    }

    /**
     * With isVisible true only the label is shown again, and the search text, results and
     * searchOpen are kept. With false the search is also fully reset. Does nothing when search is
     * not open.
     */
    private void hideSearch(boolean isVisible) {
        if (!searchOpen) {
            return;
        }
        if (isVisible) {
            searchView.showLabel(true);
        } else {
            searchView.showLabel(false);
            resetSearch();
        }
    }

    public void setInActivity(boolean inActivity) {
        this.inActivity = inActivity;
        if (adapter != null) {
            adapter.setInActivity(inActivity);
        }
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * 关闭搜索，重置状态
     */
    public void closeSearch() {
        // Returns early when search is already closed, so repeated calls do not register the
        // observers again.
        if (!isSearchOpen()) {
            return;
        }
        // Collapses with a full reset (text cleared, results hidden, searchOpen false), then
        // listens for the reset notifications while closed.
        updateSearchState(false);
        registerListeners();
        if (emptyView != null) {
            emptyView.setVisibility(INVISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.reset();
        }
    }

    public int getSearchBackground() {
        return Theme.getColor("miniProgramSearchViewBG");
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * description：获取搜索结果列表
     **/
    private void searchApps(final int page, final String appName) {
        // When offline, shows a toast and marks the list load as failed without calling the API.
        if (!AndroidUtilities.isNetworkAvailable(context)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
            recyclerView.loadFailed();
            return;
        }
        // 空关键字不发起搜索
        if ("".equals(appName)) {
            recyclerView.setNoMoreData();
            return;
        }
        // Snapshot of the sequence at send time, compared in the callback.
        final int seq = searchSeq;
        MiniProgramApi.search(UserConfig.getInstance(currentAccount).getClientUserId(),
                page, appName, new NotificationCallback() {
                    @Override
                    public void onResult(Object... args) {
                        if (seq != searchSeq) {
                            return;
                        }
                        // A reply with at least one argument is read as a SearchResponse in
                        // args[0]; refreshComplete ends the list's loading state before the result
                        // is inspected.
                        if (args != null && args.length > 0) {
                            recyclerView.refreshComplete();
                            SearchResponse res = (SearchResponse) args[0];
                            // Recreates the adapter only if it is null; initViews normally sets
                            // it.
                            if (adapter == null) {
                                adapter = new SearchResultAdapter();
                                recyclerView.setAdapter(adapter);
                            }
                            // A non-empty page is appended to appList, and the whole list plus the
                            // key go to the adapter. For example, 10 earlier rows and 5 new ones
                            // give the adapter 15 rows.
                            if (res != null && res.getData() != null && res.getData().getApps() != null && res.getData().getApps().size() > 0) {
                                recyclerView.setVisibility(VISIBLE);
                                emptyView.setVisibility(INVISIBLE);
                                appList.addAll(res.getData().getApps());
                                adapter.setSearchKey(appName);
                                adapter.setData(appList);
                            } else if (res != null && res.getData() != null && res.getData().getApps() != null && res.getData().getApps().size() == 0) {
                                recyclerView.setNoMoreData();
                                Log.d(LOG_TAG, "noMoreLoading");
                                if (appList.isEmpty()) {
                                    emptyView.setVisibility(VISIBLE);
                                    recyclerView.setVisibility(GONE);
                                    Log.d(LOG_TAG, "dataList isEmpty");
                                }
                            }
                        } else {
                            recyclerView.loadFailed();
                            emptyView.setVisibility(VISIBLE);
                            recyclerView.setVisibility(GONE);
                        }
                    }
                });
    }

    /**
     * description：监听方法
     **/
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }

    /**
     * Returns false after collapsing an open search to its label, and true when no search was
     * open.
     */
    public boolean onBackPressed() {
        if (searchOpen) {
            hideSearch(true);
            return false;
        }
        return true;
    }

    public interface OnCloseListener {
        void close();
    }

    public interface OnSearchClickListener {
        void onClick();
    }

    /**
     * Opens search (hiding the floating entry first) and stops listening for the reset
     * notifications.
     */
    public void onResume() {
        updateSearchState(true);
        unregisterListeners();
    }

    /**
     * Only the opening path touches the floating entry; closing does a full reset through
     * hideSearch(false).
     */
    private void updateSearchState(boolean opening) {
        if (opening) MiniProgramUtils.setFloatEntryVisible(false);
        if (opening) {
            showSearch();
        } else {
            hideSearch(false);
        }
    }

    private void registerListeners() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.miniProgramGlobalReset);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.miniProgramAccountReset);
    }

    private void unregisterListeners() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.miniProgramGlobalReset);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.miniProgramAccountReset);
    }

    /**
     * Clears the text and hides the results area; appList and the adapter keep their rows until
     * the next non-empty query clears them.
     */
    private void resetSearch() {
        searchView.hideKeyboard();
        searchView.getEditText().setText("");
        resultContainer.setVisibility(GONE);
        searchOpen = false;
    }

    private void clearAdapterData() {
        // Empties both the adapter's own data and appList, so the next reply fills them from
        // scratch.
        org.welnovel.ui.miniProgram.adapter.BaseAdapter baseAdapter = adapter;
        if (baseAdapter != null) {
            baseAdapter.clear();
        }

        if (appList != null) {
            appList.clear();
        }
    }
}
