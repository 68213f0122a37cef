/*
 * Shows the contacts page of the main screen: a sectioned friend list with sticky headers and a
 * side letter index, a search bar that slides with the list's header row, a search overlay with
 * its own result list, and a select mode for removing several contacts at once. Header menu taps,
 * list clicks and long-press actions open other fragments or dialogs through the hosting activity.
 * The id list selectedIds is handed to both adapters, and every change to it is followed by a
 * refresh of both. Observers are added in onShow2 and removed in onPause2, and the handled
 * notifications reload the list and the index.
 */
package org.welnovel.ui.main;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ScrollControlLayoutManager;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.ContactSearchAdapter;
import org.welnovel.ui.Contact.AddContactActivity;
import org.welnovel.ui.Contact.ChannelListFragment;
import org.welnovel.ui.Contact.GroupChannelFragment;
import org.welnovel.ui.Contact.InviteContactsFragment;
import org.welnovel.ui.Contact.NewFriendsFragment;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.NearbyPeopleActivity;
import org.welnovel.ui.components.ContactSectionView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.ui.components.voip.VoipOverlayManager;
import org.welnovel.ui.fragments.ContactListAdapter;
import org.welnovel.ui.fragments.FriendsSectionAdapter;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.myviews.SectionIndexView;
import org.welnovel.ui.nearby.NearbyManager;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.EditNoteFragment;

public class ContactsView extends BaseMainLayout implements NotificationCenter.NotificationCenterDelegate {

  private static final String TAG = "ContactsView ";
  /**
   * Used as the search bar's height, as the search overlay's top offset, and, converted with
   * AndroidUtilities.dp, as the list's top margin while search mode is on.
   */
  public static final int SEARCH_HEIGHT = 48;
  private SearchView searchView;
  private FrameLayout searchContainer;
  private EmptyView emptyView;
  private RecyclerView recyclerView;//列表||搜索的子界面
  private ContactSearchAdapter resultsAdapter;

  /**
   * Builds the children in this order: contact list, search bar, header callbacks, list adapter,
   * search overlay, then the add-friend button. Field initializers such as selectedIds and
   * searchListener have already run when this body starts. headerClickListener is not initialized
   * there, so it must be assigned before setupContactsList, which hands it to the adapter.
   */
  public ContactsView(MainActivity_V2 context) {
    super(context);
    setClipToPadding(false);
    // The top padding equals the action bar height so the content starts below the bar; with
    // clipToPadding off, children may still draw into that strip.
    setPadding(0, context.getActionBar().getBarHeight(), 0, 0);
    // the page is white below a short list, as the other pages, over the wallet's colour behind the pager
    setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

    // The nearby entry is off unless the preference is set (the discovery settings' nearby
    // switch). It is re-read on nearbySettingsChanged.
    nearbyEnabled = context.getMessagesController().getMainSettings().getBoolean("showNearbyPeople", false);
    context.getMessagesController().getMainSettings().getBoolean("showNearbyPeople", false);
    searchView = new SearchView(getContext());
    searchView.setCallback(searchListener);
    searchView.setHint(LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName));
    // the bar lies over the list header's copy of it, so it takes the header's tap
    searchView.setOnClickListener(v -> headerClickListener.onSearchClick());

    // After a configuration change this list re-measures its children once its measured width
    // differs from the width recorded at the change, so rows laid out for the old width are
    // measured again.
    recyclerView = new RecyclerView(getContext()) {
      boolean configChanged = false;
      private int lastWidth;

      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
        lastWidth = getMeasuredWidth();
      }

      @Override
      protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // For example, a rotation at width 1080 records 1080; a later measure that yields 1920
        // re-measures every child and clears the flag, while a measure that still yields 1080
        // leaves the flag set for the next pass.
        if (configChanged && lastWidth != getMeasuredWidth()) {
          configChanged = false;
          for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthSpec, heightSpec);
          }
        }
      }
    };
    addView(recyclerView);
    // added after the list, so it is drawn over the list's header and takes its taps
    addView(searchView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, SEARCH_HEIGHT));
    // Kept in a field because the scroll handlers read positions from it and search mode switches
    // its scrolling off and back on.
    layoutManager = new ScrollControlLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    // Each entry first leaves select mode, even when the tap is then dropped because a fragment
    // transition is still animating; the transition check keeps a page from being pushed in the
    // middle of that animation.
    headerClickListener = new ContactSectionView.MenuCallback() {
      @Override
      public void onChannelsClick() {
        if (isSelectMode()) {
          setSelectMode(false);
        }
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        activity.presentFragment(new ChannelListFragment());
      }

      @Override
      public void onGroupChatsClick() {
      }

      @Override
      public void onSearchClick() {
        if (isSelectMode()) {
          setSelectMode(false);
        }
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        // A tap while the bar is already in search mode does nothing.
        if (!searchView.isSearchMode()) {
          enterSearchMode();
        }
      }

      @Override
      public void onAddFriendClick() {
        // 添加好友
        if (isSelectMode()) {
          setSelectMode(false);
        }
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        activity.presentFragment(new AddContactActivity());
      }

      @Override
      public void onInviteFriendsClick() {
        //  邀请好友
        if (isSelectMode()) {
          setSelectMode(false);
        }
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        activity.presentFragment(new InviteContactsFragment());
      }

      @Override
      public void onCreateGroupClick() {
        // 创建群聊
        if (isSelectMode()) {
          setSelectMode(false);
        }
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        activity.presentFragment(new GroupChannelFragment());
      }

      @Override
      public void onNearbyClick() {
        if (isSelectMode()) {
          setSelectMode(false);
        }
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        // Nearby does not open while the search bar is in search mode. A user whose profile has no
        // gender yet picks one first; the gender page then opens nearby.
        if (!searchView.isSearchMode()) {
          org.welnovel.tgnet.ApiTypes.UserFullInfo self = activity.getMessagesController().getUserFullInfo();
          // Missing full info or detail info falls back to gender 0, so nearby opens directly in
          // that case.
          int gender = self != null && self.userDetailInfo != null ? self.userDetailInfo.getGender() : 0;
          activity.presentFragment(gender == 0 || gender == 1 ? new NearbyPeopleActivity() : new org.welnovel.ui.nearby.ui.GenderFragment());
        }
      }

      @Override
      public void onNewFriendsClick() {
        if (isSelectMode()) {
          setSelectMode(false);
        }
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        activity.presentFragment(new NewFriendsFragment());
      }

      @Override
      public void onSearchViewAttached(SearchView searchView) {

      }
    };

    // Must run after headerClickListener and searchListener exist, since the adapter receives both
    // here.
    setupContactsList();
    searchContainer = new FrameLayout(getContext());
    // Being clickable, the overlay consumes taps so they do not reach the contact list beneath it.
    searchContainer.setClickable(true);
    searchContainer.setBackgroundColor(getContext().getResources().getColor(R.color.searchContainerBg));
    searchContainer.setVisibility(View.GONE);
    // Starts SEARCH_HEIGHT below the top so the search bar stays uncovered above the results.
    addView(searchContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity
        .TOP, 0, SEARCH_HEIGHT, 0, 0));

    searchResultList = new RecyclerListView(getContext());
    searchResultList.setOverScrollMode(RecyclerListView.OVER_SCROLL_NEVER);
    searchResultList.setVerticalScrollBarEnabled(true);
    searchResultList.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext(),
        RecyclerView.VERTICAL, false));
    emptyView = new EmptyView(getContext());
    emptyView.setBackgroundColor(Theme.getColor("key_global_divider"));
    emptyView.setText(LocaleController.getString("NoContactForSearchResult", R.string.NoContactForSearchResult));
    emptyView.setVisibility(View.GONE);
    searchResultList.setVisibility(View.GONE);
    searchResultList.setEmptyView(emptyView);

    searchContainer.addView(searchResultList);
    searchContainer.addView(emptyView);
    // Built once and reused for every search; closeSearch clears its results and setSelectMode
    // switches its check boxes.
    resultsAdapter = new ContactSearchAdapter(context.getCurrentAccount(), getContext(), null, false, false, false,
        true, 0);
    // Lets the result rows show the same selection as the main list, which matters when select
    // mode and search are used together.
    resultsAdapter.setSelectedIds(selectedIds);

    searchResultList.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Any scroll state change in the results, including the start of a drag, hides the
        // keyboard so it does not cover the list.
        searchView.hideKeyboard();
      }
    });

    searchResultList.setOnItemClickListener((view, position) -> onItemClicked(context, view, position));
    createAddFriendButton();
  }

  /**
   * Reports whether the list's header row has scrolled away, but only while not searching and only
   * when row 0 is the first visible row. The header counts as hidden once its top is more than the
   * search bar's height above the list: with a bar of 144 px, a top of -150 reports hidden and
   * -100 reports shown.
   */
  private void updateHeaderState() {
    if (searchActive)
      return;
    if (layoutManager.findFirstVisibleItemPosition() == 0) {
      View view = layoutManager.findViewByPosition(0);
      if (view != null && headerStateListener != null) {
        if (view.getTop() < -searchView.getMeasuredHeight()) {
          headerStateListener.onHeaderHidden();
        } else {
          headerStateListener.onHeaderShown();
        }
      }
    }
  }

  /**
   * Adds a 40 by 40 floating button at the bottom right, with a circle background chosen by theme
   * and an icon tinted with the theme's add-friend colour.
   */
  private void createAddFriendButton() {
    addFriendContainer = new FrameLayout(getContext());
    ImageView addFriendIcon = new ImageView(getContext());
    addFriendContainer.addView(addFriendIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    addFriendContainer.setBackground(getContext().getResources().getDrawable(Theme.isDarkTheme() ? R.drawable
        .circle_bg : R.drawable.circle_bg_blue));
    addFriendIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_addFriendIcon), PorterDuff.Mode
        .MULTIPLY));
    addFriendIcon.setImageResource(R.drawable.icon_contact_addfriend);
    addView(addFriendContainer, LayoutHelper.createFrame(40, 40, Gravity.BOTTOM | Gravity.RIGHT, 0, 0,
        32, 8));

    // The listener sits on the icon, which is wrapped and centred, so only taps on the icon itself
    // open the add-contact page.
    addFriendIcon.setOnClickListener(this::onAddFriendClicked);
  }

  //批量删除
  private void deleteSelected(int selectedCount, DialogInterface dialog, int which) {
    ArrayList<TLRPC.User> users = new ArrayList<>();
    for (int i = 0; i < selectedCount; i++) {
      int uiId = Integer.parseInt(selectedIds.get(i).toString());
      TLRPC.User toUser = MessagesController.getInstance(activity.getCurrentAccount()).getUser(uiId);
      users.add(toUser);
    }
    activity.getContactsController().deleteContacts(users);

    if (selectionListener != null)
      selectionListener.onDeleted();
  }

  /**
   * Opens the same page as the header's add-friend entry.
   */
  private void onAddFriendClicked(View view) {
    activity.presentFragment(new AddContactActivity());
  }

  /**
   * Handles a tap on a search result: in select mode it toggles the user's selection, otherwise it
   * opens a chat with that user.
   */
  private void onItemClicked(MainActivity_V2 context, View view, int position) {
    TLRPC.User user = (TLRPC.User) resultsAdapter.getItem(position);
    if (user == null) {
      return;
    }

    if (isSelectMode()) {
      // The position is passed as -1 because toggleSelection identifies the row only by user id.
      toggleSelection(-1, user.id);
      return;
    }

    // A result from the global search is registered with the messages controller and the operation
    // is recorded before the chat opens.
    if (resultsAdapter.isGlobalResult(position)) {
      ArrayList<TLRPC.User> users = new ArrayList<>();
      users.add(user);
      context.getMessagesController().putUsers(users, false);
      NearbyManager.Companion.recordOperation(user.id, 5, 0);
    }
    Bundle args = new Bundle();
    args.putInt("user_id", user.id);
    BaseFragment lastFragment = context.getParentLayout().getLastFragment();
    // The chat opens only when there is a top fragment and checkCanOpenChat accepts the arguments
    // against it.
    if (lastFragment != null && context.getMessagesController().checkCanOpenChat(args, lastFragment)) {
      context.presentFragment(new ChatActivity(args));
    }
  }

  /**
   * Implemented by the host: onSearchOpened is called from enterSearchMode, the other two from
   * updateHeaderState as the header row scrolls.
   */
  public static interface HeaderStateListener {
    void onSearchOpened();

    void onHeaderHidden();

    void onHeaderShown();
  }

  /**
   * onDeleted follows a batch delete; onSelectionCountChanged follows every toggle, select-all and
   * clearSelection, but not setSelectMode.
   */
  public static interface SelectionListener {
    void onDeleted();

    void onSelectionCountChanged(int count); //数量
  }

  /**
   * Called from setSelectMode each time the mode is set, whether or not it changed.
   */
  public static interface SelectModeListener {
    void onSelectModeChanged();
  }

  private FriendsSectionAdapter contactsAdapter;
  private RecyclerListView searchResultList;
  private ScrollControlLayoutManager layoutManager;
  private SectionIndexView sectionView;
  private SelectionListener selectionListener;
  private HeaderStateListener headerStateListener;
  private SelectModeListener selectModeListener;
  /**
   * Set at the end of enterSearchMode and cleared in exitSearchMode; while set, updateHeaderState
   * does nothing and back presses close the search.
   */
  private boolean searchActive = false;
  private FrameLayout addFriendContainer;
  private boolean selectMode = false;
  /**
   * User ids stored as Long; contains and remove calls box their argument to Long so they match by
   * value.
   */
  private ArrayList<Long> selectedIds = new ArrayList<>();
  /**
   * Set only by selectAllContacts or setAllSelected; setSelectMode and clearSelection reset it.
   */
  private boolean allSelected;
  private boolean nearbyEnabled = false;
  private ContactSectionView.MenuCallback headerClickListener;

  /**
   * Shared by the search bar and both list adapters, so a query typed in any of them reaches the
   * results adapter.
   */
  private SearchView.SearchListener searchListener = new SearchView.SearchListener() {

    @Override
    public void onCancel() {
      closeSearch(true);
    }

    @Override
    public void onQueryChanged(String text) {
      if (resultsAdapter == null) {
        return;
      }
      // A non-empty query attaches the results adapter and switches the empty text to the
      // no-result message; an empty query only resets the search below.
      if (text.length() != 0) {
        if (searchResultList != null) {
          searchResultList.setAdapter(resultsAdapter);
          resultsAdapter.notifyDataSetChanged();
          searchResultList.setVerticalScrollBarEnabled(false);
          searchResultList.setBackgroundColor(Theme.getColor("key_global_divider"));
        }
        if (emptyView != null) {
          emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        }
      }
      // Runs for empty text too, so clearing the field also updates the results.
      resultsAdapter.search(text);
    }

  };

  /**
   * Builds the main list: a sticky section decoration bound to the friends adapter, a side index
   * that scrolls to sections, click and long-click handling, scroll tracking for the search bar
   * and index, and the first load of the contacts.
   */
  private void setupContactsList() {
    sectionlist.SectionDecoration des = new sectionlist.SectionDecoration();
    contactsAdapter = new FriendsSectionAdapter();
    contactsAdapter.setSelectedUsers(selectedIds);
    contactsAdapter.enableTopMenu();

    contactsAdapter.setShowNearby(nearbyEnabled);
    des.setAdapter(contactsAdapter);
    des.setSticky(true);
    recyclerView.addItemDecoration(des);
    recyclerView.setAdapter(contactsAdapter);

    sectionView = new SectionIndexView(getContext(),true,false,true);
    sectionView.setListener(new SectionIndexView.SectionListener() {
      @Override
      public void onTouchReleased() {

      }

      @Override
      public void onSectionChanged(String currentFlag) {
        if (currentFlag == null) {
          return;
        }
        if ("search".equals(currentFlag)) {
          layoutManager.scrollToPositionWithOffset(0, 0);
          return;
        }
        String current = currentFlag;
        if ("☆".equals(currentFlag)) {
          current = LocaleController.getString("StarFriend", R.string.StarFriend);
        } else if (LocaleController.getString("xian", R.string.xian).equals(currentFlag)) {
          current = LocaleController.getString("OnlineFriend", R.string.OnlineFriend);
        }
        int section = contactsAdapter.getSectionTitles().indexOf(current);

        if (section < 0)
          return;
        int position = contactsAdapter.getSectionStartPosition(section);
        if (position < 0)
          return;
        // The section start is scrolled to the top, offset by minus the list's top padding, and
        // the header state is recomputed since a jump may hide or show the header row.
        layoutManager.scrollToPositionWithOffset(position, -recyclerView.getPaddingTop());
        updateHeaderState();
      }
    });
    addView(sectionView, LayoutHelper.createFrame(25, LayoutHelper.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    contactsAdapter.setMenuCallback(headerClickListener);
    contactsAdapter.setSearchCallback(searchListener);
    contactsAdapter.setClickCallback(new FriendsSectionAdapter.ContactClickCallback() {
      @Override
      public void onContactLongClick(TLRPC.User user) {//长按
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        if (isSelectMode()) {
          return;
        }
        final SpannableStringBuilder chatVoiceCallStr = new SpannableStringBuilder(LocaleController.getString
            ("ChatVoiceCall", R.string.ChatVoiceCall));
        chatVoiceCallStr.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0,
            chatVoiceCallStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableStringBuilder chatVideoCallStr = new SpannableStringBuilder(LocaleController.getString
            ("ChatVideoCall", R.string.ChatVideoCall));
        chatVideoCallStr.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0,
            chatVideoCallStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableStringBuilder editNoteStr = new SpannableStringBuilder(LocaleController.getString("EditNote", R
            .string.EditNote));
        editNoteStr.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0, editNoteStr
            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableStringBuilder removeFriendStr = new SpannableStringBuilder(LocaleController.getString(
            "RemoveFriend", R.string.RemoveFriend));
        removeFriendStr.setSpan(new ForegroundColorSpan(0xffff3b30), 0, removeFriendStr.length(), Spannable
            .SPAN_EXCLUSIVE_EXCLUSIVE);
        // The order of this array fixes the index each entry sends to onContactAction: 0 voice
        // call, 1 video call, 2 edit note, 3 remove friend.
        final CharSequence[] items = new CharSequence[]{chatVoiceCallStr, chatVideoCallStr, editNoteStr,
            removeFriendStr};
        final AlertDialog3 bottomSheet = new AlertDialog3.BottomSheetBuilder(getContext())
            .setCancelable(true)
            .setItems(1, items, (dialog, which) -> onContactAction(user, which)).create();
        activity.showDialog(bottomSheet);
      }

      @Override
      public void onContactClick(int position, TLRPC.User user) { //点击列表
        if (activity.getParentLayout().isTransitionAnimationInProgress()) {
          return;
        }
        if (isSelectMode()) {
          toggleSelection(position, user.id);
          return;
        }
        Bundle args = new Bundle();
        args.putInt("user_id", user.id);
        if (activity.getParentActivity() instanceof LaunchActivity) {
          try {
            if (activity.getMessagesController().checkCanOpenChat(args,
                ((LaunchActivity) activity.getParentActivity()).getActionBarLayout().getLastFragment())) {
              activity.presentFragment(new ChatActivity(args));
            }
          } catch (Exception e) {
            FileLog.error(e.getMessage());
          }
        }
      }
    });

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        updateHeaderState();
      }

      @Override
      public void onScrolled(@org.jetbrains.annotations.NotNull RecyclerView recyclerView, int dx, int dy) {
        // Moves the index highlight to the section of the first fully visible row: the search
        // label when it is row 0, else its section title mapped back to the short star or online
        // label.
        int lastSectionTag = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (lastSectionTag == 0) {
          sectionView.selectSection("search");
        } else {
          String section = contactsAdapter.getSectionTitle(contactsAdapter.getSectionForPosition(lastSectionTag));
          if (section == null)
            return;
          if (LocaleController.getString("OnlineFriend", R.string.OnlineFriend).equals(section)) {
            section = LocaleController.getString("xian", R.string.xian);
          } else if (LocaleController.getString("StarFriend", R.string.StarFriend).equals(section)) {
            section = "☆";
          }
          sectionView.selectSection(section);
        }

        // The search bar follows the header row's top, clamped to between minus its height and 0.
        // With a bar of 144 px, a top of -50 gives -50, -200 gives -144 and 20 gives 0; once row 0
        // is off screen the bar sits fully hidden at -144.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int height = searchView.getMeasuredHeight();
        if (firstVisible == 0) {
          int top = 0;
          View firstVisiableItem = layoutManager.findViewByPosition(0);
          if (firstVisiableItem != null) {
            int temp = firstVisiableItem.getTop();
            if (temp < -height) {
              top = -height;
            } else if (temp <= 0) {
              top = temp;
            }

            if (searchView.getTranslationY() != top)
              searchView.setTranslationY(top);
          }
        } else {
          if (searchView.getTranslationY() != -height) {
            searchView.setTranslationY(-height);
          }
        }
        updateHeaderState();
      }
    });

    // Contacts are loaded before the index gets its titles; with no sections the index is hidden.
    // The notification handler repeats the same three steps.
    contactsAdapter.loadContacts();
    sectionView.setData(contactsAdapter.getSectionTitles());
    sectionView.setVisibility(contactsAdapter.getSectionCount() <= 0 ? View.GONE : View.VISIBLE);
  }

  /**
   * Puts a ContactListAdapter on the main list in place of the friends adapter, wired to the same
   * header menu and search callbacks, and loads its contacts.
   */
  private void setupSearchList() {
    searchAdapter = new ContactListAdapter();
    searchAdapter.enableTopMenu();
    recyclerView.setAdapter(searchAdapter);

    searchAdapter.setMenuCallback(headerClickListener);
    searchAdapter.loadContacts();

    searchAdapter.setSearchCallback(searchListener);
  }

  /**
   * Runs the long-press action picked by index; a null user or any index outside 0 to 3 does
   * nothing.
   */
  private void onContactAction(TLRPC.User user, int which) {
    if (user == null) {
      return;
    }
    switch (which) {
      case 0://语音通话
        // The voice and video entries differ only in the last argument passed to startCall.
        VoIPHelper.startCall(activity.getCurrentAccount(), user, activity.getParentActivity(),
            activity.getMessagesController().getUserFull(user.id), 1);
        break;
      case 1://视频通话
        VoIPHelper.startCall(activity.getCurrentAccount(), user, activity.getParentActivity(),
            activity.getMessagesController().getUserFull(user.id), 2);
        break;
      case 2:
        Bundle args = new Bundle();
        args.putInt("user_id", user.id);
        //添加备注
        activity.presentFragment(new EditNoteFragment(args));
        break;
      case 3: //删除
        confirmDeleteContact(user);
        break;
    }
  }

  private ContactListAdapter searchAdapter;

  /**
   * Turns search mode on: the list is moved below the bar and locked at the top, the page shifts
   * up over the action bar, and the overlay is shown. A fragment transition in progress stops it
   * before any state changes.
   */
  private void enterSearchMode() {
    AndroidUtilities.hideKeyboard(activity.getFragmentView());
    if (activity.getParentLayout().isTransitionAnimationInProgress()) {
      return;
    }
    // The top margin keeps the list's first row below the search bar, which now sits at the top of
    // the page.
    if (recyclerView.getLayoutManager() != null) {
      ((FrameLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = AndroidUtilities.dp
          (SEARCH_HEIGHT);
    }
    // A synthetic cancel ends any touch or drag the list is tracking, so it does not keep
    // scrolling under the overlay.
    recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
        MotionEvent.ACTION_CANCEL, 0, 0, 0));

    if (activity != null && activity instanceof MainActivity_V2) {
      activity.setBottomBarVisible(false);
    }
    searchView.setTranslationY(0);
    // Shifting the whole page up by the action bar height puts the search bar where the action bar
    // was, which hideForSearch then hides.
    setTranslationY(-ActionBar.getCurrentActionBarHeight());
    // Called without a null check, so setHeaderStateListener must have been called before search
    // can open.
    headerStateListener.onSearchOpened();
    layoutManager.scrollToPositionWithOffset(0, 0);
    // The header row is scrolled back into view first, then scrolling is locked so it stays there
    // while searching.
    layoutManager.setScrollEnabled(false); // 不可滚动

    searchView.showSearch(true);
    searchContainer.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
    if (addFriendContainer != null)
      addFriendContainer.setVisibility(View.GONE);
    activity.getActionBar().hideForSearch(true);

    // Set last, so a transition that returned early leaves search mode off.
    searchActive = true;
  }

  /**
   * Undoes enterSearchMode: margin, scroll lock, keyboard, text, overlay and translation are
   * restored, and the friends list is refreshed to show changes made while searching.
   */
  private void exitSearchMode() {
    recyclerView.setVisibility(View.VISIBLE);
    if (contactsAdapter != null) {
      contactsAdapter.notifyDataSetChanged();
    }
    if (recyclerView.getLayoutManager() != null) {
      ((FrameLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = 0;
    }
    layoutManager.setScrollEnabled(true);
    searchView.hideKeyboard(); //关闭键盘

    // Clearing the text leaves the field empty for the next search.
    searchView.getEditText().setText("");

    if (sectionView != null)
      sectionView.setVisibility(contactsAdapter.getSectionCount() <= 0 ? View.GONE : View.VISIBLE);
    if (addFriendContainer != null)
      addFriendContainer.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    searchContainer.setVisibility(View.GONE);

    // Cleared before updateHeaderState, which does nothing while search mode is on.
    searchActive = false;
    setTranslationY(0);
    updateHeaderState();
  }

  /**
   * Adds the id if absent and removes it if present, reports the new count, and refreshes both
   * adapters; the position argument is not used.
   */
  private void toggleSelection(int position, long uiId) {
    if (selectedIds.contains(uiId)) {
      // Long.valueOf selects remove(Object), so the matching id is removed rather than an element
      // at an index.
      selectedIds.remove(Long.valueOf(uiId));
    } else {
      selectedIds.add(Long.valueOf(uiId));
    }
    if (selectionListener != null) {
      selectionListener.onSelectionCountChanged(selectedIds.size());
    }
    if (contactsAdapter != null)
      contactsAdapter.notifyDataSetChanged();
    if (resultsAdapter != null)
      resultsAdapter.notifyDataSetChanged();
  }

  /**
   * Asks before deleting one contact; the red Delete button runs deleteContact, and Cancel has no
   * listener, so it only closes the dialog.
   */
  private void confirmDeleteContact(final TLRPC.User user) {
    AlertDialog2.AlertDialogBuilder builder2 = new AlertDialog2.AlertDialogBuilder(getContext());
    builder2.setMessage(LocaleController.getString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact));
    SpannableStringBuilder sb = new SpannableStringBuilder(LocaleController.getString("Delete", R.string.Delete));
    sb.setSpan(new ForegroundColorSpan(0xffff0000), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder2.setPositiveButton(sb, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        deleteContact(user, dialogInterface, i);
      }
    });
    builder2.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
    activity.showDialog(builder2.create());
  }

  /**
   * Deletes the single user and drops its id from the selection, so a later batch delete does not
   * include it.
   */
  private void deleteContact(TLRPC.User user, DialogInterface dialogInterface, int i) {
    ArrayList<TLRPC.User> users = new ArrayList<>();
    users.add(user);

    activity.getContactsController().deleteContacts(users);
    if (selectedIds != null) {
      // user.id is an int, so remove(user.id) would remove by index; with id 7, remove(7) would
      // drop the eighth entry, while Long.valueOf(7) removes the stored id 7.
      selectedIds.remove(Long.valueOf(user.id));
    }
  }

  @Override
  public boolean canGoBack() {
    if (VoipOverlayManager.getInstance().isOverlayShowing()) {
      return false;
    }
    if (searchActive) {
      closeSearch(true);
      return false;
    }
    if (selectMode) {
      setSelectMode(false);
      return false;
    }
    return true;
  }

  @Override
  public void setPageVisible(boolean isVisible) {
    // When the page becomes visible, the status bar gets dark icons on light themes; hiding the
    // page leaves the status bar as it is.
    if (isVisible)
      AndroidUtilities.setLightStatusBar(activity.getParentActivity().getWindow(), !Theme.isDarkTheme());
  }

  @Override
  public void onShow2() {
    activity.getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
    activity.getNotificationCenter().addObserver(this, NotificationCenter.contactCreateResult);
    activity.getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
    activity.getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
    activity.getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersDidLoad);
    activity.getNotificationCenter().addObserver(this, NotificationCenter.friendsListChanged);
    activity.getNotificationCenter().addObserver(this, NotificationCenter.nearbySettingsChanged);
  }

  /**
   * Leaves search mode; the bottom bar returns only outside select mode. With animation,
   * exitSearchMode runs when the action bar's restore animation ends; without it, it runs at once.
   */
  public void closeSearch(boolean withAnimation) {
    if (!searchActive) {
      return;
    }
    if (resultsAdapter != null) {
      resultsAdapter.clearSearch();
    }
    if (activity != null && activity instanceof MainActivity_V2 && !selectMode) {
      activity.setBottomBarVisible(true);
    }
    if (withAnimation) {
      activity.getActionBar().setAnimationListener(new ActionBar.AnimationListener() {
        @Override
        public void onAnimationEnd() {
          exitSearchMode();
        }
      });
      activity.getActionBar().restoreAfterSearch(true);
      searchView.showLabel(true);
    } else {
      activity.getActionBar().restoreAfterSearch(false);
      searchView.showLabel(false);
      exitSearchMode();
    }
  }

  /**
   * Asks before a batch delete, and only in select mode with at least one id selected.
   * selectedCount is captured here, so the delete uses the count the dialog showed.
   */
  public void confirmDeleteSelected() {
    int selectedCount = selectedIds == null ? 0 : selectedIds.size();

    if (!selectMode || selectedCount == 0) {
      return;
    }
    AlertDialog2.AlertDialogBuilder builder2 = new AlertDialog2.AlertDialogBuilder(getContext());
    String content = String.format(LocaleController.getString("ConfirmDeleteMoreContactsDialog", R.string
        .ConfirmDeleteMoreContactsDialog), selectedCount);
    // For a single contact, the literal word Contacts in the formatted message is replaced with
    // the localized Contacts string.
    if (selectedCount == 1) {
      content = content.replace("Contacts", LocaleController.getString("Contacts", R.string.Contacts));
    }
    builder2.setMessage(content);
    SpannableStringBuilder sb = new SpannableStringBuilder(LocaleController.getString("Delete", R.string.Delete));
    sb.setSpan(new ForegroundColorSpan(0xffff0000), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder2.setPositiveButton(sb, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        deleteSelected(selectedCount, dialogInterface, i);
      }
    });
    builder2.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
    activity.showDialog(builder2.create());
  }

  public boolean isSelectMode() {
    return selectMode;
  }

  public boolean isAllSelected() {
    return allSelected;
  }

  /**
   * Unlike updateHeaderState, this also answers while searching. It counts the header as hidden
   * when a later row is first, when row 0 has no view, or when it is scrolled past the bar's
   * height; an empty list gives position -1, no view, and so true.
   */
  public boolean isHeaderHidden() {
    if (layoutManager == null)
      return false;
    int firstVisible = layoutManager.findFirstVisibleItemPosition();
    if (firstVisible > 0) {
      return true;
    }
    View firstVisiableItem = layoutManager.findViewByPosition(firstVisible);
    if (firstVisiableItem == null) {
      return true;
    }
    if (firstVisiableItem.getTop() < -searchView.getMeasuredHeight()) {
      return true;
    }
    return false;
  }

  public void showSearch() {
    enterSearchMode();
  }

  /**
   * Works only in select mode: it first closes any search without animation, then fills the
   * selection with every key of the account's contacts map.
   */
  public void selectAllContacts() {
    if (!selectMode) { // 非多选模式下不做操作
      return;
    }
    if (selectMode) { // 多选模式下打开了搜索
      closeSearch(false);
    }

    if (activity == null)
      return;
    if (ContactsController.getInstance(activity.getCurrentAccount()).contactsById != null) {
      if (selectedIds != null)
        selectedIds.clear();
      for (Map.Entry<Integer, TLRPC.ContactItem> item : ContactsController.getInstance(activity.getCurrentAccount())
          .contactsById
          .entrySet()) {
        int item_pair = item.getKey();
        // Keys are Integer, and Integer never equals Long, so each is stored as Long to match the
        // ids that toggleSelection compares.
        selectedIds.add(Long.valueOf(item_pair));
      }
      allSelected = true;
      if (selectionListener != null)
        selectionListener.onSelectionCountChanged(selectedIds.size());

      if (contactsAdapter != null)
        contactsAdapter.notifyDataSetChanged();
      if (resultsAdapter != null)
        resultsAdapter.notifyDataSetChanged();
    }
  }

  public void setSelectModeListener(SelectModeListener delegate) {
    this.selectModeListener = delegate;
  }

  public void setHeaderStateListener(HeaderStateListener delegate) {
    this.headerStateListener = delegate;
  }

  public void setSelectionListener(SelectionListener delegate) {
    this.selectionListener = delegate;
  }

  public void setAllSelected(boolean selected) {
    allSelected = selected;
  }

  public void scrollToTop() {
    if (recyclerView != null) {
      recyclerView.smoothScrollToPosition(0);
    }
  }

  public void enterSelectMode() {
    setSelectMode(true);
  }

  /**
   * Entering and leaving select mode both clear the selection and allSelected. The add-friend
   * button hides in select mode, and both adapters switch their check boxes on or off.
   */
  public void setSelectMode(boolean select) {
    if (addFriendContainer != null)
      addFriendContainer.setVisibility(select ? View.GONE : View.VISIBLE);
    if (selectedIds != null) {
      selectedIds.clear();
    }
    allSelected = false;

    selectMode = select;
    if (selectModeListener != null)
      selectModeListener.onSelectModeChanged();

    if (contactsAdapter != null) {
      contactsAdapter.clearSelection();

      contactsAdapter.setContactVisibility(select ? View.VISIBLE : View.GONE);
      contactsAdapter.notifyDataSetChanged();
    }
    if (resultsAdapter != null) {
      resultsAdapter.setCheckBoxVisibility(select ? View.VISIBLE : View.GONE);
      resultsAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void didReceivedNotification(int id, int account, Object... args) {
    if (id == NotificationCenter.contactsDidLoad) {
      if (contactsAdapter != null) {
        contactsAdapter.loadContacts();
        sectionView.setData(contactsAdapter.getSectionTitles());
        sectionView.setVisibility(contactsAdapter.getSectionCount() <= 0 ? View.GONE : View.VISIBLE);
      } else if (searchAdapter != null) {
        searchAdapter.loadContacts();
      }
    } else if (id == NotificationCenter.updateInterfaces) {
      // Without arguments the mask stays 0 and neither reload branch runs; both mask branches do
      // the same reload.
      int mask = 0;
      if (args != null && args.length > 0) {
        mask = (Integer) args[0];
      }
      if ((mask & 5) != 0) {
        if (contactsAdapter != null) {
          contactsAdapter.loadContacts();
          sectionView.setData(contactsAdapter.getSectionTitles());
          sectionView.setVisibility(contactsAdapter.getSectionCount() <= 0 ? View.GONE : View.VISIBLE);
        } else if (searchAdapter != null) {
          searchAdapter.loadContacts();
        }
      } else if ((mask & 0x482) != 0) {
        if (contactsAdapter != null) {
          contactsAdapter.loadContacts();
          sectionView.setData(contactsAdapter.getSectionTitles());
          sectionView.setVisibility(contactsAdapter.getSectionCount() <= 0 ? View.GONE : View.VISIBLE);
        } else if (searchAdapter != null) {
          searchAdapter.loadContacts();
        }
      }
      // On tablets, every updateInterfaces, whatever its mask, focuses the search field and shows
      // the keyboard after 500 ms.
      if (AndroidUtilities.isTablet() && searchView != null) {
        AndroidUtilities.runOnUIThread(new Runnable() {
          @Override
          public void run() {
            searchView.focusAndShowKeyboard();
          }
        }, 500);
      }
    } else if (id == NotificationCenter.contactCreateResult) {
      // The first argument is a Boolean and the second an Integer; a reload happens only when both
      // are present, the first is true and the second is 0.
      Boolean creating = (Boolean) args[0];
      if (args.length > 1) {
        Integer type = (Integer) args[1];
        if (creating && type == 0) {
          if (contactsAdapter != null) {
            contactsAdapter.loadContacts();
            sectionView.setData(contactsAdapter.getSectionTitles());
            sectionView.setVisibility(contactsAdapter.getSectionCount() <= 0 ? View.GONE : View.VISIBLE);
          } else if (searchAdapter != null) {
            searchAdapter.loadContacts();
          }
        }
      }
    } else if (id == NotificationCenter.friendsListChanged) {
      if (contactsAdapter != null) {
        contactsAdapter.loadContacts();
        sectionView.setData(contactsAdapter.getSectionTitles());
        sectionView.setVisibility(contactsAdapter.getSectionCount() <= 0 ? View.GONE : View.VISIBLE);
      } else if (searchAdapter != null) {
        searchAdapter.loadContacts();
      }
    } else if (id == NotificationCenter.nearbySettingsChanged) {
      // Re-read from the main settings so the nearby entry matches the current preference.
      nearbyEnabled = activity.getMessagesController().getMainSettings().getBoolean("showNearbyPeople", false);
      if (contactsAdapter != null)
        contactsAdapter.setShowNearby(nearbyEnabled);
    }
  }

  /**
   * Acts only after select-all: it then empties the selection and reports a count of 0. A
   * selection built by single taps is left unchanged.
   */
  public void clearSelection() {
    if (!allSelected) {
      return;
    }
    allSelected = false;
    if (selectedIds != null)
      selectedIds.clear();
    if (selectionListener != null)
      selectionListener.onSelectionCountChanged(selectedIds.size());

    if (contactsAdapter != null)
      contactsAdapter.notifyDataSetChanged();
    if (resultsAdapter != null)
      resultsAdapter.notifyDataSetChanged();

  }

  @Override
  public void onPause2() {
    activity.getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
    activity.getNotificationCenter().removeObserver(this, NotificationCenter.contactCreateResult);
    activity.getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
    activity.getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
    activity.getNotificationCenter().removeObserver(this, NotificationCenter.blockedUsersDidLoad);
    activity.getNotificationCenter().removeObserver(this, NotificationCenter.friendsListChanged);
    activity.getNotificationCenter().removeObserver(this, NotificationCenter.nearbySettingsChanged);

    activity.getContactsController().cleanup();
  }

}
