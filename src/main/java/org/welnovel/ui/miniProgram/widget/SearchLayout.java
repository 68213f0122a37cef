/*
 * Slide-in search panel for mini programs: show() moves a top bar with a search field down by
 * topOffset plus a small offset while the result list grows from the bottom up to a computed
 * height cap, and hide() reverses both, clearing the text and results and calling the close
 * listener. Pressing the keyboard's search action resets paging and requests page 1; each
 * load-more from the list increments pageIndex and requests the next page, appending the apps to
 * dataList, which is handed to the adapter whole. With no network, or a callback with no
 * arguments, pageIndex is rolled back and the list marks the load as failed. Orientation
 * notifications, observed only between show() and hide(), switch the list and empty view between
 * landscape and portrait layouts.
 */
package org.welnovel.ui.miniProgram.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.miniProgram.adapter.SearchResultAdapter;
import org.welnovel.ui.miniProgram.MiniProgramApp;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.miniProgram.MiniProgramApi;
import org.welnovel.ui.miniProgram.widget.listview.XRecyclerView;
import org.welnovel.ui.miniProgram.widget.pullextend.ExtendListHeader;
import org.welnovel.ui.miniProgram.SearchResponse;
import org.welnovel.ui.myviews.EmptyView;

public class SearchLayout extends RelativeLayout implements NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = "SearchLayout";
    /**
     * Milliseconds for the top bar slide; the result list height animation uses its own 300 ms.
     */
    public static final int ANIMATION_DURATION = 200;
    /**
     * Distance the top bar travels (plus animOffset) and the base of the list's top margins.
     */
    private static final int topOffset = AndroidUtilities.dp(58.0f);
    /**
     * Static and rewritten on every animateTopLayout call: 27dp in landscape, 30dp in portrait.
     */
    private static int animOffset;
    /**
     * Static cap on the list height during its animation; this first value is replaced in
     * animateResultList's portrait branch before each animation starts.
     */
    private static int listHeightLimit = AndroidUtilities.getRealScreenSize().y - SearchLayout.topOffset * 2;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Last page requested: 1 after a new search, incremented by load-more, decremented by
     * rollBackPage when the matching request fails.
     */
    private int pageIndex = 1;
    private RelativeLayout topLayout;
    private RelativeLayout editLayout;
    private EditText searchEditText;
    private EmptyView emptyView;
    private TextView cancelButton;
    private ImageView clearButton;
    private View divider;
    private XRecyclerView resultList;
    /**
     * Set at the start of toggleSearch, so it changes before either animation finishes.
     */
    private boolean isOpen = false;
    private CloseListener closeListener;
    private ClickListener clickListener;
    private boolean inActivity;
    private Context context;
    private SearchResultAdapter resultAdapter;
    /**
     * Holds every page of the current search in order; the adapter always receives this whole
     * list, not just the newest page.
     */
    private ArrayList<MiniProgramApp> dataList = new ArrayList<>();

    /**
     * Captured at construction and used to look up the client user id sent with each search.
     */
    private int currentAccount;

    public SearchLayout(final Context context) {
        super(context);
        currentAccount = UserConfig.selectedAccount;
        init(context);
    }

    public SearchLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        currentAccount = UserConfig.selectedAccount;
        init(context);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Animations start first, then orientation observers are added, then colours are reapplied so
     * the panel follows the current theme each time it opens.
     */
    public void show() {
        toggleSearch(true);
        registerObservers();
        applyTheme();
    }

    /**
     * Also forwarded to the adapter so row clicks report the right open type; the list height
     * calculation reads the same flag.
     */
    public void setInActivity(boolean inActivity) {
        this.inActivity = inActivity;
        if (resultAdapter != null) {
            resultAdapter.setInActivity(inActivity);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public int getSearchBackgroundColor() {
        return getBackgroundColor();
    }

    /**
     * The early return keeps a closed panel from replaying the closing animation or removing
     * observers twice.
     */
    public void hide() {
        if (!isOpen()) {
            return;
        }
        toggleSearch(false);
        unregisterObservers();
        if (emptyView != null) {
            emptyView.setVisibility(INVISIBLE);
        }
        if (resultList != null) {
            resultList.reset();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Landscape pins the list to the top at a fixed 300dp and gives the empty view a 58dp top
        // margin; portrait anchors the list to the bottom and uses a 68dp margin.
        if (id == NotificationCenter.switchedToLandscape) {
            layoutResultListTop();
            layoutEmptyViewCompact();
        } else if (id == NotificationCenter.switchedToPortrait) {
            layoutResultListBottom();
            layoutEmptyViewFull();
        }
    }

    /**
     * The click listener is told before hide() starts the closing animation and clears the text.
     */
    private void onCancelClick(final View view) {
        if (clickListener != null) {
            clickListener.onClick();
        }
        hide();
    }

    /**
     * Only the search action with non-empty text starts a search; true is returned in all cases,
     * so every editor action is consumed. The order resets the list's load state and old results
     * before paging restarts at 1.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchEditText != null && !"".equals(searchEditText.getText().toString())) {
                AndroidUtilities.hideKeyboard(searchEditText);
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                if (resultList != null) {
                    resultList.reset();
                }
                clearResults();
                this.pageIndex = 1;
                searchApps(1, searchEditText.getText().toString());
            }
        }
        return true;
    }

    private void onClearClick(final View view) {
        clearSearchText();
    }

    /**
     * Opening hides the floating entry; closing leaves its visibility as it is.
     */
    private void toggleSearch(boolean foreground) {
        if (foreground) {
            MiniProgramUtils.setFloatEntryVisible(false);
        }
        isOpen = foreground;
        animateTopLayout(foreground);
        animateResultList(foreground);
    }

    /**
     * Each notification is removed from the same NotificationCenter instance in
     * unregisterObservers.
     */
    private void registerObservers() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.switchedToLandscape);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.switchedToPortrait);
    }

    public int getBackgroundColor() {
        return Theme.getColor("miniProgramSearchViewBG");
    }

    /**
     * Called from init and again on each show(). Both clear-button drawables are tinted with
     * MULTIPLY, so the theme colour multiplies the artwork's own colours rather than replacing
     * them.
     */
    private void applyTheme() {
        topLayout.setBackgroundColor(getBackgroundColor());
        divider.setBackgroundColor(getBackgroundColor());
        resultList.setBackgroundColor(getBackgroundColor());
        emptyView.setBackgroundColor(Theme.getColor("key_global_divider"));
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(Theme.searchIconDrawable, null, null, null);
        searchEditText.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"));
        searchEditText.setTextColor(Theme.getColor("key_global_general_text_color"));
        searchEditText.setHint(LocaleController.getString("searchMiniprogram", R.string.searchMiniprogram));

        Drawable clearBgDrawable = getResources().getDrawable(R.drawable.icon_btn_close);
        clearBgDrawable.setColorFilter(Theme.getColor("key_search_view_clear_btn_bg"), PorterDuff.Mode.MULTIPLY);
        clearButton.setBackground(clearBgDrawable);
        Drawable clearDrawable = getResources().getDrawable(R.drawable.icon_btn_close_x);
        clearDrawable.setColorFilter(Theme.getColor("key_search_view_clear_btn_x"), PorterDuff.Mode.MULTIPLY);
        clearButton.setImageDrawable(clearDrawable);

        cancelButton.setTextColor(Theme.getColor("key_global_light_color"));
        cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel));

        // The edit field's background picks a dark or light drawable from the current theme.
        editLayout.setBackgroundResource(Theme.isDarkTheme() ? R.drawable.search_miniprogram_et_dark_mode_bg : R.drawable.search_miniprogram_et_bg);
    }

    /**
     * Landscape variant: the 58dp top margin equals topOffset, and the height is the full real
     * screen height.
     */
    private void layoutEmptyViewCompact() {
        if (emptyView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            params.topMargin = AndroidUtilities.dp(58.0f);
            params.height = AndroidUtilities.getRealScreenSize().y;
            emptyView.setLayoutParams(params);
            emptyView.requestLayout();
        }
    }

    /**
     * Portrait variant: 10dp more top margin than the landscape one.
     */
    private void layoutEmptyViewFull() {
        if (emptyView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            params.topMargin = AndroidUtilities.dp(68.0f);
            params.height = AndroidUtilities.getRealScreenSize().y;
            emptyView.setLayoutParams(params);
            emptyView.requestLayout();
        }
    }

    private void layoutResultListTop() {
        if (resultList != null) {
            // Fixed 300dp height; the top margin is topOffset plus 18dp, 76dp in total.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(300.0f));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = SearchLayout.topOffset + AndroidUtilities.dp(18.0f);
            resultList.setLayoutParams(params);
        }
    }

    private void layoutResultListBottom() {
        if (resultList != null) {
            // Bottom-aligned with the full real screen height and a top margin of topOffset plus
            // 16dp, 74dp in total.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.getRealScreenSize().y);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.topMargin = SearchLayout.topOffset + AndroidUtilities.dp(16.0f);
            resultList.setLayoutParams(params);
        }
    }

    /**
     * In landscape only the static layouts are applied and no height animation runs; in portrait
     * the cap is recomputed and the height is animated between 0 and the screen height.
     */
    private void animateResultList(final boolean foreground) {
        if (resultList == null) {
            return;
        }
        resultList.setVisibility(VISIBLE);
        if (AndroidUtilities.isLandscape()) {
            layoutResultListTop();
            layoutEmptyViewCompact();
        } else {
            layoutResultListBottom();
            layoutEmptyViewFull();
            // Maximum list height, adjusted for the device's screen and navigation bar
            listHeightLimit = AndroidUtilities.getRealScreenSize().y - topOffset * 2 - (AndroidUtilities.isLandscape() ? ExtendListHeader.headerHeight : ExtendListHeader.extendHeight / 2);
            // Tall or notched screens get 20dp more list height.
            if (AndroidUtilities.isLongScreen() || AndroidUtilities.hasNotch() ) {
                listHeightLimit += AndroidUtilities.dp(20.0f);
            }
            // In an activity, a hidden navigation bar gives its height back to the list; with the
            // bar visible, full-screen devices lose 20dp instead.
            if (inActivity) {
                listHeightLimit += AndroidUtilities.isNavigationBarVisible(context) ? 0 : AndroidUtilities.getNavigationBarHeight(context);
                if (AndroidUtilities.isNavigationBarVisible(context)) {
                    if (AndroidUtilities.isFullScreenDevice()) {
                        listHeightLimit -= AndroidUtilities.dp(20.0f);
                    }
                } else {
                    if (AndroidUtilities.isFullScreenDevice()) {
                        listHeightLimit += AndroidUtilities.dp(5.0f);
                    }
                    if (AndroidUtilities.hasNotch()) {
                        listHeightLimit += AndroidUtilities.dp(10.0f);
                    }
                }
            }
            if (!AndroidUtilities.isLandscape()) {
                listHeightLimit -= AndroidUtilities.dp(10.0f);
            }

            // The animation spans the full real screen height, which is larger than
            // listHeightLimit, so opening reaches the cap early and then holds there, while
            // closing stays at the cap until the value falls below it. Example: a 2000px screen
            // with a 1500px cap holds 1500px for the last quarter of the opening.
            final int realSpaceHeight = AndroidUtilities.getRealScreenSize().y;

            // A fresh LayoutParams replaces the one set by layoutResultListBottom, so only the
            // bottom rule and the animated height apply while animating.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ValueAnimator valueAnimator;
            if (foreground) {
                valueAnimator = ValueAnimator.ofFloat(0, realSpaceHeight);
            } else {
                valueAnimator = ValueAnimator.ofFloat(realSpaceHeight, 0);
            }

            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    // Each frame writes the clamped height and reassigns the params so the list is
                    // laid out again.
                    params.height = (int) ((float) valueAnimator.getAnimatedValue());
                    if (params.height >= listHeightLimit) {
                        params.height = listHeightLimit;
                    }
                    resultList.setLayoutParams(params);
                }
            });
            valueAnimator.start();

        }
    }

    /**
     * Slides topLayout's translationY between 0 and topOffset + animOffset. Example at density 3
     * in portrait: 174px + 90px gives 264px.
     */
    private void animateTopLayout(final boolean foreground) {
        if (topLayout == null) {
            return;
        }
        if (AndroidUtilities.isLandscape()) {
            animOffset = AndroidUtilities.dp(27.0f);
        } else {
            animOffset = AndroidUtilities.dp(30.0f);
        }
        ArrayList<Animator> list = new ArrayList<>();
        float from = 0F, to = 0F;
        if (foreground) {
            from = 0F;
            to = topOffset + animOffset;
            topLayout.setVisibility(VISIBLE);
        } else {
            from = topOffset + animOffset;
            to = 0F;
        }
        list.add(ObjectAnimator.ofFloat(topLayout, "translationY", new float[] {from, to}));
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(list);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (searchEditText != null) {
                    // Closing clears the text, focus, keyboard and results, and calls the close
                    // listener as the slide begins, not when it ends.
                    if (!foreground) {
                        searchEditText.setText("");
                        searchEditText.clearFocus();
                        AndroidUtilities.hideKeyboard(searchEditText);
                        clearResults();
                        if (closeListener != null) {
                            closeListener.close();
                        }
                    } else {
                        // On opening, the panel becomes visible at the start so the slide can be
                        // seen.
                        setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (searchEditText != null) {
                    if (foreground) {
                        // Focus and the keyboard wait until the bar has finished moving into
                        // place.
                        searchEditText.requestFocus();
                        AndroidUtilities.showKeyboard(searchEditText);
                    } else {
                        // The panel is only set GONE once the closing slide has ended.
                        setVisibility(GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }

    private void unregisterObservers() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.switchedToLandscape);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.switchedToPortrait);

    }

    /**
     * Clears both the adapter and the backing list, so the next search appends to an empty
     * dataList.
     */
    private void clearResults() {
        if (resultAdapter != null) {
            resultAdapter.clear();
        }
        if (dataList != null) {
            dataList.clear();
        }
    }

    /**
     * Clearing the text also fires afterTextChanged, which hides the clear button as well. Only
     * the list's load state is reset here; dataList and the adapter keep their rows until the next
     * search or close.
     */
    private void clearSearchText() {
        searchEditText.setText("");
        searchEditText.requestFocus();
        clearButton.setVisibility(GONE);
        AndroidUtilities.showKeyboard(searchEditText);
        resultList.reset();
    }

    /**
     * Checks run in order: no network shows a toast, rolls back the page and marks the load failed
     * without a request; empty field text marks no more data so load-more stops. Only then is the
     * server asked for the given page.
     */
    private void searchApps(final int pageIndex, final String keyword) {
        if (!AndroidUtilities.isNetworkAvailable(context)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
            rollBackPage(pageIndex);
            resultList.loadFailed();
            return;
        }

        if ("".equals(searchEditText.getText().toString()) ) {
            resultList.setNoMoreData();
            return;
        }

        MiniProgramApi.search(UserConfig.getInstance(currentAccount).getClientUserId(), pageIndex, keyword, new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                if (args != null && args.length > 0) {
                    // refreshComplete runs for any non-empty reply, including a null response or
                    // one with no data, which changes nothing else.
                    resultList.refreshComplete();
                    SearchResponse ret = (SearchResponse) args[0];
                    if (resultAdapter == null) {
                        // The adapter is recreated and attached only if it is missing; init
                        // normally creates it.
                        resultAdapter = new SearchResultAdapter();
                        resultList.setAdapter(resultAdapter);
                    }

                    if (ret != null && ret.getData() != null && ret.getData().getApps() != null
                            && ret.getData().getApps().size() > 0) {
                        resultList.setVisibility(VISIBLE);
                        emptyView.setVisibility(INVISIBLE);
                        // New apps are appended, and the keyword of this request becomes the
                        // highlight key for all rows.
                        dataList.addAll(ret.getData().getApps());
                        resultAdapter.setSearchKey(keyword);
                        resultAdapter.setData(dataList);
                    } else if (ret != null && ret.getData() != null && ret.getData().getApps() != null
                            && ret.getData().getApps().size() == 0) {
                        // An empty page ends paging. The empty view appears only if nothing has
                        // been loaded; for example, an empty page 2 keeps page 1's rows on screen.
                        resultList.setNoMoreData();
                        Log.d(TAG,"noMoreLoading");
                        if (dataList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                            Log.d(TAG, "dataList isEmpty");
                        }
                    }
                } else {
                    // A callback with no arguments counts as a failure: the page is rolled back
                    // and the empty view replaces the list.
                    rollBackPage(pageIndex);
                    resultList.loadFailed();
                    emptyView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Moves back only if the failed page is still the latest requested one. Example: pageIndex 3
     * and page 3 fails gives 2; a late failure for page 2 while pageIndex is 3 leaves it at 3. A
     * failure on page 1 gives 0, so the next load-more asks for page 1 again.
     */
    private void rollBackPage(int failedPage) {
        if (this.pageIndex == failedPage) {
            this.pageIndex = failedPage - 1;
        }
    }

    /**
     * Inflates the panel layout, wires the field, list and buttons, applies colours, adds the
     * inflated view as the only child, and leaves the panel GONE until show().
     */
    private void init(Context context) {
        this.context = context;
        View searchView = View.inflate(context, R.layout.up_down_search_layout, null);

        topLayout = (RelativeLayout) searchView.findViewById(R.id.layoutSearchTop);
        divider = searchView.findViewById(R.id.line);
        editLayout = (RelativeLayout) searchView.findViewById(R.id.layoutEditText);

        cancelButton = (TextView) searchView.findViewById(R.id.tvCancel);
        cancelButton.setOnClickListener(this::onCancelClick);
        clearButton = (ImageView) searchView.findViewById(R.id.btnClear);
        clearButton.setVisibility(GONE);
        searchEditText = (EditText) searchView.findViewById(R.id.etSearch);
        // The search action makes the keyboard send IME_ACTION_SEARCH, which onEditorAction
        // handles; NO_EXTRACT_UI stops the full-screen extracted editor in landscape.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchEditText.setCompoundDrawablePadding(AndroidUtilities.dp(5));
        searchEditText.setGravity(Gravity.CENTER_VERTICAL);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        setupListeners();

        pageIndex = 1;
        resultList = (XRecyclerView) searchView.findViewById(R.id.resultList);
        resultList.reset();
        resultList.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (searchEditText != null) {
                    // The page number is rolled back when a request fails, so the next
                    // load-more asks for the same page again.
                    pageIndex++;
                    searchApps(pageIndex, searchEditText.getText().toString());
                }
            }
        });
        resultAdapter = new SearchResultAdapter();
        resultList.setAdapter(resultAdapter);
        resultList.setOverScrollMode(OVER_SCROLL_NEVER);
        resultList.setVerticalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(linearLayoutManager);
        emptyView = (EmptyView) searchView.findViewById(R.id.emptyView);
        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        // Starts GONE; hide() sets it INVISIBLE instead, and searchApps shows it when a search
        // finds nothing.
        emptyView.setVisibility(GONE);
        applyTheme();
        addView(searchView);

        setVisibility(GONE);
    }

    /**
     * The clear button is shown exactly when the field holds text, whether the text came from
     * typing or from setText.
     */
    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(this::onEditorAction);
        clearButton.setOnClickListener(this::onClearClick);
    }

    public interface CloseListener {
        void close();
    }

    public interface ClickListener {
        void onClick();
    }
}
