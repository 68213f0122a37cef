/*
 * Builds the pull-down mini program center. It contains a search box, a horizontal row of recently
 * used apps and a paged recommendation list with ad entries merged in. initViews wires the views.
 * onRefresh clears the lists and loadHeaderData fills them, first from MiniProgramUtils caches and
 * then from MiniProgramApi callbacks. The pull container reports its offset to onOffsetChanged,
 * which turns it into a 0..1 ratio that drives the expand indicator and the list's scale and fade.
 * Search mode is entered through onSearchClicked and left through cancelSearch. Observers added in
 * registerNotifications are removed in pairs by unregisterNotifications.
 */
package org.welnovel.ui.miniProgram.widget.pullextend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.miniProgram.adapter.MiniProgramListAdapter;
import org.welnovel.ui.miniProgram.adapter.SearchResultAdapter;
import org.welnovel.ui.miniProgram.MiniProgramApi;
import org.welnovel.ui.miniProgram.MiniProgramApp;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.miniProgram.widget.listview.XRecyclerView;
import org.welnovel.ui.miniProgram.SearchResponse;
import org.welnovel.ui.myviews.EmptyView;

/**
 * 小程序中心的根视图
 * 显示搜索框+分类
 */
public class ExtendListHeader extends PullExtendHeader implements NotificationCenter.NotificationCenterDelegate, ExtendCallback {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_DEFAULT = MODE_NORMAL;
    private static final float scaleMin = 0.6f;
    /**
     * Scale a view has at zero pull. shrinkView also uses half of it (0.3) as alpha, and
     * applyScrollTransform adds half the ratio to it, so at ratio 0.8 the scale reaches 0.6 + 0.4
     * = 1.0.
     */
    private final static float scaleStart = 0.6f;
    /**
     * Minimum gap enforced by allowClickNow. For example, a second tap 200 ms after the first is
     * ignored.
     */
    private static final int CLICK_INTERVAL_MS = 350;
    /**
     * Pixel base for the top margin of the search result list in both layout helpers below.
     */
    private static final int titleBarHeight = AndroidUtilities.dp(58);
    /**
     * Negative pixel offset that lifts the recommendation list by 32dp while searching;
     * exitSearchMode puts it back to 0.
     */
    private static final int hiddenTranslationY = AndroidUtilities.dp(-32);
    private static final String TAG = "ExtendListHeader";
    /**
     * Header height used in landscape in place of headerHeight, both for the thresholds and for
     * the search top margin.
     */
    public static int compactHeaderHeight = AndroidUtilities.dp(40);
    /**
     * Static, so every instance shares it. updateSizes recomputes it in portrait: 90dp on tablets,
     * 45dp otherwise.
     */
    public static int headerHeight = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 90 : 45);
    /** The height the center opens to: the screen but the header. */
    public static int extendHeight = AndroidUtilities.getRealScreenSize().y - headerHeight;
    /**
     * Shared top margin of the search overlay. It starts at 0, so initSearchView adds the overlay
     * with margin 0 until updateSearchTopMargin writes the real value.
     */
    private static int searchTopMargin;

    static {
        searchTopMargin = 0;
    }

    /**
     * Pull distance in pixels that counts as fully opened; onOffsetChanged divides the offset by
     * it. updateSizes always gives it the same value as expandThreshold.
     */
    float collapseThreshold = AndroidUtilities.getRealScreenSize().y - headerHeight;
    float expandThreshold = AndroidUtilities.getRealScreenSize().y - headerHeight;
    /**
     * Set by onDragStart and cleared by onDragEnd; chooses the branch onOffsetChanged uses for the
     * expand indicator.
     */
    boolean dragging = false;
    private RecyclerListView recentList;
    private MiniProgramListAdapter recentAdapter;
    private XRecyclerView miniProgramList;
    private org.welnovel.ui.miniProgram.adapter.RecommendAdapter miniProgramAdapter;
    private View headerView;
    private RelativeLayout headerLayout, headerContent;
    private ImageView recentIcon, recommendIcon, searchIcon;
    private View lineTop, lineBottom;
    private TextView recentUsedText, recommendText;
    private TextView title;
    private RelativeLayout titleLayout;
    private RelativeLayout recentLayout;
    private LinearLayoutManager recentLayoutManager;
    private ExpendPoint expandPoint;
    /**
     * Ratio from the previous onOffsetChanged call. Comparing it with the new ratio tells the
     * scroll listener whether the pull is shrinking.
     */
    private float lastOffsetRatio;
    /**
     * True once the ratio reaches exactly 1.0; only resetToTop sets it back to false.
     */
    private boolean fullyExpanded = false;
    // 状态标记
    private boolean searching = false;
    /**
     * Page number for fetchMiniProgramList. loadHeaderData resets it to 1 and load-more increments
     * it; only page-1 results are written to the cache.
     */
    private int page = 1;
    /**
     * Stays null until clearAppLists or the fetchRecentApps callback creates it. onDeleteConfirmed
     * and the row click handler index into it by position.
     */
    private List<org.welnovel.ui.miniProgram.MiniProgramInfo> recentApps;
    /**
     * Recommended items without repeated names, in arrival order. rebuildAdapterList starts from
     * this list before inserting ads.
     */
    private List<org.welnovel.ui.miniProgram.RecommendItem> miniProgramItems = new ArrayList<>();
    /**
     * Ads kept sorted by ascending ad space, so rebuildAdapterList inserts them in slot order.
     */
    private List<org.welnovel.ui.miniProgram.MiniProgramItem> adItems = new ArrayList<>();
    /**
     * Names already added to miniProgramItems. A later item with a known name is dropped even if
     * its other fields differ.
     */
    private TreeMap<String, org.welnovel.ui.miniProgram.RecommendItem> appsByName = new TreeMap<>();
    private Context context;
    private ScrollListener scrollListener;
    private BackListener backListener;
    private TouchListener touchListener;
    private ImageView backButton;
    private boolean showBackButton;
    /**
     * Read from styleable index 1. It decides which parent LayoutParams type updateLayoutParams
     * casts to and which colour set is applied.
     */
    private boolean inActivity;
    private long lastClickTime = 0; // 记录上一次点击的时间戳（毫秒）
    private SearchView searchView;
    private SearchResultAdapter searchAdapter;
    private XRecyclerView searchResultList;
    private ArrayList<MiniProgramApp> searchResults = new ArrayList<>();
    /**
     * While true, the recommendation list's layout manager refuses vertical scrolling.
     * enterSearchMode sets it; cancelSearch clears it even when no search was running.
     */
    private boolean searchActive;
    /**
     * Page of the current search query; reset to 1 on every text change and incremented on
     * load-more.
     */
    private int searchPage = 1;
    private EmptyView emptyView;
    private FrameLayout searchContainer;
    /**
     * Captured once at construction and used only by searchApps. Other calls read
     * UserConfig.selectedAccount at call time, so the two can differ after the account changes.
     */
    private int accountId = UserConfig.selectedAccount;
    private SearchView.SearchListener searchTextListener;
    private SearchListener searchListener;
    private ExpandListener expandListener;
    /**
     * Base padding that updateSearchTopMargin doubles when placing the search overlay.
     */
    private int topPadding = AndroidUtilities.dp(40);

    /**
     * initContext runs before applyAttributes so the size fields are set first. applyAttributes
     * then calls updateLayoutParams, which dereferences miniProgramList and headerLayout, so those
     * views must already be assigned at this point.
     */
    public ExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
        applyAttributes(context, attrs);
    }

    /**
     * Without attributes, applyAttributes is skipped, so showBackButton and inActivity stay false
     * and this constructor does not adjust the layout params.
     */
    public ExtendListHeader(Context context) {
        super(context, null);
        initContext(context);
    }

    // 根据屏幕尺寸计算展开边界值
    private void updateSizes() {
        // Landscape uses the compact height and leaves headerHeight untouched. For example, on a
        // 2000px-tall screen with headerHeight of 135px (45dp at density 3), both thresholds
        // become 1865px.
        if (AndroidUtilities.isLandscape()) {
            collapseThreshold = AndroidUtilities.getRealScreenSize().y - compactHeaderHeight;
            expandThreshold = AndroidUtilities.getRealScreenSize().y - compactHeaderHeight;
        } else {
            headerHeight = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 90 : 45);
            collapseThreshold = AndroidUtilities.getRealScreenSize().y - headerHeight;
            expandThreshold = AndroidUtilities.getRealScreenSize().y - headerHeight;
        }
    }

    /**
     * Makes this view and the recommendation list as tall as the real screen, then repositions the
     * title. The cast of this view's params depends on inActivity: RelativeLayout inside an
     * activity, LinearLayout otherwise. A parent of another type would throw ClassCastException.
     */
    private void updateLayoutParams() {
        int height = AndroidUtilities.getRealScreenSize().y;
        if (inActivity) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                // -1 is the value of MATCH_PARENT.
                params.width = -1;
                params.height = height;
            }
            this.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                params.width = -1;
                params.height = height;
            }
            this.setLayoutParams(params);
        }
        // The recommendation list also gets the full screen height. Its params are cast to
        // RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) miniProgramList.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.height = height;
        }
        if (inActivity) {
            layoutParams.bottomMargin = 0;
        } else {
            AndroidUtilities.isLandscape();
            layoutParams.bottomMargin = AndroidUtilities.dp(0);
        }
        miniProgramList.setLayoutParams(layoutParams);

        miniProgramList.requestLayout();
        // The header row is reset to match the width and wrap its content, so it grows with the
        // recent and recommend rows it holds.
        ViewGroup.LayoutParams headerLayoutParams = headerLayout.getLayoutParams();
        if (headerLayoutParams != null) {
            headerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerLayout.setLayoutParams(headerLayoutParams);
        }
        requestLayout();
        // Fallback lookup for calls that arrive before initViews has assigned title.
        if (title == null) {
            title = findViewById(org.litepal.R.id.title);
        }
        if (inActivity) {
            title.setVisibility(View.VISIBLE);
        } else {
            // Outside an activity, the title is hidden in landscape, where the compact header
            // leaves no room for it.
            title.setVisibility(AndroidUtilities.isLandscape() ? View.GONE : View.VISIBLE);
        }
        // Inside an activity, the title's top margin is a flat 46dp. Otherwise it is 35dp plus the
        // current header height in pixels; for example, on a portrait phone that is 35dp + 45dp =
        // 80dp.
        RelativeLayout.LayoutParams titleLayoutParams = titleLayout != null ? (RelativeLayout.LayoutParams) titleLayout.getLayoutParams() : null;
        if (inActivity) {
            if (titleLayoutParams != null) {
                titleLayoutParams.topMargin = AndroidUtilities.dpToPx(46);
            }
        } else {
            if (titleLayoutParams != null) {
                titleLayoutParams.topMargin = AndroidUtilities.dpToPx(35) + (AndroidUtilities.isLandscape() ? compactHeaderHeight : headerHeight);
            }
        }
    }

    private void resetLayout() {
    }

    /**
     * Takes the left drawable (index 0 of the four compound drawables) from both the edit text and
     * the label and tints it with the title colour. DST_OVER paints the colour behind the icon's
     * existing pixels.
     */
    private void tintSearchIcons() {
        // 搜索框中的图标随主题变色
        if (searchView.getEditText().getCompoundDrawables() != null) {
            Drawable drawables = searchView.getEditText().getCompoundDrawables()[0];
            if (drawables != null) {
                drawables.setColorFilter(Theme.getColor("miniProgramTitleText"), PorterDuff.Mode.DST_OVER);
            }
        }
        if (searchView.getLabelView().getCompoundDrawables() != null) {
            Drawable drawables = searchView.getLabelView().getCompoundDrawables()[0];
            if (drawables != null) {
                drawables.setColorFilter(Theme.getColor("miniProgramTitleText"), PorterDuff.Mode.DST_OVER);
            }
        }
    }

    /**
     * Puts the recent row into the collapsed look: scale 0.6 and alpha 0.3.
     */
    private void shrinkRecentList() {
        View target = recentList;
        shrinkView(target);
    }

    /**
     * Does nothing unless the overlay exists and already has FrameLayout params. In portrait
     * outside an activity the margin is 2×40 + 45 = 125dp; inside an activity the header term
     * cancels out, giving 80dp. In landscape the compact 40dp replaces the 45dp.
     */
    private void updateSearchTopMargin() {
        if (searchContainer == null) {
            return;
        }
        ViewGroup.LayoutParams params = searchContainer.getLayoutParams();
        FrameLayout.LayoutParams lp = params != null ? (FrameLayout.LayoutParams) params : null;
        if (lp == null) {
            return;
        }
        if (AndroidUtilities.isLandscape()) {
            // Writes the static field, so the value is also seen by any later initSearchView in
            // another instance.
            searchTopMargin = topPadding * 2 + compactHeaderHeight - (inActivity ? compactHeaderHeight : 0);
        } else {
            searchTopMargin = topPadding * 2 + headerHeight - (inActivity ? headerHeight : 0);
        }
        lp.topMargin = searchTopMargin;
        searchContainer.setLayoutParams(lp);
    }

    /**
     * 将搜索结果列表放置在顶部
     */
    private void layoutRecentListTop() {
        // Gives the search result list a fixed 300dp height, pinned to the top with a margin of 58
        // + 18 = 76dp, just below the title bar.
        if (searchResultList != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(300));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = titleBarHeight + AndroidUtilities.dp(18);
            searchResultList.setLayoutParams(layoutParams);
        }
    }

    /**
     * 将搜索结果列表放置在底部
     */
    private void layoutRecentListBottom() {
        // Gives the search result list the full screen height, aligned to the bottom, with a top
        // margin of 58 + 16 = 74dp.
        if (searchResultList != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.getRealScreenSize().y);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.topMargin = titleBarHeight + AndroidUtilities.dp(16);
            searchResultList.setLayoutParams(layoutParams);
        }
    }

    /**
     * 缩小控件尺寸
     */
    private void shrinkView(View view) {
        // Collapsed look: scale 0.6, alpha half of that (0.3).
        view.setScaleX(scaleStart);
        view.setScaleY(scaleStart);
        view.setAlpha(scaleStart / 2);
    }

    /**
     * 根据展开状态动态更新内容区域的缩放和透明度
     */
    private void applyScrollTransform(View view, float ratio) {
        // Alpha lags the ratio by a small fixed amount so the view is faintly visible at the
        // start. At ratio 0 alpha is 0.04 and scale 0.6. At ratio 0.5 alpha is 0.54 and scale
        // 0.85. Scale reaches 1 at ratio 0.8, and alpha reaches 1 at ratio 1.
        float alpha = ratio >= 1.0f ? 1.0f : ratio + 0.04f;
        float scale = scaleStart + ratio / 2;
        if (scale > 1) scale = 1;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha);
    }

    /**
     * 重建合并列表（普通项 + 可插入的广告项）
     */
    private void rebuildAdapterList() {
        // Builds a fresh list on every call, so the adapter never sees partial inserts. Ads are
        // inserted one by one into the growing list. For example, with five items and ads at
        // spaces 1 and 3, the first ad lands at index 1 and the second at index 3, which counts
        // the first ad. A space at or beyond the current size appends the ad.
        List<Object> listToAdapter = new ArrayList<>();

        // 添加普通项
        if (!miniProgramItems.isEmpty()) {
            listToAdapter.addAll(miniProgramItems);
        }
        // 按广告位插入
        for (int i = 0; i < adItems.size(); i++) {
            org.welnovel.ui.miniProgram.MiniProgramItem ad = adItems.get(i);
            int adSpace = ad.getAd_space();

            // Each negative slot is inserted at index 0. Because the ads are sorted ascending, ads
            // at -5 and -1 end up in the order -1, -5.
            if (adSpace < 0) {
                // 负数广告位插在第一个
                listToAdapter.add(0, ad);
            } else if (adSpace > listToAdapter.size()) {
                listToAdapter.add(ad);
            } else {
                listToAdapter.add(ad.getAd_space(), ad);
            }

        }
        // Replaces the adapter's whole content with the merged list.
        miniProgramAdapter.setData(listToAdapter);
    }

    private void clearSearchResults() {
        if (searchAdapter != null) {
            searchAdapter.clear();
        }
        if (searchResults != null) {
            searchResults.clear();
        }
    }

    /**
     * 清空应用列表缓存数据
     */
    private void clearAppLists() {
        // Creates the lists if they are missing, then empties them. Clearing appsByName lets the
        // next page-1 fetch add every name again. adItems is not cleared here; the next
        // fetchAdItems result replaces it.
        if (miniProgramItems == null) {
            miniProgramItems = new ArrayList<>();
        }
        miniProgramItems.clear();

        if (recentApps == null) {
            recentApps = new ArrayList<>();
        }
        if (appsByName != null) {
            appsByName.clear();
        }
        recentApps.clear();
    }

    /**
     * 加载小程序列表
     */
    private void loadMiniProgramList() {
        // Appends one page of recommendations. Empty or null callback args mark the load as
        // failed. Otherwise the new items are de-duplicated into miniProgramItems and merged with
        // the ads. A page-1 result is cached, and an empty page stops further load-more. The
        // callback reads page when it runs, not when the request was sent.
        ensureMiniProgramAdapter();
        MiniProgramApi.fetchMiniProgramList(page, new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                if (args == null || args.length <= 0) {
                    miniProgramList.loadFailed();
                    return;
                }
                miniProgramList.refreshComplete();

                // Unchecked cast: args[0] must be a list of RecommendItem, otherwise a
                // ClassCastException is thrown here.
                List<org.welnovel.ui.miniProgram.RecommendItem> list = (ArrayList<org.welnovel.ui.miniProgram.RecommendItem>) args[0];
                if (list == null) {
                    miniProgramList.loadFailed();
                    return;
                }
                if (miniProgramItems == null) {
                    miniProgramItems = new ArrayList<>();
                }
                addNewApps(list);
                rebuildAdapterList();
                if (page == 1 && !miniProgramItems.isEmpty()) {
                    MiniProgramUtils.INSTANCE.saveMiniProgramList(currentAccountOf(ExtendListHeader.this), miniProgramItems);
                }
                if (list.size() == 0) {
                    miniProgramList.setNoMoreData();
                }
            }

        });
    }

    /**
     * Returns the account selected at call time, not the accountId captured at construction.
     */
    static int currentAccountOf(ExtendListHeader header) {
        return header.currentAccountId();
    }

    private int currentAccountId() {
        return UserConfig.selectedAccount;
    }

    /**
     * When offline, shows a toast and marks the load failed without sending a request. An empty
     * keyword ends paging without a request. Results are appended across pages into searchResults,
     * so page 2 extends page 1.
     */
    private void searchApps(int i, String keyword) {
        if (!AndroidUtilities.isNetworkConnected(context)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
            searchResultList.loadFailed();
            return;
        }
        if ("".equals(keyword)) {
            searchResultList.setNoMoreData();
            return;
        }

        MiniProgramApi.search(UserConfig.getInstance(accountId).getClientUserId(), i, keyword, new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                // Drops a response whose keyword no longer matches the box. For example, typing
                // "ab" then "abc" discards a late reply for "ab".
                if (searchView != null && !keyword.equals(searchView.getEditText().getText().toString())) {
                    return;
                }
                // A failed request swaps the list for the empty view, even if earlier pages had
                // shown results.
                if (args == null || args.length <= 0) {
                    searchResultList.loadFailed();
                    emptyView.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    return;
                }
                searchResultList.refreshComplete();
                SearchResponse response = (SearchResponse) args[0];
                // Recreates the adapter if it was cleared, so later appends have a target.
                if (searchAdapter == null) {
                    searchAdapter = new SearchResultAdapter();
                    searchResultList.setAdapter(searchAdapter);
                }
                // A non-empty page is appended and shown. An empty page stops paging and shows the
                // empty view only if nothing was found on earlier pages. A null response or null
                // data leaves the views as they were after refreshComplete.
                if (response != null && response.getData() != null && response.getData().getApps() != null && response.getData().getApps().size() > 0) {
                    searchResultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                    searchResults.addAll(response.getData().getApps());
                    searchAdapter.setSearchKey(keyword);
                    searchAdapter.setData(searchResults);
                } else if (response != null && response.getData() != null && response.getData().getApps() != null && response.getData().getApps().size() == 0) {
                    searchResultList.setNoMoreData();
                    if (searchResults.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        searchResultList.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Shows the recent row only when at least one app is present, and passes the same flag to
     * MiniProgramUtils.
     */
    private void updateRecentVisibility() {
        boolean hasApps = recentApps != null && recentApps.size() > 0;
        recentLayout.setVisibility(hasApps ? View.VISIBLE : View.GONE);
        MiniProgramUtils.INSTANCE.setRecentVisibility(hasApps);
    }

    private void initContext(Context context) {
        this.context = context;
        updateSizes();
    }

    /**
     * Reads the back button flag from index 0 and the activity flag from index 1 of
     * MiniProgramLayout. It then sizes the layout and the search overlay, and in an activity
     * applies that colour set. Every view is null-checked because it may not be assigned yet.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MiniProgramLayout);
        showBackButton = array.getBoolean(0, false);
        inActivity = array.getBoolean(1, false);
        updateLayoutParams();
        updateSearchTopMargin();

        if (backButton != null) {
            backButton.setVisibility(showBackButton ? VISIBLE : GONE);
        }
        // Inside an activity the expand indicator is hidden and both header backgrounds take the
        // in-activity colour.
        if (inActivity) {
            if (miniProgramAdapter != null) {
                miniProgramAdapter.setBottomLineVisible(View.VISIBLE);
            }
            if (expandPoint != null) {
                expandPoint.setVisibility(GONE);
            }
            if (headerContent != null) {
                headerContent.setBackgroundColor(Theme.getColor("miniProgramDropdownListBgInActivity"));
            }
            if (searchContainer != null) {
                searchContainer.setBackgroundColor(Theme.getColor("miniProgramDropdownListBgInActivity"));
            }
            // The fixed light palette below applies only inside an activity and only when the
            // theme is not dark.
            if (!Theme.isDarkTheme()) {
                if (searchView != null) {
                    searchView.getSearchContainer().setBackgroundResource(R.drawable.search_miniprogram_et_bg);
                }
                if (title != null) {
                    title.setVisibility(View.VISIBLE);
                    title.setTextColor(getResources().getColor(R.color.color323232));
                }
                if (recentIcon != null) {
                    recentIcon.setColorFilter(getResources().getColor(R.color.color007ee5));
                }
                if (recommendIcon != null) {
                    recommendIcon.setColorFilter(getResources().getColor(R.color.color007ee5));
                }
                if (recentUsedText != null) {
                    recentUsedText.setTextColor(getResources().getColor(R.color.color787878));
                }
                if (recommendText != null) {
                    recommendText.setTextColor(getResources().getColor(R.color.color787878));
                }
                if (lineTop != null) {
                    lineTop.setBackgroundColor(getResources().getColor(R.color.colore6e6e6));
                    lineTop.setAlpha(1.0f);
                }
                if (lineBottom != null) {
                    lineBottom.setBackgroundColor(getResources().getColor(R.color.colore6e6e6));
                    lineBottom.setAlpha(1.0f);
                }
                if (searchIcon != null) {
                    searchIcon.setColorFilter(getResources().getColor(R.color.color007ee5));
                }
                if (recentAdapter != null) {
                    recentAdapter.setTextColor(getResources().getColor(R.color.color323232));
                }
                if (miniProgramAdapter != null) {
                    miniProgramAdapter.setInActivity(inActivity);
                    miniProgramAdapter.setNameColor(getResources().getColor(R.color.color323232));
                    miniProgramAdapter.setInfoColor(getResources().getColor(R.color.colorababab));
                    miniProgramAdapter.setEnterTextColor(getResources().getColor(R.color.color007ee5));
                    miniProgramAdapter.setEnterBackground(R.drawable.miniprogram_entrance_btn_in_activity_bg);
                    miniProgramAdapter.setBottomLineColor(getResources().getColor(R.color.colore6e6e6));
                }
            }
        }
    }

    /**
     * Does nothing without the recent list and creates the adapter only once. A new adapter
     * registers its own notifications before it is attached; onDeleteConfirmed relies on this when
     * it drops the adapter and calls here again.
     */
    private void ensureRecentAdapter() {
        if (recentList == null) {
            return;
        }
        if (recentAdapter == null) {
            recentAdapter = new MiniProgramListAdapter();
            if (inActivity && !Theme.isDarkTheme()) {
                recentAdapter.setTextColor(getResources().getColor(R.color.color323232));
            }
            recentAdapter.registerNotifications();
            recentList.setAdapter(recentAdapter);
        }
    }

    /**
     * Swipes on the recent row go through RecentSwipeCallback. It is given this header, which
     * implements ExtendCallback, and the current account.
     */
    private void attachSwipeHelper() {
        if (recentList != null) {
            final RecentSwipeCallback recentSwipeCallback = new RecentSwipeCallback(this, currentAccountOf(this));
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recentSwipeCallback);
            itemTouchHelper.attachToRecyclerView(recentList);
        }
    }

    /**
     * Created once and given the entrance button background that matches the current theme;
     * onOffsetChanged reapplies it at full expansion.
     */
    private void ensureMiniProgramAdapter() {
        if (miniProgramList == null) {
            return;
        }
        if (miniProgramAdapter == null) {
            miniProgramAdapter = new org.welnovel.ui.miniProgram.adapter.RecommendAdapter();
            miniProgramAdapter.setEnterBackground(Theme.isDarkTheme() ? R.drawable.miniprogram_entrance_btn_dark_bg : R.drawable.miniprogram_entrance_btn_bg);
            miniProgramList.setAdapter(miniProgramAdapter);
        }
    }

    /**
     * Looks up the search box inside headerView, so headerView must be inflated before this runs.
     * It then builds a full-size overlay holding the result list and the empty view, and adds it
     * to this layout hidden.
     */
    private void initSearchView() {
        searchView = headerView.findViewById(R.id.layoutSearch);
        searchView.setBackgroundColor(Color.TRANSPARENT);
        searchView.setPadding(0, 0, 0, 0);
        searchView.setCancelTextColor(Theme.getColor("key_global_light_color"));
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClicked();
            }
        });
        // Cancel ends the search. Each non-empty text change clears the old results and restarts
        // at page 1. An empty text is ignored and keeps the current results. Changes are also
        // ignored while no adapter exists.
        searchTextListener = new SearchView.SearchListener() {
            @Override
            public void onCancel() {
                cancelSearch();
            }

            @Override
            public void onQuerySubmit(CharSequence query) {
            }

            @Override
            public void onQueryChanged(String text) {
                if (searchAdapter == null) {
                    return;
                }
                if (text.length() != 0) {
                    if (searchResults == null) {
                        searchResults = new ArrayList<>();
                    }
                    if (searchResultList != null) {
                        searchResultList.reset();
                    }
                    clearSearchResults();
                    searchPage = 1;
                    searchApps(searchPage, text.toString());
                }
            }
        };
        searchView.setNeedCancelButton(true);
        searchView.setCallback(searchTextListener);
        searchView.setHint(LocaleController.getString("searchMiniprogram", R.string.searchMiniprogram));
        searchView.setTextColor(Theme.getColor("miniProgramTitleText"));
        searchView.getSearchContainer().setBackground(null);
        searchView.getSearchContainer().setBackgroundResource(R.drawable.search_miniprogram_et_in_droplist_bg);
        searchView.getEditText().setTextColor(Theme.getColor("key_global_general_text_color"));

        // Enters search mode only when the box is not already in search mode, so taps on an open
        // search do nothing here.
        searchView.setOnClickListener(this::onSearchViewClicked);
        // 创建遮罩容器
        searchContainer = new FrameLayout(context);
        searchContainer.setClickable(true);
        searchContainer.setBackgroundColor(Theme.getColor("miniProgramDropdownListBg"));
        searchContainer.setVisibility(GONE);
        addView(searchContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, searchTopMargin, 0, 0));

        // 初始化列表
        searchAdapter = new SearchResultAdapter();
        searchPage = 1;
        searchResultList = new XRecyclerView(context, null);
        searchResultList.reset();
        // Load-more requests the next page for whatever text is currently in the box.
        searchResultList.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (searchView != null) {
                    searchPage++;
                    searchApps(searchPage, searchView.getEditText().getText().toString());
                }
            }

        });
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        searchResultList.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        searchResultList.setLayoutManager(layoutManager);

        emptyView = new EmptyView(context);
        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.setVisibility(GONE);

        searchContainer.addView(searchResultList);
        searchContainer.addView(emptyView);

        // Any change in scroll state closes the keyboard so results are not covered.
        searchResultList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                searchView.hideKeyboard();
            }
        });
    }

    private void setupSearch() {
        initSearchView();
    }

    /**
     * The timestamp is updated even when a click is rejected, so rapid taps keep being refused
     * until there is a 350 ms pause. For example, with taps at 0, 300 and 600 ms, the first passes
     * and both later ones fail.
     */
    private boolean allowClickNow() {
        long currentTime = System.currentTimeMillis();
        boolean allowed = currentTime - lastClickTime >= CLICK_INTERVAL_MS;
        lastClickTime = currentTime;
        return allowed;
    }

    private void onSearchViewClicked(View v) {
        if (!searchView.isSearchMode()) {
            onSearchClicked();
        }
    }

    private void setSearchViewVisible(boolean isShow) {
        // 根据开关状态设置搜索框的可见性
        searchView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Debounced. Outside an activity both header surfaces switch to the search background before
     * search mode starts, and the listener is notified last.
     */
    private void onSearchClicked() {
        if (!allowClickNow()) {
            return;
        }
        if (!inActivity) {
            headerContent.setBackgroundColor(Theme.getColor("miniProgramSearchViewBG"));
            searchContainer.setBackgroundColor(Theme.getColor("miniProgramSearchViewBG"));
        }
        enterSearchMode();
        if (searchListener != null) {
            searchListener.onSearchStarted();
        }
    }

    private void refreshTheme() {
        updateSearchTopMargin();
        updateLayoutParams();
        updateSizes();
    }

    /**
     * Lifts the list by 32dp in both branches. When the floating search icon is showing, the list
     * has scrolled away from the top, so it is also jumped back to position 0.
     */
    private void enterSearchMode() {
        clearSearchResults();
        if (searchIcon.getVisibility() == VISIBLE) {
            miniProgramList.setTranslationY(hiddenTranslationY);
            miniProgramList.scrollToPosition(0);
            miniProgramList.smoothScrollBy(0, 0);
        } else {
            miniProgramList.setTranslationY(hiddenTranslationY);
        }
        // Hides the back button and title while the search box is open; cancelSearch and
        // exitSearchMode restore them.
        backButton.setVisibility(View.GONE);
        searchView.setTranslationY(0);
        title.setVisibility(View.GONE);
        searchView.showSearch(true);
        searchContainer.setVisibility(VISIBLE);

        // Recomputes the overlay margin now that it is visible, because orientation or header
        // height may have changed since creation.
        updateSearchTopMargin();
        searching = true;
        searchActive = true;
        searchView.getSearchContainer().setBackgroundResource(!Theme.isDarkTheme() ? R.drawable.search_miniprogram_et_bg : R.drawable.search_miniprogram_et_in_droplist_bg);
    }

    /**
     * Restores the title and list offset, clears the query and hides the overlay. It leaves
     * searchActive alone; cancelSearch clears it before calling here.
     */
    private void exitSearchMode() {
        title.setVisibility(View.VISIBLE);
        miniProgramList.setTranslationY(0);
        searchView.hideKeyboard();
        searchView.getEditText().setText("");
        searchContainer.setVisibility(GONE);
        searching = false;
    }

    /**
     * Shows cached data first, then replaces it from the network. Cached recents are appended,
     * then fetchRecentApps replaces them. Cached recommendations are shown until page 1 arrives
     * and rebuildAdapterList overwrites them. Ads are sorted by ascending slot before merging.
     */
    private void loadHeaderData() {
        loadRecentUsed();
        loadRecentApps();
        loadRecommendApps();
        page = 1;
        loadMiniProgramList();
        MiniProgramApi.fetchAdItems(new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                if (args == null || args.length <= 0 || args[0] == null) {
                    return;
                }
                List<org.welnovel.ui.miniProgram.MiniProgramItem> adItemsList = (ArrayList<org.welnovel.ui.miniProgram.MiniProgramItem>) args[0];
                Collections.sort(adItemsList, (o1, o2) -> Integer.compare(o1.getAd_space(), o2.getAd_space()));
                adItems.clear();
                adItems.addAll(adItemsList);
                rebuildAdapterList();
            }
        });
    }

    /**
     * Appends the cached recents to recentApps. Any exception, including recentApps still being
     * null, leaves the row as it was.
     */
    private void loadRecentUsed() {

        ensureRecentAdapter();
        try {
            recentApps.addAll(MiniProgramUtils.INSTANCE.getRecentApps(currentAccountOf(this)));
            updateRecentVisibility();
            recentAdapter.setDatas(recentApps);
        } catch (Exception e) {
        }
    }

    /**
     * Shows cached recommendations only when the cache holds at least one item.
     */
    private void loadRecommendApps() {
        ensureMiniProgramAdapter();
        try {
            List<org.welnovel.ui.miniProgram.RecommendItem> recommendApps = MiniProgramUtils.INSTANCE.getRecommendApps(UserConfig.selectedAccount);
            if (recommendApps != null && !recommendApps.isEmpty()) {
                miniProgramAdapter.setData(recommendApps);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the recent list with the server's list and writes it back to the cache. Null or
     * empty args keep the current list.
     */
    public void loadRecentApps() {
        ensureRecentAdapter();
        MiniProgramApi.fetchRecentApps(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId(), new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                if (args == null || args.length <= 0 || args[0] == null) {
                    return;
                }
                if (recentApps == null) recentApps = new ArrayList<>();
                recentApps.clear();
                recentApps.addAll((ArrayList<org.welnovel.ui.miniProgram.MiniProgramInfo>) args[0]);
                updateRecentVisibility();
                recentAdapter.setDatas(recentApps);
                MiniProgramUtils.INSTANCE.saveRecentApps(UserConfig.selectedAccount, recentApps);
            }
        });
    }

    /**
     * Theme changes are observed globally, language changes on instance 0, and entrance and expand
     * events on the account selected at this moment. unregisterNotifications removes them from the
     * account selected when it runs, so both calls need the same account selected.
     */
    public void registerNotifications() {

        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.themeUpdated);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.languageUpdated);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.miniProgramEntranceChanged);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.headerExpanded);
        if (recentAdapter != null) {
            recentAdapter.registerNotifications();
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Offline only adds a toast; the refresh still resets the list, clears all cached lists,
     * reloads everything and re-applies the entrance switch to the search box.
     */
    @Override
    public void onRefresh() {
        if (!AndroidUtilities.isNetworkConnected(context)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
        }
        if (miniProgramList != null) {
            miniProgramList.reset();
        }
        clearAppLists();
        loadHeaderData();
        if (searchIcon != null) {
            searchIcon.setVisibility(GONE);
        }
        MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
        setSearchViewVisible(controller.showMiniProgramEntrance);
    }

    /**
     * Broadcasts that scrolling is disabled (false) to the current account's observers.
     */
    @Override
    public void onScrollDisabled() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.scrollEnabledChanged, false);
    }


    /**
     * Broadcasts that scrolling is enabled (true), the counterpart of onScrollDisabled.
     */
    @Override
    public void onScrollEnabled() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.scrollEnabledChanged, true);
    }


    /**
     * Forwards the scroll delta and the maximum offset unchanged as a headerScrolled notification.
     */
    @Override
    public void onScrolled(int dy, int maxOffset) {

        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.headerScrolled, dy, maxOffset);

    }

    @Override
    public void onClearRequested() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.listClearRequested);
    }

    /**
     * Always ends the press state. On delete, position must be a valid index into recentApps,
     * otherwise remove throws. The adapter is discarded and rebuilt from the shortened list, and
     * the cache is rewritten. The server call then removes the app's local record and cache entry
     * only if args[0] is true.
     */
    @Override
    public void onDeleteConfirmed(boolean delete, int position) {
        if (scrollListener != null) {
            scrollListener.onPressChanged(false);
        }

        if (delete) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.listClearRequested);
        }

        if (delete && recentApps != null && !recentApps.isEmpty()) {
            final org.welnovel.ui.miniProgram.MiniProgramInfo removed = recentApps.get(position);
            recentApps.remove(position);
            recentAdapter.unregisterNotifications();
            recentAdapter = null;
            ensureRecentAdapter();
            if (recentAdapter != null) {
                recentAdapter.setDatas(recentApps);

            }
            MiniProgramUtils.INSTANCE.saveRecentApps(UserConfig.selectedAccount, recentApps);
            updateRecentVisibility();
            if (removed != null) {
                MiniProgramApi.deleteRecentlyUsed(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId(), removed.getAppId(), new NotificationCallback() {
                    @Override
                    public void onResult(Object... args) {
                        boolean success = (boolean) args[0];
                        if (success) {
                            // 删除成功后清除本地记录
                            MiniProgramUtils.removeRecentlyUsed(removed.getAppId());
                            MiniProgramUtils.removeFromCache(removed.getAppId());
                        }
                    }
                });
            }
        }
    }

    public void unregisterNotifications() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.themeUpdated);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.languageUpdated);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.miniProgramEntranceChanged);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.headerExpanded);

    }


    /**
     * Marks the press as active and broadcasts the pressed image together with inActivity.
     */
    @Override
    public void onItemLongPress(BackupImageView view) {
        if (scrollListener != null) {
            scrollListener.onPressChanged(true);
        }
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.itemLongPressed, view, inActivity);

    }

    /**
     * Recomputes the sizes on every call so a rotation is reflected in the next pull.
     */
    @Override
    public int getCollapseHeight() {
        updateSizes();
        return (int) collapseThreshold;
    }

    @Override
    public int getExpandHeight() {
        updateSizes();
        return (int) expandThreshold;
    }

    public boolean isFullyExpanded() {
        return fullyExpanded;
    }

    // 重置搜索状态的公共方法
    public void cancelSearch() {
        searchActive = false;
        if (inActivity && showBackButton) {
            backButton.setVisibility(VISIBLE);
        }
        if (!searching) {
            return;
        }
        if (!inActivity) {
            headerContent.setBackgroundColor(Theme.getColor("miniProgramDropdownListBg"));
            searchContainer.setBackgroundColor(Theme.getColor("miniProgramDropdownListBg"));
            MiniProgramUtils.setFloatEntryVisible(true);
        }
        if (!inActivity) {
            searchView.getSearchContainer().setBackgroundResource(R.drawable.search_miniprogram_et_in_droplist_bg);
        } else {
            if (!Theme.isDarkTheme()) {
                searchView.getSearchContainer().setBackgroundResource(R.drawable.search_miniprogram_et_bg);
            }
        }
        if (searchListener != null) {
            searchListener.onSearchEnded();
        }
        searchView.showLabel(true);
        exitSearchMode();
    }

    /**
     * ratio is the pull distance over collapseThreshold; for example, offset -932 with a threshold
     * of 1865 gives 0.5. When not dragging and ratio ≤ 1, the indicator tracks half the offset and
     * headerContent fades in with the ratio. Past 1 the indicator moves back and fades. Beyond
     * expandThreshold it is hidden.
     */
    @Override
    public void onOffsetChanged(int offset) {
        updateSizes();

        // 计算展开进度
        float ratio = Math.abs(offset) / (float) collapseThreshold;
        if (scrollListener != null) {
            // The second argument is true when the new ratio is smaller than the last one, meaning
            // the header is closing.
            scrollListener.onOffsetChanged(ratio, lastOffsetRatio > ratio);
        }
        lastOffsetRatio = ratio;
        if (!dragging) {
            expandPoint.setVisibility(VISIBLE);
            int i = Math.abs(offset) - (int) collapseThreshold;
            if (ratio <= 1) {
                expandPoint.setProgress(ratio);
                expandPoint.setTranslationY(-Math.abs(offset) / 2 + expandPoint.getHeight() / 2);
                headerContent.setAlpha(ratio);
            } else {
                float alpha = Math.min(1.0f, i / (expandThreshold - (float) collapseThreshold));
                expandPoint.setTranslationY(-(int) collapseThreshold / 2 + expandPoint.getHeight() / 2 + (int) collapseThreshold * alpha / 2);
                expandPoint.setProgress(1f);
                expandPoint.setAlpha(Math.max(1 - alpha * 2, 0));
            }
        } else {
            expandPoint.setVisibility(VISIBLE);
            expandPoint.setProgress(ratio);
            expandPoint.setTranslationY(-Math.abs(offset) / 2 + expandPoint.getHeight() / 2);
        }
        if (Math.abs(offset) >= expandThreshold) {
            expandPoint.setVisibility(INVISIBLE);
        }
        // Runs after both branches, so this alpha replaces whatever the branch set. For example,
        // ratio 0.3 leaves the indicator at 0.7.
        expandPoint.setAlpha(1 - ratio);

        applyScrollTransform(miniProgramList, ratio);

        // 完全展开
        if (ratio == 1.0f) {
            fullyExpanded = true;
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.headerExpanded);
            title.setText(LocaleController.getString("MiniProgram", R.string.MiniProgram));
            recentUsedText.setText(LocaleController.getString("recentUsed", R.string.recentUsed));
            recommendText.setText(LocaleController.getString("recommend", R.string.recommend));
            headerContent.setBackgroundColor(Theme.getColor("miniProgramDropdownListBg"));
            searchContainer.setBackgroundColor(Theme.getColor("miniProgramDropdownListBg"));
            miniProgramAdapter.setEnterBackground(Theme.isDarkTheme() ? R.drawable.miniprogram_entrance_btn_dark_bg : R.drawable.miniprogram_entrance_btn_bg);
            miniProgramAdapter.notifyDataSetChanged();
            searchView.setCancelTextColor(Theme.getColor("key_global_light_color"));
            searchView.getEditText().setTextColor(Theme.getColor("key_global_general_text_color"));
            searchView.setTextColor(Theme.getColor("miniProgramTitleText"));
            refreshTheme();
        }
    }

    /**
     * Posts headerCollapsed, clears the expanded flag and any search, then scrolls both lists back
     * to their first item.
     */
    public void resetToTop() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.headerCollapsed);
        fullyExpanded = false;
        if (searchIcon != null) {
            searchIcon.setVisibility(GONE);
        }
        cancelSearch();  // 重置搜索
        if (miniProgramList != null) {
            miniProgramList.smoothScrollToPosition(0);
        }
        if (recentLayoutManager != null) {
            recentLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onCollapse() {
        resetToTop();
    }

    /**
     * Order matters: headerView is inflated before initSearchView looks up the search box inside
     * it. Both adapters are ensured last, after their lists exist. Every view found here is used
     * without null checks later, so the layout must contain all of these ids.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews(View header) {

        updateSizes();
        headerContent = findViewById(R.id.pull_to_refresh_header_content);
        title = findViewById(org.litepal.R.id.title);
        title.setText(LocaleController.getString("MiniProgram", R.string.MiniProgram));
        searchIcon = findViewById(R.id.ivSearchIcon);
        searchIcon.setColorFilter(Color.WHITE);
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClicked();
            }
        });
        titleLayout = findViewById(R.id.layoutTitle);

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        // MULTIPLY tints the back arrow with the theme icon colour.
        backButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.keyIconColor), PorterDuff.Mode.MULTIPLY));
        headerContent.setBackgroundColor(Theme.getColor("miniProgramDropdownListBg"));
        miniProgramList = findViewById(R.id.xRecyclerView);
        // The recommendation list cannot scroll vertically while a search is active, so the
        // overlay's list handles the gesture.
        miniProgramList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                // 搜索激活时禁止列表滑动
                return !searchActive;
            }
        });

        headerView = LayoutInflater.from(ApplicationLoader.appContext).inflate(R.layout.recently_use_miniprogram_layout, null, false);
        headerLayout = headerView.findViewById(R.id.headerView);
        recentIcon = headerView.findViewById(R.id.ivRecentUse);
        recommendIcon = headerView.findViewById(R.id.ivRecommend);
        lineTop = headerView.findViewById(R.id.line);
        lineBottom = headerView.findViewById(R.id.line2);
        initSearchView();
        recentUsedText = headerView.findViewById(R.id.tvRecentUse);
        recentUsedText.setText(LocaleController.getString("recentUsed", R.string.recentUsed));
        recommendText = headerView.findViewById(R.id.tvRecommend);
        recommendText.setText(LocaleController.getString("recommend", R.string.recommend));
        recentLayout = headerView.findViewById(R.id.layoutRecentAll);
        recentList = headerView.findViewById(R.id.list);
        recentList.setNestedScrollingEnabled(true);
        // The second setLayoutManager call replaces this one, leaving the recent row horizontal.
        recentList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recentLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        // Never intercepts. On touch down it blocks the outer pull. On move it gives the gesture
        // back only while the first item is fully visible, which means the row is scrolled to its
        // start.
        recentList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (touchListener != null) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchListener.onTouchBlocked();
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            if (recentLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                                touchListener.onTouchReleased();
                            } else {
                                touchListener.onTouchBlocked();
                            }
                        }
                        break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        attachSwipeHelper();

        expandPoint = findViewById(R.id.expend_point);
        // firstVisibleItem 0 is the header view holding the search box. While that box is on
        // screen at the top, the floating icon hides. Otherwise the icon shows only when the
        // entrance is enabled and this scroll moved vertically.
        miniProgramList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (searchView != null) {
                    // 搜索框可见且列表在顶部时隐藏搜索图标
                    if (AndroidUtilities.isViewVisible(searchView) && firstVisibleItem == 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(MessagesController.getInstance(UserConfig.selectedAccount).showMiniProgramEntrance && dy != 0 ? VISIBLE : GONE);
                    }
                }
            }
        });
        // A touch down on the list gives the gesture back to the outer container. Any disallow
        // request from a child is passed on as true, so the parent stops intercepting.
        miniProgramList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (touchListener != null && e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchListener.onTouchReleased();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        });
        // Adds headerView as the list's header row, so the search box and recent row scroll with
        // the recommendations.
        miniProgramList.addHeaderView(headerView);
        // Load-more advances page before fetching, so each call appends the next page.
        miniProgramList.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                loadMiniProgramList();
            }
        });
        // Positions include the adapter's header rows; for example, with headerCount 1, a tap at
        // position 3 opens recentApps index 2. The open is reported with one of two fixed codes
        // chosen by inActivity, recorded as recent, and announced globally 310 ms later.
        recentList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //头view 占了一项
                int appIndex = position - MiniProgramListAdapter.headerCount;
                if (appIndex < 0 || recentApps.size() == 0) {
                    return;
                }
                org.welnovel.ui.miniProgram.MiniProgramInfo appInfo = recentApps.get(appIndex);
                int flag = inActivity ? 18 : 16;
                MiniProgramApi.reportOpen(appInfo.getAppId(), flag);
                MiniProgramUtils.recordRecentApp(appInfo);
                AndroidUtilities.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.miniProgramOpened);
                    }
                }, 310);
            }
        });
        ensureRecentAdapter();
        ensureMiniProgramAdapter();
    }

    /**
     * Inflates the container layout with no root and keeps the context, because initViews uses it
     * for layout managers and the search views.
     */
    @Override
    protected View createView(Context context, AttributeSet attrs) {
        this.context = context;
        return LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.extend_header_to_list_miniprogram_v212, null);
    }

    public ExpandListener getExpandListener() {
        return expandListener;
    }

    @Override
    protected void onDragStart() {
        dragging = true;
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onSettle() {

    }

    @Override
    protected void onHide() {

    }

    /**
     * Returns the indicator to its resting place, fully visible at zero translation, and leaves
     * drag mode.
     */
    @Override
    protected void onDragEnd() {
        expandPoint.setVisibility(VISIBLE);
        expandPoint.setAlpha(1f);
        expandPoint.setTranslationY(0f);
        dragging = false;
    }

    /**
     * Theme and language changes re-measure the layout. An entrance change shows or hides the
     * search box to match the current account's setting.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.themeUpdated || id == NotificationCenter.languageUpdated) {
            refreshTheme();
        } else if (id == NotificationCenter.miniProgramEntranceChanged) {
            MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
            setSearchViewVisible(controller.showMiniProgramEntrance);
        }

    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Keeps only the first item seen for each name; for example, with A and B held, a page of B
     * and C adds only C. The keys use the TreeMap's natural ordering, so an item with a null name
     * makes containsKey throw NullPointerException.
     */
    private void addNewApps(List<org.welnovel.ui.miniProgram.RecommendItem> newApps) {
        if (newApps == null) return;
        // Returns without adding anything if the backing list is missing.
        if (miniProgramItems == null) {
            return;
        }
        if (appsByName == null) {
            appsByName = new TreeMap<>();
        }
        int size = newApps.size();
        for (int i = 0; i < size; i++) {
            org.welnovel.ui.miniProgram.RecommendItem item = newApps.get(i);
            String key = item.getName();
            if (!appsByName.containsKey(key)) {
                appsByName.put(key, item);
                miniProgramItems.add(item);
            }
        }
    }

    /**
     * onTouchBlocked is called on touch down in the recent row and on moves while that row is
     * scrolled away from its start. onTouchReleased is called on recommendation list touch down
     * and on recent row moves at its start.
     */
    public interface TouchListener {
        void onTouchReleased();

        void onTouchBlocked();
    }

    /**
     * Invoked when the back button is tapped.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * onSearchStarted fires after search mode is entered. onSearchEnded fires from cancelSearch
     * only when a search was running.
     */
    public interface SearchListener {
        void onSearchStarted();

        void onSearchEnded();
    }

    public interface PositionListener {
        void onPositionChanged(int position);
    }

    public interface ExpandListener {
        void onExpandChanged();
    }
}
