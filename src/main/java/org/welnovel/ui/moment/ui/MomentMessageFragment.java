/*
 * Shows a list of moment comment and like notifications, in one of two modes picked by the "type"
 * argument. Type 1 pages through all messages using an offset cursor and adds a Clear button; any
 * other type loads the unread list once. createView builds the action bar, the swipe-refresh list
 * and the adapter, then starts the first load. After that, pull-to-refresh and the scroll listener
 * call loadMessages, and its callbacks update the shared messages list, the paging flags and the
 * adapter. The adapter reads messages directly, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package org.welnovel.ui.moment.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import refresh.RefreshLayout;

import ec.OnLoadMoreListener;
import ec.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.chat.ProfileNavigator;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.cells.MomentOpinionCell;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.util.MomentNetUtils;
import org.welnovel.ui.moment.view.potatoswiperefresh.SwipeRefreshLayout;
import srv.comment.CommentMsgInfo;

public class MomentMessageFragment extends BaseFragment
	implements OnRefreshListener, OnLoadMoreListener, NotificationCenter.NotificationCenterDelegate {

    /**
     * Rows shown by the adapter, kept in server order after addMessages filters them; refresh and
     * unread loads clear it before adding, and paging appends to it.
     */
    private ArrayList<CommentMsgInfo> messages = new ArrayList<>();
    
    /**
     * Stops the scroll listener from firing a second page request while one is pending; it is set
     * when paging starts and cleared by the success callback or by refresh.
     */
    private boolean loadingMore;
    private MessageAdapter adapter;
    private RecyclerListView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Becomes false when a page comes back empty or the unread list has loaded, which stops scroll
     * paging until refresh sets it true again.
     */
    private boolean hasMore = true;
    private boolean unreadLoaded = false;
    /**
     * Mode from the arguments: 1 gives the paged full list with the Clear button; missing
     * arguments leave it at 0, which gives the unread list.
     */
    private int type;
    /**
     * Paging cursor passed to fetchMessages; 0 starts from the top, and each loaded page replaces
     * it with the offset the server returned.
     */
    private long offsetMid = 0;

    private TextView clearButton;

    public MomentMessageFragment(Bundle args) {
        super(args);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Posts FALSE so listeners know the moment list is no longer on screen while this fragment
        // is paused.
        getNotificationCenter().postNotification(NotificationCenter.MOMENT_LIST_VISIBILITY,Boolean.FALSE);
    }
    
    @Override
    public boolean onFragmentCreate() {
        if(arguments != null) {
            type = arguments.getInt("type");
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the moments controller resync each time the fragment comes back to the foreground.
        getMomentsController().syncOnResume();
    }

    @Override
    public View createView(final Context context) {
        actionBar.setOccupyStatusBar(true);
        actionBar.setTitle(LocaleController.getString("Messages", R.string.AboutMessage));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Id -1 is the back arrow; id 1 is the Clear item, which is added to the menu only when
        // type is 1.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    // Posts MOMENT_UNREAD_CLEAR before closing; onBackPressed posts the same
                    // thing, so both ways out send it.
                    getNotificationCenter().postNotification(NotificationCenter.MOMENT_UNREAD_CLEAR, 10, 10);
                    finishFragment();
                }else if(id == 1){
                    // Asks for confirmation first; only the OK button runs clearAllMessages, and
                    // Cancel just dismisses the dialog.
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
                    builder.setMessage(LocaleController.getString("ClearAllMessage", R.string.ClearAllMessage));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> clearAllMessages(dialogInterface, i));
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }
            }

            // Empties the local list right away instead of waiting for the server; both
            // clearMessages callbacks return null and ignore the outcome. It then disables the
            // button and shows the empty row.
            private void clearAllMessages(DialogInterface dialogInterface, int i) {
                getMomentsController().clearMessages(() -> null, err -> null);
                messages.clear();
                clearButton.setEnabled(false);
                clearButton.setTextColor(0xFF888888);
                adapter.setNoMsgVisible(true);
                adapter.notifyDataSetChanged();
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        clearButton = new TextView(context);
        clearButton.setText(LocaleController.getString("Clear", R.string.ClearButton));
        clearButton.setTextSize(16);
        // Right margin of 15 keeps the text away from the action bar edge.
        clearButton.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,0, 0, 15, 0));
        clearButton.setGravity(Gravity.CENTER_VERTICAL);
        // Starts disabled and greyed out; only a load that returns at least one message enables
        // it.
        clearButton.setEnabled(false);
        clearButton.setTextColor(0xFF888888);
        fragmentView = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout has to contain both swipeToLoadLayout and swipe_target, because both
        // are looked up by id below.
        View view = inflater.inflate(R.layout.layout_recyclerlistview, null);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);

        if(type == 1){
            menu.addItem(1,clearButton);
        }
        // Pull-to-refresh goes through refresh(), which resets the paging state before reloading.
        swipeRefreshLayout.setOnRefreshListener(() -> refresh());
        recyclerView = view.findViewById(R.id.swipe_target);
        recyclerView.setVerticalScrollBarEnabled(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setGlowColor(AvatarDrawable.getColorForId(5));
        adapter = new MessageAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Pages when the last adapter position is visible, no request is pending, the list
                // really scrolled (dy != 0 skips callbacks from layout passes) and more data may
                // exist. Example: with 20 messages the count is 21, so the footer at position 20
                // triggers it.
                if (lastVisibleItemPosition == (adapter.getItemCount() - 1) && !loadingMore && (dy != 0) && hasMore) {
                    FileLog.o("loadmore...  ");
                    loadingMore = true;
                    // Shows the loading text in the footer while the page request runs; this does
                    // nothing until the footer view has been created.
                    if(adapter != null) adapter.setFooterText(LocaleController.getString("loadMore", R.string.loadMore));
                    loadMessages(false);
                }
            }
        });
        recyclerView.setOnItemClickListener((itemView, position) -> MomentMessageFragment.this.onItemClick(itemView,position));
        // Shows the spinner before the first load; the success and error callbacks both turn it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        loadMessages(true);
        return fragmentView;
    }

    /**
     * Resets the cursor to 0 and re-enables paging; isNew=true makes the callback replace the list
     * instead of appending to it.
     */
    private void refresh(){
        offsetMid = 0;
        hasMore = true;
        loadingMore = false;
        loadMessages(true);
    }

    private void onItemClick(View view, int position) {
        // Clicks on the footer or the empty row have no message behind them, so they are ignored.
        if (position >= messages.size())return;
        CommentMsgInfo info = messages.get(position);
        Bundle bundle = new Bundle();
        // mid goes in as a Serializable (a boxed long) and uid as an int; openMessage builds the
        // same bundle.
        bundle.putSerializable("mid", info.getMid());
        bundle.putInt("uid",info.getUid());
        presentFragment(new MomentDetailActivity(bundle));
    }

    /**
     * Single centred text row shown in place of the list when there are no messages.
     */
    public View buildEmptyView(Context mContext){
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(mContext);
        textView.setId(R.id.momentfootertext);
        textView.setText(LocaleController.getString("nomessage", R.string.nomessage));
        textView.setTextColor(Theme.getColor("moment_itemContentText"));
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        return layout;
    }
    
    /**
     * Footer row whose default text says there is no more data; setFooterText swaps it for the
     * loading text while paging.
     */
    private View buildNoMoreFooter(Context mContext){
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(mContext);
        textView.setId(R.id.momentfootertext);
        textView.setText(LocaleController.getString("noMoreData", R.string.noMoreData));//没有更多数据
        textView.setTextColor(0xffcccccc);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        return layout;
    }
    
    private class MessageAdapter extends RecyclerView.Adapter {
        private Context context;
        private View footerView;
        private boolean footerEnabled = true;
        /**
         * Starts false so the empty row stays invisible during the first load; it is turned on
         * only when a load returns zero results.
         */
        private boolean noMsgVisible;

        public MessageAdapter(Context context) {
            this.context = context;
        }

		@Override
		public int getItemCount() {
			// Adds one extra row: the empty row when the list is empty, otherwise a footer.
			// Example: 0 messages give 1, and 3 messages give 4.
			return messages.size()==0?1:(messages.size() + 1);
		}

		@Override
		public int getItemViewType(int position) {
			// View types are -2 for the empty row, 0 for a message and -1 for the footer after the
			// last message.
			if(messages.size()==0)
				return -2;
			else if (position < messages.size())//数据
				return 0;
			else
				return -1;//底部
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder.getItemViewType() == 0) {
				CommentMsgInfo info = messages.get(position);
				MomentOpinionCell cell = (MomentOpinionCell) holder.itemView;
                // The sender is looked up by userId; if the user isn't cached, the cell gets no
                // user and shows "Unknown".
                TLRPC.User user = getMessagesController().getUser(info.getUserId());
				String name;
				if (user != null) {
				    cell.setUser(user);
                    name = UserObjectUtils.getFullName(user);
                } else {
                    name = "Unknown";
                }
				if(name != null) {
                    cell.setName(name);
                }

                // A deleted message shows the deletion text and takes priority over the type.
                // Otherwise msgType 2 is a like, marked liked when subType is 1, and msgType 1
                // shows the comment text.
                if (info.isDeleted()) {
                    SpannableString content = new SpannableString(LocaleController.getString("commentDelete",R.string.commentDelete));
                    content.setSpan(new BackgroundColorSpan(Theme.getColor(Theme.KEY_COMMENT_DELETE)), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cell.setCommentSpannable(content);
                }
                else if (info.getMsgType() == 2) {
                    cell.setLikeState(info.getSubType() == 1);
                }
                else if (info.getMsgType() == 1) {
                    cell.setCommentText(info.getContent());
                }
                // The content type picks the preview. Types 4 and 6 show the same file preview,
                // type 7 passes fileUrl plus ".png" with the flag set to true, and any other type
                // sets no preview.
                if (info.getContentType() == 0) {
                    cell.setImageUrl(info.getImageUrl());
                } else if (info.getContentType() == 4) {
                    cell.setRightFile(info.getFileUrl(), info.getFileSize(), false);
                } else if (info.getContentType() == 5) {
                    cell.setVideoPlaceholder();
                } else if (info.getContentType() == 3) {
                    cell.showAudioOnly();
                } else if (info.getContentType() == 6) {
                    cell.setRightFile(info.getFileUrl(), info.getFileSize(), false);
                } else if (info.getContentType() == 7) {
                    cell.setRightFile(info.getFileUrl(), info.getFileUrl() + ".png", true);
                }
				// Both listeners are set again on every bind, so a recycled cell opens the row it
				// currently shows.
				cell.setClickDelegate(() -> {
					openMessage(info);
				});
				cell.getAvatarView().setOnClickListener((v) -> {
				    openUserProfile(user, info, v);
				});
				cell.setDate(MomentMediaHelper.getInstance().formatRelativeTime(info.getCreateTime()));
			} else if (holder.getItemViewType() == -2) {
		        // The empty row's view is reused, so its visibility is set again on every bind
		        // from noMsgVisible.
		        holder.itemView.setVisibility(noMsgVisible?View.VISIBLE:View.INVISIBLE);
            } else if (holder.getItemViewType() == -1) {
		        // The footer is hidden when the list is empty; type -1 is only returned when there
		        // are messages.
		        holder.itemView.setVisibility(messages.size()!=0?View.VISIBLE:View.INVISIBLE);
            }
		}

		/**
		 * Does nothing when the user wasn't in the cache. The profile is opened by info.getUserId,
		 * not by the id of the user object.
		 */
		private void openUserProfile(TLRPC.User otherUser, CommentMsgInfo info, View v) {
		    if (otherUser != null) {
                Bundle args = new Bundle();
                args.putInt("user_id", info.getUserId());

                ProfileNavigator.openProfileInLayout(getParentLayout(), args);
            }
        }

        private void openMessage(CommentMsgInfo info) {
			long mid = info.getMid();
			Bundle bundle = new Bundle();
			bundle.putSerializable("mid", mid);
			bundle.putInt("uid",info.getUid());
			presentFragment(new MomentDetailActivity(bundle));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			switch (viewType) {
			case 0:
			    MomentOpinionCell fragmentView = new MomentOpinionCell(context);
                fragmentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view = fragmentView;
                break;
			case -1:
				view = buildNoMoreFooter(context);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
						AndroidUtilities.dp(50)));
				footerView = view;
				break;
			case -2:
			    view = buildEmptyView(context);
			    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        AndroidUtilities.dp(50)));
                break;
			}
			return new MessageViewHolder(view);
		}

		public void setFooterText(String str) {
			// Ignores empty text, and calls made before the footer exists.
			if (footerEnabled && footerView != null && !TextUtils.isEmpty(str)) {
				((TextView) footerView.findViewById(R.id.momentfootertext)).setText(str);
			}
		}

		public void setNoMsgVisible(boolean visible) {
		    noMsgVisible = visible;
        }

		private class MessageViewHolder extends RecyclerView.ViewHolder {
			public MessageViewHolder(View itemView) {
				super(itemView);
			}
		}
	}
    
    /**
     * Appends in response order. Null or empty input changes nothing, and callers that replace the
     * list clear it first.
     */
    private void addMessages(List<CommentMsgInfo> infos){
    	if(infos != null && !infos.isEmpty()){
    		for(int i = 0;i< infos.size();i++){
    			CommentMsgInfo info = infos.get(i);
    			// messages of type 2 with sub type 2 are not listed
    			if(info.getMsgType() == 2 && info.getSubType() == 2)
			        continue;
    			messages.add(info);
    		}
    	}
    }

    /**
     * Success callback for type 1. It stores the returned cursor, and then either resets the list
     * for a fresh load or ends paging on an empty page. It returns null because the Kotlin
     * callback expects a Unit.
     */
    private Unit onMessageListLoaded(Boolean isNew,
                                     List<CommentMsgInfo> responseCommentMsgInfos,
                                     Boolean hasMore_,
                                     Long offset) {
        if(BuildInfo.ENABLE_ANALYTICS) {
            FileLog.o("loadMessageList " + responseCommentMsgInfos.size());
        }
        
        // The new cursor is stored on fresh loads too, so the next scroll page continues from the
        // first page.
        offsetMid = offset;
        if(isNew) {
            messages.clear();
            swipeRefreshLayout.setRefreshing(false);
            // The Clear button is only enabled here, never disabled, so an empty refresh leaves it
            // as it was.
            if(responseCommentMsgInfos.size() > 0){
                clearButton.setEnabled(true);
                clearButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
            }
            adapter.setNoMsgVisible(responseCommentMsgInfos.size() == 0);
        } else {
            loadingMore = false;
            // An empty page is taken as the end: paging stops and the footer text switches back to
            // no-more-data.
            if(responseCommentMsgInfos.size() == 0) {
                hasMore = false;
                adapter.setFooterText(LocaleController.getString("noMoreData", R.string.noMoreData));//没有更多数据
            }
        }

        // Runs after the clear above, so a fresh load replaces the list and a page appends to it.
        addMessages(responseCommentMsgInfos);
        adapter.notifyDataSetChanged();
        return null;
    }

    /**
     * On failure the current list is kept; only the spinner of a fresh load is stopped.
     */
    private Unit onMessageListError(Boolean isNew, Throwable err) {
        FileLog.o("loadMessageList err " + err.getMessage());
        if(isNew) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return null;
    }

    /**
     * Unread mode loads everything in one response, so hasMore is turned off to stop the scroll
     * listener from paging.
     */
    private Unit onUnreadListLoaded(List<CommentMsgInfo> responseCommentMsgInfos) {
        FileLog.o("loadUnreadMessageList "+responseCommentMsgInfos.size());
        hasMore = false;
        messages.clear();
        addMessages(responseCommentMsgInfos);
        if(adapter != null){
            adapter.setNoMsgVisible(responseCommentMsgInfos.size()==0);
            adapter.notifyDataSetChanged();
        }
        if(responseCommentMsgInfos.size() > 0){
        clearButton.setEnabled(true);
        clearButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
        }
        swipeRefreshLayout.setRefreshing(false);
        unreadLoaded = true;
        // The unread count is refreshed only when attached to an activity that has a network
        // connection.
        if (getParentActivity() != null && MomentNetUtils.INSTANCE.isNetworkAvailable(getParentActivity()) ) {
            getMomentsController().refreshUnreadCount();
        }
        return null;
    }

    /**
     * On failure the current list stays and only the spinner stops.
     */
    private Unit onUnreadListError(Throwable err) {
        FileLog.o("loadUnreadMessageList err " + err.getMessage());
        swipeRefreshLayout.setRefreshing(false);
        return null;
    }

    /**
     * offsetMid is read when the call is made, so each page request continues from the last stored
     * cursor; unread mode ignores both isNew and the cursor.
     */
    private void loadMessages(final Boolean isNew) {
        if (type == 1) {
            getMomentsController().fetchMessages(offsetMid,
                    (list, b, offset) -> onMessageListLoaded(isNew, list, b, offset),
                    (err) -> onMessageListError(isNew, err));
        } else {
            getMomentsController().fetchUnreadMessages(
            		(list) -> onUnreadListLoaded(list),
                    (err) -> onUnreadListError(err));
        }
    }

    /**
     * Refresh is wired through setOnRefreshListener and paging through the scroll listener, so these
     * callbacks stay empty.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBackPressed() {
        // Sends the same notification as the action bar back arrow, so the system back key also
        // sends it.
        getNotificationCenter().postNotification(NotificationCenter.MOMENT_UNREAD_CLEAR,10, 10);
        return super.onBackPressed();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Colour bindings for the action bar, the Clear button, the list background and parts of
        // MomentOpinionCell named by string, which are reapplied when the theme changes.
        return new ThemeDescription[]{
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                        "moment_windowBackgroundColor"),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_ICON, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_TITLE, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),
                new ThemeDescription(clearButton, ThemeDescription.FLAG_TEXT, null, null, null, null, "actionBarDefaultTitle"),

                new ThemeDescription(recyclerView, 0, new Class[]{MomentOpinionCell.class},
                        null, new Drawable[]{Theme.avatarPhotoDrawable, Theme.avatarBroadcastDrawable}, null, "avatar_text"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentOpinionCell.class},
                        new String[]{"nameTextView"}, null, null, null, "moment_itemUserNameColor"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentOpinionCell.class},
                        new String[]{"mContent"}, null, null, null, "moment_contentTextColor"),

                new ThemeDescription(recyclerView, ThemeDescription.FLAG_FILL, new Class[]{MomentOpinionCell.class},
                        new String[]{"mContent"}, null, null, null, "moment_albumBackgroundGray"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentOpinionCell.class},
                        new String[]{"cContent"}, null, null, null, "moment_contentTextColorGray"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentOpinionCell.class},
                        new String[]{"dateTextViwe"}, null, null, null, "moment_dateTextColor"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentOpinionCell.class},
                        new String[]{"opnImage"}, null, null, null, "moment_supportIconColor"),
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_BACKGROUND, new Class[]{MomentOpinionCell.class},
                        new String[]{"divider"}, null, null, null, "divider"),
        };
    }
}
