package org.welnovel.messenger;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.components.AlertDialogHelper;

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

    public LocationHelper getLocationHelper() {
        return LocationHelper.getInstance(currentAccount);
    }

    public org.welnovel.messenger.query.MediaDataController getMediaDataController() {
        return org.welnovel.messenger.query.MediaDataController.getInstance(currentAccount);
    }

    public StatsController getStatsController() {
        return StatsController.getInstance(currentAccount);
    }

    public DispatchQueue getQueue() {
        return getMessagesStorage().getStorageQueue();
    }

    /** A chat, a user or a chat participant as the device keeps them (run on the storage queue). */
    public TLRPC.Chat loadChat(int chatId) {
        return getMessagesStorage().getChatSync(chatId);
    }

    public TLRPC.User loadUser(int userId) {
        return getMessagesStorage().getUserSync(userId);
    }

    /** Participants are kept in memory only (MessagesController), none on disk. */
    public TLRPC.ChatParticipant loadChatParticipant(int id) {
        return getMessagesController().getChatParticipant(id);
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
    int getNewMessageId() {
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
        if (originalPath != null && sentMessage.media != null && sentMessage.media.document != null) {
            getMessagesStorage().putSentFile(originalPath, sentMessage.media.document, 1);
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
                    // Callers name a sent message by the local id it had before the server's.
                    if (group.messageObjects.get(b).getId() == id || group.messageObjects.get(b).messageOwner.local_id == id) {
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
        // a secret chat's dialog (the chat id in the high word): the message is to its other user, encrypted
        TLRPC.EncryptedChat encryptedChat = (int) peer == 0 ? getMessagesController().getEncryptedChat((int) (peer >> 32)) : null;
        if (encryptedChat != null) {
            newMsg.to_id = getMessagesController().getPeer(encryptedChat.user_id);
            showNewMessage(newMsg);
            getMessagesController().getSecretChatHelper().sendMessage(newMsg, encryptedChat);
            return;
        }
        MessageObject newMsgObj = showNewMessage(newMsg);

        TLRPC.SendRequest req = new TLRPC.SendRequest();
        req.peer = getMessagesController().getInputPeer((int) peer);
        req.message = message;
        req.random_id = newMsg.random_id;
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

    /**
     * Sends a user as a contact card (id, phone and name) to a dialog.
     */
    public void sendContact(TLRPC.User user, long peer, MessageObject replyToMsg, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params) {
        if (user == null || peer == 0) {
            return;
        }
        TLRPC.TL_messageMediaContact media = new TLRPC.TL_messageMediaContact();
        media.user_id = user.id;
        media.phone_number = user.phone != null ? user.phone : "";
        media.first_name = user.first_name != null ? user.first_name : "";
        media.last_name = user.last_name != null ? user.last_name : "";
        TLRPC.Message2 newMsg = createMessage(peer, replyToMsg);
        newMsg.message = "";
        newMsg.media = media;
        newMsg.flags |= 0x200;
        newMsg.reply_markup = replyMarkup;
        newMsg.params = params;
        MessageObject newMsgObj = showNewMessage(newMsg);

        TLRPC.SendContactRequest req = new TLRPC.SendContactRequest();
        req.peer = getMessagesController().getInputPeer((int) peer);
        req.random_id = newMsg.random_id;
        req.reply_to_msg_id = newMsg.reply_to_msg_id;
        req.user_id = media.user_id;
        req.phone_number = media.phone_number;
        req.first_name = media.first_name;
        req.last_name = media.last_name;
        performSendMessageRequest(req, newMsgObj, null);
    }

    /**
     * Sends a place (picked in the place picker: its name, address and point) to a dialog.
     */
    public void sendVenue(String title, String address, double lat, double lng, long peer, MessageObject replyToMsg) {
        if (peer == 0) {
            return;
        }
        TLRPC.TL_messageMediaVenue media = new TLRPC.TL_messageMediaVenue();
        media.geo = new TLRPC.TL_geoPoint();
        media.geo.lat = lat;
        media.geo._long = lng;
        media.title = title != null ? title : "";
        media.address = address != null ? address : "";
        TLRPC.Message2 newMsg = createMessage(peer, replyToMsg);
        newMsg.message = "";
        newMsg.media = media;
        newMsg.flags |= 0x200;
        MessageObject newMsgObj = showNewMessage(newMsg);

        TLRPC.SendVenueRequest req = new TLRPC.SendVenueRequest();
        req.peer = getMessagesController().getInputPeer((int) peer);
        req.random_id = newMsg.random_id;
        req.reply_to_msg_id = newMsg.reply_to_msg_id;
        req.geo = media.geo;
        req.title = media.title;
        req.address = media.address;
        performSendMessageRequest(req, newMsgObj, null);
    }

    private TLRPC.Message2 createMessage(long peer, MessageObject replyToMsg) {
        TLRPC.Message2 newMsg = new TLRPC.TL_message();
        newMsg.local_id = newMsg.id = getNewMessageId();
        newMsg.out = true;
        newMsg.unread = true;
        if (peer < 0 && ChatObject.isBroadcast(getMessagesController().getChat((int) -peer))) {
            // a channel's post is the channel's own, with no sender (as the server keeps it)
            newMsg.post = true;
        } else {
            newMsg.from_id = getUserConfig().getClientUserId();
        }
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
        ArrayList<MessageObject> messageObjects = new ArrayList<>();
        messageObjects.add(newMsgObj);
        ArrayList<TLRPC.Message2> messages = new ArrayList<>();
        messages.add(newMsg);
        getMessagesStorage().putMessages(messages, false, true, false, 0);
        getMessagesController().updateInterfaceWithMessages(newMsg.dialog_id, messageObjects);
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        return newMsgObj;
    }

    private void performSendMessageRequest(TlObject req, MessageObject msgObj, String originalPath) {
        TLRPC.Message2 newMsg = msgObj.messageOwner;
        sendingMessages.put(newMsg.id, newMsg);
        getConnectionsManager().sendRequest(req, new MediaSendCallback(this, newMsg, req, msgObj, originalPath), new QuickAckCallback(this, newMsg), 0);
    }

    // ------------------------------------------------------------------ media

    /**
     * Sends a voice message recorded into a local file.
     */
    public void sendVoice(String path, int duration, long peer, MessageObject replyToMsg) {
        TLRPC.Document document = new TLRPC.TL_document();
        document.mime_type = "audio/mp4";
        document.size = (int) new File(path).length();
        document.date = getConnectionsManager().getCurrentTime();
        TLRPC.TL_documentAttributeAudio attribute = new TLRPC.TL_documentAttributeAudio();
        attribute.voice = true;
        attribute.duration = duration;
        document.attributes.add(attribute);
        sendDocument(document, null, path, peer, replyToMsg, null, null, 0);
    }

    /**
     * Sends a local file as a document; the document describes it (mime type, attributes) and
     * path is where it is read from.
     */
    public void sendDocument(TLRPC.Document document, String url, String path, long peer, MessageObject replyToMsg, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params, int ttl) {
        if (document == null || path == null || peer == 0) {
            return;
        }
        if (FileLoader.getDocumentFileName(document).length() == 0) {
            TLRPC.DocumentAttributeFilename fileName = new TLRPC.DocumentAttributeFilename();
            fileName.file_name = new File(path).getName();
            document.attributes.add(fileName);
        }
        TLRPC.MessageMedia media = new TLRPC.MessageMediaDocument();
        media.document = document;
        media.ttl_seconds = ttl;
        sendMedia(media, document.caption, path, false, document.mime_type, document.attributes, peer, replyToMsg, replyMarkup, params);
    }

    /**
     * Sends a photo taken from a local file (its largest size's place is the file to send).
     */
    public void sendPhoto(TLRPC.PhotoFull photo, String url, long peer, MessageObject replyToMsg, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params, int ttl) {
        if (photo == null || photo.sizes.isEmpty() || peer == 0) {
            return;
        }
        String path = null;
        if (path == null) {
            path = FileLoader.getPathToAttach(photo.sizes.get(photo.sizes.size() - 1), true).getAbsolutePath();
        }
        TLRPC.MessageMedia media = new TLRPC.TL_messageMediaPhoto();
        media.photo = photo;
        media.ttl_seconds = ttl;
        sendMedia(media, photo.caption, path, true, "image/jpeg", new ArrayList<>(), peer, replyToMsg, replyMarkup, params);
    }

    /**
     * Reads a picture file into a photo with one size, its bitmap scaled to at most 1280 pixels
     * and saved as a JPEG in the cache directory.
     */
    public TLRPC.PhotoFull loadPhoto(String path, Uri uri) {
        Bitmap bitmap = ImageLoader.loadBitmap(path, uri, 1280, 1280, true);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        TLRPC.PhotoFull photo = new TLRPC.TL_photo();
        photo.date = getConnectionsManager().getCurrentTime();
        TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
        size.type = "x";
        size.w = bitmap.getWidth();
        size.h = bitmap.getHeight();
        size.location = new TLRPC.TL_fileLocation();
        size.location.volume_id = Integer.MIN_VALUE;
        size.location.local_id = getNewMessageId();
        File file = FileLoader.getPathToAttach(size, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 87, out);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
        size.size = (int) file.length();
        photo.sizes.add(size);
        return photo;
    }

    /**
     * Sends a sticker of a set: the server already holds its document, so it goes by its id, with no upload.
     */
    public void sendSticker(TLRPC.Document document, long peer, MessageObject replyToMsg) {
        if (document == null || peer == 0) {
            return;
        }
        TLRPC.Message2 newMsg = createMessage(peer, replyToMsg);
        newMsg.message = "";
        newMsg.media = new TLRPC.MessageMediaDocument();
        newMsg.media.document = document;
        newMsg.flags |= 0x200;
        MessageObject newMsgObj = showNewMessage(newMsg);

        TLRPC.SendMediaRequest req = new TLRPC.SendMediaRequest();
        req.peer = getMessagesController().getInputPeer((int) peer);
        req.random_id = newMsg.random_id;
        req.reply_to_msg_id = newMsg.reply_to_msg_id;
        req.document = new TLRPC.InputDocument();
        req.document.id = document.id;
        req.document.access_hash = document.access_hash;
        performSendMessageRequest(req, newMsgObj, null);
    }

    /**
     * Sends photos and videos picked in the gallery, one message each: a video is readied off the
     * UI thread (ThumbSendTask), an original goes as a file, a photo shows at once and goes when
     * it has been read; with groupMode several photos go as one album.
     */
    public void sendMessages(ArrayList<ImageLocation> photos, long peer, MessageObject replyToMsg, TLRPC.ReplyMarkup replyMarkup, boolean groupMode, boolean original) {
        if (photos == null) {
            return;
        }
        MessageGroup album = null;
        for (int a = 0; a < photos.size(); a++) {
            ImageLocation info = photos.get(a);
            if (info.isVideo) {
                Utilities.globalQueue.postRunnable(new ThumbSendTask(this, info, peer, replyToMsg));
            } else if (original && !info.overSizeLimit) {
                TLRPC.Document document = new TLRPC.TL_document();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(info.path));
                document.mime_type = mime != null ? mime : "application/octet-stream";
                document.size = (int) new File(info.path).length();
                document.caption = info.caption;
                sendDocument(document, info.url, info.path, peer, replyToMsg, replyMarkup, null, info.ttl);
            } else {
                MessageGroup group = album;
                if (group == null) {
                    group = new MessageGroup();
                    group.dialogId = peer;
                    group.account = currentAccount;
                    if (groupMode && photos.size() > 1) {
                        group.type = 4;
                        group.groupId = getNextRandomId();
                        album = group;
                        ArrayList<MessageGroup> groups = new ArrayList<>();
                        groups.add(group);
                        groupedMessagesMap.put("group_" + group.groupId, groups);
                    }
                }
                TLRPC.Message2 newMsg = createMessage(peer, replyToMsg);
                newMsg.message = info.caption != null ? info.caption : "";
                newMsg.media = new TLRPC.TL_messageMediaPhoto();
                newMsg.media.photo = new TLRPC.TL_photo();
                newMsg.media.ttl_seconds = info.ttl;
                newMsg.flags |= 0x200;
                newMsg.attachPath = info.path;
                newMsg.grouped_id = group.groupId;
                newMsg.params = new HashMap<>();
                newMsg.reply_markup = replyMarkup;
                MessageObject newMsgObj = showNewMessage(newMsg);
                group.messageObjects.add(newMsgObj);
                group.loadingTask = new PhotoLoadRunnable(this, group, new File(info.path), newMsgObj, info.path);
                Utilities.globalQueue.postRunnable(group.loadingTask);
            }
        }
        if (album != null) {
            AndroidUtilities.runOnUIThread(new GroupSendRunnable(this, album.groupId));
        }
    }

    /**
     * The message of a group at the index goes: the group's photo read last is uploaded for it,
     * then the message is sent. A message on its way or sent already is left alone.
     */
    void sendGroupItem(MessageGroup group, int index) {
        MessageObject messageObject = group.messageObjects.get(index);
        if (messageObject.getId() > 0 || isSendingMessage(messageObject.getId()) || group.location == null) {
            return;
        }
        uploadMedia(messageObject, FileLoader.getPathToAttach(group.location, true).getAbsolutePath(), true, "image/jpeg", new ArrayList<>(), null);
    }

    /**
     * A photo of a group that is not an album was read: its messages go.
     */
    static void processNextGroup(SendMessagesHelper helper, MessageGroup group) {
        for (int a = 0; a < group.messageObjects.size(); a++) {
            helper.sendGroupItem(group, a);
        }
    }

    /**
     * A group has all its messages: with add it stays among the groups whose messages are on
     * their way (processSentMessage takes each sent one off), else it is dropped; with check it
     * is dropped once none of its messages is left to go.
     */
    void finishGroup(MessageGroup group, boolean add, boolean check) {
        ArrayList<MessageGroup> groups = groupedMessagesMap.get("group_" + group.groupId);
        if (groups == null) {
            return;
        }
        boolean done = true;
        for (int a = 0; a < group.messageObjects.size(); a++) {
            if (group.messageObjects.get(a).getId() <= 0) {
                done = false;
            }
        }
        if (!add || check && done) {
            groups.remove(group);
            if (groups.isEmpty()) {
                groupedMessagesMap.remove("group_" + group.groupId);
            }
        }
    }

    private void sendMedia(TLRPC.MessageMedia media, String caption, String path, boolean isPhoto, String mimeType, ArrayList<TLRPC.DocumentAttribute> attributes, long peer, MessageObject replyToMsg, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params) {
        TLRPC.Message2 newMsg = createMessage(peer, replyToMsg);
        newMsg.message = caption != null ? caption : "";
        newMsg.media = media;
        newMsg.flags |= 0x200;
        newMsg.attachPath = path;
        newMsg.media_unread = true;
        newMsg.reply_markup = replyMarkup;
        MessageObject newMsgObj = showNewMessage(newMsg);
        uploadMedia(newMsgObj, path, isPhoto, mimeType, attributes, params != null ? params.get("originalPath") : null);
    }

    /**
     * Uploads the file of a shown message, then sends the message with it; a failed upload marks
     * the message as not sent. The original path (else the file's) names the file once it is sent.
     */
    private void uploadMedia(MessageObject newMsgObj, String path, boolean isPhoto, String mimeType, ArrayList<TLRPC.DocumentAttribute> attributes, String originalPath) {
        TLRPC.Message2 newMsg = newMsgObj.messageOwner;
        long peer = newMsg.dialog_id;
        sendingMessages.put(newMsg.id, newMsg);
        FileLoader.getInstance(currentAccount).uploadFile(path, (inputFile, error) -> {
            if (inputFile == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    getMessagesStorage().markMessageAsSendError(newMsg);
                    newMsg.send_state = 2;
                    getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, newMsg.id);
                    removeFromSendingMessages(newMsg.id);
                });
                return;
            }
            TLRPC.SendMediaRequest req = new TLRPC.SendMediaRequest();
            req.peer = getMessagesController().getInputPeer((int) peer);
            req.message = newMsg.message;
            req.random_id = newMsg.random_id;
            req.reply_to_msg_id = newMsg.reply_to_msg_id;
            req.file = inputFile;
            req.photo = isPhoto;
            req.mime_type = mimeType;
            req.attributes = attributes;
            req.grouped_id = newMsg.grouped_id;
            performSendMessageRequest(req, newMsgObj, originalPath != null ? originalPath : path);
        });
    }

    /**
     * Forwards messages to a dialog; the server makes the copies, which come back as updates.
     */
    public void forwardMessages(ArrayList<MessageObject> messages, long peer) {
        if (messages == null || messages.isEmpty() || peer == 0) {
            return;
        }
        TLRPC.ForwardMessagesRequest req = new TLRPC.ForwardMessagesRequest();
        req.from_peer = getMessagesController().getInputPeer((int) messages.get(0).getDialogId());
        req.to_peer = getMessagesController().getInputPeer((int) peer);
        for (int a = 0; a < messages.size(); a++) {
            MessageObject messageObject = messages.get(a);
            if (messageObject.getId() <= 0) {
                continue;
            }
            req.id.add(messageObject.getId());
            req.random_id.add(getNextRandomId());
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error == null) {
                getMessagesController().processUpdates((TLRPC.ChannelKeyResult) response, false);
            } else {
                AndroidUtilities.runOnUIThread(() -> AlertDialogHelper.processError(currentAccount, error, null, req, getMessagesController().getPeer((int) peer)));
            }
        });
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
                // a secret chat's message goes encrypted (or waits for the chat's key)
                TLRPC.EncryptedChat encryptedChat = (int) message.dialog_id == 0 ? getMessagesController().getEncryptedChat((int) (message.dialog_id >> 32)) : null;
                if (encryptedChat != null) {
                    getMessagesController().getSecretChatHelper().sendMessage(message, encryptedChat);
                    continue;
                }
                TLRPC.SendRequest req = new TLRPC.SendRequest();
                req.peer = getMessagesController().getInputPeer((int) message.dialog_id);
                req.message = message.message;
                req.random_id = message.random_id;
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
        public Uri uri;
        public ArrayList<TLRPC.MessageEntity> entities;
        public Object videoEditedInfo;
        /** An original picked to go as a file that is too large for that (over 25 MB): it goes as a photo. */
        public boolean overSizeLimit;
    }

    // ------------------------------------------------------------------ chat screen extras

    /** Keeps a voice message's voice-to-text state (0 not shown as text, 1 converting, 2 shown) and text on the message and on the device. */
    public void updateMessageText(MessageObject messageObject, int state, String text) {
        messageObject.messageOwner.convert_state = state;
        messageObject.messageOwner.converted_string = text;
        if (state == 2) {
            messageObject.setConvertedText(text);
        } else {
            messageObject.textLayout = null;
            messageObject.textBlocks = null;
        }
        getMessagesStorage().requestVoiceToText(messageObject, state, text);
    }

    /** Keeps on the device that a voice message was played. */
    public void markMessageAudioPlayed(MessageObject messageObject) {
        messageObject.messageOwner.audio_played = 1;
        getMessagesStorage().requestVoiceToText(messageObject, messageObject.messageOwner.convert_state, messageObject.messageOwner.converted_string);
    }

    /**
     * Sends a game a bot offered: the wire carries no game media, so it goes as its title with
     * the bot's keyboard (its play button).
     */
    public void sendGame(TLRPC.Game game, long peer, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params) {
        if (game == null || peer == 0) {
            return;
        }
        sendMessage(game.title != null ? game.title : game.short_name, peer, null, null, false, null, replyMarkup, params);
    }
}
