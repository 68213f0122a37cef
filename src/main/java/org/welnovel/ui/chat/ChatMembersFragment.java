/*
 * Shows one group's or channel's members and, depending on the "type" argument, opens a profile,
 * picks a new creator, edits rights, or hands a member to a listener. Member pages are fetched
 * admins first, then regular members, then more on scroll, into participantsById and
 * participantsData, which then replace chatInfo.participants. updateMembers filters and sorts them
 * into visibleIndexes, and updatePositions lays out the adapter rows. Search runs a local name
 * match and a server query together, both appending to SearchAdapter's results. Menus and rights
 * editors change chatInfo in place and post chatInfoDidLoad, which this fragment also observes to
 * rebuild.
 */
package org.welnovel.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.databinding.ItemChatMemberBinding;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TLRPC.ChannelFull;
import org.welnovel.tgnet.TLRPC.ChannelParticipant;
import org.welnovel.tgnet.TLRPC.ChatFull;
import org.welnovel.tgnet.TLRPC.ChatMember;
import org.welnovel.tgnet.TLRPC.InputUserLike;
import org.welnovel.tgnet.TLRPC.User;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.AdminRightsDialog;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.MenuItemHelper;
import org.welnovel.ui.Cells.RecyclableCell;
import org.welnovel.ui.Contact.GroupChannelFragment;
import org.welnovel.ui.GroupCreateActivity;
import org.welnovel.ui.SearchUtils;
import org.welnovel.ui.Stories.StoryRingHelper;
import org.welnovel.ui.TowStep.TwoStepPasswordFragment;
import org.welnovel.ui.chat.profile.ProfileUserCell;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.RequestCallback;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.nearby.NearbyManager;
import org.welnovel.tgnet.ApiTypes;

public class ChatMembersFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

  private Context activityContext;

  private FrameLayout searchContainer;
  private RecyclerListView membersList;
  /**
   * Package-visible, like totalCount, noResultView, participantsById, loading, endReached,
   * chatType, chatInfo and participantsData, because MembersLoadRunnable reads and writes these
   * fields directly when a page arrives.
   */
  MembersAdapter membersAdapter;
  private SearchView searchView;
  private boolean searchActive;
  private EmptyView searchEmptyView;
  private SearchAdapter searchAdapter;
  /**
   * Set when a server search page returns fewer than searchLimit results or the request fails;
   * clearResults resets it to false.
   */
  private boolean searchEnded;
  private androidx.recyclerview.widget.LinearLayoutManager searchLayoutManager;
  private LottieLoadingDialog loadingDialog;
  private int onlineCount = -1;
  /**
   * Set by MembersLoadRunnable to the number of participants in the admin-only page.
   */
  int totalCount = 0;
  /**
   * The member last tapped in either list. showTransferHint reads its id for the nickname, and
   * transferCreator sends it as the new creator; while it is null, no transfer request is built.
   */
  private TLRPC.User selectedUser;
  EmptyView noResultView;
  /**
   * Maps user id to member for every loaded page. It lets the loader and the server search skip
   * users already present, gives the offset for the next page, and lets getMyBannedRights find the
   * own entry.
   */
  HashMap<Integer, ChatMember> participantsById = new HashMap<>();
  /**
   * Shared by loadParticipants and SearchAdapter.searchServer: each returns at once while it is
   * set and sets it before sending, so a member page and a server search are not sent while the
   * other is pending.
   */
  boolean loading;
  /**
   * Set once a regular member page returns a user count other than 200; after that, scrolling no
   * longer requests more pages.
   */
  boolean endReached;
  private int chatId;
  /**
   * From the "type" argument: 0 lists members and opens profiles, 1 picks a new creator, 2 opens
   * the rights editor, 3 returns the tapped user to the delegate. It also picks the title and the
   * filters in updateMembers.
   */
  int chatType;
  /**
   * Set by setChatInfo or by a chatInfoDidLoad for this chat. loadParticipants does nothing while
   * it is null, and updateMembers only rebuilds for TL_chatFull or ChannelFull.
   */
  TLRPC.ChatFull chatInfo;
  /**
   * Accumulates loaded member pages. It is replaced by an empty list when an admin page arrives,
   * and becomes chatInfo.participants after each regular page.
   */
  TLRPC.TLChatParticipants participantsData = new TLRPC.ChatParticipantsList();
  private GroupChannelFragment contacts;
  private UserSelectionListener delegate;
  /**
   * From the "istransferAndDelete" argument. After a successful creator transfer it makes the
   * fragment also remove the own account from the chat; it is cleared on destroy.
   */
  private boolean transferAndDelete = false;
  private TLRPC.Chat chat;
  /**
   * The members that passed updateMembers' filters, in list order. Local search copies it, and
   * openAddMembers reads its ids.
   */
  private ArrayList<TLRPC.ChatMember> participantList = new ArrayList<>();
  /**
   * Ids of the shown members that are not channel-participant wrappers; used by getVisibleUserIds
   * when participantList is empty.
   */
  private ArrayList<Integer> participantIds = new ArrayList<>();
  /**
   * Indexes into chatInfo.participants.participants of the shown members, sorted by role and
   * last-seen time. Row p maps to visibleIndexes.get(p - firstMemberPosition).
   */
  private ArrayList<Integer> visibleIndexes;
  private int itemCount = -1;

  /**
   * Row positions rebuilt by updatePositions. -1 marks a row that is not shown, and member rows
   * run from firstMemberPosition up to, but not including, endPosition.
   */
  private int searchBarPosition = -1;
  private int countPosition = -1;
  private int addMemberPosition = -1;
  private int firstMemberPosition = -1;
  private int endPosition = -1;
  /**
   * Reset to 0 by clearResults; searchServer uses it as the offset when called without reset.
   */
  private int searchOffset;
  private LinearLayoutManager membersLayoutManager;
  private RecyclerListView searchList;


  public ChatMembersFragment(android.os.Bundle args) {
    super(args);
  }

  private SearchView.SearchListener searchListener;

  @Override
  public boolean onFragmentCreate() {
    // chat must already be cached, because its megagroup flag is read right away. The first load
    // only starts here if setChatInfo was called before creation, since loadParticipants returns
    // while chatInfo is null.
    chatId = arguments.getInt("chat_id", 0);
    chatType = arguments.getInt("type", 0);
    transferAndDelete = arguments.getBoolean("istransferAndDelete", false);
    chat = getMessagesController().getChat(chatId);
    if (chat.megagroup) {
      loadParticipants(true, true);
    }
    // These five observers are removed in onFragmentDestroy; both lists must stay in step.
    getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
    getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
    getNotificationCenter().addObserver(this, NotificationCenter.transferCreatorSuccess);
    getNotificationCenter().addObserver(this, NotificationCenter.transferCreatorFailed);
    getNotificationCenter().addObserver(this, NotificationCenter.deleteChatFailed);
    // Created before updateMembers, which clears it before refilling.
    visibleIndexes = new ArrayList<>();
    updateMembers();
    updatePositions();
    return true;
  }

  @Override
  public void onFragmentDestroy() {
    super.onFragmentDestroy();
    transferAndDelete = false;
    getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
    getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
    getNotificationCenter().removeObserver(this, NotificationCenter.transferCreatorSuccess);
    getNotificationCenter().removeObserver(this, NotificationCenter.transferCreatorFailed);
    getNotificationCenter().removeObserver(this, NotificationCenter.deleteChatFailed);
  }

  @Override
  public View createView(Context context) {
    activityContext = context;
    actionBar.applyDefaultStyle();
    // The title follows chatType; any value other than 1, 2 or 3 gets the plain member-list title.
    if (chatType == 1) {
      actionBar.setTitle(LocaleController.getString("SelectNewCreator", R.string.SelectNewCreator));
    } else if (chatType == 2) {
      actionBar.setTitle(LocaleController.getString("AddException", R.string.AddException));
    } else if (chatType == 3) {
      actionBar.setTitle(LocaleController.getString("SpecificRecipient", R.string.SpecificRecipient));
    } else {
      actionBar.setTitle(LocaleController.getString("GroupMember", R.string.GroupMember));
    }
    actionBar.showBackButton();
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
      @Override
      public void onItemClick(int id) {
        if (id == -1) {
          finishFragment();
        }
      }
    });
    // Children are stacked in a FrameLayout: the empty view underneath, the 40dp search bar at the
    // top, the member list starting 40dp down, and the search overlay starting 39dp down, which
    // stays GONE until results are published.
    fragmentView = new FrameLayout(context);
    FrameLayout messageView = (FrameLayout) this.fragmentView;
    messageView.setBackgroundColor(Theme.getColor("fragmentBackground"));
    noResultView = new EmptyView(context);
    noResultView.setText(LocaleController.getString("NoResult", R.string.NoResult));
    messageView.addView(noResultView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

    searchView = new SearchView(context);
    searchView.setHint(LocaleController.getString("Search", R.string.Search));
    searchView.showLabel(false);
    searchView.setLayoutParams(new
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    searchView.setOnClickListener(v -> onSearchClick(v));
    // A non-empty query switches searchList to the search adapter and starts a debounced search.
    // An empty query only makes the overlay INVISIBLE; results already collected stay in the
    // adapter.
    searchListener = new SearchView.SearchListener() {
      @Override
      public void onCancel() {
        exitSearchMode();
      }

      @Override
      public void onQueryChanged(String text) {
        // searchAdapter is created near the end of createView, so query callbacks that arrive
        // earlier are ignored.
        if (searchAdapter == null) {
          return;
        }
        if (text.length() != 0) {
          if (searchList != null) {
            searchList.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();
            searchList.setVerticalScrollBarEnabled(false);
          }
          if (searchEmptyView != null) {
            searchEmptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
          }
          searchAdapter.setQuery(text);
        } else {
          searchContainer.setVisibility(View.INVISIBLE);
        }
      }
    };
    searchView.setCallback(searchListener);
    messageView.addView(searchView,
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(40)));
    membersList = new RecyclerListView(context, null, null);
    membersAdapter = new MembersAdapter(context);
    membersLayoutManager = new LinearLayoutManager(context) {
      @Override
      public boolean supportsPredictiveItemAnimations() {
        return false;
      }
    };
    membersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    membersList.setLayoutManager(membersLayoutManager);
    messageView.addView(membersList,
        LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 40, 0, 0));
    membersList.setAdapter(membersAdapter);
    membersList.setEmptyView(noResultView);
    membersList.setOnItemClickListener((view, position) -> onMemberClick(view, position));
    membersList.setOnItemLongClickListener((view, position) -> onMemberLongClick(view, position));
    // Paging is only done for megagroups that have not reached the end. For example, with
    // endPosition 201, seeing row 194 (above 201 - 8) calls loadMembers(false), which requests the
    // next page at offset participantsById.size().
    membersList.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (chat != null && chat.megagroup && participantsById != null && !endReached) {
          int lastVisibleItem = membersLayoutManager.findLastVisibleItemPosition();
          if (lastVisibleItem > endPosition - 8) {
            loadMembers(false);
          }
        }
      }
    });


    // The overlay is clickable so taps do not fall through to the member list underneath.
    searchContainer = new FrameLayout(context);
    searchContainer.setClickable(true);
    searchContainer.setBackgroundColor(Theme.getColor("key_global_divider"));
    searchContainer.setVisibility(View.GONE);
    messageView.addView(searchContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 39, 0, 0));

    searchList = new RecyclerListView(context, null, null);
    searchList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    searchList.setVerticalScrollBarEnabled(true);
    searchLayoutManager = new androidx.recyclerview.widget.LinearLayoutManager(context,
        androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false);
    searchList.setLayoutManager(searchLayoutManager);
    searchList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // A missing result gives user id 0, which is then looked up like any other id.
        TLRPC.ChatMember participant = searchAdapter.getItemAt(position);
        int user_id = participant != null ? participant.user_id : 0;
        if (user_id == getUserConfig().getClientUserId()) {
          return;
        }
        TLRPC.User user = getMessagesController().getUser(user_id);
        selectedUser = user;
        // Mirrors onMemberClick for search hits. In a megagroup where the own account has no admin
        // rights and the user is not a contact, the profile is opened with privateBanned and the
        // chat id.
        if (chatType == 0) {
          Bundle args = new Bundle();
          if (ChatObject.isMegagroup(chat)
              && !ChatObject.hasAdminRights(chat) && !getUserConfig().isContact
              (getMessagesController().getUser(user_id))) {
            args.putBoolean("privateBanned", true);
            args.putInt("chat_id", chat.id);
          }
          args.putInt("user_id", user_id);
          ProfileNavigator.openProfileInLayout(getParentLayout(), args);
          exitSearchMode();
        } else if (chatType == 1) {
          showTransferHint(UserObjectUtils.getFullName(user));
        } else if (chatType == 2) {
          // Server hits are built as TL_chatChannelParticipant in searchServer; the cast here
          // relies on that type.
          showRightsEditor((TLRPC.TL_chatChannelParticipant) participant, null, false);
        } else if (chatType == 3) {
          if (delegate != null) {
            delegate.onUserSelected(user);
            finishFragment();
          }
        }
      }
    });
    // Long press on a search hit opens the same menu as the member list, but with isSearch true,
    // so a removal edits the search results instead of chatInfo.
    searchList.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
      @Override
      public boolean onItemClick(View view, int position) {
        if (getParentActivity() == null) {
          return false;
        }
        ChatMember participant = searchAdapter.getItemAt(position);
        return showMemberMenu(participant, true);
      }
    });
    searchEmptyView = new EmptyView(context);
    searchList.setEmptyView(searchEmptyView);
    searchContainer.addView(searchList);
    searchContainer.addView(searchEmptyView);
    searchAdapter = new SearchAdapter(context);

    // One dialog is reused by the creator transfer, the add-members flow and the notification
    // handlers.
    loadingDialog = new LottieLoadingDialog(activityContext);
    // A member load may already be running from onFragmentCreate, so the empty view starts in its
    // loading state.
    if (loading) {
      noResultView.showLoading();
    } else {
      noResultView.showEmpty();
    }
    return messageView;
  }

  @Override
  public void didReceivedNotification(int id, int account, Object... args) {
    // args[0] is the loaded ChatFull and args[2] is a flag read as byChannelUsers; updates for
    // other chats are ignored.
    if (id == NotificationCenter.chatInfoDidLoad) {
      ChatFull chatFull = (ChatFull) args[0];
      if (chatFull.id == chatId) {
        boolean byChannelUsers = (Boolean) args[2];
        // When the fragment already holds a ChannelFull, the incoming object takes over its
        // participant list, so pages loaded by this fragment survive a refresh of the chat info.
        if (chatInfo instanceof ChannelFull) {
          chatFull.participants = chatInfo.participants;
        }
        // fullChat is true only for the first ChannelFull this fragment receives. For example,
        // applyChannelRightsResult posts byChannelUsers = true while chatInfo is set, so its own
        // post rebuilds the list without a reload.
        boolean fullChat = chatInfo == null && chatFull instanceof ChannelFull;
        chatInfo = chatFull;
        TLRPC.Chat chat2 = getMessagesController().getChat(chatId);
        if (chat2 != null) {
          chat = chat2;
        }
        updateMembers();
        updatePositions();
        if (membersAdapter != null) {
          membersAdapter.notifyDataSetChanged();
        }
        if (loadingDialog != null) {
          loadingDialog.dismiss();
        }
        if (chat.megagroup && (fullChat || !byChannelUsers)) {
          loadParticipants(true, true);
        }
      }
    } else if (id == NotificationCenter.transferCreatorSuccess) {
      // After 500 ms the loading animation plays. If transferAndDelete is set, the own account is
      // removed from the chat, tablets also get closeChats with the negated chat id, and one
      // fragment is closed; otherwise three fragments are closed.
      AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
        @Override
        public void run() {
          loadingDialog.play();
          if (parentLayout != null) {
            if (transferAndDelete) {
              getMessagesController().deleteAfterTransfer = true;
              getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser
                  (getUserConfig
                      ().getClientUserId()), null);
              if (AndroidUtilities.isTablet()) {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats, (long) -chatId);
              }
              parentLayout.closeLastFragments(1);
            } else {
              parentLayout.closeLastFragments(3);
            }
          }
        }
      }, 500);
    } else if (id == NotificationCenter.transferCreatorFailed) {
      AndroidUtilities.runOnUIThread(new Runnable() {
        @Override
        public void run() {
          if (loadingDialog != null) {
            loadingDialog.dismiss();
          }
        }
      });
      // args[0] is the failed request and args[1] its error. CHANNEL_RESTRICTED and
      // CHAT_RESTRICTED get the restricted-error dialog for the request's channel id; every other
      // error goes to processError.
      ApiTypes.AccountAuthInput req = (ApiTypes.AccountAuthInput) args[0];
      TLRPC.TL_error error = (TLRPC.TL_error) args[1];
      if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
        AlertDialogHelper.showRestrictedError(currentAccount, error, req.channel.channel_id);
      } else {
        AlertDialogHelper.processError(currentAccount, error, this, req);
      }
    } else if (id == NotificationCenter.deleteChatFailed) {
      AndroidUtilities.runOnUIThread(new Runnable() {
        @Override
        public void run() {
          if (loadingDialog != null) {
            loadingDialog.dismiss();
          }
        }
      });
    }
  }

  /**
   * Only used when chatType is 3: a tap passes the user to it and then closes the fragment.
   */
  public void setDelegate(UserSelectionListener delegate) {
    this.delegate = delegate;
  }

  /**
   * Must be called before the fragment is created for the first member load to start from
   * onFragmentCreate.
   */
  public void setChatInfo(TLRPC.ChatFull chatInfo) {
    this.chatInfo = chatInfo;
    FileLog.debug("GroupMembers info = " + this.chatInfo);
  }

  /**
   * Rebuilds participantList, participantIds and visibleIndexes from chatInfo, applies the
   * chatType filters, counts online members, then sorts and refreshes rows. If chatInfo has no
   * participants, the lists are left empty and the rows are not refreshed here.
   */
  final void updateMembers() {
    FileLog.debug("updateOnlineCount");
    onlineCount = 0;
    int currentTime = getConnectionsManager().getCurrentTime();
    visibleIndexes.clear();
    participantIds.clear();
    participantList.clear();
    if ((chatInfo instanceof TLRPC.TL_chatFull || chatInfo instanceof ChannelFull) && chatInfo.participants != null) {
      for (int i = 0; i < chatInfo.participants.participants.size(); i++) {
        TLRPC.ChatMember chatMember = chatInfo.participants.participants.get(i);
        if (chatMember instanceof TLRPC.TL_chatChannelParticipant) {
          ChannelParticipant participant =
              ((TLRPC.TL_chatChannelParticipant) chatMember).channelParticipant;
          User user = getMessagesController().getUser(chatMember.user_id);
          // A member counts as online when their status expires after the server's current time,
          // or when they are the own account, and in both cases the expiry is also above 10000.
          if (user != null && user.status != null && (user.status.expires > currentTime
              || user.id == getUserConfig()
              .getClientUserId()) && user.status.expires > 10000) {
            onlineCount++;
          }
          // Despite its name, canEdit marks members to hide. With type 2 these are admins (unless
          // the own account is creator) and banned members; with type 1 or 2 the creator is also
          // hidden.
          boolean canEdit = (chatType == 2 && ((!chat.creator && participant instanceof TLRPC.TL_channelParticipantAdmin) || participant instanceof TLRPC.TL_channelParticipantBanned)) || (chatType != 0 && chatType != 3 && (participant
              instanceof TLRPC.TL_channelParticipantCreator));
          // Hidden rows: bots when choosing a creator (type 1); bots and the own account when
          // picking a recipient (type 3); service ids in type 2; the own account in every non-zero
          // type; plus canEdit. The empty branch simply skips the member.
          if ((user != null && user.bot
              && chatType == 1)
              || (user != null && chatType == 3 && (user.bot || user.id == getUserConfig().getClientUserId()))
              || (chatType == 2 && UserObjectUtils.isServiceId(chatMember.user_id))
              || (chatMember.user_id == getUserConfig().getClientUserId() && chatType
              != 0) || canEdit) {
          } else {
            visibleIndexes.add(i);
            participantList.add(chatMember);
          }
        } else {
          // Members that are not channel wrappers are only filtered for type 3, and their ids also
          // go to participantIds.
          if (chatMember != null) {
            User user = getMessagesController().getUser(chatMember.user_id);
            if (user != null && user.status != null && (user.status.expires > currentTime
                || user.id == getUserConfig()
                .getClientUserId()) && user.status.expires > 10000) {
              onlineCount++;
            }
            if (user != null && chatType == 3 && (user.bot
                || user.id == getUserConfig().getClientUserId())) {
            } else {
              participantIds.add(chatMember.user_id);
              participantList.add(chatMember);
              visibleIndexes.add(i);
            }
          }
        }
      }
      try {
        // The comparator reads its arguments swapped (member1 is rhs), so the creator comes first,
        // then admins, then members ordered by last-seen time, newest first. For a megagroup it
        // casts both entries to TL_chatChannelParticipant.
        Collections.sort(visibleIndexes, new Comparator<Integer>() {
          @Override
          public int compare(final Integer lhs, final Integer rhs) {
            final User u1 =
                getMessagesController().getUser(chatInfo.participants.participants.get(rhs).user_id);
            final User u2 =
                getMessagesController().getUser(chatInfo.participants.participants.get(lhs).user_id);
            final TLRPC.ChatMember member1 = chatInfo.participants.participants.get(rhs);
            final TLRPC.ChatMember member2 = chatInfo.participants.participants.get(lhs);
            int status1 = 0;
            int status2 = 0;
            if (ChatObject.isMegagroup(chat)) {
              if (((TLRPC.TL_chatChannelParticipant) member1).channelParticipant instanceof TLRPC
                  .TL_channelParticipantAdmin && ((TLRPC.TL_chatChannelParticipant) member2).channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
              } else if (((TLRPC.TL_chatChannelParticipant) member1).channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
                return 1;
              } else if (((TLRPC.TL_chatChannelParticipant) member2).channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
                return -1;
              } else if (((TLRPC.TL_chatChannelParticipant) member1).channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
                return 1;
              } else if (((TLRPC.TL_chatChannelParticipant) member2).channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
                return -1;
              }
            } else {
              if (member1 instanceof TLRPC.TL_chatParticipantAdmin && member2 instanceof TLRPC
                  .TL_chatParticipantAdmin) {
              } else if (member1 instanceof TLRPC.TL_chatParticipantCreator) {
                return 1;
              } else if (member2 instanceof TLRPC.TL_chatParticipantCreator) {
                return -1;
              } else if (member1 instanceof TLRPC.TL_chatParticipantAdmin) {
                return 1;
              } else if (member2 instanceof TLRPC.TL_chatParticipantAdmin) {
                return -1;
              }
            }
            // The own account and users in onlinePrivacy are given the current time plus 50000, so
            // they sort above anyone with a real expiry.
            if (u1 != null && u1.status != null) {
              if (u1.id == getUserConfig().getClientUserId() || getMessagesController().onlinePrivacy.containsKey(u1.id)) {
                status1 = getConnectionsManager().getCurrentTime() + 50000;
              } else {
                status1 = u1.status.expires;
              }
            }
            if (u2 != null && u2.status != null) {
              if (u2.id == getUserConfig().getClientUserId() || getMessagesController().onlinePrivacy.containsKey(u2.id)) {
                status2 = getConnectionsManager().getCurrentTime() + 50000;
              } else {
                status2 = u2.status.expires;
              }
            }
            // Positive expiries come first, newest first, then negative values in descending
            // order, then status 0 last. For example, statuses 900, -3 and 0 sort in that order.
            if (status1 > 0 && status2 > 0) {
              if (status1 > status2) {
                return 1;
              } else if (status1 < status2) {
                return -1;
              }
              return 0;
            } else if (status1 < 0 && status2 < 0) {
              if (status1 > status2) {
                return 1;
              } else if (status1 < status2) {
                return -1;
              }
              return 0;
            } else if (status1 < 0 && status2 > 0 || status1 == 0 && status2 != 0) {
              return -1;
            } else if (status2 < 0 && status1 > 0 || status2 == 0 && status1 != 0) {
              return 1;
            } else {
              return 0;
            }
          }
        });
      } catch (Exception e1) {
        FileLog.error(e1);
      }
      updatePositions();
      if (membersAdapter != null) {
        membersAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Example: with type 0, permission to add users, search inactive and 12 visible members, the
   * count row is 0, add-member is 1, firstMemberPosition is 2, and endPosition and itemCount are
   * 14.
   */
  final void updatePositions() {
    itemCount = 0;
    searchBarPosition = -1;
    countPosition = -1;
    addMemberPosition = -1;
    firstMemberPosition = -1;
    endPosition = -1;

    if (chatType == 0) {
      countPosition = itemCount++;
      // The add-member row is dropped while searching, so entering or leaving search mode shifts
      // every member row by one.
      if (ChatObject.canAddUsers(currentAccount, chat, chatInfo, getMyBannedRights()) && !searchActive) {
        addMemberPosition = itemCount++;
      }
    }
    firstMemberPosition = itemCount;
    // Member rows exist only for entries in visibleIndexes; without them the list shows just the
    // header rows.
    if (chatInfo != null && visibleIndexes != null && !visibleIndexes.isEmpty()) {
      FileLog.debug("111--" + visibleIndexes.size());
      itemCount += visibleIndexes.size();
    }
    endPosition = itemCount;
  }

  /**
   * Row types: 2 is the member count, 3 is add-member, 1 is a search bar and 0 is a member. Member
   * rows resolve their data through visibleIndexes.
   */
  class MembersAdapter extends RecyclerListView.SelectionAdapter {

    private Context Context;

    public MembersAdapter(Context context) {
      Context = context;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
      // The count row is the only row that ignores clicks.
      return holder.getAdapterPosition() != countPosition;
    }


    private void onSearchViewClick(View v) {
      if (!searchView.isSearchMode()) {
        enterSearchMode();
      }
    }


    @Override
    public int getItemCount() {
      return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
      if (position == searchBarPosition) {
        return 1;
      } else if (position == countPosition) {
        return 2;
      } else if (position == addMemberPosition) {
        return 3;
      }
      return 0;
    }

    /**
     * Returns null for any row outside visibleIndexes, or whose stored index no longer fits
     * chatInfo's list, so callers must handle null.
     */
    private TLRPC.ChatMember getMemberAt(int position) {
      if (visibleIndexes == null || visibleIndexes.isEmpty()) {
        return chatInfo.participants.participants.get(position - firstMemberPosition);
      } else {
        final int realPosition = position - firstMemberPosition;
        if (realPosition >= 0 && realPosition < visibleIndexes.size()) {
          final int index = visibleIndexes.get(realPosition);
          if (index >= 0 && index < chatInfo.participants.participants.size()) {
            return chatInfo.participants.participants.get(index);
          }
        }
      }
      return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int viewType = holder.getItemViewType();
      switch (viewType) {
        case 0: {
          TLRPC.ChatMember part = getMemberAt(position);
          // The divider is hidden only when this row's offset plus one equals participants_count.
          // For example, with a count of 5 the fifth member row has no divider; a null member
          // always gets one.
          boolean needDivider = part == null || position - firstMemberPosition + 1 != chatInfo.participants_count;
          MemberViewHolder vh = (MemberViewHolder) holder;
          vh.bind(part);
          vh.binding.divider.setVisibility(needDivider ? View.VISIBLE : View.GONE);
          break;
        }
        case 1: {
          // Binding a search-bar row replaces the fragment's searchView field with this row's view
          // and attaches the shared listener to it.
          searchView = (SearchView) holder.itemView;
          searchView.setHint(LocaleController.getString("Search", R.string.Search));
          searchView.showLabel(false);
          searchView.setLayoutParams(new
              FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.WRAP_CONTENT));
          searchView.setOnClickListener(this::onSearchViewClick);
          searchView.setCallback(searchListener);
          break;
        }
        case 2: {
          MembersCountView view = (MembersCountView) holder.itemView;
          if (chatInfo != null) {
            // participants_count is used when it is positive; otherwise the number of loaded
            // participants is shown.
            view.setCount(chatInfo.participants_count > 0 ? chatInfo.participants_count :
                chatInfo.participants.participants.size());
          }
          break;
        }
        case 3: {
          ProfileUserCell userCell = (ProfileUserCell) holder.itemView;
          userCell.setNameIcon(LocaleController.getString("AddMember",
              R.string.AddMember), Theme.addMemberDrawable, true);
          break;
        }
      }
    }

    /**
     * Member rows use the view-binding layout with their own holder. Every other type is wrapped
     * in a ListHolder, and unknown types get an EmptyCell.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      switch (viewType) {
        case 0:
          return new MemberViewHolder(ItemChatMemberBinding.inflate(LayoutInflater.from(parent.getContext())));
        case 1:
          view = new SearchView(Context);
          view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
          break;
        case 2: {
          view = new MembersCountView(Context);
          break;
        }
        case 3: {
          view = new ProfileUserCell(Context, 0, 0, false, true);
          view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
          break;
        }
        default: {
          view = new EmptyCell(Context);
          break;
        }
      }
      return new RecyclerListView.ListHolder(view);
    }
  }

  /**
   * A single-line hint-colored label that shows the member count.
   */
  private class MembersCountView extends FrameLayout {

    private TextView countText;

    public MembersCountView(@NonNull Context context) {
      super(context);
      countText = new TextView(context);
      countText.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
      countText.setTextSize(12f);
      countText.setGravity(Gravity.CENTER_VERTICAL);
      countText.setSingleLine();
      this.addView(countText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 26.5f, Gravity.CENTER_VERTICAL, 20, 0, 0, 0));
    }

    public void setCount(int count) {
      countText.setText(LocaleController.formatString("NumberOfMembers", R.string.NumberOfMembers, count));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The width is the full given size and the height is fixed at 26.5dp, whatever the parent
      // asks for.
      super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(26.5f), MeasureSpec.EXACTLY));
    }
  }

  /**
   * Holds one member row: an avatar added in code to the inflated layout, plus the name, status,
   * rank and role views from the binding.
   */
  private class MemberViewHolder extends RecyclerView.ViewHolder {
    private BackupImageView avatarView;
    private AvatarDrawable avatarDrawable = new AvatarDrawable();
    public StoryRingHelper.StoryRing touchHelper = new StoryRingHelper.StoryRing(false, null) {};
    private ItemChatMemberBinding binding;
    private int userId;
    private boolean hasUser;

    public MemberViewHolder(@NonNull ItemChatMemberBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
      // Once bound to a user, the avatar is drawn through StoryRingHelper with the view's full
      // bounds instead of the default draw, and touches go to the story ring first.
      avatarView = new BackupImageView(getContext()) {
        @Override
        protected void onDraw(Canvas canvas) {
          if (hasUser) {
            touchHelper.avatarRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            StoryRingHelper.drawRing(userId, canvas, imageReceiver, touchHelper);
          } else {
            super.onDraw(canvas);
          }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
          if (touchHelper.checkOnTouchEvent(event, this)) {
            return true;
          }
          return super.onTouchEvent(event);
        }
      };
      avatarView.setCornerRadius(AndroidUtilities.dp(25));
      // A 37dp square, vertically centered, pinned to the start of the parent, ending 10dp before
      // the name text.
      ConstraintLayout.LayoutParams vl = new ConstraintLayout.LayoutParams(AndroidUtilities.dp(37), AndroidUtilities.dp(37));
      vl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
      vl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
      vl.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
      vl.endToStart = binding.nameText.getId();
      vl.setMarginEnd(AndroidUtilities.dp(10));
      avatarView.setLayoutParams(vl);
      binding.getRoot().addView(avatarView);
      binding.nameText.setTextColor(Theme.getColor("key_global_general_text_color"));
      binding.statusText.setTextColor(0xffb2b2b2);
      binding.rankText.setTextColor(0xffb2b2b2);
      binding.divider.setBackgroundColor(Theme.getColor("divider"));
      binding.getRoot().setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
      binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(59)));
    }

    /**
     * Role icon and rank text come from the wrapped channel participant: the creator or an admin
     * shows its rank, falling back to a localized title. Plain group members never show a rank,
     * and an admin icon only when the chat has admins_enabled.
     */
    public void bind(TLRPC.ChatMember part) {
      User user = null;
      if (part != null) {
        if (part instanceof TLRPC.TL_chatChannelParticipant) {
          TLRPC.ChannelParticipant channelParticipant =
              ((TLRPC.TL_chatChannelParticipant) part).channelParticipant;
          if (channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
            binding.roleIcon.setVisibility(View.VISIBLE);
            binding.roleIcon.setImageDrawable(Theme.creatorDrawable);
            binding.rankText.setVisibility(View.VISIBLE);
            binding.rankText.setText(TextUtils.isEmpty(channelParticipant.rank) ?
                LocaleController.getString("GroupCreator", R.string.GroupCreator) :
                channelParticipant.rank);
          } else if (channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
            binding.roleIcon.setVisibility(View.VISIBLE);
            binding.roleIcon.setImageDrawable(Theme.adminDrawable);
            binding.rankText.setVisibility(View.VISIBLE);
            binding.rankText
                .setText(TextUtils.isEmpty(channelParticipant.rank) ? LocaleController.getString
                    ("GroupAdmin", R.string.GroupAdmin) : channelParticipant.rank);
          } else {
            binding.roleIcon.setVisibility(View.GONE);
            binding.rankText.setVisibility(View.GONE);
          }
          user = getMessagesController().getUser(channelParticipant.user_id);
        } else {
          binding.rankText.setVisibility(View.GONE);
          if (part instanceof TLRPC.TL_chatParticipantCreator) {
            binding.roleIcon.setVisibility(View.VISIBLE);
            binding.roleIcon.setImageDrawable(Theme.creatorDrawable);
          } else if (chat.admins_enabled && part instanceof TLRPC.TL_chatParticipantAdmin) {
            binding.roleIcon.setVisibility(View.VISIBLE);
            binding.roleIcon.setImageDrawable(Theme.adminDrawable);
          } else {
            binding.roleIcon.setVisibility(View.GONE);
          }
          user = getMessagesController().getUser(part.user_id);
        }
      }

      // user stays null for an empty row or an uncached user; the avatar and name helpers are
      // given that null.
      avatarDrawable.setInfo(user);
      TLRPC.FileLocation avatar = UserObjectUtils.getUserPhoto(user, false);
      avatarView.setImageWithThumb(avatar, "50_50", avatarDrawable);
      // A chat-specific nickname, when set, replaces the display name.
      if (user != null && !TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount, chatId, user.id, true))) {
        binding.nameText.setText(ChatObject.getMemberNickname(currentAccount, chatId, user.id, true));
      } else {
        binding.nameText.setText(UserObjectUtils.getDisplayNameCut(user, true));
      }
      if (user != null) {
        hasUser = true;
        userId = user.id;
        if (user.bot) {
          binding.statusText.setTextColor(0xffb2b2b2);
          // A bot shows "can't read" only when it lacks chat-history access and has no role icon;
          // otherwise it shows "can read".
          if (!user.bot_chat_history && binding.roleIcon.getVisibility() != View.VISIBLE) {
            binding.statusText.setText(LocaleController.getString("BotStatusCantRead",
                R.string.BotStatusCantRead));
          } else {
            binding.statusText.setText(LocaleController.getString("BotStatusRead", R.string.BotStatusRead));
          }
        } else {
          // Shown as online in blue when it is the current account, the status expires in the
          // future, or the user is in onlinePrivacy; otherwise the formatted last-seen text in
          // grey.
          if (!(userId == UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUserId() || (user.status != null
              && user.status.expires > ConnectionsManager.getInstance(UserConfig.selectedAccount)
              .getCurrentTime()) || MessagesController.getInstance(UserConfig.selectedAccount).onlinePrivacy
              .containsKey(user.id))) {
            binding.statusText.setTextColor(0xffb2b2b2);
            binding.statusText.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, user));
          } else {
            binding.statusText.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
            binding.statusText.setText(LocaleController.getString("Online", R.string.Online));
          }
        }
      }
    }
  }

  /**
   * Search results come from three sources: a local pass over participantList on the search queue,
   * a server query, and late matches after a user's full info is fetched. All of them append
   * through publishResults on the UI thread.
   */
  private class SearchAdapter extends RecyclerListView.SelectionAdapter {

    /**
     * searchResult and searchResultNames are kept in step by index, so a removal must take the
     * same index from both.
     */
    private ArrayList<TLRPC.ChatMember> searchResult = new ArrayList<>();
    private ArrayList<CharSequence> searchResultNames = new ArrayList<>();
    private String lastQuery;
    private Context Context;
    private Timer searchTimer;
    /**
     * Page size of a server search; a page with fewer results sets searchEnded.
     */
    private int searchLimit = 200;

    /**
     * Also resets the fragment's searchOffset and searchEnded, which belong to the enclosing
     * class.
     */
    private void clearResults() {
      searchResult.clear();
      searchResultNames.clear();
      searchOffset = 0;
      searchEnded = false;
    }

    public SearchAdapter(Context context) {
      Context = context;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
      return true;
    }

    public TLRPC.ChatMember getItemAt(int i) {
      return searchResult.get(i);
    }

    /**
     * Fetches the user's full info and, if the query has not changed meanwhile, matches each term
     * against first and last name joined without a space. For example, "Ann" and "Lee" become
     * "annlee", which the term "ann" matches; one hit is appended.
     */
    private void matchUserName(final User user, final String[] search, final ChatMember part) {
      getMessagesController().loadFullUser(user, classGuid, true, new RequestCallback() {
        @Override
        public void onError(String messge) {
        }

        @Override
        public void onSuccess(Object... object) {
          if (object != null && object.length != 0) {
            // search[0] is the trimmed, lower-cased query; a mismatch with the current lastQuery
            // means the answer is stale and is dropped.
            if (lastQuery == null || !search[0].equals(lastQuery.trim().toLowerCase())) {
              return;
            }
            ApiTypes.UserFullInfo docs = (ApiTypes.UserFullInfo) object[0];
            String first = (docs.userNameInfo.getFirst_name() + docs.userNameInfo.getLast_name()).toLowerCase();
            for (String q : search) {
              if (first.startsWith(q) || SearchUtils.matchesWordStart(" ", q, first)) {
                ArrayList<TLRPC.ChatMember> resultArray = new ArrayList<>();
                ArrayList<CharSequence> resultArrayNames = new ArrayList<>();
                resultArray.add(part);
                resultArrayNames.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, q));
                publishResults(resultArray, resultArrayNames);
                break;
              }
            }
          }
        }
      });
    }

    /**
     * Sends one query with the recent-participants filter, a limit of 200 and offset 0 on reset,
     * otherwise searchOffset. The reply is processed on the network callback, and only
     * publishResults moves to the UI thread.
     */
    public void searchServer(final String query, final boolean reset) {
      if (loading) {
        return;
      }
      loading = true;
      TLRPC.TL_channelParticipantsRequest req = new TLRPC.TL_channelParticipantsRequest();
      req.filter = new TLRPC.TL_channelParticipantsRecent();
      req.filter.q = query;
      req.limit = searchLimit;
      req.offset = reset ? 0 : searchOffset;
      req.channel = getMessagesController().getInputChannel(chatId);
      getConnectionsManager().sendRequest(req, new RequestDelegate() {
        @Override
        public void run(final TlObject response, final TLRPC.TL_error error) {
          if (error == null) {
            ArrayList<TLRPC.ChatMember> resultArray = new ArrayList<>();
            ArrayList<CharSequence> resultArrayNames = new ArrayList<>();

            TLRPC.TL_channelParticipantsResponse res = (TLRPC.TL_channelParticipantsResponse) response;
            getMessagesController().putUsers(res.users, false);
            // A short page means the server has no more matches.
            if (res.participants.size() < searchLimit) {
              searchEnded = true;
            }

            for (int a = 0; a < res.participants.size(); a++) {
              TLRPC.TL_chatChannelParticipant part = new TLRPC.TL_chatChannelParticipant();
              part.channelParticipant = res.participants.get(a);
              part.inviter_id = part.channelParticipant.inviter_id;
              part.user_id = part.channelParticipant.user_id;
              part.date = part.channelParticipant.date;

              // Users already in participantsById are skipped, because the local pass searches the
              // loaded members.
              if (participantsById.containsKey(part.user_id)) {
                continue;
              }

              User user = getMessagesController().getUser(part.user_id);
              resultArray.add(part);
              if (user != null) {
                // Users with a username are highlighted by "@username"; users not in the cache get
                // a bare "@" name.
                if (user.username == null) {
                  resultArrayNames.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, query));
                } else {
                  resultArrayNames.add(AndroidUtilities.generateSearchName("@" + user.username, null, "@" + query));
                }
              } else {
                resultArrayNames.add(AndroidUtilities.generateSearchName("@", null, "@" + query));
              }
            }
            publishResults(resultArray, resultArrayNames);
          } else {
            searchEnded = true;
          }

          // Cleared on success and on error, which lets the next member page or search go out.
          loading = false;
        }
      });


    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      View view = holder.itemView;
      if (view instanceof RecyclableCell) {
        ((RecyclableCell) view).recycle();
      }
    }

    /**
     * Debounces typing. Each call cancels the pending timer and schedules a new one 200 ms out;
     * the task cancels its own timer on first run, so the 300 ms period never repeats. A null
     * query clears the results at once.
     */
    public void setQuery(final String query) {
      try {
        if (searchTimer != null) {
          searchTimer.cancel();
        }
      } catch (Exception e) {
        FileLog.error(e);
      }
      lastQuery = query;
      if (query == null) {
        searchResult.clear();
        searchResultNames.clear();
        notifyDataSetChanged();
      } else {
        final Timer timer = new Timer();
        searchTimer = timer;
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            try {
              timer.cancel();
              // searchTimer is cleared only if no newer timer has replaced it, so a later query's
              // timer is not lost.
              if (searchTimer == timer) {
                searchTimer = null;
              }
            } catch (Exception e) {
              FileLog.error(e);
            }
            searchTextSetQuery(query);
          }
        }, 200, 300);
      }
    }

    private void searchTextSetQuery(final String query) {
      AndroidUtilities.runOnUIThread(new Runnable() {
        @Override
        public void run() {
          // participantList is copied on the UI thread before the background pass reads it, so
          // later rebuilds do not change the list during the search.
          final ArrayList<ChatMember> contactsCopy = new ArrayList<>(participantList);
          clearResults();
          // Old results are cleared and the server query starts before the local pass; both then
          // append to the same result list.
          searchServer(query, true);
          Utilities.searchQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
              String lowerQuery = query.trim().toLowerCase();
              // A query of only spaces publishes nothing.
              if (lowerQuery.length() == 0) {
                publishResults(new ArrayList<ChatMember>(), new ArrayList<CharSequence>());
                return;
              }
              // A transliterated query becomes a second search term only when it is non-empty and
              // differs from the query.
              String translitQuery = LocaleController.getInstance().getTranslitString(lowerQuery);
              if (lowerQuery.equals(translitQuery) || translitQuery.length() == 0) {
                translitQuery = null;
              }
              String[] searchTerms = new String[1 + (translitQuery != null ? 1 : 0)];
              searchTerms[0] = lowerQuery;
              if (translitQuery != null) {
                searchTerms[1] = translitQuery;
              }
              ArrayList<TLRPC.ChatMember> resultArray = new ArrayList<TLRPC.ChatMember>();
              ArrayList<CharSequence> resultArrayNames = new ArrayList<>();
              for (int i = 0, count = contactsCopy.size(); i < count; i++) {
                ChatMember part = contactsCopy.get(i);
                User user = getMessagesController().getUser(part.user_id);
                // Three sources are matched: display name, chat nickname, and the full-info name,
                // which stays empty until that info is cached.
                String[] source = new String[]{ContactsController.getUserDisplayName(user.first_name, user.last_name).toLowerCase(),
                    ChatObject.getMemberNickname(currentAccount, chatId,
                        user.id, false).toLowerCase(), ""};
                ApiTypes.UserFullInfo uf =
                    getMessagesController().getUserFullInfo(user.id);
                if (uf != null) {
                  source[2] = (uf.userNameInfo.getFirst_name() + uf.userNameInfo.getLast_name()).toLowerCase();
                }
                // The transliterated display name is kept only when it differs from all three
                // sources.
                String name = LocaleController.getInstance().getTranslitString(source[0]);
                if (source[0].equals(name)) {
                  name = null;
                }
                if (source[1].equals(name)) {
                  name = null;
                }
                if (source[2].equals(name)) {
                  name = null;
                }
                int found = 0;
                for (String searchTerm : searchTerms) {
                  // found = 1 for a prefix or word-start match on the display name or
                  // transliterated name, or a substring match on nickname or full-info name; found
                  // = 2 for a username substring. The first matching term wins. For example, "jo"
                  // matches "mary jones" by word start.
                  if (source[0].startsWith(searchTerm) || SearchUtils.matchesWordStart(" ", searchTerm, source[0])
                      || (!TextUtils.isEmpty(source[1]) && (source[1].startsWith(searchTerm) || source[1].contains(searchTerm)))
                      || (!TextUtils.isEmpty(source[2]) && (source[2].startsWith(searchTerm) || source[2].contains(searchTerm)))
                      || (name != null && (name.startsWith(searchTerm) || SearchUtils.matchesWordStart(" ", searchTerm, name)))) {
                    found = 1;
                  } else if (user.username != null && user.username.contains(searchTerm)) {
                    found = 2;
                  }
                  if (found != 0) {
                    if (found == 1) {
                      resultArrayNames.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, searchTerm));
                    } else {
                      resultArrayNames.add(AndroidUtilities.generateSearchName("@" + user.username, null, "@" + searchTerm));
                    }
                    resultArray.add(part);
                    break;
                  }
                }
                if (found == 0 && uf == null) {
                  // the full user info is not cached yet; it is fetched and matched asynchronously
                  matchUserName(user, searchTerms, part);
                }
              }
              publishResults(resultArray, resultArrayNames);
            }
          });
        }
      });
    }

    /**
     * Runs on the UI thread and always appends. The overlay is shown and redrawn only while the
     * search field has text, so answers that arrive after clearing do not reopen it.
     */
    private void publishResults(final ArrayList<TLRPC.ChatMember> objects , final ArrayList<CharSequence> names) {
      AndroidUtilities.runOnUIThread(new Runnable() {
        @Override
        public void run() {

          searchResult.addAll(objects);
          searchResultNames.addAll(names);
          if (searchView.getText().length() != 0) {
            searchContainer.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return searchResult.size();
    }

    @Override
    public int getItemViewType(int i) {
      return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      TLRPC.ChatMember part = getItemAt(position);
      User user = getMessagesController().getUser(part.user_id);
      String username = user.username;
      CharSequence name = searchResultNames.get(position);
      CharSequence username2 = null;
      if (name != null && username != null && username.length() > 0) {
        if (name.toString().startsWith("@" + username)) {
          username2 = name;
          name = null;
        }
      }
      ProfileUserCell cell = (ProfileUserCell) holder.itemView;
      if (part instanceof TLRPC.TL_chatChannelParticipant) {
        TLRPC.ChannelParticipant channelParticipant =
            ((TLRPC.TL_chatChannelParticipant) part).channelParticipant;
        if (channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
          cell.setRank(1);
        } else if (channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
          cell.setRank(2);
        } else {
          cell.setRank(0);
        }
      } else if (part instanceof TLRPC.TL_chatParticipantCreator) {
        cell.setRank(1);
      } else if (chat.admins_enabled && part instanceof TLRPC.TL_chatParticipantAdmin) {
        cell.setRank(2);
      } else {
        cell.setRank(0);
      }
      cell.setTag(position);
      cell.setUser(user, name, username2, 0, true);
      if (!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount, chatId, user.id, true))) {
        cell.setNickname(ChatObject.getMemberNickname(currentAccount, chatId, user.id, true));
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = new ProfileUserCell(Context, 0, 0, true, false);
      view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
      return new RecyclerListView.ListHolder(view);
    }

  }

  /**
   * Receives the user tapped in type 3, just before the fragment closes.
   */
  public interface UserSelectionListener {
    void onUserSelected(User user);
  }

  /**
   * Returns false, and shows no menu, for the own account, when the account may not edit this
   * member, or when no menu item applies. Otherwise it shows a dialog whose items and parallel
   * action codes go to onGroupMemberAction.
   */
  private boolean showMemberMenu(final ChatMember part, boolean isSearch) {
    boolean canEdit = false;
    final int user_id = part.user_id;
    ChannelParticipant channelParticipant = null;
    // In a channel, regular and banned members are always editable. Admins and the creator are
    // editable only with can_edit when the own account is not creator, and always when it is
    // creator.
    if (ChatObject.isChannel(chat)) {
      channelParticipant = ((TLRPC.TL_chatChannelParticipant) part).channelParticipant;
      if (part.user_id == getUserConfig().getClientUserId()) {
        return false;
      }
      if (channelParticipant instanceof TLRPC.TL_channelParticipant ||
          channelParticipant instanceof TLRPC.TL_channelParticipantBanned) {
        canEdit = true;
      } else if (!chat.creator && (channelParticipant instanceof TLRPC.TL_channelParticipantAdmin ||
          channelParticipant instanceof TLRPC.TL_channelParticipantCreator)) {
        if (channelParticipant.can_edit) {
          canEdit = true;
        }
      } else {
        canEdit = true;
      }
    } else {
      // In a plain group the own account is never editable. A non-creator may edit only plain
      // members, and only when it is an admin with admins_enabled or invited that member.
      if (part.user_id == getUserConfig().getClientUserId() || !chat.creator && !(part instanceof TLRPC
          .TL_chatParticipant && (chat.admin && chat.admins_enabled || part.inviter_id == getUserConfig().getClientUserId()))) {
      } else {
        canEdit = true;
      }
    }
    if (!canEdit) {
      return false;
    }
    final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
    final ArrayList<CharSequence> items = new ArrayList<>();
    final ArrayList<Integer> actions = new ArrayList<>();
    // In a megagroup, action 0 opens the admin editor, 1 opens the rights editor, and 2 removes
    // the member; service ids get no removal items.
    if (chat.megagroup) {
      if (ChatObject.canAddAdmins(chat) && canEdit) {
        MenuItemHelper.addItem("SetAsAdmin", R.string.SetAsAdmin, items, 0, actions);
      }
      if (chat.creator && user_id == UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUserId()) {
      } else if (ChatObject.canBlockUsers(chat) && canEdit) {
        if (UserObjectUtils.isServiceId(part.user_id)) {
        } else {
          items.add(LocaleController.getString("KickFromSupergroup",
              R.string.KickFromSupergroup));
          actions.add(1);
          items.add(LocaleController.getString("KickFromGroup", R.string.KickFromGroup));
          actions.add(2);
        }
      }
    } else {
      // Outside megagroups only removal (action 2) is offered; the label depends on the sign of
      // chatId.
      if (chatId > 0) {
        items.add(LocaleController.getString("KickFromGroup", R.string.KickFromGroup));
      } else {
        items.add(LocaleController.getString("KickFromBroadcast", R.string.KickFromBroadcast));
      }
      actions.add(2);
    }
    if (items.isEmpty()) {
      return false;
    }
    final ChannelParticipant channelParticipantFinal2 = channelParticipant;
    final boolean isSearch1 = isSearch;
    builder.setItems(items.
            toArray(new CharSequence[items.size()]),
        (dialog, which) -> onGroupMemberAction(actions, user_id, isSearch1,
            channelParticipantFinal2,
            part, dialog, which));
    builder.setCancelable(true);
    showDialog(builder.create());
    return true;
  }

  /**
   * which indexes the parallel actions list. Action 2 removes the member on the server and
   * locally, action 0 opens AdminRightsDialog, and any other action opens ChatRightsEditFragment,
   * whose result goes to applyGroupMemberRights.
   */
  private void onGroupMemberAction(ArrayList actions, int user_id, boolean isSearch, ChannelParticipant channelParticipantFinal, ChatMember part, DialogInterface dialog, int which) {
    if ((Integer) actions.get(which) == 2) {
      getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser
          (user_id),
          chatInfo);
      boolean removed = false;
      // A search-hit removal deletes the entry from both parallel result lists.
      if (isSearch) {
        for (int a = 0; a < searchAdapter.searchResult.size(); a++) {
          TLRPC.ChatMember p = searchAdapter.searchResult.get(a);
          if (p.user_id == user_id) {
            searchAdapter.searchResult.remove(a);
            searchAdapter.searchResultNames.remove(a);
            removed = true;
            break;
          }
        }
        searchAdapter.notifyDataSetChanged();
      } else {
        // Removes the member from chatInfo and lowers participants_count; updateMembers then
        // rebuilds visibleIndexes and participantList from the changed list.
        for (int a = 0; a < participantList.size(); a++) {
          TLRPC.ChatMember p = chatInfo.participants.participants.get(a);
          if (p.user_id == user_id) {
            chatInfo.participants_count--;
            chatInfo.participants.participants.remove(a);
            visibleIndexes.remove(a);
            removed = true;
            break;
          }
        }
      }
      if (removed) {
        updateMembers();
      }
    } else if ((Integer) actions.get(which) == 0) {
      // Actions 0 and 1 are only offered in megagroups, where the participant is a channel
      // wrapper, so channelParticipantFinal is set on these paths.
      AdminRightsDialog dialog1 = new AdminRightsDialog(user_id,
          chatId, channelParticipantFinal.admin_rights, channelParticipantFinal.banned_rights,
          channelParticipantFinal.rank, false, (Integer) actions.get(which), true);
      dialog1.setDelegate(new ChannelRightsCallback(this, channelParticipantFinal, actions, which, part));
      presentFragment(dialog1);
    } else {
      ChatRightsEditFragment fragment = new ChatRightsEditFragment(currentAccount,
          channelParticipantFinal.user_id, chatId, channelParticipantFinal.admin_rights,
          channelParticipantFinal.banned_rights, chatInfo.defaultBannedRight,
          (Integer) actions.get(which), true, false);
      fragment.setDelegate((rights, rightsAdmin, rightsBanned) -> applyGroupMemberRights(channelParticipantFinal, actions, which, user_id, rights, rightsAdmin, rightsBanned));
      presentFragment(fragment);
    }
  }

  /**
   * Stores the returned rights on the participant. For action 1 in a megagroup, when the editor
   * reports rights 0, the member is removed from chatInfo and chatInfoDidLoad is posted so every
   * observer, this fragment included, rebuilds.
   */
  private void applyGroupMemberRights(TLRPC.ChannelParticipant channelParticipantFinal, ArrayList actions, int which, final int user_id,
                                      int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned) {
    channelParticipantFinal.admin_rights = rightsAdmin;
    channelParticipantFinal.banned_rights = rightsBanned;
    if ((Integer) actions.get(which) == 1 && rights == 0 && chat.megagroup
        && chatInfo != null && chatInfo.participants != null) {
      boolean modified = false;
      for (int a = 0; a < chatInfo.participants.participants.size(); a++) {
        TLRPC.TL_chatChannelParticipant p = (TLRPC.TL_chatChannelParticipant) chatInfo.participants.participants.get(a);
        if (p.channelParticipant.user_id == user_id) {
          chatInfo.participants_count--;
          chatInfo.participants.participants.remove(a);
          modified = true;
          break;
        }
      }
      // After the first loop, a second pass removes one more entry with the same user id, if any.
      if (chatInfo != null && chatInfo.participants != null) {
        for (int a = 0; a < chatInfo.participants.participants.size(); a++) {
          if (chatInfo.participants.participants.get(a).user_id == user_id) {
            chatInfo.participants.participants.remove(a);
            modified = true;
            break;
          }
        }
      }
      if (modified) {
        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatInfo, 0, true, null);
      }
    }
  }

  private boolean showChannelMemberMenu(TLRPC.TL_chatChannelParticipant part, ChannelParticipant channelParticipant, boolean isSearch) {
    if (part == null && channelParticipant == null) {
      return false;
    }
    final int user_id;
    int myId = getUserConfig().getClientUserId();
    ChannelParticipant channelParticipantLocal;
    TLRPC.TL_chatChannelParticipant part2;
    if (channelParticipant != null) {
      user_id = channelParticipant.user_id;
      if (myId == user_id) {
        return false;
      }
      part2 = (TLRPC.TL_chatChannelParticipant) participantsById.get(user_id);
      channelParticipantLocal = part2 != null ? part2.channelParticipant : channelParticipant;
    } else {
      if (part.user_id == getUserConfig().getClientUserId()) {
        return false;
      }
      user_id = part.user_id;
      channelParticipantLocal = part.channelParticipant;
      part2 = part;
    }
    getMessagesController().getUser(user_id);
    final boolean canEdit = channelParticipantLocal instanceof TLRPC.TL_channelParticipant ||
        channelParticipantLocal instanceof TLRPC.TL_channelParticipantBanned;
    boolean canEditAdmin = channelParticipantLocal instanceof TLRPC.TL_channelParticipantAdmin ||
        channelParticipantLocal instanceof TLRPC.TL_channelParticipantCreator;
    boolean canEditFinal = !canEditAdmin || channelParticipantLocal.can_edit;
    ArrayList<CharSequence> items = new ArrayList<>();
    ArrayList<Integer> actions = new ArrayList<>();
    if (canEdit && ChatObject.canAddAdmins(chat)) {
      MenuItemHelper.addItem("SetAsAdmin", R.string.SetAsAdmin, items, 0, actions);
    }
    if (ChatObject.canBlockUsers(chat) && canEditFinal) {
      if (chat.megagroup) {
        items.add(LocaleController.getString("KickFromSupergroup",
            R.string.KickFromSupergroup));
        actions.add(1);
        items.add(LocaleController.getString("KickFromGroup", R.string.KickFromGroup));
        actions.add(2);
      } else {
        MenuItemHelper.addItem("ChannelRemoveUser", R.string.ChannelRemoveUser, items,
            2, actions);
      }
    }
    if (items.isEmpty()) {
      return false;
    }
    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
    builder.setItems(items.
            toArray(new CharSequence[items.size()]),
        (dialog, which) -> onChannelMemberAction(actions, user_id,
            isSearch, channelParticipantLocal,
            part2, dialog, which));
    showDialog(builder.create());
    return true;
  }

  private void onChannelMemberAction(ArrayList actions, int user_id, boolean isSearch, ChannelParticipant channelParticipantFinal, TLRPC.TL_chatChannelParticipant part2, DialogInterface dialog, int which) {
    if ((Integer) actions.get(which) == 2) {
      getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser
          (user_id),
          chatInfo);
      boolean removed = false;
      if (isSearch) {
        for (int a = 0; a < searchAdapter.searchResult.size(); a++) {
          TLRPC.TL_chatChannelParticipant p = (TLRPC.TL_chatChannelParticipant) searchAdapter.searchResult.get(a);
          if (p.channelParticipant.user_id == user_id) {
            searchAdapter.searchResult.remove(a);
            searchAdapter.searchResultNames.remove(a);
            removed = true;
            break;
          }
        }
        searchAdapter.notifyDataSetChanged();
      } else {
        for (int a = 0; a < participantList.size(); a++) {
          TLRPC.TL_chatChannelParticipant p = (TLRPC
              .TL_chatChannelParticipant) chatInfo.participants.participants.get(a);
          if (p.channelParticipant.user_id == user_id) {
            chatInfo.participants_count--;
            chatInfo.participants.participants.remove(a);
            visibleIndexes.remove(a);
            removed = true;
            break;
          }
        }
      }
      if (removed) {
        updateMembers();
      }
    } else if ((Integer) actions.get(which) == 0) {
      AdminRightsDialog dialog1 = new AdminRightsDialog(channelParticipantFinal.user_id, chatId,
          channelParticipantFinal.admin_rights, channelParticipantFinal.banned_rights,
          (Integer) actions.get(which), true);
      dialog1.setDelegate(new GroupRightsCallback(this, channelParticipantFinal, actions, which, part2));
      presentFragment(dialog1);
    } else {
      ChatRightsEditFragment fragment1 = new ChatRightsEditFragment(currentAccount, channelParticipantFinal.user_id, chatId,
          channelParticipantFinal.admin_rights, channelParticipantFinal.banned_rights,
          chatInfo.defaultBannedRight, (Integer) actions.get(which), true, false);
      fragment1.setDelegate((rights, rightsAdmin, rightsBanned) -> applyChannelMemberRights(channelParticipantFinal, actions, which, user_id, rights, rightsAdmin, rightsBanned));
      presentFragment(fragment1);
    }

  }

  private void applyChannelMemberRights(TLRPC.ChannelParticipant channelParticipantFinal, ArrayList actions, int which, final int user_id,
                                        int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned) {
    channelParticipantFinal.admin_rights = rightsAdmin;
    channelParticipantFinal.banned_rights = rightsBanned;
    if ((Integer) actions.get(which) == 1 && rights == 0 && chat.megagroup && chatInfo != null && chatInfo.participants != null) {
      boolean removed = false;
      for (int a = 0; a < chatInfo.participants.participants.size(); a++) {
        TLRPC.TL_chatChannelParticipant p = (TLRPC.TL_chatChannelParticipant) chatInfo.participants.participants.get(a);
        if (p.channelParticipant.user_id == user_id) {
          chatInfo.participants_count--;
          chatInfo.participants.participants.remove(a);
          removed = true;
          break;
        }
      }
      if (chatInfo != null && chatInfo.participants != null) {
        for (int a = 0; a < chatInfo.participants.participants.size(); a++) {
          if (chatInfo.participants.participants.get(a).user_id != user_id) {
            continue;
          }
          chatInfo.participants.participants.remove(a);
          removed = true;
          break;
        }
      }
      if (removed) {
        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatInfo, 0, true, null);
      }
    }
  }

  private void onTransferConfirm(DialogInterface dialog, int which) {
    transferCreator();
  }

  /** OK of the transfer prompt (ActionClickListener): the group goes to the member picked. */
  void onDialogConfirm() {
    transferCreator();
  }


  private void onDismissClick(DialogInterface dialog, int which) {
    dismissCurrentDialog();
  }

  /**
   * Only member rows and the add-member row react; the own account and empty rows are ignored. The
   * action follows chatType: profile, creator-transfer prompt, rights editor, or delegate.
   */
  private void onMemberClick(View view, int position) {
    if (position >= firstMemberPosition && position < endPosition) {
      TLRPC.ChatMember part = membersAdapter.getMemberAt(position);
      if (part == null) {
        return;
      }
      int user_id = part.user_id;
      if (user_id == getUserConfig().getClientUserId()) {
        return;
      }
      User user = getMessagesController().getUser(user_id);
      selectedUser = user;
      if (chatType == 0) {
        Bundle args = new Bundle();
        if (ChatObject.isMegagroup(chat)
            && !ChatObject.hasAdminRights(chat) && !getUserConfig().isContact
            (getMessagesController().getUser(user_id))) {
          args.putBoolean("privateBanned", true);
          args.putInt("chat_id", chat.id);
        }
        args.putInt("user_id", user_id);
        NearbyManager.Companion.recordOperation(user_id, 6, chatId);
        ProfileNavigator.openProfileInLayout(getParentLayout(), args);

      } else if (chatType == 1) {
        showTransferHint(UserObjectUtils.getFullName(user));
      } else if (chatType == 2) {
        // Maps the row through visibleIndexes to the participant in chatInfo, and casts it as a
        // channel wrapper for the rights editor.
        showRightsEditor(!visibleIndexes.isEmpty() ? (TLRPC.TL_chatChannelParticipant) chatInfo.participants.participants.get(visibleIndexes.get(position - firstMemberPosition)) :
            (TLRPC.TL_chatChannelParticipant) chatInfo.participants.participants.get(position - firstMemberPosition),
            null, false);
      } else if (chatType == 3) {
        if (delegate != null) {
          delegate.onUserSelected(user);
          finishFragment();
        }
      }
    } else if (position == addMemberPosition) {
      openAddMembers();
    }
  }

  private boolean onMemberLongClick(View view, int position) {
    // Long press only works in the plain member list (type 0). Header rows lie below
    // firstMemberPosition, and out-of-range rows return false.
    if (position >= firstMemberPosition && chatType == 0) {
      if (getParentActivity() == null) {
        return false;
      }
      TLRPC.ChatMember part;
      if (!visibleIndexes.isEmpty()) {
        final int realPosition = position - firstMemberPosition;
        if (realPosition < 0 || realPosition >= visibleIndexes.size()) {
          return false;
        }
        final int index = visibleIndexes.get(realPosition);
        if (index < 0 || index >= chatInfo.participants.participants.size()) {
          return false;
        }
        part = chatInfo.participants.participants.get(index);
      } else {
        part = chatInfo.participants.participants.get(position - firstMemberPosition);
      }
      return showMemberMenu(part, false);
    }
    return false;
  }

  /**
   * Asks for the account password first. With its hash, it shows the loading dialog and sends
   * editChatCreator for selectedUser; the outcome arrives as transferCreatorSuccess or
   * transferCreatorFailed.
   */
  private void transferCreator() {
    TwoStepPasswordFragment fragment = new TwoStepPasswordFragment(0);
    fragment.setDelegate(new TwoStepPasswordFragment.PasswordHashCallback() {
      @Override
      public void onPasswordHash(final byte[] currentPasswordHash) {
        AndroidUtilities.runOnUIThread(new Runnable() {
          @Override
          public void run() {
            loadingDialog.show();
          }
        });
        TLRPC.Channel ch = getMessagesController().getInputChannelForChat(chat);
        InputUserLike user = new TLRPC.TL_inputUser();
        if (selectedUser == null) {
          return;
        }
        user.user_id = selectedUser.id;
        user.access_hash = selectedUser.access_hash;
        getMessagesController().editChatCreator(ch, user, currentPasswordHash);
      }
    });
    presentFragment(fragment);
  }

  /**
   * Setting searchActive before updatePositions hides the add-member row while searching.
   */
  private void enterSearchMode() {
    searchView.showSearch(true);
    searchActive = true;
    actionBar.hideForSearch(true);
    updatePositions();
    if (membersAdapter != null) {
      membersAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Leaving search hides the overlay and restores the add-member row through updatePositions.
   */
  private void exitSearchMode() {
    searchView.showLabel(true);
    actionBar.restoreAfterSearch(true);
    searchActive = false;
    searchContainer.setVisibility(View.GONE);
    updatePositions();
    if (membersAdapter != null) {
      membersAdapter.notifyDataSetChanged();
    }
  }

  private void onSearchClick(View v) {
    if (!searchView.isSearchMode()) {
      enterSearchMode();
    }
  }

  /**
   * Prefers the member's chat nickname over the given name. Confirming goes through
   * ActionClickListener to onDialogConfirm, which starts the transfer.
   */
  private void showTransferHint(String name) {
    String alertName = "";

    if (!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount, chatId, selectedUser.id,
        true))) {
      alertName = ChatObject.getMemberNickname(currentAccount, chatId, selectedUser.id, true);
    } else {
      alertName = name;
    }

    showConfirmDialog(
        String.format(LocaleController.getString("TransferHint", R.string.TransferHint),
            alertName),
        LocaleController.getString("OK", R.string.OK), new ActionClickListener(this),
        LocaleController.getString("Cancel", R.string.Cancel), this::onDismissClick);
  }

  /**
   * Given a bare ChannelParticipant, uses the cached wrapper from participantsById when there is
   * one. The own account is ignored. The editor opens with action type 1, and its result goes to
   * applyChannelRightsResult.
   */
  private void showRightsEditor(TLRPC.TL_chatChannelParticipant participant, ChannelParticipant channelParticipant, boolean isNoForget) {
    if (participant == null && channelParticipant == null) {
      return;
    }
    final int user_id;
    int myId = getUserConfig().getClientUserId();
    ChannelParticipant channelParticipantLocal;

    if (channelParticipant != null) {
      user_id = channelParticipant.user_id;
      if (myId == user_id) {
        return;
      }
      TLRPC.TL_chatChannelParticipant part2 = (TLRPC.TL_chatChannelParticipant)
          participantsById.get(user_id);
      channelParticipantLocal = part2 != null ? part2.channelParticipant : channelParticipant;
    } else {
      if (participant.user_id == getUserConfig().getClientUserId()) {
        return;
      }
      user_id = participant.user_id;
      channelParticipantLocal = participant.channelParticipant;
    }
    getMessagesController().getUser(user_id);

    ChatRightsEditFragment fragment = new ChatRightsEditFragment(currentAccount,
        channelParticipantLocal.user_id, chatId, channelParticipantLocal.admin_rights,
        channelParticipantLocal.banned_rights, chatInfo.defaultBannedRight,
        (Integer) 1, true, true);
    fragment.setDelegate((rights, rightsAdmin, rightsBanned)
        -> applyChannelRightsResult(channelParticipantLocal, user_id, rights, rightsAdmin, rightsBanned));
    presentFragment(fragment);
  }

  private void applyChannelRightsResult(ChannelParticipant channelParticipantLocal, int user_id, int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned) {
    channelParticipantLocal.admin_rights = rightsAdmin;
    channelParticipantLocal.banned_rights = rightsBanned;
    // A result of 0 in a megagroup removes the member from chatInfo: the first loop lowers
    // participants_count, and the second removes one more entry with the same id, if any.
    if (rights == 0 && chat.megagroup && chatInfo != null && chatInfo.participants != null) {
      boolean removed = false;
      for (int a = 0; a < chatInfo.participants.participants.size(); a++) {
        TLRPC.TL_chatChannelParticipant p =
            (TLRPC.TL_chatChannelParticipant) chatInfo.participants.participants.get(a);
        if (p.channelParticipant.user_id == user_id) {
          chatInfo.participants_count--;
          chatInfo.participants.participants.remove(a);
          removed = true;
          break;
        }
      }
      if (chatInfo != null && chatInfo.participants != null) {
        for (int a = 0; a < chatInfo.participants.participants.size(); a++) {
          if (chatInfo.participants.participants.get(a).user_id != user_id) {
            continue;
          }
          chatInfo.participants.participants.remove(a);
          removed = true;
          break;
        }
      }
      if (removed) {
        // This fragment receives its own update too, which rebuilds and redraws the member list.
        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatInfo, 0, true, null);
      }
    }
  }

  /**
   * Opens the contact picker with the shown member ids. When sync history is already settled (flag
   * 0x40 on the chat, or a public megagroup with visible history and pre_history_day other than
   * -1), picked users are added directly; otherwise GroupMsgSyncActivity asks first.
   */
  private void openAddMembers() {
    // True only for public megagroups; it also decides which tip the history screen shows.
    boolean isChannel =
        ChatObject.isPublic(chat) && ChatObject.isMegagroup(chat);
    ArrayList<Integer> contacts = getVisibleUserIds();
    Bundle args = new Bundle();
    args.putInt("chatType", 4);
    args.putInt("chatId", chatId);
    args.putIntegerArrayList("ids", contacts);
    args.putBoolean("addToGroup", true);
    // Only one user may be picked unless the chat is a channel.
    args.putBoolean("singleSelect", !ChatObject.isChannel(chat));
    if (ChatObject.canSyncHistory(chat, chatInfo)) {
      args.putBoolean("checkMessasgeSync", true);
    } else {
      args.putBoolean("checkMessasgeSync", false);
    }
    GroupCreateActivity fragment =  new GroupCreateActivity(args);
    boolean finalIsChannel = isChannel;
    fragment.setMessageSyncDelegate(new GroupCreateActivity.MessageSyncDelegate() {
      @Override
      public void onMessageSyncRequested(ArrayList<Integer> ids, boolean enter, ChatFull chatFull) {
        if ((chat.flags & 0x00000040) != 0
            || (finalIsChannel && !chatInfo.hidden_prehistory &&
            chatInfo.pre_history_day != -1)) {
          ArrayList<TLRPC.InputUser> usersToAdd = new ArrayList<>();
          if (ids != null && ids.size() != 0) {
            for (int a = 0; a < ids.size(); a++) {
              int uid = ids.get(a);
              User user = getMessagesController().getUser(uid);
              usersToAdd.add(getMessagesController().getInputUser(user));
            }
            if (loadingDialog != null) {
              loadingDialog.show();
            }
          }
          User invitedUser = null;
          // For plain groups the first picked user is also passed as the invited user.
          if (!ChatObject.isChannel(chat) && ids != null && !ids.isEmpty()) {
            invitedUser = getMessagesController().getUser(ids.get(0));
          }
          getMessagesController().addUsersToChat(chatId, invitedUser, usersToAdd,
              chatInfo, 0, null, enter, ChatMembersFragment.this, 0);
        } else {
          Bundle tips = new Bundle();
          if (finalIsChannel) {
            tips.putInt("tip_show_for", 1);
          } else {
            tips.putInt("tip_show_for", 2);
          }
          GroupMsgSyncActivity tipsFragment = new GroupMsgSyncActivity(tips);
          tipsFragment.setCallback(new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
              // args[0] is the history choice, where -1 disables it and hides prehistory, and
              // args[1] is divided by 1000 before being stored as pre_history_date and sent. The
              // picker is closed after 200 ms whether or not a choice came back.
              if (args.length > 1) {
                int enb = (Integer) args[0];
                final boolean enable = enb == -1 ? false : true;
                long day = (long) args[1];
                if (chatInfo != null) {
                  chatInfo.hidden_prehistory = !enable;
                  chatInfo.pre_history_day = enb;
                  chatInfo.pre_history_date = (int) (day / 1000);
                }
                ArrayList<TLRPC.InputUser> usersToAdd = new ArrayList<>();
                if (ids != null && ids.size() != 0) {
                  for (int a = 0; a < ids.size(); a++) {
                    int uid = ids.get(a);
                    User user = getMessagesController().getUser(uid);
                    usersToAdd.add(getMessagesController().getInputUser(user));
                  }
                  if (loadingDialog != null) {
                    loadingDialog.show();
                  }
                }
                User invitedUser = null;
                if (!ChatObject.isChannel(chat) && ids != null && !ids.isEmpty()) {
                  invitedUser = getMessagesController().getUser(ids.get(0));
                }
                getMessagesController().addUsersToChatWithHistory(chatId, usersToAdd, enb, (int) (day / 1000), ChatMembersFragment.this, null);
              }
              AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                  fragment.finishFragment();
                }
              }, 200);
            }
          });
          presentFragment(tipsFragment);
        }
      }
    });
    presentFragment(fragment);
  }

  private void cacheParticipants() {
    if (chatInfo instanceof ChannelFull && chatInfo.participants != null) {
      for (int a = 0; a < chatInfo.participants.participants.size(); a++) {
        ChatMember part = chatInfo.participants.participants.get(a);
        participantsById.put(part.user_id, part);
      }
      participantList = new ArrayList<>(chatInfo.participants.participants);
    }
  }

  private ArrayList<Integer> collectVisibleIds() {
    ArrayList<Integer> ids = new ArrayList<>();
    for (int a = 0; a < participantList.size(); a++) {
      ChatMember part = participantList.get(a);
      ids.add(part.user_id);
    }
    return ids;
  }

  private ArrayList<Integer> getParticipantIds() {
    return participantIds;
  }

  /**
   * Falls back to participantIds when no shown members are loaded.
   */
  private ArrayList<Integer> getVisibleUserIds() {
    if (participantList.size() > 0) {
      return collectVisibleIds();
    } else {
      return getParticipantIds();
    }
  }

  private void loadMembers(boolean firstOrCache) {
    loadParticipants(firstOrCache, firstOrCache);
  }

  /**
   * Does nothing while a load or server search is pending or chatInfo is null. ifNeed requests the
   * admin page, whose reply then starts the regular-member request. Paging passes false for both,
   * so the offset is the number of cached users; for example, 200 cached means offset 200.
   */
  final void loadParticipants(final boolean reload, final boolean ifNeed) {
    if (loading
        || (participantsById == null && ifNeed) || chatInfo == null) {
      return;
    }
    loading = true;

    // A reload of an already filled cache is applied 300 ms later; other replies are applied at
    // once.
    final int awaitDelay = !participantsById.isEmpty() && reload && ifNeed ? 300 : 0;
    TLRPC.TL_channelParticipantsRequest req = new TLRPC.TL_channelParticipantsRequest();
    req.channel = getMessagesController().getInputChannel(chatId);
    req.filter = ifNeed ? new TLRPC.TL_channelParticipantsAdmins() :
        new TLRPC.TL_channelParticipantsDefault();
    req.offset = (!ifNeed && !reload) ? participantsById.size() : 0;
    req.limit = 200;
    int reqId = getConnectionsManager().sendRequest(req, new MembersLoadCallback(this, ifNeed, reload, awaitDelay));
    // The request is bound to this fragment's classGuid.
    getConnectionsManager().bindRequestToGuid(reqId, classGuid);
  }

  /**
   * Reads the own account's banned rights from its loaded channel entry; gives null until that
   * entry is loaded, or for non-channel entries. updatePositions passes it to canAddUsers.
   */
  private TLRPC.ChatBannedRights getMyBannedRights() {
    if (participantsById != null) {
      TLRPC.ChatMember p = participantsById.get(getUserConfig().getClientUserId());
      if (p instanceof TLRPC.TL_chatChannelParticipant) {
        ChannelParticipant participant = ((TLRPC.TL_chatChannelParticipant) p).channelParticipant;
        if (participant != null) {
          return participant.banned_rights;
        }
      }
    }
    return null;
  }
}
