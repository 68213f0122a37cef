package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: the chat screen's extras. Searching a dialog's messages for a
 * text (of one sender when asked); voice to text of a voice message, where no speech recognition
 * is run: the answer is a plain stand-in text that names the message's length; the anti-fraud
 * notices an operator put in the state (per private chat or group, each closed per user); the
 * auto-delete time of a dialog, kept for both sides and pushed to the other; the service messages
 * of a group (made, members added, a member left or removed); the report page.
 */
final class ChatExtrasHandlers {

    /** An anti-fraud notice for a private chat with a user (type 0) or a group (type 1), as an operator keeps it in the state file. */
    static class FraudAlert {
        public int id;
        public int type;
        public int userId;
        public int chatId;
        public String message = "";
    }

    /** The tables of this part in {@link Store}. */
    static class Data {
        public List<FraudAlert> fraudAlerts = new ArrayList<>();
        /** The alerts each user closed: user id to alert ids. */
        public Map<Integer, List<Integer>> closedAlerts = new TreeMap<>();
        /** The auto-delete seconds of a dialog: "userId/dialogId" to seconds. */
        public Map<String, Integer> ttl = new TreeMap<>();
        public int nextAlertId = 1;
    }

    private ChatExtrasHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.SearchRequest.class, (in, r) -> r.readParams(in, true), ChatExtrasHandlers::search);
        server.on(TLRPC.SpeechToTextRequest.class, (in, r) -> r.readParams(in, true), ChatExtrasHandlers::speechToText);
        server.on(TLRPC.ReadSpeechRequest.class, (in, r) -> r.readParams(in, true), ChatExtrasHandlers::readSpeech);
        server.on(ApiTypes.PeerWithType.class, (in, r) -> r.readParams(in, true), ChatExtrasHandlers::fraudAlert);
        server.on(ApiTypes.PeerWithId.class, (in, r) -> r.readParams(in, true), ChatExtrasHandlers::closeFraudAlert);
        server.on(ApiTypes.PeerPeriod.class, (in, r) -> {
            r.peer = TLRPC.InputPeer.TLdeserialize(in, in.readInt32(true), true);
            r.period = in.readInt32(true);
        }, ChatExtrasHandlers::setTtl);
        // A notice's closed flag is written as kept (the app's own writer always sets it).
        server.writer(ApiTypes.FraudAlertDetails.class, (out, r) -> {
            out.writeInt32(ApiTypes.FraudAlertDetails.constructorId);
            out.writeInt32(r.closed ? 1 : 0);
            r.peer.serializeToStream(out);
            out.writeInt32(r.id);
            out.writeInt32(r.type);
            out.writeString(r.message);
        });
        HttpApi http = server.http();
        http.url("complaint_url", http.baseUrl() + "/complaint");
        http.handle("/complaint", exchange -> {
            byte[] page = ("<html><body><h3>Report</h3><p>The report is recorded by the stand-in.</p></body></html>")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
            StandInServer.log("http GET " + exchange.getRequestURI() + " (report page)");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
    }

    static Data data(Store store) {
        if (store.chatExtras == null) {
            store.chatExtras = new Data();
        }
        return store.chatExtras;
    }

    // ------------------------------------------------------------------ search

    /** The caller's messages of a dialog whose text holds q (ignoring case), newest first, older than offset_id. */
    private static TlObject search(StandInServer.Call call, TLRPC.SearchRequest r) {
        MessageHandlers.Box box = MessageHandlers.box(call);
        long dialogId = MessageHandlers.dialogIdOf(r.peer);
        String q = r.q == null ? "" : r.q.toLowerCase(Locale.ROOT);
        int fromId = (r.flags & 1) != 0 && r.from_id != null ? GroupHandlers.userIdOf(call, r.from_id) : 0;
        ArrayList<TLRPC.Message2> list = new ArrayList<>();
        for (TLRPC.Message2 message : MessageHandlers.messages(box)) {
            if (MessageHandlers.dialogOfMessage(message) != dialogId || message.action != null) {
                continue;
            }
            if (r.offset_id != 0 && message.id >= r.offset_id || fromId != 0 && message.from_id != fromId) {
                continue;
            }
            if (message.message != null && message.message.toLowerCase(Locale.ROOT).contains(q)) {
                list.add(message);
            }
        }
        list.sort((m1, m2) -> Integer.compare(m2.id, m1.id));
        TLRPC.messages_Messages result = new TLRPC.messages_Messages();
        result.count = list.size();
        HashMap<Integer, TLRPC.User> users = new HashMap<>();
        for (int a = 0; a < list.size() && result.messages.size() < Math.max(r.limit, 1); a++) {
            result.messages.add(list.get(a));
            MessageHandlers.addUser(call.store, users, list.get(a).from_id, box.userId);
        }
        result.users.addAll(users.values());
        return result;
    }

    // ------------------------------------------------------------------ voice to text

    private static TLRPC.Message2 ownMessage(StandInServer.Call call, TLRPC.InputPeer peer, int id) {
        TLRPC.Message2 message = MessageHandlers.message(MessageHandlers.box(call), id);
        if (message == null || MessageHandlers.dialogOfMessage(message) != MessageHandlers.dialogIdOf(peer)) {
            throw StandInServer.error(400, "MESSAGE_ID_INVALID");
        }
        return message;
    }

    /**
     * No speech is recognised here: a voice message gets a stand-in text that names its length; one whose
     * sound file is empty holds no speech, so its answer has no text (the app's conversion fails).
     */
    private static TlObject speechToText(StandInServer.Call call, TLRPC.SpeechToTextRequest r) {
        TLRPC.Message2 message = ownMessage(call, r.peer, r.msg_id);
        TLRPC.Document document = message.media != null ? message.media.document : null;
        int duration = -1;
        for (int a = 0; document != null && a < document.attributes.size(); a++) {
            TLRPC.DocumentAttribute attribute = document.attributes.get(a);
            if (attribute instanceof TLRPC.TL_documentAttributeAudio && attribute.voice) {
                duration = attribute.duration;
            }
        }
        if (duration < 0) {
            throw StandInServer.error(400, "MESSAGE_NOT_VOICE");
        }
        TLRPC.TL_message_speechTextContent result = new TLRPC.TL_message_speechTextContent();
        result.content = document.size == 0 ? "" : "[stand-in transcript of a " + duration + " s voice message]";
        return result;
    }

    /** The voice message was played: it is no longer new in the caller's box. */
    private static TlObject readSpeech(StandInServer.Call call, TLRPC.ReadSpeechRequest r) {
        TLRPC.Message2 message = ownMessage(call, r.peer, r.msg_id);
        MessageHandlers.Box box = MessageHandlers.box(call);
        message.media_unread = false;
        box.messages.put(message.id, MessageHandlers.encode(message));
        return new TLRPC.TL_boolTrue();
    }

    // ------------------------------------------------------------------ anti-fraud notices

    private static boolean closedBy(Data data, int userId, int alertId) {
        List<Integer> closed = data.closedAlerts.get(userId);
        return closed != null && closed.contains(alertId);
    }

    private static ApiTypes.FraudAlert toTl(FraudAlert alert, boolean closed) {
        ApiTypes.FraudAlertDetails tl = new ApiTypes.FraudAlertDetails();
        tl.id = alert.id;
        tl.type = alert.type;
        tl.message = alert.message;
        tl.closed = closed;
        tl.peer = new TLRPC.PeerIds();
        if (alert.type == 0) {
            tl.peer.user_id = alert.userId;
        } else {
            tl.peer.chat_id = alert.chatId;
        }
        return tl;
    }

    /** The notice for a private chat with the peer (type 0) or for the group (type 1); FraudAlertEmpty when there is none. */
    private static TlObject fraudAlert(StandInServer.Call call, ApiTypes.PeerWithType r) {
        int self = call.user().id;
        Data data = data(call.store);
        for (FraudAlert alert : data.fraudAlerts) {
            boolean match = alert.type == r.type && (r.type == 0 ? r.peer.user_id != 0 && alert.userId == r.peer.user_id
                    : alert.chatId != 0 && alert.chatId == (r.peer.chat_id != 0 ? r.peer.chat_id : r.peer.channel_id));
            if (match) {
                return toTl(alert, closedBy(data, self, alert.id));
            }
        }
        return new ApiTypes.FraudAlertEmpty();
    }

    /** The caller closes a notice: it stays closed for them. */
    private static TlObject closeFraudAlert(StandInServer.Call call, ApiTypes.PeerWithId r) {
        int self = call.user().id;
        Data data = data(call.store);
        for (FraudAlert alert : data.fraudAlerts) {
            if (alert.id == r.id) {
                List<Integer> closed = data.closedAlerts.computeIfAbsent(self, k -> new ArrayList<>());
                if (!closed.contains(alert.id)) {
                    closed.add(alert.id);
                }
                return toTl(alert, true);
            }
        }
        throw StandInServer.error(400, "ALERT_ID_INVALID");
    }

    // ------------------------------------------------------------------ auto-delete time

    /** Keeps a dialog's auto-delete time for the caller and, for a private chat, the peer; the peer hears it. */
    private static TlObject setTtl(StandInServer.Call call, ApiTypes.PeerPeriod r) {
        int self = call.user().id;
        long dialogId = MessageHandlers.dialogIdOf(r.peer);
        Data data = data(call.store);
        data.ttl.put(self + "/" + dialogId, Math.max(r.period, 0));
        TLRPC.TL_Updates updates = new TLRPC.TL_Updates();
        updates.date = StandInServer.now();
        if (dialogId > 0 && dialogId != self) {
            data.ttl.put(dialogId + "/" + self, Math.max(r.period, 0));
            ApiTypes.PeerTtlPeriod update = new ApiTypes.PeerTtlPeriod();
            update.flags = 1;
            update.peer = new TLRPC.PeerIds();
            update.peer.user_id = self;
            update.ttl_period = Math.max(r.period, 0);
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(update);
            push.date = updates.date;
            call.server.push((int) dialogId, push);
        }
        return updates;
    }

    // ------------------------------------------------------------------ group service messages

    static void groupCreated(StandInServer.Call call, int chatId, String title, Collection<Integer> members) {
        TLRPC.TL_messageActionChatCreate action = new TLRPC.TL_messageActionChatCreate();
        action.title = title;
        for (int id : members) {
            if (id != call.user().id) {
                action.users.add(id);
            }
        }
        MessageHandlers.addChatAction(call.server, call.store, chatId, call.user().id, members, action);
    }

    static void usersAdded(StandInServer.Call call, int chatId, List<TLRPC.User> added, Collection<Integer> members) {
        if (added.isEmpty()) {
            return;
        }
        TLRPC.TL_messageActionChatAddUser action = new TLRPC.TL_messageActionChatAddUser();
        for (TLRPC.User user : added) {
            action.users.add(user.id);
        }
        if (action.users.size() == 1) {
            action.user_id = action.users.get(0);
        }
        MessageHandlers.addChatAction(call.server, call.store, chatId, call.user().id, members, action);
    }

    static void userRemoved(StandInServer.Call call, int chatId, int userId, Collection<Integer> members) {
        TLRPC.TL_messageActionChatDeleteUser action = new TLRPC.TL_messageActionChatDeleteUser();
        action.user_id = userId;
        MessageHandlers.addChatAction(call.server, call.store, chatId, call.user().id, members, action);
    }
}
