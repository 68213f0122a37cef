package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.RequestCallback;

/**
 * The per-account model: users, chats and dialogs in memory, their loading through
 * ConnectionsManager and MessagesStorage, and the update stream (pts, seq, difference).
 */
public class MessagesController {

    /** The host of the app's shared links (https://host/name): this build has no public host, so links name this machine. */
    public static String linkPrefix = "localhost";


    private static final int MAX_ACCOUNT_COUNT = 5;
    private static final MessagesController[] Instance = new MessagesController[MAX_ACCOUNT_COUNT];

    public final int currentAccount;

    public final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<String, TLRPC.User> usersByUsernames = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.ChatFull> fullChats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.EncryptedChat> encryptedChats = new ConcurrentHashMap<>();
    private final HashMap<Long, ArrayList<MessageObject>> richUrlMessages = new HashMap<>();

    public final ConcurrentHashMap<Long, TLRPC.Dialog2> dialogsDict = new ConcurrentHashMap<>(100, 1.0f, 2);
    public final ConcurrentHashMap<Long, MessageObject> dialogMessage = new ConcurrentHashMap<>();
    /** The album (messages of one grouped_id) a dialog's last message belongs to, when it is one. */
    public final ConcurrentHashMap<Long, ArrayList<MessageObject>> dialogGroupMessages = new ConcurrentHashMap<>();
    private boolean dialogsSelectionMode;
    public final ArrayList<TLRPC.Dialog2> allDialogs = new ArrayList<>();
    private final SparseArray<ArrayList<TLRPC.Dialog2>> dialogsByFolder = new SparseArray<>();
    public final ArrayList<TLRPC.Dialog2> dialogsServerOnly = new ArrayList<>();
    public final ArrayList<TLRPC.Dialog2> dialogsGroupsOnly = new ArrayList<>();
    public final ArrayList<TLRPC.Dialog2> dialogsForward = new ArrayList<>();
    public final ArrayList<TLRPC.Dialog2> collectedDialogs = new ArrayList<>();
    public final ArrayList<TLRPC.Dialog2> collectedChannelDialogs = new ArrayList<>();
    public final ConcurrentHashMap<Long, Integer> dialogsReadInboxMax = new ConcurrentHashMap<>(100, 1.0f, 2);
    public final ConcurrentHashMap<Long, Integer> dialogsReadOutboxMax = new ConcurrentHashMap<>(100, 1.0f, 2);
    public final SparseBooleanArray dialogsLoading = new SparseBooleanArray();
    public final SparseBooleanArray dialogsEndReached = new SparseBooleanArray();
    public final SparseBooleanArray serverDialogsEndReached = new SparseBooleanArray();
    public final HashSet<Long> createdDialogIds = new HashSet<>();
    private final HashMap<Long, Integer> clearedDialogs = new HashMap<>();
    public final ArrayList<TLRPC.Message2> missedCallMessages = new ArrayList<>();
    public final ConcurrentHashMap<Long, CharSequence> printingStrings = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, Integer> onlineUsers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, Integer> onlinePrivacy = new ConcurrentHashMap<>();
    public final ArrayList<Integer> blockedUsers = new ArrayList<>();
    /** The bots added to the home screen. */
    public final ArrayList<TlTypes.GameTagField> botInfos = new ArrayList<>();

    public final ConcurrentHashMap<Integer, TLRPC.UserFull> fullUsers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, TlObject> fullUserInfos = new ConcurrentHashMap<>();
    public final ArrayList<Integer> loadingFullUsers = new ArrayList<>();
    public final ArrayList<Integer> loadedFullUsers = new ArrayList<>();
    private final ArrayList<Integer> loadingFullChats = new ArrayList<>();
    private final ConcurrentHashMap<Integer, Integer> fullUserRequests = new ConcurrentHashMap<>();

    public boolean gettingDifference;
    private boolean updatingState;
    private final SparseArray<ArrayList<TLRPC.ChannelKeyResult>> updatesQueue = new SparseArray<>();
    private final SparseArray<Long> updatesStartWaitTime = new SparseArray<>();
    private final SparseArray<Integer> channelsPts = new SparseArray<>();

    public final SharedPreferences mainSettings;
    public final SharedPreferences notificationsSettings;
    /** Link previews in secret chats ("secretWebpage2"): 0 off, 1 on, 2 not asked yet. */
    public int secretWebpagePreview;

    /** Whether a phone number can be bound to an account (the profile then offers its binding screen). */
    public static boolean phoneBindEnabled;

    public static MessagesController getInstance(int num) {
        MessagesController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesController(num);
                }
            }
        }
        return localInstance;
    }

    public static MessagesController getInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    public MessagesController(int num) {
        currentAccount = num;
        storiesController = new org.welnovel.ui.Stories.StoriesController(num);
        Context context = AppContextHolder.getContext();
        mainSettings = context.getSharedPreferences(num == 0 ? "mainconfig" : "mainconfig" + num, Context.MODE_PRIVATE);
        notificationsSettings = context.getSharedPreferences(num == 0 ? "Notifications" : "Notifications" + num, Context.MODE_PRIVATE);
        dialogsByFolder.put(0, allDialogs);
        secretWebpagePreview = mainSettings.getInt("secretWebpage2", 2);
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    public NotificationCenter getGlobalNotificationCenter() {
        return NotificationCenter.getGlobalInstance();
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    public MessagesStorage getStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    public SendMessagesHelper getSendMessagesHelper() {
        return SendMessagesHelper.getInstance(currentAccount);
    }

    public DownloadController getDownloadController() {
        return DownloadController.getInstance(currentAccount);
    }

    public NotificationsController getNotificationsController() {
        return NotificationsController.getInstance(currentAccount);
    }

    public SecretChatHelper getSecretChatHelper() {
        return SecretChatHelper.getInstance(currentAccount);
    }

    public org.welnovel.messenger.query.MediaDataController getMediaDataController() {
        return org.welnovel.messenger.query.MediaDataController.getInstance(currentAccount);
    }

    public SharedPreferences getMainSettings() {
        return mainSettings;
    }

    // ------------------------------------------------------------------ users and chats

    public TLRPC.User getUser(Integer id) {
        return users.get(id);
    }

    public TLRPC.User getUserById(int id) {
        return users.get(id);
    }

    public TLRPC.User getUser(String username) {
        if (username == null || username.length() == 0) {
            return null;
        }
        return usersByUsernames.get(username.toLowerCase());
    }

    public TLRPC.Chat getChat(Integer id) {
        return chats.get(id);
    }

    private volatile boolean encryptedChatsLoaded;

    /** The secret chats this device keeps are read once, before the first look-up. */
    private void loadEncryptedChats() {
        if (encryptedChatsLoaded) {
            return;
        }
        synchronized (encryptedChats) {
            if (!encryptedChatsLoaded) {
                for (TLRPC.EncryptedChat chat : getMessagesStorage().getEncryptedChatsSync()) {
                    encryptedChats.putIfAbsent(chat.id, chat);
                }
                encryptedChatsLoaded = true;
            }
        }
    }

    /** The id of the secret chat with a user, 0 when there is none. */
    public int getEncryptedChatId(int userId) {
        loadEncryptedChats();
        for (TLRPC.EncryptedChat chat : encryptedChats.values()) {
            if (chat.participant_id == userId || chat.admin_id == userId) {
                return chat.id;
            }
        }
        return 0;
    }

    public void putEncryptedChat(TLRPC.EncryptedChat chat) {
        encryptedChats.put(chat.id, chat);
    }

    public TLRPC.EncryptedChat getEncryptedChat(Integer id) {
        loadEncryptedChats();
        return encryptedChats.get(id);
    }

    /** Chat participants by their id, as the floating avatar's window looks them up. */
    private final ConcurrentHashMap<Integer, TLRPC.ChatParticipant> chatParticipants = new ConcurrentHashMap<>();

    public TLRPC.ChatParticipant getChatParticipant(int id) {
        return chatParticipants.get(id);
    }

    public void putChatParticipant(TLRPC.ChatParticipant participant, boolean fromCache) {
        if (participant != null) {
            chatParticipants.put(participant.id, participant);
        }
    }

    public TLRPC.ChatFull getChatFull(int chatId) {
        return fullChats.get(chatId);
    }

    public TLRPC.UserFull getUserFull(int userId) {
        return fullUsers.get(userId);
    }

    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        TLRPC.User oldUser = users.get(user.id);
        if (oldUser != null && fromCache) {
            // a cached copy never replaces the one already loaded
            return false;
        }
        if (oldUser != null && oldUser.username != null && oldUser.username.length() > 0) {
            usersByUsernames.remove(oldUser.username.toLowerCase());
        }
        if (user.username != null && user.username.length() > 0) {
            usersByUsernames.put(user.username.toLowerCase(), user);
        }
        users.put(user.id, user);
        if (user.id == getUserConfig().getClientUserId()) {
            getUserConfig().setCurrentUser(user);
            getUserConfig().saveConfig(true);
            // the Me page rebinds on it; a bind that puts back the record it read replaces nothing
            if (oldUser != user) {
                getNotificationCenter().postNotificationName(NotificationCenter.currentUserUpdated);
            }
        }
        return oldUser == null || oldUser.status == null || user.status == null || oldUser.status.expires != user.status.expires;
    }

    public void putUser(TLRPC.User user) {
        putUser(user, false);
    }

    public void putUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
        if (users == null || users.isEmpty()) {
            return;
        }
        boolean updateStatus = false;
        for (int a = 0; a < users.size(); a++) {
            if (putUser(users.get(a), fromCache)) {
                updateStatus = true;
            }
        }
        if (updateStatus) {
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 4));
        }
    }

    public void updateUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
        putUsers(users, fromCache);
        getMessagesStorage().putUsersAndChats(users, null, true, true);
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat == null) {
            return;
        }
        TLRPC.Chat oldChat = chats.get(chat.id);
        if (oldChat != null && fromCache) {
            return;
        }
        chats.put(chat.id, chat);
        if (oldChat != null && ChatObject.isChannel(chat) && (oldChat.left != chat.left || oldChat.kicked != chat.kicked)) {
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.chatUpdated, chat.id));
        }
    }

    public void putChats(ArrayList<TLRPC.Chat> chats, boolean fromCache) {
        if (chats == null || chats.isEmpty()) {
            return;
        }
        for (int a = 0; a < chats.size(); a++) {
            putChat(chats.get(a), fromCache);
        }
    }

    public void addChats(ArrayList<TLRPC.Chat> chats, boolean fromCache) {
        putChats(chats, fromCache);
        getMessagesStorage().putUsersAndChats(null, chats, true, true);
    }

    /**
     * Tells the dialog what the user is doing there (action 6: playing a game); the caller repeats
     * it while it lasts. classGuid names the screen that sends it.
     */
    public void sendTyping(long dialogId, int action, int classGuid) {
        if (dialogId == 0) {
            return;
        }
        TLRPC.SetTypingRequest req = new TLRPC.SetTypingRequest();
        req.peer = getInputPeer((int) dialogId);
        req.action = action;
        getConnectionsManager().sendRequest(req, (response, error) -> {
        });
    }

    public TLRPC.InputPeer getInputPeer(int id) {
        TLRPC.InputPeer inputPeer;
        if (id < 0) {
            TLRPC.Chat chat = getChat(-id);
            if (ChatObject.isChannel(chat)) {
                inputPeer = new TLRPC.InputPeerChannel();
                inputPeer.channel_id = -id;
                inputPeer.access_hash = chat.access_hash;
            } else {
                inputPeer = new TLRPC.InputPeerChat();
                inputPeer.chat_id = -id;
            }
        } else {
            TLRPC.User user = getUser(id);
            inputPeer = new TLRPC.InputPeer();
            inputPeer.user_id = id;
            if (user != null) {
                inputPeer.access_hash = user.access_hash;
            }
        }
        return inputPeer;
    }

    public TLRPC.Peer getPeer(int id) {
        TLRPC.Peer peer;
        if (id < 0) {
            TLRPC.Chat chat = getChat(-id);
            if (ChatObject.isChannel(chat)) {
                peer = new TLRPC.PeerChannel();
                peer.channel_id = -id;
            } else {
                peer = new TLRPC.PeerIds();
                peer.chat_id = -id;
            }
        } else {
            peer = new TLRPC.TL_peerUser();
            peer.user_id = id;
        }
        return peer;
    }

    public TLRPC.InputUser getInputUser(TLRPC.User user) {
        if (user == null) {
            return new TLRPC.InputUser();
        }
        if (user.id == getUserConfig().getClientUserId()) {
            return new TLRPC.InputUserSelf();
        }
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user.id;
        inputUser.access_hash = user.access_hash;
        return inputUser;
    }

    public TLRPC.InputUser getInputUser(int userId) {
        return getInputUser(getUser(userId));
    }

    public TLRPC.InputChannel getInputChannel(TLRPC.Chat chat) {
        if (chat == null) {
            return new TLRPC.TL_inputChannelEmpty();
        }
        TLRPC.InputChannel inputChannel = new TLRPC.TL_inputChannel();
        inputChannel.channel_id = chat.id;
        inputChannel.access_hash = chat.access_hash;
        return inputChannel;
    }

    public TLRPC.InputChannel getInputChannel(int chatId) {
        return getInputChannel(getChat(chatId));
    }

    // ------------------------------------------------------------------ dialogs

    public ArrayList<TLRPC.Dialog2> getDialogs(int folderId) {
        ArrayList<TLRPC.Dialog2> dialogs = dialogsByFolder.get(folderId);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            dialogsByFolder.put(folderId, dialogs);
        }
        return dialogs;
    }

    public SparseBooleanArray getDialogsLoading() {
        return dialogsLoading;
    }

    public SparseBooleanArray getDialogsEndReached() {
        return dialogsEndReached;
    }

    public SparseBooleanArray getServerDialogsEndReached() {
        return serverDialogsEndReached;
    }

    public boolean isDialogCleared(long dialogId) {
        return clearedDialogs.containsKey(dialogId);
    }

    /** A dialog's new last message: it joins the album of the one before, starts a new one, or ends it. */
    private void putDialogGroupMessage(long dialogId, MessageObject message) {
        if (message.getGroupId() == 0) {
            dialogGroupMessages.remove(dialogId);
            return;
        }
        ArrayList<MessageObject> group = dialogGroupMessages.get(dialogId);
        if (group == null || group.isEmpty() || group.get(0).getGroupId() != message.getGroupId()) {
            group = new ArrayList<>();
            dialogGroupMessages.put(dialogId, group);
        }
        group.add(message);
    }

    /** Whether the chat list is selecting dialogs (DialogsView sets it). */
    public boolean isSelectionMode() {
        return dialogsSelectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        dialogsSelectionMode = selectionMode;
    }

    /** Asks once for the user's profile when its online status is not known yet. */
    public void requestUserStatus(TLRPC.User user) {
        if (user != null && user.status == null && user.id != getUserConfig().getClientUserId()) {
            loadFullUser(user, 0, false, null);
        }
    }

    public boolean isEncryptedDialog(long dialogId) {
        return (int) dialogId == 0 && (int) (dialogId >> 32) != 0;
    }

    public int getPinnedDialogsCount() {
        int count = 0;
        ArrayList<TLRPC.Dialog2> dialogs = getDialogs(0);
        for (int a = 0; a < dialogs.size(); a++) {
            if (dialogs.get(a).pinned) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rebuilds the per-folder and filtered lists from allDialogs: pinned dialogs first in their
     * pin order, then by the date of the last message, newest first.
     */
    public void sortDialogs() {
        Collections.sort(allDialogs, (d1, d2) -> {
            if (d1.pinned != d2.pinned) {
                return d1.pinned ? -1 : 1;
            }
            if (d1.pinned && d1.pinnedNum != d2.pinnedNum) {
                return d2.pinnedNum - d1.pinnedNum;
            }
            return Integer.compare(d2.last_message_date, d1.last_message_date);
        });
        for (int a = 0; a < dialogsByFolder.size(); a++) {
            if (dialogsByFolder.valueAt(a) != allDialogs) {
                dialogsByFolder.valueAt(a).clear();
            }
        }
        ArrayList<TLRPC.Dialog2> folder0 = new ArrayList<>();
        dialogsServerOnly.clear();
        dialogsGroupsOnly.clear();
        dialogsForward.clear();
        int selfId = getUserConfig().getClientUserId();
        for (int a = 0; a < allDialogs.size(); a++) {
            TLRPC.Dialog2 dialog = allDialogs.get(a);
            if (dialog.folder_id == 0) {
                folder0.add(dialog);
            } else {
                getDialogs(dialog.folder_id).add(dialog);
            }
            int lowerId = (int) dialog.id;
            if (lowerId != 0) {
                dialogsServerOnly.add(dialog);
                if (lowerId < 0) {
                    dialogsGroupsOnly.add(dialog);
                }
            }
            if (dialog.id == selfId) {
                dialogsForward.add(0, dialog);
            } else {
                dialogsForward.add(dialog);
            }
        }
        // the archive shows in the main list as one row on top while it holds dialogs
        if (!getDialogs(1).isEmpty()) {
            TLRPC.TLSecretDialog archive = new TLRPC.TLSecretDialog();
            archive.folder = new TLRPC.Folder();
            archive.folder.id = 1;
            archive.id = DialogObject.folderDialogId(1);
            folder0.add(0, archive);
        }
        // folder 0 is allDialogs itself for callers that hold that list, so it is refilled last
        dialogsByFolder.put(0, folder0);
    }

    public void loadDialogs(int folderId, int count, boolean fromCache) {
        loadDialogs(folderId, count, null, fromCache);
    }

    /**
     * Loads a page of dialogs of a folder, from storage or from the server after the offsets kept
     * in UserConfig. A server page shorter than asked marks the folder as fully loaded.
     */
    public void loadDialogs(int folderId, int count, HashMap<Long, TLRPC.Dialog2> dictionary, boolean fromCache) {
        if (dialogsLoading.get(folderId)) {
            return;
        }
        dialogsLoading.put(folderId, true);
        final int limit = count <= 0 ? 100 : count;
        final HashMap<Long, TLRPC.Dialog2> loaded = dictionary != null ? dictionary : new HashMap<>();
        if (fromCache) {
            getMessagesStorage().getStorageQueue().postRunnable(() -> {
                TLRPC.DialogsResult res = getMessagesStorage().getDialogs(folderId, limit);
                processLoadedDialogs(res, folderId, loaded, true);
            });
            return;
        }
        int[] offsets = getUserConfig().getDialogLoadOffsets(folderId);
        if (offsets[0] == Integer.MAX_VALUE) {
            dialogsLoading.put(folderId, false);
            dialogsEndReached.put(folderId, true);
            serverDialogsEndReached.put(folderId, true);
            return;
        }
        TLRPC.GetDialogsRequest req = new TLRPC.GetDialogsRequest();
        req.folder_id = folderId;
        req.limit = limit;
        req.offset_id = offsets[0];
        req.offset_date = offsets[1];
        if (offsets[2] != 0) {
            req.offset_peer = getInputPeer(offsets[2]);
        } else {
            req.offset_peer = new TLRPC.TL_inputPeerEmpty();
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                TLRPC.DialogsResult res = (TLRPC.DialogsResult) response;
                int[] newOffsets = getUserConfig().getDialogLoadOffsets(folderId);
                if (res.dialogs.size() < limit) {
                    newOffsets[0] = Integer.MAX_VALUE;
                } else {
                    TLRPC.Dialog2 last = res.dialogs.get(res.dialogs.size() - 1);
                    newOffsets[0] = last.top_message;
                    newOffsets[1] = last.last_message_date;
                    newOffsets[2] = (int) (last.id != 0 ? last.id : getDialogId(last.peer));
                }
                getUserConfig().saveConfig(false);
                processLoadedDialogs(res, folderId, loaded, false);
            } else {
                AndroidUtilities.runOnUIThread(() -> dialogsLoading.put(folderId, false));
            }
        });
    }

    private void processLoadedDialogs(TLRPC.DialogsResult res, int folderId, HashMap<Long, TLRPC.Dialog2> loaded, boolean fromCache) {
        LoadDialogsTask task = new LoadDialogsTask(this, res, folderId, fromCache, loaded);
        getMessagesStorage().getStorageQueue().postRunnable(task);
    }

    /**
     * Puts a loaded page of dialogs into memory. A dialog already held keeps whichever of the two
     * has the newer top message.
     */
    void applyLoadedDialogs(TLRPC.DialogsResult res, HashMap<Long, TLRPC.Dialog2> loaded) {
        putUsers(res.users, false);
        putChats(res.chats, false);
        HashMap<Long, TLRPC.Message2> messagesById = new HashMap<>();
        for (int a = 0; a < res.messages.size(); a++) {
            TLRPC.Message2 message = res.messages.get(a);
            setDialogId(message);
            messagesById.put(message.dialog_id, message);
        }
        for (int a = 0; a < res.dialogs.size(); a++) {
            TLRPC.Dialog2 dialog = res.dialogs.get(a);
            if (dialog.id == 0 && dialog.peer != null) {
                dialog.id = getDialogId(dialog.peer);
            }
            loaded.put(dialog.id, dialog);
            // the mute the server keeps for the dialog (a page from storage carries none)
            updateNotifySettings((int) dialog.id, dialog.notify_settings);
            TLRPC.Message2 message = messagesById.get(dialog.id);
            if (message != null && dialog.last_message_date == 0) {
                dialog.last_message_date = message.date;
            }
            TLRPC.Dialog2 old = dialogsDict.get(dialog.id);
            if (old != null && old.top_message > dialog.top_message) {
                continue;
            }
            if (old != null) {
                allDialogs.remove(old);
            }
            dialogsDict.put(dialog.id, dialog);
            allDialogs.add(dialog);
            dialogsReadInboxMax.put(dialog.id, Math.max(dialog.read_inbox_max_id, dialogsReadInboxMax.containsKey(dialog.id) ? dialogsReadInboxMax.get(dialog.id) : 0));
            dialogsReadOutboxMax.put(dialog.id, Math.max(dialog.read_outbox_max_id, dialogsReadOutboxMax.containsKey(dialog.id) ? dialogsReadOutboxMax.get(dialog.id) : 0));
            if (message != null) {
                MessageObject messageObject = new MessageObject(currentAccount, message, null, false);
                dialogMessage.put(dialog.id, messageObject);
                putDialogGroupMessage(dialog.id, messageObject);
            }
        }
        sortDialogs();
    }

    static long getDialogId(TLRPC.Peer peer) {
        if (peer == null) {
            return 0;
        }
        return peer.user_id != 0 ? peer.user_id : (peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id);
    }

    void setDialogId(TLRPC.Message2 message) {
        if (message.dialog_id != 0) {
            return;
        }
        if (message.to_id.channel_id != 0) {
            message.dialog_id = -message.to_id.channel_id;
        } else if (message.to_id.chat_id != 0) {
            message.dialog_id = -message.to_id.chat_id;
        } else if (message.out || message.to_id.user_id != getUserConfig().getClientUserId()) {
            message.dialog_id = message.to_id.user_id;
        } else {
            message.dialog_id = message.from_id;
        }
    }

    public void updateInterfaceWithMessages(long dialogId, ArrayList<MessageObject> messages) {
        updateInterfaceWithMessages(dialogId, messages, false);
    }

    /**
     * Shows new messages of one dialog: the dialog is created or moved to its newest message, the
     * unread count grows by the incoming unread ones, and listeners hear didReceiveNewMessages.
     */
    public void updateInterfaceWithMessages(long dialogId, ArrayList<MessageObject> messages, boolean isBroadcast) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        MessageObject lastMessage = null;
        int unread = 0;
        for (int a = 0; a < messages.size(); a++) {
            MessageObject message = messages.get(a);
            if (lastMessage == null || message.messageOwner.date >= lastMessage.messageOwner.date && message.getId() > lastMessage.getId()
                    || message.getId() < 0 && message.messageOwner.date >= lastMessage.messageOwner.date) {
                lastMessage = message;
            }
            if (!message.isOut() && message.isUnread()) {
                unread++;
            }
        }
        TLRPC.Message2 owner = lastMessage.messageOwner;
        if (owner.action instanceof TLRPC.MessageActionChatDeleteUser && owner.action.user_id == getUserConfig().getClientUserId() && owner.from_id != owner.action.user_id) {
            // someone else let the user go from the group (or disbanded it), and nothing later in the batch
            // (his adding back) keeps it: its row goes, as when one leaves, after what the storage queue
            // holds (the message kept, its dialog loaded if unknown)
            getMessagesStorage().getStorageQueue().postRunnable(() -> AndroidUtilities.runOnUIThread(() -> deleteDialog(dialogId, true, 0, 0, false)));
            return;
        }
        getNotificationCenter().postNotificationName(NotificationCenter.didReceiveNewMessages, dialogId, messages);
        if (lastMessage == null || isBroadcast) {
            return;
        }
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        boolean changed = false;
        if (dialog == null) {
            dialog = new TLRPC.TL_dialog();
            dialog.id = dialogId;
            dialog.peer = getPeer((int) dialogId);
            // a channel's line (to channel_id) makes a channel's entry, with the flag DialogObject.isChannel reads
            dialog.flags = lastMessage.messageOwner.to_id != null && lastMessage.messageOwner.to_id.channel_id != 0 ? 1 : 0;
            dialog.unread_count = unread;
            dialog.top_message = lastMessage.getId();
            dialog.last_message_date = lastMessage.messageOwner.date;
            dialogsDict.put(dialogId, dialog);
            allDialogs.add(dialog);
            dialogMessage.put(dialogId, lastMessage);
            putDialogGroupMessage(dialogId, lastMessage);
            createdDialogIds.add(dialogId);
            changed = true;
        } else {
            dialog.unread_count += unread;
            MessageObject old = dialogMessage.get(dialogId);
            if (old == null || lastMessage.getId() < 0 || old.getId() <= lastMessage.getId() || old.messageOwner.date < lastMessage.messageOwner.date) {
                dialog.top_message = lastMessage.getId();
                dialog.last_message_date = lastMessage.messageOwner.date;
                dialogMessage.put(dialogId, lastMessage);
                putDialogGroupMessage(dialogId, lastMessage);
                changed = true;
            }
            if (dialog.delete_mark) {
                dialog.delete_mark = false;
                dialog.folder_id = 0;
            }
        }
        clearedDialogs.remove(dialogId);
        if (changed) {
            sortDialogs();
        }
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        for (MessageObject message : messages) {
            if (message.messageOwner.action instanceof TLRPC.ActionPhoneCallDiscarded) {
                // a call ended (an incoming one not answered: missed), which an open call log shows
                int reason = message.messageOwner.action.discardReason;
                getNotificationCenter().postNotificationName(!message.isOut() && (reason == 1 || reason == 6)
                        ? NotificationCenter.MISSED_CALLS_UPDATED : NotificationCenter.CALL_LOG_UPDATED);
            }
        }
    }

    /**
     * Deletes a dialog or only its history: onlyHistory 0 removes the dialog, 1 clears the history
     * and keeps the dialog, 2 clears the messages stored on this device only; with revoke (the
     * five-argument form) 0 and 1 also clear the other user's copy of a user's chat.
     */
    public void deleteDialog(long dialogId, int onlyHistory) {
        deleteDialog(dialogId, onlyHistory, -1, 0, false);
    }

    public void deleteDialog(long dialogId, int onlyHistory, int maxId, int minDate, boolean revoke) {
        int lowerId = (int) dialogId;
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        int lastMessageId = maxId > 0 ? maxId : (dialog != null ? dialog.top_message : 0);
        if (onlyHistory == 0 && dialog != null) {
            allDialogs.remove(dialog);
            dialogsDict.remove(dialogId);
            dialogMessage.remove(dialogId);
            sortDialogs();
            getNotificationCenter().postNotificationName(NotificationCenter.dialogDeleted, dialogId);
        } else if (dialog != null) {
            dialog.unread_count = 0;
            dialog.unread_mentions_count = 0;
            dialogMessage.remove(dialogId);
            clearedDialogs.put(dialogId, lastMessageId);
        }
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        if (onlyHistory != 0) {
            getNotificationCenter().postNotificationName(NotificationCenter.historyCleared, dialogId);
        }
        getMessagesStorage().deleteDialog(dialogId, onlyHistory);
        if (lowerId == 0 || onlyHistory == 2) {
            return;
        }
        TLRPC.Chat chat = lowerId < 0 ? getChat(-lowerId) : null;
        if (onlyHistory == 0 && ChatObject.isChannel(chat) && !ChatObject.isNotInChat(chat)) {
            // deleting a channel's or a supergroup's chat leaves it
            deleteUserFromChat(-lowerId, getUser(getUserConfig().getClientUserId()), null);
        }
        TLRPC.DeleteHistoryRequest req = new TLRPC.DeleteHistoryRequest();
        req.peer = getInputPeer(lowerId);
        req.max_id = lastMessageId > 0 ? lastMessageId : Integer.MAX_VALUE;
        req.just_clear = onlyHistory != 0;
        req.revoke = revoke;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                TLRPC.AffectedHistory res = (TLRPC.AffectedHistory) response;
                processNewDifferenceParams(-1, res.pts, -1, res.pts_count);
            }
        });
    }

    /**
     * Removes a dialog here only (onlyLocal), as when the server already let the user go from a
     * chat; otherwise as deleteDialog(dialogId, 0, maxId, minDate, revoke).
     */
    public void deleteDialog(long dialogId, boolean onlyLocal, int maxId, int minDate, boolean revoke) {
        if (!onlyLocal) {
            deleteDialog(dialogId, 0, maxId, minDate, revoke);
            return;
        }
        TLRPC.Dialog2 dialog = dialogsDict.remove(dialogId);
        if (dialog != null) {
            allDialogs.remove(dialog);
            dialogMessage.remove(dialogId);
            sortDialogs();
            getNotificationCenter().postNotificationName(NotificationCenter.dialogDeleted, dialogId);
            getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        }
        getMessagesStorage().deleteDialog(dialogId, 0);
    }

    /** Drops every dialog held in memory, with its notifications, as their stored rows went (MessagesStorage.clearDialogs). */
    public void removeAllDialogs() {
        for (Long dialogId : dialogsDict.keySet()) {
            getNotificationsController().removeNotificationsForDialog(dialogId);
        }
        allDialogs.clear();
        dialogsDict.clear();
        dialogMessage.clear();
        dialogGroupMessages.clear();
        sortDialogs();
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    public void pinDialog(long dialogId, boolean pin, TLRPC.InputPeer peer, long taskId) {
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        if (dialog == null || dialog.pinned == pin) {
            return;
        }
        dialog.pinned = pin;
        if (pin) {
            int maxPinned = 0;
            for (int a = 0; a < allDialogs.size(); a++) {
                maxPinned = Math.max(allDialogs.get(a).pinnedNum, maxPinned);
            }
            dialog.pinnedNum = maxPinned + 1;
        } else {
            dialog.pinnedNum = 0;
        }
        sortDialogs();
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        getMessagesStorage().setDialogPinned(dialogId, dialog.pinnedNum);
        if ((int) dialogId == 0) {
            return;
        }
        TLRPC.ToggleDialogPinRequest req = new TLRPC.ToggleDialogPinRequest();
        req.peer = peer != null ? peer : getInputPeer((int) dialogId);
        req.pinned = pin;
        getConnectionsManager().sendRequest(req, (response, error) -> {
        });
    }

    public void addDialogToFolder(ArrayList<Long> dialogIds, int folderId, int pinnedNum, ArrayList<TLRPC.InputPeer> peers, long taskId) {
        ApiTypes.InputFolderPeers req = new ApiTypes.InputFolderPeers();
        for (int a = 0; a < dialogIds.size(); a++) {
            long did = dialogIds.get(a);
            TLRPC.Dialog2 dialog = dialogsDict.get(did);
            if (dialog == null || dialog.folder_id == folderId) {
                continue;
            }
            dialog.folder_id = folderId;
            if (folderId == 1) {
                dialog.pinned = false;
                dialog.pinnedNum = 0;
            }
            getMessagesStorage().setDialogFolder(did, folderId);
            ApiTypes.InputFolderPeer folderPeer = new ApiTypes.InputFolderPeer();
            folderPeer.peer = getInputPeer((int) did);
            folderPeer.folder_id = folderId;
            req.folder_peers.add(folderPeer);
        }
        if (!req.folder_peers.isEmpty()) {
            getConnectionsManager().sendRequest(req, (response, error) -> {
            });
        }
        sortDialogs();
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload, true);
    }

    // ------------------------------------------------------------------ profiles

    /** The full info of the account's own user; null until it has been loaded. */
    public ApiTypes.UserFullInfo getSelfUserFullInfo() {
        return getUserFullInfo(getUserConfig().getClientUserId());
    }

    public ApiTypes.UserFullInfo getUserFullInfo() {
        return getSelfUserFullInfo();
    }

    /** The own user's profile, loaded again from the server. */
    public void loadSelfInfo() {
        loadFullUser(getUserConfig().getClientUserId());
    }

    /** The user's profile with its photo, loaded again from the server. */
    public void loadUserPhotos(int userId) {
        loadFullUser(getUser(userId), 0, true, null, true);
    }

    public void loadFullUser(int userId) {
        loadFullUser(getUser(userId), 0, true, null);
    }

    public void loadFullUser(int userId, int classGuid, boolean force, RequestCallback callback) {
        loadFullUser(getUser(userId), classGuid, force, callback);
    }

    public void loadFullUser(TLRPC.User user, int classGuid, boolean force, RequestCallback callback) {
        loadFullUser(user, classGuid, force, callback, false);
    }

    /**
     * Loads the full profile of a user unless held already (force loads it again); the result is
     * applied by UserFullInfoResult. updateUserPhoto asks for the user's photo to be read anew.
     */
    public void loadFullUser(final TLRPC.User user, final int classGuid, boolean force, RequestCallback callback, boolean updateUserPhoto) {
        if (user == null || loadingFullUsers.contains(user.id)) {
            return;
        }
        ApiTypes.UserFullInfo held = getUserFullInfo(user.id);
        if (held != null && !force) {
            if (callback != null) {
                callback.onResult(held);
            }
            return;
        }
        loadingFullUsers.add(user.id);
        ApiTypes.UserPhotoRequest req = new ApiTypes.UserPhotoRequest();
        req.id = getInputUser(user);
        req.updateUserPhoto = updateUserPhoto;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(new UserFullInfoResult(this, response, callback, user, classGuid));
            } else {
                AndroidUtilities.runOnUIThread(() -> {
                    loadingFullUsers.remove(Integer.valueOf(user.id));
                    if (callback != null) {
                        callback.onError(error.text);
                    }
                });
            }
        });
        fullUserRequests.put(user.id, reqId);
        if (classGuid != 0) {
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        }
    }

    public void cancelLoadFullUser(int userId) {
        Integer reqId = fullUserRequests.remove(userId);
        if (reqId != null) {
            getConnectionsManager().cancelRequest(reqId, true);
        }
        loadingFullUsers.remove(Integer.valueOf(userId));
    }

    public void clearFullUsers() {
        loadedFullUsers.clear();
        fullUsers.clear();
        fullUserInfos.clear();
    }

    public void blockUser(int userId) {
        setUserBlocked(userId, true);
    }

    public void unblockUser(int userId) {
        setUserBlocked(userId, false);
    }

    public void toggleUserBlocked(int userId) {
        setUserBlocked(userId, !blockedUsers.contains(userId));
    }

    /**
     * Tells the observer (on the next pass of the UI thread) whether the account shows moments,
     * so that a text can also be synced to them.
     */
    public void observeSyncVisible(java.util.function.Consumer<Boolean> observer) {
        AndroidUtilities.runOnUIThread(() -> observer.accept(mainSettings.getBoolean("showUserMoment", false)));
    }

    /**
     * The frequent contacts of the account (the peers rated by how often they are written to).
     */
    public org.welnovel.messenger.query.MediaDataController getRecentUsers() {
        return getMediaDataController();
    }

    /**
     * Opens the user with this username (e.g. a support bot) over the fragment: at once when the
     * user is known, else once the server has found them (UsernameResolveCallback; meanwhile a
     * progress dialog shows). type: 0 the user's chat, otherwise their profile.
     */
    public void openByUserName(String username, org.welnovel.ui.ActionBar.BaseFragment fragment, int type) {
        if (fragment == null) {
            return;
        }
        TLRPC.User user = getUser(username);
        if (user != null) {
            openChatOrProfileWith(user, null, fragment, type, false);
            return;
        }
        final org.welnovel.ui.ActionBar.AlertDialog2[] progressDialog = new org.welnovel.ui.ActionBar.AlertDialog2[] {
                new org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(fragment.getParentActivity(), 3).create()};
        TLRPC.ResolveUsernameRequest req = new TLRPC.ResolveUsernameRequest();
        req.username = username;
        getConnectionsManager().sendRequest(req, new UsernameResolveCallback(this, progressDialog, fragment, type));
        fragment.showDialog(progressDialog[0]);
    }

    /**
     * Opens what a username was found to name: a chat's profile, or a user's chat (type 0) or
     * profile (other types), over the fragment; closeLast closes the fragment behind it.
     */
    public static void openChatOrProfileWith(TLRPC.User user, TLRPC.Chat chat, org.welnovel.ui.ActionBar.BaseFragment fragment, int type, boolean closeLast) {
        android.os.Bundle args = new android.os.Bundle();
        if (chat != null) {
            args.putInt("chat_id", chat.id);
            fragment.presentFragment(new org.welnovel.ui.chat.GroupProfile_V2(args), closeLast);
        } else if (type == 0) {
            fragment.getNavigator().openChatDialog(fragment.getParentActivity(), user.id, null);
        } else {
            args.putInt("user_id", user.id);
            org.welnovel.ui.chat.ProfileNavigator.openProfile(fragment.getParentLayout(), args);
        }
    }

    /**
     * Whether the chat the arguments name (user_id or chat_id) can be opened: the user or chat
     * must be known, and the account must not have been removed from the chat. Otherwise the
     * fragment shows why and false is returned.
     */
    public boolean checkCanOpenChat(android.os.Bundle args, org.welnovel.ui.ActionBar.BaseFragment fragment) {
        if (args == null) {
            return false;
        }
        int userId = args.getInt("user_id", 0);
        int chatId = args.getInt("chat_id", 0);
        String reason = null;
        if (userId != 0 && getUser(userId) == null) {
            reason = LocaleController.getString("NoUsernameFound", org.welnovel.messenger.web.R.string.NoUsernameFound);
        } else if (chatId != 0) {
            TLRPC.Chat chat = getChat(chatId);
            if (chat == null || chat.kicked) {
                reason = LocaleController.getString("NotExistGroup", org.welnovel.messenger.web.R.string.NotExistGroup);
            }
        } else if (args.getInt("enc_id", 0) != 0) {
            // a secret chat opens when this device has it
            return getEncryptedChat(args.getInt("enc_id", 0)) != null;
        } else if (userId == 0) {
            return false;
        }
        if (reason != null) {
            if (fragment != null && fragment.getParentActivity() != null) {
                org.welnovel.ui.components.AlertDialogHelper.showSimpleAlert(fragment, reason);
            }
            return false;
        }
        return true;
    }

    public ApiTypes.UserFullInfo getUserFullInfo(int userId) {
        TlObject info = fullUserInfos.get(userId);
        return info instanceof ApiTypes.UserFullInfo ? (ApiTypes.UserFullInfo) info : null;
    }

    /** Loads the users this account has blocked from the server into the list; listeners hear blockedUsersDidLoad. */
    public void loadBlockedUsers() {
        getConnectionsManager().sendRequest(new TLRPC.GetBlockedRequest(), (response, error) -> {
            if (response instanceof TLRPC.ChatsAndUsers) {
                AndroidUtilities.runOnUIThread(() -> {
                    putUsers(((TLRPC.ChatsAndUsers) response).users, false);
                    blockedUsers.clear();
                    for (TLRPC.User user : ((TLRPC.ChatsAndUsers) response).users) {
                        blockedUsers.add(user.id);
                    }
                    getNotificationCenter().postNotificationName(NotificationCenter.blockedUsersDidLoad);
                });
            }
        });
    }

    /**
     * Blocks or unblocks a user, in the list at once and then on the server; a failure puts the
     * list back. Listeners hear blockedUsersDidLoad either way. Once the server has it, the moments
     * service is told too.
     */
    private void setUserBlocked(int userId, boolean block) {
        TLRPC.User user = getUser(userId);
        if (user == null || blockedUsers.contains(userId) == block) {
            return;
        }
        if (block) {
            blockedUsers.add(userId);
        } else {
            blockedUsers.remove(Integer.valueOf(userId));
        }
        getNotificationCenter().postNotificationName(NotificationCenter.blockedUsersDidLoad);
        TLRPC.BlockRequest req = new TLRPC.BlockRequest();
        req.id = getInputUser(user);
        req.block = block;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> {
                    if (block) {
                        blockedUsers.remove(Integer.valueOf(userId));
                    } else {
                        blockedUsers.add(userId);
                    }
                    getNotificationCenter().postNotificationName(NotificationCenter.blockedUsersDidLoad);
                });
            } else {
                MomentsProtoController.getInstance(currentAccount).blockContact(userId, block);
            }
        });
    }

    // ------------------------------------------------------------------ group creation

    /** Member limits of a plain group and of a super group. */
    public int maxGroupMembers = 200;
    public int maxSuperGroupMembers = 200000;
    /** How many members a new group may start with, and how big a group picked to merge in may be. */
    public int defaultMaxMembers = 200;
    public int defaultMaxMergeMembers = 200;
    /** A plain group tells that it will become a super group past this many picked users. */
    public int softUserLimit = 199;
    /** The game kinds a game group can be of; filled by loadGameTypes. */
    public ArrayList<TlTypes.GameTagField> gameTypes = new ArrayList<>();
    private int gameTypesHash;
    private boolean loadingGameTypes;

    /**
     * Creates a group with the picked users as its members. Listeners hear chatDidCreated(chat id)
     * once the server has made it (its chat and users are kept first), or chatDidFailCreate, and
     * the fragment shows why. The request id is returned.
     */
    public int createChat(String title, ArrayList<Integer> selectedContacts, ArrayList<Integer> selectedChannels, String about, int type,
                          org.welnovel.ui.ActionBar.BaseFragment fragment, ArrayList<Integer> tags, TLRPC.ChatLocation location, int ttlPeriod) {
        TLRPC.ChatCreateRequest req = new TLRPC.ChatCreateRequest();
        req.title = title;
        for (int a = 0; a < selectedContacts.size(); a++) {
            TLRPC.InputUser user = getInputUser(getUser(selectedContacts.get(a)));
            if (getUser(selectedContacts.get(a)) != null) {
                req.users.add(user);
            }
        }
        // A group made with tags (a game group's game type) or at a place goes with its place and tags;
        // a channel (type 2) with its about.
        final TlObject request = type == 2 ? channelCreation(req, about)
                : (location == null || location instanceof TLRPC.EmptyChatLocation) && (tags == null || tags.isEmpty())
                ? req : geoChatCreation(req, tags, location);
        return getConnectionsManager().sendRequest(request, (response, error) -> {
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> {
                    org.welnovel.ui.components.AlertDialogHelper.processChatError(currentAccount, error, fragment, request, false);
                    getNotificationCenter().postNotificationName(NotificationCenter.chatDidFailCreate);
                });
                return;
            }
            TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
            processUpdates(updates, false);
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(updates.users, false);
                putChats(updates.chats, false);
                getMessagesStorage().putUsersAndChats(updates.users, updates.chats, true, true);
                if (updates.chats != null && !updates.chats.isEmpty()) {
                    getNotificationCenter().postNotificationName(NotificationCenter.chatDidCreated, updates.chats.get(0).id);
                } else {
                    getNotificationCenter().postNotificationName(NotificationCenter.chatDidFailCreate);
                }
            });
        });
    }

    private static ApiTypes.ChannelCreation channelCreation(TLRPC.ChatCreateRequest req, String about) {
        ApiTypes.ChannelCreation channel = new ApiTypes.ChannelCreation();
        channel.broadcast = true;
        channel.title = req.title;
        channel.about = about;
        channel.users = req.users;
        return channel;
    }

    private static TlTypes.GeoChatLocation geoChatCreation(TLRPC.ChatCreateRequest req, ArrayList<Integer> tags, TLRPC.ChatLocation location) {
        TlTypes.GeoChatLocation geo = new TlTypes.GeoChatLocation();
        geo.title = req.title;
        geo.users = req.users;
        geo.tagCode = tags != null ? tags : new ArrayList<>();
        geo.geoPoint = location;
        return geo;
    }

    /**
     * Adds the users to the group. The callback hears true once the server has added them (the
     * group and users it sends back are kept and its full info is loaded again), or false after the
     * fragment has shown why it failed.
     */
    public int addUsersToChat(int chatId, ArrayList<TLRPC.InputUser> users, org.welnovel.ui.ActionBar.BaseFragment fragment,
                              org.welnovel.ui.components.NotificationCallback callback) {
        return addUsersToChatWithHistory(chatId, users, -1, 0, fragment, callback);
    }

    /** As addUsersToChat, the new members seeing the group's history as picked (AddChatUsersRequest.pre_history_day). */
    public int addUsersToChatWithHistory(int chatId, ArrayList<TLRPC.InputUser> users, int historyDay, int historyDate,
                                         org.welnovel.ui.ActionBar.BaseFragment fragment, org.welnovel.ui.components.NotificationCallback callback) {
        TLRPC.AddChatUsersRequest req = new TLRPC.AddChatUsersRequest();
        req.chat_id = chatId;
        req.users.addAll(users);
        req.pre_history_day = historyDay;
        req.pre_history_date = historyDate;
        return getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> {
                    org.welnovel.ui.components.AlertDialogHelper.processChatError(currentAccount, error, fragment, req, false);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                });
                return;
            }
            TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
            processUpdates(updates, false);
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(updates.users, false);
                putChats(updates.chats, false);
                getMessagesStorage().putUsersAndChats(updates.users, updates.chats, true, true);
                loadFullChat(chatId, 0, true);
                // the user's groups changed (one joined): lists of groups show it
                getNotificationCenter().postNotificationName(NotificationCenter.groupsUpdated);
                if (callback != null) {
                    callback.onResult(true);
                }
            });
        });
    }

    /**
     * Adds the picked users to the group (user, the first of them, is in users as well); they see
     * the history as the group's info gives it (none without it). The forward count, bot hash and
     * history flag are not carried by the add request.
     */
    public int addUsersToChat(int chatId, TLRPC.User user, ArrayList<TLRPC.InputUser> users, TLRPC.ChatFull info,
                              int forwardCount, String botHash, boolean syncHistory,
                              org.welnovel.ui.ActionBar.BaseFragment fragment, int flags) {
        ArrayList<TLRPC.InputUser> list = new ArrayList<>(users);
        if (list.isEmpty() && user != null) {
            list.add(getInputUser(user));
        }
        if (list.isEmpty()) {
            return 0;
        }
        return addUsersToChatWithHistory(chatId, list, info != null ? info.pre_history_day : -1,
                info != null ? info.pre_history_date : 0, fragment, null);
    }

    /** Adds one user to the group. */
    public int addUserToChat(int chatId, TLRPC.User user, TLRPC.ChatFull info, int forwardCount, String botHash,
                             org.welnovel.ui.ActionBar.BaseFragment fragment) {
        return addUsersToChat(chatId, user, new ArrayList<>(), info, forwardCount, botHash, false, fragment, 0);
    }

    /**
     * Removes the user from the group; our own user leaves it, and then the dialog goes too. The
     * group the server sends back is kept.
     */
    public void deleteUserFromChat(int chatId, TLRPC.User user, TLRPC.ChatFull info) {
        if (user == null) {
            return;
        }
        TLRPC.DeleteChatUserRequest req = new TLRPC.DeleteChatUserRequest();
        req.chat_id = chatId;
        req.user_id = getInputUser(user);
        boolean self = user.id == getUserConfig().getClientUserId();
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> org.welnovel.ui.components.AlertDialogHelper.processError(currentAccount, error, null, req));
                return;
            }
            TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
            processUpdates(updates, false);
            AndroidUtilities.runOnUIThread(() -> {
                putChats(updates.chats, false);
                getMessagesStorage().putUsersAndChats(updates.users, updates.chats, true, true);
                if (self) {
                    deleteDialog(-chatId, 0);
                    getNotificationCenter().postNotificationName(NotificationCenter.groupsNeedReload);
                } else {
                    loadFullChat(chatId, 0, true);
                }
                getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 32); // members changed
            });
        });
    }

    public void deleteUserFromChat(int chatId, int userId, TLRPC.ChatFull info) {
        deleteUserFromChat(chatId, getUser(userId), info);
    }

    /** Dialogs whose state changed (pinned, muted, read): the lists are sorted again and listeners reload them. */
    public void updateDialogs(ArrayList<Long> dialogIds) {
        if (dialogIds == null || dialogIds.isEmpty()) {
            return;
        }
        sortDialogs();
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** Ad rows that changed: listeners reload the lists that show them. */
    public void updateDialogAds(ArrayList<TLRPC.DialogAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /**
     * Sets the uploaded file as the group's photo (null: the group has no photo any more); the
     * group the server sends back is kept and listeners hear updateInterfaces.
     */
    public void uploadChatPhoto(int chatId, TLRPC.FileRef file) {
        TLRPC.EditChatPhotoRequest req = new TLRPC.EditChatPhotoRequest();
        req.chat_id = chatId;
        req.photo = new TLRPC.InputChatPhoto();
        req.photo.file = file;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                return;
            }
            TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
            processUpdates(updates, false);
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(updates.users, false);
                putChats(updates.chats, false);
                getMessagesStorage().putUsersAndChats(updates.users, updates.chats, true, true);
                getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 8); // a chat's avatar changed
            });
        });
    }

    /**
     * The reference of a file whose upload has finished is the one the upload gave: it is handed
     * to the callback on the UI thread (the caller waits for it off that thread).
     */
    public void loadFileReference(TLRPC.FileRef file, org.welnovel.ui.components.NotificationCallback callback) {
        AndroidUtilities.runOnUIThread(() -> callback.onResult(file));
    }

    /** The group creation that waited for its photo's upload. */
    public int createChatAfterPhoto(String title, ArrayList<Integer> selectedContacts, ArrayList<Integer> selectedChannels, String about, int type,
                                    org.welnovel.ui.ActionBar.BaseFragment fragment) {
        return createChat(title, selectedContacts, selectedChannels, about, type, fragment, null, null, 0);
    }

    /**
     * Loads the game kinds for the app's language unless held (or force); listeners hear
     * gameTypesLoaded once gameTypes holds them.
     */
    public void loadGameTypes(boolean force) {
        if (loadingGameTypes || !force && !gameTypes.isEmpty()) {
            if (!gameTypes.isEmpty()) {
                getNotificationCenter().postNotificationName(NotificationCenter.gameTypesLoaded);
            }
            return;
        }
        loadingGameTypes = true;
        TlTypes.GetLangPackDifference req = new TlTypes.GetLangPackDifference();
        req.lang_code = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        req.hash = gameTypesHash;
        req.offset = 0;
        req.limit = 100;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingGameTypes = false;
            if (response instanceof TlTypes.LangPackGameTagListFull) {
                TlTypes.LangPackGameTagListFull list = (TlTypes.LangPackGameTagListFull) response;
                gameTypesHash = list.hash;
                gameTypes = new ArrayList<>(list.chatGameTagList);
            }
            if (error == null) {
                getNotificationCenter().postNotificationName(NotificationCenter.gameTypesLoaded);
            }
        }));
    }

    /** How many location groups the account may still create (0: no limit shown). */
    public int geoGroupCountLimit;

    public int getGeoGroupCountLimit() {
        return geoGroupCountLimit;
    }

    /** The group tags (each a subject with its tags) a group can be labelled with; filled by loadGroupTags. */
    public ArrayList<TlTypes.LangPackTagSubject> groupTags = new ArrayList<>();
    private int groupTagsHash;
    private boolean loadingGroupTags;

    /** The names of the group tags with these codes, in the order the tags are held; empty for none. */
    public ArrayList<String> getTagNames(ArrayList<Integer> codes) {
        ArrayList<String> names = new ArrayList<>();
        if (codes == null) {
            return names;
        }
        for (TlTypes.LangPackTagSubject subject : groupTags) {
            if (!(subject instanceof TlTypes.LangPackTagSubjectWithFields)) {
                continue;
            }
            for (TlTypes.LangPackTagField field : ((TlTypes.LangPackTagSubjectWithFields) subject).tagFields) {
                if (field instanceof TlTypes.LangPackTagFieldValue && codes.contains(((TlTypes.LangPackTagFieldValue) field).code)) {
                    names.add(((TlTypes.LangPackTagFieldValue) field).name);
                }
            }
        }
        return names;
    }

    /**
     * held: answers at once with the tags already held (groupTagsLoaded with true, so the screen
     * asks again); otherwise asks the server, which answers "not modified" while the hash is
     * current, and posts groupTagsLoaded with false.
     */
    public void loadGroupTags(boolean held) {
        if (held) {
            getNotificationCenter().postNotificationName(NotificationCenter.groupTagsLoaded, true);
            return;
        }
        if (loadingGroupTags) {
            return;
        }
        loadingGroupTags = true;
        TlTypes.GetLangPackTags req = new TlTypes.GetLangPackTags();
        req.langCode = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        req.hash = groupTagsHash;
        req.offset = 0;
        req.limit = 100;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingGroupTags = false;
            if (response instanceof TlTypes.LangPackTagListFull) {
                TlTypes.LangPackTagListFull list = (TlTypes.LangPackTagListFull) response;
                groupTagsHash = list.hash;
                groupTags = new ArrayList<>(list.tagSubjects);
            }
            if (error == null) {
                getNotificationCenter().postNotificationName(NotificationCenter.groupTagsLoaded, false);
            }
        }));
    }

    // ------------------------------------------------------------------ chats

    /**
     * A member of a chat changed (added, removed, rights): the chat's full info is loaded again.
     */
    public void updateChatMember(int chatId, int userId) {
        AndroidUtilities.runOnUIThread(() -> loadFullChat(chatId, 0, true));
    }

    /**
     * Makes the user an admin of the group with the rights (none set: a plain member again). The
     * callback hears true once the server has done it, or false after the fragment has shown why
     * not.
     */
    public void setUserAdminRole(int chatId, TLRPC.User user, TLRPC.ChatAdminRights rights, String rank,
                                 org.welnovel.ui.ActionBar.BaseFragment fragment, org.welnovel.ui.components.NotificationCallback callback) {
        TLRPC.EditChatAdminRequest req = new TLRPC.EditChatAdminRequest();
        req.chat_id = chatId;
        req.user_id = getInputUser(user);
        req.admin_rights = rights != null ? rights : new TLRPC.ChatAdminRights();
        req.rank = rank;
        sendMemberRightsRequest(chatId, req, fragment, callback);
    }

    /**
     * Sets what the member may not do in the group (view_messages: removed from it); the callback
     * as in setUserAdminRole.
     */
    public void setParticipantBannedRole(int chatId, TLRPC.User user, TLRPC.ChatBannedRights rights, boolean isChannel,
                                         org.welnovel.ui.ActionBar.BaseFragment fragment) {
        setParticipantBannedRole(chatId, user, rights, fragment, null);
    }

    public void setParticipantBannedRole(int chatId, TLRPC.User user, TLRPC.ChatBannedRights rights,
                                         org.welnovel.ui.ActionBar.BaseFragment fragment, org.welnovel.ui.components.NotificationCallback callback) {
        TLRPC.EditChatBannedRequest req = new TLRPC.EditChatBannedRequest();
        req.chat_id = chatId;
        req.user_id = getInputUser(user);
        req.banned_rights = rights != null ? rights : new TLRPC.ChatBannedRights();
        sendMemberRightsRequest(chatId, req, fragment, callback);
    }

    private void sendMemberRightsRequest(int chatId, TlObject req, org.welnovel.ui.ActionBar.BaseFragment fragment,
                                         org.welnovel.ui.components.NotificationCallback callback) {
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> {
                    org.welnovel.ui.components.AlertDialogHelper.processChatError(currentAccount, error, fragment, req, false);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                });
                return;
            }
            TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
            processUpdates(updates, false);
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(updates.users, false);
                putChats(updates.chats, false);
                loadFullChat(chatId, 0, true);
                if (callback != null) {
                    callback.onResult(true);
                }
            });
        });
    }

    /** Set before the account leaves a group it has just handed to another member. */
    public boolean deleteAfterTransfer;

    /** The group as the requests about it name it. */
    public TLRPC.Channel getInputChannelForChat(TLRPC.Chat chat) {
        return channelOf(chat.id);
    }

    /**
     * Hands the group to another member, confirmed with the account's two-step password hash;
     * listeners hear transferCreatorSuccess, or transferCreatorFailed with the request and error.
     */
    public void editChatCreator(TLRPC.Channel channel, TLRPC.InputUser user, byte[] passwordHash) {
        ApiTypes.AccountAuthInput req = new ApiTypes.AccountAuthInput();
        req.channel = channel;
        req.user_id = user;
        req.password_hash = passwordHash != null ? passwordHash : new byte[0];
        req.email_code = "";
        getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(new TransferGroupResult(this, error, response, req)));
    }

    public void refreshChatInfo(int chatId) {
        loadFullChat(chatId, 0, true);
    }

    /**
     * Loads the full info of a chat (about, members, rights) unless it is held already, and posts
     * chatInfoDidLoad(info, classGuid, false, null).
     */
    public void loadFullChat(final int chatId, final int classGuid, boolean force) {
        if (loadingFullChats.contains(chatId) || !force && fullChats.containsKey(chatId)) {
            return;
        }
        loadingFullChats.add(chatId);
        TLRPC.GetFullChatRequest req = new TLRPC.GetFullChatRequest();
        req.chat_id = chatId;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingFullChats.remove(Integer.valueOf(chatId));
            if (error != null) {
                return;
            }
            TLRPC.ChatFullResponse res = (TLRPC.ChatFullResponse) response;
            putUsers(res.users, false);
            putChats(res.chats, false);
            fullChats.put(chatId, res.full_chat);
            getMessagesStorage().putUsersAndChats(res.users, res.chats, true, true);
            getMessagesStorage().saveChatFull(res.full_chat, false);
            getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, res.full_chat, classGuid, false, null);
        }));
        if (classGuid != 0) {
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        }
    }

    /**
     * A group's statistics (members, admins, gender split, average age, yesterday's activity);
     * channelExpansionUpdated carries them once they arrive.
     */
    public void loadChannelExpansion(int chatId) {
        ApiTypes.GetChannelExpansion req = new ApiTypes.GetChannelExpansion();
        TLRPC.Channel channel = new TLRPC.Channel();
        TLRPC.Chat chat = getChat(chatId);
        channel.id = chatId;
        channel.channel_id = chatId;
        if (chat != null) {
            channel.access_hash = chat.access_hash;
            channel.title = chat.title;
        }
        req.inputChannel = channel;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof ApiTypes.ChannelExpansion) {
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.channelExpansionUpdated, response));
            }
        });
    }

    private TLRPC.Channel channelOf(int chatId) {
        TLRPC.Channel channel = new TLRPC.Channel();
        TLRPC.Chat chat = getChat(chatId);
        channel.id = chatId;
        channel.channel_id = chatId;
        if (chat != null) {
            channel.access_hash = chat.access_hash;
            channel.title = chat.title;
        }
        return channel;
    }

    /** Slow mode: members of the group wait this many seconds between messages (0: off). */
    public void setChatSlowMode(int chatId, int seconds) {
        TlTypes.ChannelSlowModeRequest req = new TlTypes.ChannelSlowModeRequest();
        req.channel = channelOf(chatId);
        req.seconds = seconds;
        getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(new SetSlowModelTask(this, error, response, chatId, req)));
    }

    /** What the group's members who are not admins may not do. */
    public void setDefaultBannedRole(int chatId, TLRPC.ChatBannedRights rights) {
        TlTypes.ChannelBannedRequest req = new TlTypes.ChannelBannedRequest();
        req.channel = channelOf(chatId);
        req.banned_rights = rights;
        getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(new ChatDefaultRightsResult(this, error, response, chatId, req)));
    }

    // ------------------------------------------------------------------ group management

    /** Group updates from a request's reply: the group is kept, stored, and listeners hear updateInterfaces(mask). */
    private void applyChatUpdates(TlObject response, int mask) {
        TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
        processUpdates(updates, false);
        AndroidUtilities.runOnUIThread(() -> {
            putUsers(updates.users, false);
            putChats(updates.chats, false);
            getMessagesStorage().putUsersAndChats(updates.users, updates.chats, true, true);
            getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, mask);
        });
    }

    /** A group's full info changed here: kept, stored, and listeners hear chatInfoDidLoad as from the server. */
    private void fullChatChanged(TLRPC.ChatFull info) {
        fullChats.put(info.id, info);
        getMessagesStorage().saveChatFull(info, false);
        getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, info, 0, false, null);
    }

    /** Renames the group (updateInterfaces 0x10: a chat's name changed). */
    public void changeChatTitle(int chatId, String title) {
        TLRPC.EditChatTitleRequest req = new TLRPC.EditChatTitleRequest();
        req.chat_id = chatId;
        req.title = title;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                applyChatUpdates(response, 0x10);
            }
        });
    }

    /** Sets the group's description; the full info passed (if any) takes it once the server has. */
    public void changeChatAbout(int chatId, String about, TLRPC.ChatFull info) {
        TLRPC.EditChatAboutRequest req = new TLRPC.EditChatAboutRequest();
        req.chat_id = chatId;
        req.about = about;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && info != null) {
                info.about = about;
                fullChatChanged(info);
            }
        }));
    }

    /** The name the user goes by in the group; listeners hear chatNickChanged with it. */
    public void changeChatNickname(int chatId, int userId, String nickname) {
        ApiTypes.SetChannelNick req = new ApiTypes.SetChannelNick();
        req.inputChannel = channelOf(chatId);
        req.inputUser = getInputUser(userId);
        req.nick_name = nickname;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                return;
            }
            processUpdates((TLRPC.ChannelKeyResult) response, false);
            AndroidUtilities.runOnUIThread(() -> {
                TLRPC.ChatFull full = fullChats.get(chatId);
                if (full instanceof TLRPC.ChannelFull && userId == getUserConfig().getClientUserId()) {
                    ((TLRPC.ChannelFull) full).nick_name = nickname;
                    getMessagesStorage().saveChatFull(full, false);
                }
                getNotificationCenter().postNotificationName(NotificationCenter.chatNickChanged, nickname);
            });
        });
    }

    private static int peerChatId(TLRPC.InputPeer peer) {
        return peer.channel_id != 0 ? peer.channel_id : peer.chat_id;
    }

    /** The group's tags; listeners hear chatExtrasUpdated(peer, 1, tags). */
    public void setChatTags(TLRPC.InputPeer peer, ArrayList<Integer> tags) {
        TlTypes.PeerChatTags req = new TlTypes.PeerChatTags();
        req.peer = peer;
        req.chatTag = tags;
        sendChatExtra(req, peer, 1, tags, full -> full.tagCodes = tags);
    }

    /** The group's place; listeners hear chatExtrasUpdated(peer, 2, location). */
    public void setChatLocation(TLRPC.InputPeer peer, TLRPC.ChatLocation location) {
        TlTypes.PeerGeoPoint req = new TlTypes.PeerGeoPoint();
        req.peer = peer;
        req.geoPoint = location;
        sendChatExtra(req, peer, 2, location, full -> full.geoPoint = location);
    }

    /** A tag or place request: once the server took it, the held full info takes it too and listeners hear chatExtrasUpdated(peer, type, value). */
    private void sendChatExtra(TlObject req, TLRPC.InputPeer peer, int type, Object value, java.util.function.Consumer<TLRPC.ChatFull> apply) {
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                return;
            }
            processUpdates((TLRPC.ChannelKeyResult) response, false);
            AndroidUtilities.runOnUIThread(() -> {
                TLRPC.ChatFull full = fullChats.get(peerChatId(peer));
                if (full != null) {
                    apply.accept(full);
                    getMessagesStorage().saveChatFull(full, false);
                }
                getNotificationCenter().postNotificationName(NotificationCenter.chatExtrasUpdated, peer, type, value);
            });
        });
    }

    /** Whether the group may become a group at a place: the callback hears the server's Bool. */
    public void convertToGeoGroup(TLRPC.InputPeer peer, org.welnovel.ui.components.NotificationCallback callback) {
        TLRPC.CheckGeoChatRequest req = new TLRPC.CheckGeoChatRequest();
        req.peer = peer;
        getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> callback.onResult(error == null ? response : new TLRPC.TL_boolFalse())));
    }

    private void toggleChatSetting(int chatId, int setting, boolean enabled) {
        TLRPC.ToggleChatSettingRequest req = new TLRPC.ToggleChatSettingRequest();
        req.chat_id = chatId;
        req.setting = setting;
        req.enabled = enabled;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                applyChatUpdates(response, 0);
            }
        });
    }

    /** Whether members who are not admins may invite others. */
    public void toggleChatDemocracy(int chatId, boolean enabled) {
        toggleChatSetting(chatId, TLRPC.ToggleChatSettingRequest.SETTING_DEMOCRACY, enabled);
    }

    /** Whether admins' posts in the channel carry their names. */
    public void toggleSignatures(int chatId, boolean enabled) {
        toggleChatSetting(chatId, TLRPC.ToggleChatSettingRequest.SETTING_SIGNATURES, enabled);
    }

    /** Whether the channel's admins may mention everyone; listeners hear chatAllowAdminChanged with it. */
    public void setChatAdminAtAll(int chatId, boolean enabled) {
        toggleChatSetting(chatId, TLRPC.ToggleChatSettingRequest.SETTING_ADMIN_AT_ALL, enabled);
        getNotificationCenter().postNotificationName(NotificationCenter.chatAllowAdminChanged, enabled);
    }

    /** Gives the group a public username (empty: private); the callback hears the error or null. */
    public void updateChannelUsername(int chatId, String username, org.welnovel.ui.components.NotificationCallback callback) {
        TLRPC.ChannelUpdateUsernameRequest req = new TLRPC.ChannelUpdateUsernameRequest();
        req.channel = getInputChannel(chatId);
        req.username = username;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                applyChatUpdates(response, 0x2000);
            }
            AndroidUtilities.runOnUIThread(() -> callback.onResult(error));
        });
    }

    /** The creator disbands the group: it is gone on the server, and its dialog and chat here. */
    public void deleteChat(int chatId) {
        TLRPC.DeleteChatRequest req = new TLRPC.DeleteChatRequest();
        req.chat_id = chatId;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    deleteDialog(-chatId, true, 0, 0, false);
                    // its chat closes, as a deleted chat's does (DialogActions)
                    getNotificationCenter().postNotificationName(NotificationCenter.closeChats, (long) -chatId);
                    getNotificationCenter().postNotificationName(NotificationCenter.groupsNeedReload);
                });
            }
        });
    }

    /** Loads the statistics of the group the peer names (channelExpansionUpdated); true: a load started. */
    public boolean requestFullInfo(TLRPC.InputPeer peer, org.welnovel.ui.components.NotificationCallback callback) {
        if (peer == null || peerChatId(peer) == 0) {
            return false;
        }
        loadChannelExpansion(peerChatId(peer));
        return true;
    }

    /**
     * A message came with only the hash of its link preview; the preview itself comes later in
     * an update carrying the same hash, and then replaces the message's media.
     */
    public void loadRichUrl(MessageObject messageObject, long hash) {
        synchronized (richUrlMessages) {
            ArrayList<MessageObject> arr = richUrlMessages.get(hash);
            if (arr == null) {
                arr = new ArrayList<>();
                richUrlMessages.put(hash, arr);
            }
            arr.add(messageObject);
        }
    }

    private void applyRichUrl(org.welnovel.tgnet.TlTypes.RichUrl richUrl) {
        ArrayList<MessageObject> arr;
        synchronized (richUrlMessages) {
            arr = richUrlMessages.remove(richUrl.hash);
        }
        if (arr == null) {
            return;
        }
        ArrayList<TLRPC.Message2> messages = new ArrayList<>();
        for (int a = 0; a < arr.size(); a++) {
            MessageObject messageObject = arr.get(a);
            ((org.welnovel.tgnet.TlTypes.RichUrlWrapper) messageObject.messageOwner.media).rich_url = richUrl;
            messages.add(messageObject.messageOwner);
        }
        getMessagesStorage().putMessages(messages, true, true, true, 0);
        AndroidUtilities.runOnUIThread(() -> {
            for (int a = 0; a < messages.size(); a++) {
                getNotificationCenter().postNotificationName(NotificationCenter.updateMessageMedia, messages.get(a));
            }
        });
    }

    // ------------------------------------------------------------------ read marks

    /**
     * Marks a dialog read up to maxPositiveId (a secret chat up to maxNegativeId, its local ids
     * counting down), locally at once and on the server, and tells the notifications through
     * MarkChatReadTask.
     */
    public void markDialogAsRead(long dialogId, int maxPositiveId, int maxNegativeId, int maxDate, boolean popup, boolean countDiff) {
        int lowerId = (int) dialogId;
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        if (dialog != null) {
            dialog.unread_mark = false;
            dialog.read_inbox_max_id = Math.max(dialog.read_inbox_max_id, maxPositiveId);
        }
        Integer value = dialogsReadInboxMax.get(dialogId);
        dialogsReadInboxMax.put(dialogId, Math.max(value != null ? value : 0, maxPositiveId));
        getMessagesStorage().markDialogAsRead(dialogId, lowerId == 0 ? maxNegativeId : maxPositiveId);
        MarkChatRead markChatRead = new MarkChatRead(this, dialogId, maxPositiveId, popup);
        AndroidUtilities.runOnUIThread(new MarkChatReadTask(markChatRead));
        if (lowerId == 0 || maxPositiveId <= 0) {
            return;
        }
        TLRPC.ReadHistory req = new TLRPC.ReadHistory();
        req.peer = getInputPeer(lowerId);
        req.max_id = maxPositiveId;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null && response instanceof TLRPC.ReadHistoryResult) {
                TLRPC.ReadHistoryResult res = (TLRPC.ReadHistoryResult) response;
                processNewDifferenceParams(-1, res.pts, -1, res.pts_count);
            }
        });
    }

    public void markDialogAsUnread(long dialogId, TLRPC.InputPeer peer, long taskId) {
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        if (dialog != null) {
            dialog.unread_mark = true;
            if (dialog.unread_count == 0 && !isDialogMuted(dialogId)) {
                getNotificationCenter().postNotificationName(NotificationCenter.dialogsUnreadCounterChanged);
            }
            getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 256);
        }
        getMessagesStorage().setDialogUnread(dialogId, true);
        if ((int) dialogId != 0) {
            // the server keeps the mark (ApiTypes.PeerRequest) until the dialog is read
            ApiTypes.PeerRequest req = new ApiTypes.PeerRequest();
            req.peer = peer != null ? peer : getInputPeer((int) dialogId);
            getConnectionsManager().sendRequest(req, (response, error) -> {
            });
        }
    }

    public void markMentionsAsRead(long dialogId) {
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        if (dialog != null) {
            dialog.unread_mentions_count = 0;
        }
        getMessagesStorage().resetMentionsCount(dialogId, 0);
        getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 256);
    }

    public void markMentionMessageAsRead(int messageId, int channelId, long dialogId) {
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        if (dialog != null && dialog.unread_mentions_count > 0) {
            dialog.unread_mentions_count--;
        }
        getMessagesStorage().markMessageContentAsRead(dialogId, messageId);
    }

    // ------------------------------------------------------------------ mute

    public boolean isDialogMuted(long dialogId) {
        int mute = notificationsSettings.getInt("notify2_" + dialogId, 0);
        if (mute == 2) {
            return true;
        } else if (mute == 3) {
            int muteUntil = notificationsSettings.getInt("notifyuntil_" + dialogId, 0);
            return muteUntil >= getConnectionsManager().getCurrentTime();
        }
        return false;
    }

    public void setDialogMuteTime(long dialogId, int seconds) {
        SharedPreferences.Editor editor = notificationsSettings.edit();
        if (seconds <= 0) {
            editor.putInt("notify2_" + dialogId, 0);
            editor.remove("notifyuntil_" + dialogId);
        } else if (seconds == Integer.MAX_VALUE) {
            editor.putInt("notify2_" + dialogId, 2);
        } else {
            editor.putInt("notify2_" + dialogId, 3);
            editor.putInt("notifyuntil_" + dialogId, getConnectionsManager().getCurrentTime() + seconds);
        }
        editor.apply();
        getMessagesStorage().setDialogFlags(dialogId, seconds > 0 ? 1 : 0);
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        updateNotifySettings(dialogId, seconds);
        getNotificationCenter().postNotificationName(NotificationCenter.notificationsSettingsUpdated);
        if (dialog != null) {
            getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        }
    }

    public void muteDialog(long dialogId) {
        setDialogMuteTime(dialogId, Integer.MAX_VALUE);
    }

    public void unmuteDialog(long dialogId) {
        setDialogMuteTime(dialogId, 0);
    }

    public void muteUser(int userId) {
        muteDialog(userId);
    }

    public void muteUserForever(int userId) {
        muteDialog(userId);
    }

    public void muteUserFor(int userId, int seconds) {
        setDialogMuteTime(userId, seconds);
    }

    public void unmuteUser(int userId) {
        unmuteDialog(userId);
    }

    private void updateNotifySettings(long dialogId, int muteSeconds) {
        if ((int) dialogId == 0) {
            return;
        }
        TLRPC.UpdateNotifySettingsRequest req = new TLRPC.UpdateNotifySettingsRequest();
        req.peer = getInputPeer((int) dialogId);
        req.mute_until = muteSeconds <= 0 ? 0 : (muteSeconds == Integer.MAX_VALUE ? Integer.MAX_VALUE : getConnectionsManager().getCurrentTime() + muteSeconds);
        getConnectionsManager().sendRequest(req, (response, error) -> {
        });
    }

    /**
     * Takes the notify settings the server gave for a user (or a dialog) and keeps them as the local mute state.
     */
    public void updateNotifySettings(int userId, TLRPC.PeerNotifySettings settings) {
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = notificationsSettings.edit();
        if (settings.mute_until > getConnectionsManager().getCurrentTime()) {
            if (settings.mute_until > getConnectionsManager().getCurrentTime() + 60 * 60 * 24 * 365) {
                editor.putInt("notify2_" + userId, 2);
            } else {
                editor.putInt("notify2_" + userId, 3);
                editor.putInt("notifyuntil_" + userId, settings.mute_until);
            }
        } else {
            editor.putInt("notify2_" + userId, 0);
        }
        editor.apply();
    }

    // ------------------------------------------------------------------ history

    /**
     * Loads up to count messages of a dialog older than maxId (0 for the newest), from storage or
     * from the server, and posts messagesDidLoad(dialogId, messages, classGuid, fromCache).
     */
    public void loadMessages(long dialogId, int count, int maxId, boolean fromCache, int classGuid) {
        if (fromCache) {
            getMessagesStorage().getStorageQueue().postRunnable(() -> {
                TLRPC.TLMessages res = getMessagesStorage().getMessages(dialogId, count, maxId);
                processLoadedMessages(res, dialogId, classGuid, true);
            });
            return;
        }
        TLRPC.TLGetHistory req = new TLRPC.TLGetHistory();
        req.peer = getInputPeer((int) dialogId);
        req.offset_id = maxId;
        req.limit = count;
        req.add_offset = 0;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                TLRPC.TLMessages res = (TLRPC.TLMessages) response;
                for (int a = 0; a < res.messages.size(); a++) {
                    TLRPC.Message2 message = res.messages.get(a);
                    message.dialog_id = dialogId;
                    Integer inboxMax = dialogsReadInboxMax.get(dialogId);
                    Integer outboxMax = dialogsReadOutboxMax.get(dialogId);
                    message.unread = message.out ? (outboxMax == null || outboxMax < message.id) : (inboxMax == null || inboxMax < message.id);
                }
                getMessagesStorage().putUsersAndChats(res.users, res.chats, true, true);
                getMessagesStorage().putMessages(res.messages, true, true, true, 0);
                processLoadedMessages(res, dialogId, classGuid, false);
            }
        });
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void processLoadedMessages(TLRPC.TLMessages res, long dialogId, int classGuid, boolean fromCache) {
        HashMap<Integer, TLRPC.User> usersDict = new HashMap<>();
        for (int a = 0; a < res.users.size(); a++) {
            usersDict.put(res.users.get(a).id, res.users.get(a));
        }
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (int a = 0; a < res.messages.size(); a++) {
            objects.add(new MessageObject(currentAccount, res.messages.get(a), usersDict, true));
        }
        AndroidUtilities.runOnUIThread(() -> {
            putUsers(res.users, fromCache);
            putChats(res.chats, fromCache);
            getNotificationCenter().postNotificationName(NotificationCenter.messagesDidLoad, dialogId, objects, classGuid, fromCache);
        });
    }

    /**
     * Asks the server for the token that media requests over HTTP carry in their cookie; the
     * callback gets the MomentToken, or the error.
     */
    public void requestMediaToken(NotificationCallback callback) {
        getConnectionsManager().sendRequest(new ApiTypes.MomentTokenReq(), (response, error) -> callback.onResult(error == null ? response : error));
    }

    public void deleteMessages(ArrayList<Integer> messages, ArrayList<Long> randoms, TLRPC.EncryptedChat encryptedChat, int channelId, boolean forAll) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        getMessagesStorage().markMessagesAsDeleted(messages, channelId);
        HashSet<Long> emptied = reloadDialogsOfDeleted(messages, channelId);
        getNotificationCenter().postNotificationName(NotificationCenter.messagesDeleted, messages, channelId);
        ArrayList<Integer> serverIds = new ArrayList<>();
        for (int a = 0; a < messages.size(); a++) {
            if (messages.get(a) > 0) {
                serverIds.add(messages.get(a));
            }
        }
        if (serverIds.isEmpty()) {
            return;
        }
        TLRPC.DeleteMessagesRequest req = new TLRPC.DeleteMessagesRequest();
        req.id = serverIds;
        req.revoke = forAll;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                TLRPC.AffectedHistory res = (TLRPC.AffectedHistory) response;
                processNewDifferenceParams(-1, res.pts, -1, res.pts_count);
                loadServerDialogs(emptied);
            }
        });
    }

    /** A chat whose last message went is read back from storage: the newest message left, its unread ones recounted. */
    private HashSet<Long> reloadDialogsOfDeleted(ArrayList<Integer> messages) {
        return reloadDialogsOfDeleted(messages, 0);
    }

    private HashSet<Long> reloadDialogsOfDeleted(ArrayList<Integer> messages, int channelId) {
        HashSet<Long> emptied = new HashSet<>();
        for (TLRPC.Dialog2 dialog : allDialogs) {
            MessageObject last = dialogMessage.get(dialog.id);
            if (last != null && messages.contains(last.getId())
                    && (last.messageOwner.to_id == null ? 0 : last.messageOwner.to_id.channel_id) == channelId) {
                dialogMessage.remove(dialog.id);
                dialog.top_message = 0;
                emptied.add(dialog.id);
            }
        }
        getMessagesStorage().loadUnknownDialogs(emptied, true, true);
        return emptied;
    }

    /** The server's rows of these chats, with the messages before and the unread count this device may not hold, stored and read back. */
    private void loadServerDialogs(HashSet<Long> dialogIds) {
        if (dialogIds.isEmpty()) {
            return;
        }
        TLRPC.GetDialogsRequest req = new TLRPC.GetDialogsRequest();
        req.limit = 100;
        req.offset_peer = new TLRPC.TL_inputPeerEmpty();
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                TLRPC.DialogsResult res = (TLRPC.DialogsResult) response;
                res.dialogs.removeIf(dialog -> !dialogIds.contains(getDialogId(dialog.peer)) || !dialogsDict.containsKey(getDialogId(dialog.peer)));
                getMessagesStorage().getStorageQueue().postRunnable(() -> {
                    getMessagesStorage().putDialogs(res);
                    getMessagesStorage().loadUnknownDialogs(dialogIds, true, true);
                });
            }
        });
    }

    // ------------------------------------------------------------------ updates

    /** A reply's updates in a plain container (red packets' sends, history and checks), applied as a ChannelKeyResult is. */
    public void processUpdates(TLRPC.TlPrefixedBase updates, boolean fromQueue) {
        if (updates == null) {
            return;
        }
        TLRPC.ChannelKeyResult result = new TLRPC.ChannelKeyResult();
        result.updates = updates.updates;
        result.users = updates.users;
        result.chats = updates.chats;
        result.date = updates.date;
        result.seq = updates.seq;
        processUpdates(result, fromQueue);
    }

    public void processUpdate(TLRPC.ChannelKeyResult updates, boolean fromQueue) {
        processUpdates(updates, fromQueue);
    }

    /**
     * Applies an updates container, from the push stream or from a request's reply. Updates that
     * carry a pts are applied only in order: a repeat is skipped, a gap starts a get-difference
     * pass (which brings the missing ones), and while that pass runs they wait in the queue.
     */
    public void processUpdates(TLRPC.ChannelKeyResult updates, boolean fromQueue) {
        if (updates == null) {
            return;
        }
        if (Thread.currentThread() != Utilities.stageQueue) {
            Utilities.stageQueue.postRunnable(() -> processUpdates(updates, fromQueue));
            return;
        }
        if (updates.updates == null || updates.updates.isEmpty()) {
            if (updates.users != null || updates.chats != null) {
                putUsersAndChatsOnUi(updates.users, updates.chats);
            }
            return;
        }
        if (gettingDifference && !fromQueue) {
            queueUpdates(1, updates);
            return;
        }
        MessagesStorage storage = getMessagesStorage();
        ArrayList<TLRPC.UpdateBase> toApply = new ArrayList<>();
        boolean needDifference = false;
        for (int a = 0; a < updates.updates.size(); a++) {
            TLRPC.UpdateBase update = updates.updates.get(a);
            int pts = getUpdatePts(update);
            if (pts == 0) {
                toApply.add(update);
                continue;
            }
            int ptsCount = getUpdatePtsCount(update);
            if (storage.lastPtsValue + ptsCount == pts) {
                storage.lastPtsValue = pts;
                toApply.add(update);
            } else if (storage.lastPtsValue >= pts) {
                FileLog.debug("skip update with pts " + pts + ", have " + storage.lastPtsValue);
            } else {
                needDifference = true;
            }
        }
        if (updates.date != 0) {
            storage.lastDateValue = Math.max(storage.lastDateValue, updates.date);
        }
        if (updates.seq != 0 && updates.seq > storage.lastSeqValue) {
            storage.lastSeqValue = updates.seq;
        }
        if (!toApply.isEmpty()) {
            processUpdateArray(toApply, updates.users, updates.chats, false);
        }
        storage.saveDiffParams(storage.lastSeqValue, storage.lastPtsValue, storage.lastDateValue, storage.lastQtsValue);
        if (needDifference) {
            getDifference();
        }
    }

    /**
     * The common pts an update advances; channel messages follow their channel's own pts.
     */
    private static int getUpdatePts(TLRPC.UpdateBase update) {
        return update instanceof TLRPC.UpdateNewChannelMessage ? 0 : update.pts;
    }

    private static int getUpdatePtsCount(TLRPC.UpdateBase update) {
        return update.pts_count;
    }

    private void queueUpdates(int type, TLRPC.ChannelKeyResult updates) {
        ArrayList<TLRPC.ChannelKeyResult> queue = updatesQueue.get(type);
        if (queue == null) {
            queue = new ArrayList<>();
            updatesQueue.put(type, queue);
        }
        queue.add(updates);
        if (updatesStartWaitTime.get(type) == null) {
            updatesStartWaitTime.put(type, System.currentTimeMillis());
        }
    }

    /**
     * Runs the updates held back while a difference was fetched (type 0 seq, 1 pts, 2 qts). State
     * 1 applies them in arrival order; the pts checks in processUpdates drop the ones the
     * difference already brought. Any other state drops the queue.
     */
    public void processUpdatesQueue(int type, int state) {
        ArrayList<TLRPC.ChannelKeyResult> queue = updatesQueue.get(type);
        updatesStartWaitTime.remove(type);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        updatesQueue.remove(type);
        if (state == 1) {
            for (int a = 0; a < queue.size(); a++) {
                processUpdates(queue.get(a), true);
            }
        }
    }

    /**
     * Advances the common update state by one reply that carried pts (and seq, date). A value of
     * -1 leaves that part alone. A pts that does not follow the stored one starts a difference.
     */
    public void processNewDifferenceParams(int seq, int pts, int date, int pts_count) {
        MessagesStorage storage = getMessagesStorage();
        if (pts != -1) {
            if (storage.lastPtsValue + pts_count == pts) {
                storage.lastPtsValue = pts;
                storage.saveDiffParams(storage.lastSeqValue, storage.lastPtsValue, storage.lastDateValue, storage.lastQtsValue);
            } else if (storage.lastPtsValue < pts) {
                getDifference();
            }
        }
        if (seq != -1 && seq > storage.lastSeqValue) {
            storage.lastSeqValue = seq;
            if (date != -1) {
                storage.lastDateValue = date;
            }
            storage.saveDiffParams(storage.lastSeqValue, storage.lastPtsValue, storage.lastDateValue, storage.lastQtsValue);
        }
    }

    public void processNewChannelDifferenceParams(int pts, int pts_count, int channelId) {
        Integer channelPts = channelsPts.get(channelId);
        if (channelPts == null) {
            channelPts = getMessagesStorage().getChannelPts(channelId);
        }
        if (channelPts + pts_count == pts || channelPts == 0) {
            channelsPts.put(channelId, pts);
            getMessagesStorage().saveChannelPts(channelId, pts);
        } else if (channelPts < pts) {
            getChannelDifference(channelId);
        }
    }

    private void getChannelDifference(int channelId) {
        // channel messages come through the common stream of the stand-in server; a gap is
        // filled by the common difference
        getDifference();
    }

    /**
     * Fetches what happened since the stored pts/date/qts. The first run of an account has no
     * state yet and asks for the current one instead.
     */
    public void getDifference() {
        MessagesStorage storage = getMessagesStorage();
        if (gettingDifference) {
            return;
        }
        gettingDifference = true;
        if (storage.lastPtsValue == 0 && storage.lastDateValue == 0) {
            loadCurrentState();
            return;
        }
        getConnectionsManager().setUpdating(true);
        TLRPC.GetDifferenceRequest req = new TLRPC.GetDifferenceRequest();
        req.pts = storage.lastPtsValue;
        req.date = storage.lastDateValue;
        req.qts = storage.lastQtsValue;
        FileLog.debug("start getDifference with date = " + storage.lastDateValue + " pts = " + storage.lastPtsValue + " seq = " + storage.lastSeqValue);
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null) {
                gettingDifference = false;
                getConnectionsManager().setUpdating(false);
                return;
            }
            final TLRPC.Updates res = (TLRPC.Updates) response;
            final HashMap<Integer, TLRPC.User> usersDict = new HashMap<>();
            final HashMap<Integer, TLRPC.Chat> chatsDict = new HashMap<>();
            for (int a = 0; a < res.users.size(); a++) {
                usersDict.put(res.users.get(a).id, res.users.get(a));
            }
            for (int a = 0; a < res.chats.size(); a++) {
                chatsDict.put(res.chats.get(a).id, res.chats.get(a));
            }
            final ArrayList<TLRPC.UpdateBase> msgUpdates = new ArrayList<>();
            final ArrayList<TLRPC.UpdateBase> listenAudioUpdates = new ArrayList<>();
            for (int a = 0; a < res.other_updates.size(); a++) {
                TLRPC.UpdateBase update = res.other_updates.get(a);
                if (update instanceof TLRPC.UpdateNewEncryptedMessage) {
                    msgUpdates.add(update);
                    res.other_updates.remove(a);
                    a--;
                } else if (update instanceof TLRPC.UpdateListenAudio) {
                    listenAudioUpdates.add(update);
                    res.other_updates.remove(a);
                    a--;
                }
            }
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(res.users, false);
                putChats(res.chats, false);
            });
            getMessagesStorage().getStorageQueue().postRunnable(new GetDifferenceTask(this, res, msgUpdates, listenAudioUpdates, usersDict, chatsDict));
            if (res instanceof TLRPC.DifferenceIntermediate) {
                // the rest comes with the next pass, once this one has been applied
                Utilities.stageQueue.postRunnable(() -> getMessagesStorage().getStorageQueue().postRunnable(() -> Utilities.stageQueue.postRunnable(() -> {
                    gettingDifference = false;
                    getDifference();
                })));
            }
        });
    }

    private void loadCurrentState() {
        TLRPC.GetStateRequest req = new TLRPC.GetStateRequest();
        getConnectionsManager().sendRequest(req, (response, error) -> Utilities.stageQueue.postRunnable(() -> {
            gettingDifference = false;
            if (error == null) {
                TLRPC.UpdatesStateShort res = (TLRPC.UpdatesStateShort) response;
                MessagesStorage storage = getMessagesStorage();
                storage.lastDateValue = res.date;
                storage.lastPtsValue = res.pts;
                storage.lastSeqValue = res.seq;
                storage.lastQtsValue = res.qts;
                storage.saveDiffParams(storage.lastSeqValue, storage.lastPtsValue, storage.lastDateValue, storage.lastQtsValue);
                for (int a = 0; a < 3; a++) {
                    processUpdatesQueue(a, 1);
                }
            }
        }));
    }

    private void putUsersAndChatsOnUi(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats) {
        getMessagesStorage().putUsersAndChats(users, chats, true, true);
        AndroidUtilities.runOnUIThread(() -> {
            putUsers(users, false);
            putChats(chats, false);
        });
    }

    /**
     * Applies updates already known to be in order: new messages go to storage and the dialogs,
     * read marks, deletions and user status are applied, incoming unread messages are handed to
     * the notifications.
     */
    public boolean processUpdateArray(ArrayList<TLRPC.UpdateBase> updates, ArrayList<TLRPC.User> usersArr, ArrayList<TLRPC.Chat> chatsArr, boolean fromGetDifference) {
        if (updates == null || updates.isEmpty()) {
            return false;
        }
        final HashMap<Integer, TLRPC.User> usersDict = new HashMap<>();
        if (usersArr != null) {
            for (int a = 0; a < usersArr.size(); a++) {
                usersDict.put(usersArr.get(a).id, usersArr.get(a));
            }
            putUsersAndChatsOnUi(usersArr, chatsArr);
        } else if (chatsArr != null) {
            putUsersAndChatsOnUi(null, chatsArr);
        }
        final HashMap<Long, ArrayList<MessageObject>> messagesByDialogs = new HashMap<>();
        final ArrayList<TLRPC.Message2> messagesArr = new ArrayList<>();
        final ArrayList<MessageObject> pushMessages = new ArrayList<>();
        final int selfId = getUserConfig().getClientUserId();
        for (int a = 0; a < updates.size(); a++) {
            TLRPC.UpdateBase baseUpdate = updates.get(a);
            if (baseUpdate instanceof TLRPC.UpdateNewMessage || baseUpdate instanceof TLRPC.UpdateNewChannelMessage) {
                TLRPC.Message2 message = baseUpdate instanceof TLRPC.UpdateNewMessage ? ((TLRPC.UpdateNewMessage) baseUpdate).message : ((TLRPC.UpdateNewChannelMessage) baseUpdate).message;
                if (message.from_id == selfId) {
                    message.out = true;
                }
                setDialogId(message);
                if (message.dialog_id == selfId) {
                    message.unread = false;
                    message.media_unread = false;
                    message.out = true;
                } else {
                    ConcurrentHashMap<Long, Integer> readMax = message.out ? dialogsReadOutboxMax : dialogsReadInboxMax;
                    Integer value = readMax.get(message.dialog_id);
                    if (value == null) {
                        value = getMessagesStorage().getDialogReadMax(message.out, message.dialog_id);
                        readMax.put(message.dialog_id, value);
                    }
                    message.unread = value < message.id;
                }
                messagesArr.add(message);
                MessageObject obj = new MessageObject(currentAccount, message, usersDict, createdDialogIds.contains(message.dialog_id));
                ArrayList<MessageObject> arr = messagesByDialogs.get(message.dialog_id);
                if (arr == null) {
                    arr = new ArrayList<>();
                    messagesByDialogs.put(message.dialog_id, arr);
                }
                arr.add(obj);
                if (!message.out && message.unread) {
                    pushMessages.add(obj);
                }
            } else if (baseUpdate instanceof TLRPC.UpdateEncryptedMessage) {
                // a secret chat's message: its text, once decrypted here, is a new message of the chat
                ArrayList<TLRPC.Message2> decrypted = getSecretChatHelper().decryptMessage(((TLRPC.UpdateEncryptedMessage) baseUpdate).message);
                for (int b = 0; decrypted != null && b < decrypted.size(); b++) {
                    TLRPC.Message2 message = decrypted.get(b);
                    messagesArr.add(message);
                    MessageObject obj = new MessageObject(currentAccount, message, usersDict, createdDialogIds.contains(message.dialog_id));
                    messagesByDialogs.computeIfAbsent(message.dialog_id, k -> new ArrayList<>()).add(obj);
                    pushMessages.add(obj);
                }
            } else if (baseUpdate instanceof TLRPC.UpdateEncryption) {
                TLRPC.EncryptedChat chat = ((TLRPC.UpdateEncryption) baseUpdate).chat;
                AndroidUtilities.runOnUIThread(() -> getSecretChatHelper().processUpdateEncryption(chat));
            } else if (baseUpdate instanceof TLRPC.UpdateNewEncryptedMessage) {
                TLRPC.UpdateNewEncryptedMessage update = (TLRPC.UpdateNewEncryptedMessage) baseUpdate;
                getMessagesStorage().getStorageQueue().postRunnable(() -> getMessagesStorage().updateMessageStateAndId(update.random_id, null, update.id, 0, false, 0));
            } else if (baseUpdate instanceof TLRPC.UpdateReadHistoryInbox && !(baseUpdate instanceof TLRPC.UpdateReadHistoryOutbox)) {
                TLRPC.UpdateReadHistoryInbox update = (TLRPC.UpdateReadHistoryInbox) baseUpdate;
                long dialogId = getDialogId(update.peer);
                Integer value = dialogsReadInboxMax.get(dialogId);
                dialogsReadInboxMax.put(dialogId, Math.max(value != null ? value : 0, update.max_id));
                getMessagesStorage().markDialogAsRead(dialogId, update.max_id);
                AndroidUtilities.runOnUIThread(() -> {
                    TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
                    if (dialog != null) {
                        dialog.read_inbox_max_id = Math.max(dialog.read_inbox_max_id, update.max_id);
                        dialog.unread_count = 0;
                    }
                    getNotificationCenter().postNotificationName(NotificationCenter.messagesRead, dialogId, update.max_id, false);
                    getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 256);
                });
            } else if (baseUpdate instanceof TLRPC.UpdateReadHistoryOutbox) {
                TLRPC.UpdateReadHistoryOutbox update = (TLRPC.UpdateReadHistoryOutbox) baseUpdate;
                long dialogId = getDialogId(update.peer);
                Integer value = dialogsReadOutboxMax.get(dialogId);
                dialogsReadOutboxMax.put(dialogId, Math.max(value != null ? value : 0, update.max_id));
                getMessagesStorage().markDialogOutboxRead(dialogId, update.max_id);
                AndroidUtilities.runOnUIThread(() -> {
                    TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
                    if (dialog != null) {
                        dialog.read_outbox_max_id = Math.max(dialog.read_outbox_max_id, update.max_id);
                    }
                    getNotificationCenter().postNotificationName(NotificationCenter.messagesRead, dialogId, update.max_id, true);
                    getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 256);
                });
            } else if (baseUpdate instanceof TLRPC.UpdateDeleteMessages) {
                TLRPC.UpdateDeleteMessages update = (TLRPC.UpdateDeleteMessages) baseUpdate;
                getMessagesStorage().markMessagesAsDeleted(update.messages, 0);
                AndroidUtilities.runOnUIThread(() -> {
                    HashSet<Long> dialogIds = reloadDialogsOfDeleted(update.messages);
                    // an unread message before the last one, which this device may not hold, is counted by the server
                    for (TLRPC.Dialog2 dialog : allDialogs) {
                        if (dialog.unread_count > 0 && update.messages.stream().anyMatch(id -> id > dialog.read_inbox_max_id && id < dialog.top_message)) {
                            dialogIds.add(dialog.id);
                        }
                    }
                    loadServerDialogs(dialogIds);
                    getNotificationCenter().postNotificationName(NotificationCenter.messagesDeleted, update.messages, 0);
                });
            } else if (baseUpdate instanceof org.welnovel.tgnet.TlTypes.RichUrlPtsUpdate) {
                applyRichUrl(((org.welnovel.tgnet.TlTypes.RichUrlPtsUpdate) baseUpdate).rich_url);
            } else if (baseUpdate instanceof TLRPC.UpdatePhoneCall) {
                TLRPC.TLRPCCallRequest call = ((TLRPC.UpdatePhoneCall) baseUpdate).call;
                AndroidUtilities.runOnUIThread(() -> org.welnovel.messenger.voip.VoIPService.onIncomingCall(currentAccount, call));
            } else if (baseUpdate instanceof TLRPC.UpdateUserStatus) {
                TLRPC.UpdateUserStatus update = (TLRPC.UpdateUserStatus) baseUpdate;
                AndroidUtilities.runOnUIThread(() -> {
                    TLRPC.User user = getUser(update.user_id);
                    if (user != null && update.status instanceof TLRPC.UserStatus) {
                        user.status = (TLRPC.UserStatus) update.status;
                    }
                    getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 4);
                });
            } else if (baseUpdate instanceof ApiTypes.PeerTtlPeriod) {
                ApiTypes.PeerTtlPeriod update = (ApiTypes.PeerTtlPeriod) baseUpdate;
                long dialogId = getDialogId(update.peer);
                AndroidUtilities.runOnUIThread(() -> applyDialogTimer(dialogId, update.ttl_period));
            } else {
                FileLog.debug("unhandled update " + baseUpdate);
            }
        }
        if (!messagesArr.isEmpty()) {
            getMessagesStorage().getStorageQueue().postRunnable(() -> getMessagesStorage().putMessages(messagesArr, true, false, false, getDownloadController().getAutodownloadMask()));
            AndroidUtilities.runOnUIThread(() -> {
                for (HashMap.Entry<Long, ArrayList<MessageObject>> entry : messagesByDialogs.entrySet()) {
                    updateInterfaceWithMessages(entry.getKey(), entry.getValue());
                }
            });
            if (!pushMessages.isEmpty()) {
                getMessagesStorage().getStorageQueue().postRunnable(new PushMessagesTask(this, pushMessages));
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ main screen

    /** The main screen's orientation, which its pages lay out by. */
    public boolean isLandscape;
    /** Set by a flow that wants the main screen back on its first tab; taken on its next resume. */
    public boolean openFirstTabOnResume;
    /** Set by a flow that wants the main screen to show the QR-code guide on its next resume. */
    public boolean showQrDialogOnResume;
    /** Whether the mini-program center offers its search (the chat list's pull-down). */
    public boolean showMiniProgramEntrance = true;
    /** Whether the app keeps its foreground notification while signed in (a main setting). */
    public boolean foregroundServiceEnabled;
    /** The wallet's receive code, and the wallet itself, follow the channel config. */
    public boolean collectionEnabled;
    /** The app channel's config (wallet, red packets) as the server last gave it; null before it came. */
    public org.welnovel.tgnet.ApiTypes.AppChannelConfig serverConfig;
    /** Red packets in chats and super groups (and the whitelists that allow them anyway); the guaranteed trade in chats. */
    public boolean redpacketChatEnabled;
    public boolean redpacketChatWhitelisted;
    public boolean redpacketSuperGroupEnabled;
    public boolean redpacketSuperGroupWhitelisted;
    public boolean tradingEnabled;
    public boolean hideWallet;
    /** A channel without the wallet has no pay password either; the pay settings show it off. */
    public boolean walletPasswordDisabled;
    /** The stories this account knows of. */
    public final org.welnovel.ui.Stories.StoriesController storiesController;

    public org.welnovel.ui.Stories.StoriesController getStoriesController() {
        return storiesController;
    }

    /** Dialogs the user hid from the chat list. */
    public final HashSet<Long> hiddenDialogIds = new HashSet<>();

    /** Ads (by their ad info's id) the user hid from the chat list. */
    public final HashSet<String> hiddenAdIds = new HashSet<>();

    /** The friends recommended above the chat list (RecommendFriendFragment's request fills them). */
    public final ArrayList<ApiTypes.FriendInfo> recommendFriends = new ArrayList<>();

    /** The chat list's roomier rows ("optimizationMode" in the main settings). */
    public boolean isOptimizationMode() {
        return mainSettings.getBoolean("optimizationMode", false);
    }

    /** The instance of the account shown now. */
    public static MessagesController getMainInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    /** Reads the stored channel config and settings into the fields the screens check. */
    public void loadConfig() {
        SharedPreferences preferences = org.welnovel.messenger.config.AppConfig3.Companion.getInstance(currentAccount).getPreferences();
        collectionEnabled = preferences.getBoolean("hasDigitalWallet", false);
        hideWallet = !collectionEnabled;
        walletPasswordDisabled = hideWallet;
        redpacketChatEnabled = redpacketSuperGroupEnabled = preferences.getBoolean("hasRedpacket", false);
        tradingEnabled = collectionEnabled;
        foregroundServiceEnabled = mainSettings.getBoolean("foregroundService", false);
        hiddenDialogIds.clear();
        for (String id : mainSettings.getStringSet("hiddenDialogs", new HashSet<>())) {
            hiddenDialogIds.add(Long.parseLong(id));
        }
    }

    /** The host names the app links to (official site, help pages). */
    public void loadMainConfig() {
        getConnectionsManager().sendRequest(new org.welnovel.tgnet.ApiTypes.GetHostConfig(), (response, error) -> {
            if (response instanceof org.welnovel.tgnet.ApiTypes.HostConfig) {
                org.welnovel.tgnet.ApiTypes.HostConfig config = (org.welnovel.tgnet.ApiTypes.HostConfig) response;
                org.welnovel.messenger.config.AppConfig2 appConfig = org.welnovel.messenger.config.AppConfig2.Companion.getInstance(currentAccount);
                appConfig.setOfficialHost(config.official_host);
                appConfig.setQaUrl(config.qa_url);
            }
        });
    }

    /** Whether this app's channel has the wallet and red packets; the main screen follows it. */
    public void loadWalletConfig() {
        org.welnovel.tgnet.ApiTypes.ClientInfo req = new org.welnovel.tgnet.ApiTypes.ClientInfo();
        Context context = AppContextHolder.getContext();
        req.channel = context.getPackageName();
        try {
            req.version = context.getPackageManager().getPackageInfo(req.channel, 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            req.version = "";
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof org.welnovel.tgnet.ApiTypes.AppChannelConfig)) {
                return;
            }
            org.welnovel.tgnet.ApiTypes.AppChannelConfig config = (org.welnovel.tgnet.ApiTypes.AppChannelConfig) response;
            org.welnovel.messenger.config.AppConfig3.Companion.getInstance(currentAccount).getPreferences().edit()
                    .putBoolean("hasDigitalWallet", config.hasDigitalWallet)
                    .putBoolean("hasRedpacket", config.hasRedpacket)
                    .putBoolean("rpm_enabled", config.rpmEnabled)
                    .putBoolean("chan_rpm_enabled", config.chanRpmEnabled)
                    .putBoolean("rpm_enabled_v2", config.rpmEnabledV2)
                    .putBoolean("chan_rpm_enabled_v2", config.chanRpmEnabledV2)
                    .apply();
            AndroidUtilities.runOnUIThread(() -> {
                serverConfig = config;
                loadConfig();
                getNotificationCenter().postNotificationName(NotificationCenter.discoverConfigUpdated);
            });
        });
    }

    /** The wallet's web3 mode is offered when the server's URL config has its page. */
    public boolean isWeb3Enabled() {
        return configUrl("web3_url").length() > 0;
    }

    /** A web address from the server's URL config ("" when there is none). */
    public String configUrl(String key) {
        try {
            return new org.json.JSONObject(org.welnovel.messenger.config.AppConfig.INSTANCE.getConfigUrls()).optString(key, "");
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    /** The game tab and the game group (CreateGroupIntroFragment's card) show when the server's config has a game center. */
    public void loadGameConfig() {
        mainSettings.edit().putBoolean("enableGameCenter", configUrl("gamecenter_url").length() > 0).apply();
        getUserConfig().gameGroupEnabled = configUrl("gamecenter_url").length() > 0;
        getUserConfig().saveConfig();
        getNotificationCenter().postNotificationName(NotificationCenter.userConfigChanged);
    }

    /**
     * Which discovery features the settings may switch: the ones this app has, the web ones only
     * when the server's config gives their page.
     */
    public void loadDiscoverySettings() {
        mainSettings.edit()
                .putBoolean("canEditUserMoment", true)
                .putBoolean("canEditNearbyPeople", true)
                .putBoolean("canEditBotMall", true)
                .putBoolean("canEditSticker", true)
                .putBoolean("canEditApplet", true)
                .putBoolean("canEditGameCenter", configUrl("discovery_page_gamecenter_url").length() > 0)
                .putBoolean("canEditLiveStreaming", configUrl("live_streaming_url").length() > 0)
                .putBoolean("canEditMarket", configUrl("apply_market_url").length() > 0)
                .apply();
        getNotificationCenter().postNotificationName(NotificationCenter.discoverySettingsChanged);
        // Which of them the account has switched on is kept by the server (DiscoverySettingActivity sends them).
        getConnectionsManager().sendRequest(new TLRPC.TL_getDiscoverySettings(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_discoverySettings_layer1431)) {
                return;
            }
            TLRPC.TL_discoverySettings_layer1431 settings = (TLRPC.TL_discoverySettings_layer1431) response;
            AndroidUtilities.runOnUIThread(() -> {
                mainSettings.edit()
                        .putBoolean("showUserMoment", settings.show_user_moment)
                        .putBoolean("showGameCenter", settings.show_game_center)
                        .putBoolean("showNearbyPeople", settings.show_nearby_people)
                        .putBoolean("showApplet", settings.show_applet)
                        .putBoolean("showBotMall", settings.show_bot_mall)
                        .putBoolean("showSticker", settings.show_sticker)
                        .putBoolean("showMarket", settings.show_market)
                        .putBoolean("showLiveStreaming", settings.show_live_streaming)
                        .apply();
                getNotificationCenter().postNotificationName(NotificationCenter.discoverySettingsChanged);
            });
        });
    }

    /** The wallet tab shows for an account whose channel has the wallet. */
    public boolean hasPtWallet() {
        return !hideWallet;
    }

    /** Whether a feature is open to this account (a main setting the server's config can close). */
    public boolean checkFeatureAllowed(String feature, org.welnovel.ui.ActionBar.BaseFragment fragment) {
        return mainSettings.getBoolean("feature_" + feature, true);
    }

    /** How often the anti-fraud reminder shows; the callback gets the server's SystemNotification. */
    public void loadFraudReminderConfig(org.welnovel.ui.components.NotificationCallback callback) {
        getConnectionsManager().sendRequest(new org.welnovel.tgnet.ApiTypes.SystemNotificationRequest(), (response, error) -> {
            if (response != null) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(response));
            }
        });
    }

    public void setReminderInterval(long interval) {
        mainSettings.edit().putLong("fraudReminderInterval", interval).apply();
    }

    public long getLastReminderTime() {
        return mainSettings.getLong("fraudReminderLastTime", 0);
    }

    public void setLastReminderTime(long time) {
        mainSettings.edit().putLong("fraudReminderLastTime", time).apply();
    }

    /** Updates are waiting for a gap to be filled. */
    public boolean hasPendingSync() {
        return updatesQueue.size() > 0;
    }

    public void syncPendingData() {
        getDifference();
    }

    /** Hides a dialog from the chat list (or shows it again), kept in the main settings. */
    public void setDialogHidden(long dialogId, boolean hide, boolean notify, boolean save) {
        if (hide) {
            hiddenDialogIds.add(dialogId);
        } else {
            hiddenDialogIds.remove(dialogId);
        }
        if (save) {
            HashSet<String> ids = new HashSet<>();
            for (Long id : hiddenDialogIds) {
                ids.add(String.valueOf(id));
            }
            mainSettings.edit().putStringSet("hiddenDialogs", ids).apply();
        }
        if (notify) {
            getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        }
    }

    // ------------------------------------------------------------------ account

    /**
     * Brings an account's data up to date at start: the stored update state and dialogs first,
     * then what the server has since.
     */
    public void refresh(boolean fromStart) {
        getMessagesStorage().loadDiffParams();
        loadDialogs(0, 100, true);
        getDifference();
    }

    /**
     * Keeps the push token and registers it for every signed-in account.
     */
    public static void registerPushToken(String token, int type) {
        if (token == null || token.length() == 0) {
            return;
        }
        SharedPreferences preferences = AppContextHolder.getContext().getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        preferences.edit().putString("pushToken", token).putInt("pushType", type).apply();
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            UserConfig userConfig = UserConfig.getInstance(a);
            if (!userConfig.isClientActivated()) {
                continue;
            }
            TLRPC.RegisterDeviceRequest req = new TLRPC.RegisterDeviceRequest();
            req.token_type = type;
            req.token = token;
            ConnectionsManager.getInstance(a).sendRequest(req, (response, error) -> {
                if (error != null) {
                    FileLog.error("registerPushToken " + error.text);
                }
            });
        }
    }

    // ------------------------------------------------------------------ login

    /**
     * Asks the server for an account's password salts: the current one and a new one for a new
     * password. The callback gets the PasswordSaltInfo or the TL_error, on the UI thread.
     */
    public void requestAccountCheck(int guid, String account, int type, NotificationCallback callback) {
        ApiTypes.GetPasswordRequest req = new ApiTypes.GetPasswordRequest();
        req.account = account;
        req.type = type;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response)), 8);
        if (guid != 0) {
            getConnectionsManager().bindRequestToGuid(reqId, guid);
        }
    }

    /** A new password's salt and hash, with the new salt the server gave for the account. */
    private void newPasswordSettings(String account, String password, TLRPC.PasswordInputSettings settings, Runnable onReady, NotificationCallback onError) {
        requestAccountCheck(0, account, account.contains("@") ? 3 : 1, res -> {
            if (!(res[0] instanceof ApiTypes.PasswordSaltInfo)) {
                onError.onResult(res[0]);
                return;
            }
            settings.new_salt = ((ApiTypes.PasswordSaltInfo) res[0]).newSalt;
            settings.new_password_hash = ConnectionsManager.passwordHash(settings.new_salt, password);
            settings.hint = "";
            settings.email = "";
            onReady.run();
        });
    }

    /**
     * Creates the account of a phone number or e-mail address (account) with the code sent to it
     * and a password. The callback gets the AuthResult or the TL_error, on the UI thread.
     */
    public void signUp(String account, String codeHash, String code, String firstName, String lastName, String password, NotificationCallback callback) {
        ApiTypes.EmailSetupRequest req = new ApiTypes.EmailSetupRequest();
        req.email = account;
        req.email_code_hash = codeHash;
        req.email_code = code;
        if (firstName != null) {
            req.first_name = firstName;
        }
        if (lastName != null) {
            req.last_name = lastName;
        }
        newPasswordSettings(account, password, req.new_settings, () -> getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response)), 8), callback);
    }

    /**
     * Loads the account's login settings (whether a login password is set, the bound e-mail). The
     * callback gets the ApiTypes.PasswordSettings or the TL_error, on the UI thread.
     */
    public void loadBindInfo(int guid, NotificationCallback callback) {
        int reqId = getConnectionsManager().sendRequest(new ApiTypes.PasswordSettingsEmpty(), (response, error) ->
                AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response)), 8);
        if (guid != 0) {
            getConnectionsManager().bindRequestToGuid(reqId, guid);
        }
    }

    /**
     * Binds the Google account of a sign-in ID token to the signed-in account (bind false: unbinds
     * it). The callback gets TL_boolTrue or the TL_error, on the UI thread.
     */
    public void bindGoogleToken(String token, boolean bind, NotificationCallback callback) {
        ApiTypes.BindGoogleTokenRequest req = new ApiTypes.BindGoogleTokenRequest();
        req.token = token == null ? "" : token;
        req.bind = bind;
        getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response)), 8);
    }

    /**
     * The signed-in account's password salts (the current one and a new one), asked for by its
     * phone number. The callback gets the PasswordSaltInfo or
     * the TL_error, on the UI thread.
     */
    public void loadPasswordSalt(int guid, NotificationCallback callback) {
        TLRPC.User self = getUserConfig().getCurrentUser();
        String account = self != null && self.phone != null ? self.phone : "";
        requestAccountCheck(guid, account, account.contains("@") ? 3 : 1, callback);
    }

    /**
     * Sets the signed-in account's login password: the old one (checked by the server when a
     * password is set) and the new one, hashed with the salts of info. The callback gets TL_boolTrue
     * or the TL_error, on the UI thread.
     */
    public void setLoginPassword(ApiTypes.PasswordSaltInfo info, String oldPassword, String newPassword, NotificationCallback callback) {
        if (info == null) {
            loadPasswordSalt(0, res -> {
                if (res[0] instanceof ApiTypes.PasswordSaltInfo) {
                    setLoginPassword((ApiTypes.PasswordSaltInfo) res[0], oldPassword, newPassword, callback);
                } else {
                    callback.onResult(res[0]);
                }
            });
            return;
        }
        ApiTypes.UpdatePasswordSettings req = new ApiTypes.UpdatePasswordSettings();
        req.newSetting = new ApiTypes.PasswordInputSettings();
        req.newSetting.newSalt = info.newSalt;
        req.newSetting.newPasswordHash = ConnectionsManager.passwordHash(info.newSalt, newPassword);
        if (!TextUtils.isEmpty(oldPassword) && info.currentSalt != null && info.currentSalt.length > 0) {
            req.newSetting.oldPasswordHash = ConnectionsManager.passwordHash(info.currentSalt, oldPassword);
        }
        getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response)), 8);
    }

    /**
     * Sets a new password for the account with the code sent to it. The callback gets OkResult or
     * the TL_error, on the UI thread.
     */
    public void resetPassword(String account, String code, String codeHash, String password, NotificationCallback callback) {
        ApiTypes.PasswordSettingsByCodeRequest req = new ApiTypes.PasswordSettingsByCodeRequest();
        req.forEmail = account.contains("@");
        req.phone_code = code;
        req.phone_code_hash = codeHash;
        newPasswordSettings(account, password, req.new_settings, () -> getConnectionsManager().sendRequest(req, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response)), 8), callback);
    }

    /**
     * Asks for the code that resets a forgotten password, sent to a phone number (type 2) or an
     * e-mail address (type 3), with the captcha token and answer when the server asked for one.
     * The callback gets the reply (the code sent, a captcha, or the TL_error) and the request, on
     * the UI thread.
     */
    public void requestPasswordReset(int type, String account, String captchaToken, String captchaAnswer, NotificationCallback callback) {
        TLRPC.CaptchaAnswer answer = null;
        if (!TextUtils.isEmpty(captchaToken)) {
            answer = new TLRPC.CaptchaAnswer();
            answer.data = captchaAnswer;
        } else {
            captchaToken = null;
        }
        TlObject request;
        if (type == 3) {
            TlTypes.SendEmailCodeRequest req = new TlTypes.SendEmailCodeRequest();
            req.email = account;
            req.captcha_token = captchaToken;
            req.captcha_answer = answer;
            request = req;
        } else {
            TlTypes.SendCodeRequest req = new TlTypes.SendCodeRequest();
            req.phone_number = account;
            req.captcha_token = captchaToken;
            req.captcha_answer = answer;
            request = req;
        }
        getConnectionsManager().sendRequest(request, (response, error) ->
                AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response, request)), 8);
    }

    /** The text a custom status shows: its title, else its emoji. */
    public String getStatusText(ApiTypes.EmojiStatusItem status) {
        return !TextUtils.isEmpty(status.title) ? status.title : status.emoji;
    }

    /**
     * Removes the signed-in user's profile photo on the server (photo: which one; null is the
     * current one, the only kind the server removes), then from the cached user.
     */
    public void deleteUserPhoto(TLRPC.Photo photo) {
        getConnectionsManager().sendRequest(new TLRPC.DeleteProfilePhotoRequest(), (response, error) -> {
            if (error != null || !(response instanceof TLRPC.User)) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                TLRPC.User self = getUser(getUserConfig().getClientUserId());
                if (self != null) {
                    self.photo = ((TLRPC.User) response).photo;
                }
                getUserConfig().saveConfig(true);
                getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 2);
            });
        });
    }

    /**
     * Signs the account out: the server is told to end the session (ApiTypes.EmptyAuthRequest), then
     * on this device the session is dropped with its key and the slot emptied; the launch activity
     * then moves to another signed-in account or the login screen.
     */
    public void performLogout(boolean byUser) {
        getConnectionsManager().sendRequest(new ApiTypes.EmptyAuthRequest(), (response, error) -> {
        });
        getConnectionsManager().cleanup();
        getUserConfig().setCurrentUser(null);
        // the next account signed in on this slot loads its dialogs from the first page
        for (int folderId = -1; folderId <= 1; folderId++) {
            Arrays.fill(getUserConfig().getDialogLoadOffsets(folderId), 0);
        }
        getUserConfig().saveConfig(true);
        users.clear();
        usersByUsernames.clear();
        chats.clear();
        fullChats.clear();
        encryptedChats.clear();
        encryptedChatsLoaded = false;
        blockedUsers.clear();
        // the account's contacts, dialogs and messages go with it, from memory and from the slot's storage
        ContactsController.getInstance(currentAccount).reset();
        getMessagesStorage().clearDialogs();
        getMessagesStorage().putContacts(new ArrayList<>(), true);
        // and so do its mutes, auto-delete time, privacy switches, stories and added sticker sets
        notificationsSettings.edit().clear().apply();
        getUserConfig().setAutoDeleteMinutes(0);
        org.welnovel.messenger.config.PrivacyConfig.getInstance(currentAccount).reset();
        storiesController.reset();
        getMediaDataController().reorderStickerSets(new ArrayList<>());
        for (Long dialogId : dialogsDict.keySet()) {
            getNotificationsController().removeNotificationsForDialog(dialogId);
        }
        allDialogs.clear();
        dialogsDict.clear();
        dialogMessage.clear();
        dialogGroupMessages.clear();
        dialogsReadInboxMax.clear();
        dialogsReadOutboxMax.clear();
        dialogsEndReached.clear();
        serverDialogsEndReached.clear();
        sortDialogs();
        getGlobalNotificationCenter().postNotificationName(NotificationCenter.ACCOUNT_LOGIN_CHANGED, currentAccount);
    }

    /** The account signed in with an e-mail address (no phone): the two-step screens verify by e-mail then. */
    public static boolean isEmailLogin;
    /** Binding or changing a phone number is offered (account security). */
    public static boolean phoneBindingEnabled = true;
    /** The phone number rows of the privacy screen are shown. */
    public static boolean phoneFeaturesEnabled = true;
    /** The chat text size in sp; the chat settings keep it in AppConfig ("fons_size"), where it starts from. */
    public static int fontSize = AppContextHolder.getContext() != null
            ? org.welnovel.messenger.config.AppConfig.INSTANCE.getPreferences().getInt("fons_size", 16) : 16;
    /** The host of the app's own links (group QR codes, shared profiles); a setting points it at this machine. */
    public static String linkHost = System.getProperty("messenger.link.host", "localhost");

    /** Takes the link host from the account's config when it gives an official web host (no scheme, no trailing slash). */
    public static void updateLinkHost(int account) {
        String host = org.welnovel.messenger.config.AppConfig2.Companion.getInstance(account).getOfficialHost();
        host = host == null ? "" : host.replaceFirst("^[a-zA-Z]+://", "");
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        if (!host.isEmpty()) {
            linkHost = host;
        }
    }

    /** The theme choices shown by the chat settings: the dark theme picked by hand, night mode by the clock. */
    public boolean darkThemeSelected;
    public boolean autoNightMode;

    /** Sends the request and hands its answer (or null on an error) to the callback on the UI thread. */
    @SuppressWarnings("unchecked")
    public <T> int sendRequest(TlObject request, org.welnovel.ui.components.ResultCallback<T> callback) {
        return getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            T result = null;
            if (error == null) {
                try {
                    result = (T) response;
                } catch (ClassCastException ignored) {
                }
            }
            callback.onResult(result);
        }));
    }

    /**
     * Searches groups and channels by name, username or id. lastChannelId 0 asks for the first page,
     * else for the page after that group. The groups found are kept, then the callback hears (key,
     * lastChannelId, the peers found) on the UI thread; the list is empty when nothing (more) was found.
     */
    public int searchGroups(String key, int lastChannelId, NotificationCallback callback) {
        ApiTypes.ChannelKeyRequest req = new ApiTypes.ChannelKeyRequest();
        req.key = key;
        req.lastChannelId = lastChannelId;
        return getConnectionsManager().sendRequest(req, (response, error) -> {
            TLRPC.ChannelKeyResult result = response instanceof TLRPC.ChannelKeyResult ? (TLRPC.ChannelKeyResult) response : null;
            ArrayList<TLRPC.Peer> peers = new ArrayList<>();
            if (result != null && result.updates != null && !result.updates.isEmpty() && result.updates.get(0) instanceof ApiTypes.PeersList) {
                peers.addAll(((ApiTypes.PeersList) result.updates.get(0)).peers);
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (result != null) {
                    putUsers(result.users, false);
                    putChats(result.chats, false);
                }
                callback.onResult(key, lastChannelId, peers);
            });
        });
    }

    /**
     * Reports the user's place and asks for the groups near it. The groups are kept, then
     * nearbyGroupsLoaded is posted with the reply (an UpdateList whose first update lists the groups
     * with their distance), or with the error.
     */
    public int loadNearbyGroups(android.location.Location location) {
        ApiTypes.GeoPointRequest req = new ApiTypes.GeoPointRequest();
        TLRPC.TL_inputGeoPoint point = new TLRPC.TL_inputGeoPoint();
        point.lat = location.getLatitude();
        point._long = location.getLongitude();
        req.inputGeoPoint = point;
        return getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.ChannelKeyResult) {
                putUsers(((TLRPC.ChannelKeyResult) response).users, false);
                putChats(((TLRPC.ChannelKeyResult) response).chats, false);
            }
            getNotificationCenter().postNotificationName(NotificationCenter.nearbyGroupsLoaded, response != null ? response : error);
        }));
    }

    /** The lists of the user's groups by type (FilterRequest.type), their requests in flight, and which lists a screen watches. */
    private final SparseArray<ArrayList<TLRPC.Chat>> groupLists = new SparseArray<>();
    private final android.util.SparseIntArray groupListRequests = new android.util.SparseIntArray();
    private final SparseBooleanArray watchedChatLists = new SparseBooleanArray();
    /** Set when a list of groups came in; the groups screen redraws its rows on resume. */
    public boolean groupsChanged;

    /** Loads the user's groups of this type (once, or again when force), keeps the chats and posts groupListRefresh. */
    public void loadGroups(int type, boolean force) {
        if (groupListRequests.get(type) != 0 || !force && groupLists.get(type) != null) {
            return;
        }
        ApiTypes.FilterRequest req = new ApiTypes.FilterRequest();
        req.type = type;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            groupListRequests.delete(type);
            if (error == null && response instanceof TLRPC.BotInfoFactory) {
                ArrayList<TLRPC.Chat> chats = ((TLRPC.BotInfoFactory) response).chats;
                putChats(chats, false);
                groupLists.put(type, chats);
                groupsChanged = true;
                getNotificationCenter().postNotificationName(NotificationCenter.groupListRefresh);
                if (watchedChatLists.get(type)) {
                    getNotificationCenter().postNotificationName(NotificationCenter.chatListChanged);
                }
            }
        }));
        groupListRequests.put(type, reqId);
    }

    /** Forgets the loaded list of this type, so the next loadGroups asks again. */
    public void resetLoadedGroups(int type) {
        groupLists.remove(type);
        groupsChanged = false;
    }

    /** Cancels the list request of this type still in flight. */
    public void clearGroupsRequest(int type) {
        int reqId = groupListRequests.get(type);
        if (reqId != 0) {
            getConnectionsManager().cancelRequest(reqId, true);
            groupListRequests.delete(type);
        }
    }

    /** A screen shows the list of this type: a new list of it posts chatListChanged as well. */
    public void setChatListType(int type, boolean watch) {
        watchedChatLists.put(type, watch);
    }

    /** Forgets the list of this type (resetLoadedGroups) before it is loaded again. */
    public void resetDialogs(int type) {
        resetLoadedGroups(type);
    }

    /** Drops the list request of this type in flight (clearGroupsRequest) before it is loaded again. */
    public void resetChats(int type) {
        clearGroupsRequest(type);
    }

    /** The queue the contact lists are read on (the phone book's). */
    public DispatchQueue getContactsQueue() {
        return Utilities.phoneBookQueue;
    }

    /** The user's contacts with their users (a contact whose user is not known is left out). */
    public HashMap<TLRPC.ContactItem, TLRPC.User> getContactUsers() {
        HashMap<TLRPC.ContactItem, TLRPC.User> result = new HashMap<>();
        for (TLRPC.ContactItem item : new ArrayList<>(ContactsController.getInstance(currentAccount).contactUserList)) {
            TLRPC.User user = getUser(item.user_id);
            if (user != null) {
                result.put(item, user);
            }
        }
        return result;
    }

    /** The statuses on offer to everybody (in the user's language), loaded by loadDefaultStatuses. */
    public static ApiTypes.StatusList globalStatusList;
    /** The user's own statuses, loaded by loadUserStatuses. */
    public ApiTypes.StatusList statusList;

    /** Loads the statuses on offer to everybody; statusAdded tells the screens. */
    public void loadDefaultStatuses() {
        getConnectionsManager().sendRequest(new ApiTypes.LangCodeRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && response instanceof ApiTypes.StatusList) {
                globalStatusList = (ApiTypes.StatusList) response;
                getNotificationCenter().postNotificationName(NotificationCenter.statusAdded);
            }
        }));
    }

    /** Loads the user's own statuses; statusAdded tells the screens. */
    public void loadUserStatuses() {
        getConnectionsManager().sendRequest(new ApiTypes.EmptyRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && response instanceof ApiTypes.StatusList) {
                statusList = (ApiTypes.StatusList) response;
                getNotificationCenter().postNotificationName(NotificationCenter.statusAdded);
            }
        }));
    }

    /** Loads the user's current status onto the cached user; statusUpdated tells the screens. */
    public void loadCurrentStatus() {
        getConnectionsManager().sendRequest(new ApiTypes.StatusQuery(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && response instanceof TLRPC.MessageStatus) {
                TLRPC.User self = getUser(getUserConfig().getClientUserId());
                if (self != null) {
                    self.status = (TLRPC.MessageStatus) response;
                }
                getNotificationCenter().postNotificationName(NotificationCenter.statusUpdated);
            }
        }));
    }

    /**
     * Sets the user's status (null clears it), also on the moments when sync; the callback gets
     * the answer or the TL_error on the UI thread. An error is shown over the fragment when one is given.
     */
    public void updateOnlineStatus(ApiTypes.EmojiStatusItem status, org.welnovel.ui.ActionBar.BaseFragment fragment, boolean sync, NotificationCallback callback) {
        ApiTypes.StatusUpdate req = new ApiTypes.StatusUpdate();
        req.status = status;
        req.sync2Moment = sync;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null && fragment != null) {
                org.welnovel.ui.components.AlertDialogHelper.processError(currentAccount, error, fragment, req);
            }
            callback.onResult(error != null ? error : response);
        }));
    }

    /** Deletes one of the user's own statuses; statusDeleted tells the screens, the callback gets the answer or the TL_error. */
    public void deleteStatus(int id, org.welnovel.ui.ActionBar.BaseFragment fragment, NotificationCallback callback) {
        ApiTypes.StatusFlagged req = new ApiTypes.StatusFlagged();
        req.id = id;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && statusList != null && statusList.statuses != null) {
                for (int a = 0; a < statusList.statuses.size(); a++) {
                    if (statusList.statuses.get(a).id == id) {
                        statusList.statuses.remove(a);
                        break;
                    }
                }
                getNotificationCenter().postNotificationName(NotificationCenter.statusDeleted);
            } else if (error != null && fragment != null) {
                org.welnovel.ui.components.AlertDialogHelper.processError(currentAccount, error, fragment, req);
            }
            callback.onResult(error != null ? error : response);
        }));
    }

    /**
     * Saves one of the user's own statuses under id (a new one under the next free id); deleteStatus
     * deletes one. Once saved, the cached list holds it and statusEdited tells the screens; the
     * callback gets the answer or the TL_error on the UI thread.
     */
    public void editOnlineStatus(int id, ApiTypes.EmojiStatusItem status, NotificationCallback callback) {
        ApiTypes.StatusFlagged req = new ApiTypes.StatusFlagged();
        req.id = id;
        req.status = status;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                ApiTypes.StatusList list = id < 0 ? globalStatusList : statusList;
                if (list != null) {
                    if (list.statuses == null) {
                        list.statuses = new ArrayList<>();
                    }
                    int index = 0;
                    while (index < list.statuses.size() && list.statuses.get(index).id != id) {
                        index++;
                    }
                    if (index < list.statuses.size()) {
                        list.statuses.set(index, status);
                    } else {
                        list.statuses.add(status);
                    }
                }
                getNotificationCenter().postNotificationName(NotificationCenter.statusEdited);
            }
            callback.onResult(error != null ? error : response);
        }));
    }

    /** The name a status is shown with. */
    public String getStatusTitle(TLRPC.MessageStatus status) {
        return status == null || status.title == null ? "" : status.title;
    }

    /** Whether status changes of others are no longer announced (NotificationsController.isStatusNotifyClosed reads it). */
    public void setStatusNotifyClosed(boolean closed) {
        mainSettings.edit().putBoolean("statusNotifyClosed", closed).apply();
        getNotificationCenter().postNotificationName(NotificationCenter.statusUpdated);
    }

    /** Whether the account is a phone one: the bind, change and reset types 0, 2, 4 and 6 (AccountInfoActivity) send to a phone. */
    private static boolean isPhoneCodeType(int type) {
        return type == 0 || type == 2 || type == 4 || type == 6;
    }

    /**
     * Sends a code to the phone or e-mail the bind/reset screen names (captcha token and answer
     * when the server asked for one). The callback gets the answer (a sent code, a captcha or the
     * TL_error) and the request, on the UI thread.
     */
    public void sendVerifyCode(int type, String account, String captchaToken, String captchaAnswer, NotificationCallback callback) {
        TLRPC.CaptchaAnswer answer = null;
        if (!TextUtils.isEmpty(captchaToken)) {
            answer = new TLRPC.CaptchaAnswer();
            answer.data = captchaAnswer;
        }
        TlObject req;
        if (isPhoneCodeType(type)) {
            TlTypes.SendCodeRequest request = new TlTypes.SendCodeRequest();
            request.phone_number = account;
            request.api_id = BuildInfo.LEGACY_BUILD_CODE;
            request.api_hash = BuildInfo.CHECKSUM_A;
            request.captcha_token = answer != null ? captchaToken : null;
            request.captcha_answer = answer;
            req = request;
        } else {
            TlTypes.SendEmailCodeRequest request = new TlTypes.SendEmailCodeRequest();
            request.email = account;
            request.api_id = BuildInfo.LEGACY_BUILD_CODE;
            request.api_hash = BuildInfo.CHECKSUM_A;
            request.for_other = true;
            request.captcha_token = captchaToken;
            request.captcha_answer = answer;
            req = request;
        }
        final TlObject request = req;
        getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> callback.onResult(error != null ? error : response, request)));
    }

    /**
     * Checks a code sent for a password reset without changing the password; the callback gets a
     * TL_auth_sentCodeSuccess when the code is right, else the TL_error, on the UI thread.
     */
    public void checkVerifyCode(String account, String code, String codeHash, org.welnovel.ui.ActionBar.BaseFragment fragment, NotificationCallback callback) {
        TlObject req;
        if (account != null && account.contains("@")) {
            ApiTypes.EmailCodeSettingRequest request = new ApiTypes.EmailCodeSettingRequest();
            request.email = account;
            request.code = code;
            request.codeHash = codeHash == null ? "" : codeHash;
            request.code_check_only = true;
            req = request;
        } else {
            ApiTypes.PhoneCodeSettingRequest request = new ApiTypes.PhoneCodeSettingRequest();
            request.phone = account;
            request.code = code;
            request.codeHash = codeHash == null ? "" : codeHash;
            request.code_check_only = true;
            req = request;
        }
        final TlObject request = req;
        getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null && fragment != null) {
                org.welnovel.ui.components.AlertDialogHelper.processError(currentAccount, error, fragment, request);
            }
            callback.onResult(error != null ? error : new TLRPC.TL_auth_sentCodeSuccess());
        }));
    }

    /**
     * Binds the phone (the answer is the user with it) or the e-mail (a TL_auth_sentCodeSuccess
     * once the code is accepted) with the code sent to it; the callback gets that or the
     * TL_error, on the UI thread.
     */
    public void bindPhoneOrEmail(int type, String account, String code, String codeHash, org.welnovel.ui.ActionBar.BaseFragment fragment, NotificationCallback callback) {
        TlObject req;
        if (isPhoneCodeType(type)) {
            TLRPC.BindPhoneRequest request = new TLRPC.BindPhoneRequest();
            request.phone_number = account;
            request.phone_code_hash = codeHash == null ? "" : codeHash;
            request.phone_code = code;
            req = request;
        } else {
            ApiTypes.EmailVerifyRequest request = new ApiTypes.EmailVerifyRequest();
            request.email = account;
            request.emailCodeHash = codeHash == null ? "" : codeHash;
            request.emailCode = code;
            request.forOther = true;
            req = request;
        }
        final TlObject request = req;
        getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null && fragment != null) {
                org.welnovel.ui.components.AlertDialogHelper.processError(currentAccount, error, fragment, request);
            }
            callback.onResult(error != null ? error : response instanceof TLRPC.User ? response : new TLRPC.TL_auth_sentCodeSuccess());
        }));
    }

    /** Callback of checkStatusNotifyEnabled. */
    public interface BooleanCallback {
        void run(boolean value);
    }

    /**
     * Asks whether the server announces changes of the user's own status; the answer is kept on
     * UserConfig and handed to the callback (false on an error), on the UI thread.
     */
    public void checkStatusNotifyEnabled(BooleanCallback callback) {
        getConnectionsManager().sendRequest(new ApiTypes.StatusRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            boolean enabled = error == null && response instanceof TLRPC.NotifySettingsBase && ((TLRPC.NotifySettingsBase) response).notifyWhenPersonlizedStatus;
            getUserConfig().statusNotifyEnabled = enabled;
            callback.run(enabled);
        }));
    }

    /** deleteDialog by its parameters; forOtherSide goes with the request as its revoke flag. */
    public void deleteDialog(DeleteDialogParam param) {
        if (param.getOnlyLocale()) {
            deleteDialog(param.getDialogId(), 2, param.getMaxId(), 0, false);
        } else {
            deleteDialog(param.getDialogId(), param.getOnlyHistory(), param.getMaxId(), 0, param.getForOtherSide());
        }
    }

    /**
     * Sets the auto-delete time (seconds, 0 = off) of a dialog here (applyDialogTimer) and on the
     * server (PeerPeriod), which tells the other user of a private chat.
     */
    public void setDialogTimer(long dialogId, int seconds) {
        applyDialogTimer(dialogId, seconds);
        int lowerId = (int) dialogId;
        if (lowerId != 0) {
            ApiTypes.PeerPeriod req = new ApiTypes.PeerPeriod();
            req.peer = getInputPeer(lowerId);
            req.period = seconds;
            getConnectionsManager().sendRequest(req, (response, error) -> {
            });
        }
    }

    /**
     * The auto-delete time of a dialog as this device knows it (set here or told by the server): the
     * dialog's ttl_period and, for a user's dialog, the cached full user's; the list and profile are told.
     */
    void applyDialogTimer(long dialogId, int seconds) {
        TLRPC.Dialog2 dialog = dialogsDict.get(dialogId);
        if (dialog != null) {
            dialog.ttl_period = seconds;
        }
        int lowerId = (int) dialogId;
        if (lowerId > 0 && (dialogId >> 32) == 0) {
            TLRPC.UserFull full = fullUsers.get(lowerId);
            if (full != null) {
                full.ttl_period = seconds;
                getNotificationCenter().postNotificationName(NotificationCenter.userFullInfoDidLoad, lowerId, full);
            }
        }
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** The profile of the user closed: its full record is loaded afresh the next time. */
    public void unsubscribeUser(int userId) {
        loadedFullUsers.remove(Integer.valueOf(userId));
    }

    /**
     * The user's participant record in the group, from the group's member list kept here; the
     * delegate gets it (with the user), or an error when the user is not among the known members.
     */
    public void loadChatParticipant(TLRPC.Chat chat, TLRPC.User user, org.welnovel.tgnet.RequestDelegate delegate) {
        TLRPC.ChatFull full = chat != null ? getChatFull(chat.id) : null;
        if (full != null && full.participants != null && user != null) {
            for (TLRPC.ChatParticipant p : full.participants.participants) {
                if (p.user_id == user.id) {
                    TLRPC.ChannelParticipantResult res = new TLRPC.ChannelParticipantResult();
                    res.participant = new TLRPC.ChannelParticipant();
                    res.participant.user_id = p.user_id;
                    res.participant.inviter_id = p.inviter_id;
                    res.participant.date = p.date;
                    res.users.add(user);
                    delegate.run(res, null);
                    return;
                }
            }
        }
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = 400;
        error.text = "USER_NOT_PARTICIPANT";
        delegate.run(null, error);
    }

    // ------------------------------------------------------------------ chat screen extras

    /** The emoji the user put among the favourites (EmojiStore reads it). */
    public static java.util.Set<String> favEmojis = new HashSet<>();
    /** Voice messages offer voice to text (VoiceToTextController); on unless the settings say otherwise. */
    public boolean voiceToTextEnabled = true;

    /**
     * The anti-fraud notice the server has for a chat (type 0: a private chat, 1: a group, 2: a
     * transfer to the user); target is the chat's InputPeer or the user's InputUser. The callback
     * gets the FraudAlert (FraudAlertEmpty: none).
     */
    public void getFraudAlert(int type, TlObject target, NotificationCallback callback) {
        ApiTypes.PeerWithType req = new ApiTypes.PeerWithType();
        if (target instanceof TLRPC.InputUser) {
            TLRPC.InputPeer peer = new TLRPC.InputPeer();
            peer.user_id = ((TLRPC.InputUser) target).user_id;
            peer.access_hash = ((TLRPC.InputUser) target).access_hash;
            req.peer = peer;
        } else {
            req.peer = (TLRPC.InputPeer) target;
        }
        req.type = type;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof ApiTypes.FraudAlert) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(response));
            }
        });
    }

    /** Closes an anti-fraud notice for this user (of the group chat, or of a private chat when null); the callback gets the closed alert. */
    public void closeFraudAlert(int alertId, TLRPC.Chat chat, NotificationCallback callback) {
        ApiTypes.PeerWithId req = new ApiTypes.PeerWithId();
        req.peer = chat != null ? getInputPeer(-chat.id) : new TLRPC.InputPeerEmpty();
        req.id = alertId;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof ApiTypes.FraudAlert) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(response));
            }
        });
    }
}
