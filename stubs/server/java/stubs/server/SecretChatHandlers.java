package stubs.server;

import org.welnovel.tgnet.TLRPC;

import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: secret chats. It keeps who asked whom and the two public
 * Diffie-Hellman values (neither gives the key), hands the requested chat to the other user and
 * the accepted one back to its admin, and relays encrypted messages it cannot read. Each goes into
 * the receiver's update log (get-difference hands it on) and to the receiver's live connections.
 */
final class SecretChatHandlers {

    /** A secret chat as kept here: its two users, state and public values (base64). */
    static class Chat {
        public int id;
        public long accessHash;
        public int adminId;
        public int participantId;
        public int date;
        /** "requested", then "active". */
        public String state;
        public String gA;
        public String gB;
    }

    /** The tables of this part in {@link Store}. */
    static class Data {
        public Map<Integer, Chat> chats = new TreeMap<>();
        public int nextId = 1;
    }

    private SecretChatHandlers() {
    }

    private static Data data(StandInServer.Call call) {
        if (call.store.secretChats == null) {
            call.store.secretChats = new Data();
        }
        return call.store.secretChats;
    }

    static void register(StandInServer server) {
        server.on(TLRPC.RequestEncryptionRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            int selfId = call.user().id;
            if (r.user_id == selfId || !call.store.users.containsKey(r.user_id) || r.g_a == null || r.g_a.length == 0) {
                throw StandInServer.error(400, "USER_ID_INVALID");
            }
            Data data = data(call);
            Chat chat = new Chat();
            chat.id = data.nextId++;
            chat.accessHash = StandInServer.random.nextLong();
            chat.adminId = selfId;
            chat.participantId = r.user_id;
            chat.date = StandInServer.now();
            chat.state = "requested";
            chat.gA = Base64.getEncoder().encodeToString(r.g_a);
            data.chats.put(chat.id, chat);
            TLRPC.EncryptedChat requested = toTl(chat, new TLRPC.EncryptedChatRequested());
            requested.g_a_or_b = r.g_a;
            tell(call, chat.participantId, chat.adminId, requested);
            return toTl(chat, new TLRPC.EncryptedChatWaiting());
        });
        server.on(TLRPC.AcceptEncryptionRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Chat chat = data(call).chats.get(r.chat_id);
            if (chat == null || chat.participantId != call.user().id || chat.accessHash != r.access_hash
                    || !"requested".equals(chat.state) || r.g_b == null || r.g_b.length == 0) {
                throw StandInServer.error(400, "ENCRYPTION_ID_INVALID");
            }
            chat.state = "active";
            chat.gB = Base64.getEncoder().encodeToString(r.g_b);
            TLRPC.EncryptedChat accepted = toTl(chat, new TLRPC.TL_encryptedChat());
            accepted.g_a_or_b = r.g_b;
            tell(call, chat.adminId, chat.participantId, accepted);
            return toTl(chat, new TLRPC.TL_encryptedChat());
        });
        server.on(TLRPC.SendEncryptedRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            int selfId = call.user().id;
            Chat chat = data(call).chats.get(r.chat_id);
            if (chat == null || chat.adminId != selfId && chat.participantId != selfId || !"active".equals(chat.state)) {
                throw StandInServer.error(400, "ENCRYPTION_ID_INVALID");
            }
            TLRPC.EncryptedMessage message = new TLRPC.EncryptedMessage();
            message.random_id = r.random_id;
            message.chat_id = chat.id;
            message.date = StandInServer.now();
            message.bytes = r.data;
            int receiverId = chat.adminId == selfId ? chat.participantId : chat.adminId;
            MessageHandlers.Box receiver = MessageHandlers.box(call.store, receiverId);
            TLRPC.UpdateEncryptedMessage update = new TLRPC.UpdateEncryptedMessage();
            update.message = message;
            update.pts = ++receiver.pts;
            update.pts_count = 1;
            receiver.updates.add(MessageHandlers.encode(update));
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(update);
            push.date = message.date;
            call.server.push(receiverId, push);
            return message;
        });
    }

    /** The chat as the wire carries it (no key: nothing here has one). */
    private static TLRPC.EncryptedChat toTl(Chat chat, TLRPC.EncryptedChat tl) {
        tl.id = chat.id;
        tl.access_hash = chat.accessHash;
        tl.admin_id = chat.adminId;
        tl.participant_id = chat.participantId;
        tl.date = chat.date;
        return tl;
    }

    /** The chat's change goes into the user's update log and to the user's live connections, with the other user. */
    private static void tell(StandInServer.Call call, int userId, int otherId, TLRPC.EncryptedChat tl) {
        MessageHandlers.Box box = MessageHandlers.box(call.store, userId);
        TLRPC.UpdateEncryption update = new TLRPC.UpdateEncryption();
        update.chat = tl;
        update.date = StandInServer.now();
        update.pts = ++box.pts;
        update.pts_count = 1;
        box.updates.add(MessageHandlers.encode(update));
        TLRPC.TL_Updates push = new TLRPC.TL_Updates();
        push.updates.add(update);
        push.users.add(MessageHandlers.user(call.store, otherId, userId));
        push.date = update.date;
        call.server.push(userId, push);
    }
}
