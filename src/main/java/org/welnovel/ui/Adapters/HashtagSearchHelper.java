/*
 * Keeps two kinds of search state for one account: a recent-hashtag list stored in the
 * hashtag_recent_v2 table, and the results of remote contact and channel-participant searches.
 * Hashtags are read and written on the MessagesStorage queue thread, and a loaded list comes back
 * to the UI thread through onHashtagsLoaded. search cancels pending requests, then sends up to
 * three ConnectionsManager requests. Each reply is applied on the UI thread only if its captured
 * id still equals the matching counter. Results are read through getters, and changes are reported
 * to the HashtagSearchDelegate.
 */
package org.welnovel.ui.Adapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welnovel.SQLite.SQLiteCursor;
import org.welnovel.SQLite.SQLitePreparedStatement;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

public class HashtagSearchHelper {

    /**
     * Account index passed to every MessagesStorage, MessagesController, ConnectionsManager and
     * UserConfig getInstance call, so all storage and network work targets that account.
     */
    int accountId;
    HashtagSearchDelegate delegate;
    /**
     * Counter bumped for each contact search; SearchResponseTask applies a reply only while its
     * captured id still equals this value, so resetting it to 0 makes pending replies stale.
     */
    int userSearchId;
    /**
     * Lowercased query of the last applied contact-search reply, set by SearchResponseTask.
     */
    String lastQuery = null;
    /**
     * Remote contact-search hits, users and chats in server order; SearchResponseTask clears and
     * refills this list in place, and removeDuplicateResults prunes it.
     */
    ArrayList<TlObject> userResults = new ArrayList<>();
    /**
     * Same objects as userResults keyed for lookup: users by their id, chats by their negated id,
     * so a user and a chat with equal ids do not collide.
     */
    HashMap<Integer, TlObject> userResultsById = new HashMap<>();
    private ArrayList<TLRPC.ChannelParticipant> participants = new ArrayList<>();
    private ArrayList<TLRPC.ChannelParticipant> kickedParticipants = new ArrayList<>();
    /**
     * Last list passed to removeDuplicateResults, kept so that a later contact reply can be pruned
     * against it again.
     */
    ArrayList<TlObject> localResults;
    /**
     * Handle of the pending participants request, used to cancel it in search; 0 means none is
     * pending.
     */
    private int participantsRequestId = 0;
    /**
     * Counter bumped for each participants search; a reply is applied only if the id captured when
     * it was sent still equals this value.
     */
    private int participantsSearchId;
    /**
     * Lowercased query of the last applied participants reply.
     */
    private String lowerUsername;
    private int kickedRequestId = 0;
    private int kickedSearchId;
    private String lowerKickedUsername;
    private ArrayList<Hashtag> hashtags;
    /**
     * Index of hashtags by name, including the '#', used to find an existing entry when a tag is
     * recorded again.
     */
    private HashMap<String, Hashtag> hashtagsByName;
    /**
     * Set once a database load has reached the UI thread; invalidateHashtags clears it so that the
     * next loadHashtags reads the table again.
     */
    private boolean hashtagsLoaded = false;
    /**
     * Handle of the pending contact-search request, used for cancelling; 0 means none.
     * SearchResponseTask resets it after a reply.
     */
    int userRequestId = 0;

    public HashtagSearchHelper(int account) {
        accountId = account;
    }

    /**
     * Writes the list to hashtag_recent_v2 on the storage queue thread. The first 100 entries are
     * written in one transaction, then the names from index 100 onward are deleted in a second
     * transaction. For a 130-entry list, entries 0–99 are written and the 30 older names are
     * removed.
     */
    private void saveHashtags(final ArrayList<Hashtag> arrayList) {
        MessagesStorage.getInstance(accountId).getStorageQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    MessagesStorage.getInstance(accountId).getDatabase().beginTransaction();
                    SQLitePreparedStatement state = MessagesStorage.getInstance(accountId).getDatabase().executeFast("REPLACE INTO hashtag_recent_v2 VALUES(?, ?)");
                    for (int a = 0; a < arrayList.size(); a++) {
                        if (a == 100) {
                            break;
                        }
                        Hashtag hashtag = arrayList.get(a);
                        state.requery();
                        state.bindString(1, hashtag.name);
                        state.bindInteger(2, hashtag.date);
                        state.step();
                    }
                    state.dispose();
                    MessagesStorage.getInstance(accountId).getDatabase().commitTransaction();
                    // only the 100 most recent hashtags are kept
                    if (arrayList.size() >= 100) {
                        MessagesStorage.getInstance(accountId).getDatabase().beginTransaction();
                        for (int a = 100; a < arrayList.size(); a++) {
                            SQLitePreparedStatement deleteState = MessagesStorage.getInstance(accountId).getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE id = ?");
                            deleteState.bindString(1, arrayList.get(a).name);
                            deleteState.step();
                            deleteState.dispose();
                        }
                        MessagesStorage.getInstance(accountId).getDatabase().commitTransaction();
                    }
                } catch (Exception e) {
                    // A database failure is only logged; the in-memory hashtags are not touched.
                    FileLog.e(e);
                }
            }
        });
    }

    public String getLastQuery() {
        return lastQuery;
    }

    /**
     * Returns true when the list is already in memory, because hashtags and hashtagsByName can
     * then be read directly. Otherwise it queues a read of the whole table on the storage thread
     * and returns false; the sorted list and name map arrive later through onHashtagsLoaded, which
     * calls delegate.onHashtagsFound.
     */
    public boolean loadHashtags() {
        if (hashtagsLoaded) {
            return true;
        }
        MessagesStorage.getInstance(accountId).getStorageQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteCursor cursor = MessagesStorage.getInstance(accountId).getDatabase().queryFinalized("SELECT id, date FROM hashtag_recent_v2 WHERE 1");
                    final ArrayList<Hashtag> arrayList = new ArrayList<>();
                    final HashMap<String, Hashtag> hashMap = new HashMap<>();
                    while (cursor.next()) {
                        Hashtag hashtag = new Hashtag();
                        hashtag.name = cursor.stringValue(0);
                        hashtag.date = cursor.intValue(1);
                        arrayList.add(hashtag);
                        hashMap.put(hashtag.name, hashtag);
                    }
                    cursor.dispose();
                    // newest first
                    Collections.sort(arrayList, new Comparator<Hashtag>() {
                        @Override
                        public int compare(Hashtag o, Hashtag o2) {
                            if (o.date < o2.date) {
                                return 1;
                            } else if (o.date > o2.date) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    // The loaded list and map are handed to the UI thread, the same thread that
                    // applies search replies, before any field is set.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onHashtagsLoaded(arrayList, hashMap);
                        }
                    });
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        });
        return false;
    }

    /**
     * Stores arrayList as localResults and removes from the remote results any user or chat that
     * it also contains, found through userResultsById. For example, a local chat with id 42
     * removes the remote entry stored under -42. Nothing is pruned while userResults is empty or
     * arrayList is null, but the list is still stored so that SearchResponseTask can prune again
     * when a reply lands.
     */
    public void removeDuplicateResults(ArrayList<TlObject> arrayList) {
        localResults = arrayList;
        if (!userResults.isEmpty() && arrayList != null) {
            int count = arrayList.size();
            for (int a = 0; a < count; a++) {
                TlObject tlObject = arrayList.get(a);
                if (tlObject instanceof TLRPC.User) {
                    TLRPC.User user = (TLRPC.User) tlObject;
                    TlObject old = userResultsById.get(user.id);
                    if (old != null) {
                        userResults.remove(old);
                        userResultsById.remove(((TLRPC.User) old).id);
                    }
                } else if (tlObject instanceof TLRPC.Chat) {
                    TLRPC.Chat chat = (TLRPC.Chat) tlObject;
                    TlObject old = userResultsById.get(-chat.id);
                    if (old != null) {
                        userResults.remove(old);
                        userResultsById.remove(-((TLRPC.Chat) old).id);
                    }
                }
            }
        }
    }

    /**
     * Starts a new search after cancelling any pending contact, participants and
     * kicked-participants requests. A null query clears all results, resets the three counters and
     * notifies the delegate. A non-empty query with a non-zero channelId and allowUsername false
     * searches that channel's participants, plus kicked members when kicked is set; in any other
     * case the participant lists are cleared. With allowUsername set, a contact search can follow.
     * The delegate is called without a null check, so setDelegate must come first.
     */
    public void search(final String query, final boolean allowUsername, final boolean allowChats, final boolean allowBots, final boolean allowSelf, final int channelId, final boolean kicked, final Integer... excludeIds) {
        if (userRequestId != 0) {
            ConnectionsManager.getInstance(accountId).cancelRequest(userRequestId, true);
            userRequestId = 0;
        }
        if (participantsRequestId != 0) {
            ConnectionsManager.getInstance(accountId).cancelRequest(participantsRequestId, true);
            participantsRequestId = 0;
        }
        if (kickedRequestId != 0) {
            ConnectionsManager.getInstance(accountId).cancelRequest(kickedRequestId, true);
            kickedRequestId = 0;
        }
        if (query == null) {
            participants.clear();
            kickedParticipants.clear();
            userResults.clear();
            userResultsById.clear();
            userSearchId = 0;
            participantsSearchId = 0;
            kickedSearchId = 0;
            delegate.onDataChanged();
            return;
        }
        if (query.length() > 0 && channelId != 0 && !allowUsername) {
            final TLRPC.TL_channelParticipantsRequest req = new TLRPC.TL_channelParticipantsRequest();
            if (kicked) {
                // With kicked set, this request uses the Recent2 filter, and a second request
                // below fetches kicked members for the same query.
                req.filter = new TLRPC.TL_channelParticipantsRecent2();
            } else {
                req.filter = new TLRPC.TL_channelParticipantsRecent();
            }
            req.filter.q = query;
            req.limit = 50;
            req.offset = 0;
            req.channel = MessagesController.getInstance(accountId).getInputChannel(channelId);
            // The id captured here is compared with participantsSearchId when the reply arrives,
            // so the reply to a superseded search is ignored.
            final int requestId = ++participantsSearchId;
            participantsRequestId = ConnectionsManager.getInstance(accountId).sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                    if (requestId == participantsSearchId && error == null) {
                        TLRPC.TL_channelParticipantsResponse resp = (TLRPC.TL_channelParticipantsResponse) response;
                        // lowerUsername is set only when the participants list is replaced, so it
                        // names the query that produced the current list.
                        lowerUsername = query.toLowerCase();
                        // Users from the reply are cached in MessagesController before the
                        // participants that refer to them are published.
                        MessagesController.getInstance(accountId).putUsers(resp.users, false);
                        participants = resp.participants;

                        if (!allowSelf && participants != null && !participants.isEmpty()) {
                            // arrayList is the same list object as participants, so after each
                            // removal i is stepped back by one; otherwise the element that slides
                            // into slot i would be skipped.
                            ArrayList<TLRPC.ChannelParticipant> arrayList = participants;
                            ArrayList<Integer> ignoreIds = new ArrayList<>();
                            if (excludeIds != null && excludeIds.length != 0) {
                                Collections.addAll(ignoreIds, excludeIds);
                            }
                            for (int i = 0; i < participants.size(); i++) {
                                TLRPC.ChannelParticipant participant = participants.get(i);
                                // Drops the account's own user and any id in excludeIds. For
                                // example, with excludeIds 5 and 9, participants 5, 7 and 9 leave
                                // only 7, unless 7 is the account itself.
                                if (participant.user_id == UserConfig.getInstance(accountId).getClientUserId()
                                        || !ignoreIds.isEmpty() && ignoreIds.contains(participant.user_id)) {
                                    arrayList.remove(participant);
                                    i--;
                                }
                            }
                            participants = arrayList;
                        }

                        // The delegate is notified on the UI thread.
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onDataChanged();
                            }
                        });
                    }
                    participantsRequestId = 0;
                        }
                    });
                }
            }, 2);

            if (kicked) {
                final TLRPC.TL_channelParticipantsRequest req2 = new TLRPC.TL_channelParticipantsRequest();
                req2.filter = new TLRPC.TL_channelParticipantsKicked();
                req2.filter.q = query;
                req2.limit = 50;
                req2.offset = 0;
                req2.channel = MessagesController.getInstance(accountId).getInputChannel(channelId);
                // A separate counter for kicked replies, so the two participant requests go stale
                // independently.
                final int requestId2 = ++kickedSearchId;
                kickedRequestId = ConnectionsManager.getInstance(accountId).sendRequest(req2, new RequestDelegate() {
                    @Override
                    public void run(final TlObject response, final TLRPC.TL_error error) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                        if (requestId2 == kickedSearchId && error == null) {
                            final TLRPC.TL_channelParticipantsResponse resp = (TLRPC.TL_channelParticipantsResponse) response;
                            lowerKickedUsername = query.toLowerCase();
                            MessagesController.getInstance(accountId).putUsers(resp.users, false);
                            kickedParticipants = resp.participants;

                            if (!allowSelf && kickedParticipants != null && !kickedParticipants.isEmpty()) {
                                ArrayList<Integer> ignoreIds = new ArrayList<>();
                                if (excludeIds != null && excludeIds.length != 0) {
                                    Collections.addAll(ignoreIds, excludeIds);
                                }
                                ArrayList<TLRPC.ChannelParticipant> arrayList = kickedParticipants;
                                for (int i = 0; i < kickedParticipants.size(); i++) {
                                    TLRPC.ChannelParticipant participant = kickedParticipants.get(i);
                                    if (participant.user_id == UserConfig.getInstance(accountId).getClientUserId() || !ignoreIds.isEmpty() && ignoreIds.contains(participant.user_id)) {
                                        arrayList.remove(participant);
                                        i--;
                                    }
                                }
                                kickedParticipants = arrayList;
                            }

                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.onDataChanged();
                                }
                            });
                        }
                        kickedRequestId = 0;
                            }
                        });
                    }
                }, 2);
            }
        } else {
            // With no channel search for this query, both participant lists are emptied and the
            // delegate is told at once.
            participants.clear();
            kickedParticipants.clear();
            participantsSearchId = 0;
            delegate.onDataChanged();
        }
        if (allowUsername) {
            // Short queries clear the contact results instead of searching: "abcd" is 4 bytes and
            // clears, "abcde" is sent. The length is in bytes of the default charset, which is
            // UTF-8 on Android, so two multi-byte characters can already exceed 4.
            if (query.getBytes().length <= 4) {
                userResults.clear();
                userResultsById.clear();
                userSearchId = 0;
                delegate.onDataChanged();
            } else {
                TLRPC.TL_contactsSearchRequest req = new TLRPC.TL_contactsSearchRequest();
                req.q = query;
                // Up to 20 contact hits are requested; SearchRequestCallback carries requestId and
                // the filter flags to the reply.
                req.limit = 20;
                final int requestId = ++userSearchId;
                userRequestId = ConnectionsManager.getInstance(accountId).sendRequest(req, new SearchRequestCallback(this, requestId, allowChats, allowBots, allowSelf, query), 2);
            }
        }
    }

    /**
     * Must be called before search or before a hashtag load completes, since both call the
     * delegate without a null check.
     */
    public void setDelegate(HashtagSearchDelegate searchAdapterHelperDelegate) {
        delegate = searchAdapterHelperDelegate;
    }

    /**
     * Installs a loaded list and its name map, marks them loaded so that loadHashtags returns true
     * from now on, and passes both to the delegate.
     */
    public void onHashtagsLoaded(ArrayList<Hashtag> arrayList, HashMap<String, Hashtag> hashMap) {
        hashtags = arrayList;
        hashtagsByName = hashMap;
        hashtagsLoaded = true;
        delegate.onHashtagsFound(arrayList, hashMap);
    }

    /**
     * Only clears the flag; the in-memory list stays until the next loadHashtags reply replaces
     * it.
     */
    public void invalidateHashtags() {
        hashtagsLoaded = false;
    }

    /**
     * Finds each '#' tag at the start of the text or after whitespace; a tag is word characters,
     * '@' and '.'. Each found tag moves to the front of hashtags with the current time in seconds,
     * and a copy is saved if any tag matched. For "hi #a #b", " #a" and then " #b" match, each
     * loses its leading space, and the list becomes #b, #a, followed by older tags. Names are
     * compared exactly, so #Tag and #tag are separate entries.
     */
    public void recordHashtags(CharSequence str) {
        if (str == null) {
            return;
        }
        Pattern pattern = Pattern.compile("(^|\\s)#[\\w@\\.]+");
        Matcher matcher = pattern.matcher(str);
        boolean changed = false;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // skip the leading whitespace matched by the pattern
            if (str.charAt(start) != '@' && str.charAt(start) != '#') {
                start++;
            }
            String tag = str.subSequence(start, end).toString();
            // Creates empty containers when nothing is in memory yet, so tags can be recorded
            // before any load has finished.
            if (hashtagsByName == null) {
                hashtagsByName = new HashMap<>();
                hashtags = new ArrayList<>();
            }
            Hashtag hashtag = hashtagsByName.get(tag);
            if (hashtag == null) {
                hashtag = new Hashtag();
                hashtag.name = tag;
                hashtagsByName.put(tag, hashtag);
            } else {
                // An existing tag is taken out of its old position, so re-adding it at the front
                // does not duplicate it.
                hashtags.remove(hashtag);
            }
            hashtag.date = (int) (System.currentTimeMillis() / 1000);
            hashtags.add(0, hashtag);
            changed = true;
        }
        if (changed) {
            // The storage thread gets a copy, so changes made to hashtags afterwards on this
            // thread do not affect the write.
            saveHashtags(new ArrayList<>(hashtags));
        }
    }

    /**
     * Empties the in-memory list and map and deletes every row of hashtag_recent_v2 on the storage
     * thread. hashtagsLoaded is left unchanged, so if it was true, loadHashtags keeps returning
     * true with the empty list.
     */
    public void clearHashtags() {
        hashtags = new ArrayList<>();
        hashtagsByName = new HashMap<>();
        MessagesStorage.getInstance(accountId).getStorageQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    MessagesStorage.getInstance(accountId).getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE 1").stepThis().dispose();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        });
    }

    /**
     * Returns the live list, which later contact replies clear and refill in place.
     */
    public ArrayList<TlObject> getUserResults() {
        return userResults;
    }

    /**
     * A participants reply assigns the reply's own list to the field, so a reference taken before
     * the reply stays on the old list.
     */
    public ArrayList<TLRPC.ChannelParticipant> getParticipants() {
        return participants;
    }

    public ArrayList<TLRPC.ChannelParticipant> getKickedParticipants() {
        return kickedParticipants;
    }

    /**
     * Null until hashtags are loaded or recorded, or clearHashtags runs.
     */
    public ArrayList<Hashtag> getHashtags() {
        return hashtags;
    }

    public String getLowerUsername(){
        return lowerUsername;
    }

    public String getLowerKickedUsername(){
        return lowerKickedUsername;
    }

    protected static final class SearchRow {
        public TlObject result;
        public CharSequence text;
        public int position;
    }

    /**
     * Receives onHashtagsFound after a database load, and onDataChanged after each change to the
     * search results.
     */
    public interface HashtagSearchDelegate {
        void onHashtagsFound(ArrayList<Hashtag> arrayList, HashMap<String, Hashtag> hashMap);
        void onDataChanged();
    }

    /**
     * One recent hashtag: name includes the leading '#', and date is in seconds since the epoch,
     * used to sort newest first and stored in the table's date column.
     */
    public static class Hashtag {
        String name;
        int date;
    }
}
