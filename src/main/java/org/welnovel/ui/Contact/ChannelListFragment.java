/*
 * Shows the account's broadcast channels in a tabbed, searchable list whose rows can be swiped to
 * leave or delete a channel. Chats load first from a local preference cache on a background
 * thread, then from a server filter request. Each result is sorted newest first and split into
 * all, created and joined lists, and the checked radio tab picks which list the adapter shows.
 * Search text is debounced by a timer, a snapshot of the all-channels list is filtered on the
 * search queue, and matches are posted back to the UI thread. Chat-list-changed and group-reload
 * notifications start a fresh remote load.
 */
package org.welnovel.ui.Contact;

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
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ChannelIntroFragment;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.SearchUtils;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.myviews.slidelayout.MenuItemView;
import org.welnovel.ui.myviews.slidelayout.SlideLayout;
import org.welnovel.ui.myviews.slidelayout.SlideManager;
import org.welnovel.tgnet.ApiTypes;

public class ChannelListFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView listView;
    private TextView emptyView;
    private View blackLine;
    private SearchView searchView;
    private RelativeLayout tapLayout;
    private RelativeLayout tapContentLayout;
    private RadioGroup tapRadioGroup;

    /**
     * Every broadcast chat from the latest classifyChats run, sorted newest first; myChats and
     * joinedChats split it by the creator flag. Search always filters this list, whatever tab is
     * checked.
     */
    private ArrayList<TLRPC.Chat> allChats = new ArrayList<>();
    private ArrayList<TLRPC.Chat> myChats = new ArrayList<>();
    private ArrayList<TLRPC.Chat> joinedChats = new ArrayList<>();

    private ChannelListAdapter adapter;
    /**
     * Guards loadRemoteChats so that only one request runs at a time. It is cleared inside the
     * network callback, not on the UI thread.
     */
    private boolean isLoading;
    /**
     * Non-null while a loading dialog is meant to be on screen; updateEmptyView hides the empty
     * label for as long as it is set.
     */
    private LottieLoadingDialog loadingDialog;

    /**
     * Shared by every row through addDeleteAction, so that one call to closeAll collapses any open
     * swipe menu when the tab changes or new search results arrive.
     */
    private SlideManager slideHelper;

    /**
     * Works in two modes. While searching, rows are searchResults only. Otherwise rows are
     * tabChats plus one footer row of view type 1 that shows the count, so positions 0..size-1 are
     * chats and position size is the footer.
     */
    private class ChannelListAdapter extends RecyclerView.Adapter {

        /**
         * The pending debounce timer. Each text change cancels it before scheduling a new one, so
         * only the last query typed within 200 ms is searched.
         */
        private Timer searchTimer;
        private ArrayList<TLRPC.Chat> searchResults = new ArrayList<>();
        private ArrayList<TLRPC.Chat> tabChats = new ArrayList<>();
        private ArrayList<CharSequence> searchNames = new ArrayList<>();
        private int currentAccount;
        /**
         * Set while a delayed retry of refreshList is queued, so that repeated calls during a
         * scroll queue one retry instead of many.
         */
        private boolean refreshPending;
        boolean isSearching;

        public ChannelListAdapter(int a) {
            currentAccount = a;
        }

        /**
         * Only action 0 is handled; any other action index from the swipe layout is ignored.
         */
        private void onItemAction(TLRPC.Chat chat, int action) {
            if (action == 0) {
                showLeaveDialog(chat);
            }
        }

        /**
         * Runs on the search queue against a snapshot. A query that is empty after trimming
         * publishes two empty lists. Otherwise the lowercase query is tried, and then its
         * transliteration if that differs and is not empty.
         */
        private void filterChatsByQuery(final String query, final ArrayList copy) {
            final String lowerCaseQuery = query.trim().toLowerCase();
            if (lowerCaseQuery.length() == 0) {
                publishSearchResults(new ArrayList<>(), new ArrayList<>());
                return;
            }
            String nameSearch;
            String translitString = LocaleController.getInstance().transliterate(lowerCaseQuery);
            // Dropping an identical or empty transliteration keeps queries at length one, so the
            // same text is not matched twice.
            if (lowerCaseQuery.equals(translitString) || translitString.length() == 0) {
                translitString = null;
            }
            int count = copy.size();
            int q = 0;
            String[] queries = new String[(translitString != null ? 2 : 1)];
            queries[q++] = lowerCaseQuery;
            if (translitString != null) {
                queries[q++] = translitString;
            }
            ArrayList<TLRPC.Chat> resultArray = new ArrayList<>();
            ArrayList<CharSequence> resultArrayNames = new ArrayList<>();
            for (int a = 0; a < count; a++) {
                TLRPC.Chat chat = (TLRPC.Chat) copy.get(a);
                // nameSearch is the transliterated title, or null when transliteration leaves it
                // unchanged; the match tests below skip a null nameSearch.
                String origName = chat.title.toLowerCase();
                nameSearch = LocaleController.getInstance().transliterate(origName);
                if (origName.equals(nameSearch)) {
                    nameSearch = null;
                }

                // For each query in order, a prefix or word-start match takes priority over a
                // plain substring match. The first query that matches adds the chat with its
                // highlighted name and breaks, so a chat appears at most once. Example: the title
                // "News Daily" with the query "new" passes startsWith on "news daily" and goes
                // through generateSearchName.
                boolean found = false;
                for (String q2 : queries) {
                    if (origName.startsWith(q2) || SearchUtils.matchesWordStart(" ", q2, origName) || nameSearch != null && (nameSearch.startsWith(q2) || SearchUtils.matchesWordStart(" ", q2, nameSearch))) {
                        found = true;
                    }
                    if (found) {
                        resultArrayNames.add(AndroidUtilities.generateSearchName(chat.title, null, q2));
                        resultArray.add(chat);
                        break;
                    } else if (origName.contains(q2) || nameSearch != null && nameSearch.contains(q2)) {
                        resultArrayNames.add(AndroidUtilities.generateSearchNameHighlight(chat.title, nameSearch, q2));
                        resultArray.add(chat);
                        break;
                    }
                }
            }
            publishSearchResults(resultArray, resultArrayNames);
        }

        /**
         * Copies allChats on the calling thread so that the background filter never iterates a
         * list that classifyChats may clear and refill on the UI thread.
         */
        private void filterInBackground(final String query) {
            final ArrayList copy = new ArrayList<>();
            copy.addAll(allChats);

            Utilities.searchQueue.postRunnable(() -> filterChatsByQuery(query, copy));
        }

        /**
         * While the loading dialog is set, the label stays hidden. A zero count picks a
         * search-specific text or a text for the checked tab; any other checked id leaves the
         * earlier text as it is.
         */
        private void updateEmptyView(int count) {
            if (emptyView != null) {
                if (loadingDialog != null) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (count == 0) {
                        if (isSearching) {
                            emptyView.setText(LocaleController.getString("NoChannelForSearchResult", R.string.NoChannelForSearchResult));
                        } else {
                            int checkedRadioButtonId = tapRadioGroup.getCheckedRadioButtonId();
                            switch (checkedRadioButtonId) {
                                case R.id.rb_all:
                                    emptyView.setText(LocaleController.getString("NoChannels", R.string.NoChannels));
                                    break;
                                case R.id.rb_my:
                                    emptyView.setText(LocaleController.getString("NoChannelsICreated", R.string.NoChannelsICreated));
                                    break;
                                case R.id.rb_joined:
                                    emptyView.setText(LocaleController.getString("NoChannelsJoined", R.string.NoChannelsJoined));
                                    break;
                            }
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Runs on the UI thread and replaces both lists together, so that searchNames stays
         * index-aligned with searchResults.
         */
        private void applySearchResults(ArrayList newPersons, ArrayList newNames) {
            searchResults.clear();
            searchNames.clear();
            searchResults.addAll(newPersons);
            searchNames.addAll(newNames);

            slideHelper.closeAll();
            notifyDataSetChanged();
        }

        /**
         * Defers notifyDataSetChanged while the list is scrolling or computing layout, retrying
         * every 1000 ms until it is idle. Once idle, it notifies at once and clears the pending
         * flag.
         */
        private void refreshList() {
            if (listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || listView.isComputingLayout()) {
                if (refreshPending) {
                    return;
                }
                refreshPending = true;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPending = false;
                        refreshList();
                    }
                }, 1000);
            } else {
                refreshPending = false;
                ChannelListAdapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Called from the timer thread. Hopping to the UI thread makes the allChats snapshot in
         * filterInBackground happen on the thread that mutates it.
         */
        private void doSearch(final String query) {
            AndroidUtilities.runOnUIThread(() -> filterInBackground(query));
        }

        /**
         * getItemCount runs during layout passes, so the empty-label update goes through
         * runOnUIThread rather than touching views directly there.
         */
        private void updateEmptyViewDelayed(final int count) {
            AndroidUtilities.runOnUIThread(() -> updateEmptyView(count));
        }

        /**
         * Styles the type icon, avatar, title, member count, divider and theme colours for one
         * chat row. chat is dereferenced unconditionally below, so callers must pass a non-null
         * chat.
         */
        private void bindChatItem(ChannelViewHolder holder, TLRPC.Chat chat, int position) {
            holder.typeIcon.setElevation(getParentActivity().getResources().getDimension(R.dimen.groupIconElevation)); ;
            holder.typeIcon.setTranslationZ(getParentActivity().getResources().getDimension(R.dimen.groupIconZ));;
            holder.typeIcon.setBackground(getParentActivity().getResources().getDrawable(R.drawable.dialog_list_group_circle_bg));
            int padding = AndroidUtilities.dp(3f);
            holder.typeIcon.setPadding(padding, padding, padding, padding);
            holder.typeIcon.setVisibility(View.GONE);
            if (chat != null) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageDrawable(Theme.groupIcon);
            }

            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setAvatarType(0);
            TLRPC.FileLocation photo = null;
            // A user looked up by the chat's id takes priority for the avatar. For the self user,
            // the avatar type switches to 1 and no photo is loaded.
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(chat.id);

            holder.photoView.setRoundRadius(AndroidUtilities.dp(25));
            if (user != null) {
                avatarDrawable.setInfo(user);
                if (UserObjectUtils.isSelfUser(user)) {
                    avatarDrawable.setAvatarType(1);
                } else {
                    if (user.photo != null) {
                        photo = user.photo.photo_small;
                    }
                }
            } else {
                if (chat.photo != null) {
                    photo = chat.photo.photo_small;
                }
                avatarDrawable.setInfo(chat);
            }

            // When the chat photo carries a users list, a 52 dp bitmap merged from those users
            // replaces the single thumbnail.
            if(chat.photo != null && chat.photo.users != null){
                Bitmap photo2 = PhotoMerger.mergePhotos(chat.photo.users, AndroidUtilities.dp(52), AndroidUtilities.dp(52));
                holder.photoView.setImageBitmap(photo2);
            }else{
                holder.photoView.setImageWithThumb(photo, "50_50", avatarDrawable);
            }
            holder.titleView.setText(chat.title);
            // The participant count is joined directly to the localized suffix, with no separator
            // added here.
            holder.memberCountView.setText(chat.participants_count + LocaleController.getString("ChannelMemberCount", R.string.ChannelMemberCount));

            // Hides the divider on the last chat row. In tab mode the last chat is at
            // tabChats.size() - 1, which sits just above the footer.
            if (isSearching) {
                if (searchResults.size() > 0 && searchResults.size() - 1 == position) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                if (tabChats.size() > 0 && tabChats.size() - 1 == position) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }


            if (Theme.isCurrentThemeDark()) {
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

        /**
         * Returns null for positions out of range and for the footer. Example: with 3 chats the
         * count is 4, and position 3 returns null, so a tap on the footer opens nothing.
         */
        public TLRPC.Chat getChatAt(int position) {
            if (position < 0 || position >= getItemCount()) {
                return null;
            }
            if (isSearching) {
                return searchResults.get(position);
            } else {
                if (position < getItemCount() - 1) {
                    return tabChats.get(position);
                }
            }
            return null;
        }

        /**
         * Empty text clears results synchronously. Otherwise the new timer fires after 200 ms, and
         * its task cancels its own timer, so the 300 ms period never repeats. searchTimer is
         * nulled only if no newer timer has replaced it.
         */
        public void onSearchTextChanged(final String text) {
            try {

                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            if (TextUtils.isEmpty(text)) {
                searchResults.clear();
                searchNames.clear();
                notifyDataSetChanged();
            } else {
                final Timer timer = new Timer();
                searchTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            if (searchTimer == timer) {
                                searchTimer = null;
                            }
                        } catch (Exception e) {
                            FileLog.e(e);
                        }

                        doSearch(text);
                    }
                }, 200, 300);
            }
        }

        /**
         * A null list keeps the previous tabChats. The argument is copied, so later edits to
         * tabChats leave the tab lists untouched. The black line shows only in dark theme, outside
         * search, with at least one chat.
         */
        public void setChats(ArrayList<TLRPC.Chat> chats) {
            if (chats != null) {
                tabChats.clear();
                tabChats.addAll(chats);
            }
            if (Theme.isCurrentThemeDark() && !isSearching && tabChats.size() > 0) {
                blackLine.setVisibility(View.VISIBLE);
            } else {
                blackLine.setVisibility(View.GONE);
            }
            refreshList();
        }

        /**
         * Called from the search queue; the lists are applied on the UI thread.
         */
        public void publishSearchResults(final ArrayList<TLRPC.Chat> newPersons, final ArrayList<CharSequence> newNames) {
            AndroidUtilities.runOnUIThread(() -> applySearchResults(newPersons, newNames));
        }

        /**
         * In tab mode one footer row is added only when there is at least one chat, so an empty
         * tab gives 0 rows and no footer. Every call also schedules an empty-label update with the
         * count.
         */
        @Override
        public int getItemCount() {
            int count;
            if (isSearching) {
                count = searchResults.size();
            } else {
                count = tabChats.size();
                if (count > 0) {
                    count += 1;
                }
            }
            updateEmptyViewDelayed(count);
            return count;
        }

        /**
         * Type 1, the footer, occurs only at the last position outside search; every other row is
         * type 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (isSearching) {
                return 0;
            } else {
                if (position == getItemCount() - 1) {
                    return 1;
                }
            }
            return 0;
        }


        /**
         * Rebinds the swipe menu and click callback on every bind because holders are recycled
         * across chats, and a stale callback would act on the wrong chat.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int type = getItemViewType(position);

            if (type == 0) {
                TLRPC.Chat chat;
                CharSequence name;
                if (isSearching) {
                    chat = searchResults.get(position);
                    name = searchNames.get(position);
                } else {
                    chat = tabChats.get(position);
                }
                ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
                bindChatItem(holder, chat, position);

                SlideLayout view = (SlideLayout) holder.itemView;
                addDeleteAction(view, chat);
                view.setItemClickCallback(action -> {
                    onItemAction(chat, action);
                });
            } else {
                // bottom
                TextView tipsView = (TextView) viewHolder.itemView;
                int checkedRadioButtonId = tapRadioGroup.getCheckedRadioButtonId();
                switch (checkedRadioButtonId){
                    case R.id.rb_my:
                        String structed1 = String.format(LocaleController.getString("Created", R.string.Created));
                        tipsView.setText(String.format(LocaleController.getString("SaveChannelCount",
                                R.string.SaveChannelCount), tabChats.size(),structed1));
                        break;
                    case R.id.rb_joined:
                        String structed2 = String.format(LocaleController.getString("Joined", R.string.Joined));
                        tipsView.setText(String.format(LocaleController.getString("SaveChannelCount1",
                                R.string.SaveChannelCount1), tabChats.size(),structed2));
                        break;
                    default:
                        tipsView.setText(String.format(LocaleController.getString("SaveChannelCount",
                                R.string.SaveChannelCount), tabChats.size(),""));
                        break;
                }
            }
        }

        /**
         * Type 0 wraps the channel item layout in a SlideLayout so rows can be swiped. Type 1 is
         * the centred footer text, and any other type gets a bare View.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                SlideLayout cell = new SlideLayout(parent.getContext());
                cell.setContentView(View.inflate(parent.getContext(), R.layout.item_group_channel, null));
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                cell.setLayoutParams(lp);
                return new ChannelViewHolder(cell);
            } else if (viewType == 1) {
                TextView view = new TextView(parent.getContext());
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
                view.setPadding(0, AndroidUtilities.dp(13f), 0, AndroidUtilities.dp(13f));
                view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                view.setTextColor(Theme.getColor(Theme.emptyTextColorKey));
                return new RecyclerView.ViewHolder(view) {
                };
            } else {
                View view = new View(parent.getContext());
                return new RecyclerView.ViewHolder(view) {
                };
            }
        }

        /**
         * Looks up the row's child views once by id from the inflated channel item layout.
         */
        class ChannelViewHolder extends RecyclerView.ViewHolder {
            public BackupImageView photoView;
            public ImageView typeIcon;
            public TextView titleView;
            public TextView memberCountView;
            public View divider;

            public ChannelViewHolder(View itemView) {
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
     * Clears earlier menu items first, since a recycled SlideLayout would otherwise gain another
     * delete button on every bind. It then adds one 68 dp delete item and registers with the
     * shared slideHelper.
     */
    private void addDeleteAction(SlideLayout ll, TLRPC.Chat chat) {
        ll.setLeftMoveEnabled(true);
        ll.clearMenuItems();

        MenuItemView deleteMenu = new MenuItemView(ll.getContext());
        deleteMenu.setIconAndText(Theme.deleteIcon, LocaleController.getString("DeleteAndExit", R.string.DeleteAndExit));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AndroidUtilities.dp(68), ViewGroup.LayoutParams.MATCH_PARENT);
        deleteMenu.setLayoutParams(lp);
        deleteMenu.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
        ll.addMenuItem(deleteMenu);

        ll.setSlideLayoutManager(slideHelper);
    }

    /**
     * Runs on the UI thread. A null list leaves all three lists unchanged. The given list is
     * sorted in place by date descending: dates 100 and 200 compare as 200 - 100 = 100 > 0, so the
     * chat dated 200 comes first. Null and non-broadcast chats are skipped.
     */
    private void classifyChats(ArrayList<TLRPC.Chat> chats) {

        if (chats != null) {
            allChats.clear();
            myChats.clear();
            joinedChats.clear();

            Collections.sort(chats, new Comparator<TLRPC.Chat>() {
                @Override
                public int compare(TLRPC.Chat o1, TLRPC.Chat o2) {
                    return o2.date - o1.date;
                }
            });

            for (TLRPC.Chat chat : chats) {
                if (chat == null || !chat.broadcast) {
                    continue;
                }
                allChats.add(chat);
                if (chat.creator) {
                    myChats.add(chat);
                } else {
                    joinedChats.add(chat);
                }
                // register chats not yet known to the controller
                if (getMessagesController().getChat(chat.id) == null) {
                    getMessagesController().putChat(chat, false);
                }
            }
        }
    }

    /**
     * Builds the tab bar, list and empty label from one inflated layout. The adapter and
     * slideHelper are created before loadCachedChats, because the posted load steps and row
     * binding use both.
     */
    private void initTabView(FrameLayout frameLayout, Context context) {

        View tabParent = View.inflate(context, R.layout.view_tap_layout, null);
        tapLayout = tabParent.findViewById(R.id.rl_tap);
        tapContentLayout = tabParent.findViewById(R.id.rl_content);

        tapRadioGroup = tabParent.findViewById(R.id.rg_tap);
        RadioButton tap1 = tabParent.findViewById(R.id.rb_all);
        RadioButton tap2 = tabParent.findViewById(R.id.rb_my);
        RadioButton tap3 = tabParent.findViewById(R.id.rb_joined);
        RadioButton tap4 = tabParent.findViewById(R.id.rb_myManage);
        blackLine = tabParent.findViewById(R.id.black_line);
        listView = tabParent.findViewById(R.id.rv_list_data);
        emptyView = tabParent.findViewById(R.id.tv_show_none);

        tabParent.setBackgroundColor(Theme.isCurrentThemeDark() ? Color.parseColor("#ff1c1c1e") : Color.parseColor("#fff7f7f7"));
        tapContentLayout.setBackgroundColor(Theme.isCurrentThemeDark() ? Color.parseColor("#ff000000") : Color.parseColor("#fff7f7f7"));
        listView.setLayoutManager(new SafeLinearLayoutManager(context));
        adapter = new ChannelListAdapter(currentAccount);
        slideHelper = new SlideManager();

        // When the fourth tab is hidden, the third tab, now the last one visible, takes the tab
        // background.
        if (tap4.getVisibility() == View.GONE) {
            tap3.setBackground(Theme.tabBackground);
        }

        tap1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        tap2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        tap3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);

        tap1.setText(LocaleController.getString("allChannel", R.string.allChannel));
        tap2.setText(LocaleController.getString("myChannel", R.string.myChannel));
        tap3.setText(LocaleController.getString("joinedChannel", R.string.joinedChannel));

        // The top margin of 58 matches the 58 dp height of the search view added in createView, so
        // the tabs sit just below it.
        frameLayout.addView(tabParent, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, Gravity.TOP, 0, 58, 0, 0));
        listView.setAdapter(adapter);

        // Started only after the adapter is attached, so that filterByTab can push lists into it.
        loadCachedChats();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any change of scroll state, including settling or going idle, hides the soft
                // keyboard.
                searchView.hideKeyboard();
            }
        });
        listView.setOnItemClickListener(this::onItemClick);
        tapRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Closes open swipe menus before the list switches, so that a row swiped in the
                // old tab does not stay open over a different chat.
                slideHelper.closeAll();
                filterByTab(checkedId);
            }
        });
    }

    /**
     * Enters search mode only once. isSearching is set before empty results are published, so the
     * list drops to zero rows instead of showing the tab list with its footer.
     */
    private void onSearchViewClick(View v) {
        if (!searchView.isSearchMode()) {
            emptyView.setVisibility(View.GONE);
            tapLayout.setVisibility(View.GONE);
            blackLine.setVisibility(View.GONE);
            adapter.isSearching = true;
            searchView.showSearch();
            adapter.publishSearchResults(new ArrayList<>(), new ArrayList<>());
        }
    }

    private void onItemClick(View view, int position) {
        openChat(adapter.getChatAt(position));
    }

    /**
     * A non-creator leaves through deleteUserFromChat and the row is removed locally. A creator's
     * path posts chatDeleteRequested with the negated chat id and the given chatFull. Both paths
     * pass the chat id negated.
     */
    private void leaveOrDeleteChat(TLRPC.Chat chat, TLRPC.ChatFull chatFull, DialogInterface dialog, int which) {
        if (!chat.creator) {
            getMessagesController().deleteUserFromChat(chat.id, getUserConfig().getClientUserId(), null);
            if (AndroidUtilities.isNotificationAllowed()) {
                getNotificationCenter().postNotificationName(NotificationCenter.dialogDeleted, (long) -chat.id);
            }
            // Only the visible tab list changes here; allChats, myChats and joinedChats keep the
            // chat until the next classifyChats.
            adapter.tabChats.remove(chat);
            adapter.notifyDataSetChanged();
        } else {
            getNotificationCenter().removeObserver(this, NotificationCenter.dialogDeleted);
            if (AndroidUtilities.isNotificationAllowed()) {
                getNotificationCenter().postNotificationName(NotificationCenter.dialogDeleted, -(long) chat.id);
            } else {
                getNotificationCenter().postNotificationName(NotificationCenter.dialogDeleted);
            }
            getNotificationCenter().postNotificationName(NotificationCenter.chatDeleteRequested, (long) -chat.id, false, chatFull, true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each radio id to its list. Any other id, including the manage tab, leaves the adapter
     * as it is.
     */
    private void filterByTab(int checkedId) {
        switch (checkedId) {
            case R.id.rb_all:
                adapter.setChats(allChats);
                break;
            case R.id.rb_my:
                adapter.setChats(myChats);
                break;
            case R.id.rb_joined:
                adapter.setChats(joinedChats);
                break;
        }
    }

    /**
     * A null chat, from the footer or an out-of-range position, is ignored. The chat opens only if
     * checkCanOpenChat accepts the arguments.
     */
    private void openChat(TLRPC.Chat chat) {
        if (chat == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        if (getMessagesController().checkCanOpenChat(args, this)) {
            presentFragment(new ChatActivity(args));
        }
    }

    /**
     * Picks one of four messages from the megagroup and creator flags. The positive button reads
     * DisbandGroup for creators and OK otherwise, and the empty ChatFull created above is passed
     * through to leaveOrDeleteChat.
     */
    private void showLeaveDialog(TLRPC.Chat chat) {
        TLRPC.ChatFull chatFull = new TLRPC.EmptyChatFull();

        if (chat == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        if (chat.megagroup) {
            if (!chat.creator) {
                builder.setMessage(LocaleController.getString("MegaLeaveAlert", R.string.MegaLeaveAlert));
            } else {
                builder.setMessage(LocaleController.getString("MegaDeleteAlert", R.string.MegaDeleteAlert));
            }
        } else {
            if (!chat.creator) {
                builder.setMessage(LocaleController.getString("ChannelLeaveAlert", R.string.ChannelLeaveAlert));
            } else {
                builder.setMessage(LocaleController.getString("ChannelDeleteAlert", R.string.ChannelDeleteAlert));
            }
        }
        builder.setPositiveButton(LocaleController.getString(chat.creator ? "DisbandGroup" : "OK", chat.creator ? R.string.DisbandGroup : R.string.OK), (dialogInterface, i) -> leaveOrDeleteChat(chat, chatFull, dialogInterface, i));
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Leaves search mode and restores the tabs. isSearching is cleared first, so getItemCount() >
     * 1 means at least one chat plus the footer. Publishing empty results ends in
     * notifyDataSetChanged, which redraws the tab list.
     */
    private void clearSearchResults() {
        searchView.showLabel();
        adapter.isSearching = false;
        tapLayout.setVisibility(View.VISIBLE);
        if (Theme.isCurrentThemeDark() && !adapter.isSearching && adapter.getItemCount() > 1) {
            blackLine.setVisibility(View.VISIBLE);
        } else {
            blackLine.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
        searchView.getEditText().setText("");
        adapter.publishSearchResults(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Reads the cache off the UI thread, then posts two tasks in this order, so the lists are
     * classified before filterByTab reads them. A non-empty cache dismisses the loading dialog and
     * shows at once; an empty cache shows the dialog. Either way, a remote load follows.
     */
    private void loadCachedChats() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TLRPC.Chat> cachedlist = PreferenceStore.getInstance(currentAccount).getArrayList("GroupAndChannel");
                ArrayList<TLRPC.Chat> chats = cachedlist;
                AndroidUtilities.runOnUIThread(() -> classifyChats(chats));
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chats != null && chats.size() > 0) {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = null;
                            }
                            filterByTab(tapRadioGroup.getCheckedRadioButtonId());
                        } else {
                            if (loadingDialog == null) {
                                loadingDialog = new LottieLoadingDialog(getParentActivity());
                                loadingDialog.setCancelable(false);
                            }
                            showDialog(loadingDialog);
                            loadingDialog.setCanceledOnTouchOutside(false);
                        }
                        loadRemoteChats();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Sends a filter request of type 0. Whether the response is a chat list, another object or an
     * error, the follow-up on the UI thread dismisses the loading dialog and re-applies the
     * checked tab.
     */
    private void loadRemoteChats() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ApiTypes.FilterRequest filterRequest = new ApiTypes.FilterRequest();
                filterRequest.type = 0;
                getConnectionsManager().sendRequest(filterRequest, new RequestDelegate() {
                    @Override
                    public void run(final TlObject response, final TLRPC.TL_error error) {
                        if (response != null) {
                            if (response instanceof TLRPC.BotInfoFactory) {
                                ArrayList<TLRPC.Chat> chats = ((TLRPC.BotInfoFactory) response).chats;
                                // The fresh list is stored under the same key that loadCachedChats
                                // reads, so the next opening can show it before the network
                                // answers.
                                PreferenceStore.getInstance(currentAccount).putList("GroupAndChannel", chats);
                                AndroidUtilities.runOnUIThread(() -> classifyChats(chats));
                            }
                        }
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                filterByTab(tapRadioGroup.getCheckedRadioButtonId());
                            }
                        });
                        isLoading = false;
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * In search mode, back only exits search and returns false; otherwise the base class handles
     * it.
     */
    @Override
    public boolean onBackPressed() {
        if (adapter.isSearching) {
            clearSearchResults();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.chatListChanged);
        // A disband (MessagesController.deleteChat) posts groupsNeedReload, as Group chats hears it.
        getNotificationCenter().addObserver(this, NotificationCenter.groupsNeedReload);
        getMessagesController().setChatListType(2, true);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Only groupsNeedReload is removed here; chatListChanged was already removed in onPause.
        getNotificationCenter().removeObserver(this, NotificationCenter.groupsNeedReload);
    }

    @Override
    public void onPause() {
        super.onPause();
        getNotificationCenter().removeObserver(this, NotificationCenter.chatListChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        getNotificationCenter().addObserver(this, NotificationCenter.chatListChanged);
    }

    @Override
    public View createView(Context context) {
        // The loading dialog is created before initTabView, so loadCachedChats finds it set. A
        // non-empty cache then dismisses it and nulls it, and an empty cache reuses and shows it.
        FrameLayout frameLayout = new FrameLayout(context);

        actionBar.setTitle(LocaleController.getString("AutodownloadChannels", R.string.AutodownloadChannels));
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarBackground));
        actionBar.setOccupyStatusBar(true);
        actionBar.createMenu().addItem(1, R.drawable.ic_add);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 behaves like back: it first leaves search mode, and only outside search
                // does it finish the fragment.
                if (id == -1) {
                    if (adapter.isSearching) {
                        clearSearchResults();
                    } else {
                        finishFragment();
                    }
                } else if (id == 1) {
                    presentFragment(new ChannelIntroFragment());
                }
            }
        });

        searchView = new SearchView(context);
        searchView.setHint(LocaleController.getString("SearchChannel", R.string.SearchChannel));
        searchView.setTextSize3(13);
        searchView.setBackgroundColor(Theme.isCurrentThemeDark() ? Color.parseColor("#ff1c1c1e") : Color.parseColor("#fff7f7f7"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(58));
        frameLayout.addView(searchView, lp);
        loadingDialog = new LottieLoadingDialog(getParentActivity());
        loadingDialog.setCancelable(false);

        initTabView(frameLayout, context);
        searchView.setCallback(new SearchView.SearchListener() {
            @Override
            public void onCancel() {
                // The first cancel with text only clears the field; a cancel on an empty field
                // leaves search mode.
                if (TextUtils.isEmpty(searchView.getEditText().getText().toString())) {
                    clearSearchResults();
                } else {
                    searchView.getEditText().setText("");
                }
            }

            @Override
            public void onQueryChanged(String newText) {
                adapter.onSearchTextChanged(newText);
            }
        });
        searchView.setOnClickListener(v -> onSearchViewClick(v));
        fragmentView = frameLayout;
        return frameLayout;
    }

    /**
     * Both notifications reset dialogs and chats for list type 2 and reload from the server. While
     * a request is in flight, isLoading drops any overlapping reloads.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatListChanged || id == NotificationCenter.groupsNeedReload) {
            getMessagesController().resetDialogs(2);
            getMessagesController().resetChats(2);
            loadRemoteChats();
        }
    }
}
