/*
 * Builds the app's main screen: an action bar made by MainActionBarBuilder, a ViewPager of tab
 * pages (contacts, chats, game, discovery and, only while a wallet exists, wallet), a bottom tab
 * bar, a stories strip and a bottom bar used while picking items. createView runs
 * initActionBarBuilder, then createPages, then initMainLayout, because the layout steps read the
 * action bar, the menu ids and the page objects. Tab taps, swipes and NotificationCenter events
 * all end in onPageSelected or updateMenuItems, which read the shared pages list and
 * currentPosition to choose the title, menu items, float entry and page visibility. isActive (set
 * in onResume, cleared in onPause) and guideReady (set by the guidance notification) gate the
 * chain of intros, tips and reminders that showPendingDialogs runs.
 */
package org.welnovel.ui.ptactivities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import foreground.ForegroundNotifier;
import org.welnovel.messenger.AccountUnreadManager;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.DialogTextHelper;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.LocationPermissions;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MediaStoreWatcher;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.NotificationSwitches;
import org.welnovel.messenger.ScreenRecordFileObserver;
import org.welnovel.messenger.ScreenshotFileObserver;
import org.welnovel.messenger.UploadConfigController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.voip.AutoStartPermissionHelper;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BackDrawable;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.builder.AbsActionBarBuilder;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.ActionBar.builder.SearchListener;
import org.welnovel.ui.ChannelIntroFragment;
import org.welnovel.ui.ContextViewHelper;
import org.welnovel.ui.Contact.AddContactActivity;
import org.welnovel.ui.Contact.NewFriendsFragment;
import org.welnovel.ui.CreateGroupIntroFragment;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.Stories.StoriesController;
import org.welnovel.ui.Stories.StoriesListView;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.components.ContactsList.ContactsActivity;
import org.welnovel.ui.components.FragmentContextView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialog;
import org.welnovel.ui.components.voip.VoipOverlayManager;
import org.welnovel.ui.main.BaseMainLayout;
import org.welnovel.ui.main.ContactsView;
import org.welnovel.ui.main.DialogsView;
import org.welnovel.ui.main.DigitalWalletView;
import org.welnovel.ui.main.DiscoveryView;
import org.welnovel.ui.main.GameCenterView;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.myviews.MainViewPager;
import org.welnovel.ui.userguidance.UserGuidance;
import org.welnovel.ui.wallet.CollectQrCodeActivity;
import org.welnovel.ui.wallet.WalletSettingActivity;
import org.welnovel.tgnet.ApiTypes;

/**
 * The action bar's search field reports to this fragment through SearchListener.
 * NotificationCenter events arrive in didReceivedNotification, for the observers that
 * registerNotifications adds.
 */
public class MainActivity_V2 extends BaseFragment
        implements NotificationCenter.NotificationCenterDelegate, SearchListener {

    //menuItemId
    protected int searchId = 0;
    /**
     * These ids, like searchId above, stay 0 until initActionBarBuilder copies them from the
     * builder. updateMenuItems and the chats listener use them as keys to show or hide items, so
     * nothing should read them before createView has run.
     */
    protected int addContactId = 0;
    protected int lockId = 0;
    protected int addId = 0;
    protected int editId = 0;
    protected int noticeId = 0;
    protected int deleteId = 0;
    protected int muteId = 0;
    protected int unmuteId = 0;
    protected int moreId = 0;
    protected int stickId = 0;
    protected int cancelStickId = 0;
    protected int archiveId = 0;
    protected int settingId = 0;
    protected int scanId = 0;
    protected int setting1Id = 0;

    /**
     * Ids of the add button's sub-items. discoverConfigUpdated shows or hides collectionCodeId
     * according to MessagesController.collectionEnabled.
     */
    private int collectionCodeId = 0;

    private int addContactMenuId = 0;
    private int newGroupId = 0;
    private int newChannelId = 0;
    private int newSecretChatId = 0;
    private int scanMenuId = 0;

    /**
     * Ids of the sub-items that the chats selection callbacks show and hide under moreId.
     * initActionBarBuilder also registers them as sub-items of the add button, together with their
     * click handlers.
     */
    protected int archiveMenuId = 0;
    protected int clearHistoryId = 0;
    protected int unarchiveId = 0;
    protected int clearHistoryCacheId = 0;
    protected int setToUnreadId = 0;
    protected int setToReadId = 0;
    protected int leaveMegaMenuId = 0;
    protected int leaveChannelMenuId = 0;

    private static final String TAG = "MainActivity_V2 ";

    /**
     * Set from createView's argument and used for resources and new views, so it is null until
     * createView runs.
     */
    private Context context;

    /**
     * Created by createPages. Only the pages held in the pages list appear in the pager, so
     * walletPage can exist while no wallet tab is shown.
     */
    private ContactsView contactsPage;
    private DiscoveryView discoverPage;
    private DialogsView chatsPage;
    private GameCenterView gamePage;
    private DigitalWalletView walletPage;

    /**
     * Built in initMainLayout and added to the root layout. storiesContainer refers to the same
     * object and is the anchor that showWeb3Intro points its guidance at.
     */
    public StoriesListView storiesListView;

    public FrameLayout storiesContainer;

    private FrameLayout rootLayout;
    /**
     * Assigned in initViews, which initMainLayout calls after initFragmentContextViews. The
     * context views' setTopPadding overrides use it, so they must not run before initViews.
     */
    private MainViewPager pager;
    private BottomBar bottomBar;
    /**
     * An index into pages, not a fixed tab number, so its meaning shifts when the wallet page is
     * inserted or removed. Without a wallet, 0 is contacts, 1 chats, 2 game and 3 discovery.
     * getTabType turns it into the bottom bar's tab number.
     */
    private int currentPosition;
    /**
     * Reported by the chats page listener. The float entry is shown on the chats page only while
     * this is 0 or below, that is, while the list is at its top.
     */
    private int firstVisibleItemPosition;
    /**
     * One timestamp shared by the tab double-taps and the action bar double-tap. A second tap
     * within 1000 ms counts as a double tap, and the field is then reset to 0 so that a third tap
     * starts a new pair.
     */
    private long lastClickTime = 0L;
    private FragmentContextView contextViewPt;
    private FragmentContextView contextViewSecondary;

    private AnimatorSet pageAnimator;
    private TextView switchAccountHint;    // 切换账号时显示的提示
    /**
     * Kept so that a new show or hide of the account-switch hint cancels an animation still
     * running.
     */
    private ObjectAnimator hintAnimator;

    /**
     * A bottom bar used by two modes: contacts select mode (with its delete label) and chats
     * selection mode (where the delete label is hidden). The listeners show it when a mode starts
     * and hide it with GONE when the mode ends.
     */
    private RelativeLayout deleteContactLayout;
    private TextView deleteText;
    private TextView selectAllText;
    private TextView selectedCountText;

    /**
     * Read from the "newAccount" argument in createView, with true as default. When it is false,
     * the switching-account hint plays.
     */
    private boolean isNewAccount;
    /**
     * Set by onAccountInterval once the reminder interval has passed, and cleared by
     * showGentleReminder just before the dialog shows.
     */
    private boolean pendingGentleReminder;
    /**
     * The QR guide dialog shown on resume. Its dismiss callback clears this field, so a later
     * resume can build a new one, while a dialog still open blocks a second one.
     */
    private QrCodeDialog guideDialog;
    /**
     * Reused while it exists. DismissListener sets it back to null, so the next
     * showRecommendFriendTip builds a fresh dialog.
     */
    private AlertDialog2 recommendDialog;

    /**
     * Built the first time the game page is selected and reused after that. Other pages use the
     * plain bottomBarDefault color instead.
     */
    private GradientDrawable bottomGradient;
    private SnackView undoView;
    private boolean initialized;

    /**
     * The order of this list defines the pager positions: PageAdapter reads it directly.
     * updateTabsForWallet changes it at runtime and then calls notifyDataSetChanged.
     */
    private ArrayList<BaseMainLayout> pages = new ArrayList<>();
    private PageAdapter pageAdapter;
    public View welcomePtWallet;
    public View welcomeWeb3Wallet;
    public View welcomePtContent;
    public View welcomeWeb3Content;

    private ActionBarMenu mainMenu;
    private BackDrawable icon;
    protected MainActionBarBuilder actionBarMenu;

    private ActionBarMenuItem lockButton;
    protected ActionBarMenuItem addContactButton;
    protected ActionBarMenuItem editButton;
    protected ActionBarMenuItem newFriendsButton;
    protected ActionBarMenuItem searchButton;
    protected ActionBarMenuItem addButton;
    protected ActionBarMenuItem deleteButton;
    protected ActionBarMenuItem muteButton;
    protected ActionBarMenuItem unmuteButton;
    protected ActionBarMenuItem pinButton;
    protected ActionBarMenuItem unpinButton;
    protected ActionBarMenuItem moreButton;
    protected ActionBarMenuItem archiveButton;
    protected ActionBarMenuItem walletSettingButton;

    /**
     * True while the search field is expanded. updateMenuItems then leaves out the page items, and
     * updateLockIcon changes only the search item.
     */
    protected boolean hidden;
    /**
     * Read only in updateMenuItems' branch for a missing pager, where it keeps the search and edit
     * items from being added or cleared.
     */
    protected boolean preserveMenu;

    private boolean firstLaunch = true;
    /**
     * True from onResume to onPause. The intros, the tips, the reminder and the float entry all
     * check it, so no dialog is started while another screen covers this one.
     */
    private boolean isActive = false;
    /**
     * Set when the guidance refresh notification arrives and cleared on destroy. Both intros
     * return false until it is set.
     */
    private boolean guideReady = false;
    /**
     * Set while an overlay is open (overlayOpened) and cleared by overlayClosed. While it is set,
     * the float entry stays hidden.
     */
    private boolean popupsSuppressed = false;
    /**
     * Passed to bottomBar.selectTab in onPageSelected. Tab taps and configuration changes set it
     * to true. initPager and updateTabsForWallet set it to false. Nothing resets it after a
     * selection, so the last value set stays in force.
     */
    private boolean suppressTabAnimation = false;
    /**
     * Work requested by switchToWeb3Mode and done by applyPendingPageAction at the next resume.
     * Flag 8 means the wallet tab is tapped then; action 1 opens the pt wallet and action 2 the
     * Web3 wallet. Both fields are reset to 0 after use.
     */
    private int pendingFlags = 0;
    private int pendingPageAction = 0;
    private boolean needAutoStartCheck = true;

    @Override
    protected void onBecomeVisible() {

    }

    /**
     * Observers are added before the loads in initGlobalSettings and loadMainConfig start, and
     * onFragmentDestroy removes them. Returning true lets the fragment's creation go on.
     */
    @Override
    public boolean onFragmentCreate() {
        registerNotifications();
        initGlobalSettings();
        getMessagesController().loadMainConfig();
        return true;
    }

    /**
     * These listeners do nothing on purpose. Setting one makes the welcome overlays clickable, so
     * a tap is consumed there instead of reaching the page underneath.
     */
    private static void ignoreClick(View view) {
    }

    private static void ignoreWeb3Click(View view) {
    }

    public static void consumeClick(View view) {
    }

    public static void consumeWelcomeClick(View view) {
    }

    /**
     * Called on rotation and other configuration changes. The pager, the discovery page and the
     * more button each rebuild their layout for the new size.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // 横屏竖屏切换时
        if (pager != null) {
            // Setting the adapter again makes the pager ask PageAdapter for every page anew, since
            // getItemPosition returns POSITION_NONE. setCurrentItem then goes back to the same
            // index, and suppressTabAnimation is set first so the bottom bar tab moves without
            // animating.
            pager.setAdapter(pageAdapter);
            suppressTabAnimation = true;
            pager.setCurrentItem(currentPosition);
        }

        // prepareRelayout comes first. isLandscape is stored on MessagesController before relayout
        // runs, in both branches.
        if (discoverPage != null) {
            discoverPage.prepareRelayout();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getMessagesController().isLandscape = true;
                discoverPage.relayout();
            } else {
                getMessagesController().isLandscape = false;
                discoverPage.relayout();
            }
        }

        // The more button lays out its popup again for the new screen size.
        if (moreButton != null) {
            moreButton.relayout();
        }

    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    /**
     * Reverses onSearchExpanded: the title, avatar and menu become usable again and hidden is
     * cleared. refreshMenu then rebuilds the items with reason 0. The float entry hidden on expand
     * is not shown again here; onPageSelected, onResume or the notifications do that.
     */
    @Override
    public void onSearchCollapsed() {
        if (actionBarMenu != null) {
            actionBarMenu.setTitleEnabled(true);
            actionBarMenu.setAvatarEnabled(true);
            actionBarMenu.setMenuEnabled(true);
        }
        hidden = false;
        if (isChatsPage(currentPosition)) {
            chatsPage.onSearchClosed();
        }
        refreshMenu();
    }

    /**
     * While the field is open, the title, avatar and menu are disabled, the float entry is hidden
     * and hidden is set. The chats page enters its own search mode.
     */
    @Override
    public void onSearchExpanded() {
        if (actionBarMenu != null) {
            actionBarMenu.setTitleEnabled(false);
            actionBarMenu.setAvatarEnabled(false);
            actionBarMenu.setMenuEnabled(false);
        }
        MiniProgramUtils.setFloatEntryVisible(false);
        hidden = true;
        if (isChatsPage(currentPosition)) {
            chatsPage.onSearchOpened(null);
        }
        // Reason 1 skips hideCurrentPopups. That method closes a visible search field, so any
        // other reason would close the field that has just opened.
        updateMenu(1);
    }

    /**
     * Only the chats page searches as the text changes. On other pages the text is ignored here,
     * and the contacts page opens its own search through onSearchClick.
     */
    @Override
    public void onTextChanged(@Nullable EditText editText) {
        String content = editText.getText().toString();
        if (isChatsPage(currentPosition)) {
            chatsPage.search(content);
        }
    }

    @Override
    public void onTextSubmitted(@Nullable EditText editText) {

    }

    public void onSearchCancel() {
        actionBar.closeSearchField();
    }

    /**
     * Tears down what onFragmentCreate and createView set up. Observers are removed, every page in
     * the list gets onPause2, guideReady is cleared so no intro starts, the foreground service is
     * stopped (false always takes the stop branch), and the wallet page is released.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        unregisterNotifications();
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onPause2();
        }
        // Cleared so a later showPendingDialogs call cannot start an intro on a destroyed screen.
        guideReady = false;
        updateForegroundService(false);
        if (walletPage != null) {
            walletPage.release();
        }
    }

    /**
     * Leaving the screen hides the float entry and clears isActive. A chat selection is cleared,
     * except when a group or channel intro fragment is on the stack.
     */
    @Override
    public void onPause() {
        super.onPause();
        MiniProgramUtils.setFloatEntryVisible(false);
        if (isChatsPage(currentPosition) && chatsPage != null
                && !parentLayout.hasFragment(CreateGroupIntroFragment.class)
                && !parentLayout.hasFragment(ChannelIntroFragment.class)) {
            chatsPage.clearSelection(0);
        }
        isActive = false;
        if (walletPage != null) {
            // The wallet page's pause: light status bar again, price push dropped unless opened.
            walletPage.restoreStatusBar();
        }
    }

    /**
     * Must run after createPages, because walletPage supplies the wallet background color, and it
     * sets pager and bottomBar, which initBottomBar and initPager need. Both welcome overlays get
     * a top margin equal to the action bar height plus the status bar height, so they start below
     * the bar; for example, a 56px bar and a 24px status bar give an 80px margin.
     */
    private void initViews(View view) {
        initContactsActionMode(view);
        switchAccountHint = view.findViewById(R.id.switchAccountHint);
        bottomBar = view.findViewById(R.id.bottomBarLayout);
        pager = view.findViewById(R.id.viewPager);
        view.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("dialogDividerLine"));
        undoView = view.findViewById(R.id.undoView);
        view.findViewById(R.id.wallet_bg).setBackgroundColor(walletPage.getWalletBackgroundColor());

        welcomePtWallet = view.findViewById(R.id.view_welcome_pt_wallet);
        welcomeWeb3Wallet = view.findViewById(R.id.view_welcome_web3_wallet);
        ((TextView) view.findViewById(R.id.tv_welcome_to_pt))
                .setTextColor(Theme.getColor("key_day007ee5_nightffffff"));
        ((TextView) view.findViewById(R.id.tv_pt_welcome))
                .setTextColor(Theme.getColor("key_day007ee5_nightffffff"));
        welcomePtContent = view.findViewById(R.id.welcome_pt_content);
        welcomeWeb3Content = view.findViewById(R.id.welcome_web3_content);
        welcomePtWallet.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        welcomeWeb3Wallet.setBackgroundColor(-1);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) welcomePtWallet.getLayoutParams();
        layoutParams.topMargin = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        welcomePtWallet.setLayoutParams(layoutParams);
        // 欢迎页拦截点击, 不向下层传递
        welcomePtWallet.setOnClickListener(MainActivity_V2::ignoreClick);
        welcomeWeb3Wallet.setOnClickListener(MainActivity_V2::ignoreWeb3Click);
        ViewGroup.MarginLayoutParams web3LayoutParams = (ViewGroup.MarginLayoutParams) welcomeWeb3Wallet.getLayoutParams();
        web3LayoutParams.topMargin = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        welcomeWeb3Wallet.setLayoutParams(web3LayoutParams);
    }

    /**
     * Sets up the selection bottom bar, hidden at first. The delete label starts in the grey
     * resource for the theme and switches to colorfa5f4b once at least one contact is picked (see
     * onSelectionCountChanged).
     */
    private void initContactsActionMode(View view) {
        deleteContactLayout = view.findViewById(R.id.layoutDeleteContact);
        deleteContactLayout.setVisibility(View.GONE);
        deleteContactLayout.setBackgroundColor(Theme.getColor("bottomBarDefault"));
        deleteText = deleteContactLayout.findViewById(R.id.tvDelete);
        deleteText.setText(LocaleController.getString("delete", R.string.delete));
        deleteText.setTextColor(context.getResources().getColor(Theme.isDayTheme() ? R.color.color979799 : R.color.colorb2b2b2));
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactsPage != null) {
                    contactsPage.confirmDeleteSelected();
                }
            }
        });
        selectedCountText = deleteContactLayout.findViewById(R.id.tvSelected);
        selectAllText = deleteContactLayout.findViewById(R.id.tvSelectAll);
        selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
        selectAllText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        // One select-all button serves both pages: the chats page when it is current, otherwise
        // the contacts page. Its label names the next action, so after selecting everything it
        // reads UnSelectAll.
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChatsPageSelected()) {
                    if (chatsPage != null) {
                        if (chatsPage.isAllSelected()) {
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                            chatsPage.unselectAll();
                        } else {
                            selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                            chatsPage.selectAll();
                        }
                    }
                } else {
                    // A null contacts map counts as 0 contacts. With no contacts the tap does
                    // nothing, which matches onEditClick greying this label in that case.
                    if ((ContactsController.getInstance(currentAccount).contactsById == null ? 0
                            : ContactsController.getInstance(currentAccount).contactsById.size()) <= 0) {
                        return;
                    }
                    if (contactsPage != null) {
                        if (contactsPage.isAllSelected()) {
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                            contactsPage.clearSelection();
                            // After clearing, the count text is set back to 0 by hand and the
                            // delete label is greyed, matching the state with nothing picked.
                            selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));
                            deleteText.setTextColor(context.getResources().getColor(Theme.isDayTheme() ? R.color.color979799 : R.color.colorb2b2b2));
                        } else {
                            selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                            contactsPage.selectAllContacts();
                            deleteText.setTextColor(context.getResources().getColor(R.color.colorfa5f4b));
                        }
                    }

                }
            }
        });
    }

    /**
     * Starts the account-wide loads once, from onFragmentCreate, before any view exists: own
     * profile, privacy rules, blocked users, contacts, dialogs, wallet, game and discovery config,
     * stickers and group tags. The last call casts the parent activity to FragmentActivity, so
     * this screen must be hosted by one.
     */
    private void initGlobalSettings() {
        getMessagesController().loadFullUser(getUserConfig().getCurrentUser(), classGuid, true, null, true);
        getContactsController().loadAllRulesAndTtl();
        // the account's blocked users, which a profile reads its block state from
        getMessagesController().loadBlockedUsers();
        getContactsController().checkAndLoadContacts();
        getConnectionsManager().checkConnection(false);
        getContactsController().loadContactAppliesDifference(false);
        getMessagesController().loadDialogs(0, 100, true);
        getMessagesController().loadWalletConfig();
        getMessagesController().loadGameConfig();
        MediaDataController.getInstance(currentAccount).loadAllStickerSets();
        getMessagesController().loadDiscoverySettings();
        // the group tags' names, which a group's tags are shown by (ChatObject.getTagsString)
        getMessagesController().loadGroupTags(false);
        // the push channel the server picks for this install, once the signed-in account is up
        ((ApplicationLoader) ApplicationLoader.appContext).initPlayServices((androidx.fragment.app.FragmentActivity) getParentActivity());
    }

    /**
     * Builds the view tree in stacking order, since a FrameLayout draws later children on top. The
     * main layout comes first, then the two context bars, then the action bar, then the stories
     * strip last. initViews, initBottomBar and initPager follow the action bar, because they need
     * both the inflated views and the pages from createPages.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initMainLayout() {
        fragmentView = new FrameLayout(context);
        hasOwnBackground = true;
        fragmentView.setBackgroundColor(Theme.getColor("global_window_background"));
        rootLayout = (FrameLayout) fragmentView;
        // 先把主布局初始化了
        View mainFrame = getParentActivity().getLayoutInflater().inflate(R.layout.main_layout, null);
        rootLayout.addView(mainFrame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Added before the action bar, so the bar is drawn over them; their top margin is the
        // bar's height in dp.
        initFragmentContextViews();

        ((FrameLayout) fragmentView).addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        initViews(mainFrame);

        initBottomBar();
        initPager();

        initContactsActionListener();
        // The stories strip lies over the top of the chat list, under the action bar (whose title
        // its collapsed cells line up with), filled from the stories controller.
        storiesListView = new StoriesListView(context, this, currentAccount, StoriesListView.TYPE_MAIN);
        // The strip is moved down by the bar's height and is added to the root only after the bar,
        // so it lies below the bar on screen yet is drawn on top.
        storiesListView.setActionBar(actionBar);
        storiesListView.setTranslationY(actionBar.getBarHeight());
        // at rest below the bar (its list is placed by this fraction; unset, it lies up over the bar)
        storiesListView.setProgressToCollapsed(0f, false);
        storiesContainer = storiesListView;
        getMessagesController().getStoriesController().loadStories(false);
        if (storiesListView != null) {
            // Turning off child clipping lets the strip draw outside its 81dp frame, for example
            // while it expands.
            rootLayout.setClipChildren(false);
            rootLayout.addView(storiesListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 81.0F, Gravity.TOP, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        updateStoriesShown();
    }

    /** The stories strip shows on the chats page while the user or a contact has stories. */
    private void updateStoriesShown() {
        if (storiesListView == null || chatsPage == null) {
            return;
        }
        StoriesController stories = getMessagesController().getStoriesController();
        // Hiding is allowed when another page is current, or when neither the dialog list nor the
        // user has stories. For example, on the chats page with only the user's own stories, hide
        // is turned off and the strip stays.
        chatsPage.setHideEnabled(!isChatsPage(currentPosition)
                || stories.getDialogListStories().isEmpty() && !stories.hasSelfStories());
        chatsPage.updateStoriesVisibility(false);
    }

    /**
     * Copies every menu id from the builder before any item is wired, because addSubItem and the
     * later show and hide calls use these ids. The action bar is created here with
     * setAddToContainer(false), and initMainLayout adds it to fragmentView itself.
     */
    public void initActionBarBuilder(Context context) {

        actionBarMenu = new MainActionBarBuilder(this);
        searchId = actionBarMenu.getSearchId();
        addContactId = actionBarMenu.getAddContactId();
        lockId = actionBarMenu.getLockId();
        addId = actionBarMenu.getAddId();
        editId = actionBarMenu.getEditId();
        noticeId = actionBarMenu.getNoticeId();
        deleteId = actionBarMenu.getDeleteId();
        muteId = actionBarMenu.getMuteId();
        unmuteId = actionBarMenu.getUnmuteId();
        moreId = actionBarMenu.getMoreId();
        stickId = actionBarMenu.getStickId();
        cancelStickId = actionBarMenu.getCancelStickId();
        archiveId = actionBarMenu.getArchiveId();
        settingId = actionBarMenu.getSettingId();
        scanId = actionBarMenu.getScanId();
        setting1Id = actionBarMenu.getSetting1Id();
        archiveMenuId = actionBarMenu.getArchiveMenuId();
        clearHistoryId = actionBarMenu.getClearHistoryId();
        unarchiveId = actionBarMenu.getUnarchiveId();
        clearHistoryCacheId = actionBarMenu.getClearHistoryCacheId();
        setToUnreadId = actionBarMenu.getSetToUnreadId();
        setToReadId = actionBarMenu.getSetToReadId();
        leaveMegaMenuId = actionBarMenu.getLeaveMegaMenuId();
        leaveChannelMenuId = actionBarMenu.getLeaveChannelMenuId();
        collectionCodeId = actionBarMenu.getCollectionCodeId();
        addContactMenuId = actionBarMenu.getAddContactMenuId();
        newGroupId = actionBarMenu.getNewGroupId();
        newChannelId = actionBarMenu.getNewChannelId();
        newSecretChatId = actionBarMenu.getNewSecretChatId();
        scanMenuId = actionBarMenu.getScanMenuId();

        actionBarMenu.attachTo(this);
        (actionBar = actionBarMenu.createActionBar()).setAddToContainer(false);
        actionBar.setCastShadows(true);
        // The left item opens MineFragment, and in action mode it acts as back (see onMineClick).
        actionBarMenu.getLeftItem().setOnClick(this::onMineClick);
        (lockButton = actionBarMenu.getLockItem()).setOnClick(this::onLockToggled);
        addContactButton = actionBarMenu.getAddContactItem().setOnClick(this::onAddContactButtonClick);
        searchButton = actionBarMenu.getSearchItem().setOnClick(this::onSearchClick);
        // Each sub-item id is tied to its handler here. Scan is reachable both from this menu and
        // from the separate scan item on the discovery page, and both routes go through the camera
        // check in requestCameraAndOpen.
        addButton = actionBarMenu.getAddItem()
                .addSubItem(addContactMenuId, this::onAddContactClick)
                .addSubItem(collectionCodeId, this::onCollectClick)
                .addSubItem(newChannelId, this::onCreateBroadcastClick)
                .addSubItem(newGroupId, this::onCreateGroupClick)
                .addSubItem(scanMenuId, view -> requestCameraAndOpen())
                .addSubItem(newSecretChatId, this::onNewSecretChatClick)
                .addSubItem(archiveMenuId, this::onArchiveMenuClick)
                .addSubItem(clearHistoryId, this::onClearHistoryClick)
                .addSubItem(clearHistoryCacheId, this::onClearCacheClick)
                .addSubItem(setToUnreadId, this::onSetUnreadClick)
                .addSubItem(setToReadId, this::onSetReadClick)
                .addSubItem(leaveMegaMenuId, this::onLeaveMegaClick)
                .addSubItem(leaveChannelMenuId, this::onLeaveChannelClick);
        deleteButton = actionBarMenu.getDeleteItem().setOnClick(this::onDeleteClick);
        muteButton = actionBarMenu.getMuteItem().setOnClick(this::onMuteClick);
        unmuteButton = actionBarMenu.getUnmuteItem().setOnClick(this::onUnmuteClick);
        newFriendsButton = actionBarMenu.getNoticeItem().setOnClick(this::onNewFriendsClick);
        editButton = actionBarMenu.getEditItem().setOnClick(this::onEditClick);
        pinButton = actionBarMenu.getStickItem().setOnClick(this::onPinClick);
        unpinButton = actionBarMenu.getCancelStickItem().setOnClick(this::onUnpinClick);
        moreButton = actionBarMenu.getMoreItem();
        archiveButton = actionBarMenu.getArchiveItem().setOnClick(this::onArchiveToggleClick);
        walletSettingButton = actionBarMenu.getSettingsItem().setOnClick(this::onWalletSettingsClick);
        actionBarMenu.getSettingItemAlt().setOnClick(this::onDiscoverySettingsClick);
        actionBarMenu.getScanItem().setOnClick(view -> requestCameraAndOpen());
        mainMenu = actionBarMenu.getMainMenu();
        icon = actionBarMenu.getIcon();

        actionBar.setOnClickListener(this::onActionBarClick);
    }

    /**
     * While a selection mode is on, the left item works as back: onBackPressed asks the current
     * page's canGoBack, which is expected to end its selection.
     */
    private void onMineClick(View view) {
        if (actionBarMenu.getActionMode()) {
            onBackPressed();
        } else {
            presentFragment(new MineFragment());
        }
    }

    /**
     * XOR with true flips the static lockMode. The config is saved, the lock icon and menu are
     * refreshed, and lockModeChanged is posted so other screens can follow.
     */
    private void onLockToggled(View view) {
        UserConfig.lockMode ^= true;
        getUserConfig().saveConfig(false);
        updateLockIcon();
        getNotificationCenter().postNotificationName(NotificationCenter.lockModeChanged);
    }

    private void onCollectClick(View view) {
        presentFragment(new CollectQrCodeActivity());
    }

    /**
     * Only the contacts page has a search that this button opens; onPageSelected dims the button
     * on every other page.
     */
    private void onSearchClick(View view) {
        if (isContactsPage(currentPosition)) {
            contactsPage.showSearch();
        }
    }

    private void onArchiveToggleClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.toggleArchivedVisible();
        }
    }

    /**
     * While the search field is open this button closes it; otherwise it opens the add-contact
     * screen.
     */
    private void onAddContactButtonClick(View view) {
        if (actionBar.isSearchFieldVisible()) {
            actionBar.closeSearchField();
        } else {
            presentFragment(new AddContactActivity());
        }
    }

    private void onAddContactClick(View view) {
        presentFragment(new AddContactActivity());
    }

    private void onCreateGroupClick(View view) {
        presentFragment(new CreateGroupIntroFragment());
    }

    private void onCreateBroadcastClick(View view) {
        // A feature gate: when checkFeatureAllowed returns false, the channel intro is not opened.
        if (!getMessagesController().checkFeatureAllowed("broadcast_create", this)) {
            return;
        }
        presentFragment(new ChannelIntroFragment());
    }

    private void onScanMenuClick(View view) {
        requestCameraAndOpen();
    }

    private void onScanClick(View view) {
        requestCameraAndOpen();
    }

    /**
     * A picker limited to real single users (no groups, channels, bots, self, deleted accounts or
     * header), in secret-chat mode, returning one selection.
     */
    private void onNewSecretChatClick(View view) {
        ContactsActivity contactsActivity = new ContactsActivity();
        contactsActivity.excludeGroups().excludeChannels().excludeBots().excludeSelf().excludeDeleted().excludeHeader();
        contactsActivity.setSecretChatMode(true).setOnlyUsers(true).setReturnResult(true).setMultiSelect(false);
        presentFragment(contactsActivity);
    }

    /**
     * Guests cannot open the new-friends list; the tap does nothing for them.
     */
    private void onNewFriendsClick(View view) {
        if (!getUserConfig().isGuestMode()) {
            presentFragment(new NewFriendsFragment());
        }
    }

    private void onWalletSettingsClick(View view) {
        presentFragment(new WalletSettingActivity());
    }

    private void onDiscoverySettingsClick(View view) {
        presentFragment(new DiscoverySettingActivity());
    }

    /**
     * Wires each tab to its click handler. The game tab follows the stored setting. The wallet tab
     * is made visible only when hasWallet is true, and its visibility is changed only when it
     * differs from the wanted state.
     */
    private void initBottomBar() {
        bottomBar.setCurrentAccount(currentAccount);
        bottomBar.setBackgroundColor(Theme.getColor("bottomBarDefault"));
        bottomBar.getContactLayout().setOnClickListener(this::onContactsTabClick);
        bottomBar.getChatLayout().setOnClickListener(this::onChatsTabClick);
        bottomBar.getGameLayout().setOnClickListener(this::onGameTabClick);
        bottomBar.getDiscoveryLayout().setOnClickListener(this::onDiscoverTabClick);
        bottomBar.getWalletLayout().setOnClickListener(this::onWalletTabClick);

        showGameTab();
        boolean hasWallet = hasWallet();
        if (hasWallet && bottomBar.getWalletLayout().getVisibility() != View.VISIBLE) {
            bottomBar.getWalletLayout().setVisibility(View.VISIBLE);
        } else if (!hasWallet && bottomBar.getWalletLayout().getVisibility() == View.VISIBLE) {
            bottomBar.getWalletLayout().setVisibility(View.GONE);
        }
    }

    /**
     * A first tap on another tab switches pages without smooth scrolling. A tap on the current
     * contacts tab starts a double-tap check: for example, taps at 5000 ms and 5600 ms are 600 ms
     * apart, which is within 1000 ms, so the list scrolls to the top.
     */
    private void onContactsTabClick(View view) {
        if (isContactsPage(currentPosition)) {
            //判断是否双击
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastClickTime > 1000) {
                lastClickTime = nowTime;
            } else {
                //双击返回顶部
                if (contactsPage != null) {
                    contactsPage.scrollToTop();
                }
                // Reset so that the next tap is treated as a first tap, not as a third tap of the
                // pair.
                lastClickTime = 0;
            }
        } else {
            chatsPage.hideMenus();
            hideCurrentPopups();
            suppressTabAnimation = true;
            pager.setCurrentItem(pages.indexOf(contactsPage), false);
        }
    }

    /**
     * On the current chats tab a double tap (two taps within 1000 ms) jumps to the next unread
     * chat instead of scrolling to the top.
     */
    private void onChatsTabClick(View view) {
        if (isChatsPage(currentPosition)) {
            // 双击聊天列表Tab
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastClickTime > 1000) {
                lastClickTime = nowTime;
            } else {
                chatsPage.scrollToNextUnread();
                lastClickTime = 0;
            }
        } else {
            hideCurrentPopups();
            if (isChatsPage(currentPosition)) {
                return;
            }
            suppressTabAnimation = true;
            pager.setCurrentItem(pages.indexOf(chatsPage), false);
        }
    }

    private void onGameTabClick(View view) {
        if (isGamePage(currentPosition)) {
            return;
        }
        hideCurrentPopups();
        suppressTabAnimation = true;
        pager.setCurrentItem(pages.indexOf(gamePage), false);

    }

    private void onDiscoverTabClick(View view) {
        if (isDiscoverPage(currentPosition)) {
            return;
        }
        chatsPage.hideMenus();
        hideCurrentPopups();
        suppressTabAnimation = true;
        pager.setCurrentItem(pages.indexOf(discoverPage), false);

    }

    /**
     * The wallet page is reached only when it is in the pages list. Without a wallet the tap
     * returns after the chats menus are hidden.
     */
    private void onWalletTabClick(View view) {
        if (isWalletPage(currentPosition)) {
            return;
        }
        chatsPage.hideMenus();
        if (!pages.contains(walletPage)) {
            return;
        }
        hideCurrentPopups();
        suppressTabAnimation = true;
        pager.setCurrentItem(pages.indexOf(walletPage), false);

    }

    /**
     * Maps a pager index to the bottom bar's tab number by page type: contacts 0, chats 1, game 2,
     * discovery 3, wallet 4. Because it uses the type and not the index, inserting or removing the
     * wallet page does not shift tabs. An index out of range also gives 0.
     */
    private int getTabType(int position) {
        boolean contacts = isContactsPage(position);
        int tabType = 0;
        if (!contacts) {
            if (isChatsPage(position)) {
                tabType = 1;
            } else if (isGamePage(position)) {
                tabType = 2;
            } else if (isDiscoverPage(position)) {
                tabType = 3;
            } else if (isWalletPage(position)) {
                tabType = 4;
            }
        }
        return tabType;
    }

    /**
     * Attaches the adapter and the page listener, then opens on the chats page. Scrolling closes
     * popups and any chat selection at once, so a selection never survives a page change.
     */
    private void initPager() {
        pageAdapter = new PageAdapter();
        pager.setAdapter(pageAdapter);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                hideCurrentPopups();
                if (chatsPage != null && chatsPage.isSelectionMode()) {
                    chatsPage.clearSelection(0);
                }

                // Only the page at the scroll position and the one to its right stay VISIBLE; the
                // rest become GONE. For example, scrolling from index 1 toward 2 keeps pages 1 and
                // 2 and hides 0 and 3.
                for (int i = 0; i < pages.size(); i++) {
                    View page = pages.get(i);
                    if (i == position || i == position + 1) {
                        if (page.getVisibility() != View.VISIBLE) {
                            page.setVisibility(View.VISIBLE);
                        }
                    } else if (page.getVisibility() != View.GONE) {
                        page.setVisibility(View.GONE);
                    }
                }

                // currentPosition still holds the page being left, since onPageSelected has not
                // run yet, so that page's chat menus are closed.
                View targetPage = pageAt(currentPosition);
                if (targetPage instanceof DialogsView) {
                    ((DialogsView) targetPage).hideMenus();
                }

            }

            // Runs on every page change. It updates currentPosition, the bottom bar tab, the menu,
            // the title, the float entry and the visibility of the old and new pages, then
            // re-checks the stories strip.
            @Override
            public void onPageSelected(int position) {
                // Kept so that the page being left can be told it is no longer visible further
                // down.
                int prePosition = currentPosition;
                currentPosition = position;
                bottomBar.selectTab(getTabType(position), suppressTabAnimation);
                refreshMenu();
                if (isGamePage(currentPosition)) {
                    if (actionBarMenu != null) {
                        actionBarMenu.setTitle(LocaleController.getString("Game", R.string.Game));
                    }
                }
                if (isChatsPage(currentPosition)) {
                    if (actionBarMenu != null) {
                        actionBarMenu.setTitle(LocaleController.getString("CustomChat", R.string.CustomChat));
                        actionBarMenu.refresh();
                    }
                }

                if (isWalletPage(currentPosition)) {
                    if (actionBarMenu != null) {
                        // With Web3 enabled the title is left empty here and refreshWalletTitle
                        // fills it.
                        actionBarMenu.setTitle(getMessagesController().isWeb3Enabled() ? "" : LocaleController.getString("Wallet", R.string.Wallet));
                    }
                    MainActionBarBuilder menu = actionBarMenu;
                    if (menu != null) {
                        menu.refreshWalletTitle();
                    }
                }
                if (isContactsPage(position)) {
                    if (actionBarMenu != null) {
                        actionBarMenu.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
                        searchButton.setDimmed(false);
                        actionBarMenu.scheduleTitleUpdate();
                    }
                } else {
                    searchButton.setDimmed(true);
                }

                if (isDiscoverPage(currentPosition)) {
                    if (actionBarMenu != null) {
                        actionBarMenu.setTitle(LocaleController.getString("AttachDiscovery", R.string.AttachDiscovery));
                    }

                    // This fragment also observes this notification, so selecting discovery
                    // re-checks the collection sub-item and the wallet tab (see
                    // didReceivedNotification).
                    getNotificationCenter().postNotificationName(NotificationCenter.discoverConfigUpdated);
                }

                refreshLaunchState();
                if (isChatsPage(currentPosition)) {
                    // The float entry shows only on the chats page with no overlay or VoIP overlay
                    // open and with the list at its top; every other page hides it.
                    if (!popupsSuppressed && !VoipOverlayManager.getInstance().isOverlayShowing()) {
                        setFloatEntryVisible(firstVisibleItemPosition <= 0);
                    } else {
                        setFloatEntryVisible(false);
                    }
                } else {
                    setFloatEntryVisible(false);
                }
                // The old page is marked invisible before the new one is marked visible.
                BaseMainLayout prePage = pages.get(prePosition);
                prePage.setPageVisible(false);
                BaseMainLayout currentMainPage = pages.get(currentPosition);
                currentMainPage.setPageVisible(true);
                // The game page gets a dark vertical gradient behind the bottom bar; every other
                // page goes back to the theme color.
                if (isGamePage(currentPosition)) {
                    if (bottomGradient == null) {
                        bottomGradient = new GradientDrawable();
                        bottomGradient.setShape(GradientDrawable.RECTANGLE);
                        bottomGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        bottomGradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        bottomGradient.setColors(new int[] { 0xff2e324b, 0xff1d1e34 });
                    }
                    bottomBar.setBackground(bottomGradient);
                } else {
                    bottomBar.setBackgroundColor(Theme.getColor("bottomBarDefault"));
                }
                updateStoriesShown();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first page shown is chats, found by its index in the list, with tab animation
        // allowed. refreshMenu runs here as well, so the menu is correct even if no page change is
        // reported.
        currentPosition = pages.indexOf(chatsPage);
        suppressTabAnimation = false;
        pager.setCurrentItem(currentPosition, false);
        refreshMenu();
    }

    /**
     * Returns null for an index outside the list, such as -1 or pages.size(), so the isXxxPage
     * checks answer false instead of throwing.
     */
    private View pageAt(int index) {
        if (index >= 0 && index < pages.size()) {
            return pages.get(index);
        }
        return null;
    }

    private boolean isContactsPage(int position) {
        return pageAt(position) instanceof ContactsView;
    }
    private boolean isChatsPage(int position) {
        return pageAt(position) instanceof DialogsView;
    }
    private boolean isGamePage(int position) {
        return pageAt(position) instanceof GameCenterView;
    }
    private boolean isWalletPage(int position) {
        return pageAt(position) instanceof DigitalWalletView;
    }
    private boolean isDiscoverPage(int position) {
        return pageAt(position) instanceof DiscoveryView;
    }

    private boolean isContactsPageSelected() {
        return isContactsPage(currentPosition);
    }

    /**
     * Builds new page objects and fills the list in tab order. It first empties the list and the
     * pager, so it can run again. The wallet page is always built but only added when hasWallet is
     * true. Every added page gets onShow2.
     */
    private void createPages() {
        pages.clear();
        if (pager != null) {
            pager.removeAllViews();
        }
        //选择模式变化
        contactsPage = new ContactsView(this);
        contactsPage.setSelectModeListener(() -> onSelectModeChanged());
        discoverPage = new DiscoveryView(this);
        chatsPage = new DialogsView(this, 0);
        chatsPage.setOnSelectedCountListener(selectedCount -> updateSelectedTitle(selectedCount));
        gamePage = new GameCenterView(this);
        walletPage = new DigitalWalletView(this);

        // The contacts list has its own search header. While the header is scrolled away, the
        // bar's search item takes its place. Edit and notice are hidden during select mode and
        // shown otherwise.
        contactsPage.setHeaderStateListener(new ContactsView.HeaderStateListener() {
            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onHeaderHidden() {
                if (isContactsPageSelected()) {
                    actionBarMenu.showMainMenuItem(searchId, false);
                    if (contactsPage.isSelectMode()) {
                        actionBarMenu.hideMainMenuItem(editId, false);
                        actionBarMenu.hideMainMenuItem(noticeId, false);
                    } else {
                        actionBarMenu.showMainMenuItem(editId, false);
                        actionBarMenu.showMainMenuItem(noticeId, false);
                    }
                }
            }

            @Override
            public void onHeaderShown() {
                if (isContactsPageSelected()) {
                    actionBarMenu.hideMainMenuItem(searchId, false);
                    if (contactsPage.isSelectMode()) {
                        actionBarMenu.hideMainMenuItem(editId, false);
                        actionBarMenu.hideMainMenuItem(noticeId, false);
                    } else {
                        actionBarMenu.showMainMenuItem(editId, false);
                        actionBarMenu.showMainMenuItem(noticeId, false);
                    }
                }
            }
        });

        // Keeps the contacts bottom bar in step with the number of picked contacts.
        contactsPage.setSelectionListener(new ContactsView.SelectionListener() {
            @Override
            public void onDeleted() {
                contactsPage.setSelectMode(false);
                setPagerSwipeEnabled(true);
                deleteContactLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSelectionCountChanged(int count) {
                // Any count at or above the number of contacts counts as all selected. For
                // example, with 5 contacts, picking 5 shows UnSelectAll and picking 3 shows
                // SelectAll. With a null map the total is 0, so any positive count counts as all.
                if (count > 0) {
                    deleteText.setTextColor(context.getResources().getColor(R.color.colorfa5f4b));
                    if (count >= (ContactsController.getInstance(currentAccount).contactsById == null ? 0
                            : ContactsController.getInstance(currentAccount).contactsById.size())) {
                        if (selectAllText != null && contactsPage != null) {
                            contactsPage.setAllSelected(true);
                            selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                        }
                    } else {
                        if (selectAllText != null && contactsPage != null) {
                            contactsPage.setAllSelected(false);
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                        }
                    }
                    selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), count));
                } else {
                    deleteText.setTextColor(context.getResources().getColor(Theme.isDayTheme() ? R.color.color979799 : R.color.colorb2b2b2));
                    if (selectAllText != null && contactsPage != null) {
                        contactsPage.setAllSelected(false);
                        selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    }
                }
            }
        });

        pages.add(contactsPage);
        pages.add(chatsPage);
        pages.add(gamePage);
        pages.add(discoverPage);
        // The wallet page goes last, after discovery. updateTabsForWallet inserts it at the same
        // place later.
        if (hasWallet()) {
            pages.add(walletPage);  // 钱包tab
        }

        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onShow2();
        }
    }

    /**
     * Works out which main items to show and passes their ids to the builder in one animated call.
     * The reason comes from the caller: 0 from refreshMenu, 1 from expanding search, 2 from a
     * selection mode starting or ending, 3 from archive visibility changing.
     */
    private void updateMenuItems(int reason) {
        if (pageAnimator != null && pageAnimator.isRunning()) {
            pageAnimator.cancel();
        }

        ArrayList<Integer> keys = new ArrayList<>();
        boolean showLock;
        // The lock item shows only while locking is enabled. Then reason 1 with hidden false gives
        // true; reason 2 gives true only when neither page is selecting; every other case gives
        // true only for reason 0. So onSearchExpanded, which sets hidden first, hides the lock,
        // and so do reason 2 during a selection and reason 3.
        if (UserConfig.isLockEnabled()) {
            if (reason != 1 || hidden) {
                if (reason == 2
                        && (chatsPage == null || !chatsPage.isSelectionMode())
                        && (contactsPage == null || !contactsPage.isSelectMode())) {
                    showLock = true;
                } else {
                    showLock = reason == 0;
                }
            } else {
                showLock = true;
            }
        } else {
            showLock = false;
        }
        if (showLock) {
            keys.add(lockId);
            if (!(this instanceof ArchivedDialogsActivity)) {
                MainActionBarBuilder builder = actionBarMenu;
                if (builder != null) {
                    builder.refresh();
                }
            }
        }

        // Adds the page's own items. Contacts: search only while its header is hidden, and notice
        // and edit only for reason 0. Chats: search, edit and add when not selecting. Wallet:
        // settings unless Web3 is active. Discovery: scan and the second settings item. Game adds
        // nothing beyond the lock.
        if (pager != null) {
            if (isContactsPage(currentPosition)) {     // 联系人列表
                if (!hidden) {
                    if (contactsPage.isHeaderHidden()) {
                        keys.add(searchId);
                    }
                    if (reason == 0) {
                        keys.add(noticeId);
                        keys.add(editId);
                    }
                }
            } else if (isChatsPage(currentPosition)) {   // 聊天列表
                // During a chats selection only reason 3 keeps an item (the archive toggle). Every
                // other reason empties the list, the lock included, so the bar shows none of these
                // main items.
                if (chatsPage != null && chatsPage.isSelectionMode()) {
                    if (reason == 3) {
                        keys.add(archiveId);
                    } else {
                        keys.clear();
                    }
                } else if (!hidden) {
                    keys.add(searchId);
                    keys.add(editId);
                    keys.add(addId);
                }
            } else if (isWalletPage(currentPosition)) {
                if (!walletPage.getWeb3Active()) {
                    keys.add(settingId);
                }
            } else if (isDiscoverPage(currentPosition)) {
                keys.add(scanId);
                keys.add(setting1Id);
            }
        } else {
            // The pager is missing only before createView, and then the lock is removed and the
            // search and edit items are used unless preserveMenu is set.
            keys.remove(Integer.valueOf(lockId));
            if (!hidden && !preserveMenu) {
                keys.add(searchId);
                keys.add(editId);
            } else if (!preserveMenu && !keys.isEmpty()) {
                keys.clear();
            }
        }

        AbsActionBarBuilder builder = actionBarMenu;
        if (builder != null) {
            builder.showMainMenuItemsByIds(keys, true);
        }
    }

    public void onMenuRefresh() {
    }

    public void onPagesRefresh() {
    }

    public void refreshMenu() {
        updateMenu(0);
    }

    /**
     * Every reason except 1 closes the search field and the contacts search before the items are
     * rebuilt.
     */
    protected void updateMenu(int reason) {
        if (reason != 1) {
            hideCurrentPopups();
        }
        updateMenuItems(reason);
    }

    /**
     * Wires the chats page's callbacks to the action bar items, the selection bottom bar, the
     * pager swipe lock and the unread badge. Then it sets the badge once for other accounts.
     */
    private void initContactsActionListener() {
        if (chatsPage != null) {
            chatsPage.setDialogsListener(new DialogsView.DialogsListener() {
                @Override
                public void onSelectionModeChanged() {
                    // The chats selection uses the bar's delete item (see onDeleteAvailable), so
                    // the contacts delete label stays hidden and the count starts at 0.
                    if (deleteText != null) {
                        deleteText.setVisibility(View.GONE);
                    }
                    if (selectedCountText != null) {
                        selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));
                    }
                    if (actionBar != null && chatsPage != null) {
                        if (chatsPage.isSelectionMode()) {
                            if (actionBarMenu != null) {
                                actionBarMenu.setActionMode(true, true);
                            }
                            // Swiping is locked while chats are selected, so a selection cannot
                            // move to another page.
                            setPagerSwipeEnabled(false);
                            deleteContactLayout.setVisibility(View.VISIBLE);
                            selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                        } else {
                            if (actionBarMenu != null) {
                                actionBarMenu.setActionMode(false, true);
                            }
                            setPagerSwipeEnabled(true);
                            deleteContactLayout.setVisibility(View.GONE);
                            // Leaving selection mode restores the status bar icon style for the
                            // theme.
                            AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), Theme.isDayTheme());
                        }
                        updateMenu(2);
                    }

                    if (pager != null && chatsPage != null) {
                        pager.setSwipeEnabled(!chatsPage.isSelectionMode());
                    }
                }

                @Override
                public void onArchiveVisibilityChanged(boolean yes) {
                    // The archive toggle's icon shows the state it will switch to. updateMenu(3)
                    // keeps the toggle as the only main item during a selection.
                    archiveButton.setIcon(yes ? R.drawable.btn_archive_hide : R.drawable.btn_archive_display);
                    updateMenu(3);
                }

                @Override
                public void onDeleteAvailable() {
                    if (actionBarMenu != null) {
                        actionBarMenu.showMainMenuItem(deleteId, true);
                    }
                }

                @Override
                public void onClearCacheVisibility(boolean showClearCache) {
                    if (actionBarMenu != null) {
                        if (showClearCache) {
                            actionBarMenu.showSubItem(moreId, clearHistoryCacheId, false);
                        } else {
                            actionBarMenu.hideSubItemByTag(moreId, clearHistoryCacheId, false);
                        }
                    }
                }

                @Override
                public void onArchiveStateChanged(boolean yes) {
                    if (actionBarMenu == null) {
                        return;
                    }
                    // The unarchive sub-item is hidden in both cases; the archive sub-item shows
                    // only when the flag is false.
                    actionBarMenu.hideSubItemByTag(moreId, unarchiveId, false);
                    if (yes) {
                        actionBarMenu.hideSubItemByTag(moreId, archiveMenuId, false);
                    } else {
                        actionBarMenu.showSubItem(moreId, archiveMenuId, false);
                    }
                }

                @Override
                public void onClearHistoryVisibility(boolean hidden) {
                    if (actionBarMenu != null) {
                        if (hidden) {
                            actionBarMenu.hideSubItemByTag(moreId, clearHistoryId, false);
                        } else {
                            actionBarMenu.showSubItem(moreId, clearHistoryId, false);
                        }
                    }
                }

                @Override
                public void onReadStateChanged(boolean showSetToRead) {
                    // One of the two shows: set to read while a picked chat has unread messages.
                    if (actionBarMenu != null) {
                        actionBarMenu.showSubItem(moreId, showSetToRead ? setToReadId : setToUnreadId, false);
                        actionBarMenu.hideSubItemByTag(moreId, showSetToRead ? setToUnreadId : setToReadId, false);
                    }

                }

                @Override
                public void onUnreadCountChanged(int count) {
                    if (bottomBar != null) {
                        bottomBar.setUnreadCount(count);
                    }
                }

                @Override
                public void onFirstVisibleItemChanged(int firstVisibleItem) {
                    firstVisibleItemPosition = firstVisibleItem;
                }

                @Override
                public void onScrolled(int firstVisibleItem, @Nullable RecyclerView recyclerView) {

                }

                // With nothing picked, the subtitle is cleared, all seven selection items are
                // hidden and selection mode ends. With picks outside the archive, delete shows,
                // and more shows unless an ad is among them.
                @Override
                public void onSelectedCountChanged(int count, boolean archive, boolean hasAds) {
                    if (count > 0) {
                        if (!archive) {
                            if (actionBarMenu != null) {
                                actionBarMenu.showMainMenuItem(deleteId, false);
                                if (!hasAds) {
                                    actionBarMenu.showMainMenuItem(moreId, false);
                                }
                            }
                        }

                    } else {
                        actionBar.setSubtitle("");
                        if (actionBarMenu != null) {
                            ArrayList<Integer> keys = new ArrayList<Integer>();
                            keys.add(deleteId);
                            keys.add(muteId);
                            keys.add(unmuteId);
                            keys.add(moreId);
                            keys.add(stickId);
                            keys.add(cancelStickId);
                            keys.add(archiveId);
                            actionBarMenu.hideMainMenuItemsByIds(keys, false);
                        }
                        if (chatsPage != null && chatsPage.isSelectionMode()) {
                            chatsPage.clearSelection(0);
                        }
                    }
                }

                // A group picks the leave-group item and a channel picks the leave-channel item,
                // hiding the other; when the menu is off, both are hidden.
                @Override
                public void onLeaveMenuChanged(boolean showMenu, boolean isGroup) {
                    if (actionBarMenu == null) {
                        return;
                    }
                    if (showMenu) {
                        if (isGroup) {
                            actionBarMenu.showSubItem(moreId, leaveMegaMenuId, false);
                            actionBarMenu.hideSubItemByTag(moreId, leaveChannelMenuId, false);
                        } else {
                            actionBarMenu.showSubItem(moreId, leaveChannelMenuId, false);
                            actionBarMenu.hideSubItemByTag(moreId, leaveMegaMenuId, false);
                        }
                    } else {
                        ArrayList<Integer> keys = new ArrayList<Integer>(2);
                        keys.add(leaveChannelMenuId);
                        keys.add(leaveMegaMenuId);
                        actionBarMenu.hideSubItemsByIds(moreId, keys, false);

                    }
                }

                @Override
                public void onMuteStateChanged(boolean showMute) {
                    if (actionBarMenu != null) {
                        if (showMute) {
                            actionBarMenu.showMainMenuItem(muteId, false);
                            actionBarMenu.hideMainMenuItem(unmuteId, false);
                        } else {
                            actionBarMenu.showMainMenuItem(unmuteId, false);
                            actionBarMenu.hideMainMenuItem(muteId, false);
                        }
                    }
                }

                @Override
                public void onPinStateChanged(boolean isShowPin, int selectedCount) {
                    if (actionBarMenu != null) {
                        if (isShowPin) {
                            actionBarMenu.showMainMenuItem(stickId, false);
                            actionBarMenu.hideMainMenuItem(cancelStickId, false);
                        } else {
                            actionBarMenu.hideMainMenuItem(stickId, false);
                            actionBarMenu.showMainMenuItem(cancelStickId, false);
                        }
                        // With nothing selected, both pin items are hidden whatever isShowPin
                        // says.
                        if (selectedCount == 0) {
                            actionBarMenu.hideMainMenuItem(stickId, false);
                            actionBarMenu.hideMainMenuItem(cancelStickId, false);
                        }
                    }

                }
            });
        }

        updateUnreadBadge();
    }

    /**
     * The contacts version of the chats selection callback. On entry, reason 2 rebuilds the menu
     * without page items; on exit, reason 0 brings back notice and edit. Swiping is locked while
     * contacts are being picked.
     */
    private void onSelectModeChanged() {
        if (selectedCountText != null) {
            selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));
        }

        if (actionBar != null && contactsPage != null) {
            if (contactsPage.isSelectMode()) {
                actionBarMenu.setActionMode(true, true);
                setPagerSwipeEnabled(false);
                deleteContactLayout.setVisibility(View.VISIBLE);
                selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                updateMenu(2);
                deleteText.setVisibility(View.VISIBLE);
            } else {
                actionBarMenu.setActionMode(false, true);
                setPagerSwipeEnabled(true);
                deleteContactLayout.setVisibility(View.GONE);
                updateMenu(0);
                deleteText.setVisibility(View.GONE);
            }
        }
        if (pager != null && contactsPage != null) {
            pager.setSwipeEnabled(!contactsPage.isSelectMode());
        }
    }

    private void onClearCacheClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.clearCacheSelected();
        }
    }

    /**
     * A double tap on the action bar (two taps within 1000 ms) scrolls the contacts or chats list
     * to the top; other pages ignore it. It shares lastClickTime with the tab double-taps.
     */
    private void onActionBarClick(View view) {
        //判断是否双击了ActionBar
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime > 1000) {
            lastClickTime = nowTime;
        } else {
            if (isContactsPage(currentPosition)) {
                if (contactsPage != null) {
                    contactsPage.scrollToTop();
                }
            }
            if (isChatsPage(currentPosition)) {
                if (chatsPage != null) {
                    chatsPage.scrollToTop();
                }
            }
            lastClickTime = 0;
        }
    }

    private void onSetUnreadClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.markSelectedUnread();
        }
    }

    private void onUnpinClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.unpinSelected();
        }
    }

    private void onPinClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.pinSelected();
        }
    }

    private void onSetReadClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.markSelectedRead();
        }
    }

    private void onClearHistoryClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.clearHistorySelected();
        }
    }

    private void onArchiveMenuClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.archiveSelected();
        }
    }

    private void onDeleteClick(View view) {
        if (isChatsPage(currentPosition)) {
            if (chatsPage != null) {
                chatsPage.deleteSelected();
            }
        }
    }

    private void onMuteClick(View view) {
        if (isChatsPage(currentPosition)) {
            if (chatsPage != null) {
                chatsPage.muteSelected();
            }
        }
    }

    private void onUnmuteClick(View view) {
        if (isChatsPage(currentPosition)) {
            if (chatsPage != null) {
                chatsPage.unmuteSelected();
            }
        }
    }

    /**
     * Both leave items call the same method; the chats page handles groups and channels itself.
     */
    private void onLeaveMegaClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.leaveSelected();
        }
    }

    private void onLeaveChannelClick(View view) {
        if (isChatsPageActive()) {
            chatsPage.leaveSelected();
        }
    }

    /**
     * On chats this starts a selection; on contacts it enters select mode. Both bottom bar labels
     * are greyed when there are no contacts, since select-all then does nothing.
     */
    private void onEditClick(View view) {
        if (isChatsPageActive()) {
            if (chatsPage != null) {
                chatsPage.startSelection();
            }
        } else if (isContactsPageSelected()) {
            // 通讯录tab进入选择模式
            if (contactsPage != null) {
                contactsPage.enterSelectMode();
            }
            if (selectAllText != null) {
                deleteText.setTextColor(Theme.isDayTheme() ? context.getResources().getColor(R.color.color979799)
                        : context.getResources().getColor(R.color.colorb2b2b2));
                if ((ContactsController.getInstance(currentAccount).contactsById == null ? 0
                        : ContactsController.getInstance(currentAccount).contactsById.size()) <= 0) {
                    selectAllText.setTextColor(Theme.isDayTheme() ? context.getResources().getColor(R.color.color979799) :
                            context.getResources().getColor(R.color.colorb2b2b2));
                } else {
                    selectAllText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
                }
            }
        }
    }

    /**
     * Runs after each dialog this fragment showed is dismissed. It asks for storage permissions
     * with request code 100; onRequestPermissionsResultFragment starts the screenshot and
     * screen-record watchers when both first results are granted.
     */
    @Override
    protected void onDialogDismiss(Dialog dialog) {
        AndroidUtilities.requestStoragePermissions(getParentActivity(), 100);
        if (isChatsPage(currentPosition)) {
            if (chatsPage != null) {
                chatsPage.onDialogDismissed();
            }
        }
    }

    private boolean isChatsPageActive() {
        return isChatsPage(currentPosition) && chatsPage != null;
    }

    /**
     * For every activated account except the selected one, observers are added for the events that
     * change its unread count; these feed the badge in updateUnreadBadge. The selected account and
     * global centers get the rest. unregisterNotifications must mirror this list exactly, or
     * events keep reaching a destroyed fragment.
     */
    private void registerNotifications() {
        for (int a = 0; a < UserConfig.getActivatedAccounts().size(); a++) {
            Integer accountNumber = UserConfig.getActivatedAccounts().get(a);
            if (accountNumber == UserConfig.selectedAccount) {
                continue;
            }
            NotificationCenter.getInstance(accountNumber).addObserver(this, NotificationCenter.updateInterfaces);
            NotificationCenter.getInstance(accountNumber).addObserver(this, NotificationCenter.dialogsNeedReload);
            NotificationCenter.getInstance(accountNumber).addObserver(this, NotificationCenter.messagesRead);
            NotificationCenter.getInstance(accountNumber).addObserver(this, NotificationCenter.notificationsSettingsUpdated);
            NotificationCenter.getInstance(accountNumber).addObserver(this, NotificationCenter.dialogsUnreadCounterChanged);
        }
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.lockStateChanged);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.otherAccountsUnreadChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.chatRemoved);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.switchToWalletTab);
        getNotificationCenter().addObserver(this, NotificationCenter.callStarted);
        getNotificationCenter().addObserver(this, NotificationCenter.callStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.networkRestored);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.overlayClosed);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.overlayOpened);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.loginFinished);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.mainPageReturned);
        getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_REFRESH_GUIDANCE);
        getNotificationCenter().addObserver(this, NotificationCenter.connectionStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.disablePagerSwipe);
        getNotificationCenter().addObserver(this, NotificationCenter.enablePagerSwipe);
        getNotificationCenter().addObserver(this, NotificationCenter.walletConfigChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.storiesUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.storiesLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.discoverConfigUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.localeChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.floatEntryStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.foregroundServiceChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.walletTitleChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.web3WalletChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.R);
    }

    /**
     * The exact mirror of registerNotifications. It walks the same list of accounts, so it assumes
     * the selected account has not changed in between.
     */
    private void unregisterNotifications() {
        for (int a = 0; a < UserConfig.getActivatedAccounts().size(); a++) {
            Integer accountNumber = UserConfig.getActivatedAccounts().get(a);
            if (accountNumber == UserConfig.selectedAccount) {
                continue;
            }
            NotificationCenter.getInstance(accountNumber).removeObserver(this, NotificationCenter.updateInterfaces);
            NotificationCenter.getInstance(accountNumber).removeObserver(this, NotificationCenter.dialogsNeedReload);
            NotificationCenter.getInstance(accountNumber).removeObserver(this, NotificationCenter.messagesRead);
            NotificationCenter.getInstance(accountNumber).removeObserver(this, NotificationCenter.notificationsSettingsUpdated);
            NotificationCenter.getInstance(accountNumber).removeObserver(this, NotificationCenter.dialogsUnreadCounterChanged);
        }
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.lockStateChanged);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.otherAccountsUnreadChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatRemoved);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.callStarted);
        getNotificationCenter().removeObserver(this, NotificationCenter.switchToWalletTab);
        getNotificationCenter().removeObserver(this, NotificationCenter.callStateChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.networkRestored);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.overlayClosed);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.overlayOpened);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.loginFinished);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.mainPageReturned);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_REFRESH_GUIDANCE);
        getNotificationCenter().removeObserver(this, NotificationCenter.connectionStateChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.disablePagerSwipe);
        getNotificationCenter().removeObserver(this, NotificationCenter.enablePagerSwipe);
        getNotificationCenter().removeObserver(this, NotificationCenter.walletConfigChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.storiesUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.storiesLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.discoverConfigUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.localeChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.floatEntryStateChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.foregroundServiceChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTitleChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.web3WalletChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.R);
    }

    /**
     * Handles each observed event in turn; ids not listed fall through with no effect.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.lockStateChanged) {
            updateLockIcon();
        } else if (id == NotificationCenter.switchToWalletTab) {
            if (pager != null && pages.contains(walletPage)) {
                // The wallet index is looked up, since the page is only present when a wallet exists.
                pager.setCurrentItem(pages.indexOf(walletPage), false);
            }
        } else if (id == NotificationCenter.R) {
            // A screen asked for a page (BaseFragment.setTabIndex): the screens above this one close
            // and the pager shows it.
            ArrayList<BaseFragment> stack = getParentLayout().fragmentsStack;
            // Closes every fragment above this one. For example, with 5 fragments and this one at
            // index 1, 5 - 1 - 1 = 3 fragments close. The pager then opens the index from
            // getTabIndex.
            getParentLayout().closeLastFragments(stack.size() - 1 - stack.indexOf(this));
            pager.setCurrentItem(getTabIndex(), false);
        } else if (id == NotificationCenter.callStarted || id == NotificationCenter.callStateChanged) {
            showVoipOverlayIfAllowed();
        } else if (id == NotificationCenter.connectionStateChanged) {
            // Any connection state change refreshes the action bar. Two states also trigger a
            // connection check or a sync request.
            if (3 == getConnectionsManager().getConnectionState()) {
                getConnectionsManager().checkConnection(false);
            }
            if (getConnectionsManager().getConnectionState() == 2) {
                getNotificationCenter().postNotificationName(NotificationCenter.requestSync);
            }

            if (actionBarMenu != null) {
                actionBarMenu.refresh();
            }
        } else if (id == NotificationCenter.networkRestored) {
            getNotificationCenter().postNotificationName(NotificationCenter.requestSync);
        } else if (id == NotificationCenter.overlayClosed) {
            popupsSuppressed = false;
            // The float entry returns only on the chats page, with the list at its top and the
            // screen active.
            MiniProgramUtils.setFloatEntryVisible(isChatsPage(currentPosition)
                    && firstVisibleItemPosition <= 0
                    && isActive);
        } else if (id == NotificationCenter.overlayOpened) {
            popupsSuppressed = true;
            if (addButton != null && addButton.getPopupWindow() != null && addButton.getPopupWindow().isShowing()) {
                addButton.getPopupWindow().dismiss();
            }
        } else if (id == NotificationCenter.loginFinished) {
            // Once the login guidance step is no longer pending, userGuideShown is posted.
            if (!UserGuidance.isStepPending(1, 2)) {
                getNotificationCenter().postNotificationName(NotificationCenter.userGuideShown);
            }
        } else if (id == NotificationCenter.mainPageReturned) {
            if (isActive && isChatsPage(currentPosition)) {
                showPendingDialogs();
            }
        } else if (id == NotificationCenter.storiesUpdated || id == NotificationCenter.storiesLoaded) {
            updateStoriesShown();
        } else if (id == NotificationCenter.NOTIFY_REFRESH_GUIDANCE) {
            // From here on the intros may show, so the dialog chain starts at once.
            guideReady = true;
            UserGuidance.startAllGuidance();
            showPendingDialogs();
        } else if (id == NotificationCenter.disablePagerSwipe) {
            setPagerSwipeEnabled(false);
        } else if (id == NotificationCenter.enablePagerSwipe) {
            setPagerSwipeEnabled(true);
        } else if (id == NotificationCenter.discoverConfigUpdated) {
            if (addButton == null) {
                return;
            }
            // Shows or hides the collection-code sub-item from the latest discovery config, then
            // adds or removes the wallet tab.
            if (MessagesController.getInstance(currentAccount).collectionEnabled) {
                addButton.showSubItem(collectionCodeId);
            } else {
                addButton.hideSubItem(collectionCodeId);
            }
            updateTabsForWallet();
        } else if (id == NotificationCenter.walletConfigChanged) {
            getMessagesController().loadWalletConfig();
        } else if (id == NotificationCenter.chatRemoved) {
            // a group its creator disbanded (GroupManageFragment): (dialog id, revoke, full info, disband)
            if ((Boolean) args[3]) {
                // The dialog id of a chat is negative, so negating it gives the chat id; for
                // example, -12345 becomes 12345 before the int cast.
                getMessagesController().deleteChat((int) -(Long) args[0]);
            }
        } else if (id == NotificationCenter.dialogsUnreadCounterChanged
                || id == NotificationCenter.updateInterfaces
                || id == NotificationCenter.dialogsNeedReload
                || id == NotificationCenter.messagesRead
                || id == NotificationCenter.notificationsSettingsUpdated) {
            // Only other accounts change the badge, since it counts only other accounts' unread
            // messages.
            if (account != UserConfig.selectedAccount) {
                updateUnreadBadge();
            }
            // When bit 2 of the mask is set, for example a mask of 3 (3 & 2 = 2), the bar's avatar
            // is refreshed from the current user, except in action mode.
            if (id == NotificationCenter.updateInterfaces && args != null && (((Integer) args[0]) & 2) > 0) {
                MainActionBarBuilder actionBarBuilder = actionBarMenu;
                if (actionBarBuilder != null && !actionBarBuilder.getActionMode()) {
                    actionBar.setTitleAvatar(getMessagesController().getUser(getUserConfig().getClientUserId()), true);
                }
            }
        } else if (id == NotificationCenter.otherAccountsUnreadChanged) {
            updateUnreadBadge();
        } else if (id == NotificationCenter.localeChanged) {
            if (actionBarMenu != null) {
                actionBarMenu.scheduleTitleUpdate();
            }
        } else if (id == NotificationCenter.floatEntryStateChanged) {
            if (isChatsPage(currentPosition) && parentLayout.getLastFragment() instanceof MainActivity_V2
                    && !VoipOverlayManager.getInstance().isOverlayShowing()) {
                if (!isLaunchActivityLocked() && !popupsSuppressed) {
                    MiniProgramUtils.setFloatEntryVisible(firstVisibleItemPosition <= 0);
                } else {
                    MiniProgramUtils.setFloatEntryVisible(false);
                }
            }
        } else if (id == NotificationCenter.foregroundServiceChanged) {
            updateForegroundService(true);
        } else if (id == NotificationCenter.walletTitleChanged || id == NotificationCenter.web3WalletChanged) {
            if (actionBarMenu != null) {
                actionBarMenu.refreshWalletTitle();
            }
        }

    }

    /**
     * True when any activated account other than the selected one has unread messages. The loop
     * stops at the first such account. For example, with account 0 selected, account 1 at 0 and
     * account 2 at 4 unread, the result is true. The dot stays hidden while the search field is
     * open, and the result is also posted to other screens.
     */
    private void updateUnreadBadge() {
        boolean hasUnread = false;
        for (Integer accountNumber : UserConfig.getActivatedAccounts()) {
            if (accountNumber == UserConfig.selectedAccount) {
                continue;
            }
            if (AccountUnreadManager.getInstance(accountNumber).getUnreadCount() > 0) {
                hasUnread = true;
            } else {
                hasUnread = false;
            }
            if (hasUnread) {
                break;
            }
        }

        if (actionBarMenu != null && actionBar != null) {
            actionBarMenu.setUnreadDotVisible(!actionBar.isSearchFieldVisible() && hasUnread);
        }
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.otherAccountsHaveUnread, hasUnread);
    }

    /**
     * These helpers move work from the observer callbacks onto the UI thread before showing a
     * dialog or posting an event.
     */
    private void showRecommendTip() {
        AndroidUtilities.runOnUIThread(this::showRecommendFriendTip);
    }

    private void postRecommendDialog() {
        AndroidUtilities.runOnUIThread(this::showRecommendDialog);
    }

    private void notifyScreenshotTaken() {
        getNotificationCenter().postNotificationName(NotificationCenter.screenshotTaken, "10");
    }

    /**
     * False when the parent activity is not a LaunchActivity.
     */
    private boolean isLaunchActivityLocked() {
        return getParentActivity() instanceof LaunchActivity ? ((LaunchActivity) getParentActivity()).isLocked() : false;
    }

    /**
     * Starts the service only when the client is activated, the service is enabled and start is
     * true; otherwise it stops it. So false always stops it, and a disabled setting stops it even
     * when start is true. Errors on stop are ignored.
     */
    private void updateForegroundService(boolean start) {
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated() && getMessagesController().foregroundServiceEnabled && start) {
            ForegroundNotifier.Companion notifier = ForegroundNotifier.Companion;
            notifier.start(getParentActivity());
            notifier.setUserId("" + getUserConfig().getClientUserId());
        } else {
            try {
                ForegroundNotifier.Companion.stop(getParentActivity());
            } catch (Exception ignored) {
            }
        }
    }

    private void attachToApplication() {
        ((ApplicationLoader) ApplicationLoader.appContext).attachActivity(getParentActivity());
    }

    /**
     * Opens the system's app details screen for this package. The flag lets it start as a new
     * task.
     */
    private void openAppDetailsOnConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getParentActivity().getPackageName(), null));
        getParentActivity().startActivity(intent);
    }

    /**
     * DialogTextHelper sets the title and message on the builder, and its return value labels the
     * positive button, which opens the app's settings.
     */
    private void showPermissionDialog() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(DialogTextHelper.applyTitleAndMessage("AppName", R.string.AppName, builder,
                "NotificationPermisionCheck", R.string.NotificationPermisionCheck,
                "SETTINGS", R.string.SETTINGS), this::openAppDetailsOnConfirm);
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Each file observer reports a Uri on its own thread; the listeners move to the UI thread and
     * post screenshotTaken or screenRecorded. This runs on every resume and after the storage
     * permission is granted.
     */
    private void registerScreenObservers() {
        ScreenshotFileObserver.getInstance().setListener(uri -> onScreenshotTaken(uri));
        ScreenshotFileObserver.getInstance().beginWatching();
        ScreenRecordFileObserver.getInstance().setListener(uri -> onScreenRecordDetected(uri));
        ScreenRecordFileObserver.getInstance().beginWatching();
    }

    /**
     * Reloads the shared app config and clears its refresh flag.
     */
    @RequiresApi(api = 19)
    private void initConfig() {
        AppConfig config = AppConfig.INSTANCE;
        config.reload();
        config.setNeedRefresh(false);
    }

    /**
     * While the search field is open (hidden), only the search item's visibility is set, from
     * whether locking is enabled, so the open field stays untouched. Otherwise the whole menu is
     * rebuilt.
     */
    private void updateLockIcon() {
        if (lockButton == null) {
            return;
        }
        if (UserConfig.isLockEnabled()) {
            if (UserConfig.lockMode) {
                lockButton.setIcon(R.drawable.icon_chat_nav_lock);
            } else {
                lockButton.setIcon(R.drawable.icon_chat_nav_lock);
            }
        }
        if (hidden) {
            AbsActionBarBuilder builder = actionBarMenu;
            if (builder != null) {
                builder.setMainMenuItemVisibility(searchId, UserConfig.isLockEnabled() ? View.VISIBLE : View.GONE, false);
            }
        } else {
            refreshMenu();
        }
    }

    private void onScreenRecordDetected(Uri uri) {
        AndroidUtilities.runOnUIThread(this::notifyScreenRecord);
    }

    /**
     * Returns true only when UserGuidance shows step 8, anchored on the title. Both callbacks
     * report the step and post userGuideShown; one opens MineFragment and the other goes back to
     * showPendingDialogs for the next item. Without a title, guideReady or isActive it returns
     * false, so the chain moves on.
     */
    private boolean showWalletIntro() {
        ActionBar bar = actionBar;
        if (bar != null && bar.getTitleTextView() != null) {
            if (!guideReady) {
                return false;
            }
            if (!isActive) {
                return false;
            }
            return UserGuidance.showInternal(currentAccount, context, actionBar.getTitleTextView(), new NotificationCallback() {
                @Override
                public void onResult(Object... args) {
                    UserGuidance.reportGuidanceStep(currentAccount, 8);
                    getNotificationCenter().postNotificationName(NotificationCenter.userGuideShown);
                    presentFragment(new MineFragment());
                }
            }, new NotificationCallback() {
                @Override
                public void onResult(Object... args) {
                    UserGuidance.reportGuidanceStep(currentAccount, 8);
                    getNotificationCenter().postNotificationName(NotificationCenter.userGuideShown);
                    showPendingDialogs();
                }
            }, 8, 1);
        }
        return false;
    }

    private void onScreenshotTaken(Uri uri) {
        AndroidUtilities.runOnUIThread(this::notifyScreenshotTaken);
    }

    /**
     * Loads the reminder config in the background; onAccountInterval receives the result.
     */
    final void requestFraudReminder() {
        getMessagesController().loadFraudReminderConfig(this::onAccountInterval);
    }

    /**
     * The same as showWalletIntro but for step 11, anchored on the stories strip. Confirming opens
     * stories on the chats page.
     */
    private boolean showWeb3Intro() {
        ActionBar bar = actionBar;
        if (bar != null && bar.getTitleTextView() != null) {
            if (!guideReady) {
                return false;
            }
            if (!isActive) {
                return false;
            }
            return UserGuidance.showInternal(currentAccount, context, storiesContainer, new NotificationCallback() {
                @Override
                public void onResult(Object... args) {
                    UserGuidance.reportGuidanceStep(currentAccount, 11);
                    getNotificationCenter().postNotificationName(NotificationCenter.userGuideShown);
                    chatsPage.openStories();
                }
            }, new NotificationCallback() {
                @Override
                public void onResult(Object... args) {
                    UserGuidance.reportGuidanceStep(currentAccount, 11);
                    getNotificationCenter().postNotificationName(NotificationCenter.userGuideShown);
                    showPendingDialogs();
                }
            }, 11, 1);
        }
        return false;
    }

    /**
     * Shows at most one item per call, in order: wallet intro, Web3 intro, then the friend tip
     * while step 6 is pending, otherwise the fraud reminder. The intros' callbacks call this
     * again, so the next item appears after the previous one closes. onResume, mainPageReturned
     * and the guidance refresh call it too.
     */
    private void showPendingDialogs() {
        if (showWalletIntro()) {
            return;
        }
        if (showWeb3Intro()) {
            return;
        }
        if (guideReady && isActive) {
            if (UserGuidance.isStepPending(6, 1)) {
                showRecommendTip();
            } else {
                requestFraudReminder();
            }
        }
    }

    /**
     * A positive interval that has passed since the last reminder makes one pending. For example,
     * with interval 100, last time 1000 and server time 1200, 1100 < 1200, so a reminder is
     * pending; an interval of 0 never triggers one.
     */
    private void onAccountInterval(Object[] args) {
        Object result = args[0];
        if (result instanceof ApiTypes.SystemNotification) {
            long interval = ((ApiTypes.SystemNotification) result).interval;
            getMessagesController().setReminderInterval(interval);
            pendingGentleReminder = interval > 0L
                    && getMessagesController().getLastReminderTime() + interval < getConnectionsManager().getCurrentTime();
            showGentleReminder();
        }
    }

    private void showGentleReminder() {
        if (!pendingGentleReminder || getParentActivity() == null || !isActive) {
            return;
        }

        // The time is saved before the dialog shows, so the reminder will not appear again until
        // another interval has passed.
        pendingGentleReminder = false;
        getMessagesController().setLastReminderTime(getConnectionsManager().getCurrentTime());

        new AlertDialog2.AlertDialogBuilder(getParentActivity())
                .setTitle(LocaleController.getString("GentleReminder", R.string.GentleReminder))
                .setMessage(LocaleController.getString("AntiTraudTips", R.string.AntiTraudTips))
                .setPositiveButton(LocaleController.getString("GotIt", R.string.GotIt), null)
                .create().show();
    }

    /**
     * Adds two context bars just below the action bar, each linked to the other through
     * setAdditionalContextView. When either bar changes its top padding, the pager is padded by
     * that amount plus 36dp if the other bar is visible, so the pages move down below both bars.
     */
    public void initFragmentContextViews() {
        if (fragmentView instanceof ViewGroup) {
            ViewGroup frameLayout = (ViewGroup) fragmentView;
            // The secondary bar does nothing on top changes and only pads the pager.
            frameLayout.addView(contextViewSecondary = new FragmentContextView(context, this, true) {
                @Override
                public void onTopChanged(int top) {
                }

                @Override
                @Keep
                public void setTopPadding(float value) {
                    topPadding = value;
                    View extra = secondaryView;
                    int topExtra = extra != null && extra.getVisibility() == View.VISIBLE ? AndroidUtilities.dp(36.0F) : 0;
                    pager.setPadding(0, (int) (topPadding + topExtra), 0, 0);
                }
            }, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 39.0F, Gravity.TOP | Gravity.LEFT, 0.0F, actionBar.getHeightDp(), 0.0F, 0.0F));
            // The main bar also moves its own top margin on top changes, using a 72dp or 36dp
            // offset depending on whether the secondary bar is visible. When that bar is visible,
            // the bar is placed right under the action bar plus the new padding.
            frameLayout.addView(contextViewPt = new FragmentContextView(context, this, false) {
                @Override
                public void onTopChanged(int top) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    int actionBarHeight = actionBar.getBarHeight();
                    layoutParams.topMargin = ContextViewHelper.calcTopMargin(secondaryView.getVisibility() == View.VISIBLE ? 72.0F : 36.0F, actionBarHeight, top);
                }

                @Override
                @Keep
                public void setTopPadding(float value) {
                    topPadding = value;
                    View extra = secondaryView;
                    int topExtra = extra != null && extra.getVisibility() == View.VISIBLE ? AndroidUtilities.dp(36.0F) : 0;
                    pager.setPadding(0, (int) (topPadding + topExtra), 0, 0);
                    if (secondaryView.getVisibility() == View.VISIBLE) {
                        ((FrameLayout.LayoutParams) secondaryView.getLayoutParams()).topMargin = actionBar.getBarHeight() + (int) value;
                    }
                }
            }, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 39.0F, Gravity.TOP | Gravity.LEFT, 0.0F, actionBar.getHeightDp(), 0.0F, 0.0F));
            contextViewPt.setAdditionalContextView(contextViewSecondary);
            contextViewSecondary.setAdditionalContextView(contextViewPt);
        }
    }

    /**
     * Order matters. The builder creates the action bar and menu ids, createPages builds the
     * pages, and initMainLayout then needs both. After that come config reloads, a sync, the
     * guidance request and a location permission request. AppConfig's asked flag makes that
     * request happen at most once.
     */
    @Override
    public View createView(Context context) {
        this.context = context;
        initialized = false;

        initActionBarBuilder(context);

        createPages();
        initMainLayout();

        initConfig();
        getMessagesController().getDifference();
        UserGuidance.requestGuidance(currentAccount);
        MessagesController.getInstance(currentAccount).loadConfig();
        UploadConfigController.getInstance().refresh();
        getUserConfig().refreshToken();
        LocationPermissions locationPermissions = LocationPermissions.instance;
        if (!locationPermissions.checkLocationPermission(getParentActivity())) {
            AppConfig config = AppConfig.INSTANCE;
            if (!config.isLocationAsked()) {
                config.setLocationAsked(true);
                locationPermissions.requestPermissions(getParentActivity(), locationPermissions.getPermissions());
            }
        }

        // arguments must be set before this runs, since getBoolean is called on it directly.
        isNewAccount = arguments.getBoolean("newAccount", true);
        if (!isNewAccount) {
            showSwitchingAccount();
        }

        return rootLayout;
    }

    /**
     * Adds the wallet page right after discovery when a wallet appears, and removes it when the
     * wallet goes. For example, with pages [contacts, chats, game, discovery, wallet] and the
     * wallet current at 4, removing it moves currentPosition to 3. If discovery is not in the
     * list, nothing is inserted and the tab is left as it was.
     */
    private void updateTabsForWallet() {
        boolean hasWallet = hasWallet();
        suppressTabAnimation = false;
        if (pageAdapter != null) {
            if (hasWallet && !pages.contains(walletPage)) {
                int discoverPosition = pages.indexOf(discoverPage);
                if (discoverPosition < 0) {
                    return;
                }
                // notifyDataSetChanged makes PageAdapter rebuild all pages (POSITION_NONE), and
                // setCurrentItem then keeps the same index.
                pages.add(discoverPosition + 1, walletPage);
                pageAdapter.notifyDataSetChanged();
                hideCurrentPopups();
                pager.setCurrentItem(currentPosition, false);
            } else if (!hasWallet && pages.contains(walletPage)) {
                int walletPosition = pages.indexOf(walletPage);
                if (currentPosition == walletPosition) {
                    walletPage.setPageVisible(false);
                    currentPosition = Math.max(0, walletPosition - 1);
                }
                pages.remove(walletPage);
                pageAdapter.notifyDataSetChanged();
                hideCurrentPopups();
                pager.setCurrentItem(currentPosition, false);
            }
        }
        // The bottom bar's wallet tab is matched to hasWallet here too, and only changed when it
        // differs.
        if (hasWallet && bottomBar.getWalletLayout().getVisibility() != View.VISIBLE) {
            bottomBar.getWalletLayout().setVisibility(View.VISIBLE);
        } else if (!hasWallet && bottomBar.getWalletLayout().getVisibility() == View.VISIBLE) {
            bottomBar.getWalletLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Makes alpha and scale animators that go to 1 when showing and to 0 when hiding. A hidden
     * item becomes GONE once the fade ends, and a shown item becomes VISIBLE 100 ms after it
     * starts.
     */
    private ArrayList<Animator> buildFadeAnimators(ActionBarMenuItem target, boolean showing) {
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        if (target != null) {
            Animator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", new float[]{showing ? 1.0f : 0.0f});
            animatorArrayList.add(alphaAnimator);
            animatorArrayList.add(ObjectAnimator.ofFloat(target, "scaleX", new float[]{showing ? 1.0f : 0.0f}));
            animatorArrayList.add(ObjectAnimator.ofFloat(target, "scaleY", new float[]{showing ? 1.0f : 0.0f}));
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!showing) {
                        target.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (showing) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                target.setVisibility(View.VISIBLE);
                            }
                        }, 100L);
                    }
                }
            });
        }
        return animatorArrayList;
    }

    /**
     * Slides the hint in with the switching text, changes it to the switched text after 500 ms,
     * and slides it out 100 ms later.
     */
    private void showSwitchingAccount() {
        animateSwitchHint(true);
        switchAccountHint.setText(LocaleController.getString("SwitchingAccount", R.string.SwitchingAccount));
        switchAccountHint.postDelayed(this::showSwitchedAccount, 500L);
    }

    private void showSwitchedAccount() {
        switchAccountHint.setText(LocaleController.getString("SwitchedAccount", R.string.SwitchedAccount));
        switchAccountHint.postDelayed(() -> animateSwitchHint(false), 100L);
    }

    private void hideSwitchHint() {
        animateSwitchHint(false);
    }

    private void animateSwitchHint(boolean showing) {
        if (hintAnimator != null && hintAnimator.isRunning()) {
            hintAnimator.cancel();
        }
        // Hiding moves the hint up by its own measured height. If it has not been measured yet,
        // that height is 0 and the hint stays where it is.
        hintAnimator = ObjectAnimator.ofFloat(switchAccountHint, "translationY", showing ? 0.0F : -switchAccountHint.getMeasuredHeight());
        hintAnimator.start();
    }

    /**
     * The same prompt as showRecommendFriendTip, but built anew on each call and with no guard
     * against two being open at once. It cannot be cancelled or dismissed by an outside tap, so
     * the user must choose a button.
     */
    private void showRecommendDialog() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("RecommendFriendTipTitle", R.string.RecommendFriendTipTitle));
        builder.setMessage(LocaleController.getString("RecommendFriendTip", R.string.RecommendFriendTip));
        SpannableString spEnable = new SpannableString(LocaleController.getString("RecommendFriendTipEnable", R.string.RecommendFriendTipEnable));
        spEnable.setSpan(new StyleSpan(Typeface.BOLD), 0, spEnable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setPositiveButton(spEnable, this::onRecommendDialogEnable);
        builder.setNegativeButton(LocaleController.getString("RecommendFriendTipCancel", R.string.RecommendFriendTipCancel), this::onRecommendDialogCancel);
        AlertDialog2 dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Enabling marks and reports guidance steps 6 and 7 as done; cancelling marks only step 6.
     */
    private void onRecommendDialogEnable(DialogInterface dialog, int which) {
        // turn on recommend friend
        NotificationSwitches.getInstance(getCurrentAccount()).setFriendsSwitchEnabled(true);
        UserGuidance.markStepDone(6, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 6);
        UserGuidance.markStepDone(7, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 7);
    }

    private void onRecommendDialogCancel(DialogInterface dialog, int which) {
        UserGuidance.markStepDone(6, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 6);
    }

    /**
     * The dialog is built once and kept in recommendDialog until it is dismissed, and a second
     * call while it is showing does nothing.
     */
    private void showRecommendFriendTip() {
        if (getParentActivity() == null) {
            return;
        }
        if (recommendDialog == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setTitle(LocaleController.getString("RecommendFriendTipTitle", R.string.RecommendFriendTipTitle));
            builder.setMessage(LocaleController.getString("RecommendFriendTip", R.string.RecommendFriendTip));
            SpannableString spEnable = new SpannableString(LocaleController.getString("RecommendFriendTipEnable", R.string.RecommendFriendTipEnable));
            spEnable.setSpan(new StyleSpan(Typeface.BOLD), 0, spEnable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setPositiveButton(spEnable, this::onRecommendTipEnable);
            builder.setNegativeButton(LocaleController.getString("RecommendFriendTipCancel", R.string.RecommendFriendTipCancel), this::onRecommendTipCancel);
            builder.setOnDismissListener(new DismissListener(this));
            recommendDialog = builder.create();
            recommendDialog.setCancelable(false);
            recommendDialog.setCanceledOnTouchOutside(false);
        }
        if (recommendDialog.isShowing()) {
            return;
        }
        recommendDialog.show();

    }

    private void onRecommendTipEnable(DialogInterface dialog, int which) {
        // turn on recommend friend
        NotificationSwitches.getInstance(getCurrentAccount()).setFriendsSwitchEnabled(true);
        UserGuidance.markStepDone(6, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 6);
        UserGuidance.markStepDone(7, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 7);
    }

    private void onRecommendTipCancel(DialogInterface dialog, int which) {
        UserGuidance.markStepDone(6, 1);
        UserGuidance.reportGuidanceStep(currentAccount, 6);
    }

    /**
     * A wallet exists when either the pt wallet or Web3 is enabled; this decides both the wallet
     * page and its tab.
     */
    private boolean hasWallet() {
        boolean ptWalletExisted = getMessagesController().hasPtWallet();
        boolean web3WalletExisted = getMessagesController().isWeb3Enabled();
        return ptWalletExisted || web3WalletExisted;
    }

    /**
     * Static, holding the fragment explicitly. On dismiss it clears recommendDialog, so the next
     * tip builds a new dialog.
     */
    private static class DismissListener implements DialogInterface.OnDismissListener {

        private final MainActivity_V2 fragment;

        private DismissListener(MainActivity_V2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (fragment != null) {
                fragment.recommendDialog = null;
            }
        }
    }

    /** Back to the first page, where the screen opens. */
    public void showInitialScreen() {
        if (pager != null) {
            pager.setCurrentItem(0, false);
        }
    }

    /**
     * The VoIP overlay shows only when the app may draw over other apps; otherwise nothing
     * happens.
     */
    public void showVoipOverlayIfAllowed() {
        if (Settings.canDrawOverlays(getParentActivity())) {
            VoipOverlayManager.getInstance().show(getParentActivity());
        }
    }

    /**
     * The pager's adapter. Each page view is its own key, and getItemPosition returns
     * POSITION_NONE so that notifyDataSetChanged rebuilds every page. That matters when the wallet
     * page is inserted or removed and the indexes shift.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is added to the container directly. destroyItem removes it again, which is
            // needed because a view cannot be added while it still has a parent.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Carries out a switchToWeb3Mode request saved while the screen was inactive, but only while a
     * wallet exists. For example, switchToWeb3Mode(true) while paused leaves flags 8 and action 2,
     * so on resume the wallet tab is tapped and the Web3 wallet opens.
     */
    private void applyPendingPageAction() {
        if (hasWallet()) {
            if ((pendingFlags & 8) > 0 && walletPage != null && pages.contains(walletPage)) {
                bottomBar.getWalletLayout().performClick();
            }
            if (pendingPageAction == 1) {
                if (walletPage != null) {
                    walletPage.showPtWallet();
                }
            } else if (pendingPageAction == 2) {
                if (walletPage != null) {
                    walletPage.showWeb3Wallet();
                }
            }
        }
        // Both fields are reset even when no wallet exists, so an old request is dropped and not
        // kept for later.
        pendingFlags = 0;
        pendingPageAction = 0;
    }

    /**
     * These helpers forward to the matching page, skipping a page not yet built.
     */
    private void destroyWalletPage() {
        if (walletPage != null) {
            walletPage.onDestroy();
        }
    }

    private void destroyContactsPage() {
        if (contactsPage != null) {
            contactsPage.onPause2();
        }
    }

    private void destroyChatsPage() {
        if (chatsPage != null) {
            chatsPage.onPause2();
        }
    }

    private void destroyDiscoverPage() {
        if (discoverPage != null) {
            discoverPage.onPause2();
        }
    }

    /**
     * Casts the parent activity to LaunchActivity, so this screen must be hosted by one.
     */
    private void refreshLaunchState() {
        ((LaunchActivity) getParentActivity()).refreshNavigationState();
    }

    /**
     * Without camera permission it asks for it with request code 20 and returns;
     * onRequestPermissionsResultFragment opens the scanner when it is granted.
     */
    private void requestCameraAndOpen() {
        if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 20);
            return;
        }
        presentFragment(new QrScanActivity());
    }

    /**
     * The chats select-all label compares the picked count with the chats that can be picked,
     * leaving out ads and secret chats. For example, 10 chats with 1 ad and 2 secret chats give 7,
     * so picking 7 shows UnSelectAll.
     */
    private void updateSelectedTitle(int selectedCount) {
        ArrayList<TLRPC.Dialog2> dialogs = chatsPage.getDialogs();
        int count = dialogs == null ? 0 : chatsPage.getDialogs().size();
        if (dialogs != null) {
            for (TLRPC.Dialog2 dialog : dialogs) {
                if (dialog instanceof TLRPC.DialogAd || dialog instanceof TLRPC.SecretDialog) {
                    count--;
                }
            }
        }
        selectedCountText.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), selectedCount));
        if (selectedCount >= count) {
            if (selectAllText != null && chatsPage != null) {
                selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
            }
        } else {
            if (selectAllText != null && chatsPage != null) {
                selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
            }
        }
    }

    public FragmentContextView getContextViewPt() {
        return contextViewPt;
    }

    public FragmentContextView getContextViewSecondary() {
        return contextViewSecondary;
    }

    /**
     * Returns 0 while the lock item is hidden or not yet built.
     */
    public int getLockButtonWidth() {
        if (lockButton != null && lockButton.getVisibility() == View.VISIBLE) {
            return lockButton.getMeasuredWidth();
        }
        return 0;
    }

    public SnackView getUndoView() {
        return undoView;
    }

    public boolean isChatsPageSelected() {
        return isChatsPage(currentPosition);
    }

    public boolean isWalletPageSelected() {
        return isWalletPage(currentPosition);
    }

    @Override
    public void onSearchCleared() {}

    private void notifyScreenRecord() {
        getNotificationCenter().postNotificationName(NotificationCenter.screenRecorded, "11");
    }

    /**
     * When active, the wallet tab is tapped now; otherwise flag 8 is stored for the next resume.
     * The wallet kind to open is stored in both cases and applied by applyPendingPageAction at the
     * next resume.
     */
    public void switchToWeb3Mode(boolean web3) {
        if (isActive) {
            bottomBar.getWalletLayout().performClick();
        } else {
            pendingFlags = 8;
        }
        if (web3) {
            pendingPageAction = 2;
        } else {
            pendingPageAction = 1;
        }
    }

    private void setFloatEntryVisible(boolean canOrNot) {
        MiniProgramUtils.setFloatEntryVisible(canOrNot);
    }

    /**
     * The game tab is not updated while the chats list is refreshing.
     */
    private void updateGameCenterVisibility() {
        if (chatsPage != null && !chatsPage.isRefreshing()) {
            showGameTab();
        }
    }

    /** The game tab shows only when the server's config has a game center (loadGameConfig). */
    private void showGameTab() {
        boolean gameCenterEnabled = getMessagesController().getMainSettings().getBoolean("enableGameCenter", false);
        bottomBar.getGameLayout().setVisibility(gameCenterEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the action bar's search field and, when contacts is the current page, its search. Tab
     * changes and most menu updates call this first.
     */
    private void hideCurrentPopups() {
        if (actionBar.isSearchFieldVisible()) {
            actionBar.closeSearchField();
        }
        clearContactsSelection();
    }

    private void clearContactsSelection() {
        if (isContactsPage(currentPosition) && contactsPage != null) {
            contactsPage.closeSearch(false);
        }
    }

    /** The tab bar hides while a page's own search covers the screen. */
    public void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The pager ignores this until initViews has set it.
     */
    public void setPagerSwipeEnabled(boolean enable) {
        if (pager != null) {
            pager.setSwipeEnabled(enable);
        }
    }

    /**
     * Back is handled by the current page's canGoBack. currentPosition must be a valid index into
     * pages here.
     */
    @Override
    public boolean onBackPressed() {
        return pages.get(currentPosition).canGoBack();
    }

    /**
     * Request code 19 is ignored. 20 opens the scanner when the camera is granted. 100 starts the
     * screenshot and screen-record watchers and the media store watcher only when the first two
     * results are both granted (PERMISSION_GRANTED is 0).
     */
    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        if (requestCode != 19) {
            if (requestCode == 20 && grantResults != null && grantResults.length > 0 && grantResults[0] == 0) {
                presentFragment(new QrScanActivity());
            } else if (requestCode == 100 && grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
                registerScreenObservers();
                MediaStoreWatcher.getInstance().start();
            }
        }
    }

    /**
     * The status bar uses dark icons only in day theme and only away from the wallet and game
     * pages. Besides restoring state, it attaches to the application, handles an SDK launch once,
     * shows the float entry, runs the dialog chain, applies a pending wallet request and may show
     * the QR guide or the auto-start prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isWalletPageSelected() && !isGamePage(currentPosition)) {
            AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), Theme.isDayTheme());
        } else {
            AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
        }
        attachToApplication();
        getGlobalNotificationCenter().postNotificationName(NotificationCenter.mainPageResumed);
        MediaController.getInstance().setBaseActivity(getParentActivity(), true);
        registerScreenObservers();
        BaseBundle args = arguments;
        // The IS_SDK argument is cleared once posted, so later resumes do not report the SDK
        // launch again.
        if (args != null && args.getBoolean("IS_SDK", false)) {
            getNotificationCenter().postNotificationName(NotificationCenter.sdkLaunched);
            arguments.putBoolean("IS_SDK", false);
        }
        if (isChatsPage(currentPosition)) {
            if (!isLaunchActivityLocked() && !popupsSuppressed && !VoipOverlayManager.getInstance().isOverlayShowing()) {
                MiniProgramUtils.setFloatEntryVisible(firstVisibleItemPosition <= 0);
            } else {
                MiniProgramUtils.setFloatEntryVisible(false);
            }
        }
        // Set before showPendingDialogs, because the intros and reminders return early while it is
        // false.
        isActive = true;
        showPendingDialogs();
        if (chatsPage != null) {
            chatsPage.onResume();
        }
        // A pending tab tap from switchToWeb3Mode goes through performClick and onWalletTabClick.
        applyPendingPageAction();
        if (isWalletPage(currentPosition)) {
            // The wallet page's resume: reloads while opened and tells the Web3 page the app is active.
            walletPage.onHide2();
        }
        updateGameCenterVisibility();
        if (getMessagesController().hasPendingSync()) {
            getMessagesController().syncPendingData();
        }
        if (actionBarMenu != null && !(this instanceof ArchivedDialogsActivity)) {
            if (!isWalletPage(currentPosition)) {
                actionBarMenu.resetTitle();
            }
            actionBarMenu.refresh();
        }
        // A one-shot request: the flag is cleared, then the pager jumps to index 0.
        if (getMessagesController().openFirstTabOnResume) {
            getMessagesController().openFirstTabOnResume = false;
            pager.setCurrentItem(0, false);
        }
        // The QR guide opens 500 ms later. The flag is cleared inside the runnable, and an open
        // guideDialog blocks a second one.
        if (getMessagesController().showQrDialogOnResume) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                private void clearQrDialog() {
                    guideDialog = null;
                }

                @Override
                public void run() {
                    getMessagesController().showQrDialogOnResume = false;
                    if (guideDialog == null) {
                        guideDialog = new QrCodeDialog.Companion.Builder().setFragment(MainActivity_V2.this)
                                .setType(2).setPosition(0).setShowGuide(true).build();
                        guideDialog.setOnDismissCallback(() -> clearQrDialog());
                        guideDialog.show();
                    }
                }
            }, 500L);
        } else if (needAutoStartCheck && !(this instanceof ArchivedDialogsActivity)) {
            // The auto-start check runs once per fragment instance, and not on a resume that
            // schedules the QR guide (nor on the archive screen, which is not the main screen).
            needAutoStartCheck = false;
            AutoStartPermissionHelper.getInstance().showPermissionPrompt(getParentActivity());
        }
        AndroidUtilities.setNavigationBarStyle(getParentActivity(), 1);
    }

    /**
     * How far right of the title's start the stories preview begins on the main page: past the
     * title text (StoriesListView adds the title's left edge and a 10dp gap).
     */
    public int getTabBarOffset() {
        return actionBar.getTitleTextView() != null ? actionBar.getTitleTextView().getTextWidth() : 0;
    }
}
