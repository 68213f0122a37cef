package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: profiles. A user's profile is their name (kept on the user),
 * their about text and their details (gender, birthday, area... as the JSON the app sends with an
 * update); a user's full info (UserHandlers) carries them back. The privacy rules a user sets under
 * each key are kept and answered back. Deleting an account (ForgotPasswordRequest) removes the user
 * and their sessions.
 */
public final class ProfileHandlers {

    /** The tables of this part in {@link Store}: about text and details JSON by user id. */
    public static class Data {
        public Map<Integer, String> about = new TreeMap<>();
        public Map<Integer, String> details = new TreeMap<>();
        /** The discovery tab's switches by user id, in the request's order (applet ... sticker). */
        public Map<Integer, boolean[]> discovery = new TreeMap<>();
        /** The note a user keeps on another user, by "userId:otherId". */
        public Map<String, String> remarks = new TreeMap<>();
        /** After how many days offline a user's account is deleted (0 or missing: never), by user id. */
        public Map<Integer, Integer> accountTtl = new TreeMap<>();
        /** The privacy rules a user set under a key, by "userId:key constructor". */
        public Map<String, List<Rule>> privacy = new TreeMap<>();
    }

    /** One privacy rule: its TL class and the users it names. */
    public static class Rule {
        public String type;
        public List<Integer> users = new ArrayList<>();
    }

    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_ABOUT_LENGTH = 70;

    private ProfileHandlers() {
    }

    /** The uploaded file becomes the user's photo, answered as a photo of one size (as a sent photo's). */
    private static TlObject uploadPhoto(StandInServer.Call call, TLRPC.UploadProfilePhotoRequest r) {
        Store.User user = call.user();
        if (r.file == null) {
            throw StandInServer.error(400, "PHOTO_FILE_MISSING");
        }
        user.photoId = MessageHandlers.keepUpload(call, r.file.id);
        byte[] bytes = MessageHandlers.readFile(call.store, user.photoId);
        TLRPC.PhotosPhoto answer = new TLRPC.PhotosPhoto();
        answer.photo = new TLRPC.TL_photo();
        answer.photo.id = user.photoId;
        answer.photo.date = StandInServer.now();
        answer.photo.dc_id = 1;
        TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
        size.type = "x";
        size.size = bytes.length;
        size.location = UserHandlers.photoLocation(user.photoId);
        int[] dimensions = MessageHandlers.imageSize(bytes);
        size.w = dimensions[0];
        size.h = dimensions[1];
        answer.photo.sizes.add(size);
        answer.users.add(UserHandlers.toTl(user, true));
        return answer;
    }

    static void register(StandInServer server) {
        // Deleting the account (the security page's request, with a reason): the user goes, with
        // every session of theirs, so the account can't sign in again.
        server.on(TLRPC.ForgotPasswordRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            int userId = call.user().id;
            call.store.users.remove(userId);
            call.store.sessions.values().removeIf(session -> session.userId == userId);
            call.session.userId = 0;
            StandInServer.log("account " + userId + " deleted: " + r.reason);
            return new TLRPC.TL_boolTrue();
        });
        // the security page's "delete my account if away for": read at start, set from the picker
        server.on(TLRPC.GetTtlRequest.class, (in, r) -> { }, (call, r) -> {
            TLRPC.TtlResponse ttl = new TLRPC.TtlResponse();
            Integer days = accountTtl(call).get(call.user().id);
            ttl.days = days == null ? 0 : days;
            return ttl;
        });
        server.on(TLRPC.SetAccountTTLRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User user = call.user();
            if (r.ttl == null || r.ttl.days < 0) {
                throw StandInServer.error(400, "TTL_DAYS_INVALID");
            }
            accountTtl(call).put(user.id, r.ttl.days);
            return new TLRPC.TL_boolTrue();
        });
        // The privacy rules of each key (who sees the phone, may invite, call ...): none until the
        // user sets some; answered with the users the rules name.
        server.on(TLRPC.GetRulesRequest.class, (in, r) -> r.readParams(in, true),
                (call, r) -> rules(call, call.user().id + ":" + StandInServer.constructorOf(r.key.getClass())));
        server.on(TLRPC.SetRulesRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            List<Rule> kept = new ArrayList<>();
            for (TLRPC.PrivacyRule rule : r.rules) {
                Rule k = new Rule();
                k.type = rule.getClass().getName();
                k.users.addAll(rule.users);
                kept.add(k);
            }
            String key = call.user().id + ":" + StandInServer.constructorOf(r.key.getClass());
            privacy(call).put(key, kept);
            return rules(call, key);
        });
        server.on(ApiTypes.UpdateProfileRequest.class, ProfileHandlers::readUpdate, ProfileHandlers::update);
        server.on(TLRPC.SetRemarkRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            int self = call.user().id;
            if (r.user_id == null || call.store.users.get(r.user_id.user_id) == null) {
                throw StandInServer.error(400, "USER_ID_INVALID");
            }
            String key = self + ":" + r.user_id.user_id;
            if (r.remark == null || r.remark.trim().isEmpty()) {
                data(call).remarks.remove(key);
            } else {
                data(call).remarks.put(key, r.remark.trim());
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(TLRPC.UpdateAboutRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User user = call.user();
            if (r.about != null && r.about.length() > MAX_ABOUT_LENGTH) {
                throw StandInServer.error(400, "ABOUT_TOO_LONG");
            }
            data(call).about.put(user.id, r.about == null ? "" : r.about);
            return UserHandlers.toTl(user, true);
        });
        server.on(TLRPC.UpdateUsernameRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User user = call.user();
            String name = r.username == null ? "" : r.username.trim();
            if (!name.isEmpty() && !name.matches("[A-Za-z][A-Za-z0-9_]{4,31}")) {
                throw StandInServer.error(400, "USERNAME_INVALID");
            }
            Store.User holder = name.isEmpty() ? null : call.store.userByAccount(name);
            if (holder != null && holder != user) {
                throw StandInServer.error(400, "USERNAME_OCCUPIED");
            }
            user.username = name;
            return UserHandlers.toTl(user, true);
        });
        server.on(TLRPC.BindPhoneRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User user = call.user();
            String phone = r.phone_number == null ? "" : r.phone_number.replaceAll("[^0-9]", "");
            AuthHandlers.checkCode(call.store, phone, r.phone_code_hash, r.phone_code, true);
            Store.User holder = call.store.userByPhone(phone);
            if (holder != null && holder != user) {
                throw StandInServer.error(400, "PHONE_NUMBER_OCCUPIED");
            }
            user.phone = phone;
            return UserHandlers.toTl(user, true);
        });
        // Binds the e-mail the code was sent to (SendEmailCodeRequest for_other) to the signed-in user.
        server.on(ApiTypes.EmailVerifyRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.forOther = (r.flags & 16) != 0;
            r.email = in.readString(true);
            r.emailCodeHash = in.readString(true);
            r.emailCode = in.readString(true);
        }, (call, r) -> {
            Store.User user = call.user();
            String email = r.email == null ? "" : r.email.trim();
            AuthHandlers.checkCode(call.store, email, r.emailCodeHash, r.emailCode, true);
            Store.User holder = call.store.userByEmail(email);
            if (holder != null && holder != user) {
                throw StandInServer.error(400, "EMAIL_OCCUPIED");
            }
            user.email = email;
            return new TLRPC.TL_boolTrue();
        });
        // The uploaded picture becomes the user's profile photo (the profile screen's request and
        // the Me page's), handed out with the user (UserHandlers.toTl).
        server.on(TLRPC.UploadProfilePhotoRequest.class, (in, r) -> r.readParams(in, true), ProfileHandlers::uploadPhoto);
        server.on(TLRPC.UploadProfilePhoto.class, (in, r) -> r.readParams(in, true), ProfileHandlers::uploadPhoto);
        // The current photo is the only one kept; the user is then without one.
        server.on(TLRPC.DeleteProfilePhotoRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User user = call.user();
            user.photoId = 0;
            return UserHandlers.toTl(user, true);
        });
        server.on(TLRPC.TL_discoverySettings_layer1431.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Data data = data(call);
            if (data.discovery == null) {
                data.discovery = new TreeMap<>();
            }
            data.discovery.put(call.user().id, new boolean[]{r.show_applet, r.show_bot_mall, r.show_market,
                    r.show_game_center, r.show_user_moment, r.show_live_streaming, r.show_nearby_people, r.show_sticker});
            return new TLRPC.ActionFactory();
        });
        // The switches the user last sent (none sent: all off).
        server.on(TLRPC.TL_getDiscoverySettings.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Data data = data(call);
            boolean[] shown = data.discovery == null ? null : data.discovery.get(call.user().id);
            TLRPC.TL_discoverySettings_layer1431 settings = new TLRPC.TL_discoverySettings_layer1431();
            if (shown != null) {
                settings.show_applet = shown[0];
                settings.show_bot_mall = shown[1];
                settings.show_market = shown[2];
                settings.show_game_center = shown[3];
                settings.show_user_moment = shown[4];
                settings.show_live_streaming = shown[5];
                settings.show_nearby_people = shown[6];
                settings.show_sticker = shown[7];
            }
            return settings;
        });
    }

    private static Map<Integer, Integer> accountTtl(StandInServer.Call call) {
        Data data = data(call);
        if (data.accountTtl == null) {
            data.accountTtl = new TreeMap<>();
        }
        return data.accountTtl;
    }

    private static Map<String, List<Rule>> privacy(StandInServer.Call call) {
        Data data = data(call);
        if (data.privacy == null) {
            data.privacy = new TreeMap<>();
        }
        return data.privacy;
    }

    private static TLRPC.RulesResponse rules(StandInServer.Call call, String key) {
        TLRPC.RulesResponse response = new TLRPC.RulesResponse();
        for (Rule k : privacy(call).getOrDefault(key, List.of())) {
            try {
                TLRPC.PrivacyRule rule = (TLRPC.PrivacyRule) Class.forName(k.type).getDeclaredConstructor().newInstance();
                rule.users.addAll(k.users);
                response.rules.add(rule);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            for (int id : k.users) {
                if (call.store.users.get(id) != null) {
                    response.users.add(MessageHandlers.user(call.store, id, call.user().id));
                }
            }
        }
        return response;
    }

    static Data data(StandInServer.Call call) {
        if (call.store.profiles == null) {
            call.store.profiles = new Data();
        }
        return call.store.profiles;
    }

    /** {flags, [first name], [last name], [about], data}. */
    private static void readUpdate(SerializedStream in, ApiTypes.UpdateProfileRequest r) {
        r.flags = in.readInt32(true);
        if ((r.flags & 1) != 0) {
            r.first_name = in.readString(true);
        }
        if ((r.flags & 2) != 0) {
            r.last_name = in.readString(true);
        }
        if ((r.flags & 4) != 0) {
            r.about = in.readString(true);
        }
        r.syncAbout2Moment = (r.flags & 8) != 0;
        r.data = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
    }

    /** Changes the fields sent (a first name may not be empty) and answers with the user. */
    private static TlObject update(StandInServer.Call call, ApiTypes.UpdateProfileRequest r) {
        Store.User user = call.user();
        if (r.first_name != null && r.first_name.trim().isEmpty()) {
            throw StandInServer.error(400, "FIRSTNAME_INVALID");
        }
        if (r.first_name != null && r.first_name.length() > MAX_NAME_LENGTH || r.last_name != null && r.last_name.length() > MAX_NAME_LENGTH) {
            throw StandInServer.error(400, "NAME_TOO_LONG");
        }
        if (r.about != null && r.about.length() > MAX_ABOUT_LENGTH) {
            throw StandInServer.error(400, "ABOUT_TOO_LONG");
        }
        if (r.first_name != null) {
            user.firstName = r.first_name.trim();
        }
        if (r.last_name != null) {
            user.lastName = r.last_name.trim();
        }
        if (r.about != null) {
            data(call).about.put(user.id, r.about);
        }
        if (r.data != null && r.data.data != null && !r.data.data.trim().isEmpty()) {
            JsonObject details = details(call, user.id);
            JsonObject sent = JsonParser.parseString(r.data.data).getAsJsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> entry : sent.entrySet()) {
                details.add(entry.getKey(), entry.getValue());
            }
            data(call).details.put(user.id, details.toString());
        }
        return UserHandlers.toTl(user, true);
    }

    static JsonObject details(StandInServer.Call call, int userId) {
        String json = data(call).details.get(userId);
        return json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    static String about(StandInServer.Call call, int userId) {
        return data(call).about.getOrDefault(userId, "");
    }

    /** The details the full info carries: the user's names, about text and details. */
    static String detailsJson(StandInServer.Call call, Store.User user) {
        JsonObject details = details(call, user.id);
        details.addProperty("about", about(call, user.id));
        details.addProperty("first_name", user.firstName);
        details.addProperty("last_name", user.lastName);
        if (!details.has("gender")) {
            details.addProperty("gender", 2);
        }
        String remark = data(call).remarks.get(call.user().id + ":" + user.id);
        if (remark != null) {
            details.addProperty("remark", remark);
            // the note is the name the viewer gave the user as a contact (UserNameInfo)
            details.addProperty("contact_first_name", remark);
        }
        return details.toString();
    }
}
