package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;

/**
 * The bar at the top of a fragment: a back button, a title with an optional subtitle, the menu on
 * the right, an action-mode menu that covers them while shown, and the search field of a search
 * item. Taps on the back button report id -1 to the listener; menu items report their own ids.
 */
public class ActionBar extends FrameLayout {

    /** Receives the taps on the back button (id -1) and on menu items (their ids). */
    public static class ActionBarMenuListener {
        public void onItemClick(int id) {
        }

        public boolean canOpenMenu() {
            return true;
        }
    }

    private ImageView backButtonImageView;
    private LinearLayout titleLayout;
    private SimpleTextView titleTextView;
    private boolean titleVisible = true;
    private SimpleTextView subtitleTextView;
    private ActionBarMenu menu;
    private ActionBarMenu actionMode;
    private boolean actionModeVisible;
    private boolean occupyStatusBar = true;
    private boolean addToContainer = true;
    private boolean castShadows = true;
    private boolean allowOverlayTitle;
    private boolean isSearchFieldVisible;
    private SearchView searchView;
    private BackupImageView avatarView;
    private TextView backTitleView;
    private AvatarDrawable avatarDrawable;
    private int itemsColor;
    private int itemsBackgroundColor;
    private int titleRightMargin;
    protected BaseFragment parentFragment;
    public ActionBarMenuListener actionBarMenuOnItemClick;

    /**
     * Told when the title line is given up (search field open, no title) or taken back:
     * titleOrSubtitleHidden while the title is not shown, subtitleOnly while only the subtitle is.
     */
    public interface ActionBarOverlayListener {
        void onOverlayChanged(boolean titleOrSubtitleHidden, boolean subtitleOnly);
    }

    private ActionBarOverlayListener overlayListener;

    public void setOverlayListener(ActionBarOverlayListener listener) {
        overlayListener = listener;
    }

    private void notifyOverlayChanged() {
        if (overlayListener == null) {
            return;
        }
        boolean titleShown = !isSearchFieldVisible && titleTextView.getVisibility() == VISIBLE;
        boolean subtitleShown = !isSearchFieldVisible && subtitleTextView.getVisibility() == VISIBLE;
        overlayListener.onOverlayChanged(!titleShown, subtitleShown && !titleShown);
    }

    public ActionBar(Context context) {
        super(context);
        itemsColor = Theme.getColor("actionBarDefaultIcon");
        itemsBackgroundColor = Theme.getColor("actionBarDefaultSelector");
        setBackgroundColor(Theme.getColor("actionBarDefault"));
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        titleTextView = new SimpleTextView(context);
        titleTextView.setTextSize(18);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleTextView.setVisibility(GONE);
        titleLayout.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        subtitleTextView = new SimpleTextView(context);
        subtitleTextView.setTextSize(14);
        subtitleTextView.setTextColor(Theme.getColor("actionBarDefaultSubtitle"));
        subtitleTextView.setVisibility(GONE);
        titleLayout.addView(subtitleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));
    }

    public static int getCurrentActionBarHeight() {
        if (AndroidUtilities.isTablet()) {
            return AndroidUtilities.dp(64);
        } else if (AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y) {
            return AndroidUtilities.dp(48);
        }
        return AndroidUtilities.dp(56);
    }

    public int getActionBarHeight() {
        return getCurrentActionBarHeight();
    }

    /** The bar's height with the status bar it covers. */
    public int getBarHeight() {
        return getCurrentActionBarHeight() + getStatusBarHeight();
    }

    public int getStatusBarHeight() {
        return occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
    }

    public float getHeightDp() {
        return getBarHeight() / AndroidUtilities.density;
    }

    public interface AnimationListener {
        void onAnimationEnd();
    }

    private AnimationListener animationListener;

    /** Told once when the next restoreAfterSearch has brought the bar back. */
    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    /** Moves the bar up out of sight while a screen's own search bar takes its place. */
    public void hideForSearch(boolean animated) {
        if (animated) {
            animate().translationY(-getMeasuredHeight()).setDuration(200).start();
        } else {
            setTranslationY(-getMeasuredHeight());
        }
    }

    public void restoreAfterSearch(boolean animated) {
        AnimationListener listener = animationListener;
        animationListener = null;
        if (animated) {
            animate().translationY(0).setDuration(200).withEndAction(() -> {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }).start();
        } else {
            setTranslationY(0);
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    public void setParentFragment(BaseFragment fragment) {
        parentFragment = fragment;
    }

    private void createBackButtonImage() {
        if (backButtonImageView != null) {
            return;
        }
        backButtonImageView = new ImageView(getContext());
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setBackground(Theme.createSelectorDrawable(itemsBackgroundColor));
        backButtonImageView.setColorFilter(new PorterDuffColorFilter(itemsColor, PorterDuff.Mode.SRC_IN));
        backButtonImageView.setPadding(AndroidUtilities.dp(1), 0, 0, 0);
        backButtonImageView.setOnClickListener(v -> {
            if (isSearchFieldVisible) {
                closeSearchField();
                return;
            }
            if (actionBarMenuOnItemClick != null) {
                actionBarMenuOnItemClick.onItemClick(-1);
            }
        });
        addView(backButtonImageView, LayoutHelper.createFrame(54, 54, Gravity.LEFT | Gravity.TOP));
    }

    public void setBackButtonImage(int resource) {
        if (backButtonImageView == null && resource == 0) {
            return;
        }
        createBackButtonImage();
        backButtonImageView.setVisibility(resource == 0 ? GONE : VISIBLE);
        backButtonImageView.setImageResource(resource);
        requestLayout();
    }

    public void setBackButtonDrawable(Drawable drawable) {
        if (backButtonImageView == null && drawable == null) {
            return;
        }
        createBackButtonImage();
        backButtonImageView.setVisibility(drawable == null ? GONE : VISIBLE);
        backButtonImageView.setImageDrawable(drawable);
        if (drawable instanceof BackDrawable) {
            ((BackDrawable) drawable).setRotation(0, false);
        }
        requestLayout();
    }

    /** The standard back arrow. */
    public void showBackButton() {
        setBackButtonImage(org.welnovel.messenger.web.R.drawable.ic_ab_back);
    }

    /** A text beside the back arrow that goes back too (e.g. "Back"); null removes it. */
    public void setBackTitle(CharSequence text) {
        if (backTitleView == null) {
            if (text == null) {
                return;
            }
            backTitleView = new TextView(getContext());
            backTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            backTitleView.setTextColor(itemsColor);
            backTitleView.setSingleLine(true);
            backTitleView.setOnClickListener(v -> {
                if (actionBarMenuOnItemClick != null) {
                    actionBarMenuOnItemClick.onItemClick(-1);
                }
            });
            addView(backTitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 48, 0, 0, 0));
        }
        backTitleView.setText(text);
        backTitleView.setVisibility(text != null ? VISIBLE : GONE);
        requestLayout();
    }

    /** Shows or hides the back text that setBackTitle made. */
    public void setBackTextEnabled(boolean enabled) {
        if (backTitleView != null) {
            backTitleView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /** What a tap on the back text does instead of the back item. */
    public void setBackTextClickListener(OnClickListener listener) {
        if (backTitleView != null) {
            backTitleView.setOnClickListener(listener);
        }
    }

    public void setBackTextColor(int color) {
        if (backTitleView != null) {
            backTitleView.setTextColor(color);
        }
    }

    /** The theme's bar: its background, item and title colours. */
    public void applyDefaultStyle() {
        setBackgroundColor(Theme.getColor("actionBarDefault"));
        setItemsBackgroundColor(Theme.getColor("actionBarDefaultSelector"), false);
        setItemsColor(Theme.getColor("actionBarDefaultIcon"), false);
        setTitleColor(Theme.getColor("actionBarDefaultTitle"));
    }

    /** The wallet screens' bar: the wallet background under the theme's items and title. */
    public void applyWalletStyle() {
        applyDefaultStyle();
        setBackgroundColor(Theme.getColor("key_walletBg"));
    }

    /** Back to a bare bar, as a screen that builds its own finds it: no menu, title, back button or listener. */
    public void reset() {
        if (menu != null) {
            removeView(menu);
            menu = null;
        }
        setBackButtonImage(0);
        setBackTitle(null);
        setTitle(null);
        setSubtitle(null);
        actionBarMenuOnItemClick = null;
        applyDefaultStyle();
    }

    public void setBackButtonEnabled(boolean enabled) {
        if (backButtonImageView != null) {
            backButtonImageView.setEnabled(enabled);
        }
    }

    public ImageView getBackButton() {
        return backButtonImageView;
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
        titleTextView.setVisibility(value != null && titleVisible && !isSearchFieldVisible ? VISIBLE : GONE);
        notifyOverlayChanged();
    }

    /** Hides the title (a screen that shows its own heading) or shows it again. */
    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        titleTextView.setVisibility(visible && titleTextView.getText() != null && !isSearchFieldVisible ? VISIBLE : GONE);
        notifyOverlayChanged();
    }

    public CharSequence getTitle() {
        return titleTextView.getVisibility() == VISIBLE ? titleTextView.getText() : null;
    }

    public void setSubtitle(CharSequence value) {
        subtitleTextView.setText(value);
        subtitleTextView.setVisibility(!TextUtils.isEmpty(value) && !isSearchFieldVisible ? VISIBLE : GONE);
        notifyOverlayChanged();
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setSubtitleColor(int color) {
        subtitleTextView.setTextColor(color);
    }

    /** Shows the user's avatar at the start of the title (hidden without a user or with show false). */
    public void setTitleAvatar(TLRPC.User user, boolean show) {
        if (user == null || !show) {
            if (avatarView != null) {
                avatarView.setVisibility(GONE);
            }
            return;
        }
        if (avatarView == null) {
            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setTextSize(AndroidUtilities.dp(14));
            avatarView = new BackupImageView(getContext());
            avatarView.setCornerRadius(AndroidUtilities.dp(18));
            avatarView.setOnClickListener(v -> {
                // beside a title that opens something (a chat's profile), the avatar opens the same
                if (titleLayout.hasOnClickListeners()) {
                    titleLayout.performClick();
                } else if (actionBarMenuOnItemClick != null) {
                    actionBarMenuOnItemClick.onItemClick(-1);
                }
            });
            addView(avatarView, LayoutHelper.createFrame(36, 36, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
        boolean back = backButtonImageView != null && backButtonImageView.getVisibility() == VISIBLE;
        ((LayoutParams) avatarView.getLayoutParams()).leftMargin = AndroidUtilities.dp(back ? 62 : 16);
        avatarDrawable.setInfo(user);
        avatarView.setImageWithThumb(UserObjectUtils.getUserPhoto(user, false), "50_50", avatarDrawable);
        avatarView.setVisibility(isSearchFieldVisible ? INVISIBLE : VISIBLE);
        requestLayout();
    }

    public SimpleTextView getTitleTextView() {
        return titleTextView;
    }

    public SimpleTextView getSubtitleTextView() {
        return subtitleTextView;
    }

    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    /** The width the title takes from its start, in pixels (0: up to the menu); never less than its text, nor over the menu. */
    public void setTitleRightMargin(int value) {
        titleRightMargin = value;
        requestLayout();
    }

    public ActionBarMenu createMenu() {
        if (menu != null) {
            return menu;
        }
        menu = new ActionBarMenu(getContext(), this);
        addView(menu, 0, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));
        return menu;
    }

    /** A text button at the bar's end (such as "Done") that calls listener when tapped. */
    public TextView addTextButton(CharSequence text, OnClickListener listener) {
        TextView button = createMenu().addTextItem(View.generateViewId(), text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Its fragment is shown again; the bar keeps nothing that pauses, so nothing is restored. */
    public void onResume() {
    }

    /** The bar's menu, made when first asked for (screens add their items to it in createView). */
    public ActionBarMenu getMenu() {
        return createMenu();
    }

    public ActionBarMenu createActionMode() {
        if (actionMode != null) {
            return actionMode;
        }
        actionMode = new ActionBarMenu(getContext(), this);
        actionMode.isActionMode = true;
        actionMode.setBackgroundColor(Theme.getColor("actionBarActionModeDefault"));
        actionMode.setVisibility(INVISIBLE);
        addView(actionMode, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));
        return actionMode;
    }

    public void showActionMode() {
        if (actionMode == null || actionModeVisible) {
            return;
        }
        actionModeVisible = true;
        actionMode.setVisibility(VISIBLE);
        actionMode.bringToFront();
        if (backButtonImageView != null) {
            backButtonImageView.bringToFront();
        }
    }

    public void hideActionMode() {
        if (actionMode == null || !actionModeVisible) {
            return;
        }
        actionModeVisible = false;
        actionMode.setVisibility(INVISIBLE);
    }

    public boolean isActionModeShowed() {
        return actionMode != null && actionModeVisible;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuListener listener) {
        actionBarMenuOnItemClick = listener;
    }

    public ActionBarMenuListener getActionBarMenuOnItemClick() {
        return actionBarMenuOnItemClick;
    }

    /** Clears the bar for a screen's own content: the title and the menu go, the back button stays. */
    public void removeAllContent() {
        titleLayout.setVisibility(GONE);
        if (menu != null) {
            removeView(menu);
            menu = null;
        }
    }

    /** The title in the middle of the bar instead of after the back button. */
    public void centerTitle() {
        titleLayout.setGravity(Gravity.CENTER);
        ((LinearLayout.LayoutParams) titleTextView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        requestLayout();
    }

    /** Lays the title out again after its text or overlay setting changed. */
    public void updateTitleLayout() {
        requestLayout();
    }

    public void setAllowOverlayTitle(boolean value) {
        allowOverlayTitle = value;
    }

    public void setOccupyStatusBar(boolean value) {
        occupyStatusBar = value;
        requestLayout();
    }

    public boolean getOccupyStatusBar() {
        return occupyStatusBar;
    }

    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    private boolean overView;

    /** A bar not added above the page's view (setAddToContainer(false)) lies over its top instead. */
    public void attachToView() {
        overView = true;
    }

    public boolean isOverView() {
        return overView;
    }

    /** Shows the back arrow or hides it. */
    public void setBackVisible(boolean visible) {
        if (visible) {
            showBackButton();
        } else {
            setBackButtonDrawable(null);
        }
    }

    public void setCastShadows(boolean value) {
        castShadows = value;
    }

    public boolean getCastShadows() {
        return castShadows;
    }

    /** The colour of the bar's items (not those of the action mode). */
    public void setItemsColor(int color) {
        setItemsColor(color, false);
    }

    public void setItemsColor(int color, boolean isActionMode) {
        if (isActionMode) {
            if (actionMode != null) {
                actionMode.updateItemsColor(color);
            }
            return;
        }
        itemsColor = color;
        if (backButtonImageView != null) {
            backButtonImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            Drawable drawable = backButtonImageView.getDrawable();
            if (drawable instanceof BackDrawable) {
                ((BackDrawable) drawable).setIconColor(color);
            }
        }
        if (menu != null) {
            menu.updateItemsColor(color);
        }
    }

    public int getItemsColor() {
        return itemsColor;
    }

    /** The press colour of the bar's items (not those of the action mode). */
    public void setItemsBackgroundColor(int color) {
        setItemsBackgroundColor(color, false);
    }

    public void setItemsBackgroundColor(int color, boolean isActionMode) {
        if (isActionMode) {
            if (actionMode != null) {
                actionMode.updateItemsBackgroundColor(color);
            }
            return;
        }
        itemsBackgroundColor = color;
        if (backButtonImageView != null) {
            backButtonImageView.setBackground(Theme.createSelectorDrawable(color));
        }
        if (menu != null) {
            menu.updateItemsBackgroundColor(color);
        }
    }

    int getItemsBackgroundColor() {
        return itemsBackgroundColor;
    }

    /** Called by a search item when its field opens or closes: the title (and its avatar) give way to the field. */
    void onSearchFieldVisibilityChanged(boolean visible) {
        isSearchFieldVisible = visible;
        titleLayout.setVisibility(visible ? INVISIBLE : VISIBLE);
        if (avatarView != null && avatarView.getVisibility() != GONE) {
            avatarView.setVisibility(visible ? INVISIBLE : VISIBLE);
        }
        if (!visible) {
            // a title or subtitle set while the field was open shows again once it closes
            titleTextView.setVisibility(titleVisible && titleTextView.length() > 0 ? VISIBLE : GONE);
            subtitleTextView.setVisibility(subtitleTextView.length() > 0 ? VISIBLE : GONE);
        }
        notifyOverlayChanged();
        if (menu != null) {
            menu.onSearchFieldVisibilityChanged(visible);
        }
    }

    public boolean isSearchFieldVisible() {
        return isSearchFieldVisible;
    }

    public void closeSearchField() {
        if (isSearchFieldVisible && menu != null) {
            menu.closeSearchField();
        }
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /** Shows a search bar over the title (made on the first call) with the hint and listener. */
    public void showSearchView(String hint, SearchView.SearchListener listener) {
        if (searchView == null) {
            searchView = new SearchView(getContext());
            addView(searchView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36, Gravity.LEFT | Gravity.CENTER_VERTICAL, backButtonImageView != null && backButtonImageView.getVisibility() == VISIBLE ? 54 : 12, 0, 12, 0));
        }
        searchView.setHint(hint);
        searchView.setCallback(listener);
        searchView.setVisibility(VISIBLE);
        searchView.bringToFront();
        searchView.showSearchWithoutAnimation();
        searchView.focusAndShowKeyboard();
    }

    public void openSearchField(String text) {
        if (menu != null && !isSearchFieldVisible) {
            menu.openSearchField(text);
        }
    }

    /** Where the title starts, from the bar's left edge. */
    public int getTitleLeft() {
        return titleLayout.getLeft();
    }

    private int getTitleLeft(int backWidth) {
        if (backTitleView != null && backTitleView.getVisibility() == VISIBLE) {
            return AndroidUtilities.dp(56) + backTitleView.getMeasuredWidth();
        }
        if (avatarView != null && avatarView.getVisibility() == VISIBLE) {
            return AndroidUtilities.dp(backWidth > 0 ? 110 : 62);
        }
        return backWidth > 0 ? AndroidUtilities.dp(72) : AndroidUtilities.dp(18);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int statusBar = occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
        int barHeight = getCurrentActionBarHeight();
        setMeasuredDimension(width, barHeight + statusBar);
        int heightSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        int backWidth = 0;
        if (backButtonImageView != null && backButtonImageView.getVisibility() != GONE) {
            backWidth = AndroidUtilities.dp(54);
            backButtonImageView.measure(MeasureSpec.makeMeasureSpec(backWidth, MeasureSpec.EXACTLY), heightSpec);
        }
        int menuWidth = 0;
        if (menu != null && menu.getVisibility() != GONE) {
            menu.measure(MeasureSpec.makeMeasureSpec(width - backWidth, isSearchFieldVisible ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST), heightSpec);
            menuWidth = menu.getMeasuredWidth();
        }
        if (actionMode != null) {
            actionMode.measure(MeasureSpec.makeMeasureSpec(width - backWidth, MeasureSpec.EXACTLY), heightSpec);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != backButtonImageView && child != menu && child != actionMode && child != titleLayout && child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightSpec, 0);
            }
        }
        int titleLeft = getTitleLeft(backWidth);
        int titleRight = titleRightMargin > 0 ? Math.max(menuWidth + AndroidUtilities.dp(8), width - titleLeft - Math.max(titleRightMargin, titleTextView.getTextWidth())) : menuWidth + AndroidUtilities.dp(8);
        int titleWidth = Math.max(0, width - titleLeft - titleRight);
        titleLayout.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int statusBar = occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
        int barHeight = getCurrentActionBarHeight();
        int backWidth = 0;
        if (backButtonImageView != null && backButtonImageView.getVisibility() != GONE) {
            backWidth = backButtonImageView.getMeasuredWidth();
            backButtonImageView.layout(0, statusBar, backWidth, statusBar + barHeight);
        }
        if (menu != null && menu.getVisibility() != GONE) {
            menu.layout(width - menu.getMeasuredWidth(), statusBar, width, statusBar + barHeight);
        }
        if (actionMode != null) {
            actionMode.layout(backWidth, statusBar, width, statusBar + barHeight);
        }
        int titleLeft = getTitleLeft(backWidth);
        titleLayout.layout(titleLeft, statusBar, titleLeft + titleLayout.getMeasuredWidth(), statusBar + barHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != backButtonImageView && child != menu && child != actionMode && child != titleLayout && child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int horizontal = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int childLeft = horizontal == Gravity.RIGHT ? width - child.getMeasuredWidth() - lp.rightMargin
                        : horizontal == Gravity.CENTER_HORIZONTAL ? (width - child.getMeasuredWidth()) / 2 + lp.leftMargin - lp.rightMargin : lp.leftMargin;
                int childTop = vertical == Gravity.CENTER_VERTICAL ? statusBar + (barHeight - child.getMeasuredHeight()) / 2
                        : vertical == Gravity.BOTTOM ? statusBar + barHeight - child.getMeasuredHeight() - lp.bottomMargin : statusBar + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    /** The back button's own click listener, in place of the menu's back item (-1). */
    public void setBackListener(OnClickListener listener) {
        createBackButtonImage();
        backButtonImageView.setOnClickListener(listener);
    }

    private org.welnovel.ui.myviews.DotCounterView dotCounterView;

    /** A red dot at the top right of the menu (hidden until shown), made on first use. */
    public org.welnovel.ui.myviews.DotCounterView getDotCounterView() {
        if (dotCounterView == null) {
            dotCounterView = new org.welnovel.ui.myviews.DotCounterView(getContext());
            dotCounterView.setVisibility(GONE);
            addView(dotCounterView, LayoutHelper.createFrame(10, 10, Gravity.RIGHT | Gravity.TOP, 0, 14, 14, 0));
        }
        return dotCounterView;
    }

    /** The title's text view (hidden until a title is set). */
    public SimpleTextView getTitleView() {
        return titleTextView;
    }

    /** The background of the bar, or of its action mode (when one was made). */
    public void setBackgroundDrawable(android.graphics.drawable.Drawable drawable, boolean isActionMode) {
        if (isActionMode) {
            if (actionMode != null) {
                actionMode.setBackground(drawable);
            }
            return;
        }
        setBackground(drawable);
    }
}
