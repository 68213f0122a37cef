/*
 * Shows a picker of chats, and optionally contacts, where the user checks targets and taps the
 * bottom bar to pass the chosen dialog ids to a SelectCallback before the screen closes. Every
 * pick goes into the one selection list owned by the chats adapter, whether it comes from the
 * chats list, the contacts list or a search result, and updateSendButton mirrors that list in the
 * counter. Tapping the search view swaps in a search adapter and hides the action bar, tab bar and
 * bottom bar; refreshList undoes each of these and restores the list of the active tab. Ids picked
 * from search that the loaded dialogs lack are kept in extraChats and listed first until a
 * dialogsNeedReload notification finds them loaded. The views and adapters are all built in
 * createView, so the click, scroll and notification handlers rely on it having run.
 */
package org.welnovel.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.PhotoMerger;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.ContactSearchAdapter;
import org.welnovel.ui.Adapters.DialogsListAdapter;
import org.welnovel.ui.Adapters.DialogsSearchAdapter;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.ptcells.UserCell;

import androidx.annotation.NonNull;

/**
 * Reads its options in createView from six argument keys (title, IsMoments, searchHint,
 * dialogsType, isFromMiniProgram and sendText), each with a default when absent.
 */
public class ShareToFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    public static final String IS_FROM_MINI_PROGRAM = "isFromMiniProgram";
    /**
     * Id of the text item added to the action bar menu; the menu listener compares against it,
     * while id -1 finishes the fragment.
     */
    private static final int SELECT_ALL_ID = 1;

    /**
     * Receives the selection on send; while it is null, a tap on the bottom bar delivers nothing
     * and the screen stays open.
     */
    private SelectCallback callback;

    private TextView selectAllView;
    private TextView sendView;
    private FrameLayout bottomBar;
    private DotCounterView counter;
    private SearchView searchView;
    private RecyclerListView listView;
    private EmptyView emptyView;

    /**
     * Set by onSearchShown and cleared by onLabelShown. Together with searchHasQuery it decides in
     * onScrolled whether reaching the list end pages search messages or dialogs.
     */
    private boolean searchActive;
    private boolean searchHasQuery;
    /**
     * Read from the dialogsType argument, default 3; the value 4 switches the empty text to
     * NoGroupToAdd and changes the two type arguments given to DialogsSearchAdapter.
     */
    private int dialogsType;
    /**
     * 0: 未全选 1：已全选
     */
    private int selectMode = 0;
    /**
     * One listener instance serves both animators and is created by whichever of animateHideBar or
     * animateShowBar runs first; both update methods it may call set the bottom bar height the
     * same way.
     */
    private ValueAnimator.AnimatorUpdateListener animatorListener; // 动画监听器
    private ValueAnimator showAnimator; // 显示动画
    private ValueAnimator hideAnimator; // 隐藏动画
    private LinearLayoutManager layoutManager;
    /**
     * Dialog ids picked through search that were missing from the messages controller's
     * dialogsDict at that moment. DialogsAdapter lists them before the loaded dialogs, and
     * dialogsNeedReload drops each one once the dict holds it.
     */
    private List<Long> extraChats = new ArrayList<>();
    /**
     * Read from the isFromMiniProgram argument; it delays closing after send by 500 ms and makes
     * back navigation return to the mini program.
     */
    private boolean fromMiniProgram = false;

    /**
     * Besides listing dialogs, this adapter owns the selection list returned by
     * getSelectedDialogs, which the contacts adapter, both search paths and the send button all
     * read or write.
     */
    private DialogsAdapter adapter;
    private DialogsSearchAdapter searchAdapter;
    /**
     * Chat ids whose rows are dimmed and cannot be toggled. Lookups test both the id and its
     * negation cast to int, so an entry 42 matches dialog id 42 or -42.
     */
    private ArrayList<Integer> ignoreChats = new ArrayList<>();
    // when set, only these chats (ids) are listed of the loaded dialogs
    private ArrayList<Integer> dialogIds;
    /**
     * Created only when hasTabs is true, and each use here is guarded by hasTabs.
     */
    private ShareTabBar tabBar;
    /**
     * True while the chats tab is active; it picks the adapter refreshList restores, the search
     * adapter that gets queries, and how a tapped search result is read.
     */
    private boolean showChats = true;
    private ContactsAdapter contactsAdapter;
    /**
     * Taken from the IsMoments argument; when true, the chats/contacts tab bar is built.
     */
    private boolean hasTabs = false;
    private ContactSearchAdapter contactsSearchAdapter;

    /**
     * Leaves search mode: shows the search label, grows the bottom bar back, restores the action
     * bar, resets the empty text for dialogsType and reinstalls the active tab's adapter, which is
     * the chats adapter whenever there are no tabs. Called on cancel, on back while searching and
     * after a search pick.
     */
    private void refreshList() {
        searchView.showLabel(true);
        animateShowBar();
        actionBar.restoreAfterSearch(true);
        if (dialogsType == 4) {
            emptyView.setText(LocaleController.getString("NoGroupToAdd", R.string.NoGroupToAdd));
        } else {
            emptyView.setText(LocaleController.getString("NoData", R.string.NoData));
        }
        if (hasTabs) {
            tabBar.setVisibility(View.VISIBLE);
            if (showChats) {
                listView.setAdapter(adapter);
            } else {
                listView.setAdapter(contactsAdapter);
            }
        } else {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Shrinks the bottom bar from 44dp to 0 over 200 ms. A running show animation is cancelled
     * first so the two do not fight over the height, and a hide already running is left to finish
     * instead of restarting.
     */
    private void animateHideBar() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        // Built lazily on first use and reused for every later hide.
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofInt(
                    AndroidUtilities.dp(44),
                    0).setDuration(200);
            if (animatorListener == null) {
                animatorListener = animation -> updateBarHeight(animation);
            }
            hideAnimator.addUpdateListener(animatorListener);
        } else if (hideAnimator.isRunning()) {
            return;
        }
        hideAnimator.start();
    }

    /**
     * Tapping the search view enters search mode only when it is not already open.
     */
    private void onSearchClick(View v) {
        if (!searchView.isSearchMode()) {
            showNoResult();
        }
    }

    /**
     * Dispatches a row tap by the adapter the list shows. Chats and contacts rows toggle in place;
     * any other adapter is a search adapter, whose pick is added to the selection (never removed)
     * before search closes via refreshList. The send button updates last, except when an ignored
     * or null search pick returns early.
     */
    private void onItemClick(View view, int position) {
        if (listView.getAdapter() == adapter) {
            adapter.toggleItem(view, position );
        } else if (listView.getAdapter() == contactsAdapter) {
            contactsAdapter.toggleSelection(view, position);
        } else {
            // Stays 0 when the result is none of the handled types; nothing is selected then, but
            // search still closes.
            long dialog_id = 0;
            if (showChats) {
                Object object = searchAdapter.getItem(position);

                if (object instanceof TLRPC.User) {
                    dialog_id = ((TLRPC.User) object).id;
                    // A user found by global search is put into the messages controller, so
                    // DialogCell2.bind can find it later by id.
                    if (searchAdapter.isGlobalSearch(position)) {
                        ArrayList<TLRPC.User> users = new ArrayList<>();
                        users.add((TLRPC.User) object);
                        getMessagesController().putUsers(users, false);
                    }
                    searchAdapter.putRecentSearch(dialog_id, (TLRPC.User) object);
                } else if (object instanceof TLRPC.Chat) {
                    if (searchAdapter.isGlobalSearch(position)) {
                        ArrayList<TLRPC.Chat> chats = new ArrayList<>();
                        chats.add((TLRPC.Chat) object);
                        getMessagesController().putChats(chats, false);
                    }
                    // A positive chat id maps to the negative dialog id, e.g. chat 42 becomes
                    // dialog -42; any other id goes through makeBroadcastId.
                    int chatId = ((TLRPC.Chat) object).id;
                    if (chatId > 0) {
                        dialog_id = -chatId;
                    } else {
                        dialog_id = AndroidUtilities.makeBroadcastId(chatId);
                    }
                    searchAdapter.putRecentSearch(dialog_id, (TLRPC.Chat) object);
                } else if (object instanceof TLRPC.ChatParticipant) {
                    TLRPC.ChatParticipant participant = (TLRPC.ChatParticipant) object;
                    // The participant id is shifted into the high 32 bits, e.g. 7 gives 7 << 32 =
                    // 30064771072; DialogCell2.bind reads such an id, whose low half is 0, as an
                    // encrypted chat lookup on the high half.
                    dialog_id = ((long) participant.id) << 32;
                    searchAdapter.putRecentSearch(dialog_id, participant);
                } else if (object instanceof MessageObject) {
                    // A message result selects the dialog it belongs to and stores the current
                    // query in search history.
                    dialog_id = ((MessageObject) object).getDialogId();
                    searchAdapter.addSearchHistory(searchAdapter.getLastSearchString());
                }
                // Only ids absent from dialogsDict become extra rows, and each is added to
                // extraChats at most once; this happens before the ignore check below.
                if (dialog_id != 0) {
                    if (!getMessagesController().dialogsDict.containsKey(dialog_id)) {
                        if (!extraChats.contains(dialog_id)) {
                            extraChats.add(dialog_id);
                        }
                    }
                    // An ignored chat is not selected, and the method returns without leaving
                    // search mode or updating the send button.
                    if (ignoreChats.contains((int) dialog_id) || ignoreChats.contains((int) -dialog_id)) {
                        return;
                    }
                    // The selection list is shared, so a search pick also shows as checked in the
                    // chats and contacts lists.
                    if (adapter.getSelectedDialogs() != null && !adapter.getSelectedDialogs().contains(dialog_id)) {
                        adapter.getSelectedDialogs().add(dialog_id);
                    }
                }
            } else {
                // In the contacts tab each search item is a user whose id, widened to long, serves
                // as the dialog id; a null item returns without closing search.
                TLRPC.User item = (TLRPC.User) contactsSearchAdapter.getItem(position);
                if (item == null) return;
                if (adapter.getSelectedDialogs() != null && !adapter.getSelectedDialogs().contains((long) item.id)) {
                    adapter.getSelectedDialogs().add((long) item.id);
                }
            }
            // Closes search and brings back the active tab's list after the pick.
            refreshList();
        }
        updateSendButton();
    }

    /**
     * A tap with an empty selection does nothing. Otherwise the distinct ids go to the callback,
     * and finishFragment is posted on the app handler (500 ms later for a mini program caller,
     * with no delay otherwise), so it runs after onSelected returns.
     */
    private void onSendClick(View view) {
        if (adapter.getSelectedDialogs() != null && adapter.getSelectedDialogs().size() == 0) {
            return;
        }
        ArrayList<Long> orig = adapter.getSelectedDialogs();
        // The selection list may hold duplicates. A HashSet removes them before the callback gets
        // the list. The resulting order
        // is not the selection order.
        ArrayList<Long> uniqueDialogs = new ArrayList<>(new HashSet<>(orig));

        if (callback != null) {
            callback.onSelected(uniqueDialogs);
            ApplicationLoader.appHandler.postDelayed(this::finishFragment, fromMiniProgram ?  500 : 0);
        }
    }

    /**
     * Animator update step that copies the current animated int into the bottom bar's layout
     * height, e.g. 22dp at the midpoint of a run between 44dp and 0.
     */
    private void updateBarHeight(final ValueAnimator valueAnimator)  {
        int animatedValue = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
        params.height = animatedValue;// 修改底部栏的高度
        bottomBar.setLayoutParams(params);// 设置布局参数
    }

    /**
     * Same height update as updateBarHeight; it becomes the shared listener when animateShowBar is
     * the first to create it.
     */
    private void updateBarHeightAlt(final ValueAnimator valueAnimator)  {
        int animatedValue = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
        params.height = animatedValue;// 修改底部栏的高度
        bottomBar.setLayoutParams(params);// 设置布局参数
    }

    /**
     * Opens search mode: shows the search field, collapses the bottom bar, hides the action bar,
     * switches the empty text to NoResult and hides the tab bar.
     */
    private void showNoResult() {
        searchView.showSearch(true);
        animateHideBar();
        actionBar.hideForSearch(true);
        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        // hide tab bar
        if (hasTabs) tabBar.setVisibility(View.GONE);

        // Clears any query left from an earlier search, so the field opens empty.
        searchView.getEditText().setText("");
    }

    /**
     * Mirror of animateHideBar: grows the bottom bar from 0 to 44dp over 200 ms after cancelling a
     * running hide, and leaves a running show alone.
     */
    private void animateShowBar() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofInt(
                    0,
                    AndroidUtilities.dp(44)).setDuration(200);
            if (animatorListener == null) {
                animatorListener = animation -> updateBarHeightAlt(animation);
            }
            showAnimator.addUpdateListener(animatorListener);
        } else if (showAnimator.isRunning()) {
            return;
        }
        showAnimator.start(); // 开始执行动画
    }

    /**
     * Refreshes the bottom bar from the shared selection: the counter shows the number of distinct
     * ids, e.g. a list [5, 5, 9] shows 2. The send label is grey and normal weight when nothing is
     * selected, and theme-coloured bold otherwise.
     */
    private void updateSendButton() {
        ArrayList<Long> orig = adapter.getSelectedDialogs();
        ArrayList<Long> uniqueDialogs = new ArrayList<>(new HashSet<>(orig));

        counter.setCount(uniqueDialogs.size());
        // The raw size is zero exactly when the distinct count is zero, so testing either gives
        // the same result.
        if (adapter.getSelectedDialogs().size() == 0) {
            sendView.setTextColor(0xFF888888);
            sendView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            sendView.setTextColor(Theme.getColor("key_global_light_color"));
            sendView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back while searching only leaves search mode; from a mini program it returns there and
        // closes this screen; in neither case does super.onBackPressed run.
        if (searchView.isSearchMode()) {
            refreshList();
            return false;
        }
        if (fromMiniProgram) {
            MiniProgramUtils.backToMiniProgram(getParentActivity());
            finishFragment();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {
        // presented with no arguments (a profile's share), each one takes its default
        if (arguments == null) {
            // createView and the tab handlers call getArguments() with no null check; this empty
            // bundle keeps those calls valid.
            arguments = new android.os.Bundle();
        }
        // Both notifications redraw the chats list, and both observers are removed again in
        // onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsNeedReload);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);

        // Asks for the first 100 dialogs as soon as the fragment exists, before its view is built;
        // the scroll listener requests further batches of 100.
        getMessagesController().loadDialogs(0, 100, true);

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsNeedReload);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a vertical stack: an optional tab bar, a 58dp search view, a weighted list area that
     * holds the list over the shared empty view, and a 44dp bottom bar with the counter and send
     * label. All four adapters are created here.
     */
    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(Theme.actionBarBackIcon);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(getArguments().getString("title",
                LocaleController.getString("ShareTo_",  R.string.ShareTo_)));
        actionBar.applyDefaultStyle();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {

            @Override
            public void onItemClick(int id) {
                // Back button in the action bar: closes the screen and, for a mini program caller,
                // also returns to it.
                if (id == -1) {
                    finishFragment();
                    if (fromMiniProgram) {
                        MiniProgramUtils.backToMiniProgram(getParentActivity());
                    }
                } else if (id == SELECT_ALL_ID) {
                    // Select-all toggles between checking every listed dialog and clearing the
                    // selection, and flips the menu label between SelectAll and Cancel; selectMode
                    // records which state is shown.
                    if (selectMode == 0) {
                        selectMode = 1;
                        adapter.selectAll();
                        selectAllView.setText(LocaleController.getString("Cancel", R.string.Cancel));
                    } else {
                        selectMode = 0;
                        adapter.clearSelection();
                        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    }
                    updateSendButton();
                }
            }
        });
        selectAllView = actionBar.createMenu().addItem(SELECT_ALL_ID,
                LocaleController.getString("SelectAll", R.string.SelectAll)).textView;
        selectAllView.setTextColor(Theme.getColor("key_global_light_color"));
        selectAllView.setTextSize(15);
        selectAllView.setVisibility(View.GONE);

        LinearLayout fl = new LinearLayout(context);
        fl.setOrientation(LinearLayout.VERTICAL);
        fl.setClickable(true);

        // tab bar支持从moments intent带过来的 一些功能
        hasTabs = getArguments().getBoolean("IsMoments", false);
        // The tab bar sits in its own full-width container, so the background colour spans the
        // width while the bar stays centred with 8dp above and below.
        if (hasTabs) {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            tabBar = new ShareTabBar(context);
            container.setBackgroundColor(Theme.getColor("key_share_select_bg"));
            container.addView(tabBar, LayoutHelper.createLinear(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_HORIZONTAL,
                            0, 8, 0, 8));
            fl.addView(container, LayoutHelper.createLinear(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        searchView = new SearchView(context);
        searchView.setBackgroundColor(Theme.getColor("key_share_select_bg"));
        searchView.setNeedCancelButton(true);
        searchView.setHint(getArguments().getString(
                "searchHint",
                LocaleController.getString("SearchDialog", R.string.SearchDialog)));
        searchView.setOnClickListener(this::onSearchClick);
        // onSearchShown and onLabelShown track whether search is open, while onQueryChanged
        // installs the search adapter of the active tab and forwards the query to it.
        searchView.setCallback(new SearchView.SearchListener() {

            @Override
            public void onLabelShown() {
                searchActive = false;
                searchHasQuery = false;
            }

            @Override
            public void onCancel() {
                refreshList();
            }

            @Override
            public void onSearchShown() {
                searchActive = true;
            }

            @Override
            public void onQueryChanged(String text) {
                // The chats search adapter is installed only when the list is not already showing
                // it, and is notified so it redraws before searchDialogs runs.
                if (showChats) {
                    if (text.length() != 0 || searchAdapter != null) {
                        searchHasQuery = true;
                        if (searchAdapter != null && listView.getAdapter() != searchAdapter) {
                            listView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                    if (searchAdapter != null) {
                        searchAdapter.searchDialogs(text);
                    }
                } else {
                    // The contacts tab follows the same pattern with the contact search adapter
                    // and its search method.
                    if ((text.length() != 0 || contactsSearchAdapter != null) && listView.getAdapter() != contactsSearchAdapter) {
                        listView.setAdapter(contactsSearchAdapter);
                        contactsSearchAdapter.notifyDataSetChanged();
                    }
                    if (contactsSearchAdapter != null) {
                        contactsSearchAdapter.search(text);
                    }
                }
            }
        });
        fl.addView(searchView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 58, Gravity.CENTER_HORIZONTAL));


        listView = new RecyclerListView(context, null, null);
        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);

        FrameLayout listMain = new FrameLayout(context);
        listMain.addView(listView, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        // Read before the chats adapter and the chats search adapter are built, since both take
        // dialogsType.
        dialogsType = getArguments().getInt("dialogsType", 3);
        fromMiniProgram = getArguments().getBoolean(IS_FROM_MINI_PROGRAM, false);
        adapter = new DialogsAdapter(currentAccount, context, dialogsType, true);
	    emptyView = new EmptyView(context);
        if (dialogsType == 4) {
            emptyView.setText(LocaleController.getString("NoGroupToAdd", R.string.NoGroupToAdd));
        } else {
            emptyView.setText(LocaleController.getString("NoData", R.string.NoData));
        }
        listMain.addView(emptyView, LayoutHelper.createFrame(
                    LayoutHelper.MATCH_PARENT,
                    LayoutHelper.MATCH_PARENT));
        // The chats, contacts and both search adapters are each handed this same EmptyView, whose
        // text refreshList and showNoResult change.
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        contactsAdapter = new ContactsAdapter();
        // Contacts load here, once, whether or not tabs exist; a tab click later only swaps
        // adapters.
        contactsAdapter.loadContacts();
        fl.addView(listMain, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1.0f, 80));

        contactsAdapter.setEmptyView(emptyView);

        // Every row tap, whichever adapter is shown, goes through onItemClick.
        listView.setOnItemClickListener((view, i) ->  ShareToFragment.this.onItemClick(view, i));
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 is RecyclerView's dragging state, so a finger drag on the list hides the
                // keyboard.
                if (newState == 1) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The visible count comes from the first and last visible positions, e.g. rows 3
                // to 12 give 10.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                int totalItemCount = recyclerView.getAdapter().getItemCount();

                // With search open and a query entered, reaching the very last row pages more
                // message results until the search adapter reports the end.
                if (searchActive && searchHasQuery) {
                    if (visibleItemCount > 0 && layoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
                        if (!searchAdapter.isMessagesSearchEndReached()) {
                            searchAdapter.loadMoreSearchMessages();
                        }
                    }
                } else {
                    // Otherwise dialogs are paged once the last visible row is within 10 of the
                    // chats adapter's count, e.g. position 90 of 100. The request reads from cache
                    // until the cache end is reached, then from the server until that end too.
                    if (visibleItemCount > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 10) {
                        boolean fromCache = !getMessagesController().getDialogsEndReached().get(0);
                        if (fromCache || !getMessagesController().getServerDialogsEndReached().get(0)) {
                            getMessagesController().loadDialogs(-1, 100, fromCache);
                        }
                    }
                }
            }
        });

        // Type 4 passes 10 and 4 as the adapter's two type arguments, and any other type passes 0
        // and 3.
        searchAdapter = new DialogsSearchAdapter(context,
                dialogsType == 4 ? 10 : 0,
                dialogsType == 4 ? 4 : 3,
                false);
        // Set here and again in setIgnoredChats, so an ignore list supplied before or after
        // createView reaches the search adapter.
        searchAdapter.setIgnoreChats(ignoreChats);
        // Of these delegate callbacks only didPressedOnSubDialog acts; the others are left empty.
        searchAdapter.setDelegate(new DialogsSearchAdapter.DialogsSearchAdapterDelegate() {
            @Override
            public void onSearchCleared() {

            }

            @Override
            public void needClearList() {

            }

            @Override
            public void onPositionChanged(int x, int y) {

            }

            @Override
            public void runResultsEnterAnimation() {

            }

            @Override
            public void onItemLongClick(boolean canDelete, int adapterPosition) {

            }

            @Override
            public void onAvatarClick(BackupImageView view) {

            }

            // Picks a sub-dialog from search the way a search row tap does: records it in
            // extraChats when not loaded, adds it to the selection without an ignore check, then
            // closes search and updates the counter.
            @Override
            public void didPressedOnSubDialog(long did) {

		        if (!getMessagesController().dialogsDict.containsKey(did)) {
			        if (!extraChats.contains(did)) {
				        extraChats.add(did);
                    }
                }

                ArrayList<Long> selectedIds = adapter.getSelectedDialogs();
                if (selectedIds != null && !selectedIds.contains(did)) {
                    selectedIds.add(did);
                }
                ShareToFragment.this.refreshList();
                ShareToFragment.this.updateSendButton();
            }

            @Override
            public void needRemoveHint(int did) {

            }

            @Override
            public void searchStateChanged(boolean searching) {

            }
        });
        searchAdapter.setEmptyView(emptyView);

        contactsSearchAdapter = new ContactSearchAdapter(getCurrentAccount(),
                context, null,
                false,
                false,
                false,
                true, 0);
        contactsSearchAdapter.setEmptyView(emptyView);

        // bottom bar
        bottomBar = new FrameLayout(context);
        bottomBar.setBackgroundColor(Theme.getColor("key_share_select_bg"));
        bottomBar.setPadding(0, AndroidUtilities.dp(1.0f), 0, 0);
        // Starts at 44dp, the same height the show and hide animators run between, so a show after
        // a hide restores it exactly.
        fl.addView(bottomBar, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                44,
                    Gravity.BOTTOM));

        View shadow = new View(context);
        shadow.setBackgroundColor(Theme.getColor("key_global_divider"));
        bottomBar.addView(shadow, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1,
                Gravity.TOP));

        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.addView(bottomLayout, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // bottom: counter
        counter = new DotCounterView(context);
        counter.setSize(AndroidUtilities.dp(12));
        counter.setBackgroundColor(Theme.getColor("key_global_light_color"));
        bottomLayout.addView(counter);

        // bottom: send button
        sendView = new TextView(context);
        sendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendView.setTextColor(0xFF888888);
        sendView.setText(getArguments().getString("sendText", LocaleController.getString("Send",  R.string.Send)));
        bottomLayout.addView(sendView, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 6, 0, 0, 0));

        // The whole bottom bar, not just the label, acts as the send target.
        bottomBar.setOnClickListener(this::onSendClick);

        fragmentView = fl;
        return fl;
    }

    /**
     * Receives the selected dialog ids with duplicates removed and in no set order; the fragment
     * closes after the call.
     */
    public interface SelectCallback {
        void onSelected(ArrayList<Long> dialogs);
    }

    /**
     * Must be set before the user taps send, since without it the selection is never delivered.
     */
    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    /** Lists only these chats of the loaded dialogs (e.g. the groups one may add a user to). */
    public void setDialogIds(ArrayList<Integer> chatIds) {
        // Only stores the list; the filter applies from the next DialogsAdapter.getDialogsArray
        // call, and nothing here notifies the adapter.
        dialogIds = chatIds;
    }

    /**
     * Keeps the passed list itself rather than a copy, and passes it on to the search adapter when
     * that already exists.
     */
    public void setIgnoredChats(ArrayList<Integer> chats) {
        ignoreChats = chats;
        if (searchAdapter != null) {
            searchAdapter.setIgnoreChats(chats);
        }
    }

    /**
     * 处理通知
     * @param id 通知类型
     * @param account 帐户id
     * @param args 额外的额外信息
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // dialogsNeedReload first drops extra ids that dialogsDict now holds, then redraws the
        // chats list if it is the one on screen.
        if (id == NotificationCenter.dialogsNeedReload) {
            if (listView != null) {
                for (int i = 0; i < extraChats.size(); i++) {
                    long did = extraChats.get(i);
                    if (getMessagesController().dialogsDict.containsKey(did)) {
                        // did is a primitive long, so remove(did) boxes it and removes by value,
                        // not by index; i-- then revisits the slot the next element moved into.
                        extraChats.remove(did);
                        i--;
                    }
                }
                if (listView.getAdapter() == adapter) {
                    // RecyclerView throws if notifyDataSetChanged is called while it computes a
                    // layout, so the redraw is skipped at that moment.
                    if (!listView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (id == NotificationCenter.updateInterfaces) {

            // updateInterfaces redraws only when the chats list is the one shown.
            if (listView.getAdapter() == adapter) {
                if (!listView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Lists extraChats ids first and then the loaded dialogs, filtered by dialogIds when set, with
     * dialog positions offset by extraChats.size(). Also provides select-all, clear and toggle on
     * the inherited selection list.
     */
    private class DialogsAdapter extends DialogsListAdapter {

	    DialogsAdapter(int currentAccount, Context context, int type, boolean onlySelect) {
	        super(currentAccount, context, type, onlySelect);
        }

        /**
         * With dialogIds set, a new filtered list is built on each call, keeping dialogs whose id
         * or negated id, cast to int, is listed; e.g. dialogIds [42] keeps dialog -42.
         */
        @Override
        public ArrayList<TLRPC.Dialog2> getDialogsArray() {
            ArrayList<TLRPC.Dialog2> all = super.getDialogsArray();
            if (dialogIds == null || all == null) {
                return all;
            }
            ArrayList<TLRPC.Dialog2> only = new ArrayList<>();
            for (TLRPC.Dialog2 dialog : all) {
                if (dialogIds.contains((int) dialog.id) || dialogIds.contains((int) -dialog.id)) {
                    only.add(dialog);
                }
            }
            return only;
        }

	    /**
	     * Empties the shared selection and redraws every row so all check boxes clear.
	     */
	    void clearSelection() {
		    if (getSelectedDialogs() != null) {
			    getSelectedDialogs().clear();
                }
            notifyDataSetChanged();
        }

	    /**
	     * Returns a Long for an extra row or a TLRPC.Dialog2 for a dialog row; an out-of-range
	     * position or a null dialogs list yields a plain Object, which matches neither branch in
	     * onBindViewHolder.
	     */
	    Object getItemAt(int i) {
            if (i < 0 || i >= getItemCount())
                return new Object();

            /**
             * 由于extraChats和getDialogsArray() 是两个数据集合，因此需要合并成一个数据集合再返回
             */
            if (i < extraChats.size()) {
                // With 2 extras, position 1 is extraChats[1] and position 5 is dialogs[3].
                return extraChats.get(i);
            }
            if (getDialogsArray() != null) {
		        return getDialogsArray().get(i - extraChats.size());
            }
		    return new Object();
        }

	    /**
	     * Replaces the selection with every listed dialog id, leaving extraChats rows out, and
	     * does nothing if either list is null.
	     */
	    void selectAll() {
            if (getDialogsArray() != null && getSelectedDialogs() != null) {
			    getSelectedDialogs().clear();
			    for (TLRPC.Dialog2 item : getDialogsArray()) {
				    getSelectedDialogs().add(item.id);
                }
                notifyDataSetChanged();
            }
        }

	    /**
	     * Flips one row's selection and its check box in place, without a rebind; ignored chats
	     * are left as they are.
	     */
	    void toggleItem(View view, int position) {
		    DialogCell2 cell = (DialogCell2) view;

		    long dialog_id = 0;
		    if (position < extraChats.size()) {
			    dialog_id = extraChats.get(position);
            } else if (getDialogsArray() != null
                    && position < extraChats.size() + getDialogsArray().size()) {
			    // Dialog rows are offset by the number of extras, and a position past both ranges
			    // leaves dialog_id at 0.
			    dialog_id = getDialogsArray().get(position - extraChats.size()).id;
            }

		    if (ignoreChats.contains((int) dialog_id) || ignoreChats.contains((int) -dialog_id)) {
			    return;
            }

            // dialog_id is a long, so remove() here removes the boxed value, not an index.
            if (getSelectedDialogs() != null && getSelectedDialogs().contains(dialog_id)) {
			    getSelectedDialogs().remove(dialog_id);
			    cell.setChecked(false);
            } else {
                if (getSelectedDialogs() != null) {
				    getSelectedDialogs().add(dialog_id);
                }
			    cell.setChecked(true);
            }
        }

        /**
         * The count is the extras plus the filtered dialogs, matching the ranges getItemAt uses.
         */
        @Override
        public int getItemCount() {
		    return extraChats.size() + (getDialogsArray() == null ? 0 : getDialogsArray().size());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DialogCell2 cell = (DialogCell2) holder.itemView;
            Object item = getItemAt(position);

            // Cells are recycled, so alpha is reset before any dimming is applied again.
            cell.setNormal();
            // A Long row comes from extraChats. Those entries were added from search results, and
            // they are drawn checked only while selected.
            if (item instanceof Long) {
                cell.bind((Long)item);
                cell.setChecked(getSelectedDialogs() != null && getSelectedDialogs().contains((Long) item));
            } else if (item instanceof TLRPC.Dialog2) {
                long dialog_id = ((TLRPC.Dialog2) item).id;
                cell.bind(dialog_id);
                // Ignored chats stay listed but are drawn at half opacity.
                if (ignoreChats.contains((int) dialog_id) || ignoreChats.contains((int) -dialog_id)) {
                    cell.setDimmed();
                }

                if (getSelectedDialogs() != null && getSelectedDialogs().contains(dialog_id)) {
                    cell.setChecked(true);
                } else {
                    cell.setChecked(false);
                }
            }
        }

        /**
         * Each row is a DialogCell2, whose onMeasure fixes its height at 58dp.
         */
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = new DialogCell2(parent.getContext());
            view.setBackgroundColor(Theme.getColor("key_share_list_bg"));
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Lists the account's contacts, without the current user, as rows with check boxes. It keeps
     * no selection of its own: toggles write user ids into the chats adapter's list, so picks
     * survive tab switches and are sent together with chat picks.
     */
    public class ContactsAdapter extends RecyclerListView.SelectionAdapter {

        private View emptyViewRef;
        private ArrayList<TLRPC.ContactItem> users = new ArrayList<>();
        /**
         * Snapshot of users.size() taken in loadContacts; getItemCount returns this snapshot.
         */
        private int userCount = 0;
        /**
         * Account fixed when the adapter is built, used for every contact and user lookup here.
         */
        private int currentAccount = UserConfig.selectedAccount;

        public static void refresh(ContactsAdapter adapter) {
            adapter.notifyDataSetChanged();
        }

        private void refreshAdapter() {
            notifyDataSetChanged();
        }

        /**
         * Callback from sortContacts; the redraw is posted to the UI thread before notifying.
         */
        private void onDataLoaded(Object[] data) {
            AndroidUtilities.runOnUIThread(this::notifyDataSetChanged);
        }

        /**
         * Every contact row accepts taps.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        /**
         * Posts to the UI thread and shows the shared empty view when size is 0, hiding it
         * otherwise; it is called only from getItemCount, so it follows each count the list asks
         * for.
         */
        private void updateEmptyView(final int size) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (emptyViewRef != null) {
                        if (size == 0) {
                            emptyViewRef.setVisibility(View.VISIBLE);
                        } else {
                            emptyViewRef.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        public void setEmptyView(View emptyView) {
            emptyViewRef = emptyView;
        }

        /**
         * A user's id, widened to long, is its dialog id. Removal goes through indexOf, so one tap
         * removes the first matching entry, and the counter updates at once.
         */
        void toggleSelection(View view, int position) {
            UserCell cell = (UserCell) view;

            Long dialog_id = (long)users.get(position).user_id;
            if (adapter.getSelectedDialogs() != null && adapter.getSelectedDialogs().contains(dialog_id)) {
                adapter.getSelectedDialogs().remove(adapter.getSelectedDialogs().indexOf(dialog_id));
                cell.setChecked(false,true);
            } else {
                if (adapter.getSelectedDialogs() != null) {
                    adapter.getSelectedDialogs().add(dialog_id);
                }
                cell.setChecked(true,true);
            }
            updateSendButton();
        }

        /**
         * Copies the contact list, drops the client user's own entry (first match only), records
         * the count, then hands the list to sortContacts, whose callback redraws the rows.
         */
        public void loadContacts() {
            users.clear();
            users.addAll(ContactsController.getInstance(currentAccount).contactUserList);
            // 去除自己
            for (int i = 0; i < users.size(); i++) {
                int user_id = users.get(i).user_id;
                if (UserConfig.getInstance(currentAccount).getClientUserId() == user_id) {
                    users.remove(i);
                    break;
                }
            }
            userCount = users.size();
            ContactsController.getInstance(currentAccount).sortContacts(users, (Object[] objects) -> ContactsAdapter.this.onDataLoaded(objects));
        }

        /**
         * Besides returning the snapshot count, refreshes the empty view on every call.
         */
        @Override
        public int getItemCount() {
            updateEmptyView(userCount);
            return userCount;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Binds the user looked up by id, shows the check box, hides the online status and checks
         * the row only if the shared selection holds the id.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            UserCell itemView = (UserCell) holder.itemView;
           itemView.setData(MessagesController.getInstance(currentAccount)
                   .getUser(users.get(i).user_id), null, null, 0);

            // Cleared first because cells are reused; the test below sets it again for selected
            // users.
            itemView.setChecked(false, true);
            itemView.setCheckVisibility(View.VISIBLE);
            if (itemView.onlineStatusView.getVisibility() == View.VISIBLE) {
                itemView.onlineStatusView.setVisibility(View.GONE);
            }
            if (adapter.getSelectedDialogs().contains((long)users.get(i).user_id)) {
                itemView.setChecked(true, true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final UserCell itemView = new UserCell(parent.getContext());
            itemView.setBackground(Theme.getSelectorDrawable(false));
            itemView.setBackgroundColor(Theme.getColor("key_share_list_bg"));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(itemView) {
            };
        }
    }

    /**
     * One row of the chats list: a round avatar with a small check circle over it, a name with a
     * type icon, a divider, a tint while checked and a verified badge. bind() resolves the dialog
     * id to a user, chat or encrypted chat through the messages controller.
     */
    private class DialogCell2 extends FrameLayout {

        private TextView nameView;
        private BackupImageView avatar;
        private AvatarDrawable avatarDrawable;
        private CheckBox checkBox;
        private FrameLayout checkBoxContainer;
        /**
         * Size of the type icon and the verified badge, 14dp.
         */
        private int iconSize;
        private boolean verified;
        /**
         * Filled by bind(), which clears chat and user at its start so a recycled row keeps
         * nothing from its last dialog.
         */
        TLRPC.Chat chat = null;
        TLRPC.User user = null;

        public DialogCell2(@androidx.annotation.NonNull Context context) {
            super(context);
            // A FrameLayout skips onDraw by default; this turns it on for the divider, the checked
            // tint and the badge.
            setWillNotDraw(false);
            initViews();
        }

        private void initViews() {
            LinearLayout fl = new LinearLayout(getContext());
            fl.setOrientation(LinearLayout.HORIZONTAL);
            fl.setGravity(Gravity.CENTER_VERTICAL);
            addView(fl, LayoutHelper.createFrame(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 16));

            avatar = new BackupImageView(getContext());
            // 19dp corners on a 37dp avatar make it fully round.
            avatar.setCornerRadius(AndroidUtilities.dp(19));
            fl.addView(avatar, LayoutHelper.createLinear(37, 37, 10, 0, 10, 0));

            checkBox = new CheckBox(getContext(), null);
            checkBoxContainer = new FrameLayout(getContext());
            checkBoxContainer.setBackground(getContext().getDrawable(R.drawable.select_contacts_circle_bg));
            checkBoxContainer.setVisibility(VISIBLE);
            checkBox.setVisibility(VISIBLE);
            checkBox.setFixedSize(AndroidUtilities.dp2(10));

            // The check circle and check box are placed on the leading side, at the left in LTR
            // and the right in RTL, shifted down from centre so they sit over the avatar.
            addView(checkBoxContainer, LayoutHelper.createFrame(13.5f, 13.5f,
                    Gravity.CENTER_VERTICAL| (LocaleController.isRTL ?  Gravity.RIGHT : Gravity.LEFT),
                    37f, 14f, 37f, 0f));
            addView(checkBox, LayoutHelper.createFrame(11, 11.0f,
                    Gravity.CENTER_VERTICAL| (LocaleController.isRTL ?  Gravity.RIGHT : Gravity.LEFT),
                    37f + 1.5f, 14f, 37f + 1.5f, 0f));

            nameView = new TextView(getContext());
            nameView.setTextSize(15);
            nameView.setMaxLines(1);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setPadding(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), 0);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameView.setCompoundDrawablePadding(AndroidUtilities.dp(2));
            fl.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                    16, 0, 0, 15, 0));

            avatarDrawable = new AvatarDrawable();
            iconSize = AndroidUtilities.dp(14);
        }
        public void setDimmed() {
            setAlpha(0.5f);
        }

        public void setNormal() {
            setAlpha(1f);
        }

	    /**
	     * Animates the check box and invalidates so onDraw's checked tint follows the new state.
	     */
	    public void setChecked(boolean checked) {
            checkBox.setChecked(checked,true);
            invalidate();
        }

        /**
         * Splits dialog_id into low and high 32-bit halves: a non-zero low half is a chat when the
         * high half is 1 or the low half is negative, otherwise a user; a zero low half looks up
         * an encrypted chat by the high half. For example -42 has low -42 and high -1, so chat 42
         * is shown.
         */
        public void bind(long dialog_id){
            chat = null;
            user = null;

            TLRPC.ChatParticipant da = null;
            int lower_id = (int) dialog_id;
            int high_id = (int) (dialog_id >> 32);
            verified = false;
            String name = null;

            TLRPC.FileLocation photo = null;
            if (lower_id != 0) {
                // A high half of 1 means the low half is itself the chat id.
                if (high_id == 1) {
                    chat = getMessagesController().getChat(lower_id);
                    if (chat != null) {
                        verified = chat.verified;
                    }
                } else {
                    if (lower_id < 0) {
                        chat = getMessagesController().getChat(-lower_id);
                        if (chat != null) {
                            verified =  chat.verified;
                        }
                    } else {
                        user = getMessagesController().getUser(lower_id);
                        if (user != null) {
                            verified =  user.verified;
                        }
                    }
                }
            } else {
                // E.g. 7 << 32 has low half 0 and high half 7, so encrypted chat 7 is fetched and
                // its user shown.
                da = getMessagesController().getEncryptedChat(high_id);
                if (da != null) {
                    user = getMessagesController().getUser(da.user_id);
                }
            }
            if (user != null) {
                avatarDrawable.setInfo(user);
                // The client user is shown as Saved Messages with avatar type 1, and its photo is
                // not loaded.
                if (UserObjectUtils.isSelfUser(user)) {
                    avatarDrawable.setAvatarType(1);
                } else if (user.photo != null) {
                    photo = user.photo.photo_small;
                }
                if (UserObjectUtils.isSelfUser(user)) {
                    name = LocaleController.getString("SavedMessages",  R.string.SavedMessages);
                } else {
                    name = UserObjectUtils.getFullNameWithSpace(user,true);
                }
                // A user reached through an encrypted chat gets the secret name colour.
                if (da != null) {
                    nameView.setTextColor(Theme.getColor("chats_secretName1"));
                } else {
                    nameView.setTextColor(Theme.getColor("chats_name1"));
                }
            } else if (chat != null) {
                if (chat.photo != null) {
                    photo = chat.photo.photo_small;
                }

                name = chat.title;
                avatarDrawable.setInfo(chat);
            }
            // name stays null when neither a user nor a chat was found, and the text then keeps
            // its earlier value.
            if (name != null) {
                nameView.setText(name);
            }
            // A chat photo that carries member users is drawn as a 37dp merged bitmap; otherwise
            // the small photo loads with avatarDrawable as its placeholder.
            if (chat != null && chat.photo != null && chat.photo.users != null) {
                Bitmap bitmap = PhotoMerger.mergePhotos(chat.photo.users,
                        AndroidUtilities.dp(37), AndroidUtilities.dp(37));
                avatar.setImageBitmap(bitmap);
            } else {
                avatar.setImageWithThumb(photo, "50_50", avatarDrawable);
            }
            // Icon before the name: a lock for encrypted chats; for chats the megagroup, then
            // broadcast, then group icon in that order of precedence; users get null, which also
            // clears an icon left from a recycled row.
            Drawable dr = da != null ? Theme.dialogsLockDrawable : chat != null ? chat.megagroup ? Theme.dialogsMegagroupDrawable : chat.broadcast ? Theme.dialogsBroadcastDrawable : Theme.dialogsGroupDrawable : null;
            if (dr != null) {
                dr.setBounds(0, 0, iconSize, iconSize);
            }
            nameView.setCompoundDrawables(dr, null, null, null);
        }

        /**
         * Draws a divider inset 61dp on the leading side at the bottom, a full-row tint while
         * checked, and the verified badge just after the name, centred vertically.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int left = LocaleController.isRTL ? 0 : AndroidUtilities.dp(61),
                    right = getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(61) : 0);
            canvas.drawLine(left, getMeasuredHeight() - AndroidUtilities.dp(0.5f), right,
                    getMeasuredHeight() - AndroidUtilities.dp(0.5f), Theme.getDividerPaint(0.5f));
            // The tint follows checkBox.isChecked, which is why setChecked invalidates the cell.
            if (checkBox != null && checkBox.isChecked()) {
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                        Theme.checkedPaint);
            }
            if (verified) {
                int y = getMeasuredHeight() / 2;
                Theme.dialogsVerifiedDrawable.setBounds(
                        nameView.getRight() , y - iconSize / 2,
                        nameView.getRight() + iconSize, y + iconSize / 2);
                Theme.dialogsVerifiedDrawable.draw(canvas);
            }
        }

        /**
         * The height is fixed at 58dp whatever the children measure.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(56 + 2));
        }
    }


    /**
     * Two-segment switch between the chats and contacts lists. A tab click sets showChats,
     * restyles both tabs, swaps the list adapter and search hint and refreshes the send button; a
     * click on the already active tab does nothing.
     */
    public class ShareTabBar extends LinearLayout {

        private TextView chatsTab;
        private TextView contactsTab;
        /**
         * Grey paint for the rounded frame and the middle divider; with the 0.5dp padding the
         * frame shows as a thin border around the tabs.
         */
        private Paint paint = new Paint();
        private final GradientDrawable chatsBackground = new GradientDrawable();
        private final GradientDrawable contactsBackground = new GradientDrawable();

        public ShareTabBar(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            setWillNotDraw(false);
            setPadding(
                    AndroidUtilities.dp(0.5f),
                    AndroidUtilities.dp(0.5f),
                    AndroidUtilities.dp(0.5f),
                    AndroidUtilities.dp(0.5f));
            setOrientation(LinearLayout.HORIZONTAL);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#ffb2b2b2"));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1.0f);

            chatsTab = new TextView(context);
            chatsTab.setGravity(Gravity.CENTER);
            chatsTab.setText(LocaleController.getString("ShareToChats",  R.string.ShareToChats));
            chatsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            chatsTab.setPadding(
                    AndroidUtilities.dp(10),
                    AndroidUtilities.dp(5),
                    AndroidUtilities.dp(10),
                    AndroidUtilities.dp(5));
            chatsTab.setTextColor(Theme.getColor("key_shareToChatSelectText"));
            chatsTab.setMaxLines(1);
            chatsTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.adaptSize(26));
            // One radius serves both tabs' outer corners and the frame drawn in onDraw, scaled by
            // adaptSize and then converted with dp.
            int cornerRadius = AndroidUtilities.dp(AndroidUtilities.adaptSize(10));
            // GradientDrawable radii run top-left, top-right, bottom-right, bottom-left as x,y
            // pairs, so the chats tab rounds only its left corners and the contacts tab only its
            // right ones.
            chatsBackground.setCornerRadii(
                    new float[]{cornerRadius, cornerRadius,
                            0, 0, 0, 0, cornerRadius, cornerRadius});
            chatsBackground.setColor(Theme.getColor("key_shareToChatSelect"));
            chatsTab.setBackground(chatsBackground);
            addView(chatsTab, LayoutHelper.createLinear(
                        90, ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f, Gravity.CENTER_VERTICAL, 0f, 0f, 0f, 0f));

            chatsTab.setOnClickListener(this::onChatsClick);

            contactsTab = new TextView(context);
            contactsTab.setGravity(Gravity.CENTER);
            contactsTab.setText(LocaleController.getString("ShareToContacts",  R.string.ShareToContacts));
            contactsTab.setPadding(
                    AndroidUtilities.dp(10),
                    AndroidUtilities.dp(5),
                    AndroidUtilities.dp(10),
                    AndroidUtilities.dp(5));
            contactsTab.setTextColor(Theme.getColor("key_shareToContactsSelectText"));
            contactsTab.setMaxLines(1);
            contactsTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.adaptSize(26));
            contactsBackground.setCornerRadii(
                    new float[]{0, 0,
                            cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
            contactsBackground.setColor(Theme.getColor("key_shareToContactsSelect"));
            contactsTab.setBackground(contactsBackground);
            addView(contactsTab, LayoutHelper.createLinear(
                        90, ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f, Gravity.CENTER_VERTICAL, 0.5f, 0f, 0f, 0f));

            contactsTab.setOnClickListener(this::onContactsClick);
        }

        /**
         * Switches back to the chats list; the hint becomes the searchHint argument, or
         * SearchDialog when none was given.
         */
        private void onChatsClick(View v) {
            if (!showChats) {
                showChats = true;
                updateTabStyle(true);
                updateSendButton();
                listView.setAdapter(adapter);
                searchView.setHint(getArguments().getString(
                        "searchHint",
                        LocaleController.getString("SearchDialog", R.string.SearchDialog)));
            }
        }

        /**
         * Shows the contacts list; the counter still counts the whole shared selection, chats
         * included.
         */
        private void onContactsClick(View v) {
            if (showChats) {
                showChats = false;
                updateTabStyle(false);
                updateSendButton();
                listView.setAdapter(contactsAdapter);
                searchView.setHint(getArguments().getString(
                        "searchHint",
                        LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName)));
            }
        }

        /**
         * The ChatSelect colour keys style the active tab and the ContactsSelect keys the inactive
         * one, and the active tab's text is bold.
         */
        private void updateTabStyle(Boolean styleChats) {
            if (styleChats) {
                chatsTab.setTextColor(Theme.getColor("key_shareToChatSelectText"));
                chatsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                contactsTab.setTextColor(Theme.getColor("key_shareToContactsSelectText"));
                contactsTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                chatsBackground.setColor(Theme.getColor("key_shareToChatSelect"));
                contactsBackground.setColor(Theme.getColor("key_shareToContactsSelect"));
            } else {
                chatsTab.setTextColor(Theme.getColor("key_shareToContactsSelectText"));
                chatsTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                contactsTab.setTextColor(Theme.getColor("key_shareToChatSelectText"));
                contactsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                chatsBackground.setColor(Theme.getColor("key_shareToContactsSelect"));
                contactsBackground.setColor(Theme.getColor("key_shareToChatSelect"));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int radius = AndroidUtilities.dp(AndroidUtilities.adaptSize(10));
            canvas.drawRoundRect(0, 0,
                    getMeasuredWidth(),
                    getMeasuredHeight(),
                    radius, radius, paint);

            // Vertical line at half the bar's width, over the seam between the two tabs.
            canvas.drawLine(getMeasuredWidth() / 2f, 0, getMeasuredWidth() / 2f, getMeasuredHeight(), paint);
        }
    };
}
