package stubs.server;

import org.welnovel.tgnet.TLRPC;

/**
 * Stand-in for the app's backend: users as the app receives them, and the requests that fetch
 * them.
 */
final class UserHandlers {

    private UserHandlers() {
    }

    static void register(StandInServer server) {
    }

    /** The user as a TLRPC.User; self marks the signed-in user's own record (it carries the phone). */
    static TLRPC.User toTl(Store.User user, boolean self) {
        TLRPC.User tl = self ? new TLRPC.UserSelf() : new TLRPC.TL_user();
        tl.id = user.id;
        tl.self = self;
        tl.first_name = user.firstName;
        tl.last_name = user.lastName;
        tl.username = user.username;
        tl.phone = self ? user.phone : "";
        return tl;
    }
}
