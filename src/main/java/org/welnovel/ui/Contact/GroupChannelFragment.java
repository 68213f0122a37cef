/*
 * Shows the current account's groups, with channels left out, in one list with four tabs (all,
 * created, joined, managed), a search mode and a swipe-out delete-and-exit button on each row.
 * setupContentView starts loading. The cached list is read on a background thread, sorted into the
 * four lists on the UI thread and shown. A network fetch then replaces both the cache and the
 * lists. The inner adapter copies the selected tab's list into its own chatList and adds a count
 * footer row; in search mode it shows matches from allChats, found on the search queue, instead. A
 * creator who deletes a group goes first through a password-state request, which leads either to
 * the member list for a transfer or to a prompt to enable verification.
 */
package org.welnovel.ui.Contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.PhotoMerger;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TLRPC.AccountPassword;
import org.welnovel.tgnet.TLRPC.AccountPasswordWithRecovery;
import org.welnovel.tgnet.TLRPC.Chat;
import org.welnovel.tgnet.TLRPC.ChatFull;
import org.welnovel.tgnet.TLRPC.FileLocation;
import org.welnovel.tgnet.TLRPC.User;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.CreateGroupIntroFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.chat.ChatMembersFragment;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.myviews.slidelayout.MenuItemView;
import org.welnovel.ui.myviews.slidelayout.SlideLayout;
import org.welnovel.ui.myviews.slidelayout.SlideManager;
import org.welnovel.ui.SearchUtils;
import org.welnovel.tgnet.ApiTypes;

public class GroupChannelFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	
	private RadioGroup tapGroup;
	private RelativeLayout tapLayout;
	private RelativeLayout contentLayout;
	private View dividerLine;
	private RecyclerListView listView;
	private TextView emptyTextView;
	private LottieLoadingDialog progressDialog;
	private SearchView searchView;
	
	private GroupChannelAdapter groupAdapter;
	private SlideManager slideHelper;
	private boolean isLoading;//不能重复请求网络数据 防止多个相同菊花同时出现
	private boolean isDirty = false;
	/**
	 * Holds the password-state response from the latest check in requestDeleteGroup;
	 * onTransferCheckResult replaces its new_salt with a longer copy.
	 */
	private TLRPC.AccountPassword fullChatInfo;
	private LoadingView loadingView;
	private int requestId;
	/**
	 * Only classifyChats fills these four lists, on the UI thread. Each kept chat goes into
	 * allChats and into exactly one of the other three.
	 */
	private ArrayList<Chat> allChats = new ArrayList<>();//所有的群
	private ArrayList<Chat> myChats = new ArrayList<>();//我创建的群
	private ArrayList<Chat> joinedChats = new ArrayList<>();//我加入的群
	private ArrayList<Chat> managedChats = new ArrayList<>();//我管理的群
	
	@Override
	public boolean onFragmentCreate() {
		// This observer is removed again in onFragmentDestroy, so a group disbanded or left on a screen above reloads the list.
		getNotificationCenter().addObserver(this, NotificationCenter.groupsNeedReload);
		getMessagesController().loadGroups(1, true);

		return true;
	}
	
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		getNotificationCenter().removeObserver(this, NotificationCenter.groupsNeedReload);
	}
	
	@Override
	public View createView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		actionBar.setTitle(LocaleController.getString("GroupsAndChannels", R.string.GroupsAndChannels));
		actionBar.setBackButtonImage(Theme.actionBarBackIcon);
		actionBar.applyDefaultStyle();
		// Menu item ID 1 is this add button, handled below; ID -1 is the back arrow.
		actionBar.createMenu().addItem(1, R.drawable.ic_add);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(final int id) {
				// While searching, the back arrow only leaves search mode, so closing the screen
				// from search takes two presses.
				if (id == -1) {
					if (groupAdapter.isSearching) {
						exitSearchMode();
					} else {
						finishFragment();
					}
				} else if (id == 1) {
				 	presentFragment(new CreateGroupIntroFragment());
				}
			}
		});
		searchView = new SearchView(context);
		searchView.setHint(LocaleController.getString("SearchGroups", R.string.SearchGroups));
		searchView.setTextSize3(13);
		searchView.setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff1c1c1e" : "#fff7f7f7"));
		// The search bar is 58dp tall; setupContentView gives the tab and list layout a matching
		// 58dp top margin so it sits below the bar.
		frameLayout.addView(searchView, new FrameLayout.LayoutParams(-1, AndroidUtilities.dp(58)));
		// Created here but not shown. loadLocalGroups shows it only when the cache is empty, and
		// the field is set to null once it is dismissed so updateEmptyView can tell that loading
		// is over.
		progressDialog = new LottieLoadingDialog(getParentActivity());
		progressDialog.setCancelOnBack(false);
		
		loadingView = new LoadingView(context);
		loadingView.hide();
		frameLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		// setupContentView also starts the cache and network loads, whose callbacks use the
		// tapGroup and groupAdapter it creates.
		setupContentView(frameLayout, context);
		searchView.setCallback(new SearchView.SearchListener() {
			@Override
			public void onQueryChanged(String text) {
				groupAdapter.scheduleSearch(text);
			}

			@Override
			public void onCancel() {
				// Cancel with text in the field only clears the text; cancel on an empty field
				// leaves search mode.
				if(TextUtils.isEmpty(searchView.getEditText().getText().toString())) {
					exitSearchMode();
				}else{
					searchView.getEditText().setText("");
				}
			}
		});
		searchView.setOnClickListener(this::onSearchViewClick);
		fragmentView = frameLayout;
		return frameLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getMessagesController().groupsChanged) {
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 搜索框点击事件
	 */
	private void onSearchViewClick(View view) {
		// This guard stops repeated taps from entering search mode again. It hides the tabs,
		// divider and empty text, then clears the results so the list stays empty until the first
		// query matches.
		if (!searchView.isSearchMode()) {
			emptyTextView.setVisibility(View.GONE);
			tapLayout.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
			groupAdapter.isSearching = true;
			searchView.showSearch();
			groupAdapter.updateSearchResults(new ArrayList<>(),new ArrayList<>());
		}
	}
	
	/**
	 * 列表item点击事件
	 */
	private void onItemClick(View view, int position) {
		// getChat returns null for the footer row and for out-of-range positions, and openGroup
		// ignores null, so tapping the count footer does nothing.
		Chat chat = groupAdapter.getChat(position);
		openGroup(chat);
	}
	
	/**
	 * 执行转让的请求返回时的方法
	 *
	 * @param error 网络请求错误信息
	 */
	private void onTransferCheckResult(TLRPC.TL_error error, TlObject response, Chat chat, ChatFull chatFull) {
		// Hidden first so the spinner goes away on success and on error alike; an error does
		// nothing more.
		loadingView.hide();
		if (error == null) {
			try {
				// Any other response type throws here and ends in the catch below, so the screen
				// stays as it is.
				fullChatInfo = (AccountPassword)response;
				byte[] new_salt = fullChatInfo.new_salt;
				// Builds a salt 8 bytes longer than the server's. A 16-byte new_salt becomes 24
				// bytes: all 24 are filled at random, then the first 16 are copied back from
				// new_salt and the last 8 stay random.
				byte[] salt = new byte[(new_salt.length + 8)];
				Utilities.random.nextBytes(salt);
				System.arraycopy(new_salt, 0, salt, 0, new_salt.length);
				fullChatInfo.new_salt = salt;
				fullChatInfo.email_unconfirmed_pattern.length();
				// Only an AccountPasswordWithRecovery with has_recovery set goes on to the member
				// list. That list opens with type 1 and the transfer-and-delete flag. Every other
				// state asks the user to enable verification first.
				if (fullChatInfo instanceof AccountPasswordWithRecovery && fullChatInfo.has_recovery) {
					Bundle args = new Bundle();
					args.putInt("chat_id", chat.id);
					args.putInt("type", 1);
					args.putBoolean("istransferAndDelete", true);
					ChatMembersFragment fragment = new ChatMembersFragment(args);
					fragment.setChatInfo(chatFull);
					presentFragment(fragment);
				} else {
					String dec = LocaleController.getString("TransferGroupHint", R.string.TransferGroupHint);
					// Confirm opens the two-step password screen and cancel dismisses the dialog,
					// through the two listener classes in this package.
					showConfirmDialog(dec,LocaleController.getString("EnableVerification", R.string.EnableVerification), new TransferConfirmListener(GroupChannelFragment.this), LocaleController.getString("", R.string.Cancel), new TransferCancelListener(GroupChannelFragment.this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 执行转让的请求返回时的方法
	 *
	 * @param error 网络请求错误信息
	 */
	private void onTransferResponse(Chat chat, ChatFull chatFull, TlObject response, TLRPC.TL_error error) {
		// Request callbacks arrive off the UI thread, so the result is passed to the main thread
		// before any view is touched.
		AndroidUtilities.runOnUIThread(() -> onTransferCheckResult(error, response, chat, chatFull));
	}
	
	/**
	 * 结束alertView的点击退出事件
	 *
	 * @param chat 群信息模型
	 */
	private void onExitConfirmed(Chat chat, DialogInterface dialog, int which) {
		// Members who are not the creator leave at once. Creators go instead to the password check
		// in requestDeleteGroup.
		if (!chat.creator) {
			if (ChatObject.isChannel(chat)) {
				// Chats that ChatObject.isChannel accepts are deleted as a dialog keyed by the
				// negated ID (chat 123 becomes dialog -123). Any other chat removes the current
				// user from its members.
				getMessagesController().deleteDialog(-chat.id, 0);
			} else {
				getMessagesController().deleteUserFromChat(chat.id, getMessagesController().getUser(getUserConfig().getClientUserId()), null);
			}
			if (AndroidUtilities.isTablet()) {
				// chatLeft is posted only on tablets, with the negated ID passed as a long.
				getNotificationCenter().postNotificationName(NotificationCenter.chatLeft, (long) -chat.id);
			}
			// Only the adapter's copy loses the row. allChats and the tab lists keep the chat
			// until classifyChats runs again.
			groupAdapter.chatList.remove(chat);
			groupAdapter.notifyDataSetChanged();
		} else {
			requestDeleteGroup(chat);
		}
	}
	
	/**
	 * 解散群请求数据
	 */
	private void requestDeleteGroup(Chat chat) {
		// Stays visible until onTransferCheckResult hides it.
		loadingView.show();
		// A new empty ChatFull is created here and passed unchanged to ChatMembersFragment if the
		// transfer path is taken.
		ChatFull chatFull = new TLRPC.EmptyChatFull();
		final ApiTypes.GetPasswordRequest req = new ApiTypes.GetPasswordRequest();
		// The request ID is kept in requestId, and the callback forwards everything to
		// onTransferResponse.
		requestId = getConnectionsManager().sendRequest(req, (TlObject response, TLRPC.TL_error error) -> {
			onTransferResponse(chat, chatFull, response, error);
		}, 10);
	}
	
	/**
	 * 根据界面上方的按钮选择筛选群聊
	 *
	 * @param checkedId 界面控件id
	 */
	private void filterByTab(int checkedId) {
		// Each case copies the list through setChatList, so later removals in the adapter leave
		// these fields as they are. An ID that matches no case keeps the adapter's current rows.
		switch (checkedId) {
			case R.id.rb_all: {
				groupAdapter.setChatList(allChats);
				break;
			}
			case R.id.rb_my: {
				groupAdapter.setChatList(myChats);
				break;
			}
			case R.id.rb_joined: {
				groupAdapter.setChatList(joinedChats);
				break;
			}
			case R.id.rb_myManage: {
				groupAdapter.setChatList(managedChats);
				break;
			}
		}
	}
	
	/**
	 * 跳转群内
	 */
	private void openGroup(Chat chat) {
		// Null from getChat (the footer or an out-of-range position) ends here.
		if (chat == null) {
			return;
		}
		final Bundle args = new Bundle();
		args.putInt("chat_id", chat.id);
		// The chat screen opens only if MessagesController accepts these arguments for this
		// fragment.
		if (getMessagesController().checkCanOpenChat(args, GroupChannelFragment.this)) {
			ChatActivity fragment = new ChatActivity(args);
			presentFragment(fragment);
		}
	}
	
	/**
	 * 显示退出群租的对话框
	 *
	 * @param chat 群信息
	 */
	private void showExitDialog(Chat chat) {
		if (chat == null) {
			return;
		}
		AlertDialog2.AlertDialogBuilder alertDialogBuilder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
		// Creators are asked to choose a new moderator and get a transfer button; others confirm
		// delete-and-exit. Both positive buttons go to onExitConfirmed, which checks chat.creator
		// again.
		if (!chat.creator) {
			alertDialogBuilder.setMessage(LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit));
		} else {
			alertDialogBuilder.setMessage(LocaleController.getString("chooseModerator", R.string.chooseModerator));
		}
		alertDialogBuilder.setPositiveButton(LocaleController.getString(chat.creator ? "transferModerator" : "OK", chat.creator ? R.string.transferModerator : R.string.OK), (dialog, which) -> onExitConfirmed(chat, dialog, which));
		alertDialogBuilder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
		alertDialogBuilder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
		AlertDialog2 dialog = alertDialogBuilder.create();
		showDialog(dialog);
	}
	
	/**
	 * 退出搜索模式
	 */
	private void exitSearchMode() {
		searchView.showLabel();
		groupAdapter.isSearching = false;
		tapLayout.setVisibility(View.VISIBLE);
		// An item count above 1 means at least one chat plus the footer row, so in dark theme the
		// divider shows only for a non-empty tab list. Calling getItemCount here also posts an
		// empty-view update.
		if(Theme.isDarkTheme() && !groupAdapter.isSearching && groupAdapter.getItemCount()>1){
			dividerLine.setVisibility(View.VISIBLE);
		}else{
			dividerLine.setVisibility(View.GONE);
		}
		emptyTextView.setVisibility(View.GONE);
		searchView.getEditText().setText("");
		// updateSearchResults rebinds on the UI thread, and chatList is still filled, so the tab
		// list reappears.
		groupAdapter.updateSearchResults(new ArrayList<>(),new ArrayList<>());
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning false consumes the back press, so the first press only leaves search.
		if (groupAdapter.isSearching) {
			exitSearchMode();
			return false;
		}
		return super.onBackPressed();
	}
	
	/**
	 * 从本地获取群组
	 */
	private void loadLocalGroups(){
		// The cache is read on a plain background thread. Both results are posted to the UI thread
		// in that order, so classification is done before filterByTab reads the lists.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Chat> chats = PreferenceStore.getInstance(currentAccount).getChatList("GroupAndChannel");
				AndroidUtilities.runOnUIThread(() -> classifyChats(chats));//本地读取的分组群数据进行分类
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// With cached chats the spinner is dropped and the cache shown at once.
						// With none the spinner stays until loadRemoteGroups finishes. In both
						// cases the network load follows.
						if(chats!=null && chats.size()>0){
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// The null matters: updateEmptyView keeps the empty text hidden
								// while progressDialog is non-null.
								progressDialog = null;
							}
							filterByTab(tapGroup.getCheckedRadioButtonId());
						}else{
							// 菊花显示 本地无数据从网络读
							if (progressDialog == null) {
								progressDialog = new LottieLoadingDialog(getParentActivity());
								progressDialog.setCancelOnBack(false);
							}
							GroupChannelFragment.this.showDialog(progressDialog);
							progressDialog.setCanceledOnTouchOutside(false);
						}
						loadRemoteGroups();
					}
				});
			}
		}).start();
	}
	/**
	 * 把群聊分类
	 */
	private void classifyChats(final ArrayList<Chat> chats) {
		// A null list leaves all four lists untouched; otherwise they are rebuilt from scratch.
		if(chats!=null ){
			allChats.clear();
			myChats.clear();
			joinedChats.clear();
			managedChats.clear();
			// Sorts the caller's list in place, newest date first. Dates 100, 300, 200 end up as
			// 300, 200, 100, ordered by the int difference rhs.date - lhs.date.
			Collections.sort(chats, new Comparator<Chat>() {
				@Override
				public int compare(Chat lhs, Chat rhs) {
					return rhs.date - lhs.date;
				}
			});
			for (final Chat chat : chats) {
				if(chat ==null) continue;
				// Chats with broadcast set are skipped and appear in no list.
				if (chat.broadcast) {
					//频道过滤掉
				} else {
					allChats.add(chat);
					// Creators go to myChats, admins to managedChats and everyone else to joinedChats.
					if (chat.creator) {
						myChats.add(chat);
					} else {
						if (ChatObject.isAdmin(chat)) {
							managedChats.add(chat);
						} else {
							joinedChats.add(chat);
						}
					}
					// Chats that MessagesController doesn't yet know are added to it, so later
					// getChat lookups by ID find them.
					if(getMessagesController().getChat(chat.id) ==null){
						getMessagesController().putChat(chat,false);
					}
				}
			}
		}
	}
	/**
	 * 从网络请求群列表
	 */
	private void loadRemoteGroups() {
		// isLoading stops overlapping fetches. It is cleared once the callback has posted its UI
		// work.
		if(isLoading){
			return;
		}
		isLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ApiTypes.FilterRequest req = new ApiTypes.FilterRequest();
				req.type = 0;
				getConnectionsManager().sendRequestDefault(req, new RequestDelegate() {
					@Override
					public void run(final TlObject response, final TLRPC.TL_error error) {
						// Only a BotInfoFactory response carries chats. A null or other response
						// skips the cache and the classification.
						if (response != null && response instanceof TLRPC.BotInfoFactory) {
							TLRPC.BotInfoFactory res = (TLRPC.BotInfoFactory) response;
							ArrayList<Chat> chats = res.chats;
							// A successful response replaces the cache that loadLocalGroups reads
							// the next time.
							PreferenceStore.getInstance(currentAccount).putChatList("GroupAndChannel", chats);
							// 分类
							AndroidUtilities.runOnUIThread(() -> classifyChats(chats));
						}
						// Posted after the classification runnable, so the filter sees the new
						// lists. It also runs after a failure, where it dismisses the spinner and
						// shows the current lists again.
						AndroidUtilities.runOnUIThread(new Runnable() {
							@Override
							public void run() {
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									filterByTab(tapGroup.getCheckedRadioButtonId());
							}
						});
						isLoading = false;
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * UI初始化
	 */
	private void setupContentView(FrameLayout frameLayout, Context context) {
		// view_tap_layout holds the tab bar, the dark-theme divider, the list and the empty text,
		// placed below the search bar.
		View view = View.inflate(context, R.layout.view_tap_layout, null);
		tapLayout = view.findViewById(R.id.rl_tap);
		contentLayout = view.findViewById(R.id.rl_content);
		tapGroup = view.findViewById(R.id.rg_tap);
		RadioButton tabAll = view.findViewById(R.id.rb_all);
		RadioButton tapMy = view.findViewById(R.id.rb_my);
		RadioButton tapJoined = view.findViewById(R.id.rb_joined);
		RadioButton tapMyManage = view.findViewById(R.id.rb_myManage);
		dividerLine = view.findViewById(R.id.black_line);
		listView = view.findViewById(R.id.rv_list_data);
		emptyTextView = view.findViewById(R.id.tv_show_none);
		tapLayout.setBackgroundColor((Theme.isDarkTheme() ? Color.parseColor("#ff1c1c1e") : Color.parseColor("#fff7f7f7")));
		contentLayout.setBackgroundColor((Theme.isDarkTheme() ? Color.parseColor("#ff000000") : Color.parseColor("#fff7f7f7")));
		listView.setLayoutManager(new SafeLinearLayoutManager(context));
		groupAdapter = new GroupChannelAdapter(currentAccount);
		slideHelper = new SlideManager();
		tabAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tapMy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tapJoined.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tapMyManage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tabAll.setText(LocaleController.getString("allGroup", R.string.allGroup));
		tapMy.setText(LocaleController.getString("myGroup", R.string.myGroup));
		tapJoined.setText(LocaleController.getString("joinedGroup", R.string.joinedGroup));
		tapMyManage.setText(LocaleController.getString("myManage", R.string.myManage));
		frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 58, 0, 0));
		// The adapter is attached before loading starts, because the cache load's posted callbacks
		// reach it through filterByTab.
		listView.setAdapter(groupAdapter);
		//从缓存加载分组群数据
		loadLocalGroups();
		
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any scroll state change hides the soft keyboard.
				searchView.hideKeyboard();
			}
		});
		listView.setOnItemClickListener(this::onItemClick);
		tapGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, final int checkedId) {
				// Open swipe menus close before the rows change, so no row is left slid open over
				// a different chat.
				slideHelper.closeAll();
				filterByTab(checkedId);
			}
		});
	}
	
	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		// Clears MessagesController's loaded-groups state and fetches again. If a fetch is already
		// running, isLoading makes this call return without a new request.
		if (id == NotificationCenter.groupsNeedReload) {
			getMessagesController().resetLoadedGroups(1);
			getMessagesController().clearGroupsRequest(1);
			loadRemoteGroups();
		}else if(id == NotificationCenter.groupListRefresh){
			if(progressDialog!=null)
				progressDialog.dismiss();
			loadRemoteGroups();
		}
	}
	
	
	/**
	 * Rows are chat rows (type 0) and, outside search, one count footer at the end (type 1). In
	 * search mode the rows come from searchResults; otherwise they come from chatList, the
	 * adapter's own copy of the selected tab's list.
	 */
	private class GroupChannelAdapter extends RecyclerView.Adapter {
		private int currentAccount;
		private boolean isSearching;
		private ArrayList<Chat> searchResults = new ArrayList<>();
		private ArrayList<Chat> chatList = new ArrayList<>();
		/**
		 * Kept aligned by index with searchResults, because performSearch adds exactly one title
		 * for each match.
		 */
		private ArrayList<CharSequence> highlightTitles = new ArrayList<>();
		/**
		 * The pending debounce timer; each new query cancels it.
		 */
		private Timer searchTimer;
		/**
		 * 列表忙碌时是否已安排延迟刷新
		 */
		private boolean refreshPending;

		public GroupChannelAdapter(int currentAccount) {
			this.currentAccount = currentAccount;
		}


		/**
		 * 删除item的点击事件
		 */
		private void onChatAction(Chat chat, int slideAction) {
			// Any slide action other than 0 is ignored.
			switch (slideAction) {
				case 0: {
					showExitDialog(chat);
					break;
				}
			}
		}

		/**
		 * 当数据刷新时，防止状态异常现象
		 */
		private void refreshWhenIdle(){
			// Rebinding waits while the list scrolls or lays out, because RecyclerView rejects
			// adapter notifications during layout.
			if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !listView.isComputingLayout()) {
				refreshPending = false;
				this.notifyDataSetChanged();
			} else {
				// refreshPending allows only one retry at a time. Several calls during a fling
				// schedule a single check 1000 ms later, and that check repeats until the list is
				// idle.
				if (!refreshPending) {
					refreshPending = true;
					AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
						@Override
						public void run() {
							refreshPending = false;
							refreshWhenIdle();
						}
					}, 1000);
				}
			}
		}

		/**
		 * 执行搜索
		 *
		 * @param query 搜索条件
		 */
		private void performSearch(final String query) {
			// allChats is copied on the UI thread, where classifyChats writes it, and the matching
			// runs on the search queue over that copy. Search covers all groups, whichever tab is
			// selected.
			AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<Chat> tmp = new ArrayList<>();
					tmp.addAll(allChats);
					Utilities.searchQueue.postRunnable(new Runnable() {
						@Override
						public void run() {
							final String lowerQuery = query.trim().toLowerCase();
							// A blank or whitespace-only query clears the results.
							if (lowerQuery.length() == 0) {
								updateSearchResults(new ArrayList<>(),new ArrayList<>());
								return;
							}
							String translitQuery = LocaleController.getInstance().getTranslitString(lowerQuery);
							// The transliterated query becomes a second pattern only when it is
							// non-empty and differs from the original.
							if (lowerQuery.equals(translitQuery) || translitQuery.length() == 0) {
								translitQuery = null;
							}
							int count = translitQuery != null ? 2 : 1;
							String[] search = new String[count];
							search[0] = lowerQuery;
							if (translitQuery != null) {
								search[1] = translitQuery;
							}
							final ArrayList<Chat> searchResults = new ArrayList<>();
							final ArrayList<CharSequence> highlightTitles = new ArrayList<>();
							for (Chat chat : tmp) {
								// Titles and their transliterations are compared in lower case. A
								// transliteration equal to the title is dropped.
								String name = chat.title.toLowerCase();
								String tName = LocaleController.getInstance().getTranslitString(name);
								if (name.equals(tName)) {
									tName = null;
								}
								
								int found = 0;
								for (String q2 : search) {
									// For each pattern, a prefix or word-start match on the title
									// or its transliteration highlights the prefix; failing that,
									// a substring match highlights the substring. For "book club",
									// query "bo" takes the prefix branch and "oo" the substring
									// branch. break stops at the first matching pattern, so each
									// chat is added once, together with one title.
									if (name.startsWith(q2) || SearchUtils.matchesWordStart(" ", q2, name) || tName != null && (tName.startsWith(q2) || SearchUtils.matchesWordStart(" ", q2, tName))) {
										found = 1;
									}
									if (found != 0) {
										if (found == 1) {
											highlightTitles.add(AndroidUtilities.highlightPrefix(chat.title, null, q2));
										}
										searchResults.add(chat);
										break;
									} else if (found == 0) {
										if (name.contains(q2) || tName != null && tName.contains(q2)) {
											highlightTitles.add(AndroidUtilities.highlightSubstring(chat.title, tName, q2));
											searchResults.add(chat);
											break;
										}
									}
								}
							}
							// Results reach the UI thread through updateSearchResults.
							updateSearchResults(searchResults,highlightTitles);
						}
					});
				}
			});
		}

		/**
		 * 当显示空数据提示的时候更新视图
		 *
		 * @param count 空数据状态的值
		 */
		private void updateEmptyView(final int count) {
			// Posted, so it runs later on the UI thread with the count from that getItemCount
			// call.
			AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (emptyTextView == null) {
						return;
					}
					// While a spinner is pending the empty text stays hidden, so the "no groups"
					// text doesn't show before the first load ends.
					if (progressDialog != null){
						emptyTextView.setVisibility(View.GONE);
					}else{
						// The count includes the footer, so it is 0 only for an empty tab list or
						// empty search results.
						if (count == 0) {
							if (isSearching) {
								emptyTextView.setText(LocaleController.getString("NoGroupForSearchResult", R.string.NoGroupForSearchResult));
							} else {
								switch (tapGroup.getCheckedRadioButtonId()) {
									case R.id.rb_all: {
										emptyTextView.setText(LocaleController.getString("NoGroups", R.string.NoGroups));
										break;
									}
									case R.id.rb_my: {
										emptyTextView.setText(LocaleController.getString("NoGroupsICreated", R.string.NoGroupsICreated));
										break;
									}
									case R.id.rb_joined: {
										emptyTextView.setText(LocaleController.getString("NoGroupsJoined", R.string.NoGroupsJoined));
										break;
									}
									case R.id.rb_myManage: {
										emptyTextView.setText(LocaleController.getString("NoGroupsManaged", R.string.NoGroupsManaged));
										break;
									}
								}
							}
							emptyTextView.setVisibility(View.VISIBLE);
						} else {
							emptyTextView.setVisibility(View.GONE);
						}
					}
				}
			});
		}

		/**
		 * 显示群的item项
		 *
		 * @param holder 显示的视图holder
		 * @param chat   群信息
		 * @param i      item索引位
		 */
		@SuppressLint("NewApi")
		private void bindGroupItem(GroupViewHolder holder, Chat chat, int i) {
			holder.typeIcon.setElevation(getParentActivity().getResources().getDimension(R.dimen.groupIconElevation));
			holder.typeIcon.setTranslationZ(getParentActivity().getResources().getDimension(R.dimen.groupIconZ));
			holder.typeIcon.setBackground(getParentActivity().getResources().getDrawable(R.drawable.dialog_list_group_circle_bg));
			final int padding = AndroidUtilities.dp(3);
			holder.typeIcon.setPadding(padding, padding, padding, padding);
			// Hidden by default, then shown with the supergroup or the group icon when chat is
			// non-null.
			holder.typeIcon.setVisibility(View.GONE);
			if (chat != null) {
				holder.typeIcon.setVisibility(View.VISIBLE);
				if (chat.megagroup) {
					holder.typeIcon.setImageDrawable(Theme.superGroupIcon);
				} else {
					holder.typeIcon.setImageDrawable(Theme.groupIcon);
				}
			}
			AvatarDrawable avatarDrawable = new AvatarDrawable();
			avatarDrawable.setAvatarType(0);
			// Looks up a user under the chat's ID. If one exists, its avatar info and photo are
			// used, and a self user gets avatar type 1 with no photo.
			User user = MessagesController.getInstance(currentAccount).getUser(chat.id);
			holder.photoView.setCornerRadius(AndroidUtilities.dp(25));
			FileLocation photoPath = null;
			if (user != null) {
				avatarDrawable.setInfo(user);
				if (UserObjectUtils.isSelfUser(user)) {
					avatarDrawable.setAvatarType(1);
				} else {
					if (user.photo != null) {
						photoPath = user.photo.photo_small;
					}
				}
			} else {
				if (chat.photo != null) {
					photoPath = chat.photo.photo_small;
				}
				avatarDrawable.setInfo(chat);
			}
			// A chat photo that lists users is drawn as one merged 52dp bitmap; otherwise the
			// small photo loads over the avatar drawable as placeholder.
			if(chat.photo !=null && chat.photo.users !=null){
				Bitmap bitmap = PhotoMerger.mergePhotos
						(chat.photo.users, AndroidUtilities.dp(52), AndroidUtilities.dp(52));
				holder.photoView.setImageBitmap(bitmap);
			}else {
				holder.photoView.setImageWithThumb(photoPath, "50_50", avatarDrawable);
			}
			holder.titleView.setText(chat.title);
			holder.memberCountView.setText(chat.participants_count + LocaleController.getString("GroupMemberCount", R.string.GroupMemberCount));
			if (isSearching) {
				// The last data row hides its divider: with 3 chats, row 2 is set INVISIBLE, which
				// keeps its space in the layout.
				if (searchResults.size() > 0 && searchResults.size() - 1 == i) {
					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			} else {
				if (chatList.size() > 0 && chatList.size() - 1 == i) {
					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			
			if (Theme.isDarkTheme()) {
				holder.itemView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.color1c1c1e));
				holder.divider.setBackgroundColor(getParentActivity().getResources().getColor(R.color.color414141));
				holder.titleView.setTextColor(getParentActivity().getResources().getColor(R.color.colorffffff));
				holder.memberCountView.setTextColor(getParentActivity().getResources().getColor(R.color.color979799));
			} else {
				holder.itemView.setBackgroundColor(getParentActivity().getResources().getColor(R.color.itemColor));
				holder.divider.setBackgroundColor(getParentActivity().getResources().getColor(R.color.colorededed));
				holder.titleView.setTextColor(getParentActivity().getResources().getColor(R.color.color323232));
				holder.memberCountView.setTextColor(getParentActivity().getResources().getColor(R.color.color979799));
			}
		}
		
		public TLRPC.Chat getChat(int position) {
			// Outside search the last position is the footer and returns null. With 3 chats,
			// positions 0 to 2 return chats and position 3 returns null.
			if (position < 0 || position >= getItemCount()) {
				return null;
			}
			if (isSearching) {
				return searchResults.get(position);
			} else if (position < getItemCount() - 1) {
				return chatList.get(position);
			}
			return null;
		}
		
		/**
		 * 计划搜索
		 */
		public void scheduleSearch(final String query) {
			try {
			// Cancelling the previous timer drops a query that is still waiting, so only the last
			// input within 200 ms is searched. A failure while cancelling is only logged.
			if (searchTimer != null) {
				searchTimer.cancel();
			}
			}catch (Exception e){
				FileLog.error(e);
			}
			// Empty text clears the results at once, with no timer.
			if (TextUtils.isEmpty(query)) {
				searchResults.clear();
				highlightTitles.clear();
				notifyDataSetChanged();
			} else {
				final Timer timer = new Timer();
				searchTimer = timer;
				// Scheduled with a 200 ms delay and a 300 ms period, but the task cancels its own
				// timer on the first run, so it fires only once. It clears searchTimer only if no
				// newer timer has replaced it.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							timer.cancel();
							if (searchTimer == timer) {
								searchTimer = null;
							}
						} catch (Exception e) {
							FileLog.error(e);
						}
						performSearch(query);
					}
				}, 200, 300);
			}
		}
		
		/**
		 * 设置群列表
		 */
		public void setChatList(ArrayList<Chat> data) {
			// Copies data into chatList, so later removals leave the source list as it is; null
			// keeps the current rows.
			if (data != null) {
				chatList.clear();
				chatList.addAll(data);
			}
			// In dark theme the divider under the tabs shows only outside search and with at least
			// one chat.
			if (Theme.isDarkTheme() && !isSearching && chatList.size()>0) {
				dividerLine.setVisibility(View.VISIBLE);
			} else {
				dividerLine.setVisibility(View.GONE);
			}
			refreshWhenIdle();
		}
		
		/**
		 * 更新搜索结果
		 *
		 * @param arrCounts 搜索得到的符合条件的数组
		 */
		public void updateSearchResults(final ArrayList<Chat> arrCounts, final ArrayList<CharSequence> charList) {
			// Every write to searchResults and highlightTitles happens here on the UI thread, and
			// open swipe menus close before the rebind.
			AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					searchResults.clear();
					highlightTitles.clear();
					searchResults.addAll(arrCounts);
					highlightTitles.addAll(charList);
					slideHelper.closeAll();
					notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public int getItemCount() {
			int count = 0;
			if (isSearching) {
				count = searchResults.size();
			} else {
				count = chatList.size();
				// Adds the footer: 3 chats give 4 rows. An empty list gives 0, so the empty text
				// shows in place of a footer.
				if (count > 0) {
					count++;
				}
			}
			// Each call posts an empty-view update, so the empty text follows the count
			// RecyclerView asked for last.
			updateEmptyView(count);
			return count;
		}
		
		@Override
		public int getItemViewType(int position) {
			if (isSearching) {
				return 0;
			} else {
				// Outside search the last position is the footer.
				if (position == getItemCount() - 1) {
					return 1;
				} else {
					return 0;
				}
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
			int type = getItemViewType(i);
			if (type == 0) {
				Chat chat = null;
				CharSequence highlightTitle = null;
				if (isSearching) {
					chat = searchResults.get(i);
					highlightTitle = highlightTitles.get(i);
				} else {
					chat = chatList.get(i);
				}
				GroupViewHolder holder = (GroupViewHolder) viewHolder;
				bindGroupItem(holder, chat, i);
				SlideLayout slideLayout = (SlideLayout) holder.itemView;
				// Menu items are rebuilt on every bind because recycled SlideLayout rows move
				// between chats. The callback captures this row's chat.
				addDeleteButton(slideLayout, chat);
				TLRPC.Chat chat_ = chat;
				slideLayout.setItemClickCallback((int slideAction) -> onChatAction(chat_, slideAction));
			} else if (type == 1) {
				TextView textView = ((TextView) viewHolder.itemView);
				// The footer formats chatList.size() with a tab label. rb_all, and any ID no case
				// matches, fall to default with an empty label.
				switch (tapGroup.getCheckedRadioButtonId()) {
					default: {
						textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chatList.size(), ""));
						break;
					}
					case R.id.rb_my: {
						String str = String.format(LocaleController.getString("Created", R.string.Created));
						textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chatList.size(), str));
						break;
					}
					case R.id.rb_joined: {
						String str = String.format(LocaleController.getString("Joined", R.string.Joined));
						textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chatList.size(), str));
						break;
					}
					case R.id.rb_myManage: {
						String str = String.format(LocaleController.getString("Managed", R.string.Managed));
						textView.setText(String.format(LocaleController.getString("SaveGroupCount", R.string.SaveGroupCount), chatList.size(), str));
						break;
					}
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = null;
			// Type 0 wraps item_group_channel in a SlideLayout so the row can swipe left;
			// GroupViewHolder finds its views inside that content.
			if (i == 0) {
				SlideLayout slideLayout = new SlideLayout(viewGroup.getContext());
				view = View.inflate(viewGroup.getContext(), R.layout.item_group_channel, null);
				slideLayout.setContentView(view);
				RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
				slideLayout.setLayoutParams(lp);
				slideLayout.setBackground(Theme.getSelectorDrawable(false));
				view = slideLayout;
				return new GroupViewHolder(view);
			}
			// Type 1 is the centred count footer; any other type gets a blank View.
			if (i == 1) {
				view = new TextView(viewGroup.getContext());
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				view.setPadding(0, AndroidUtilities.dp(13), 0, AndroidUtilities.dp(13));
				((TextView) view).setGravity(Gravity.CENTER);
				view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
				((TextView) view).setTextColor(Theme.getColor(Theme.key_groupCountText));
			} else {
				view = new View(viewGroup.getContext());
			}
			return new RecyclerView.ViewHolder(view) {
				
			};
		}
		
		class GroupViewHolder extends RecyclerView.ViewHolder {
			public BackupImageView photoView;
			public ImageView typeIcon;
			public TextView titleView;
			public TextView memberCountView;
			public View divider;

			public GroupViewHolder(View itemView) {
				super(itemView);
				photoView = itemView.findViewById(R.id.iv_head_photo);
				typeIcon = itemView.findViewById(R.id.iv_type);
				titleView = itemView.findViewById(R.id.tv_name);
				memberCountView = itemView.findViewById(R.id.tv_member_number);
				divider = itemView.findViewById(R.id.line);
			}
		}
		
	}
	
	/**
	 * 设置item左滑后右侧出现的删除并退出菜单按钮，点击事件具体参考SlideLayout的setItemClickCallback
	 */
	@SuppressLint("RestrictedApi")
	private void addDeleteButton(final SlideLayout slideLayout, TLRPC.Chat chat) {
		// Enables swipe left, clears old items, then adds one delete-and-exit button 68dp wide.
		slideLayout.setLeftMoveEnabled(true);
		slideLayout.clearMenuItems();

		MenuItemView exitBtn = new MenuItemView(slideLayout.getContext());
		exitBtn.setIconAndText(Theme.slideDeleteIcon,
				LocaleController.getString("DeleteAndExit", R.string.DeleteAndExit));
		exitBtn.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
		exitBtn.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(68), LinearLayout.LayoutParams.MATCH_PARENT));
		slideLayout.addMenuItem(exitBtn);
		
		// Every row registers the same slideHelper, so its closeAll calls (on tab change and on
		// new search results) reach this row.
		slideLayout.setSlideLayoutManager(slideHelper);
	}
}
