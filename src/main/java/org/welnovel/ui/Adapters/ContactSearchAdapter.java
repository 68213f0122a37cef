package org.welnovel.ui.Adapters;

import android.content.Context;
import android.text.TextUtils;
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
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.ptcells.UserCell;

/**
 * Searches an account's contacts by name or username and, when username search is allowed, the
 * server's users (global results, through HashtagSearchHelper's user search), for the contacts
 * list and the share screen. Rows are users; a picked user's id is in the selected ids.
 */
public class ContactSearchAdapter extends RecyclerListView.SelectionAdapter {

    private final int currentAccount;
    private final Context context;
    private final SparseArray<TLRPC.User> ignoreUsers;
    private final boolean allowUsernameSearch;
    private final boolean allowBots;
    private final boolean allowSelf;
    private final HashtagSearchHelper searchHelper;
    private final ArrayList<TLRPC.User> localResults = new ArrayList<>();
    private ArrayList<Long> selectedIds = new ArrayList<>();
    private int checkBoxVisibility = View.GONE;
    private String query;
    private View emptyView;
    private boolean attached;

    public ContactSearchAdapter(int account, Context context, SparseArray<TLRPC.User> ignoreUsers, boolean allowUsernameSearch,
                                boolean allowChats, boolean allowBots, boolean allowSelf, int channelId) {
        this.currentAccount = account;
        this.context = context;
        this.ignoreUsers = ignoreUsers;
        this.allowUsernameSearch = allowUsernameSearch;
        this.allowBots = allowBots;
        this.allowSelf = allowSelf;
        searchHelper = new HashtagSearchHelper(account);
        searchHelper.setDelegate(new HashtagSearchHelper.HashtagSearchDelegate() {
            @Override
            public void onHashtagsFound(ArrayList<HashtagSearchHelper.Hashtag> arrayList, HashMap<String, HashtagSearchHelper.Hashtag> hashMap) {
            }

            @Override
            public void onDataChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setCheckBoxVisibility(int visibility) {
        checkBoxVisibility = visibility;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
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

    private static boolean matches(String value, String query) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    public void search(String text) {
        query = text == null ? "" : text.trim();
        localResults.clear();
        if (TextUtils.isEmpty(query)) {
            clearSearch();
            return;
        }
        String lower = query.toLowerCase(Locale.ROOT);
        int selfId = UserConfig.getInstance(currentAccount).getClientUserId();
        ArrayList<TLRPC.ContactItem> contacts = ContactsController.getInstance(currentAccount).contactUserList;
        for (int a = 0; a < contacts.size(); a++) {
            int userId = contacts.get(a).user_id;
            if ((!allowSelf && userId == selfId) || (ignoreUsers != null && ignoreUsers.get(userId) != null)) {
                continue;
            }
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(userId);
            if (user == null || (!allowBots && user.bot)) {
                continue;
            }
            if (matches(UserObjectUtils.getFullName(user), lower) || matches(user.username, lower)) {
                localResults.add(user);
            }
        }
        if (allowUsernameSearch) {
            searchHelper.search(query, true, false, allowBots, allowSelf, 0, false);
            searchHelper.removeDuplicateResults(new ArrayList<>(localResults));
        }
        notifyDataSetChanged();
    }

    public void clearSearch() {
        query = null;
        localResults.clear();
        searchHelper.search(null, true, false, allowBots, allowSelf, 0, false);
        notifyDataSetChanged();
    }

    private ArrayList<TlObject> globalResults() {
        if (!allowUsernameSearch || TextUtils.isEmpty(query)) {
            return new ArrayList<>();
        }
        return searchHelper.getUserResults();
    }

    public Object getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (position < localResults.size()) {
            return localResults.get(position);
        }
        position -= localResults.size();
        ArrayList<TlObject> global = globalResults();
        return position < global.size() ? global.get(position) : null;
    }

    /** Whether the row is a user the server found, not one of the contacts. */
    public boolean isGlobalResult(int position) {
        int index = position - localResults.size();
        return index >= 0 && index < globalResults().size();
    }

    @Override
    public int getItemCount() {
        return localResults.size() + globalResults().size();
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        UserCell cell = new UserCell(context);
        cell.setBackgroundColor(Theme.getColor("key_share_list_bg"));
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.ListHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserCell cell = (UserCell) holder.itemView;
        Object item = getItem(position);
        if (item instanceof TlObject) {
            cell.setData((TlObject) item, null, null, 0);
        }
        cell.setCheckVisibility(checkBoxVisibility);
        long id = item instanceof TLRPC.User ? ((TLRPC.User) item).id : 0;
        cell.setChecked(selectedIds != null && selectedIds.contains(id), false);
    }
}
