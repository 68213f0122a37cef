/*
 * Turns a typed query into one flat list of rows built from three sources. searchDialogs fills
 * localResults and messageResults at once, while HashtagSearchHelper gathers server results later
 * and reports them through onDataChanged. getItemCount, getItem and isGlobalSearch all assume the
 * same layout: local rows first, then global rows, then message rows. A change to that order has
 * to be made in all three. An empty query switches the whole list to recentSearches, which
 * putRecentSearch keeps newest first, and the observer from setEmptyView shows the empty view only
 * while the adapter is attached.
 */
package org.welnovel.ui.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.ptcells.UserCell;

/**
 * Searches an account's dialogs for a screen that picks chats (the share screen). With a query it
 * lists, in this order, the loaded dialogs whose user or chat name or username holds it, the users
 * and chats the server finds (global results, through HashtagSearchHelper's user search), and the
 * dialogs whose last message holds it. Without a query it lists the recent picks. Ignored chats
 * are left out.
 */
public class DialogsSearchAdapter extends RecyclerListView.SelectionAdapter {

    public interface DialogsSearchAdapterDelegate {
        void onSearchCleared();

        void needClearList();

        void onPositionChanged(int x, int y);

        void runResultsEnterAnimation();

        void onItemLongClick(boolean canDelete, int adapterPosition);

        void onAvatarClick(BackupImageView view);

        void didPressedOnSubDialog(long did);

        void needRemoveHint(int did);

        void searchStateChanged(boolean searching);
    }

    private final Context context;
    /**
     * Read once when the adapter is built, so a later change of the selected account does not move
     * an existing adapter to the new account.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    private final int dialogsType;
    private final HashtagSearchHelper searchHelper;
    private final ArrayList<TlObject> localResults = new ArrayList<>();
    private final ArrayList<MessageObject> messageResults = new ArrayList<>();
    private final ArrayList<TlObject> recentSearches = new ArrayList<>();
    private final HashMap<Long, TlObject> recentById = new HashMap<>();
    private final ArrayList<String> searchHistory = new ArrayList<>();
    /**
     * Holds ints, so isIgnored compares dialog ids cut to int against it.
     */
    private ArrayList<Integer> ignoreChats = new ArrayList<>();
    private DialogsSearchAdapterDelegate delegate;
    private View emptyView;
    private boolean attached;
    private String lastSearchString;
    private final int messagesSearch;
    /** The folder whose dialogs a search of type 0 looks through: 0 the main list, 1 the archive. */
    private int folderId;

    /**
     * @param messagesSearch 0 searches the dialogs' messages too; any other value only names
     * @param dialogsType the type of the dialogs searched, as DialogsListAdapter takes it
     */
    public DialogsSearchAdapter(Context context, int messagesSearch, int dialogsType, boolean allowChats) {
        this.context = context;
        this.dialogsType = dialogsType;
        this.messagesSearch = messagesSearch;
        searchHelper = new HashtagSearchHelper(currentAccount);
        // Hashtag results are dropped. Any data change just rebinds the list, because the global
        // rows are read from the helper each time they are needed.
        searchHelper.setDelegate(new HashtagSearchHelper.HashtagSearchDelegate() {
            @Override
            public void onHashtagsFound(ArrayList<HashtagSearchHelper.Hashtag> arrayList, HashMap<String, HashtagSearchHelper.Hashtag> hashMap) {
            }

            @Override
            public void onDataChanged() {
                // Global rows are not cached here: globalResults reads
                // searchHelper.getUserResults() afresh, so a full rebind is enough once the server
                // answers.
                notifyDataSetChanged();
            }
        });
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setDelegate(DialogsSearchAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public void setIgnoreChats(ArrayList<Integer> chats) {
        ignoreChats = chats != null ? chats : new ArrayList<>();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Each call registers one more observer. A notifyDataSetChanged reaches onChanged, so the
        // empty view is recomputed after every search.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // Before attach the count belongs to no list; onAttachedToRecyclerView runs this again
        // once a list is there.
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

    public String getLastSearchString() {
        return lastSearchString;
    }

    private boolean isIgnored(long dialogId) {
        // A dialog is left out when its id or its negation is listed. With ignoreChats [42], both
        // dialog 42 and dialog -42 are hidden.
        return ignoreChats.contains((int) dialogId) || ignoreChats.contains((int) -dialogId);
    }

    private static boolean matches(String value, String query) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    /** Runs a new search; an empty query shows the recent picks. */
    public void searchDialogs(String text) {
        // The trimmed text is what every later emptiness check tests, so a query of only spaces
        // counts as no query and shows the recent picks.
        lastSearchString = text == null ? "" : text.trim();
        localResults.clear();
        messageResults.clear();
        if (TextUtils.isEmpty(lastSearchString)) {
            // With no query the helper gets a null query, and the rows come from recentSearches
            // instead of any result list.
            searchHelper.search(null, true, true, true, true, 0, false);
            if (delegate != null) {
                delegate.searchStateChanged(false);
            }
            notifyDataSetChanged();
            return;
        }
        // Lowercased once with the root locale; matches lowercases each name the same way, so the
        // test ignores case and the device language.
        String query = lastSearchString.toLowerCase(Locale.ROOT);
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // Type 0 reads the folder chosen by setFolderId; any other type takes the list
        // DialogsListAdapter builds for it.
        ArrayList<TLRPC.Dialog2> dialogs = dialogsType == 0 ? controller.getDialogs(folderId) : DialogsListAdapter.dialogsOfType(currentAccount, dialogsType);
        for (int a = 0; a < dialogs.size(); a++) {
            long dialogId = dialogs.get(a).id;
            // The low 32 bits choose the kind: zero is skipped, positive is a user, negative is a
            // chat whose id is the negation.
            int lowerId = (int) dialogId;
            if (lowerId == 0 || isIgnored(dialogId)) {
                continue;
            }
            if (lowerId > 0) {
                TLRPC.User user = controller.getUser(lowerId);
                if (user != null && (matches(UserObjectUtils.getFullName(user), query) || matches(user.username, query))) {
                    localResults.add(user);
                }
            } else {
                TLRPC.Chat chat = controller.getChat(-lowerId);
                if (chat != null && (matches(chat.title, query) || matches(chat.username, query))) {
                    localResults.add(chat);
                }
            }
            // The message test runs even when the name already matched, so one dialog can show
            // both as a local row and as a message row.
            if (messagesSearch == 0) {
                MessageObject message = controller.dialogMessage.get(dialogId);
                if (message != null && message.messageOwner != null && matches(message.messageOwner.message, query)) {
                    messageResults.add(message);
                }
            }
        }
        // The server search starts only after the local pass; its results arrive later and trigger
        // onDataChanged.
        searchHelper.search(lastSearchString, true, true, true, false, 0, false);
        // The helper gets its own copy of the local rows, so nothing it does to that list can
        // change localResults.
        searchHelper.removeDuplicateResults(new ArrayList<>(localResults));
        if (delegate != null) {
            delegate.searchStateChanged(true);
        }
        notifyDataSetChanged();
    }

    /** The message results are all the loaded dialogs' last messages, found in one pass. */
    public boolean isMessagesSearchEndReached() {
        return true;
    }

    public void loadMoreSearchMessages() {
    }

    /**
     * Builds a new list on every call, so getItemCount, getItem and isGlobalSearch each walk the
     * helper's results again. Ignored chats are filtered here, not in the helper.
     */
    private ArrayList<TlObject> globalResults() {
        ArrayList<TlObject> result = new ArrayList<>();
        if (TextUtils.isEmpty(lastSearchString)) {
            return result;
        }
        ArrayList<TlObject> found = searchHelper.getUserResults();
        for (int a = 0; a < found.size(); a++) {
            TlObject object = found.get(a);
            // Users keep their positive id and chats become negative, the form isIgnored expects.
            // Anything that is not a User is cast to Chat.
            long dialogId = object instanceof TLRPC.User ? ((TLRPC.User) object).id : -((TLRPC.Chat) object).id;
            if (!isIgnored(dialogId)) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * For example, with 2 local, 3 global and 4 message rows: positions 0–1 are local, 2–4 are
     * global (position minus 2), 5–8 are messages (position minus 5), and 9 or more gives null.
     */
    public Object getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (TextUtils.isEmpty(lastSearchString)) {
            return position < recentSearches.size() ? recentSearches.get(position) : null;
        }
        if (position < localResults.size()) {
            return localResults.get(position);
        }
        position -= localResults.size();
        ArrayList<TlObject> global = globalResults();
        if (position < global.size()) {
            return global.get(position);
        }
        position -= global.size();
        return position < messageResults.size() ? messageResults.get(position) : null;
    }

    /** Whether the row is one the server found, not yet among the account's users and chats. */
    public boolean isGlobalSearch(int position) {
        if (TextUtils.isEmpty(lastSearchString)) {
            return false;
        }
        int index = position - localResults.size();
        // Uses the same offset as getItem: with 2 local rows and 3 global ones, only positions 2,
        // 3 and 4 are global.
        return index >= 0 && index < globalResults().size();
    }

    /** Keeps a picked result first among the recent picks shown before anything is typed. */
    public void putRecentSearch(long dialogId, TlObject object) {
        // Replacing by dialog id keeps one entry per dialog, so picking a dialog again moves it to
        // the front instead of listing it twice.
        TlObject old = recentById.remove(dialogId);
        if (old != null) {
            recentSearches.remove(old);
        }
        recentById.put(dialogId, object);
        recentSearches.add(0, object);
    }

    public void addSearchHistory(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // An equal query already in the history is removed first, so a repeated query moves to the
        // front instead of being stored twice.
        searchHistory.remove(query);
        searchHistory.add(0, query);
    }

    @Override
    public int getItemCount() {
        if (TextUtils.isEmpty(lastSearchString)) {
            return recentSearches.size();
        }
        // Must add up the same sections that getItem walks; otherwise positions past the real rows
        // would bind a null item.
        return localResults.size() + globalResults().size() + messageResults.size();
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        UserCell cell = new UserCell(context);
        // a found row is tapped, never ticked
        cell.setCheckVisibility(View.GONE);
        cell.setBackgroundColor(Theme.getColor("key_share_list_bg"));
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.ListHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder ignores viewType, so every row is a UserCell whatever item it shows.
        UserCell cell = (UserCell) holder.itemView;
        Object item = getItem(position);
        MessagesController controller = MessagesController.getInstance(currentAccount);
        if (item instanceof MessageObject) {
            MessageObject message = (MessageObject) item;
            long dialogId = message.getDialogId();
            // A message row shows its dialog's user (positive id) or chat (negated id), with the
            // message text as the cell's second line.
            TlObject peer = dialogId > 0 ? controller.getUser((int) dialogId) : controller.getChat((int) -dialogId);
            cell.setData(peer, null, message.messageOwner.message, 0);
        } else if (item instanceof TLRPC.ChatParticipant) {
            // A participant is shown through the user its user_id names.
            cell.setData(controller.getUser(((TLRPC.ChatParticipant) item).user_id), null, null, 0);
        } else if (item instanceof TlObject) {
            cell.setData((TlObject) item, null, null, 0);
        }
    }
}
