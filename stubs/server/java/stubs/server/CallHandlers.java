package stubs.server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.welnovel.tgnet.TLRPC;

/**
 * Stand-in for the app's backend: calls. A call request tells the callee (an incoming-call update
 * pushed to its connections, the request's user being the caller); the rest of the call happens in
 * its room on the signalling relay ({@link SignalingRelay}), which reports what the two sides say.
 * When the call ends (hung up, declined, busy, or both sides gone), each side's history gets a
 * call-ended service message (the call id, why it ended and how long it lasted), pushed to it.
 */
final class CallHandlers {

    /** Why a call ended, as the call-ended message says it. */
    static final int REASON_HANGUP = 0;
    /** The caller hung up before the callee answered: a missed call for the callee. */
    static final int REASON_MISSED = 1;
    static final int REASON_DECLINED = 2;
    static final int REASON_BUSY = 3;
    static final int REASON_DISCONNECTED = 4;

    /** A call the server has put through and not yet seen end. */
    private static final class Call {
        int callerId;
        int calleeId;
        int date;
        /** When the callee answered; 0 while it rings. */
        int answered;
    }

    private final StandInServer server;
    private final Map<Long, Call> calls = new HashMap<>();

    private CallHandlers(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        CallHandlers handlers = new CallHandlers(server);
        server.callHandlers = handlers;
        server.on(TLRPC.TLRPCCallRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User caller = call.user();
            Store.User callee = r.user_id == null ? null : call.store.users.get(r.user_id.user_id);
            if (callee == null || callee.id == caller.id) {
                throw StandInServer.error(400, "USER_ID_INVALID");
            }
            Call c = new Call();
            c.callerId = caller.id;
            c.calleeId = callee.id;
            c.date = StandInServer.now();
            synchronized (handlers) {
                handlers.calls.put(r.id, c);
            }
            TLRPC.TLRPCCallRequest incoming = new TLRPC.TLRPCCallRequest();
            incoming.id = r.id;
            incoming.date = r.date;
            incoming.user_id = new TLRPC.TL_inputUser();
            incoming.user_id.user_id = caller.id;
            TLRPC.UpdatePhoneCall update = new TLRPC.UpdatePhoneCall();
            update.call = incoming;
            TLRPC.TL_Updates push = new TLRPC.TL_Updates();
            push.updates.add(update);
            push.users.add(MessageHandlers.user(call.store, caller.id, callee.id));
            push.date = r.date;
            call.server.push(callee.id, push);
            StandInServer.log("call " + r.id + " from " + caller.id + " to " + callee.id);
            TLRPC.TL_Updates result = new TLRPC.TL_Updates();
            result.users.add(MessageHandlers.user(call.store, callee.id, caller.id));
            result.date = r.date;
            return result;
        });
    }

    /** A side of a call said something in the call's room. */
    void onSignal(String room, String uid, JSONObject message) {
        String action = message.optString("action");
        Call c;
        int reason;
        synchronized (this) {
            c = calls.get(parseId(room));
            if (c == null) {
                return;
            }
            switch (action) {
                case "accept":
                    if (c.answered == 0 && String.valueOf(c.calleeId).equals(uid)) {
                        c.answered = StandInServer.now();
                    }
                    return;
                case "hangup":
                    reason = c.answered != 0 ? REASON_HANGUP : REASON_MISSED;
                    break;
                case "decline":
                    reason = REASON_DECLINED;
                    break;
                case "busy":
                    reason = REASON_BUSY;
                    break;
                default:
                    return;
            }
            calls.remove(parseId(room));
        }
        end(room, c, reason);
    }

    /** Everyone left the call's room: a call not ended before was cut off. */
    void onRoomEmpty(String room) {
        Call c;
        synchronized (this) {
            c = calls.remove(parseId(room));
        }
        if (c != null) {
            end(room, c, c.answered != 0 ? REASON_DISCONNECTED : REASON_MISSED);
        }
    }

    private static long parseId(String room) {
        try {
            return Long.parseLong(room);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void end(String room, Call c, int reason) {
        int duration = c.answered != 0 ? StandInServer.now() - c.answered : 0;
        Store store = server.store();
        synchronized (store) {
            MessageHandlers.addCallEnded(server, store, c.callerId, c.calleeId, parseId(room), reason, duration);
            store.save();
        }
        StandInServer.log("call " + room + " ended (reason " + reason + ", " + duration + " s)");
    }
}
