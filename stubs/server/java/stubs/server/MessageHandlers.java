package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ByteStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: dialogs, messages, the update stream and files. Every user has
 * a box with their own copy of each message (ids count per box), their dialogs, and an update log
 * whose pts get-difference answers from; a new message goes into the sender's and the receiver's
 * box and is pushed to the receiver's live connections. Uploaded files are kept beside the state
 * file and read back in parts. Voice messages an operator puts in the state file ({@link Voice})
 * are sent into their chats when the stand-in starts.
 */
final class MessageHandlers {

    /** The tables of this part in {@link Store}: TL objects are kept as base64 of their bytes. */
    static class Data {
        public Map<Integer, Box> boxes = new TreeMap<>();
        /** The copies of each message: global id to (user id to message id in that user's box). */
        public Map<Long, Map<Integer, Integer>> copies = new TreeMap<>();
        public long nextGlobalId = 1;
        public long nextFileId = 1;
        /** Voice messages an operator puts in the state file, each sent into its chat when the stand-in starts. */
        public ArrayList<Voice> voices = new ArrayList<>();
    }

    /**
     * A voice message from one user to another (or, with chat set, into that group): the recording
     * (a file on this machine, kept as a file of the store) and its length in seconds; sent once,
     * then its send time is set.
     */
    static class Voice {
        public int from;
        public int to;
        public int chat;
        public String file;
        public int duration;
        public int sent;
    }

    static class Box {
        public int userId;
        public int nextMessageId;
        public int pts;
        public Map<Long, String> dialogs = new TreeMap<>();
        public Map<Integer, String> messages = new TreeMap<>();
        public Map<Integer, Long> messageGlobal = new TreeMap<>();
        public ArrayList<String> updates = new ArrayList<>();
        /** The reply each random id got, so a repeated send gives the same message. */
        public Map<Long, String> sentByRandomId = new TreeMap<>();
    }

    /** Files being uploaded: file id to the parts so far (not kept across runs). */
    private static final Map<Long, java.io.ByteArrayOutputStream> uploads = new HashMap<>();

    private MessageHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.SendRequest.class, (in, r) -> r.readParams(in, true),
                (call, r) -> send(call, r.peer, r.message, webPageOf(r.message), r.random_id, r.reply_to_msg_id, r.entities, 0));
        // the preview of the links being typed (ChatActivity's LinkPreviewTask)
        server.on(TLRPC.TLRequestWebPage.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            call.user();
            TLRPC.MessageMedia media = webPageOf(r.message);
            if (media == null) {
                media = new TLRPC.TLMessageMediaWebPage();
                media.webpage = new TLRPC.WebPageEmpty();
            }
            return media;
        });
        server.on(TLRPC.SendMediaRequest.class, (in, r) -> r.readParams(in, true), MessageHandlers::sendMedia);
        server.on(TLRPC.SendContactRequest.class, (in, r) -> r.readParams(in, true), MessageHandlers::sendContact);
        server.on(TLRPC.SendVenueRequest.class, (in, r) -> r.readParams(in, true), MessageHandlers::sendVenue);
        server.on(TLRPC.ForwardMessagesRequest.class, (in, r) -> r.readParams(in, true), MessageHandlers::forward);
        // What a user is doing in a chat (e.g. playing a game): accepted; no client shows it to the other side.
        server.on(TLRPC.SetTypingRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> new TLRPC.TL_boolTrue());
        server.on(TLRPC.GetStateRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> state(box(call)));
        server.on(TLRPC.GetDifferenceRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> difference(call, box(call), r.pts));
        server.on(TLRPC.GetDialogsRequest.class, (in, r) -> r.readParams(in, true), MessageHandlers::dialogs);
        server.on(TLRPC.TLGetHistory.class, (in, r) -> r.readParams(in, true), MessageHandlers::history);
        server.on(TLRPC.ReadHistory.class, (in, r) -> r.readParams(in, true), MessageHandlers::readHistory);
        server.on(TLRPC.DeleteHistoryRequest.class, (in, r) -> r.readParams(in, true), MessageHandlers::deleteHistory);
        server.on(TLRPC.DeleteMessagesRequest.class, (in, r) -> r.readParams(in, true), MessageHandlers::deleteMessages);
        server.on(TLRPC.ToggleDialogPinRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Box box = box(call);
            TLRPC.Dialog2 dialog = dialog(box, dialogIdOf(r.peer));
            if (dialog == null) {
                throw StandInServer.error(400, "PEER_ID_INVALID");
            }
            dialog.pinned = r.pinned;
            putDialog(box, dialog);
            return new TLRPC.TL_boolTrue();
        });
        // "Set to unread": the dialog keeps the mark until it is read.
        server.on(ApiTypes.PeerRequest.class, (in, r) -> r.peer = TLRPC.InputPeer.parse(in, in.readInt32(true), true), (call, r) -> {
            Box box = box(call);
            TLRPC.Dialog2 dialog = dialog(box, dialogIdOf(r.peer));
            if (dialog == null) {
                throw StandInServer.error(400, "PEER_ID_INVALID");
            }
            dialog.unread_mark = true;
            putDialog(box, dialog);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.UpdateNotifySettingsRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Box box = box(call);
            TLRPC.Dialog2 dialog = dialog(box, dialogIdOf(r.peer));
            // a user not written to yet: the dialog is made to keep its settings (listed once it has a message)
            if (dialog == null && r.peer.user_id != 0 && call.store.users.containsKey(r.peer.user_id)) {
                dialog = newDialog(r.peer.user_id);
            }
            if (dialog == null) {
                throw StandInServer.error(400, "PEER_ID_INVALID");
            }
            dialog.notify_settings = new TLRPC.PeerNotifySettings();
            dialog.notify_settings.mute_until = r.mute_until;
            putDialog(box, dialog);
            return new TLRPC.TL_boolTrue();
        });
        // Archiving: each dialog moves to its folder (1 the archive, unpinned there; 0 the main list).
        server.on(ApiTypes.InputFolderPeers.class, (in, r) -> {
            in.readInt32(true);
            int count = in.readInt32(true);
            for (int a = 0; a < count; a++) {
                r.folder_peers.add(ApiTypes.InputFolderPeer.deserialize(in, in.readInt32(true), true));
            }
        }, (call, r) -> {
            Box box = box(call);
            for (ApiTypes.InputFolderPeer folderPeer : r.folder_peers) {
                TLRPC.Dialog2 dialog = dialog(box, dialogIdOf(folderPeer.peer));
                if (dialog == null) {
                    throw StandInServer.error(400, "PEER_ID_INVALID");
                }
                dialog.folder_id = folderPeer.folder_id;
                if (dialog.folder_id == 1) {
                    dialog.pinned = false;
                }
                putDialog(box, dialog);
            }
            return new TLRPC.TL_Updates();
        });
        server.on(TLRPC.RegisterDeviceRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            call.user();
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.SaveFilePartRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            call.user();
            java.io.ByteArrayOutputStream out = uploads.get(r.file_id);
            if (out == null) {
                if (r.file_part != 0) {
                    throw StandInServer.error(400, "FILE_PART_INVALID");
                }
                out = new java.io.ByteArrayOutputStream();
                uploads.put(r.file_id, out);
            }
            out.write(r.bytes, 0, r.bytes.length);
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.GetFileRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            call.user();
            byte[] data = readFile(call.store, r.id);
            TLRPC.FilePart part = new TLRPC.FilePart();
            int from = Math.min(Math.max(r.offset, 0), data.length);
            part.bytes = Arrays.copyOfRange(data, from, Math.min(data.length, from + Math.max(r.limit, 0)));
            return part;
        });
        for (Voice voice : data(server.store()).voices) {
            if (voice.sent == 0) {
                sendVoice(server, voice);
            }
        }
    }

    /** The operator's voice message goes from its sender to its receiver as a document with the voice mark. */
    private static void sendVoice(StandInServer server, Voice voice) {
        Store store = server.store();
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(voice.file).toPath());
        } catch (IOException e) {
            StandInServer.log("voice message " + voice.file + " can't be read: " + e);
            return;
        }
        TLRPC.Document document = new TLRPC.TL_document();
        document.id = keepFile(store, bytes);
        document.dc_id = 1;
        document.date = StandInServer.now();
        document.size = bytes.length;
        String mimeType = java.net.URLConnection.guessContentTypeFromName(voice.file);
        document.mime_type = mimeType != null ? mimeType : "audio/ogg";
        TLRPC.TL_documentAttributeAudio attribute = new TLRPC.TL_documentAttributeAudio();
        attribute.voice = true;
        attribute.duration = voice.duration;
        document.attributes.add(attribute);
        TLRPC.MessageMedia media = new TLRPC.MessageMediaDocument();
        media.document = document;
        TLRPC.InputPeer peer = new TLRPC.InputPeer();
        peer.user_id = voice.chat != 0 ? 0 : voice.to;
        peer.chat_id = voice.chat;
        Store.Session session = new Store.Session();
        session.userId = voice.from;
        send(new StandInServer.Call(server, session), peer, "", media, StandInServer.random.nextLong(), 0, null, 0);
        voice.sent = document.date;
        store.save();
    }

    // ------------------------------------------------------------------ the store

    private static Data data(Store store) {
        if (store.messages == null) {
            store.messages = new Data();
        }
        return store.messages;
    }

    static Box box(StandInServer.Call call) {
        return box(call.store, call.user().id);
    }

    static Box box(Store store, int userId) {
        Data data = data(store);
        Box box = data.boxes.get(userId);
        if (box == null) {
            box = new Box();
            box.userId = userId;
            data.boxes.put(userId, box);
        }
        return box;
    }

    static String encode(TlObject object) {
        ByteStream stream = new ByteStream();
        object.serializeToStream(stream);
        return Base64.getEncoder().encodeToString(stream.toByteArray());
    }

    @SuppressWarnings("unchecked")
    private static <T extends TlObject> T decode(String value) {
        return value == null ? null : (T) TLRPC.readAny(new ByteStream(Base64.getDecoder().decode(value)), true);
    }

    /** The messages to a group in the caller's box (the group's statistics count them). */
    static ArrayList<TLRPC.Message2> chatMessages(StandInServer.Call call, int chatId) {
        ArrayList<TLRPC.Message2> list = new ArrayList<>();
        for (String value : box(call).messages.values()) {
            TLRPC.Message2 message = decode(value);
            if (message != null && message.to_id != null && (message.to_id.chat_id == chatId || message.to_id.channel_id == chatId)) {
                list.add(message);
            }
        }
        return list;
    }

    static TLRPC.Message2 message(Box box, int id) {
        return decode(box.messages.get(id));
    }

    static TLRPC.Dialog2 dialog(Box box, long dialogId) {
        return decode(box.dialogs.get(dialogId));
    }

    static void putDialog(Box box, TLRPC.Dialog2 dialog) {
        box.dialogs.put(dialog.id, encode(dialog));
    }

    static ArrayList<TLRPC.Message2> messages(Box box) {
        ArrayList<TLRPC.Message2> list = new ArrayList<>();
        for (String value : box.messages.values()) {
            list.add(decode(value));
        }
        return list;
    }

    private static File filesDir(Store store) {
        File dir = new File(store.file().getAbsoluteFile().getParentFile(), "files");
        dir.mkdirs();
        return dir;
    }

    /** Keeps the bytes as a new file of the store, served by its id; the id. */
    static long keepFile(Store store, byte[] bytes) {
        long fileId = data(store).nextFileId++;
        try {
            Files.write(new File(filesDir(store), Long.toString(fileId)).toPath(), bytes);
        } catch (IOException e) {
            throw StandInServer.error(500, "FILE_WRITE_FAILED");
        }
        return fileId;
    }

    static byte[] readFile(Store store, long id) {
        try {
            return Files.readAllBytes(new File(filesDir(store), Long.toString(id)).toPath());
        } catch (IOException e) {
            throw StandInServer.error(400, "FILE_ID_INVALID");
        }
    }

    static long dialogIdOf(TLRPC.Peer peer) {
        return peer.user_id != 0 ? peer.user_id : -(peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
    }

    static long dialogIdOf(TLRPC.InputPeer peer) {
        return peer.user_id != 0 ? peer.user_id : -(peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
    }

    /** The dialog a message of this box belongs to: the other user, or the chat. */
    static long dialogOfMessage(TLRPC.Message2 message) {
        if (message.to_id.user_id != 0 && !message.out) {
            return message.from_id;
        }
        return dialogIdOf(message.to_id);
    }

    static TLRPC.User user(Store store, int userId, int selfId) {
        Store.User user = store.users.get(userId);
        TLRPC.User tl = user != null ? UserHandlers.toTl(user, userId == selfId) : null;
        // as the receiver sees them: one of their contacts or not (as ContactHandlers.toTl)
        if (tl != null) {
            tl.bot = BotHandlers.botInfo(store, userId) != null;
        }
        if (tl != null && store.contacts != null) {
            tl.contact = store.contacts.contacts.getOrDefault(selfId, new ArrayList<>()).contains(userId);
            tl.mutual_contact = tl.contact && store.contacts.contacts.getOrDefault(userId, new ArrayList<>()).contains(selfId);
        }
        return tl;
    }

    static void addUser(Store store, HashMap<Integer, TLRPC.User> users, int userId, int selfId) {
        if (userId != 0 && !users.containsKey(userId)) {
            TLRPC.User user = user(store, userId, selfId);
            if (user != null) {
                users.put(userId, user);
            }
        }
    }

    /**
     * What the app needs to show messages: their senders and users, the users their service
     * messages name (made with, added, removed), and their groups as the user sees them now.
     */
    private static void addNamed(StandInServer.Call call, int selfId, ArrayList<TLRPC.Message2> messages,
                                 HashMap<Integer, TLRPC.User> users, ArrayList<TLRPC.Chat> chats) {
        for (TLRPC.Message2 message : messages) {
            addUser(call.store, users, message.from_id, selfId);
            addUser(call.store, users, message.to_id.user_id, selfId);
            if (message.action != null) {
                addUser(call.store, users, message.action.user_id, selfId);
                for (int userId : message.action.users) {
                    addUser(call.store, users, userId, selfId);
                }
            }
            int chatId = message.to_id.chat_id != 0 ? message.to_id.chat_id : message.to_id.channel_id;
            GroupHandlers.Group group = GroupHandlers.data(call).groups.get(chatId);
            if (group != null && chats.stream().noneMatch(chat -> chat.id == chatId)) {
                chats.add(GroupHandlers.toTl(group, selfId));
            }
        }
    }

    // ------------------------------------------------------------------ sending

    /** Adds a message to a box, moves its dialog to it and logs the new-message update. */
    private static TLRPC.UpdateNewMessage addMessage(Data data, Box box, TLRPC.Message2 message, long globalId) {
        message.id = ++box.nextMessageId;
        message.dialog_id = dialogOfMessage(message);
        box.messages.put(message.id, encode(message));
        box.messageGlobal.put(message.id, globalId);
        data.copies.computeIfAbsent(globalId, k -> new TreeMap<>()).put(box.userId, message.id);
        long dialogId = dialogOfMessage(message);
        TLRPC.Dialog2 dialog = dialog(box, dialogId);
        if (dialog == null) {
            dialog = newDialog(dialogId);
        }
        // a channel's dialog (a post is the channel's own) has its pts flag, which tells the app it is a channel
        dialog.flags |= message.to_id.channel_id != 0 ? 1 : 0;
        dialog.top_message = message.id;
        dialog.last_message_date = message.date;
        if (!message.out) {
            dialog.unread_count++;
        }
        putDialog(box, dialog);
        TLRPC.UpdateNewMessage update = new TLRPC.UpdateNewMessage();
        update.message = message;
        update.pts = ++box.pts;
        update.pts_count = 1;
        box.updates.add(encode(update));
        return update;
    }

    private static final java.util.regex.Pattern LINK = java.util.regex.Pattern.compile("(https?://|www\\.)[^\\s/]+\\S*", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * The preview of the first link in a text (null: none): no page is fetched, its title is the
     * link's host and last path part, as a text message with a link carries it.
     */
    static TLRPC.MessageMedia webPageOf(String text) {
        java.util.regex.Matcher m = LINK.matcher(text == null ? "" : text);
        if (!m.find()) {
            return null;
        }
        String url = m.group().toLowerCase(java.util.Locale.ROOT).startsWith("www.") ? "http://" + m.group() : m.group();
        java.net.URI uri;
        try {
            uri = new java.net.URI(url);
        } catch (java.net.URISyntaxException e) {
            return null;
        }
        TLRPC.WebPage page = new TLRPC.TLWebPageSubtype();
        page.id = url.hashCode();
        page.url = url;
        page.display_url = m.group();
        page.type = "article";
        page.site_name = uri.getHost() == null ? m.group() : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        page.title = path.isEmpty() ? page.site_name : page.site_name + " - " + path.substring(path.lastIndexOf('/') + 1);
        TLRPC.MessageMedia media = new TLRPC.TLMessageMediaWebPage();
        media.webpage = page;
        return media;
    }

    private static TLRPC.Dialog2 newDialog(long dialogId) {
        TLRPC.Dialog2 dialog = new TLRPC.TL_dialog();
        dialog.id = dialogId;
        dialog.peer = new TLRPC.PeerIds();
        if (dialogId > 0) {
            dialog.peer.user_id = (int) dialogId;
        } else {
            dialog.peer.chat_id = (int) -dialogId;
        }
        return dialog;
    }

    private static TLRPC.Message2 copyOf(TLRPC.Message2 source) {
        TLRPC.Message2 message = new TLRPC.TL_message();
        message.from_id = source.from_id;
        message.to_id = new TLRPC.PeerIds();
        message.to_id.user_id = source.to_id.user_id;
        message.to_id.chat_id = source.to_id.chat_id;
        message.to_id.channel_id = source.to_id.channel_id;
        message.date = source.date;
        message.message = source.message;
        message.media = source.media;
        message.entities = source.entities;
        message.flags = source.flags;
        message.grouped_id = source.grouped_id;
        return message;
    }

    private static Integer copyIn(Data data, Box from, int messageId, int userId) {
        Long globalId = from.messageGlobal.get(messageId);
        return globalId == null ? null : data.copies.get(globalId).get(userId);
    }

    /**
     * A new message from the caller to a user: the caller gets the pair of its random id and the
     * new id and its own copy; the receiver's copy is pushed to the receiver's live connections.
     * A random id sent again gets the first answer.
     */
    static TlObject send(StandInServer.Call call, TLRPC.InputPeer peer, String text, TLRPC.MessageMedia media, long randomId, int replyTo, ArrayList<TLRPC.MessageEntity> entities, long groupedId) {
        Data data = data(call.store);
        Box sender = box(call);
        String previous = sender.sentByRandomId.get(randomId);
        if (previous != null) {
            return decode(previous);
        }
        if (peer != null && peer.user_id == 0 && (peer.chat_id != 0 || peer.channel_id != 0)) {
            return sendToGroup(call, peer.chat_id != 0 ? peer.chat_id : peer.channel_id, text, media, randomId, entities, groupedId);
        }
        if (peer == null || peer.user_id == 0 || !call.store.users.containsKey(peer.user_id)) {
            throw StandInServer.error(400, "PEER_ID_INVALID");
        }
        long globalId = data.nextGlobalId++;
        TLRPC.Message2 message = new TLRPC.TL_message();
        message.from_id = sender.userId;
        message.to_id = new TLRPC.PeerIds();
        message.to_id.user_id = peer.user_id;
        message.date = StandInServer.now();
        message.message = text != null ? text : "";
        message.media = media;
        message.grouped_id = groupedId;
        if (entities != null) {
            message.entities = entities;
        }

        TLRPC.Message2 own = copyOf(message);
        own.out = true;
        own.random_id = randomId;
        own.reply_to_msg_id = replyTo;
        TLRPC.UpdateNewMessage ownUpdate = addMessage(data, sender, own, globalId);

        if (peer.user_id != sender.userId) {
            Box receiver = box(call.store, peer.user_id);
            TLRPC.Message2 other = copyOf(message);
            other.unread = true;
            other.media_unread = media != null;
            if (replyTo != 0) {
                Integer replyCopy = copyIn(data, sender, replyTo, receiver.userId);
                other.reply_to_msg_id = replyCopy != null ? replyCopy : 0;
            }
            TLRPC.UpdateNewMessage otherUpdate = addMessage(data, receiver, other, globalId);
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(otherUpdate);
            push.users.add(user(call.store, sender.userId, receiver.userId));
            push.users.add(user(call.store, receiver.userId, receiver.userId));
            push.date = message.date;
            call.server.push(receiver.userId, push);
        }

        TLRPC.TL_Updates result = sent(sender, randomId, own, ownUpdate);
        result.users.add(user(call.store, peer.user_id, sender.userId));
        sender.sentByRandomId.put(randomId, encode(result));
        return result;
    }

    /** The sender's answer: the new message's id for its random id, and the message. */
    private static TLRPC.TL_Updates sent(Box sender, long randomId, TLRPC.Message2 own, TLRPC.UpdateNewMessage ownUpdate) {
        TLRPC.TL_Updates result = new TLRPC.TL_Updates();
        TLRPC.UpdateNewEncryptedMessage idUpdate = new TLRPC.UpdateNewEncryptedMessage();
        idUpdate.random_id = randomId;
        idUpdate.id = own.id;
        result.updates.add(idUpdate);
        result.updates.add(ownUpdate);
        result.date = own.date;
        return result;
    }

    /**
     * A message to a group (as far as the group allows it now, GroupManageHandlers.checkSend): a
     * copy in each member's box, pushed to the other members; a channel's is the channel's post.
     */
    private static TlObject sendToGroup(StandInServer.Call call, int chatId, String text, TLRPC.MessageMedia media, long randomId,
                                        ArrayList<TLRPC.MessageEntity> entities, long groupedId) {
        Data data = data(call.store);
        Box sender = box(call);
        GroupHandlers.Group group = GroupHandlers.groupOf(call, chatId);
        GroupManageHandlers.checkSend(call, group, media);
        long globalId = data.nextGlobalId++;
        TLRPC.Message2 message = new TLRPC.TL_message();
        message.to_id = new TLRPC.PeerIds();
        if (group.broadcast) {
            // a channel's post: the channel's own, with no member as its sender
            message.post = true;
            message.to_id.channel_id = chatId;
        } else {
            message.from_id = sender.userId;
            message.to_id.chat_id = chatId;
        }
        message.date = StandInServer.now();
        message.message = text != null ? text : "";
        message.media = media;
        message.grouped_id = groupedId;
        if (entities != null) {
            message.entities = entities;
        }
        TLRPC.Message2 own = copyOf(message);
        own.out = true;
        own.random_id = randomId;
        TLRPC.UpdateNewMessage ownUpdate = addMessage(data, sender, own, globalId);
        for (GroupHandlers.Member member : group.members) {
            if (member.userId == sender.userId) {
                continue;
            }
            Box receiver = box(call.store, member.userId);
            TLRPC.Message2 other = copyOf(message);
            other.unread = true;
            other.media_unread = media != null;
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(addMessage(data, receiver, other, globalId));
            push.users.add(user(call.store, sender.userId, receiver.userId));
            push.chats.add(GroupHandlers.toTl(group, receiver.userId));
            push.date = message.date;
            call.server.push(receiver.userId, push);
        }
        TLRPC.TL_Updates result = sent(sender, randomId, own, ownUpdate);
        result.chats.add(GroupHandlers.toTl(group, sender.userId));
        sender.sentByRandomId.put(randomId, encode(result));
        return result;
    }

    /**
     * A message another part posts for the caller into a user or group chat (a red packet): each
     * member's box gets a copy (the caller's outgoing), pushed to the others' live connections; the
     * caller's new-message update is given back for that part's answer.
     */
    static TLRPC.UpdateNewMessage post(StandInServer.Call call, TLRPC.InputPeer peer, java.util.List<Integer> members, String text, TLRPC.MessageMedia media) {
        Data data = data(call.store);
        Box sender = box(call);
        long globalId = data.nextGlobalId++;
        TLRPC.Message2 message = new TLRPC.TL_message();
        message.from_id = sender.userId;
        message.to_id = new TLRPC.PeerIds();
        message.to_id.user_id = peer.user_id;
        int chatId = peer.chat_id != 0 ? peer.chat_id : peer.channel_id;
        // a channel's lines are the channel's (channel_id), so its dialog has the channel flag (addMessage)
        if (chatId != 0 && GroupHandlers.groupOf(call, chatId).broadcast) {
            message.to_id.channel_id = chatId;
        } else {
            message.to_id.chat_id = chatId;
        }
        message.date = StandInServer.now();
        message.message = text;
        message.media = media;
        TLRPC.Message2 own = copyOf(message);
        own.out = true;
        TLRPC.UpdateNewMessage ownUpdate = addMessage(data, sender, own, globalId);
        for (int userId : members) {
            if (userId == sender.userId) {
                continue;
            }
            TLRPC.Message2 other = copyOf(message);
            other.unread = true;
            other.media_unread = true;
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(addMessage(data, box(call.store, userId), other, globalId));
            push.users.add(user(call.store, sender.userId, userId));
            if (chatId != 0) {
                push.chats.add(GroupHandlers.toTl(GroupHandlers.groupOf(call, chatId), userId));
            }
            push.date = message.date;
            call.server.push(userId, push);
        }
        return ownUpdate;
    }

    /**
     * A message's media changed (a guaranteed trade's status): every copy of it takes the new media
     * and an edit date, and goes again to its box's user as an update of the same message.
     */
    static void editMedia(StandInServer server, Store store, int userId, int messageId, TLRPC.MessageMedia media) {
        Data data = data(store);
        for (Map.Entry<Integer, Integer> copy : data.copies.get(box(store, userId).messageGlobal.get(messageId)).entrySet()) {
            Box box = box(store, copy.getKey());
            TLRPC.Message2 message = message(box, copy.getValue());
            message.media = media;
            message.edit_date = StandInServer.now();
            box.messages.put(message.id, encode(message));
            TLRPC.UpdateNewMessage update = new TLRPC.UpdateNewMessage();
            update.message = message;
            update.pts = ++box.pts;
            update.pts_count = 1;
            box.updates.add(encode(update));
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(update);
            push.users.add(user(store, message.from_id, box.userId));
            push.date = message.edit_date;
            server.push(box.userId, push);
        }
    }

    /**
     * A call between two users ended: each one's history gets a call-ended service message (the
     * caller's outgoing), pushed to that user's live connections.
     */
    static void addCallEnded(StandInServer server, Store store, int callerId, int calleeId, long callId, int reason, int duration) {
        Data data = data(store);
        long globalId = data.nextGlobalId++;
        int date = StandInServer.now();
        for (int userId : new int[]{callerId, calleeId}) {
            Box box = box(store, userId);
            TLRPC.Message2 message = new TLRPC.MessageService();
            message.from_id = callerId;
            message.to_id = new TLRPC.PeerIds();
            message.to_id.user_id = calleeId;
            message.date = date;
            message.message = "";
            message.out = userId == callerId;
            message.unread = !message.out;
            TLRPC.ActionPhoneCallDiscarded action = new TLRPC.ActionPhoneCallDiscarded();
            action.call_id = callId;
            action.discardReason = reason;
            action.duration = duration;
            message.action = action;
            TLRPC.UpdateNewMessage update = addMessage(data, box, message, globalId);
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(update);
            push.users.add(user(store, callerId, userId));
            push.users.add(user(store, calleeId, userId));
            push.date = date;
            server.push(userId, push);
        }
    }

    /**
     * Something happened in a group (made, members added, a member left or was removed): each of
     * the given members' histories gets a service message from the acting user, pushed to that
     * member's live connections.
     */
    /**
     * A member added to a group with its history: the group's messages in the adder's box dated
     * from since on are copied, oldest first, into the new member's box (read), but for those it still
     * holds (the notice of their own removal, kept when they were removed).
     */
    static void shareHistory(Store store, int chatId, int adderId, int userId, int since) {
        Data data = data(store);
        Box from = box(store, adderId);
        Box to = box(store, userId);
        for (TLRPC.Message2 message : messages(from)) {
            Integer held = copyIn(data, from, message.id, userId);
            if (dialogOfMessage(message) != -chatId || message.date < since || held != null && to.messages.containsKey(held)) {
                continue;
            }
            TLRPC.Message2 copy = message instanceof TLRPC.MessageService ? new TLRPC.MessageService() : copyOf(message);
            copy.from_id = message.from_id;
            copy.to_id = message.to_id;
            copy.date = message.date;
            copy.message = message.message;
            copy.action = message.action;
            copy.out = message.from_id == userId;
            addMessage(data, to, copy, from.messageGlobal.get(message.id));
        }
        TLRPC.Dialog2 dialog = dialog(to, -chatId);
        if (dialog != null) {
            dialog.unread_count = 0;
            putDialog(to, dialog);
        }
    }

    static void addChatAction(StandInServer server, Store store, int chatId, int fromId, java.util.Collection<Integer> memberIds, TLRPC.MessageAction action) {
        Data data = data(store);
        long globalId = data.nextGlobalId++;
        int date = StandInServer.now();
        // a channel's lines are the channel's (channel_id), so its dialog has the channel flag (addMessage)
        GroupHandlers.Group group = store.groups != null ? store.groups.groups.get(chatId) : null;
        for (int userId : memberIds) {
            Box box = box(store, userId);
            TLRPC.Message2 message = new TLRPC.MessageService();
            message.from_id = fromId;
            message.to_id = new TLRPC.PeerIds();
            if (group != null && group.broadcast) {
                message.to_id.channel_id = chatId;
            } else {
                message.to_id.chat_id = chatId;
            }
            message.date = date;
            message.message = "";
            message.out = userId == fromId;
            message.unread = !message.out;
            message.action = action;
            TLRPC.UpdateNewMessage update = addMessage(data, box, message, globalId);
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(update);
            push.users.add(user(store, fromId, userId));
            if (action.user_id != 0) {
                push.users.add(user(store, action.user_id, userId));
            }
            for (int id : action.users) {
                push.users.add(user(store, id, userId));
            }
            push.users.removeIf(java.util.Objects::isNull);
            push.date = date;
            server.push(userId, push);
        }
    }

    /** The file uploaded in parts under this id is stored; its stored id is given back. */
    static long keepUpload(StandInServer.Call call, long uploadId) {
        java.io.ByteArrayOutputStream upload = uploads.remove(uploadId);
        if (upload == null) {
            throw StandInServer.error(400, "FILE_PARTS_INVALID");
        }
        long fileId = data(call.store).nextFileId++;
        try {
            Files.write(new File(filesDir(call.store), Long.toString(fileId)).toPath(), upload.toByteArray());
        } catch (IOException e) {
            throw StandInServer.error(500, "FILE_WRITE_FAILED");
        }
        return fileId;
    }

    /** A contact card of a user the server knows, sent like a text message. */
    private static TlObject sendContact(StandInServer.Call call, TLRPC.SendContactRequest r) {
        if (!call.store.users.containsKey(r.user_id)) {
            throw StandInServer.error(400, "USER_ID_INVALID");
        }
        TLRPC.TL_messageMediaContact media = new TLRPC.TL_messageMediaContact();
        media.user_id = r.user_id;
        media.phone_number = r.phone_number;
        media.first_name = r.first_name;
        media.last_name = r.last_name;
        return send(call, r.peer, "", media, r.random_id, r.reply_to_msg_id, null, 0);
    }

    /** A place: its point, name and address, delivered like a text message. */
    private static TlObject sendVenue(StandInServer.Call call, TLRPC.SendVenueRequest r) {
        TLRPC.TL_messageMediaVenue media = new TLRPC.TL_messageMediaVenue();
        media.geo = new TLRPC.TL_geoPoint();
        media.geo.lat = r.geo != null ? r.geo.lat : 0;
        media.geo._long = r.geo != null ? r.geo._long : 0;
        media.title = r.title;
        media.address = r.address;
        return send(call, r.peer, "", media, r.random_id, r.reply_to_msg_id, null, 0);
    }

    /**
     * The uploaded file becomes a photo (one size) or a document, sent like a text message (of its album, if any);
     * a document sent by its id (a sticker of a set) goes as the store's own document, with no upload.
     */
    private static TlObject sendMedia(StandInServer.Call call, TLRPC.SendMediaRequest r) {
        if (r.document != null) {
            TLRPC.MessageMedia media = new TLRPC.MessageMediaDocument();
            media.document = StickerHandlers.document(call, r.document.id);
            return send(call, r.peer, r.message, media, r.random_id, r.reply_to_msg_id, null, r.grouped_id);
        }
        java.io.ByteArrayOutputStream upload = r.file != null ? uploads.remove(r.file.id) : null;
        if (upload == null) {
            String previous = box(call).sentByRandomId.get(r.random_id);
            if (previous != null) {
                return decode(previous);
            }
            throw StandInServer.error(400, "FILE_PARTS_INVALID");
        }
        byte[] bytes = upload.toByteArray();
        long fileId = keepFile(call.store, bytes);
        TLRPC.MessageMedia media;
        if (r.photo) {
            media = new TLRPC.TL_messageMediaPhoto();
            TLRPC.PhotoFull photo = new TLRPC.TL_photo();
            photo.id = fileId;
            photo.date = StandInServer.now();
            photo.dc_id = 1;
            TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
            size.type = "x";
            size.size = bytes.length;
            size.location = new TLRPC.TL_fileLocation();
            size.location.dc_id = 1;
            size.location.volume_id = fileId;
            int[] dimensions = imageSize(bytes);
            size.w = dimensions[0];
            size.h = dimensions[1];
            photo.sizes.add(size);
            media.photo = photo;
        } else {
            media = new TLRPC.MessageMediaDocument();
            TLRPC.Document document = new TLRPC.TL_document();
            document.id = fileId;
            document.dc_id = 1;
            document.date = StandInServer.now();
            document.size = bytes.length;
            document.mime_type = r.mime_type;
            if (r.attributes != null) {
                document.attributes = r.attributes;
            }
            media.document = document;
        }
        return send(call, r.peer, r.message, media, r.random_id, r.reply_to_msg_id, null, r.grouped_id);
    }

    static int[] imageSize(byte[] bytes) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            if (image != null) {
                return new int[]{image.getWidth(), image.getHeight()};
            }
        } catch (IOException ignore) {
        }
        return new int[]{0, 0};
    }

    private static TlObject forward(StandInServer.Call call, TLRPC.ForwardMessagesRequest r) {
        Box sender = box(call);
        TLRPC.TL_Updates result = new TLRPC.TL_Updates();
        for (int a = 0; a < r.id.size(); a++) {
            TLRPC.Message2 source = message(sender, r.id.get(a));
            if (source == null) {
                throw StandInServer.error(400, "MESSAGE_ID_INVALID");
            }
            long randomId = a < r.random_id.size() ? r.random_id.get(a) : 0;
            TLRPC.ChannelKeyResult sent = (TLRPC.ChannelKeyResult) send(call, r.to_peer, source.message, source.media, randomId, 0, source.entities, 0);
            result.updates.addAll(sent.updates);
            result.users.addAll(sent.users);
            result.date = sent.date;
        }
        return result;
    }

    // ------------------------------------------------------------------ state and reading

    private static TLRPC.UpdatesStateShort state(Box box) {
        TLRPC.UpdatesStateShort state = new TLRPC.UpdatesStateShort();
        state.pts = box.pts;
        state.date = StandInServer.now();
        for (String value : box.dialogs.values()) {
            state.unread_count += ((TLRPC.Dialog2) decode(value)).unread_count;
        }
        return state;
    }

    /**
     * What the user's update log holds after pts: the new messages and the encrypted messages apart,
     * the other updates as they are, the users and groups they name, and the state now; nothing newer
     * gives an empty difference.
     */
    private static TLRPC.Updates difference(StandInServer.Call call, Box box, int pts) {
        ArrayList<TLRPC.UpdateBase> updates = new ArrayList<>();
        for (int a = 0; a < box.updates.size(); a++) {
            TLRPC.UpdateBase update = decode(box.updates.get(a));
            if (update.pts > pts) {
                updates.add(update);
            }
        }
        if (updates.isEmpty()) {
            TLRPC.DifferenceEmpty empty = new TLRPC.DifferenceEmpty();
            empty.date = StandInServer.now();
            return empty;
        }
        TLRPC.DifferenceFull full = new TLRPC.DifferenceFull();
        HashMap<Integer, TLRPC.User> users = new HashMap<>();
        for (int a = 0; a < updates.size(); a++) {
            TLRPC.UpdateBase update = updates.get(a);
            if (update instanceof TLRPC.UpdateNewMessage) {
                TLRPC.Message2 message = ((TLRPC.UpdateNewMessage) update).message;
                if (box.messages.containsKey(message.id)) {
                    full.new_messages.add(message);
                }
            } else if (update instanceof TLRPC.UpdateEncryptedMessage) {
                full.new_encrypted_messages.add(((TLRPC.UpdateEncryptedMessage) update).message);
            } else {
                // a secret chat's change comes with its other user
                if (update instanceof TLRPC.UpdateEncryption) {
                    TLRPC.EncryptedChat chat = ((TLRPC.UpdateEncryption) update).chat;
                    addUser(call.store, users, chat.admin_id == box.userId ? chat.participant_id : chat.admin_id, box.userId);
                }
                full.other_updates.add(update);
            }
        }
        addNamed(call, box.userId, full.new_messages, users, full.chats);
        full.users.addAll(users.values());
        full.state = state(box);
        return full;
    }

    /** A page of the user's dialogs of a folder, newest first, after the given offset. */
    private static TLRPC.DialogsResult dialogs(StandInServer.Call call, TLRPC.GetDialogsRequest r) {
        Box box = box(call);
        ArrayList<TLRPC.Dialog2> list = new ArrayList<>();
        for (String value : box.dialogs.values()) {
            TLRPC.Dialog2 dialog = decode(value);
            if (dialog.folder_id == r.folder_id && dialog.last_message_date != 0) {
                list.add(dialog);
            }
        }
        Collections.sort(list, (d1, d2) -> d1.last_message_date != d2.last_message_date
                ? Integer.compare(d2.last_message_date, d1.last_message_date) : Integer.compare(d2.top_message, d1.top_message));
        TLRPC.DialogsResult result = new TLRPC.DialogsResult();
        result.count = list.size();
        HashMap<Integer, TLRPC.User> users = new HashMap<>();
        for (int a = 0; a < list.size() && result.dialogs.size() < r.limit; a++) {
            TLRPC.Dialog2 dialog = list.get(a);
            if (r.offset_id != 0 && (dialog.last_message_date > r.offset_date
                    || dialog.last_message_date == r.offset_date && dialog.top_message >= r.offset_id)) {
                continue;
            }
            result.dialogs.add(dialog);
            TLRPC.Message2 top = message(box, dialog.top_message);
            if (top != null) {
                result.messages.add(top);
            }
            addUser(call.store, users, dialog.peer.user_id, box.userId);
            // a group's dialog comes with the group as it is now (its title, the user's place in it)
            GroupHandlers.Group group = dialog.peer.chat_id != 0 ? GroupHandlers.data(call).groups.get(dialog.peer.chat_id) : null;
            if (group != null) {
                result.chats.add(GroupHandlers.toTl(group, box.userId));
            }
        }
        addNamed(call, box.userId, result.messages, users, result.chats);
        result.users.addAll(users.values());
        return result;
    }

    /** Messages of a dialog older than offset_id (all when 0), newest first. */
    private static TLRPC.TLMessages history(StandInServer.Call call, TLRPC.TLGetHistory r) {
        Box box = box(call);
        long dialogId = dialogIdOf(r.peer);
        ArrayList<TLRPC.Message2> list = new ArrayList<>();
        for (TLRPC.Message2 message : messages(box)) {
            if (dialogOfMessage(message) == dialogId && (r.offset_id == 0 || message.id < r.offset_id)) {
                list.add(message);
            }
        }
        Collections.sort(list, (m1, m2) -> Integer.compare(m2.id, m1.id));
        TLRPC.TLMessages result = new TLRPC.TLMessages();
        result.count = list.size();
        for (int a = Math.max(0, r.add_offset); a < list.size() && result.messages.size() < r.limit; a++) {
            result.messages.add(list.get(a));
        }
        HashMap<Integer, TLRPC.User> users = new HashMap<>();
        addUser(call.store, users, box.userId, box.userId);
        if (dialogId > 0) {
            addUser(call.store, users, (int) dialogId, box.userId);
        }
        addNamed(call, box.userId, result.messages, users, result.chats);
        result.users.addAll(users.values());
        return result;
    }

    /**
     * Marks a dialog read up to max_id; the other user hears that their messages were read, up
     * to the ids of their own copies.
     */
    private static TlObject readHistory(StandInServer.Call call, TLRPC.ReadHistory r) {
        Data data = data(call.store);
        Box box = box(call);
        long dialogId = dialogIdOf(r.peer);
        TLRPC.Dialog2 dialog = dialog(box, dialogId);
        if (dialog == null) {
            throw StandInServer.error(400, "PEER_ID_INVALID");
        }
        int unread = 0;
        int otherMax = 0;
        for (TLRPC.Message2 message : messages(box)) {
            if (message.out || dialogOfMessage(message) != dialogId) {
                continue;
            }
            if (message.id <= r.max_id) {
                if (message.unread) {
                    message.unread = false;
                    box.messages.put(message.id, encode(message));
                }
                Integer copy = dialogId > 0 ? copyIn(data, box, message.id, (int) dialogId) : null;
                if (copy != null) {
                    otherMax = Math.max(otherMax, copy);
                }
            } else {
                unread++;
            }
        }
        dialog.read_inbox_max_id = Math.max(dialog.read_inbox_max_id, r.max_id);
        dialog.unread_count = unread;
        dialog.unread_mark = false;
        putDialog(box, dialog);
        TLRPC.UpdateReadHistoryInbox own = new TLRPC.UpdateReadHistoryInbox();
        own.peer = dialog.peer;
        own.max_id = r.max_id;
        own.pts = ++box.pts;
        own.pts_count = 1;
        box.updates.add(encode(own));
        if (otherMax > 0) {
            Box other = box(call.store, (int) dialogId);
            TLRPC.Dialog2 otherDialog = dialog(other, box.userId);
            if (otherDialog != null && otherDialog.read_outbox_max_id < otherMax) {
                otherDialog.read_outbox_max_id = otherMax;
                putDialog(other, otherDialog);
                TLRPC.UpdateReadHistoryOutbox outbox = new TLRPC.UpdateReadHistoryOutbox();
                outbox.peer = otherDialog.peer;
                outbox.max_id = otherMax;
                outbox.pts = ++other.pts;
                outbox.pts_count = 1;
                other.updates.add(encode(outbox));
                TLRPC.TL_Updates push = new TLRPC.TL_Updates();
                push.updates.add(outbox);
                push.date = StandInServer.now();
                call.server.push(other.userId, push);
            }
        }
        TLRPC.ReadHistoryResult result = new TLRPC.ReadHistoryResult();
        result.pts = own.pts;
        result.pts_count = 1;
        return result;
    }

    /**
     * Deletes the caller's copy of a chat up to max_id (and the dialog, unless just_clear); with
     * revoke, a user's chat also loses the other user's copies of those messages, pushed to that
     * user's live connections.
     */
    private static TlObject deleteHistory(StandInServer.Call call, TLRPC.DeleteHistoryRequest r) {
        Data data = data(call.store);
        Box box = box(call);
        long dialogId = dialogIdOf(r.peer);
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<Integer> otherIds = new ArrayList<>();
        for (TLRPC.Message2 message : messages(box)) {
            if (dialogOfMessage(message) == dialogId && message.id <= r.max_id) {
                ids.add(message.id);
                Integer copy = r.revoke && dialogId > 0 ? copyIn(data, box, message.id, (int) dialogId) : null;
                if (copy != null) {
                    otherIds.add(copy);
                }
            }
        }
        Box other = otherIds.isEmpty() ? null : box(call.store, (int) dialogId);
        if (other != null && deleteMessages(other, otherIds).pts_count > 0) {
            recountUnread(other, box.userId);
            // the update deleteMessages put in the other user's log
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(decode(other.updates.get(other.updates.size() - 1)));
            push.date = StandInServer.now();
            call.server.push(other.userId, push);
        }
        TLRPC.AffectedHistory result = deleteMessages(box, ids);
        if (!r.just_clear) {
            box.dialogs.remove(dialogId);
        }
        return result;
    }

    /** The user's dialog counts only the unread messages left. */
    private static void recountUnread(Box box, long dialogId) {
        TLRPC.Dialog2 dialog = dialog(box, dialogId);
        if (dialog != null) {
            dialog.unread_count = 0;
            for (TLRPC.Message2 message : messages(box)) {
                if (!message.out && message.unread && dialogOfMessage(message) == dialogId) {
                    dialog.unread_count++;
                }
            }
            putDialog(box, dialog);
        }
    }

    /** A dialog the user is out of for good (removed from its group, or the group disbanded): it goes with its messages, as the user's own delete of it. */
    static void dropDialog(Store store, int userId, long dialogId) {
        Box box = box(store, userId);
        ArrayList<Integer> ids = new ArrayList<>();
        for (TLRPC.Message2 message : messages(box)) {
            if (dialogOfMessage(message) == dialogId) {
                ids.add(message.id);
            }
        }
        deleteMessages(box, ids);
        box.dialogs.remove(dialogId);
    }

    /** Deletes the caller's messages; asked for both (revoke), each one's copies in the other boxes go too and their users hear of it. */
    private static TlObject deleteMessages(StandInServer.Call call, TLRPC.DeleteMessagesRequest r) {
        Box box = box(call);
        for (int a = 0; r.revoke && a < r.id.size(); a++) {
            Long globalId = box.messageGlobal.get(r.id.get(a));
            for (Map.Entry<Integer, Integer> copy : globalId == null ? Collections.<Integer, Integer>emptyMap().entrySet() : data(call.store).copies.get(globalId).entrySet()) {
                Box other = box(call.store, copy.getKey());
                TLRPC.Message2 copied = decode(other.messages.get(copy.getValue()));
                if (other != box && deleteMessages(other, new ArrayList<>(Collections.singletonList(copy.getValue()))).pts_count > 0) {
                    recountUnread(other, dialogOfMessage(copied));
                    TLRPC.TL_Updates push = new TLRPC.TL_Updates();
                    push.updates.add(decode(other.updates.get(other.updates.size() - 1)));
                    push.date = StandInServer.now();
                    call.server.push(other.userId, push);
                }
            }
        }
        return deleteMessages(box, r.id);
    }

    /** Deletes messages of the user's box; a dialog whose top message went gets the next one. */
    private static TLRPC.AffectedHistory deleteMessages(Box box, ArrayList<Integer> ids) {
        TLRPC.UpdateDeleteMessages update = new TLRPC.UpdateDeleteMessages();
        for (int a = 0; a < ids.size(); a++) {
            if (box.messages.remove(ids.get(a)) != null) {
                update.messages.add(ids.get(a));
            }
        }
        TLRPC.AffectedHistory result = new TLRPC.AffectedHistory();
        if (update.messages.isEmpty()) {
            result.pts = box.pts;
            return result;
        }
        update.pts = ++box.pts;
        update.pts_count = 1;
        box.updates.add(encode(update));
        result.pts = update.pts;
        result.pts_count = 1;
        ArrayList<TLRPC.Message2> remaining = messages(box);
        for (String value : new ArrayList<>(box.dialogs.values())) {
            TLRPC.Dialog2 dialog = decode(value);
            if (!update.messages.contains(dialog.top_message)) {
                continue;
            }
            dialog.top_message = 0;
            for (TLRPC.Message2 message : remaining) {
                if (dialogOfMessage(message) == dialog.id && message.id > dialog.top_message) {
                    dialog.top_message = message.id;
                    dialog.last_message_date = message.date;
                }
            }
            putDialog(box, dialog);
        }
        return result;
    }
}
