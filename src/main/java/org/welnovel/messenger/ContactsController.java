/*
 * Keeps, for one account, the server contact list, the contact requests other users sent
 * (applies), the privacy rules with the account TTL, and an index of the phone book, and announces
 * changes through NotificationCenter events. Server answers arrive on network callback threads,
 * sorting and phone-book indexing run on Utilities.phoneBookQueue, and the shared lists are
 * swapped in on the UI thread through AndroidUtilities.runOnUIThread. The loading flag is guarded
 * by CONTACTS_LOCK: checkAndLoadContacts or loadContacts set it, and ContactsLoadedRunnable or a
 * failed onContactsLoaded clear it. Id updates that arrive before the list is loaded or the phone
 * book is indexed wait in pendingUpdateIds and are replayed by onContactsLoaded or
 * PhoneBookUpdateRunnable. Applies live in a TreeMap ordered by apply id, merged by
 * applyContactsDifference and capped at MAX_APPLIES.
 */
package org.welnovel.messenger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.ContactNameCollator;
import org.welnovel.ui.nearby.NearbyManager;
import org.welnovel.tgnet.ApiTypes;

public class ContactsController extends AccountInstanceHolder implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Cap on contactApplies, enforced at the end of applyContactsDifference: when the merged map
     * holds more entries, those with the lowest apply ids are dropped until this many remain.
     * loadContactAppliesDifference also asks the server for at most this many.
     */
    private static final int MAX_APPLIES = 100;
    public static final int TYPE_1 = 1;
    public static final int CODE_10001 = 10001;
    public static final int TYPE_2 = 2;
    public static final int CODE_10002 = 10002;
    public static final int TYPE_3 = 3;
    public static final int CODE_10003 = 10003;
    public static final int TYPE_4 = 4;
    public static final int CODE_10004 = 10004;
    public static final int TYPE_5 = 5;
    public static final int CODE_10005 = 10005;
    public static final int TYPE_6 = 6;
    public static final int CODE_10006 = 10006;
    public static final int TYPE_7 = 7;
    public static final int CODE_10007 = 10007;
    public static final int TYPE_8 = 8;
    public static final int CODE_10008 = 10008;
    public static final int TYPE_9 = 9;
    public static final int CODE_10009 = 10009;
    public static final int TYPE_10 = 10;
    public static final int CODE_10010 = 10010;
    public static final int TYPE_11 = 11;
    public static final int CODE_10011 = 10011;
    public static final int TYPE_12 = 12;
    public static final int CODE_10012 = 10012;
    public static final int NEG_TYPE_4 = -4;
    public static final int NEG_TYPE_5 = -5;


    /**
     * One monitor shared by every instance, used around the loading flag, which is read and
     * written from the UI thread, the stage queue and network callbacks. The other fields are not
     * guarded by it and rely on being touched from the UI thread or the phone-book queue.
     */
    static final Object CONTACTS_LOCK = new Object();
    /**
     * Static, so all accounts share it: the constructor of instance 0 fills it, and
     * sortContactsInBackground and buildSectionIndex look a section key up in it before filing a
     * contact.
     */
    private static HashMap<String, String> TRANSLITERATION_MAP = new HashMap<>();
    private boolean ready;
    int loadAttempts;
    boolean pendingSync;
    private String lastQuery = "";
    /**
     * Set by migrateContacts on the phone-book queue so that a second call returns early; cleared,
     * together with loadAttempts, by resetLoadState, which reset posts to that same queue.
     */
    private boolean migrating;
    private Account account;
    /**
     * True once a contact list has been applied by ContactsLoadedRunnable or the server answered
     * that the held list is unchanged. Together with updatesEnabled it decides whether
     * handleContactIdUpdates applies id updates at once or queues them.
     */
    boolean contactsLoaded;
    /**
     * Turned on by PhoneBookUpdateRunnable once the phone-book indexes are built. Besides gating
     * id updates, postContactsUpdate returns early while it is false unless the caller passes
     * pendingContactsUpdated.
     */
    boolean updatesEnabled;
    boolean loading;
    private String inviteLink;
    private boolean inviteLinkRequested;
    /**
     * Progress of the TTL request in loadAllRulesAndTtl: 0 means not sent or the last attempt
     * failed, 1 means a request is in flight, 2 means the value arrived. The rule state fields
     * below follow the same three values for their own requests, and reset puts all of them back
     * to 0 so the next call asks again.
     */
    private int contactsLoadState;
    private int ttl;
    private int globalRulesState;
    private int chatRulesState;
    private int userRulesState;
    private int voiceRulesState;
    private int inviteRulesState;
    private int phoneRulesState;
    private int channelRulesState;
    private ArrayList<TLRPC.PrivacyRule> defaultRules;
    private ArrayList<TLRPC.PrivacyRule> userRules;
    private ArrayList<TLRPC.PrivacyRule> inviteRules;
    private ArrayList<TLRPC.PrivacyRule> chatRules;
    private ArrayList<TLRPC.PrivacyRule> channelRules = null;
    private ArrayList<TLRPC.PrivacyRule> voiceRules = null;
    private ArrayList<TLRPC.PrivacyRule> stickerRules = null;
    /**
     * Signed user ids from server updates that have not been applied yet: a positive id adds that
     * user as a contact, a negative id removes the user whose id is its absolute value, e.g. -42
     * removes user 42. processContactUpdates replays them in order and the list is cleared
     * afterwards.
     */
    ArrayList<Integer> pendingUpdateIds = new ArrayList<>();

    /**
     * Phone-book entries keyed by ContactItem.key; contactsByPhone below holds the same entries
     * keyed by each of their phones. PhoneBookUpdateRunnable replaces both maps together on the UI
     * thread, so a phone lookup finds the entry whose statuses list the contact code then updates.
     */
    public HashMap<String, ContactItem> contactsByName = new HashMap<>();
    public HashMap<String, ContactItem> contactsByPhone = new HashMap<>();
    /**
     * Phone-book entries as a sorted list: rebuildSortedContactList fills it from contactsByName
     * ordered by pinyin or display name, and buildSectionIndex can sort it again with the collator
     * before splitting it into sections.
     */
    public ArrayList<ContactItem> contactList = new ArrayList<>();

    /**
     * The server contact list and, below, an index of it by user id. The code keeps the two in
     * step: an item is added to both only when its id is missing from the map, and removed from
     * both together. ContactsLoadedRunnable replaces the pair with freshly deduplicated copies.
     */
    public ArrayList<TLRPC.ContactItem> contactUserList = new ArrayList<>();
    public ConcurrentHashMap<Integer, TLRPC.ContactItem> contactsById = new ConcurrentHashMap<>(20, 1.0f, 2);
    /**
     * Section title to contacts, built by sortContactsInBackground and swapped in together with
     * groupTitles by applySortedContacts. The starred and online sections are keys of this map but
     * their titles are not added to groupTitles; updateStarredList edits the starred section in
     * place.
     */
    public HashMap<String, ArrayList<TLRPC.ContactItem>> groupedContacts = new HashMap<>();
    public ArrayList<String> groupTitles = new ArrayList<>();

    /**
     * contact apply
     */
    public TreeMap<Integer, ApiTypes.ContactApply> contactApplies = new TreeMap<>();
    /**
     * Sender user id to the apply id of that sender's newest apply. applyContactsDifference uses
     * it to drop an older apply from contactApplies when the same user sends another, and
     * deleteContactApplies and the MAX_APPLIES trim remove entries from both maps together.
     */
    public HashMap<Integer, Integer> applyByUser = new HashMap<>();
    /**
     * Starts from the count saved in config so the badge is right before the first server answer.
     * applyDialogs, onUnreadCountUpdated and markApplyRequestsRead save each new value back to
     * config.
     */
    public int unreadApplyCount = getConfigE().getUnreadApplyCount();

    public HashMap<String, TLRPC.ContactItem> pendingContacts = new HashMap<>();
    /**
     * Letter keys with "#" sorted last, and below the phone-book entries of each key;
     * buildSectionIndex builds both from contactList and assigns them as a pair.
     */
    public ArrayList<String> sectionKeys = new ArrayList<>();
    public HashMap<String, ArrayList<ContactItem>> sectionedContacts = new HashMap<>();

    public ArrayList<Integer> pendingDeletes = new ArrayList<Integer>();

    /**
     * One controller per account slot, created on demand by getInstance; the array has five slots,
     * so slots 0 to 4 are the valid instance numbers.
     */
    private static volatile ContactsController[] INSTANCES = new ContactsController[5];


    public boolean isInviteRulesReady() {
        return inviteRulesState != 2;
    }

    /**
     * Maps a rule type to its stored list: 1 user, 2 chat, 3 channel, 4 invite, 5 voice, 6
     * sticker, and any other value the default rules. A list is null until loadAllRulesAndTtl or
     * setRules has filled it.
     */
    public ArrayList<TLRPC.PrivacyRule> getRules(int type) {
        if (type == 3) {
            return channelRules;
        } else if (type == 2) {
            return chatRules;
        } else if (type == 1) {
            return userRules;
        } else if (type == 4) {
            return inviteRules;
        } else if (type == 5) {
            return voiceRules;
        } else if (type == 6) {
            return stickerRules;
        }
        return defaultRules;
    }

    /**
     * Stores the list under the same type mapping as getRules, with unknown types going to the
     * default list, posts privacyRulesUpdated, and then calls reloadStatuses, which clears the
     * cached full users and sends a new statuses request.
     */
    public void setRules(ArrayList<TLRPC.PrivacyRule> rules, int type) {
        if (type == 2) {
            chatRules = rules;
        } else if (type == 1) {
            userRules = rules;
        } else if (type == 3) {
            channelRules = rules;
        } else if (type == 4) {
            inviteRules = rules;
        } else if (type == 5) {
            voiceRules = rules;
        } else if (type == 6) {
            stickerRules = rules;
        } else {
            defaultRules = rules;
        }
        getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
        reloadStatuses();
    }

    public boolean isContactsLoading() {
        // The lock is needed because loading is written by checkAndLoadContacts, loadContacts and
        // the load callbacks, which run on different threads.
        synchronized(CONTACTS_LOCK) {
            return loading;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Adds user as a contact by sending a contact list that holds only this user's id and names
     * with client id 0; handleAddContactResult handles the answer. A null user gets FALSE from the
     * callback without any request.
     */
    public void checkUserContact(final TLRPC.User user, BaseFragment fragment, final org.welnovel.ui.components.NotificationCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
            return;
        }
        ApiTypes.ContactList req = new ApiTypes.ContactList();
        ArrayList<ApiTypes.ContactEntry> entities = new ArrayList<>();
        ApiTypes.ContactEntry contactEntity = new ApiTypes.ContactEntry();
        contactEntity.userId = user.id;
        contactEntity.firstName = user.first_name;
        contactEntity.lastName = user.last_name;
        contactEntity.clientId = 0L;
        entities.add(contactEntity);
        req.contacts = entities;
        getConnections().sendRequest(req, (response, error) -> {
            handleAddContactResult(fragment, req, callback, user, response, error);
        }, 6);
    }


    public long getUserContactId(TLRPC.User user, boolean loadIfNeeded) {
        return -1L;
    }

    /**
     * Runs on the network callback thread. On error the alert is shown on the UI thread and the
     * callback gets FALSE. On success the returned users are stored and each is written as a
     * contact, a phone-book entry holding that user's phone gets status 0, and
     * AddedContactsRunnable updates the in-memory lists on the UI thread; the callback gets TRUE
     * right away, before that runnable has run.
     */
    private void handleAddContactResult(BaseFragment fragment, ApiTypes.ContactList req, final org.welnovel.ui.components.NotificationCallback callback, TLRPC.User user, TlObject response, TLRPC.TL_error error) {
        if (error != null) {
            AndroidUtilities.runOnUIThread(new AddContactErrorRunnable(error, fragment, req));
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
        }else {
            TLRPC.ContactsResponse res = (TLRPC.ContactsResponse)response;
            getMessagesStorage().putUsersAndChats(res.users, null, true, true);
            for (int i = 0; i < res.users.size(); i++) {
                TLRPC.User addedUser = res.users.get(i);
                Utilities.globalQueue.postRunnable(new UserContactRunnable(addedUser));
                TLRPC.ContactItem contactItem = new TLRPC.ContactItem();
                contactItem.user_id = addedUser.id;
                ArrayList<TLRPC.ContactItem> list = new ArrayList<>();
                list.add(contactItem);
                getMessagesStorage().putContacts(list, false);

                if (UserObjectUtils.hasValidPhone(addedUser)) {
                    getUserDisplayName(addedUser.first_name, addedUser.last_name);

                    // applyPhoneBookUpdates takes the phones that became contacts and the phones
                    // that stopped being contacts, each as one string; here this phone is the only
                    // addition and there are no removals, while deleteContacts passes the same
                    // arguments the other way round.
                    getMessagesStorage().applyPhoneBookUpdates(addedUser.phone, "");
                    ContactItem item = contactsByPhone.get(addedUser.phone);
                    if (item != null) {
                        int index = item.phones.indexOf(addedUser.phone);
                        if (index != -1) {
                            // statuses runs parallel to phones, so the status at the phone's index
                            // is the one for this number.
                            item.statuses.set(index, 0);
                        }
                    }
                }
            }
            AndroidUtilities.runOnUIThread(new AddedContactsRunnable(res));
            if (callback != null) {
                callback.onResult(Boolean.TRUE);
            }
        }
    }

    /**
     * Orders two phone-book entries by ContactItem.getName through the collator; buildSectionIndex
     * uses it when asked to sort.
     */
    private static int compareContactItems(ContactNameCollator nameCollator, ContactItem item1, ContactItem item2) {
        return nameCollator.compare(item1.getName(), item2.getName());
    }

    /**
     * Runs on the UI thread. It replaces the references rather than editing the old collections,
     * so code still holding the previous map or list keeps a complete, unchanged copy; the
     * callback then runs with no arguments.
     */
    private void applySortedContacts(final HashMap<String, ArrayList<TLRPC.ContactItem>> sortedContactsGroups,
                                     final ArrayList<String> sortedGroupTitles,
                                     final org.welnovel.ui.components.NotificationCallback callback
                                     ) {
        groupedContacts = sortedContactsGroups;
        groupTitles = sortedGroupTitles;

        if (callback != null) {
            callback.onResult();
        }
    }

    /**
     * Runs on the phone-book queue over a copy made by sortAndNotify. The copy is first sorted by
     * name; then each contact whose user MessagesController knows is filed into a letter section,
     * and additionally into the starred section when the user is starred, or otherwise into the
     * online section when the user is the current user, has a status that expires after the
     * current server time, or is in onlineUsers. Contacts with unknown users are left out. The
     * finished map and title list go to applySortedContacts on the UI thread.
     */
    private void sortContactsInBackground(final ArrayList<TLRPC.ContactItem> originalContacts,
                                          final org.welnovel.ui.components.NotificationCallback callback) {
        sortContactsByName(originalContacts, false);
        HashMap<String, ArrayList<TLRPC.ContactItem>> sortedContactsGroups = new HashMap<>();
        ArrayList<String> sortedGroupTitles = new ArrayList<>();
        String status;
        for (int i = 0; i < originalContacts.size(); i++) {
            TLRPC.ContactItem originalContactItem = originalContacts.get(i);
            TLRPC.User user = getMessagesController().getUser(originalContactItem.user_id);
            if (user == null) {
                continue;
            }
            try {
                // Pinyin is generated before getPinyinInitial reads it below; a failure is only
                // logged, and the user is still filed, under "#" when no initial comes back.
                PinyinUtils.Companion.generatePinyin(user);
            } catch (Exception e) {
                FileLog.e("An exception occurs when getting pinyin when sorting, msg = " + e.getMessage());
            }

            // starred and online users get an extra section, but stay in their letter section too
            if (user.star) {
                status = LocaleController.getString("StarFriend", org.welnovel.messenger.web.R.string.StarFriend);
                ArrayList<TLRPC.ContactItem> sectionList = sortedContactsGroups.get(status);
                if (sectionList == null) {
                    sectionList = new ArrayList<>();
                    sortedContactsGroups.put(status, sectionList);
                }
                sectionList.add(originalContactItem);
            } else if (user.id == getUserConfig().getClientUserId() || (null != user.status && user.status.expires > getConnections().getCurrentTime()) || getMessagesController().onlineUsers.containsKey(user.id)) {
                status = LocaleController.getString("OnlineFriend", org.welnovel.messenger.web.R.string.OnlineFriend);
                ArrayList<TLRPC.ContactItem> sectionList = sortedContactsGroups.get(status);
                if (sectionList == null) {
                    sectionList = new ArrayList<>();
                    sortedContactsGroups.put(status, sectionList);
                }
                sectionList.add(originalContactItem);
            }


            // The letter key is the upper-cased initial when its first character lies between A
            // and Z, otherwise "#". Example: an initial "w" files the user under "W", while "3" or
            // an empty initial files the user under "#".
            String userName = UserObjectUtils.getPinyinInitial(user);
            if (TextUtils.isEmpty(userName) || userName.length() == 0) {
                status = "#";
            } else {
                status = userName.toUpperCase();
                char ch = status.charAt(0);
                if (ch < 'A' || ch > 'Z') {
                    status = "#";
                }
            }

            String translitName = TRANSLITERATION_MAP.get(status);
            if (translitName != null) {
                status = translitName;
            }

            // Only letter sections add their title here, in first-seen order, so groupTitles lists
            // the letter sections and the starred and online sections are reached by their
            // localized titles instead.
            ArrayList<TLRPC.ContactItem> sectionList = sortedContactsGroups.get(status);
            if (sectionList == null) {
                sectionList = new ArrayList<>();
                sortedContactsGroups.put(status, sectionList);
                sortedGroupTitles.add(status);
            }
            sectionList.add(originalContactItem);
        }

        // The starred and online sections are sorted again with the pinyin-first rules; when a
        // section is missing the map returns null and sortContactsByName ignores it.
        sortContactsByName(sortedContactsGroups.get(LocaleController.getString("StarFriend", org.welnovel.messenger.web.R.string.StarFriend)), true);
        sortContactsByName(sortedContactsGroups.get(LocaleController.getString("OnlineFriend", org.welnovel.messenger.web.R.string.OnlineFriend)), true);
        Collections.sort(sortedGroupTitles, new SectionTitleComparator());

        AndroidUtilities.runOnUIThread(() -> applySortedContacts(sortedContactsGroups, sortedGroupTitles, callback));
    }

    /**
     * Handles the applies page requested by loadContactApplies: a ContactsModified answer is
     * written to storage as a whole, while other answers and errors are dropped.
     */
    private void onUserUpdateResult(final TlObject result, final TLRPC.TL_error error) {
        if (result instanceof TLRPC.ContactsModified) {
            TLRPC.ContactsResponseBase response = (TLRPC.ContactsResponseBase) result;
            getMessagesStorage().putContactsResponse(response);
        }
    }

    /**
     * reset posts this to the phone-book queue so migrating is changed on the same queue that
     * migrateContacts reads it on.
     */
    private void resetLoadState() {
        migrating = false;
        loadAttempts = 0;
    }

    private void logDeleteError(TlObject result, TLRPC.TL_error error) {
        if (error != null) {
            FileLog.d(accountId, error.text);
        }
    }

    /**
     * Answer to loadContactAppliesDifference. A full state passes its users, update objects and
     * state to applyContactsDifference, which merges them into the held applies unless
     * isPullLatest asks for replacement. A dated state is used only on a forced pull, where
     * applyContactsDifference gets no data and so leaves an empty apply map and an unread count of
     * 0. Errors are logged and a null answer is ignored.
     */
    private void onDialogsLoaded(boolean isPullLatest, TlObject result, TLRPC.TL_error error) {
        if (error != null) {
            FileLog.d(accountId, error.text);
            return;
        }
        if (result == null) {
            return;
        }
        if (result instanceof ApiTypes.UpdatesStateBase) {
            if (result instanceof ApiTypes.UpdatesStateFull) {
                ApiTypes.UpdatesStateFull stateFull = (ApiTypes.UpdatesStateFull) result;
                TLRPC.ObjectVector users = stateFull.users;
                TLRPC.ObjectVector updates = stateFull.other_updates;
                ApiTypes.UpdatesStateContactsApply state = stateFull.state;
                // Missing vectors are passed on as null; applyContactsDifference reads no applies
                // at all when the users list is null.
                applyContactsDifference((null == users ? null : users.objects),
                        (null == updates ? null : updates.objects),
                        state,
                        isPullLatest);
            }else if (isPullLatest && result instanceof ApiTypes.UpdatesStateDate) {
                ApiTypes.UpdatesStateDate res = (ApiTypes.UpdatesStateDate) result;
                applyContactsDifference(null,null, null, isPullLatest);
            }
        }
    }

    /**
     * A null response (request failed) is dropped; only the loading flag is released so a later
     * load can start.
     */
    private void onContactsLoaded(final int hash, final TlObject result, final TLRPC.TL_error error) {
        FileLog.d(accountId, "contacts loaded" + System.currentTimeMillis());
        if (result == null) {
            synchronized (CONTACTS_LOCK) {
                loading = false;
            }
            return;
        }
        TLRPC.ContactsResponseBase response = (TLRPC.ContactsResponseBase) result;
        // A nonzero hash means the request described the list already held, so a not-modified
        // answer keeps it: the loaded flag is set, queued id updates are replayed when the phone
        // book is already indexed, the sync time is saved in seconds, and system account sync runs
        // on the UI thread. With hash 0 this branch is skipped.
        if (hash != 0 && response instanceof TLRPC.ContactsNotModified) {
            contactsLoaded = true;
            if (!pendingUpdateIds.isEmpty() && updatesEnabled) {
                processContactUpdates(pendingUpdateIds, null, null, null);
                pendingUpdateIds.clear();
            }
            getUserConfig().lastContactsSyncTime = (int) (System.currentTimeMillis() / 1000);
            getUserConfig().saveConfig(false);
            AndroidUtilities.runOnUIThread(() -> {
                syncAccounts();
            });
            FileLog.d(accountId, "load contacts don't change");
            return;
        }
        // The saved count is kept in config because calcContactsHash folds it into the contacts
        // hash before any user id.
        getUserConfig().contactsSavedCount = response.saved_count;
        getUserConfig().saveConfig(false);
        processUsersAndContacts(response.contacts, response.users, 0);
    }

    /**
     * UI-thread end of applyContactsDifference: swaps in the merged maps, saves the unread count
     * to config and posts both the list and the unread-count notifications.
     */
    private void applyDialogs(TreeMap contactApplies, HashMap applyByUser, int unreadApplyCount) {
        this.contactApplies = contactApplies;
        this.applyByUser = applyByUser;
        this.unreadApplyCount = unreadApplyCount;
        getConfigE().setUnreadApplyCount(this.unreadApplyCount);
        getNotificationCenter().postNotificationName(NotificationCenter.contactAppliesLoaded);
        getNotificationCenter().postNotificationName(NotificationCenter.contactApplyUnreadChanged);
    }

    private void notifyContactsRefreshed(ArrayList list) {
        getNotificationCenter().postNotificationName(NotificationCenter.contactUsersUpdated, (Object) list);
    }

    /**
     * Applies signed id updates: a positive id adds that user as a contact and a negative id
     * removes the user with the matching positive id. Storage is updated first whatever the load
     * state; the in-memory lists and phone-book statuses change through processContactUpdates only
     * once contacts are loaded and updates are enabled, otherwise the ids wait in
     * pendingUpdateIds. Listeners then get the users from contactsDict on the UI thread.
     */
    public void handleContactIdUpdates(final ArrayList<Integer> updates, final ConcurrentHashMap<Integer, TLRPC.User> contactsDict) {
        ArrayList<TLRPC.ContactItem> addList = new ArrayList<>();
        ArrayList<Integer> removeList = new ArrayList<>();
        for (Integer typeId : updates) {

            if (typeId > 0) {
                TLRPC.ContactItem contactItem = new TLRPC.ContactItem();
                contactItem.user_id = typeId;
                addList.add(contactItem);
                // An update cancels a queued update of the opposite sign for the same user.
                // Example: with -7 queued, an update of +7 removes -7 from the queue; if the list
                // is still not ready, +7 is then queued by addAll below.
                if(!pendingUpdateIds.isEmpty()){
                    int index = pendingUpdateIds.indexOf(-typeId);
                    if(index!=-1)pendingUpdateIds.remove(index);
                }
            } else if (typeId < 0) {
                removeList.add(-typeId);
                if(!pendingUpdateIds.isEmpty()) {
                    // For a removal typeId is negative, so -typeId is the positive id of a queued
                    // addition of the same user.
                    int index = pendingUpdateIds.indexOf(-typeId);
                    if (index != -1) pendingUpdateIds.remove(index);
                }
            }
        }
        if (!removeList.isEmpty()) {
            getMessagesStorage().deleteContacts(removeList);
        }
        if (!addList.isEmpty()) {
            getMessagesStorage().putContacts(addList, false);
        }

        // When the update is applied now, the lists built above are handed on so
        // processContactUpdates does not rebuild them from the ids.
        if (contactsLoaded && updatesEnabled) {
            processContactUpdates(updates, contactsDict, addList, removeList);
        }else {
            pendingUpdateIds.addAll(updates);
            FileLog.d(accountId, "delay update - contacts add = " + addList.size() + " delete = " + removeList.size());
        }
        // The users are copied into a new list here so the UI-thread notification does not read
        // contactsDict later.
        ArrayList<TLRPC.User> arr = new ArrayList<>();
        arr.addAll(contactsDict.values());
        AndroidUtilities.runOnUIThread(() -> {
            notifyContactsRefreshed(arr);
        });
    }

    /** The contacts page was left: the query it searched with is forgotten (the contacts stay). */
    public void cleanup() {
        lastQuery = "";
    }

    /**
     * Returns the controller to its empty state: contact lists, indexes and queued ids are
     * cleared, the flags go off, every TTL and rule state goes back to 0 so loadAllRulesAndTtl
     * asks again, and the applies, their user map and the unread count are dropped.
     */
    public void reset() {
        contactsByName.clear();
        contactsByPhone.clear();

        contactList.clear();

        contactUserList.clear();
        contactsById.clear();
        groupedContacts.clear();
        groupedContacts.clear();
        groupTitles.clear();
        groupTitles.clear();
        pendingUpdateIds.clear();
        pendingContacts.clear();
        loading = false;
        pendingSync = false;
        contactsLoaded = false;
        updatesEnabled = false;
        lastQuery = "";

        contactsLoadState = 0;
        ttl = 0;
        globalRulesState = 0;
        userRulesState = 0;
        inviteRulesState = 0;
        chatRulesState = 0;
        phoneRulesState = 0;
        voiceRulesState = 0;
        channelRulesState = 0;
        Utilities.phoneBookQueue.postRunnable(this::resetLoadState);
        defaultRules = null;
        unreadApplyCount = 0;
        contactApplies.clear();
        applyByUser.clear();
        pendingDeletes.clear();
    }

    /**
     * Hands the lists to ContactsLoadedRunnable on the UI thread; from is passed through, and a
     * value of 1 makes it skip writing the lists back to storage.
     */
    public void processUsersAndContacts(final ArrayList<TLRPC.ContactItem> contactsArr, final ArrayList<TLRPC.User> usersArr, final int from) {
        AndroidUtilities.runOnUIThread(new ContactsLoadedRunnable(usersArr, from, contactsArr));
    }

    /**
     * Runs on the phone-book queue and sorts the given list in place by ContactNameComparator; a
     * failure is logged and the callback still runs afterwards, with no arguments, on that queue.
     */
    private void sortContactsAsync(final ArrayList<TLRPC.ContactItem> originalContacts, final org.welnovel.ui.components.NotificationCallback callback) {
        try {
            Collections.sort(originalContacts, new ContactNameComparator());
        }catch (Exception e) {
            FileLog.e("tmessages", e);
        }

        callback.onResult();
    }

    public void sortContacts(final ArrayList<TLRPC.ContactItem> contacts, org.welnovel.ui.components.NotificationCallback callback) {
        Utilities.phoneBookQueue.postRunnable(() -> sortContactsAsync(contacts, callback));
    }

    /**
     * Sends a request for applyId and hands the raw answer, or null on error, to the callback on
     * the network callback thread; the one-element array lets ApplyDetailDelegate run the callback
     * at most once.
     */
    public void loadApplyDetail(int applyId, final org.welnovel.ui.components.NotificationCallback callback) {
        final boolean[] isCallbackCalled = new boolean[1];
        ApiTypes.ContactApplyRemove req = new ApiTypes.ContactApplyRemove();
        req.apply_id = applyId;
        getConnections().sendRequest(req, new ApplyDetailDelegate(isCallbackCalled, callback));
    }


    /**
     * Returns early when nothing is unread or no applies are held. Otherwise the highest held
     * apply id, the TreeMap's last key, is reported as read, and the count is zeroed in memory and
     * in config before the answer so the badge clears at once; onReadDialogsResult posts the
     * change when the answer arrives.
     */
    public void markApplyRequestsRead() {
        if (unreadApplyCount == 0) {
            return;
        }
        if (contactApplies.size() == 0) {
            return;
        }
        ApiTypes.ContactApplyMaxRequest request = new ApiTypes.ContactApplyMaxRequest();
        request.max_apply_id = contactApplies.lastKey();
        unreadApplyCount = 0;
        getConfigE().setUnreadApplyCount(0);
        getConnections().sendRequest(request, this::onReadDialogsResult);
    }

    /**
     * Posts contactApplyUnreadChanged on the UI thread whether or not the request failed; an error
     * is only logged and the zeroed count stays.
     */
    private void onReadDialogsResult(TlObject response, TLRPC.TL_error error) {
        if (error != null) {
            FileLog.d(accountId, error.text);
        }
        AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.contactApplyUnreadChanged));
    }

    /**
     * Wraps the target in a request whose source repeats the target's identifying value chosen by
     * subtype: phone, username, QR value or link. Other subtypes leave source unset.
     * ContactApplyDelegate delivers the result.
     */
    private void sendContactApplyRequest(ApiTypes.ContactApplyTarget user, final org.welnovel.ui.components.NotificationCallback callback) {
        final boolean[] isCallbackCalled = new boolean[1];
        ApiTypes.ContactApplyFromRequest request = new ApiTypes.ContactApplyFromRequest();
        request.contactApplyFrom = user;
        if (user instanceof ApiTypes.ContactRequestUserB) {
            request.source = user.phone;
        } else if (user instanceof ApiTypes.ContactRequestUserA) {
            request.source = user.username;
        } else if (user instanceof ApiTypes.ContactRequestUserC) {
            request.source = user.qr;
        } else if (user instanceof ApiTypes.ContactRequestByUser) {
            request.source = user.link;
        }
        getConnections().sendRequest(request, new ContactApplyDelegate(request, isCallbackCalled, callback));
    }

    /**
     * Builds the apply target from how this user was found, as recorded by NearbyManager under the
     * user id, and sends it through sendContactApplyRequest. Group sources carry the group as a
     * peer, QR and link sources carry the recorded value, phone and username sources carry the
     * user's own value or, for the negative codes, the recorded one when the user's is missing.
     * With no matching source code the user's phone, then username, then an empty peer is used.
     */
    public void applyToAddContact(TLRPC.User curUser, org.welnovel.ui.components.NotificationCallback callback) {
        TLRPC.InputUser inputUser = new TLRPC.InputUserImpl();
        int userId = inputUser.user_id = curUser.id;
        inputUser.access_hash = curUser.access_hash;
        NearbyManager.Companion nearby = NearbyManager.Companion;
        int sourceType = nearby.getSourceType(userId);
        ApiTypes.ContactApplyTarget target;
        if (sourceType == 6) {
            target = new ApiTypes.ContactRequestByPeerAndUser();
            int chatId = nearby.getSourceId(curUser.id);
            TLRPC.Chat chat = getMessagesController().getChat(chatId);
            // A megagroup is addressed as a channel peer with its access hash; any other chat, or
            // a chat MessagesController does not know, is addressed as a basic chat peer by id
            // only.
            if (chat != null ? chat.megagroup : false) {
                TLRPC.InputPeer peer = new TLRPC.InputPeerChannel();
                peer.channel_id = chatId;
                peer.access_hash = chat.access_hash;
                target.inputPeer = peer;
            } else {
                TLRPC.InputPeer peer = new TLRPC.InputPeerChat();
                peer.chat_id = chatId;
                target.inputPeer = peer;
            }
        } else if (sourceType == 8) {
            target = new ApiTypes.ContactRequestPeerUserB();
            TLRPC.InputPeer peer = new TLRPC.InputPeerChannel();
            int chatId = nearby.getSourceId(curUser.id);
            TLRPC.Chat chat = getMessagesController().getChat(chatId);
            // When the chat is unknown or not a channel the peer is still attached, with its ids
            // left at their defaults.
            if (ChatObject.isChannel(chat)) {
                peer.channel_id = chat.id;
                peer.access_hash = chat.access_hash;
            }
            target.inputPeer = peer;
        } else if (sourceType == 2) {
            target = new ApiTypes.ContactRequestUserD();
        } else if (sourceType == 3) {
            target = new ApiTypes.ContactRequestUserC();
            target.qr = nearby.getSourceValue(curUser.id);
        } else if (sourceType == 4 || sourceType == -4) {
            target = new ApiTypes.ContactRequestUserB();
            // For code -4 the recorded source value replaces a phone that is empty or equal to
            // that constant string; for code 4 the user's phone is used as is, with null turned
            // into "".
            if (sourceType == -4 && (TextUtils.isEmpty(curUser.phone) || "000000000000".equals(curUser.phone))) {
                target.phone = nearby.getSourceValue(inputUser.user_id);
            } else {
                String phone = curUser.phone;
                target.phone = phone != null ? phone : "";
            }
        } else if (sourceType == 5 || sourceType == -5) {
            target = new ApiTypes.ContactRequestUserA();
            if (sourceType == -5 && TextUtils.isEmpty(curUser.username)) {
                target.username = nearby.getSourceValue(inputUser.user_id);
            } else {
                String username = curUser.username;
                target.username = username != null ? username : "";
            }
        } else if (sourceType == 9) {
            target = new ApiTypes.ContactRequestByUser();
            target.link = nearby.getSourceValue(curUser.id);
        } else if (sourceType == 12) {
            target = new ApiTypes.ContactRequestUserE();
        } else if (sourceType == 11) {
            target = new ApiTypes.InputUserRequest();
        } else if (!TextUtils.isEmpty(curUser.phone) && !"000000000000".equals(curUser.phone)) {
            target = new ApiTypes.ContactRequestUserB();
            target.phone = curUser.phone;
        } else if (!TextUtils.isEmpty(curUser.username)) {
            target = new ApiTypes.ContactRequestUserA();
            String username = curUser.username;
            target.username = username != null ? username : "";
        } else {
            target = new ApiTypes.ContactRequestByPeerAndUser();
            target.inputPeer = new TLRPC.InputPeerEmpty();
        }
        // The user id and access hash are attached to every target, whichever branch built it.
        target.inputUser = inputUser;
        sendContactApplyRequest(target, callback);
    }

    /**
     * Compares pinyin names, falling back to the display name when a pinyin name is empty.
     * String.compareTo is case-sensitive, so an upper-case start sorts before a lower-case one:
     * "Zoe" comes before "adam".
     */
    private static int compareContactsByName(ContactItem c1, ContactItem c2) {
        String lastName1 = c1.pinyinName;
        if (0 == lastName1.length()) {
            lastName1 = c1.displayName;
        }
        String lastName2 = c2.pinyinName;
        if (0 == lastName2.length()) {
            lastName2 = c2.displayName;
        }
        return lastName1.compareTo(lastName2);
    }

    /**
     * Asks for up to 200 applies starting at offset; hash 0 asks for the full page rather than a
     * not-modified answer.
     */
    private void loadContactApplies(int offset) {
        ApiTypes.PagedRequest request = new ApiTypes.PagedRequest();
        request.hash = 0;
        request.limit = 200;
        request.offset = offset;
        getConnections().sendRequest(request, this::onUserUpdateResult);
    }

    private void loadAllRules() {
    }

    /**
     * Reconciles the system accounts of this app's type with the logged-in users: an account whose
     * name is not the id of any slot's current user is removed, and the one matching this
     * controller's slot is remembered. If this client is activated, the contact load is started
     * and a system account named after the user id is created when none was found.
     */
    public void syncAccounts() {
        AccountManager manager = AccountManager.get(ApplicationLoader.appContext);
        try {
            // clear invalid account
            Account[] oldaccounts = manager.getAccountsByType("org.welnovel.messenger");
            for (int i = 0; i < oldaccounts.length; i++) {
                boolean isAccountValid = false;
                Account ac = oldaccounts[i];
                for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                    UserConfig userConfig = UserConfig.getInstance(a);
                    TLRPC.User acUser = userConfig.getCurrentUser();
                    // Account names are the user id as a decimal string, the same form used when
                    // the account is created below.
                    if (acUser != null && ac.name.equals("" + acUser.id)) {
                        isAccountValid = true;
                        // Other slots' accounts are kept but only this controller's own account is
                        // remembered.
                        if (a == accountId) {
                            account = ac;
                        }
                        break;
                    }
                }
                if (!isAccountValid) {
                    try {
                        manager.removeAccount(oldaccounts[i], null, null);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        if (getUserConfig().isClientActivated()) {
            checkAndLoadContacts();
            if (account == null) {
                try {
                    account = new Account("" + getUserConfig().getClientUserId(), "org.welnovel.messenger");
                    manager.addAccountExplicitly(account, "", null);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Removes every system account of this app's type, for all slots, not only this controller's;
     * errors are printed and the loop stops at the first one.
     */
    public void deleteAllAccounts() {
        try {
            AccountManager manager = AccountManager.get(ApplicationLoader.appContext);
            Account[] accounts = manager.getAccountsByType("org.welnovel.messenger");
            for (int i = 0; i < accounts.length; i++) {
                manager.removeAccount(accounts[i], null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies signed id updates to phone-book statuses and the in-memory contact lists. When
     * either list is missing both are rebuilt from updates, positive ids as additions and negative
     * ids as removals. Each user comes from usersDict when it has the id, and is then stored in
     * MessagesController, or else from MessagesController itself. Phones of added and removed
     * users go to storage in one call, and the lists change on the UI thread unless a full reload
     * is chosen.
     */
    void processContactUpdates(ArrayList<Integer> updates, ConcurrentHashMap<Integer, TLRPC.User> usersDict, ArrayList<TLRPC.ContactItem> addList, ArrayList<Integer> remList) {
        if(addList == null || remList == null) {
            addList = new ArrayList<>();
            remList = new ArrayList<>();
            for (int a = 0; a < updates.size(); a++) {
                Integer uid = updates.get(a);
                if (uid > 0) {
                    TLRPC.ContactItem contactItem = new TLRPC.ContactItem();
                    contactItem.user_id = uid;
                    addList.add(contactItem);
                } else if (uid < 0) {
                    remList.add(-uid);
                }
            }
        }
        FileLog.d(accountId, "process update - contacts add = " + addList.size() + " delete = " + remList.size());

        boolean reload = false;

        StringBuilder toDelete = new StringBuilder();
        StringBuilder toAdd = new StringBuilder();

        for (int a = 0; a < addList.size(); a++) {
            TLRPC.ContactItem contactItem = addList.get(a);
            TLRPC.User user = null;
            if (usersDict != null) {
                user = usersDict.get(contactItem.user_id);
            }
            if (user == null) {
                user = getMessagesController().getUser(contactItem.user_id);
            }else {
                getMessagesController().putUser(user,true);
            }
            if (user != null && UserObjectUtils.hasValidPhone(user)) {
                ContactItem item = contactsByPhone.get(user.phone);
                if (item != null) {
                    int index = item.phones.indexOf(user.phone);
                    if (index != -1) {
                        // Phone-book status is set to 0 for a number that became a contact and 1
                        // for one that was removed, as in handleAddContactResult and deleteContacts.
                        item.statuses.set(index, 0);
                    }
                }
                if (toAdd.length() != 0) {
                    toAdd.append(",");
                }
                toAdd.append(user.phone);
            } else {
                reload = true;
            }
        }

        for (int a = 0; a < remList.size(); a++) {
            Integer uid = remList.get(a);
            // touchInstance runs on the global queue for each removed id, whether or not the user
            // is known.
            Utilities.globalQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    touchInstance(ContactsController.this, uid);
                }
            });
            TLRPC.User user = null;
            if (usersDict != null) {
                user = usersDict.get(uid);
            }
            if (user == null) {
                user = getMessagesController().getUser(uid);
            }else {
                getMessagesController().putUser(user,true);
            }
            if (user != null) {
                if (UserObjectUtils.hasValidPhone(user)) {
                    ContactItem item = contactsByPhone.get(user.phone);
                    if (item != null) {
                        int index = item.phones.indexOf(user.phone);
                        if (index != -1) {
                            item.statuses.set(index, 1);
                        }
                    }
                    if (toDelete.length() != 0) {
                        toDelete.append(",");
                    }
                    toDelete.append(user.phone);
                }
            } else {
                reload = true;
            }
        }
        // Phones are joined with commas, e.g. additions of users with phones 111 and 222 give
        // "111,222" as the first argument.
        if (toAdd.length() != 0 || toDelete.length() != 0) {
            getMessagesStorage().applyPhoneBookUpdates(toAdd.toString(), toDelete.toString());
        }

        if (reload) {
            // The reload asks the server for the full list with hash 0 on the stage queue,
            // replacing the local list edits below.
            Utilities.stageQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadContacts(false, 0);
                }
            });

        } else {
            ArrayList<TLRPC.ContactItem> finalAddList = addList;
            ArrayList<Integer> finalRemList = remList;
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    for (int a = 0; a < finalAddList.size(); a++) {
                        TLRPC.ContactItem user = finalAddList.get(a);
                        // An id already in the map is skipped so the list and the map stay in step
                        // and no user is listed twice.
                        TLRPC.ContactItem exist = contactsById.get(user.user_id);
                        if (exist == null) {
                            contactUserList.add(user);
                            contactsById.put(user.user_id, user);
                        }
                    }
                    for (int a = 0; a < finalRemList.size(); a++) {
                        Integer uid = finalRemList.get(a);
                        TLRPC.ContactItem contactItem = contactsById.get(uid);
                        if (contactItem != null) {
                            contactUserList.remove(contactItem);
                            contactsById.remove(uid);
                        }
                    }
                    // The sorted phone-book list is rebuilt only after additions; removals leave
                    // contactsByName unchanged.
                    if (!finalAddList.isEmpty()) {
                        rebuildSortedContactList();
                    }
                    // A copy of the phone-book map is passed so the phone-book queue works on its
                    // own entries; postContactsUpdate returns at once unless updates are enabled.
                    postContactsUpdate(copyContactMap(contactsByName), false, false, false, false, true, false);
                    sortAndNotify((os) -> getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad));
                }
            });
        }
    }

    /**
     * Takes the server's unread state for applies. When its max apply id is at least the newest
     * held id, the server count is used as is. Otherwise held applies newer than that id are
     * counted from the top and added. Example: held ids 5, 7, 9 and a state of max 7 with 2
     * unread: 9 is counted, 7 stops the scan, so the count becomes 3. With no held applies the
     * server count is used. The state object itself is changed, then the count is saved and
     * announced on the UI thread.
     */
    public void onUnreadCountUpdated(ApiTypes.ApplyUnreadState state) {
        if (contactApplies.size() > 0) {
            ApiTypes.ContactApply last = contactApplies.lastEntry().getValue();
            if (state.max_apply_id >= last.apply_id) { // all the data up to date
                unreadApplyCount = state.unread_count;
            }else {
                int count = 0;
                {
                    Iterator<Integer> iterator = contactApplies.descendingKeySet().iterator();
                    while (iterator.hasNext()) {
                        int id = iterator.next();
                        if (id > state.max_apply_id) {
                            count++;
                        }else {
                            break;
                        }
                    }
                }
                state.unread_count += count;
            }
        }
        this.unreadApplyCount = state.unread_count;
        getConfigE().setUnreadApplyCount(this.unreadApplyCount);
        AndroidUtilities.runOnUIThread(() -> {
            getNotificationCenter().postNotificationName(NotificationCenter.contactApplyUnreadChanged);
        });
    }

    /**
     * Removes the applies from both local maps first, then asks the server to delete them;
     * contactAppliesLoaded is posted on the caller's thread before the answer. A server error is
     * only logged and the local removal stays.
     */
    public void deleteContactApplies(ArrayList<Integer> appliesList) {
        for (int i = 0; i < appliesList.size(); i++) {
            Integer applyId = appliesList.get(i);
            ApiTypes.ContactApply apply = contactApplies.remove(applyId);
            if (apply != null) {
                applyByUser.remove(apply.from_id);
            }
        }
        ApiTypes.ActionWrapper req = new ApiTypes.ActionWrapper();
        ApiTypes.MessageIdList idList = new ApiTypes.MessageIdList();
        idList.id = appliesList;
        req.action = idList;
        getConnections().sendRequest(req, this::logDeleteError);
        getNotificationCenter().postNotificationName(NotificationCenter.contactAppliesLoaded);
    }

    /**
     * Sends a ping for the contact list; the answer and any error are ignored.
     */
    public void requestContactsPing() {
        TLRPC.ContactsPingRequest req = new TLRPC.ContactsPingRequest();
        getConnections().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TlObject response, TLRPC.TL_error error) {
            }
        });
    }

    /**
     * Looks users up by phone. On error the text is logged, an INTERNAL error shows a localized
     * alert on the UI thread, and the callback gets null on the network thread. An object vector
     * answer becomes a list of users, cast element by element, passed to the callback.
     */
    public void searchContactByPhone(String phoneNo, final org.welnovel.ui.components.NotificationCallback callback) {
        ApiTypes.PhoneVectorRequest req = new ApiTypes.PhoneVectorRequest();
        req.phone = phoneNo;
        getConnections().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TlObject response, final TLRPC.TL_error error) {
                if (error != null) {
                    FileLog.d(accountId, error.text);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("INTERNAL".equals(error.text)) {
                                getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, 2, LocaleController.getString("INTERNAL", org.welnovel.messenger.web.R.string.INTERNAL));
                            }
                        }
                    });

                    if (callback != null) {
                        callback.onResult((Object)null);
                    }
                }else if (response != null && response instanceof TLRPC.ObjectVector) {
                    ArrayList<TLRPC.User> results = new ArrayList<>();
                    ArrayList<Object> objectArrayList = ((TLRPC.ObjectVector) response).objects;
                    if (null != objectArrayList) {
                        for (Object object : objectArrayList) {
                            TLRPC.User user = (TLRPC.User) object;
                            results.add(user);
                        }
                    }
                    if (callback != null) {
                        callback.onResult(results);
                    }
                }
            }
        });
    }

    /**
     * Deletes the given contacts. Each user leaves the recent users list as the request is built,
     * and users without an InputUser are left out of the request and of the storage deletion but
     * still go through the later loops. On success storage drops the ids, each valid phone is
     * marked with status 1 in the phone book, and the in-memory lists change on the UI thread.
     */
    public void deleteContacts(final ArrayList<TLRPC.User> users) {
        if (users == null || users.isEmpty()) {
            return ;
        }
        TLRPC.DeleteContactsRequest request = new TLRPC.DeleteContactsRequest();
        ArrayList<Integer> ids = new ArrayList<>();
        for (final TLRPC.User user : users) {
            getMessagesController().getRecentUsers().removeUser(user.id);
            TLRPC.InputUser contact = getMessagesController().getInputUser(user);
            if (contact == null) {
                continue;
            }
            ids.add(user.id);
            request.id.add(contact);
        }
        getConnections().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TlObject response, TLRPC.TL_error error) {
                // On a server error nothing local changes.
                if (error != null) {
                    return;
                }
                getMessagesStorage().deleteContacts(ids);
                Utilities.globalQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        for (TLRPC.User user : users) {
                            touchInstance(ContactsController.this, user.id);
                        }
                    }
                });
                for (int i = 0; i < users.size(); i++) {
                    TLRPC.User user = users.get(i);
                    if (UserObjectUtils.hasValidPhone(user)) {
                        UserObjectUtils.getFullName(user);
                        getMessagesStorage().applyPhoneBookUpdates("", user.phone);
                        ContactItem item = contactsByPhone.get(user.phone);
                        if (item != null) {
                            int index = item.phones.indexOf(user.phone);
                            if (index != -1) {
                                item.statuses.set(index, 1);
                            }
                        }
                    }
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // cantRemove becomes true when at least one user was held in the lists,
                        // and userId keeps the last one removed. When none was held the lists are
                        // not re-sorted and contactDeleted carries 0.
                        boolean cantRemove = false;
                        int userId = 0;
                        for (TLRPC.User user : users) {
                            TLRPC.ContactItem contactItem = contactsById.get(user.id);
                            if (contactItem != null) {
                                contactUserList.remove(contactItem);
                                contactsById.remove(user.id);
                                cantRemove = true;
                                userId = user.id;
                            }
                        }
                        if (cantRemove) {
                            int finalUserId = userId;
                            sortAndNotify(os -> {
                                getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1);
                                getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
                                getNotificationCenter().postNotificationName(NotificationCenter.contactDeleted, finalUserId);
                            });
                        } else {
                            getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1);
                            getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
                            getNotificationCenter().postNotificationName(NotificationCenter.contactDeleted, userId);
                        }
                    }
                });
            }
        });
    }

    /**
     * The check and the set happen under one lock, so only one caller starts a load while another
     * is running. On the stage queue, the cache is read only when no contacts are held and none
     * were loaded; otherwise the flag is cleared again.
     */
    public void checkAndLoadContacts() {
        synchronized (CONTACTS_LOCK) {
            if (loading) {
                return;
            }
            loading = true;
        }
        Utilities.stageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (contactUserList.isEmpty() && !contactsLoaded) {
                    loadContacts(true, 0);
                }else {
                    synchronized (CONTACTS_LOCK) {
                        loading = false;
                    }
                }
            }
        });
    }

    void notifyUserStatusChanged(int uid) {
        getNotificationCenter().postNotificationName(NotificationCenter.contactUserUpdated, uid);
    }

    private void onUserRemoved(int uid) {
    }

    /**
     * Reloads statuses when the last reload is more than a day old; 1000 * 60 * 60 * 24 is
     * 86,400,000 ms. A missing key reads as 0, so the first call always reloads. Errors are
     * logged.
     */
    void reloadStatusIfStale() {
        try {
            long lastLoadStatsTime = getAccountAppConfig().getPreferences().getLong("lastReloadStatusTime", 0);
            if (lastLoadStatsTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 /* 24 hours */ ) {
                reloadStatuses();
            }
        } catch (Exception e) {
            FileLog.e(accountId, e);
        }
    }

    void saveStatusReloadTime() {
        try {
            // apply writes the preference in the background; the time is saved before the request,
            // so a failed request still delays the next reload by a day.
            getAccountAppConfig().getPreferences().edit().putLong("lastReloadStatusTime", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            FileLog.e(accountId, e);
        }
    }

    /**
     * Removes system accounts that belong to no logged-in user and forgets the remembered account
     * without looking it up again; the next syncAccounts finds it again or creates it.
     */
    public void refreshAccount() {
        try {
            account = null;
            AccountManager am = AccountManager.get(ApplicationLoader.appContext);
            Account[] accounts = am.getAccountsByType("org.welnovel.messenger");
            for (int i = 0; i < accounts.length; i++) {
                boolean isAccountValid = false;
                Account ac = accounts[i];
                for (int c = 0; c < UserConfig.MAX_ACCOUNT_COUNT; c++) {
                    UserConfig userConfig = UserConfig.getInstance(c);
                    TLRPC.User acUser = userConfig.getCurrentUser();
                    if (acUser != null && ac.name.equals("" + acUser.id)) {
                        isAccountValid = true;
                        break;
                    }
                }
                if (!isAccountValid) {
                    try {
                        am.removeAccount(accounts[i], null, null);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean forceReload;

    /**
     * Checks the account's system account and loads the contacts (from the cache first).
     */
    public void checkAccount() {
        syncAccounts();
    }

    /**
     * Loads the contacts and the contact applies received since the last load; after
     * setForceReload(true) the next load asks for all applies again.
     */
    public void loadContacts() {
        checkAndLoadContacts();
        loadContactAppliesDifference(forceReload);
        // The flag is cleared after the request is sent, so setForceReload(true) forces exactly
        // one full apply load.
        forceReload = false;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    /**
     * Accepts a contact apply: its sender is added as a contact. The callback gets TRUE once
     * added, FALSE otherwise.
     */
    public void addContact(int applyId, org.welnovel.ui.components.NotificationCallback callback) {
        // An unknown applyId, or a sender MessagesController does not know, gives a null user, so
        // the callback gets FALSE without any request.
        ApiTypes.ContactApply apply = contactApplies.get(applyId);
        checkUserContact(apply != null ? getMessagesController().getUser(apply.from_id) : null, null, callback);
    }

    /**
     * One phone-book entry. phones and statuses are parallel lists: the status at index i belongs
     * to the phone at index i, and the contact code sets it to 0 when that number became a contact
     * and 1 when it was removed. key identifies the entry in contactsByName.
     */
    public static class ContactItem {
        public int index;

        public String key;
        public ArrayList<String> rawPhones = new ArrayList<>();
        public ArrayList<String> aliases = new ArrayList<>();
        public ArrayList<String> phones = new ArrayList<>();
        public ArrayList<Integer> statuses = new ArrayList<>();
        public String pinyinName;
        public String nickname;
        public String displayName;
        public int flags;
        public TLRPC.User user;
        public TLRPC.ContactItem contact;

        /**
         * Joins display name, nickname and pinyin name with single spaces, skipping empty parts.
         * Example: display "Li Lei", no nickname and pinyin "lilei" give "Li Lei lilei"; all parts
         * empty give "".
         */
        public String getName() {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(displayName))
                builder.append(displayName);
            if (!TextUtils.isEmpty(nickname)) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(nickname);
            }
            if (!TextUtils.isEmpty(pinyinName)) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(pinyinName);
            }
            return builder.toString().trim();
        }
    }

    public ContactsController(int instance) {
        super(instance);
        // The flag is set by reloadStatuses before its request and removed on success, so a reload
        // interrupted by a restart is repeated here.
        if (getAccountAppConfig().getPreferences().getBoolean("needGetStatuses", false)) {
            reloadStatuses();
        }
        // The map is static, so only the first instance fills it and the other accounts share the
        // same entries.
        if (instance == 0) {
            TRANSLITERATION_MAP.put("\u00C0", "A");
            TRANSLITERATION_MAP.put("\u00C1", "A");
            TRANSLITERATION_MAP.put("\u00C4", "A");
            TRANSLITERATION_MAP.put("\u00D9", "U");
            TRANSLITERATION_MAP.put("\u00DA", "U");
            TRANSLITERATION_MAP.put("\u00DC", "U");
            TRANSLITERATION_MAP.put("\u00CC", "I");
            TRANSLITERATION_MAP.put("\u00CD", "I");
            TRANSLITERATION_MAP.put("\u00CF", "I");
            TRANSLITERATION_MAP.put("\u00C8", "E");
            TRANSLITERATION_MAP.put("\u00C9", "E");
            TRANSLITERATION_MAP.put("\u00CA", "E");
            TRANSLITERATION_MAP.put("\u00CB", "E");
            TRANSLITERATION_MAP.put("\u00D2", "O");
            TRANSLITERATION_MAP.put("\u00D3", "O");
            TRANSLITERATION_MAP.put("\u00D6", "O");
            TRANSLITERATION_MAP.put("\u00C7", "C");
            TRANSLITERATION_MAP.put("\u00D1", "N");
            TRANSLITERATION_MAP.put("\u0178", "Y");
            TRANSLITERATION_MAP.put("\u00DD", "Y");
            TRANSLITERATION_MAP.put("\u0162", "Y");
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }

    /**
     * Double-checked creation: the unlocked read returns an existing controller cheaply, and the
     * second read under the class lock stops two threads from both creating one. An instance above
     * 4 throws ArrayIndexOutOfBoundsException.
     */
    public static ContactsController getInstance(int instance) {
        ContactsController localInstance = INSTANCES[instance];
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = INSTANCES[instance];
                if (localInstance == null) {
                    INSTANCES[instance] = localInstance = new ContactsController(instance);
                }
            }
        }
        return localInstance;
    }

    static void touchInstance(ContactsController instance, int userId) {
    }

    static void requireInstance(ContactsController instance) {
    }

    public boolean isGlobalRulesReady() {
        return globalRulesState != 2;
    }

    public boolean isUserRulesReady() {
        return userRulesState != 2;
    }

    public boolean isChatRulesReady() {
        return chatRulesState != 2;
    }

    public boolean isChannelRulesReady() {
        return userRulesState != 2;
    }

    public boolean isVoiceRulesReady() {
        return phoneRulesState != 2;
    }

    public boolean isInviteLinkReady() {
        return voiceRulesState != 2;
    }

    public boolean isContactsStateReady() {
        return contactsLoadState != 2;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    /**
     * Sends the TTL request and each rule request whose state is 0, moving it to 1 so repeated
     * calls do not send again while it is in flight. On the UI thread a success stores the result
     * and moves the state to 2, and a failure moves it back to 0 so the next call retries; each
     * answer posts privacyRulesUpdated. The notification at the end is posted at once, so
     * listeners see the in-flight states.
     */
    public void loadAllRulesAndTtl() {

        if (contactsLoadState == 0) {
            contactsLoadState = 1;
            TLRPC.GetTtlRequest req = new TLRPC.GetTtlRequest();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.TtlResponse ttlResponse = (TLRPC.TtlResponse) response;
                                // The TTL is stored in days as the server gives it; setTtl
                                // overwrites it locally without a request.
                                ttl = ttlResponse.days;
                                contactsLoadState = 2;
                            } else {
                                contactsLoadState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        if (globalRulesState == 0) {
            globalRulesState = 1;
            TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
            req.key = new TLRPC.GlobalRulesKey();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.RulesResponse rulesResponse = (TLRPC.RulesResponse) response;
                                // Users named by the rules are stored in MessagesController before
                                // the rules are kept, so a listener reacting to the notification
                                // can resolve them.
                                getMessagesController().putUsers(rulesResponse.users, false);
                                defaultRules = rulesResponse.rules;
                                globalRulesState = 2;
                            } else {
                                globalRulesState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        if (chatRulesState == 0) {
            chatRulesState = 1;
            TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
            req.key = new TLRPC.ChatRulesKey();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.RulesResponse rulesResponse = (TLRPC.RulesResponse) response;
                                getMessagesController().putUsers(rulesResponse.users, false);
                                chatRules = rulesResponse.rules;
                                chatRulesState = 2;
                            } else {
                                chatRulesState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        if (userRulesState == 0) {
            userRulesState = 1;
            TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
            req.key = new TLRPC.UserRulesKey();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.RulesResponse rulesResponse = (TLRPC.RulesResponse) response;
                                getMessagesController().putUsers(rulesResponse.users, false);
                                userRules = rulesResponse.rules;
                                userRulesState = 2;
                            } else {
                                userRulesState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        if (inviteRulesState == 0) {
            inviteRulesState = 1;
            TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
            req.key = new ApiTypes.EmptyUpdateD();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.RulesResponse rulesResponse = (TLRPC.RulesResponse) response;
                                getMessagesController().putUsers(rulesResponse.users, false);
                                inviteRules = rulesResponse.rules;
                                inviteRulesState = 2;
                            } else {
                                inviteRulesState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        if (phoneRulesState == 0) {
            phoneRulesState = 1;
            TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
            req.key = new ApiTypes.OtherEmpty();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.RulesResponse rulesResponse = (TLRPC.RulesResponse) response;
                                channelRules = rulesResponse.rules;
                                phoneRulesState = 2;
                            } else {
                                phoneRulesState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        if (voiceRulesState == 0) {
            voiceRulesState = 1;
            TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
            req.key = new ApiTypes.EmptyNotice();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.RulesResponse rulesResponse = (TLRPC.RulesResponse) response;
                                voiceRules = rulesResponse.rules;
                                voiceRulesState = 2;
                            } else {
                                voiceRulesState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        if (channelRulesState == 0) {
            channelRulesState = 1;
            TLRPC.GetRulesRequest req = new TLRPC.GetRulesRequest();
            req.key = new ApiTypes.EmptyUpdateB();
            getConnections().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TlObject response, final TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.RulesResponse rulesResponse = (TLRPC.RulesResponse) response;
                                stickerRules = rulesResponse.rules;
                                channelRulesState = 2;
                            } else {
                                channelRulesState = 0;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
                        }
                    });
                }
            });
        }
        // Posted whether or not any request was sent.
        getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);

    }

    /**
     * Saves the reload time, clears cached full users, and commits the needGetStatuses flag
     * synchronously before sending the request, so the constructor can repeat it after a restart.
     * On success, on the UI thread, the flag is removed, every status is put on the cached user
     * when MessagesController has it and on a minimal user holding only id and status, and those
     * minimal users are written to storage.
     */
    public void reloadStatuses() {
        saveStatusReloadTime();
        getMessagesController().clearFullUsers();
        final SharedPreferences.Editor editor = getAccountAppConfig().getPreferences().edit();
        editor.putBoolean("needGetStatuses", true).commit();
        TLRPC.GetStatusesRequest req = new TLRPC.GetStatusesRequest();
        getConnections().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TlObject response, TLRPC.TL_error error) {
                if (error == null) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            editor.remove("needGetStatuses").commit();
                            TLRPC.ObjectVector res = (TLRPC.ObjectVector) response;
                            if (!res.objects.isEmpty()) {
                                ArrayList<TLRPC.User> toUpdateUser = new ArrayList<>();
                                for (Object object : res.objects) {
                                    TLRPC.User newUser = new TLRPC.TLUser();
                                    TLRPC.UserStatusItem item = (TLRPC.UserStatusItem) object;
                                    if (item == null) {
                                        continue;
                                    }
                                    // Approximate statuses carry no time, so they get fixed
                                    // negative expires values, -100, -101 and -102 from most to
                                    // least recent; any such value is below every server time, so
                                    // sortContactsInBackground never counts them as online.
                                    if (item.status instanceof TLRPC.RecentlyStatus) {
                                        item.status.expires = -100;
                                    } else if (item.status instanceof TLRPC.LastWeekStatus) {
                                        item.status.expires = -101;
                                    } else if (item.status instanceof TLRPC.LastMonthStatus) {
                                        item.status.expires = -102;
                                    }
                                    TLRPC.User user = getMessagesController().getUser(item.user_id);
                                    if (user != null) {
                                        user.status = item.status;
                                    }
                                    newUser.id = item.user_id;
                                    newUser.status = item.status;
                                    toUpdateUser.add(newUser);
                                }
                                getMessagesStorage().updateUsers(toUpdateUser, true, true, true);
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 4);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread and edits groupedContacts in place. Starring appends the user's
     * contact item to the starred section, creating it if needed, and re-sorts it with
     * pinyin-first rules when it holds more than one; unstarring removes the item and drops the
     * section once it is empty.
     */
    private void updateStarredList(TLRPC.User user) {
        if (user == null) return;
        String status = LocaleController.getString("StarFriend", org.welnovel.messenger.web.R.string.StarFriend);
        ArrayList<TLRPC.ContactItem> group = groupedContacts.get(status);
        TLRPC.ContactItem contactItem = contactsById.get(user.id);
        if (user.star) {
            if (group == null) {
                group = new ArrayList<>();
                groupedContacts.put(status, group);
            }
            group.add(contactItem);
            if (group.size() > 1) {
                sortContactsByName(group, true);
            }
        } else {
            if (CollectionUtils.isEmpty(group))  return;
            if (group.contains(contactItem)) {
                group.remove(contactItem);
                if (group.isEmpty()) {
                    groupedContacts.remove(status);
                }
            }
        }
    }

    /**
     * Asks the server to star (flags 1) or unstar (flags 0) the user. On the UI thread an error
     * shows an alert, localized for INTERNAL and INVALID_CONTACT and the raw text otherwise. A
     * true answer updates the cached user, the starred section and MessagesController and posts
     * starMarkUpdated with TRUE; any other answer posts FALSE and shows the star error alert.
     */
    public void setContactStar(final boolean star, final TLRPC.InputUser inputUser) {
        ApiTypes.ContactApplyIdRequest req = new ApiTypes.ContactApplyIdRequest();
        req.id = inputUser;
        req.flags = star ? 1 : 0;
        getConnections().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TlObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Integer alertType = 2;
                        if (error != null && error.text != null) {
                            FileLog.d(accountId, error.text);
                            if ("INTERNAL".equals(error.text)) {
                                getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, alertType,
                                        LocaleController.getString("StarMarkError", org.welnovel.messenger.web.R.string.StarMarkError));
                                return;
                            }
                            if ("INVALID_CONTACT".equals(error.text)) {
                                getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, alertType,
                                        LocaleController.getString("StarMarkInvalidContact", org.welnovel.messenger.web.R.string.StarMarkInvalidContact));
                                return;
                            }
                            getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, alertType, error.text);
                            return;
                        }
                        TLRPC.User user = getMessagesController().getUser(inputUser.user_id);
                        if (response instanceof TLRPC.BoolTrue) {
                            user.setStar(star);
                            updateStarredList(user);
                            getMessagesController().putUser(user, false);
                            getNotificationCenter().postNotificationName(NotificationCenter.starMarkUpdated, Boolean.TRUE, 0);
                        } else {
                            getNotificationCenter().postNotificationName(NotificationCenter.starMarkUpdated, Boolean.FALSE);
                            getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, alertType,
                                    LocaleController.getString("StarMarkError", org.welnovel.messenger.web.R.string.StarMarkError));
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the cached invite link, or the official host while none is loaded. Counts of 0 or 1 use
     * the single-person text; larger counts use the plural pattern filled with the count and the
     * link, e.g. 3 gives the pattern for three people. A formatting failure falls back to the
     * single-person text.
     */
    public String getInviteText(int contacts) {
        String link = inviteLink;
        if (link == null) {
            link = getAppConfig2().getOfficialHost();
        }
        if (contacts <= 1) {
            return LocaleController.formatString("InviteText2", org.welnovel.messenger.web.R.string.InviteText2, link);
        }
        try {
            return String.format(LocaleController.formatPluralString("InviteTextNum", contacts), Integer.valueOf(contacts), link);
        } catch (Exception e) {
            return LocaleController.formatString("InviteText2", org.welnovel.messenger.web.R.string.InviteText2, link);
        }
    }

    /**
     * Loads the contacts from the local cache or from the server.
     */
    public void loadContacts(boolean fromCache, final int serverHash) {
        // The flag is set here too, so a direct call such as the reload from processContactUpdates
        // also keeps checkAndLoadContacts from starting a second load; ContactsLoadedRunnable or a
        // failed onContactsLoaded clears it.
        synchronized(CONTACTS_LOCK) {
            loading = true;
        }
        if (fromCache) {
            FileLog.d(accountId, "load contacts from cache");
            getMessagesStorage().getCachedContacts();
        } else {
            FileLog.d(accountId, "load contacts from server" + System.currentTimeMillis());
            TLRPC.GetContactsRequest request = new TLRPC.GetContactsRequest();
            request.hash = serverHash;
            // serverHash travels to onContactsLoaded, which accepts a not-modified answer only
            // when the request carried a nonzero hash.
            getConnections().sendRequest(request, (response, error) -> onContactsLoaded(serverHash, response, error));
        }
    }

    /**
     * Without force the request starts after the saved highest apply id and its date, as stored by
     * applyContactsDifference, and the answer is merged; with force both are 0, asking from the
     * start, and the answer replaces the held applies. total_limit matches MAX_APPLIES.
     */
    public void loadContactAppliesDifference(boolean force) {
        ApiTypes.ContactApplyLimit req = new ApiTypes.ContactApplyLimit();
        Pair<Integer, Integer> maxApply = getConfigE().getMaxApply();
        req.apply_id = force ? 0 : maxApply.getFirst().intValue();
        req.date = !force ? maxApply.getSecond().intValue() : 0;
        req.total_limit = 100;
        getConnections().sendRequest(req, (response, error) -> onDialogsLoaded(force, response, error));
    }

    /**
     * Passes an empty map with pendingContactsUpdated set, so the gate in postContactsUpdate lets
     * it through even before updates are enabled; PhoneBookUpdateRunnable then replaces both
     * phone-book indexes with empty maps, enables updates and rebuilds the sorted list and
     * sections from nothing.
     */
    public void forceContactsRefresh() {
        Utilities.phoneBookQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                postContactsUpdate(new HashMap<>(), true, true, true, true, false, false);
            }
        });
    }

    /**
     * pendingContactsUpdated is passed through, so with false the update runs only once updates
     * are enabled.
     */
    public void reloadContacts(final HashMap<String, ContactItem> usersCopy, final boolean pendingContactsUpdated, final boolean contactsTransfered, final boolean readUpdateTime) {
        Utilities.phoneBookQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                postContactsUpdate(usersCopy, true, pendingContactsUpdated, contactsTransfered, false, false, readUpdateTime);
            }
        });
    }


    /**
     * Returns early unless pendingContactsUpdated is set or updates are enabled; otherwise
     * PhoneBookUpdateRunnable runs on the phone-book queue with usersCopy, and the remaining flags
     * are handed to its constructor.
     */
    protected void postContactsUpdate(final HashMap<String, ContactItem> usersCopy, final boolean updateOnly, final boolean pendingContactsUpdated, final boolean contactsTransfered, boolean migrate, boolean migrateOld, final boolean readUpdateTime) {
        if (!pendingContactsUpdated && !updatesEnabled) {
            return;
        }
        Utilities.phoneBookQueue.postRunnable(new PhoneBookUpdateRunnable(usersCopy, updateOnly, migrateOld, pendingContactsUpdated, contactsTransfered, readUpdateTime));
    }

    /**
     * Files each entry of contactList under the first letter of the pinyin of its name,
     * upper-cased, or "#" when that letter is missing or outside A to Z. Example: a name whose
     * pinyin is "wangli" goes under "W", a name starting with a digit under "#". New maps are
     * built and then assigned as a pair, so readers never see a half-built index.
     */
    public void buildSectionIndex(boolean sort) {
        if (sort) {
            ContactNameCollator collator = new ContactNameCollator();
            Collections.sort(contactList, (c1, c2) -> compareContactItems(collator, c1, c2));
        }
        HashMap<String, ArrayList<ContactItem>> sections = new HashMap<>();
        ArrayList<String> sortedSectionsArray = new ArrayList<>();
        for (ContactItem item : contactList) {
            String name = PinyinUtils.Companion.toPinyin(item.getName());
            if (name.length() > 1) {
                name = name.substring(0, 1);
            }

            String key;
            if (0 == name.length()) {
                key = "#";
            }else {
                key = name.toUpperCase();
                char ch = key.charAt(0);
                if (ch < 'A' || ch > 'Z') {
                    key = "#";
                }
            }

            String translit = TRANSLITERATION_MAP.get(key);
            if (translit != null) {
                key = translit;
            }

            ArrayList<ContactItem> arr = sections.get(key);
            if (null == arr) {
                arr = new ArrayList<>();
                sections.put(key, arr);
                sortedSectionsArray.add(key);
            }
            arr.add(item);
        }
        // "#" sorts after every letter; letters compare as strings.
        Collections.sort(sortedSectionsArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                char cl = lhs.charAt(0);
                char cr = rhs.charAt(0);
                if (cl == '#') {
                    return 1;
                } else if (cr == '#') {
                    return -1;
                } else {
                    return lhs.compareTo(rhs);
                }
            }
        });
        sectionedContacts = sections;
        sectionKeys = sortedSectionsArray;
    }

    /**
     * Copies each entry into a new ContactItem with new lists, so the phone-book queue can edit
     * the copies while the live entries stay untouched. Nickname, flags, user and contact are not
     * carried over, and the copy is keyed by its key rather than by the source map's key.
     */
    public HashMap<String, ContactItem> copyContactMap(HashMap<String, ContactItem> map) {
        HashMap<String, ContactItem> ret = new HashMap<>();
        for (Map.Entry<String, ContactItem> entry : map.entrySet()) {
            ContactItem target = new ContactItem();
            ContactItem source = entry.getValue();
            target.statuses.addAll(source.statuses);
            target.rawPhones.addAll(source.rawPhones);
            target.aliases.addAll(source.aliases);
            target.phones.addAll(source.phones);
            target.pinyinName = source.pinyinName;
            target.displayName = source.displayName;
            target.index = source.index;
            target.key = source.key;
            ret.put(target.key, target);
        }
        return ret;
    }

    /**
     * Sorting works on a snapshot of contactUserList so later UI-thread changes to the list do not
     * affect the background sort; the callback runs on the UI thread after groupedContacts and
     * groupTitles are replaced.
     */
    public void sortAndNotify(org.welnovel.ui.components.NotificationCallback callback) {
        ArrayList<TLRPC.ContactItem> originalList = new ArrayList<>(contactUserList);
        Utilities.phoneBookQueue.postRunnable(() -> sortContactsInBackground(originalList, callback));
    }

    // mixes the saved contacts count and the sorted user ids into one hash
    final int calcContactsHash(ArrayList<TLRPC.ContactItem> contacts) {
        ArrayList<TLRPC.ContactItem> list = new ArrayList<>(contacts);
        // Sorting by user id first makes the hash independent of the order the contacts are held
        // in.
        Collections.sort(list, new Comparator<TLRPC.ContactItem>() {
            @Override
            public int compare(TLRPC.ContactItem contact1, TLRPC.ContactItem contact2) {
                int userId1 = contact1.user_id;
                int userId2 = contact2.user_id;
                if (userId1 > userId2) {
                    return 1;
                }
                if (userId1 < userId2) {
                    return -1;
                }
                return 0;
            }
        });
        int size = list.size();
        long hash = 0L;
        // The pass at i = -1 folds the saved count in first. Example: saved count 2 and user ids 5
        // and 3: the count gives 2, then id 3 gives 2 * 20261 + 3 = 40525, then id 5 gives 40525 *
        // 20261 + 5 = 821077030, below 2^31, which is the result.
        for (int i = -1; i < size; i++) {
            if (i == -1) {
                // Adding 2^31 before the modulo keeps the sum non-negative even for an id as low
                // as -2^31, so the hash stays in [0, 2^31) and fits an int; the product stays well
                // within long range.
                hash = (hash * 20261L + 2147483648L + getUserConfig().contactsSavedCount) % 2147483648L;
            } else {
                hash = (hash * 20261L + 2147483648L + list.get(i).user_id) % 2147483648L;
            }
        }
        return (int) hash;
    }

    /**
     * Builds contactList from contactsByName, leaving out the entry whose first raw phone, reduced
     * to its digits, equals the current user's phone, and sorts by compareContactsByName. The new
     * list replaces the old one rather than editing it.
     */
    final void rebuildSortedContactList() {
        ArrayList<ContactItem> sorted = new ArrayList<>();
        for (Map.Entry<String, ContactItem> entry : contactsByName.entrySet()) {
            ContactItem value = entry.getValue();
            TLRPC.User self = getUserConfig().getCurrentUser();
            if (self != null && org.welnovel.PhoneFormat.PhoneFormat.stripExceptNumbers(value.rawPhones.get(0)).equals(self.phone)) {
                continue;
            }
            sorted.add(value);
        }
        Collections.sort(sorted, (c1, c2) -> compareContactsByName(c1, c2));
        contactList = sorted;
    }

    /**
     * Sorts contact items in place, character by character through the two names. With
     * comparePinyinFirst the first character gets special rules: digits go after other characters,
     * and a Chinese character against a Latin letter compares by pinyin initial, so "Adam"
     * precedes the character read "wang". Without it digits go first and Chinese characters
     * precede others. At any position lower case wins over the same upper-case letter, and two
     * different Chinese characters compare by their pinyin. Other differing characters end the
     * scan and the lower-cased full pinyin names decide. A failure is logged, leaving the list as
     * far as it was sorted.
     */
    private void sortContactsByName(final ArrayList<TLRPC.ContactItem> contacts, boolean comparePinyinFirst) {
        if (contacts != null && !contacts.isEmpty()) {
            try {
                Collections.sort(contacts, new Comparator<TLRPC.ContactItem>() {
                    @Override
                    public int compare(TLRPC.ContactItem contact1, TLRPC.ContactItem contact2) {
                        TLRPC.User user1 = getMessagesController().getUser(contact1.user_id);
                        TLRPC.User user2 = getMessagesController().getUser(contact2.user_id);
                        String name1 = UserObjectUtils.getFullName(user1);
                        String name2 = UserObjectUtils.getFullNameWithSpace(user2, true);
                        if (name1.equals(name2)) {
                            if (!TextUtils.isEmpty(user1.first_name) && TextUtils.isEmpty(user2.first_name)) {
                                return -1;
                            }
                            return 1;
                        }
                        // Pinyin is refreshed before the per-character maps below are read.
                        UserObjectUtils.updatePinyin(user1);
                        UserObjectUtils.updatePinyin(user2);
                        int len = Math.min(name1.length(), name2.length());
                        for (int index = 0; index < len; index++) {
                            String ch1 = name1.substring(index, index + 1);
                            String ch2 = name2.substring(index, index + 1);
                            if (index == 0 && comparePinyinFirst) {
                                String pinyin1 = user1.pinyin.getCharPinyinMap().get(ch1.charAt(0));
                                if (pinyin1 == null) {
                                    pinyin1 = ch1;
                                }
                                if (pinyin1.length() > 0) {
                                    pinyin1 = pinyin1.substring(0, 1).toLowerCase();
                                }
                                String pinyin2 = user2.pinyin.getCharPinyinMap().get(ch2.charAt(0));
                                if (pinyin2 == null) {
                                    pinyin2 = ch2;
                                }
                                if (pinyin2.length() > 0) {
                                    pinyin2 = pinyin2.substring(0, 1).toLowerCase();
                                }
                                if (AndroidUtilities.isNumeric(ch1) && !AndroidUtilities.isNumeric(ch2)) {
                                    return 1;
                                }
                                if (AndroidUtilities.isNumeric(ch2) && !AndroidUtilities.isNumeric(ch1)) {
                                    return -1;
                                }
                                if ((AndroidUtilities.isChinese(ch1) && AndroidUtilities.isLatinLetter(ch2) || AndroidUtilities.isChinese(ch2) && AndroidUtilities.isLatinLetter(ch1))
                                        && !pinyin1.equals(pinyin2)) {
                                    return pinyin1.compareTo(pinyin2);
                                }
                            } else {
                                if (AndroidUtilities.isNumeric(ch1) && !AndroidUtilities.isNumeric(ch2)) {
                                    return -1;
                                }
                                if (AndroidUtilities.isNumeric(ch2) && !AndroidUtilities.isNumeric(ch1)) {
                                    return 1;
                                }
                            }

                            if (AndroidUtilities.isLatinLetter(ch1) && AndroidUtilities.isLatinLetter(ch2) && ch1.toLowerCase().equals(ch2.toLowerCase())) {
                                if (Character.isLowerCase(ch1.charAt(0)) && !Character.isLowerCase(ch2.charAt(0))) {
                                    return -1;
                                }
                                if (Character.isLowerCase(ch2.charAt(0)) && !Character.isLowerCase(ch1.charAt(0))) {
                                    return 1;
                                }
                            }

                            if (AndroidUtilities.isChinese(ch1) && !AndroidUtilities.isChinese(ch2)) {
                                return -1;
                            }
                            if (AndroidUtilities.isChinese(ch2) && !AndroidUtilities.isChinese(ch1)) {
                                return 1;
                            }
                            if (AndroidUtilities.isChinese(ch1) && AndroidUtilities.isChinese(ch2) && !ch1.equals(ch2)) {
                                String pinyin1 = user1.pinyin.getCharPinyinMap().get(ch1.charAt(0));
                                if (pinyin1 != null) {
                                    ch1 = pinyin1;
                                }
                                String pinyin2 = user2.pinyin.getCharPinyinMap().get(ch2.charAt(0));
                                if (pinyin2 != null) {
                                    ch2 = pinyin2;
                                }
                                if (!ch1.equals(ch2)) {
                                    return ch1.compareTo(ch2);
                                }
                            } else if (!ch1.equals(ch2)) {
                                // The first differing character that is not a Chinese pair ends
                                // the scan; the full pinyin names below then decide the order.
                                break;
                            }
                        }
                        // Names of the form "first last" in lower-case pinyin; trim drops the
                        // space when one part is empty.
                        String pinyinName1 = (user1.pinyin.getFirstPinyin() + " " + user1.pinyin.getLastPinyin()).trim().toLowerCase();
                        String pinyinName2 = (user2.pinyin.getFirstPinyin() + " " + user2.pinyin.getLastPinyin()).trim().toLowerCase();
                        return pinyinName1.compareTo(pinyinName2);
                    }
                });
            } catch (Exception e) {
                FileLog.d(accountId, "sortContactsByName" + e);
            }
        }
    }

    /**
     * Loads the cached link and its save time from preferences, then asks the server for a new
     * link when none is cached or the saved one is at least 86400 seconds (one day) old, and no
     * request is already running. Math.abs also triggers a reload when the device clock has gone
     * back by a day. A non-empty answer is stored with the current time in seconds on the UI
     * thread.
     */
    public void loadInviteLink() {
        int time = getAccountAppConfig().getPreferences().getInt("invitelinktime", 0);
        inviteLink = getAccountAppConfig().getPreferences().getString("invitelink", null);
        boolean loadLink = !inviteLinkRequested && (inviteLink == null || Math.abs(System.currentTimeMillis() / 1000 - time) >= 86400);
        if (loadLink) {
            inviteLinkRequested = true;
            TLRPC.ExportInviteLinkRequest request = new TLRPC.ExportInviteLinkRequest();
            getConnections().sendRequest(request, new RequestDelegate() {
                @Override
                public void run(TlObject response, TLRPC.TL_error error) {
                    if (response != null) {
                        final TLRPC.InviteLink inviteLink = (TLRPC.InviteLink) response;
                        if (inviteLink.message.length() != 0) {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    inviteLinkRequested = false;
                                    SharedPreferences.Editor editor = getAccountAppConfig().getPreferences().edit();
                                    editor.putString("invitelink", ContactsController.this.inviteLink = inviteLink.message);
                                    editor.putInt("invitelinktime", (int) (System.currentTimeMillis() / 1000));
                                    editor.commit();
                                }
                            });
                        }
                    }
                }
            }, 2);
        }
    }

    /**
     * Runs on the phone-book queue. Each old entry takes the key of the current phone-book entry
     * that holds its first matching phone, and old entries without any matching phone are left
     * out. The result is written to the cached phone book, replacing it, and migrating stays set
     * so later calls return early.
     */
    protected void migrateContacts(final HashMap<Integer, ContactItem> oldContacts) {
        Utilities.phoneBookQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (migrating) {
                    return;
                }
                migrating = true;
                HashMap<String, ContactItem> newList = new HashMap<>();
                HashMap<String, String> oldToNew = new HashMap<>();
                // Each phone of the current phone book leads to its entry's key.
                for (Map.Entry<String, ContactItem> entry : contactsByPhone.entrySet()) {
                    oldToNew.put(entry.getKey(), entry.getValue().key);
                }

                for (Iterator<Map.Entry<Integer, ContactItem>> map = oldContacts.entrySet().iterator(); map.hasNext(); ) {
                    Map.Entry<Integer, ContactItem> pair = map.next();
                    ContactItem contact = pair.getValue();

                    for (int i = 0; i < contact.phones.size(); i++) {
                        String key = oldToNew.get(contact.phones.get(i));
                        if (key != null) {
                            contact.key = key;
                            newList.put(key, contact);
                            break;
                        }
                    }
                }

                FileLog.i(accountId, "migrated contacts " + newList.size() + " of " + oldContacts.size());
                getMessagesStorage().putCachedPhoneBook(newList, true);
            }
        });
    }

    /**
     * Builds new apply maps: with replace they start empty and the unread count from 0, otherwise
     * from copies of the held maps and count. When users are given they are stored, applies are
     * read from the update objects, applies from unknown senders are dropped, each sender keeps
     * only their newest apply, the highest apply id and its date are saved for the next difference
     * request, and the map is trimmed to MAX_APPLIES. The result is applied on the UI thread by
     * applyDialogs, so the held maps are never edited from this thread.
     */
    public void applyContactsDifference(ArrayList users, ArrayList contactApplyObjs, final ApiTypes.UpdatesStateContactsApply state, boolean replace) {
        TreeMap<Integer, ApiTypes.ContactApply> newApplies = new TreeMap<>();
        HashMap<Integer, Integer> appliesByUser = new HashMap<>();
        int unreadCount = 0;
        if (!replace) {
            unreadCount = unreadApplyCount;
            newApplies.putAll(contactApplies);
            appliesByUser.putAll(applyByUser);
        }
        ArrayList<ApiTypes.ContactApply> newContactApplies = new ArrayList<>();
        if (null != users) {
            getMessagesController().putUsers(users,false);
            if (contactApplyObjs != null) {
                for (Object object : contactApplyObjs) {
                    if (object instanceof ApiTypes.ApplyUnreadState) {
                        ApiTypes.ApplyUnreadState e = (ApiTypes.ApplyUnreadState) object;
                    }else if (object instanceof ApiTypes.ContactApplyWrapper) {
                        ApiTypes.ContactApplyWrapper wrapper = (ApiTypes.ContactApplyWrapper) object;
                        ApiTypes.ContactApply contactApply = wrapper.contactApply;
                        // Empty apply placeholders and null applies are skipped.
                        if (contactApply != null && !(contactApply instanceof ApiTypes.ContactApplyEmpty)) {
                            newContactApplies.add(contactApply);
                        }
                    }
                }
            }

            int applyId = 0;
            int applyDate = 0;
            for (int i = 0; i < newContactApplies.size(); i++) {
                ApiTypes.ContactApply contactApply = newContactApplies.get(i);
                int contactApplyId = contactApply.apply_id;
                // The date saved is the one of the highest apply id, so
                // loadContactAppliesDifference resumes from that point.
                if (contactApplyId > applyId) {
                    applyId = contactApplyId;
                    applyDate = contactApply.date;
                }

                int userId = contactApply.from_id;
                TLRPC.User user = getMessagesController().getUser(userId);
                // i is stepped back after the removal so the next apply, which moved into this
                // index, is not skipped; dropped applies also do not count as unread below.
                if (null == user) {
                    newContactApplies.remove(i);
                    i--;
                    continue;
                }
                // A sender's earlier apply id is returned here and that apply is removed, so each
                // sender keeps one entry; an earlier apply id in this batch from the same sender
                // is replaced the same way.
                Integer oldId = appliesByUser.put(userId,contactApply.apply_id);
                if (oldId != null) {
                    newApplies.remove(oldId);
                }

                newApplies.put(contactApply.apply_id, contactApply);
            }
            getConfigE().setMaxApply(applyId, applyDate);

            // keep only the newest MAX_APPLIES applies
            if (newApplies.size() > MAX_APPLIES) {
                // Example: 103 merged applies give an overflow of 3, so the three lowest apply ids
                // are removed along with their senders' entries in the user map.
                int overflowCount = newApplies.size() - MAX_APPLIES;
                for (int i = 0; i < overflowCount; i++) {
                    Map.Entry<Integer, ApiTypes.ContactApply> entry = newApplies.firstEntry();
                    if (entry != null) {
                        Integer applyIdToRemove = entry.getKey();
                        if (applyIdToRemove != null) {
                            newApplies.remove(applyIdToRemove);
                        }
                        ApiTypes.ContactApply firstApply = entry.getValue();
                        if (firstApply != null) {
                            appliesByUser.remove(Integer.valueOf(firstApply.from_id));
                        }
                    }
                }

            }

        }
        // A server state supplies the unread count directly; otherwise the new applies are added
        // to the starting count. Example: 2 already unread and 3 new applies from known users give
        // 5.
        int finalUnreadCount = (null != state ? state.unread_count : (unreadCount + newContactApplies.size()));
        AndroidUtilities.runOnUIThread(() -> applyDialogs(newApplies, appliesByUser, finalUnreadCount));
    }

    /**
     * Shows the add-contact error as an alert: the localized text for INTERNAL, the server's text
     * otherwise. Only the error is kept.
     */
    private class AddContactErrorRunnable implements Runnable {
        private final TLRPC.TL_error error;

        AddContactErrorRunnable(TLRPC.TL_error error, BaseFragment fragment, ApiTypes.ContactList request) {
            this.error = error;
        }

        @Override
        public void run() {
            if ("INTERNAL".equals(error.text)) {
                getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, 2, LocaleController.getString("INTERNAL", org.welnovel.messenger.web.R.string.INTERNAL));
            } else {
                getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, 2, error.text);
            }
        }
    }

    private class UserContactRunnable implements Runnable {
        private final TLRPC.User user;

        UserContactRunnable(TLRPC.User user) {
            this.user = user;
        }

        @Override
        public void run() {
            touchInstance(ContactsController.this, user.id);
        }
    }

    /**
     * Runs on the UI thread with the users returned by a successful add.
     */
    private class AddedContactsRunnable implements Runnable {
        private final TLRPC.ContactsResponse res;

        AddedContactsRunnable(TLRPC.ContactsResponse res) {
            this.res = res;
        }


        @Override
        public void run() {
            boolean needAlert = false;
            for (TLRPC.User user : res.users) {
                // the users as the server now gives them (a contact's flag set): an accepted request's row reads "Added"
                getMessagesController().putUser(user, false);
                // Only users not yet in contactsById are added; when at least one is added, the
                // sorted phone-book list is rebuilt, the phone book is refreshed if updates are
                // enabled, and the grouped list is re-sorted before contactsDidLoad is posted.
                if (contactsById.get(user.id) == null) {
                    TLRPC.ContactItem contactItem = new TLRPC.ContactItem();
                    contactItem.user_id = user.id;
                    contactUserList.add(contactItem);
                    contactsById.put((user.id), contactItem);
                    needAlert = true;
                }
            }
            if(needAlert){
                rebuildSortedContactList();
                postContactsUpdate(copyContactMap(contactsByName), false, false, false, false, true, false);
                sortAndNotify((os) -> getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad));
            }
        }
    }

    /**
     * Runs on the phone-book queue: builds fresh name and phone indexes from usersCopy, then swaps
     * them in on the UI thread, turns updates on, replays queued id updates, and rebuilds the
     * sorted list and its sections before posting contactsDidLoad. A phone held by several entries
     * maps to the last one iterated.
     */
    private class PhoneBookUpdateRunnable implements Runnable {
        private final HashMap<String, ContactItem> usersCopy;

        PhoneBookUpdateRunnable(HashMap<String, ContactItem> usersCopy, boolean update, boolean old, boolean pending, boolean transfer, boolean read) {
            this.usersCopy = usersCopy;
        }

        @Override
        public void run() {
            final ArrayList<ContactItem> contactsArr = new ArrayList<>();
            final HashMap<String, ContactItem> contactsByNameTemp = new HashMap<>();
            final HashMap<String, ContactItem> contactsByPhoneTemp = new HashMap<>();

            for (ContactItem contact : usersCopy.values()) {
                contactsArr.add(contact);
                contactsByNameTemp.put(contact.key, contact);
                for (int i = 0; i < contact.phones.size(); i++) {
                    contactsByPhoneTemp.put(contact.phones.get(i), contact);
                }
            }

            AndroidUtilities.runOnUIThread(() -> {
                contactsByName = contactsByNameTemp;
                contactsByPhone = contactsByPhoneTemp;
                updatesEnabled = true;
                // Queued ids are replayed only now, once the phone index exists, so their
                // phone-book statuses can find the matching entries.
                if (!pendingUpdateIds.isEmpty()) {
                    processContactUpdates(pendingUpdateIds, null, null, null);
                    pendingUpdateIds.clear();
                }
                rebuildSortedContactList();
                buildSectionIndex(true);
                getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
            });
        }
    }

    /**
     * Runs on the UI thread after a cache or server load. Contacts are deduplicated by user id,
     * keeping the first occurrence, users are stored in MessagesController, and unless from is 1
     * users and contacts are also written to storage. The new list and map replace the old pair,
     * the loaded flag is set and loading cleared, and the phone-book list, sections and grouped
     * list are rebuilt in that order.
     */
    private class ContactsLoadedRunnable implements Runnable {
        private final ArrayList<TLRPC.User> usersArr;
        private final int from;
        private final ArrayList<TLRPC.ContactItem> contactsArr;

        ContactsLoadedRunnable(ArrayList<TLRPC.User> usersArr, int from, ArrayList<TLRPC.ContactItem> contactsArr) {
            this.usersArr = usersArr;
            this.from = from;
            this.contactsArr = contactsArr;
        }

        @Override
        public void run() {
            if (usersArr != null) {
                getMessagesController().putUsers(usersArr, from == 1);
            }

            final ArrayList<TLRPC.ContactItem> contactUserListTemp = new ArrayList<>();
            final ConcurrentHashMap<Integer, TLRPC.ContactItem> contactsByIdTemp = new ConcurrentHashMap<>(20, 1.0f, 2);
            for (TLRPC.ContactItem contact : contactsArr) {
                // The map doubles as the duplicate check, so a user listed twice appears once in
                // both structures.
                if (contactsByIdTemp.get(contact.user_id) == null) {
                    contactUserListTemp.add(contact);
                    contactsByIdTemp.put(contact.user_id, contact);
                }
            }
            if (from != 1) {
                getMessagesStorage().putUsersAndChats(usersArr, null, true, true);
                getMessagesStorage().putContacts(contactUserListTemp, true);
            }

            contactUserList = contactUserListTemp;
            contactsById = contactsByIdTemp;
            contactsLoaded = true;
            synchronized (CONTACTS_LOCK) {
                loading = false;
            }
            rebuildSortedContactList();
            buildSectionIndex(true);
            sortAndNotify((os) -> getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad));
        }
    }

    /**
     * The callback receives, on the UI thread, whether the request was sent (true when the server
     * answered true), and the error text on failure. The flag makes it run at most once.
     */
    private class ContactApplyDelegate implements RequestDelegate {
        private final boolean[] isCallbackCalled;
        private final org.welnovel.ui.components.NotificationCallback callback;

        ContactApplyDelegate(ApiTypes.ContactApplyFromRequest request, boolean[] isCallbackCalled, org.welnovel.ui.components.NotificationCallback callback) {
            this.isCallbackCalled = isCallbackCalled;
            this.callback = callback;
        }

        @Override
        public void run(TlObject response, TLRPC.TL_error error) {
            if (isCallbackCalled[0]) {
                return;
            }
            isCallbackCalled[0] = true;
            if (error != null) {
                FileLog.d(accountId, error.text);
                if ("INTERNAL".equals(error.text)) {
                    AndroidUtilities.runOnUIThread(() -> getGlobalNotificationCenter().postNotificationName(NotificationCenter.showAlert, 2, LocaleController.getString("INTERNAL", org.welnovel.messenger.web.R.string.INTERNAL)));
                }
                if (callback != null) {
                    AndroidUtilities.runOnUIThread(() -> callback.onResult(false, error.text));
                }
            } else if (callback != null) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(response instanceof TLRPC.TL_boolTrue));
            }
        }
    }

    /**
     * Orders contacts by getUserName of their users; an unknown user compares as "", and
     * String.compareTo is case-sensitive, so upper-case names come before lower-case ones.
     */
    private class ContactNameComparator implements Comparator<TLRPC.ContactItem> {

        @Override
        public int compare(TLRPC.ContactItem o1, TLRPC.ContactItem o2) {
            String name1 = getUserName(getMessagesController().getUser(o1.user_id));
            String name2 = getUserName(getMessagesController().getUser(o2.user_id));
            return name1.compareTo(name2);
        }
    }

    /**
     * Puts "#" sections after every letter section and orders the rest as strings, e.g. "A", "B",
     * "#".
     */
    private class SectionTitleComparator implements Comparator<String> {
        @Override
        public int compare(String title1, String title2) {
            char ch1 = title1.charAt(0);
            char ch2 = title2.charAt(0);
            if (ch1 == '#') {
                return 1;
            }
            if (ch2 == '#') {
                return -1;
            }
            return title1.compareTo(title2);
        }
    }

    /**
     * Delivers the answer of loadApplyDetail on the network callback thread, not the UI thread:
     * the response on success, null on error, at most once because of the shared flag.
     */
    private class ApplyDetailDelegate implements RequestDelegate {
        private final boolean[] isCallbackCalled;
        private final org.welnovel.ui.components.NotificationCallback callback;

        ApplyDetailDelegate(boolean[] isCallbackCalled, org.welnovel.ui.components.NotificationCallback callback) {
            this.isCallbackCalled = isCallbackCalled;
            this.callback = callback;
        }

        @Override
        public void run(TlObject response, TLRPC.TL_error error) {
            if (isCallbackCalled[0]) {
                return;
            }
            isCallbackCalled[0] = true;
            if (error != null) {
                FileLog.d(accountId, error.text);
            }
            if (callback != null) {
                callback.onResult(error == null ? response : null);
            }
        }
    }

    /**
     * Trims both parts and joins them in the order set by LocaleController.nameDisplayOrder: 1
     * gives first then last, any other value last then first. Either part may be null or empty and
     * is then left out. Example: "Ann" and "Lee" with order 1 give "Ann Lee", or "AnnLee" when
     * joinWithSpace is false.
     */
    public static String getFullName(String firstName, String lastName, boolean joinWithSpace) {
        if (firstName != null) {
            firstName = firstName.trim();
        }
        if (lastName != null) {
            lastName = lastName.trim();
        }
        int maxLen = 0;
        if (firstName != null) {
            maxLen += firstName.length();
        }
        if (lastName != null) {
            maxLen += lastName.length();
        }
        // Capacity is the two trimmed lengths plus one for the space.
        StringBuilder result = new StringBuilder(maxLen + 1);
        if (LocaleController.nameDisplayOrder == 1) {
            if (firstName != null && firstName.length() > 0) {
                result.append(firstName);
                if (lastName != null && lastName.length() > 0) {
                    if (joinWithSpace) {
                        result.append(" ");
                    }
                    result.append(lastName);
                }
            } else if (lastName != null && lastName.length() > 0) {
                result.append(lastName);
            }
        } else {
            if (lastName != null && lastName.length() > 0) {
                result.append(lastName);
                if (firstName != null && firstName.length() > 0) {
                    if (joinWithSpace) {
                        result.append(" ");
                    }
                    result.append(firstName);
                }
            } else if (firstName != null && firstName.length() > 0) {
                result.append(firstName);
            }
        }
        return result.toString();
    }

    public static String getUserDisplayName(String firstName, String lastName) {
        return getFullName(firstName, lastName, true);
    }

    @NonNull
    public static String getUserName(TLRPC.User user) {
        // A null user gives "" so callers such as ContactNameComparator can compare without a null
        // check.
        return user == null ? "" : getFullName(user.first_name, user.last_name, true);
    }

    /**
     * Builds a display name limited by truncatedLength (0 or less turns truncation off). A leading
     * part longer than truncatedLength + 2 is cut to truncatedLength characters plus "…", and the
     * trailing part shrinks to its initial when the result would pass the limit. Example with
     * order 1 and a limit of 8: "Alexander" and "Smith" give "Alexander S", and "Bartholomew"
     * alone gives "Bartholo…".
     */
    @NonNull
    public static String getDisplayNameTruncated(String firstName, String lastName, int truncatedLength) {
        if (firstName != null) {
            firstName = firstName.trim();
        }
        // With no last name, a first name containing a space is split at its first space when
        // truncation is on, e.g. "Anna Maria Lee" becomes first "Anna" and last "Maria Lee".
        if (firstName != null && lastName == null && truncatedLength > 0 && firstName.contains(" ")) {
            int index = firstName.indexOf(" ");
            String remainder = firstName.substring(index + 1);
            firstName = firstName.substring(0, index);
            lastName = remainder;
        }
        if (lastName != null) {
            lastName = lastName.trim();
        }
        int nameLength = (firstName != null ? firstName.length() : 0) + (lastName != null ? lastName.length() : 0);
        StringBuilder result = new StringBuilder(nameLength + 1);
        if (LocaleController.nameDisplayOrder == 1) {
            if (firstName != null && firstName.length() > 0) {
                // The +2 slack keeps a name that is only slightly too long whole: with a limit of
                // 8, a 10-character name is kept and an 11-character one is cut.
                if (truncatedLength > 0 && firstName.length() > truncatedLength + 2) {
                    return firstName.substring(0, truncatedLength) + "…";
                }
                result.append(firstName);
                if (lastName != null && lastName.length() > 0) {
                    result.append(" ");
                    if (truncatedLength > 0) {
                        // result already holds the leading part and the space, so the check is
                        // against the whole display length.
                        if (result.length() + lastName.length() > truncatedLength) {
                            result.append(lastName.charAt(0));
                        } else {
                            result.append(lastName);
                        }
                    } else {
                        result.append(lastName);
                    }
                }
            } else if (lastName != null && lastName.length() > 0) {
                if (truncatedLength > 0 && lastName.length() > truncatedLength + 2) {
                    return lastName.substring(0, truncatedLength) + "…";
                }
                result.append(lastName);
            }
        } else {
            if (lastName != null && lastName.length() > 0) {
                if (truncatedLength > 0 && lastName.length() > truncatedLength + 2) {
                    return lastName.substring(0, truncatedLength) + "…";
                }
                result.append(lastName);
                if (firstName != null && firstName.length() > 0) {
                    result.append(" ");
                    if (truncatedLength > 0) {
                        if (result.length() + firstName.length() > truncatedLength) {
                            result.append(firstName.charAt(0));
                        } else {
                            result.append(firstName);
                        }
                    } else {
                        result.append(firstName);
                    }
                }
            } else if (firstName != null && firstName.length() > 0) {
                if (truncatedLength > 0 && firstName.length() > truncatedLength + 2) {
                    return firstName.substring(0, truncatedLength) + "…";
                }
                result.append(firstName);
            }
        }
        return result.toString();
    }

    /**
     * Trims and joins the parts with no separator, in the order set by
     * LocaleController.nameDisplayOrder: "Ann" and "Lee" give "AnnLee" with order 1 and "LeeAnn"
     * otherwise; a null or empty part is left out.
     */
    public static String getConcatenatedName(String firstName, String lastName) {
        if (firstName != null) {
            firstName = firstName.trim();
        }
        if (lastName != null) {
            lastName = lastName.trim();
        }
        int nameLength = (firstName != null ? firstName.length() : 0) + (lastName != null ? lastName.length() : 0);
        StringBuilder result = new StringBuilder(nameLength + 1);
        if (LocaleController.nameDisplayOrder == 1) {
            if (firstName != null && firstName.length() > 0) {
                result.append(firstName);
                if (lastName != null && lastName.length() > 0) {
                    result.append(lastName);
                }
            } else if (lastName != null && lastName.length() > 0) {
                result.append(lastName);
            }
        } else {
            if (lastName != null && lastName.length() > 0) {
                result.append(lastName);
                if (firstName != null && firstName.length() > 0) {
                    result.append(firstName);
                }
            } else if (firstName != null && firstName.length() > 0) {
                result.append(firstName);
            }
        }
        return result.toString();
    }

}
