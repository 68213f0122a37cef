/*
 * Finds users for a query by mixing local contacts with server results. search filters the
 * account's contact list at once into localResults, then asks HashtagSearchHelper for server
 * users; when those arrive, the helper's onDataChanged calls notifyDataSetChanged. Each time rows
 * are counted or read, globalResults drops server users already found locally or ignored, and
 * positions cover local rows first, then server rows. Check boxes read selectedIds, a list owned
 * by the caller and shared by reference.
 */
package org.welnovel.ui.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.ptcells.UserCell;

/**
 * Search over the account's contacts (names and usernames starting with the query, any word) and,
 * with allowUsernameSearch, the server's user search (HashtagSearchHelper) for a query of two or
 * more characters. The contacts found come first, then the server's results not among them.
 * Users in ignoreUsers are left out.
 */
public class ContactSearchAdapter extends RecyclerListView.SelectionAdapter {

    private final int currentAccount;
    private final Context context;
    /**
     * Keyed by user id; any user with an entry is left out of both local and server results.
     */
    private final SparseArray<TLRPC.User> ignoreUsers;
    private final boolean allowUsernameSearch;
    private final boolean allowChats;
    private final boolean allowBots;
    private final boolean allowSelf;
    private final int channelId;
    private final HashtagSearchHelper searchHelper;
    private final ArrayList<TlObject> localResults = new ArrayList<>();
    /**
     * Kept so globalResults can tell whether there is an active query; a null or blank one shows
     * no server rows.
     */
    private String lastQuery;
    private View emptyView;
    private boolean attached;
    /**
     * Replaced by setSelectedIds with the caller's list, so checks made by the caller show on the
     * next bind.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Applied to every cell when it is bound; cells are created with the check hidden.
     */
    private int checkBoxVisibility = View.GONE;

    public ContactSearchAdapter(int account, Context context, SparseArray<TLRPC.User> ignoreUsers, boolean allowUsernameSearch,
                                boolean allowChats, boolean allowBots, boolean allowSelf, int channelId) {
        this.currentAccount = account;
        this.context = context;
        this.ignoreUsers = ignoreUsers;
        this.allowUsernameSearch = allowUsernameSearch;
        this.allowChats = allowChats;
        this.allowBots = allowBots;
        this.allowSelf = allowSelf;
        this.channelId = channelId;
        searchHelper = new HashtagSearchHelper(account);
        searchHelper.setDelegate(new HashtagSearchHelper.HashtagSearchDelegate() {
            @Override
            public void onHashtagsFound(ArrayList<HashtagSearchHelper.Hashtag> arrayList, HashMap<String, HashtagSearchHelper.Hashtag> hashMap) {
            }

            @Override
            public void onDataChanged() {
                // Server results arrive later; this rebind makes them appear behind the local
                // rows.
                notifyDataSetChanged();
            }
        });
    }

    /** The view shown in place of the list while this adapter is attached and has no rows. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // The observer runs on each change notification, so the empty view is first updated on the
        // next search or attach.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // Without an attached list the visibility is left alone, so a detached adapter cannot show
        // the empty view over another list.
        if (emptyView != null && attached) {
            emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        attached = true;
        updateEmptyView();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        attached = false;
    }

    /** The list of checked user ids, shared with the list the search stands over. */
    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /** Shows the results' check boxes in selection mode (View.VISIBLE) or hides them. */
    public void setCheckBoxVisibility(int visibility) {
        checkBoxVisibility = visibility;
    }

    public void clearSearch() {
        search(null);
    }

    /** A null or empty query clears the results. */
    public void search(String query) {
        // Set before any filtering so globalResults, which the notifies below trigger, already
        // works from the new query.
        lastQuery = query;
        localResults.clear();
        if (query == null || query.trim().isEmpty()) {
            // The helper is cleared too, so server rows from the previous query cannot be merged
            // into the emptied list.
            searchHelper.search(null, allowUsernameSearch, allowChats, allowBots, allowSelf, channelId, false);
            notifyDataSetChanged();
            return;
        }
        // Query and names are lower-cased with Locale.ROOT so matching does not depend on the
        // device locale.
        String lowerQuery = query.trim().toLowerCase(Locale.ROOT);
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (TLRPC.ContactItem contact : ContactsController.getInstance(currentAccount).contactUserList) {
            TLRPC.User user = controller.getUser(contact.user_id);
            // Skips users not loaded in MessagesController, ignored users, and the account's own
            // user unless allowSelf is set.
            if (user == null || ignoreUsers != null && ignoreUsers.get(user.id) != null || !allowSelf && user.self) {
                continue;
            }
            if (matches(UserObjectUtils.getFullName(user), lowerQuery) || user.username != null && user.username.toLowerCase(Locale.ROOT).startsWith(lowerQuery)) {
                localResults.add(user);
            }
        }
        // Clears old server results when a server search will not run, for example after the query
        // shrinks from "an" to "a".
        if (!allowUsernameSearch || lowerQuery.length() < 2) {
            searchHelper.search(null, allowUsernameSearch, allowChats, allowBots, allowSelf, channelId, false);
        }
        // Local results are shown at once, before the server answers.
        notifyDataSetChanged();
        if (allowUsernameSearch && lowerQuery.length() >= 2) {
            searchHelper.search(lowerQuery, true, allowChats, allowBots, allowSelf, channelId, false);
        }
    }

    private static boolean matches(String name, String query) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        // The whole-name prefix test covers queries with spaces: "mary a" matches "Mary Ann",
        // which no single word would.
        if (lower.startsWith(query)) {
            return true;
        }
        // Any word may match: "an" matches "Mary Ann" through "ann", not through "mary".
        for (String word : lower.split("\\s+")) {
            if (word.startsWith(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilt on each call, so getItemCount and getItem agree as long as the helper's results do
     * not change between them.
     */
    private ArrayList<TlObject> globalResults() {
        ArrayList<TlObject> results = new ArrayList<>();
        if (lastQuery == null || lastQuery.trim().isEmpty()) {
            return results;
        }
        for (TlObject object : searchHelper.getUserResults()) {
            boolean known = false;
            for (TlObject local : localResults) {
                // Only users are compared, by id; other server objects are never treated as
                // duplicates.
                if (local instanceof TLRPC.User && object instanceof TLRPC.User && ((TLRPC.User) local).id == ((TLRPC.User) object).id) {
                    known = true;
                    break;
                }
            }
            if (!known && !(object instanceof TLRPC.User && ignoreUsers != null && ignoreUsers.get(((TLRPC.User) object).id) != null)) {
                results.add(object);
            }
        }
        return results;
    }

    public Object getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (position < localResults.size()) {
            return localResults.get(position);
        }
        ArrayList<TlObject> global = globalResults();
        // Example: with 3 local and 2 server rows, position 4 becomes 4 - 3 = 1, the second server
        // row; 5 or more gives null.
        position -= localResults.size();
        return position < global.size() ? global.get(position) : null;
    }

    /** Whether the row is one of the server's results rather than a contact. */
    public boolean isGlobalResult(int position) {
        // There is no upper bound, so any position past the local rows counts as global, even
        // beyond the list's end.
        return position >= localResults.size();
    }

    @Override
    public int getItemCount() {
        return localResults.size() + globalResults().size();
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        // Every row can be tapped, local or server.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single view type: every row is a UserCell.
        UserCell cell = new UserCell(context);
        cell.setCheckVisibility(View.GONE);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.ListHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof TlObject) {
            ((UserCell) holder.itemView).setData((TlObject) item, null, null, 0);
            UserCell cell = (UserCell) holder.itemView;
            cell.setCheckVisibility(checkBoxVisibility);
            if (item instanceof TLRPC.User) {
                // The id is cast to long so contains compares against the list's Long elements; a
                // boxed Integer would never equal a Long.
                cell.setChecked(selectedIds != null && selectedIds.contains((long) ((TLRPC.User) item).id), false);
            }
        }
    }
}
