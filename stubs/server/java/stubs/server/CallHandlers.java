package stubs.server;

import org.welnovel.tgnet.TLRPC;

/**
 * Stand-in for the app's backend: calls. A call request tells the callee (an incoming-call update
 * pushed to its connections, the request's user being the caller); the rest of the call happens in
 * its room on the signalling relay ({@link SignalingRelay}).
 */
final class CallHandlers {

    private CallHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.TLRPCCallRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User caller = call.user();
            Store.User callee = r.user_id == null ? null : call.store.users.get(r.user_id.user_id);
            if (callee == null || callee.id == caller.id) {
                throw StandInServer.error(400, "USER_ID_INVALID");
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
}
