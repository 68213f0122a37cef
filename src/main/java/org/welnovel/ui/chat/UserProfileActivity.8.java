package org.welnovel.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObject;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.InviteCell;
import org.welnovel.ui.Cells.ProfileGroupView;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.ScrollablePage;
import org.welnovel.ui.components.LayoutHelper;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	private ActionBarMenuItem actionBar;
	private TLRPC.ChannelParticipant chatInfo;
	private TLRPC.User chat;
	private long dialogId;
	private int currentChatType;

	private int userId;

	private ArrayList<ViewGroup> pageViews = new ArrayList<>();
	private ProfileChatsView actionButtons2;
	private ProfileTabsLayout tabsLayout;
	private ProfileGroupView groupView;
	private int headerHeight;
	private boolean hasMediaTab;
	AvatarImageView avatarView;
	private int headerHeight2;
	private float topOffset, bottomOffset;
	boolean isLandscape;
	private Context context;
	private int selectedTab;
	private float headerAlpha;

	private View emptyView;

	private boolean infoLoaded;
	boolean layoutReady;
	int scrollOffset;
	int extraHeight;

	class ProfileTabsLayout extends LinearLayout {
		private ProfilePagerAdapter pagerAdapter;
		private final String[] tabTitles = {
				LocaleController.getString("", R.string.Group),
				LocaleController.getString("Story", R.string.Story),
				LocaleController.getString("MediaVideo", R.string.MediaVideo),
				LocaleController.getString("MediaPhoto", R.string.MediaPhoto),
				LocaleController.getString("MediaDocument", R.string.MediaDocument),
				LocaleController.getString("MediaMusic", R.string.MediaMusic),
				LocaleController.getString("MediaAudio", R.string.MediaAudio),
				LocaleController.getString("MediaLink", R.string.MediaLink)
		};
		private ViewPager viewPager;
		private TabLayout tabLayout;

		public ProfileTabsLayout(@NonNull Context context) {
			super(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.layout_groupinfo_bottom, this, false);
			viewPager = (ViewPager) layout.findViewById(R.id.group_viewpager);
			tabLayout = (TabLayout) layout.findViewById(R.id.group_tablayout);
			layout.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("key_profile_divider"));
			setBackgroundColor(Theme.getColor("key_profile_container_bg"));

			addView(layout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		// Puts the common chats page in front once it has content.
		private void showTabs() {
			// Runs at most once: after the chat list is put at index 0, later calls return here,
			// so the page is never inserted twice.
			if (pageViews.contains(actionButtons2)) {
				return;
			}
			// Index 0 shifts every other page by one. The adapter is reset so the ViewPager
			// rebuilds its pages in the new order, and the tabs are rebuilt below.
			pageViews.add(0, actionButtons2);
			viewPager.setAdapter(pagerAdapter);
			tabLayout.removeAllTabs();
			// Adds seven tabs, titled from tabTitles[0] to tabTitles[6].
			for (int i = 0; i < 7; i++) {
				TabLayout.Tab tab = tabLayout.newTab();
				tab.setText(tabTitles[i]);
				tabLayout.addTab(tab);
			}
		}

		private View createTabView(String title) {
			TextView textView = new TextView(getContext());
			textView.setText(title);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Theme.getColor("key_group_tab_textNormal"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(26));
			textView.setBackgroundColor(0xFFFF0000);
			return textView;
		}

		private void resetTabs() {
			tabLayout.removeAllTabs();
			// Titles are read one slot ahead. A normal user gets six tabs titled tabTitles[1..6];
			// a service user starts at i = 1 and gets five tabs titled tabTitles[2..6].
			for (int i = UserObject.isServiceUser(chat) ? 1 : 0; i < 6; i++) {
				TabLayout.Tab tab = tabLayout.newTab();
				tab.setText(tabTitles[i + 1]);
				tabLayout.addTab(tab);
			}
		}

		public RecyclerView getCurrentRecyclerView() {
			int currentItem = viewPager.getCurrentItem();
			ViewGroup p = pageViews.get(currentItem);
			if (p instanceof ScrollablePage) {
				return ((ScrollablePage) p).getRecyclerView();
			} else if (p instanceof ProfileGroupView) {
				return groupView.recyclerView;
			} else {
				return actionButtons2.recyclerView;
			}
		}

		public void initTabs(Context context) {
			GradientDrawable gradientDrawable = new GradientDrawable();
			float[] radii = new float[]{AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), 0, 0, 0, 0};
			gradientDrawable.setCornerRadii(radii);
			tabLayout.setSelectedTabIndicatorColor(Theme.getColor("key_group_tab_textSelected"));
			tabLayout.setSelectedTabIndicator(gradientDrawable);
			tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3));
			tabLayout.setTabTextColors(Theme.getColor("key_group_tab_textNormal"), Theme.getColor("key_group_tab_textSelected"));

			Bundle args = new Bundle();
			// When dialogId is 0, the media pages are keyed by userId instead.
			args.putLong("dialog_id", ((dialogId != 0) ? dialogId : userId));
			args.putInt("classGuid", classGuid);
			args.putBoolean("showSearch", false);

			// Clearing first lets initTabs run again without doubling the pages.
			pageViews.clear();
			actionButtons2 = new ProfileChatsView(context);

			ScrollablePage page = new ScrollablePage(context, args, MediaDataController2.MEDIA_VIDEO, UserProfileActivity.this);
			ScrollablePage page2 = new ScrollablePage(context, args, MediaDataController2.MEDIA_PHOTO, UserProfileActivity.this);
			ScrollablePage page3 = new ScrollablePage(context, args, MediaDataController2.MEDIA_DOCUMENT, UserProfileActivity.this);
			ScrollablePage page4 = new ScrollablePage(context, args, MediaDataController2.MEDIA_MUSIC, UserProfileActivity.this);
			ScrollablePage page5 = new ScrollablePage(context, args, MediaDataController2.MEDIA_AUDIO, UserProfileActivity.this);
			ScrollablePage page6 = new ScrollablePage(context, args, MediaDataController2.MEDIA_LINK, UserProfileActivity.this);
			// Service users get no group page, so the media pages start at index 0.
			if (!UserObject.isServiceUser(chat)) {
				groupView = new ProfileGroupView(context, UserProfileActivity.this, userId);
				pageViews.add(groupView);
			}
			pageViews.add(page);
			pageViews.add(page2);
			pageViews.add(page3);
			pageViews.add(page4);
			pageViews.add(page5);
			pageViews.add(page6);
			for (int i = 0; i < pageViews.size(); i++) {
				if (pageViews.get(i) instanceof ScrollablePage) {
					((ScrollablePage)pageViews.get(i)).onShow();
				}
			}
			pagerAdapter = new ProfilePagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			// setupWithViewPager fills the tabs from the adapter. resetTabs then removes those
			// tabs and adds titled ones in their place.
			tabLayout.setupWithViewPager(viewPager);
			resetTabs();
			tabLayout.setTabIndicatorFullWidth(false);
			updateTabMode();
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					setTabIndex(tab.getPosition());
					ViewGroup p = getCurrentTabView();
					selectedTab = tab.getPosition();
					tabLayout.getTabAt(selectedTab).select();
					// The scroll state is only synced while the tab strip sits at the top of its
					// parent. isAtTop is read before dispatchPageHide runs.
					if (tabsLayout != null && tabsLayout.getTop() == 0) {
						boolean isScrollToTop = p instanceof ScrollablePage && ((ScrollablePage) p).isAtTop();
						dispatchPageHide();
						hideSearchView();
						updateScrollState(isScrollToTop);
					}
					if (p instanceof ScrollablePage) {
						((ScrollablePage)p).onShow();
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
					// The page being left saves its scroll position and drops action mode before
					// another page takes over.
					ViewGroup page = pageViews.get(tab.getPosition());
					if (page instanceof ScrollablePage) {
						((ScrollablePage)page).onHide();
						((ScrollablePage)page).saveScrollPosition();
						setActionMode(false);
					}
					if (tab.getCustomView() instanceof TextView) {
						((TextView) tab.getCustomView()).setTextColor(Theme.getColor("key_group_tab_textNormal"));
					}
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});

			if (tabLayout.getTabAt(0) != null) {
				if (tabLayout.getTabAt(0).getCustomView() instanceof TextView)
					((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Theme.getColor("key_group_tab_textSelected"));
			}
		}

		public void updateTabMode() {
			if (tabLayout != null) {
				tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
				// In landscape every tab fits on screen. In portrait the strip scrolls. The saved
				// tab is selected again after the mode changes.
				tabLayout.setTabMode(isLandscape ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
				tabLayout.getTabAt(selectedTab).select();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height ignores the incoming spec. In landscape it is the display height minus
			// the bottom inset. In portrait it is the activity's display height minus the action
			// bar, minus the status bar when an extra top inset is present, and minus the
			// navigation bar when one exists.
			int height = isLandscape ? (AndroidUtilities.displayMetrics.heightPixels - parentLayout.getBottomInset()) : (AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels - (ActionBar.getCurrentActionBarHeight() + (parentLayout.hasExtraTopInset() ? AndroidUtilities.statusBarHeight : 0)) - (AndroidUtilities.hasNavigationBar(getParentActivity()) ? AndroidUtilities.getNavigationBarHeight(context) : 0));
			setMeasuredDimension(width, height);

			// Children get exactly this height, so each pager page fills the area below the
			// header.
			int contentHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if (view != null && view.getVisibility() != GONE) {
					measureChildWithMargins(view, widthMeasureSpec, 0, contentHeightSpec, 0);
				}
			}
		}

		private class ProfilePagerAdapter extends PagerAdapter {

			public ProfilePagerAdapter() {
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {

				View view = pageViews.get(position);
				// The same page views are kept across setAdapter calls. A view must leave its old
				// parent first, because addView throws if the child already has one.
				if (view.getParent() != null) {
					((ViewGroup)view.getParent()).removeView(view);
				}
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				// Each page object is its own view.
				return view == object;
			}
		}

	}

	private class ProfileChatsView extends FrameLayout {

		private boolean reachedEnd, isLoading;
		private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
		private RecyclerView recyclerView;
		private LinearLayoutManager layoutManager;
		private ChatsAdapter adapter;

		public ProfileChatsView(@NonNull Context context) {
			super(context);
			setBackgroundColor(Theme.getColor("key_profile_container_bg"));
			recyclerView = new RecyclerView(context);
			layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			adapter = new ChatsAdapter();
			recyclerView.setAdapter(adapter);

			recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					int position = layoutManager.findFirstVisibleItemPosition();
					// Counts the visible rows and yields 0 when nothing is laid out. For example,
					// first 40 and last 47 gives 8.
					int visibleItemCount = position == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - position) + 1;
					if (visibleItemCount > 0) {
						int totalItemCount = adapter.getItemCount();
						int limit = 100;
						// Load the next page when the list is scrolled close to its end.
						if (!reachedEnd && !isLoading && !chats.isEmpty() && position + visibleItemCount >= totalItemCount - 5) {
							// Later pages ask for 100 chats older than the last id already held.
							// The first page, in the constructor, asks for 50 from offset 0.
							loadChats(chats.get(chats.size() - 1).id, limit);
						}
					}
				}
			});
			addView(recyclerView, LayoutHelper.createFrame(-1, -1));
			loadChats(0, 50);
		}

		private void loadChats(int offset, final int limit) {
			// Keeps a second request from starting while one is in flight.
			if (isLoading) return;
			isLoading = true;
			if (adapter != null) {
				// Redraws the rows so the list reflects the loading state.
				adapter.notifyDataSetChanged();
			}
			TLRPC.TL_messages_getChats req = new TLRPC.TL_messages_getChats();
			// Assigns the peer and checks it in one step. An empty peer means no request is sent.
			if ((req.user_id = getMessagesController().getInputPeer(chat.id)) instanceof TLRPC.TL_inputPeerEmpty) {
				return;
			}
			req.limit = limit;
			req.max_id = offset;

			final int req_id = getConnectionsManager().sendRequest(req, new RequestDelegate() {
				@Override
				public void run(final TlObject response, final TLRPC.TL_error error) {
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							if (error == null) {
								TLRPC.BotInfoFactory res = (TLRPC.BotInfoFactory) response;
								getMessagesController().putChats(res.chats, false);
								// A short page ends paging. For example, a limit of 100 that
								// returns 37 chats sets reachedEnd.
								reachedEnd = res.chats.isEmpty() || res.chats.size() != limit;
								chats.addAll(res.chats);
							} else {
								reachedEnd = true;
							}
							// The tabs and the list are only updated once at least one chat
							// exists.
							if (chats.size() > 0) {
								if (tabsLayout != null) {
									tabsLayout.showTabs();
								}
								isLoading = false;
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
				}
			});
			// Ties the request to this fragment's classGuid.
			getConnectionsManager().bindRequestToGuid(req_id, classGuid);
		}

		public void refresh() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		private class ChatsAdapter extends RecyclerView.Adapter {

			@Override
			public int getItemCount() {
				// With no chats the list has 0 rows. Otherwise it has the chat rows plus a closing
				// section row, and one more loading row while more pages remain. For example, 50
				// chats not yet at the end gives 52 rows.
				int count = chats.size();
				if (!chats.isEmpty()) {
					count++;
					if (!reachedEnd) count++;
				}
				return count;
			}

			@Override
			public int getItemViewType(int position) {
				if (position < chats.size()) {
					return 0;
				} else if (!reachedEnd && position == chats.size()){
					return 1;
				} else {
					return 2;
				}
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				// Only chat rows carry data. The other two row types need no binding.
				switch (holder.getItemViewType()) {
					case 0: {
						ChatInfoCell cell = (ChatInfoCell) holder.itemView;
						final TLRPC.Chat chatItem = chats.get(position);
						cell.bindChat(chatItem);
						cell.setOnClickListener(v -> {
							Bundle args = new Bundle();
							args.putInt("chat_id", chatItem.id);
							// The chat opens only if checkCanOpenChat accepts the args.
							if (!getMessagesController().checkCanOpenChat(args, UserProfileActivity.this)) return;
							getNotificationCenter().addObserver(UserProfileActivity.this, NotificationCenter.chatOpened);
							getNotificationCenter().removeObserver(NotificationCenter.chatOpened);
							presentFragment(new ChatActivity(args), true);
						});
						break;
					}
				}
			}

			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				View v = null;
				switch (viewType) {
					case 0: {
						v = new ChatInfoCell(context);
						// Chat rows have a fixed height of 44dp.
						v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
						break;
					}
					case 1: {
						v = new InviteCell(context, null);
						v.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
						break;
					}
					default: {
						v = new SectionTextCell(context);
						v.setBackgroundDrawable(Theme.createShadowDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
						break;
					}
				}
				return new RecyclerView.ViewHolder(v) {};
			}
		}
	}
}
