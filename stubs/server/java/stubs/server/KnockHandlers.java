package stubs.server;

import org.welnovel.ui.knockknock.KnockRequests;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the knock-knock service (KnockRequests): users who knock wait in a queue, first
 * come first paired; a knock while someone else waits pairs the two and makes their chat, which
 * both fetch their peer's messages from until one of them leaves. A user's knock is held by the
 * device (session) that made it: another device of the user is refused (KNOCK_IN_USE) until it
 * takes the knock over, and the device it was taken from is then told KNOCK_KICKED once. The
 * screen's tips are those in state ({@code "knock": {"tips": [{"key": 1, "value": "..."}]}}, none
 * unless an operator adds them).
 */
public final class KnockHandlers {

    public static class Message {
        public int seq;
        public int fromId;
        public int type;
        public String text = "";
        /** Base64 of a photo's or voice note's bytes. */
        public String data = "";
        public int duration;
        public int date;
    }

    public static class Chat {
        public long id;
        public int first;
        public int second;
        public boolean closed;
        public int lastSeq;
        public List<Message> messages = new ArrayList<>();
    }

    public static class Tip {
        public int key;
        public String value = "";
    }

    /** The table of this part in {@link Store}. */
    public static class Data {
        /** Users waiting for a stranger, in the order they knocked. */
        public List<Integer> waiting = new ArrayList<>();
        public Map<Long, Chat> chats = new LinkedHashMap<>();
        /** Each user's open chat. */
        public Map<Integer, Long> chatOf = new LinkedHashMap<>();
        /** The session (auth key id) that holds each user's knock, and the one it was last taken from. */
        public Map<Integer, Long> holders = new LinkedHashMap<>();
        public Map<Integer, Long> kicked = new LinkedHashMap<>();
        public long lastChatId;
        public List<Tip> tips = new ArrayList<>();
    }

    private KnockHandlers() {
    }

    static Data data(Store store) {
        if (store.knock == null) {
            store.knock = new Data();
        }
        return store.knock;
    }

    static void register(StandInServer server) {
        server.on(KnockRequests.Match.class, (in, r) -> r.readParams(in, true), KnockHandlers::match);
        server.on(KnockRequests.Send.class, (in, r) -> r.readParams(in, true), KnockHandlers::send);
        server.on(KnockRequests.Poll.class, (in, r) -> r.readParams(in, true), KnockHandlers::poll);
        server.on(KnockRequests.GetTips.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            KnockRequests.Tips tips = new KnockRequests.Tips();
            for (Tip tip : data(call.store).tips) {
                tips.keys.add(tip.key);
                tips.values.add(tip.value);
            }
            return tips;
        });
    }

    /** The user's chat that is still open, or null. */
    static Chat openChat(Data d, int userId) {
        Long id = d.chatOf.get(userId);
        Chat chat = id != null ? d.chats.get(id) : null;
        return chat != null && !chat.closed ? chat : null;
    }

    /**
     * The pairing rule: a user in an open chat stays in it; a user already waiting keeps waiting;
     * otherwise the first other user who waits is paired with them in a new chat, and with nobody
     * waiting they wait themselves. Returns the user's chat, or null while they wait.
     */
    static Chat knock(Data d, int userId) {
        Chat chat = openChat(d, userId);
        if (chat != null || d.waiting.contains(userId)) {
            return chat;
        }
        for (int peer : d.waiting) {
            if (peer != userId) {
                d.waiting.remove((Integer) peer);
                chat = new Chat();
                chat.id = ++d.lastChatId;
                chat.first = peer;
                chat.second = userId;
                d.chats.put(chat.id, chat);
                d.chatOf.put(peer, chat.id);
                d.chatOf.put(userId, chat.id);
                return chat;
            }
        }
        d.waiting.add(userId);
        return null;
    }

    /** Leaves the queue and closes the user's open chat (the peer finds it closed). */
    static void leave(Data d, int userId) {
        d.waiting.remove((Integer) userId);
        Chat chat = openChat(d, userId);
        if (chat != null) {
            chat.closed = true;
        }
        d.chatOf.remove(userId);
    }

    /** Refuses a device whose knock was taken over by another device of the user (once). */
    private static void checkKicked(StandInServer.Call call, Data d, int userId) {
        Long kicked = d.kicked.get(userId);
        if (kicked != null && kicked == call.session.authKeyId) {
            d.kicked.remove(userId);
            throw StandInServer.error(401, "KNOCK_KICKED");
        }
    }

    private static KnockRequests.MatchState match(StandInServer.Call call, KnockRequests.Match r) {
        Store.User me = call.user();
        Data d = data(call.store);
        long session = call.session.authKeyId;
        Long holder = d.holders.get(me.id);
        boolean active = d.waiting.contains(me.id) || openChat(d, me.id) != null;
        boolean held = active && holder != null && holder != session;
        if (r.action == KnockRequests.Match.TAKE_OVER) {
            if (held) {
                d.kicked.put(me.id, holder);
            }
            d.holders.put(me.id, session);
            return state(call, d, me.id, openChat(d, me.id));
        }
        if (r.action == KnockRequests.Match.LEAVE) {
            // a device that does not hold the knock leaves the other device's knock alone
            if (!held) {
                leave(d, me.id);
                d.holders.remove(me.id);
            }
            return state(call, d, me.id, null);
        }
        checkKicked(call, d, me.id);
        if (held) {
            throw StandInServer.error(409, "KNOCK_IN_USE");
        }
        d.holders.put(me.id, session);
        return state(call, d, me.id, knock(d, me.id));
    }

    private static KnockRequests.MatchState state(StandInServer.Call call, Data d, int userId, Chat chat) {
        KnockRequests.MatchState state = new KnockRequests.MatchState();
        if (chat != null) {
            state.state = KnockRequests.MatchState.MATCHED;
            state.chatId = chat.id;
            state.peer = ContactHandlers.toTl(call, ContactHandlers.userOf(call, chat.first == userId ? chat.second : chat.first));
        } else {
            state.state = d.waiting.contains(userId) ? KnockRequests.MatchState.WAITING : KnockRequests.MatchState.IDLE;
        }
        return state;
    }

    private static Chat chatOf(StandInServer.Call call, Data d, long chatId, int userId) {
        Chat chat = d.chats.get(chatId);
        if (chat == null || (chat.first != userId && chat.second != userId)) {
            throw StandInServer.error(400, "KNOCK_CHAT_INVALID");
        }
        return chat;
    }

    private static KnockRequests.Sent send(StandInServer.Call call, KnockRequests.Send r) {
        Store.User me = call.user();
        Data d = data(call.store);
        Chat chat = chatOf(call, d, r.chatId, me.id);
        if (chat.closed) {
            throw StandInServer.error(400, "KNOCK_CHAT_CLOSED");
        }
        Message message = new Message();
        message.seq = ++chat.lastSeq;
        message.fromId = me.id;
        message.type = r.message.type;
        message.text = r.message.text;
        message.data = Base64.getEncoder().encodeToString(r.message.data);
        message.duration = r.message.duration;
        message.date = StandInServer.now();
        chat.messages.add(message);
        KnockRequests.Sent sent = new KnockRequests.Sent();
        sent.seq = message.seq;
        return sent;
    }

    private static KnockRequests.Messages poll(StandInServer.Call call, KnockRequests.Poll r) {
        Store.User me = call.user();
        Data d = data(call.store);
        checkKicked(call, d, me.id);
        Chat chat = chatOf(call, d, r.chatId, me.id);
        KnockRequests.Messages reply = new KnockRequests.Messages();
        reply.closed = chat.closed;
        for (Message message : chat.messages) {
            if (message.seq > r.afterSeq && message.fromId != me.id) {
                KnockRequests.Message tl = new KnockRequests.Message();
                tl.seq = message.seq;
                tl.fromId = message.fromId;
                tl.type = message.type;
                tl.text = message.text;
                tl.data = Base64.getDecoder().decode(message.data);
                tl.duration = message.duration;
                reply.messages.add(tl);
            }
        }
        return reply;
    }
}
