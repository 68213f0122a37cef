/*
 * Applies a contact-search reply to HashtagSearchHelper on the UI thread. The reply counts only if
 * its request id still matches userSearchId and it carries no error. The helper's user results are
 * then rebuilt from the reply's peer list in server order and filtered by the flags from
 * SearchRequestCallback. They are pruned against the last local results before the delegate is
 * told.
 */
package org.welnovel.ui.Adapters;

import android.util.SparseArray;

import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

class SearchResponseTask implements Runnable {
    final SearchRequestCallback callback;
    final TLRPC.TL_error error;
    final TlObject response;

    SearchResponseTask(SearchRequestCallback callback, TLRPC.TL_error error, TlObject response) {
        this.callback = callback;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        if (callback.requestId == callback.helper.userSearchId) {
            if (error == null) {
                // Users and chats are cached in memory and in storage before any result that
                // refers to them is exposed.
                final TLRPC.TL_contactsFound res = (TLRPC.TL_contactsFound) response;
                callback.helper.userResults.clear();
                callback.helper.userResultsById.clear();
                MessagesController.getInstance(callback.helper.accountId).putChats(res.chats, false);
                MessagesController.getInstance(callback.helper.accountId).putUsers(res.users, false);
                MessagesStorage.getInstance(callback.helper.accountId).putUsersAndChats(res.users, res.chats, true, true);
                // The id maps let each peer in res.results be resolved to its object with one
                // lookup.
                SparseArray<TLRPC.Chat> chatsMap = new SparseArray<>();
                SparseArray<TLRPC.User> usersMap = new SparseArray<>();
                for (int a = 0; a < res.chats.size(); a++) {
                    TLRPC.Chat chat = res.chats.get(a);
                    chatsMap.put(chat.id, chat);
                }
                for (int a = 0; a < res.users.size(); a++) {
                    TLRPC.User user = res.users.get(a);
                    usersMap.put(user.id, user);
                }
                for (int a = 0; a < res.results.size(); a++) {
                    TLRPC.Peer peer = res.results.get(a);
                    TLRPC.Chat chat = null;
                    TLRPC.User user = null;
                    // user_id is checked first, then chat_id, then channel_id, and both chat ids
                    // resolve through the chat map. A peer whose object is not in the maps adds
                    // nothing.
                    if (peer.user_id != 0) {
                        user = usersMap.get(peer.user_id);
                    } else if (peer.chat_id != 0) {
                        chat = chatsMap.get(peer.chat_id);
                    } else if (peer.channel_id != 0) {
                        chat = chatsMap.get(peer.channel_id);
                    }
                    if (chat != null) {
                        if (callback.allowChats) {
                            callback.helper.userResults.add(chat);
                            // Chats are keyed by negated id, which matches the lookups in
                            // removeDuplicateResults.
                            callback.helper.userResultsById.put(-chat.id, chat);
                        }
                    } else if (user != null) {
                        // A bot passes only with allowBots, and the account's own user only with
                        // allowSelf; with both false, either one is skipped.
                        if (callback.allowBots || !user.bot) {
                            if (callback.allowSelf || !user.self) {
                                callback.helper.userResults.add(user);
                                callback.helper.userResultsById.put(user.id, user);
                            }
                        }
                    }
                }
                callback.helper.lastQuery = callback.query.toLowerCase();
                // Pruning runs again here because the local list may have been given before this
                // reply filled userResults.
                if (callback.helper.localResults != null) {
                    callback.helper.removeDuplicateResults(callback.helper.localResults);
                }
                callback.helper.delegate.onDataChanged();
            }
        }
        // Cleared after every reply, including stale and failed ones, so that search no longer
        // cancels this request.
        callback.helper.userRequestId = 0;
    }
}
