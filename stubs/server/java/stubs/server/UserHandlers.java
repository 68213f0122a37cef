package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

/**
 * Stand-in for the app's backend: users as the app receives them, and the full-user request that
 * fetches one (the signed-in user's own with InputUserSelf).
 */
final class UserHandlers {

    private UserHandlers() {
    }

    static void register(StandInServer server) {
        server.writer(ApiTypes.UserFullInfo.class, (out, r) -> {
            out.writeInt32(ApiTypes.UserFullInfo.constructorId);
            r.user_full.serializeToStream(out);
            r.data.serializeToStream(out);
        });
        server.on(ApiTypes.UserPhotoRequest.class, (in, r) -> r.id = TLRPC.InputUser.TLdeserialize(in, in.readInt32(true), true), (call, r) -> {
            Store.User self = call.user();
            Store.User user = r.id instanceof TLRPC.InputUserSelf ? self : call.store.users.get(r.id.user_id);
            if (user == null) {
                throw StandInServer.error(400, "USER_ID_INVALID");
            }
            ApiTypes.UserFullInfo info = new ApiTypes.UserFullInfo();
            info.user_full = new TLRPC.UserFull();
            info.user_full.user = ContactHandlers.toTl(call, user);
            info.user_full.about = ProfileHandlers.about(call, user.id);
            info.user_full.bot_info = BotHandlers.botInfo(call.store, user.id);
            // Another user can be called, as CallHandlers takes a call to anyone but the caller.
            info.user_full.phone_calls_available = user != self;
            info.user_full.common_chats_count = (int) GroupHandlers.data(call).groups.values().stream()
                    .filter(g -> GroupHandlers.isMember(g, self.id) && GroupHandlers.isMember(g, user.id)).count();
            info.data = new TLRPC.CaptchaAnswer();
            info.data.data = ProfileHandlers.detailsJson(call, user);
            return info;
        });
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
        tl.status = StatusHandlers.inUse(user);
        if (user.photoId != 0) {
            tl.photo = new TLRPC.TL_UserProfilePhoto();
            tl.photo.photo_id = user.photoId;
            tl.photo.dc_id = 1;
            tl.photo.photo_small = photoLocation(user.photoId);
            tl.photo.photo_big = tl.photo.photo_small;
            // no privacy rule keeps it from anyone (ProfileHandlers keeps none)
            tl.showPhoto = true;
        }
        return tl;
    }

    /** Where the app fetches a stored picture from (GetFileRequest with the file's id). */
    static TLRPC.FileLocation photoLocation(long fileId) {
        TLRPC.FileLocation location = new TLRPC.TL_fileLocation();
        location.dc_id = 1;
        location.volume_id = fileId;
        return location;
    }
}
