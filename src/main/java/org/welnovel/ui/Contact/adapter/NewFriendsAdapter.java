/*
 * Lists pending contact applications as swipeable rows under an invite header. In search mode it
 * shows only the applications that match the search text, with no header. update() fills applyIds
 * with a snapshot of the keys of ContactsController.contactApplies in descending order.
 * onSearchTextChanged debounces typing with a Timer; then searchContacts copies applyIds on the UI
 * thread, matches names and usernames on Utilities.searchQueue, and posts the results back through
 * showSearchResults. The public searchMode flag chooses which id list positions map to. Accept,
 * row click, delete swipe and invite all go to one NotificationCallback through different onResult
 * overloads.
 */
package org.welnovel.ui.Contact.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.SearchUtils;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.myviews.slidelayout.MenuItemView;
import org.welnovel.ui.myviews.slidelayout.SlideLayout;
import org.welnovel.ui.myviews.slidelayout.SlideManager;
import org.welnovel.ui.ptcells.ContactAddCell;

import ui.friends.IconTextCell;
import org.welnovel.tgnet.ApiTypes;

public class NewFriendsAdapter extends RecyclerView.Adapter {

    private static final String TAG = "NewFriendsAdapter";
    private View emptyView;
    private NotificationCallback callback;
    /**
     * Parallel to searchResultTitles: entry i here is the application id whose highlighted name is
     * entry i there. Both are replaced only on the UI thread.
     */
    private ArrayList<Integer> searchResultIds = new ArrayList<>();
    private ArrayList<CharSequence> searchResultTitles = new ArrayList<>();
    /**
     * Read by getItemCount, getItemViewType and onBindViewHolder; changing it does not notify by
     * itself.
     */
    public boolean searchMode;
    /**
     * One SlideManager is shared by every SlideLayout row this adapter creates.
     */
    private SlideManager slideListener;
    /**
     * Snapshot of application ids in descending key order; only update() changes it.
     */
    private ArrayList<Integer> applyIds = new ArrayList<>();
    /**
     * The pending debounce timer. Writes are guarded by synchronized on this adapter, so a
     * finished timer clears only its own reference.
     */
    private Timer searchTimer;

    private int currentAccount = UserConfig.selectedAccount;

    public NewFriendsAdapter() {
        slideListener = new SlideManager();
    }

    private ApiTypes.ContactApply getApplyRequest(int fromId) {
        // Returns null for an id that no longer has an application, for example one removed after
        // the last update().
        return ContactsController.getInstance(currentAccount).contactApplies.get(fromId);
    }

    private ArrayList<Integer> getSortedApplyIds() {
        // descendingKeySet orders keys from largest to smallest, so keys 3, 7 and 5 become [7, 5,
        // 3].
        return new ArrayList<Integer>(
                ContactsController.getInstance(currentAccount).contactApplies.descendingKeySet());
    }

    private TLRPC.User getApplyUser(int id) {
        ApiTypes.ContactApply ca = ContactsController.getInstance(currentAccount).contactApplies.get(id);
        // Returns null when no application exists for the id; otherwise the user comes from the
        // applicant's from_id.
        return ca != null ? MessagesController.getInstance(currentAccount).getUser(ca.from_id) : null;
    }

    private void onAcceptClicked(Integer id, Object[] args) {
        // The accept callback's args are dropped; only the application id is reported.
        if (callback != null) {
            callback.onResult(id);
        }
    }

    private void onItemClicked(TLRPC.User user, ApiTypes.ContactApply apply, View v) {
        // user is non-null only when apply was found in onBindViewHolder, so apply is set whenever
        // source is read here.
        if (callback != null && user != null) {
            callback.onResult(user, apply.source);
        }
    }

    private void onDeleteClicked(Integer id, int adapterPos) {
        // Reports the adapter position given by the slide menu together with the application id.
        if (callback != null) {
            callback.onResult(adapterPos, id);
        }
    }

    private void onInviteClicked(View v) {
        if (callback != null) {
            callback.onResult();
        }
    }

    /**
     * Works in two hops. The id list is copied on the UI thread, where update() edits it, and the
     * matching then runs on Utilities.searchQueue against that copy. Results come back through
     * showSearchResults, which posts to the UI thread.
     */
    private void searchContacts(final String query) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Integer> applyIdsCopy = new ArrayList<Integer>();
                applyIdsCopy.addAll(applyIds);

                Utilities.searchQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // 0 - no match, 1 - name match, 2 - username match
                        int found;
                        String name;

                        String lowerQuery = query.trim().toLowerCase();
                        // A query that is blank after trimming clears the results and skips
                        // matching.
                        if (lowerQuery.length() == 0) {
                            showSearchResults(new ArrayList<Integer>(),
                                    new ArrayList<CharSequence>());
                            return;
                        }
                        String translited = LocaleController.getInstance().transliterate(lowerQuery);
                        // The transliterated query is tried as a second variant only when it is
                        // non-empty and differs from the query, so qArr has one or two entries.
                        if (lowerQuery.equals(translited) || translited.length() == 0) {
                            translited = null;
                        }

                        String[] qArr = new String[(translited != null ? 1 : 0) + 1];
                        qArr[0] = lowerQuery;
                        if (translited != null) {
                            qArr[1] = translited;
                        }
                        ArrayList<Integer> resultArray = new ArrayList<>();
                        ArrayList<CharSequence> resultArrayNames = new ArrayList<>();

                        for (int a = 0; a < applyIdsCopy.size(); a++) {
                            Integer applyId = applyIdsCopy.get(a);
                            TLRPC.User user = getApplyUser(applyId);
                            if (user == null) {
                                continue;
                            }
                            // found is reset for each applicant, so a match on one user never
                            // carries over to the next.
                            found = 0;

                            name = ContactsController.getUserDisplayName(user.first_name, user.last_name).toLowerCase();
                            String tName = LocaleController.getInstance().transliterate(name);
                            // The transliterated name is tested only when it differs from the
                            // lowercased display name.
                            if (name.equals(tName)) {
                                tName = null;
                            }

                            for (String queryPart : qArr) {
                                // A name match wins over a username match, because the username is
                                // tested only when the name tests fail. The username is compared
                                // as stored against the lowercased query.
                                if (name.startsWith(queryPart) || SearchUtils.matchesWordStart(" ", queryPart, name) || (tName != null && ((tName.startsWith(queryPart)) || SearchUtils.matchesWordStart(" ", queryPart, tName)))) {
                                    found = 1;
                                } else if (user.username != null && user.username.startsWith(queryPart)) {
                                    found = 2;
                                }

                                // The first query variant that matches decides the title and stops
                                // the loop, so each applicant is added at most once.
                                if (found != 0) {
                                    if (found == 1) {
                                        resultArrayNames.add(AndroidUtilities.buildSearchName(user.first_name, user.last_name, queryPart));
                                    } else {
                                        // For a username match, "@" is put in front of both the
                                        // username and the query part before highlighting.
                                        resultArrayNames.add(AndroidUtilities.buildSearchName("@" + user.username, null, "@" + queryPart));
                                    }
                                    resultArray.add(applyId);
                                    break;
                                }
                            }

                        }

                        showSearchResults(resultArray, resultArrayNames);
                    }
                });
            }
        });
    }

    private void updateEmptyView(final int count) {
        // Posted to the UI thread because the visibility change should run there, while
        // getItemCount calls this method on each count.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (emptyView != null) {
                    if (count == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    public void onSearchTextChanged(final String text) {
        try {
            // Cancelling the previous timer means only the latest text gets searched.
            if (searchTimer != null) {
                searchTimer.cancel();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Empty text clears the results at once and leaves searchMode unchanged.
        if (TextUtils.isEmpty(text)) {
            searchResultIds.clear();
            searchResultTitles.clear();
            notifyDataSetChanged();
        } else {
            final Timer timer = new Timer();
            synchronized (this) {
                searchTimer = timer;
            }
            // The timer starts after 200 ms with a 300 ms period, but the task cancels its own
            // timer on the first run, so the search runs once. searchTimer is cleared only if it
            // still points at this timer, so a newer timer is not lost.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        timer.cancel();
                        synchronized (NewFriendsAdapter.this) {
                            if (searchTimer == timer) {
                                searchTimer = null;
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                    searchContacts(text);
                }
            }, 200, 300);
        }
    }

    public void setCallback(NotificationCallback callback) {
        this.callback = callback;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void showSearchResults(final ArrayList<Integer> ids, final ArrayList<CharSequence> titles) {
        // Both result lists are replaced together on the UI thread before notifying, so ids and
        // titles stay aligned.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                searchResultIds.clear();
                searchResultTitles.clear();
                searchResultIds.addAll(ids);
                searchResultTitles.addAll(titles);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Search mode has one row per result and no header. Otherwise the header adds one row, so
        // 3 applications give 4 rows. The empty view follows the data count, so it shows even
        // while the header row is present.
        if (searchMode) {
            int count = searchResultIds.size();
            updateEmptyView(count);
            return count;
        } else {
            int count = applyIds.size();
            updateEmptyView(count);
            return count + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (searchMode) {
            return 1;
        } else {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            if (searchMode) {
                if (position < 0 || position > searchResultIds.size() - 1 || !(holder.itemView instanceof SlideLayout)) {
                    return;
                }
            } else {
                // Outside search mode the position is first decremented to skip the header, so
                // adapter position 1 maps to applyIds index 0. A stale index or a non-slide view
                // binds nothing.
                if (--position < 0 || position > applyIds.size() - 1 || !(holder.itemView instanceof SlideLayout)) {
                    return;
                }
            }
            SlideLayout view = (SlideLayout) holder.itemView;
            ContactAddCell cell = (ContactAddCell) view.getContentView();
            Integer id;
            // name stays null outside search mode, so ContactAddCell gets no highlighted title
            // there.
            CharSequence name = null;
            if (searchMode) {
                id = searchResultIds.get(position);
                name = searchResultTitles.get(position);
            } else {
                id = applyIds.get(position);
            }
            // apply is null if the application was removed after the snapshot, and user then stays
            // null.
            ApiTypes.ContactApply apply = getApplyRequest(id);
            TLRPC.User user = null;
            if (apply != null) {
                user = MessagesController.getInstance(currentAccount).getUser(apply.from_id);
            }
            cell.bind(user, name, apply, args -> onAcceptClicked(id, args));
            // user is assigned twice, so it is not effectively final and cannot be captured by the
            // lambda; this copy can be.
            TLRPC.User clickedUser = user;
            view.setOnClickListener(v -> onItemClicked(clickedUser, apply, v));
            // The slide menu's delete action reports its position along with this row's id.
            view.setItemClickCallback(p -> onDeleteClicked(id, p));
        } else {
            View view = holder.itemView;
            // The header has no data; it only needs its click routed to onInviteClicked.
            if (view instanceof InviteHeaderView) {
                view.setOnClickListener(v -> onInviteClicked(v));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = new InviteHeaderView(parent.getContext());
        } else {
            // Each application row is a SlideLayout with a single Delete menu item 68dp wide and a
            // ContactAddCell as its content, and it can slide left.
            SlideLayout layout = new SlideLayout(parent.getContext());
            view = layout;
            layout.setLeftMoveEnabled(true);
            layout.setSlideLayoutManager(slideListener);
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            MenuItemView del = new MenuItemView(layout.getContext());
            del.setLabelText(LocaleController.getString("Delete", R.string.Delete));
            del.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(68), ViewGroup.LayoutParams.MATCH_PARENT));
            del.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
            layout.addMenuItem(del);
            ContactAddCell cell = new ContactAddCell(parent.getContext());
            cell.setNeedDivider(true);
            cell.setLayoutParams(
                    LayoutHelper.createFrame(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setContentView(cell);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void update() {
        // The only place applyIds changes. It takes a fresh descending snapshot, then redraws all
        // rows.
        this.applyIds.clear();
        this.applyIds.addAll(getSortedApplyIds());
        this.notifyDataSetChanged();
    }

    /**
     * The header stacks an invite row, sized with height 64 through LayoutHelper.createFrame,
     * above a 16dp divider strip.
     */
    private class InviteHeaderView extends LinearLayout {
        private final IconTextCell inviteCell;

        public InviteHeaderView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            inviteCell = new IconTextCell(context, false, false);
            inviteCell.hideArrow();
            inviteCell.setContent(Theme.inviteIcon, LocaleController.getString("Invite_Your_Contacts", R.string.Invite_Your_Contacts));
            inviteCell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 64));
            addView(inviteCell);

            View view = new View(context);
            view.setBackgroundColor(Theme.getColor("key_global_divider"));
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(16)));
            addView(view);
        }

        public void setItem(Drawable drawable, String name) {
            inviteCell.setContent(drawable, name);
        }
    }

}
