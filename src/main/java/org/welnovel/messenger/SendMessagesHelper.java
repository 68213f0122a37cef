package org.welnovel.messenger;

import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

/**
 * Sends messages of one account: the message is shown and stored at once with a local (negative)
 * id and send_state 1, and the server's reply gives it its real id (MediaSendCallback and the
 * runnables after it).
 */
public class SendMessagesHelper {

    private static final SendMessagesHelper[] Instance = new SendMessagesHelper[5];

    public final int currentAccount;
    public final String logTag = "SendMessagesHelper";
    private final SecureRandom random = new SecureRandom();
    private final HashMap<Integer, TLRPC.Message2> sendingMessages = new HashMap<>();
    public final HashMap<String, ArrayList<MessageGroup>> groupedMessagesMap = new HashMap<>();

    public static SendMessagesHelper getInstance(int num) {
        SendMessagesHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SendMessagesHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SendMessagesHelper(num);
                }
            }
        }
        return localInstance;
    }

    public static SendMessagesHelper getHelperForAccount(int num) {
        return getInstance(num);
    }

    public SendMessagesHelper(int num) {
        currentAccount = num;
    }

    public SendMessagesHelper getCurrentHelper() {
        return this;
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public StatsController getStatsController() {
        return StatsController.getInstance(currentAccount);
    }

    public DispatchQueue getQueue() {
        return getMessagesStorage().getStorageQueue();
    }

    /**
     * Trims the text and drops its empty lines at the start and end; a text of only spaces gives
     * an empty string.
     */
    public static String prepareText(String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }

    /**
     * The next local id: local ids are negative and count down, kept across restarts.
     */
    private int getNewMessageId() {
        SharedPreferences preferences = getMessagesController().mainSettings;
        synchronized (this) {
            int id = preferences.getInt("lastSendMessageId", -210000) - 1;
            preferences.edit().putInt("lastSendMessageId", id).apply();
            return id;
        }
    }

    private long getNextRandomId() {
        long value = 0;
        while (value == 0) {
            value = random.nextLong();
        }
        return value;
    }

    public boolean isSendingMessage(int id) {
        return sendingMessages.containsKey(id);
    }

    public void removeFromSendingMessages(int id) {
        sendingMessages.remove(id);
    }

    /**
     * A sent message whose media was uploaded from a local file keeps pointing at that file, so it
     * is not loaded again.
     */
    public void updateMediaPaths(MessageObject newMsgObj, TLRPC.Message2 sentMessage, String originalPath, boolean post) {
        TLRPC.Message2 newMsg = newMsgObj.messageOwner;
        if (sentMessage == null) {
            return;
        }
        if (newMsg.attachPath != null && newMsg.attachPath.length() > 0 && sentMessage.media != null && sentMessage.media.document != null) {
            sentMessage.attachPath = newMsg.attachPath;
        }
        if (sentMessage.media != null && newMsg.media != null) {
            newMsg.media = sentMessage.media;
        }
    }

    /**
     * A sent message has left the sending set: the next queued item of its media group, if any,
     * goes out.
     */
    public void processSentMessage(int id) {
        for (ArrayList<MessageGroup> groups : groupedMessagesMap.values()) {
            for (int a = 0; a < groups.size(); a++) {
                MessageGroup group = groups.get(a);
                for (int b = 0; b < group.messageObjects.size(); b++) {
                    if (group.messageObjects.get(b).getId() == id) {
                        group.messageObjects.remove(b);
                        if (group.messageObjects.isEmpty()) {
                            groups.remove(a);
                        }
                        return;
                    }
                }
            }
        }
    }

    public void stopVideoService(String path) {
        getNotificationCenter().postNotificationName(NotificationCenter.videoStopRequested, path);
    }

    public void markAudioListened(MessageObject messageObject) {
        messageObject.messageOwner.media_unread = false;
        getMessagesStorage().markMessageContentAsRead(messageObject.getDialogId(), messageObject.getId());
    }

    // ------------------------------------------------------------------ text

    public void sendMessage(String text, long peer) {
        new TextSendRunnable(this, text, peer).run();
    }

    public void sendLink(String url, long peer) {
        sendMessage(url, peer, null, null, true, null, null, null);
    }

    /**
     * Sends a text message to a dialog (user id, or negated chat id).
     */
    public void sendMessage(String message, long peer, MessageObject replyToMsg, TLRPC.WebPage webPage, boolean searchLinks, ArrayList<TLRPC.MessageEntity> entities, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params) {
        if (message == null || peer == 0) {
            return;
        }
        TLRPC.Message2 newMsg = createMessage(peer, replyToMsg);
        newMsg.message = message;
        newMsg.media = new TLRPC.TL_messageMediaEmpty();
        if (entities != null && !entities.isEmpty()) {
            newMsg.entities = entities;
            newMsg.flags |= 0x80;
        }
        newMsg.reply_markup = replyMarkup;
        newMsg.params = params;
        MessageObject newMsgObj = showNewMessage(newMsg);

        TLRPC.SendRequest req = new TLRPC.SendRequest();
        req.peer = getMessagesController().getInputPeer((int) peer);
        req.message = message;
        req.random_id = newMsg.random_id;
        req.no_webpage = !searchLinks || webPage == null;
        if (replyToMsg != null) {
            req.reply_to_msg_id = replyToMsg.getId();
            req.flags |= 1;
        }
        if (entities != null && !entities.isEmpty()) {
            req.entities = entities;
            req.flags |= 8;
        }
        performSendMessageRequest(req, newMsgObj, null);
    }

    private TLRPC.Message2 createMessage(long peer, MessageObject replyToMsg) {
        TLRPC.Message2 newMsg = new TLRPC.TL_message();
        newMsg.local_id = newMsg.id = getNewMessageId();
        newMsg.out = true;
        newMsg.unread = true;
        newMsg.from_id = getUserConfig().getClientUserId();
        newMsg.date = getConnectionsManager().getCurrentTime();
        newMsg.random_id = getNextRandomId();
        newMsg.dialog_id = peer;
        newMsg.to_id = getMessagesController().getPeer((int) peer);
        newMsg.send_state = 1;
        if (replyToMsg != null) {
            newMsg.reply_to_msg_id = replyToMsg.getId();
            newMsg.flags |= 8;
        }
        return newMsg;
    }

    private MessageObject showNewMessage(TLRPC.Message2 newMsg) {
        MessageObject newMsgObj = new MessageObject(currentAccount, newMsg, true);
        ArrayList<MessageObject> objArr = new ArrayList<>();
        objArr.add(newMsgObj);
        ArrayList<TLRPC.Message2> arr = new ArrayList<>();
        arr.add(newMsg);
        getMessagesStorage().putMessages(arr, false, true, false, 0);
        getMessagesController().updateInterfaceWithMessages(newMsg.dialog_id, objArr);
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        return newMsgObj;
    }

    private void performSendMessageRequest(TlObject req, MessageObject msgObj, String originalPath) {
        TLRPC.Message2 newMsg = msgObj.messageOwner;
        sendingMessages.put(newMsg.id, newMsg);
        getConnectionsManager().sendRequest(req, new MediaSendCallback(this, newMsg, req, msgObj, originalPath), new QuickAckCallback(this, newMsg), 0);
    }

    /**
     * Sends again the messages that were still waiting when the app stopped; their local ids and
     * random ids stay, so the server does not take a repeat twice.
     */
    public void resendPending() {
        getMessagesStorage().getUnsentMessages(1000, (messages, users, chats) -> AndroidUtilities.runOnUIThread(() -> {
            getMessagesController().putUsers(users, true);
            getMessagesController().putChats(chats, true);
            for (int a = 0; a < messages.size(); a++) {
                TLRPC.Message2 message = messages.get(a);
                MessageObject messageObject = new MessageObject(currentAccount, message, false);
                if (!MessageObject.isMediaEmpty(message) || message.message == null) {
                    getMessagesStorage().markMessageAsSendError(message);
                    message.send_state = 2;
                    getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, message.id);
                    continue;
                }
                TLRPC.SendRequest req = new TLRPC.SendRequest();
                req.peer = getMessagesController().getInputPeer((int) message.dialog_id);
                req.message = message.message;
                req.random_id = message.random_id;
                req.no_webpage = true;
                if (message.reply_to_msg_id != 0) {
                    req.reply_to_msg_id = message.reply_to_msg_id;
                    req.flags |= 1;
                }
                performSendMessageRequest(req, messageObject, null);
            }
        }));
    }

    /**
     * Where a photo or file to send comes from, and how it is sent.
     */
    public static class ImageLocation {
        public String path;
        public String thumbPath;
        public String caption;
        public String url;
        public int ttl;
        public boolean isVideo;
        public WebDocument webLocation;
        public String key;
        public ArrayList<TLRPC.MessageEntity> entities;
        public Object videoEditedInfo;
    }
}
