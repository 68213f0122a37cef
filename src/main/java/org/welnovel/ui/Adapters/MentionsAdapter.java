/*
 * searchUsernameOrHashtag is the single entry point. It clears the results, finds the "@" word
 * before the cursor, records its place in resultStartPosition and resultLength, and fills results
 * through collect. It then rebinds the list and tells the delegate whether the panel should show.
 * Members come from the chatInfo set beforehand; senders come from the messages passed with each
 * call. The two getters let the caller replace exactly the typed "@name" with the picked user.
 */
package org.welnovel.ui.Adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.MentionCell;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The people a chat offers for an "@" typed in its input, or for "search messages from" in its
 * search: the group's members and the senders of the shown messages whose name or username starts
 * with the typed text, as MentionCell rows. The delegate hears when the list empties or fills.
 */
public class MentionsAdapter extends RecyclerListView.SelectionAdapter {

    public interface MentionAdapterDelegate {
        void needChangePanelVisibility(boolean show);
    }

    private final Context context;
    private final int currentAccount;
    private final MentionAdapterDelegate delegate;
    private final ArrayList<TLRPC.User> results = new ArrayList<>();
    /**
     * While null, only the senders of the passed messages are offered.
     */
    private TLRPC.ChatFull chatInfo;
    private boolean searchingMentions;
    /** Where the "@" starts in the input and how long the typed name is (-1: nothing typed). */
    private int resultStartPosition = -1;
    /**
     * Meaningful only while resultStartPosition is not -1; a failed search leaves the previous
     * length in place.
     */
    private int resultLength;

    public MentionsAdapter(Context context, int account, MentionAdapterDelegate delegate) {
        this.context = context;
        this.currentAccount = account;
        this.delegate = delegate;
    }

    public void setChatInfo(TLRPC.ChatFull info) {
        chatInfo = info;
    }

    /** Offers every member for an empty name (the search's "from" list) instead of none. */
    public void setSearchingMentions(boolean value) {
        searchingMentions = value;
    }

    public int getResultStartPosition() {
        return resultStartPosition;
    }

    public int getResultLength() {
        return resultLength;
    }

    public TLRPC.User getItem(int position) {
        return position >= 0 && position < results.size() ? results.get(position) : null;
    }

    /**
     * Looks for the "@name" that ends at position in text (text is "@name" itself with
     * usernameOnly); null clears the list.
     */
    public void searchUsernameOrHashtag(String text, int position, ArrayList<MessageObject> messageObjects, boolean usernameOnly) {
        results.clear();
        resultStartPosition = -1;
        if (text != null) {
            // Without usernameOnly the cursor is clamped into 0..length, so an out-of-range
            // position cannot break the substring calls.
            int end = usernameOnly ? text.length() : Math.min(Math.max(position, 0), text.length());
            // Searches back from end - 1 for the nearest "@" before the cursor. For "hi @an" at
            // position 6, start is 3. An end of 0 searches from -1 and finds nothing.
            int start = text.lastIndexOf('@', end - 1);
            // The "@" must start the text or follow whitespace, and no space may lie between it
            // and the cursor. "mail@x" at 6 is rejected (start 4 follows 'l'), and "hi @an bo" at
            // 9 is rejected ("@an bo" has a space).
            if (start >= 0 && (start == 0 || Character.isWhitespace(text.charAt(start - 1))) && text.substring(start, end).indexOf(' ') < 0) {
                // For "hi @an" at 6, name is "an", resultStartPosition is 3 and resultLength is 3.
                String name = text.substring(start + 1, end).toLowerCase(Locale.ROOT);
                // A bare "@" gives an empty name that matches everyone; it is let through only
                // with searchingMentions or usernameOnly.
                if (!name.isEmpty() || searchingMentions || usernameOnly) {
                    resultStartPosition = start;
                    resultLength = end - start;
                    collect(name, messageObjects);
                }
            }
        }
        notifyDataSetChanged();
        if (delegate != null) {
            // The delegate is told even when nothing matched, so the panel hides once the "@" word
            // is gone.
            delegate.needChangePanelVisibility(!results.isEmpty());
        }
    }

    private void collect(String name, ArrayList<MessageObject> messageObjects) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // Keyed by user id in insertion order. Members come first in the chat's order, then
        // senders from the end of messageObjects back to its start. A user who is both appears
        // once, in the member's place.
        LinkedHashMap<Integer, TLRPC.User> users = new LinkedHashMap<>();
        if (chatInfo != null && chatInfo.participants != null) {
            for (TLRPC.ChatParticipant participant : chatInfo.participants.participants) {
                addUser(users, controller.getUser(participant.user_id));
            }
        }
        for (int a = messageObjects != null ? messageObjects.size() - 1 : -1; a >= 0; a--) {
            addUser(users, controller.getUser(messageObjects.get(a).messageOwner.from_id));
        }
        for (TLRPC.User user : users.values()) {
            if (matches(user, name)) {
                results.add(user);
            }
        }
    }

    private static void addUser(LinkedHashMap<Integer, TLRPC.User> users, TLRPC.User user) {
        if (user != null && !users.containsKey(user.id)) {
            users.put(user.id, user);
        }
    }

    private static boolean matches(TLRPC.User user, String name) {
        if (name.isEmpty()) {
            return true;
        }
        // A prefix test on first name, last name and username, ignoring case: "an" matches "Anna"
        // but not "Joan".
        for (String part : new String[]{user.first_name, user.last_name, user.username}) {
            if (part != null && part.toLowerCase(Locale.ROOT).startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MentionCell cell = new MentionCell(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.ListHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MentionCell cell = (MentionCell) holder.itemView;
        cell.setPrivateChatAllowed(true);
        cell.setUser(results.get(position));
    }
}
