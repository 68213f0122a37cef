package stubs.server;

import com.google.gson.JsonObject;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: QR codes and logging in elsewhere with the phone.
 * <ul>
 * <li>The QR code of the user or of a group (GroupQrCodeReq, GroupQrCodeSetReq): a link holding
 * the id, its style, and until when it is valid (a user with a username keeps one code).</li>
 * <li>Desktop login: a desktop shows a token (made by {@link #desktopLoginCode}); the phone that
 * scans it checks it (DeviceToken) and confirms it (SessionToken), which makes the desktop a
 * session of the user.</li>
 * <li>The "inner" HTTP API of third-party apps (registered with {@link #registerClient}): OAuth
 * (authorize, token, client info) and the web SDK's QR login, whose page shows a session
 * ({@link #webLoginSession}) that the phone reads (get_login_info) and agrees to (login).</li>
 * </ul>
 */
public final class QrHandlers {

    /** What the user QR link starts with; the app reads the id after these 19 characters. */
    static final String USER_LINK = "u.app.example/qr/u/";
    static final String GROUP_LINK = "u.app.example/qr/g/";
    private static final int CODE_LIFETIME = 7 * 24 * 3600;
    private static final int DESKTOP_TOKEN_LIFETIME = 120;
    private static final int WEB_SESSION_LIFETIME = 300;

    /** The tables of this part in {@link Store}. */
    public static class Data {
        /** By peer: "u" + user id or "c" + chat id. */
        public Map<String, QrCode> codes = new TreeMap<>();
        /** By token (base64url). */
        public Map<String, DesktopLogin> desktopLogins = new TreeMap<>();
        public Map<String, Client> clients = new TreeMap<>();
        /** OAuth and web QR sessions, by session id. */
        public Map<String, WebSession> webSessions = new TreeMap<>();
        public Map<String, Token> tokens = new TreeMap<>();
    }

    public static class QrCode {
        public String link;
        public long date;
        public int styleId;
        public boolean isUserName;
    }

    public static class DesktopLogin {
        public String device;
        public int expires;
        /** The user who scanned it, then the session it became. */
        public int scannedBy;
        public long sessionAuthKeyId;
    }

    public static class Client {
        public String id;
        public String name;
        public String icon;
        public String redirectUri;
        public String description = "";
    }

    public static class WebSession {
        public String id;
        public String clientId;
        public String state = "";
        public int expires;
        /** pending, agreed, refused, used */
        public String status = "pending";
        public String openId = "";
    }

    public static class Token {
        public String accessToken;
        public String clientId;
        public String openId;
        public int expires;
    }

    private QrHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.GroupQrCodeReq.class,
                (in, r) -> r.peer = TLRPC.InputPeer.TLdeserialize(in, in.readInt32(true), true),
                (call, r) -> code(call, r.peer, false, -1));
        // the add-contact screen's request for the user's own code
        server.on(TLRPC.GetQrCodeRequest.class, (in, r) -> {
        }, (call, r) -> code(call, new TLRPC.TL_inputPeerSelf(), false, -1));
        server.on(ApiTypes.GroupQrCodeSetReq.class, (in, r) -> {
            r.peer = TLRPC.InputPeer.TLdeserialize(in, in.readInt32(true), true);
            r.style_id = in.readInt32(true);
            r.isReset = in.readBool(true);
        }, (call, r) -> code(call, r.peer, r.isReset, r.style_id));
        server.writer(ApiTypes.GroupQrCode.class, (out, c) -> {
            out.writeInt32(ApiTypes.GroupQrCode.magic);
            out.writeString(c.link);
            out.writeInt64(c.date);
            out.writeInt32(c.styleId);
            out.writeBool(c.isUserName);
        });
        server.on(ApiTypes.DeviceToken.class, (in, r) -> r.token = in.readByteArray(true), (call, r) -> {
            DesktopLogin login = pendingLogin(call.store, r.token);
            if (login.scannedBy != 0 && login.scannedBy != call.user().id) {
                throw StandInServer.error(400, "AUTH_TOKEN_ALREADY_ACCEPTED");
            }
            login.scannedBy = call.user().id;
            return new TLRPC.TL_boolTrue();
        });
        server.on(ApiTypes.SessionToken.class, (in, r) -> r.token = in.readByteArray(true), QrHandlers::confirmDesktop);

        HttpApi http = server.http();
        http.url("potato_authorize", http.baseUrl());
        http.route("/inner/get_client_info/", (store, path, params) -> {
            Client client = data(store).clients.get(path.substring("/inner/get_client_info/".length()));
            if (client == null) {
                return failure(404, "CLIENT_NOT_FOUND");
            }
            JsonObject info = new JsonObject();
            info.addProperty("client_id", client.id);
            info.addProperty("client_name", client.name);
            info.addProperty("client_type", "web");
            info.addProperty("client_icon", client.icon);
            info.addProperty("redirect_uri", client.redirectUri);
            info.addProperty("description", client.description);
            return success(info);
        });
        http.route("/inner/authorize", (store, path, params) -> {
            Client client = data(store).clients.get(params.get("client_id"));
            if (client == null || !"token".equals(params.get("response_type"))) {
                return failure(400, "INVALID_REQUEST");
            }
            if (!client.redirectUri.equals(params.get("redirect_uri"))) {
                return failure(400, "REDIRECT_URI_MISMATCH");
            }
            WebSession session = newSession(store, client.id);
            session.state = params.getOrDefault("state", "");
            JsonObject data = new JsonObject();
            data.addProperty("session_id", session.id);
            data.addProperty("client_id", client.id);
            data.addProperty("expire", session.expires);
            return success(data);
        });
        http.route("/inner/token", (store, path, params) -> {
            WebSession session = data(store).webSessions.get(params.get("session_id"));
            String openId = params.get("open_id");
            if (session == null || !"pending".equals(session.status) || session.expires < StandInServer.now()) {
                return failure(401, "SESSION_EXPIRED");
            }
            if (openId == null || openId.isEmpty()) {
                return failure(400, "OPEN_ID_EMPTY");
            }
            session.status = "used";
            Token token = new Token();
            token.accessToken = randomId(24);
            token.clientId = session.clientId;
            token.openId = openId;
            token.expires = StandInServer.now() + 7200;
            data(store).tokens.put(token.accessToken, token);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("code", 0);
            reply.addProperty("message", "");
            reply.addProperty("nonce", false);
            reply.addProperty("state", session.state);
            JsonObject data = new JsonObject();
            data.addProperty("access_token", token.accessToken);
            data.addProperty("expires_in", "7200");
            data.addProperty("token_type", "bearer");
            data.addProperty("scope", "user_info");
            reply.add("data", data);
            return reply.toString();
        });
        http.route("/inner/qrcode/get_login_info", (store, path, params) -> {
            WebSession session = data(store).webSessions.get(params.get("session_id"));
            if (session == null || !session.clientId.equals(params.get("client_id"))
                    || !"pending".equals(session.status) || session.expires < StandInServer.now()) {
                return failure(404, "QR_CODE_NOT_FIND");
            }
            Client client = data(store).clients.get(session.clientId);
            JsonObject info = new JsonObject();
            info.addProperty("client_name", client.name);
            info.addProperty("client_icon", client.icon);
            return success(info);
        });
        http.route("/inner/qrcode/login", (store, path, params) -> {
            WebSession session = data(store).webSessions.get(params.get("session_id"));
            String openId = params.get("open_id");
            if (session == null || !"pending".equals(session.status) || session.expires < StandInServer.now()
                    || openId == null || openId.isEmpty()) {
                return failure(404, "QR_CODE_NOT_FIND");
            }
            boolean agree = Boolean.parseBoolean(params.get("agree"));
            session.status = agree ? "agreed" : "refused";
            session.openId = agree ? openId : "";
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            return reply.toString();
        });
    }

    static Data data(Store store) {
        if (store.qr == null) {
            store.qr = new Data();
        }
        return store.qr;
    }

    /** A desktop asks to log in: the text of the QR code it shows. */
    public static String desktopLoginCode(StandInServer server, String device) {
        byte[] token = new byte[24];
        StandInServer.random.nextBytes(token);
        String key = Base64.getUrlEncoder().encodeToString(token);
        Store store = server.store();
        synchronized (store) {
            DesktopLogin login = new DesktopLogin();
            login.device = device;
            login.expires = StandInServer.now() + DESKTOP_TOKEN_LIFETIME;
            data(store).desktopLogins.put(key, login);
            store.save();
        }
        return "pt://login?token=" + key;
    }

    /** A developer registers a third-party app: its client id. */
    public static String registerClient(StandInServer server, String name, String icon, String redirectUri) {
        Store store = server.store();
        synchronized (store) {
            Client client = new Client();
            client.id = randomId(9);
            client.name = name;
            client.icon = icon;
            client.redirectUri = redirectUri;
            data(store).clients.put(client.id, client);
            store.save();
            return client.id;
        }
    }

    /** The third-party web page asks for a QR login session: its id. */
    public static String webLoginSession(StandInServer server, String clientId) {
        Store store = server.store();
        synchronized (store) {
            if (!data(store).clients.containsKey(clientId)) {
                throw new IllegalArgumentException("no client " + clientId);
            }
            String id = newSession(store, clientId).id;
            store.save();
            return id;
        }
    }

    private static WebSession newSession(Store store, String clientId) {
        WebSession session = new WebSession();
        session.id = randomId(16);
        session.clientId = clientId;
        session.expires = StandInServer.now() + WEB_SESSION_LIFETIME;
        data(store).webSessions.put(session.id, session);
        return session;
    }

    private static ApiTypes.GroupQrCode code(StandInServer.Call call, TLRPC.InputPeer peer, boolean reset, int styleId) {
        Store.User user = call.user();
        String key;
        boolean permanent;
        if (peer instanceof TLRPC.TL_inputPeerSelf || peer instanceof TLRPC.InputPeerSelf) {
            key = "u" + user.id;
            permanent = !user.username.isEmpty();
        } else {
            int chatId = peer instanceof TLRPC.InputPeerChannel ? peer.channel_id : peer.chat_id;
            GroupHandlers.Group group = GroupHandlers.groupOf(call, chatId);
            if (!GroupHandlers.isMember(group, user.id)) {
                throw StandInServer.error(400, "QR_CODE_NOT_FIND");
            }
            if ((reset || styleId >= 0) && group.creator != user.id && !group.admins.contains(user.id)) {
                throw StandInServer.error(403, "ADMIN_NO_RIGHTS");
            }
            key = "c" + chatId;
            permanent = false;
        }
        QrCode code = data(call.store).codes.get(key);
        int now = StandInServer.now();
        if (code == null || reset || (!permanent && code.date < now)) {
            QrCode fresh = new QrCode();
            String id = key.substring(1) + "-" + randomId(6);
            String prefix = key.startsWith("u") ? USER_LINK : GROUP_LINK;
            fresh.link = prefix + Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));
            fresh.styleId = code != null ? code.styleId : 0;
            code = fresh;
            data(call.store).codes.put(key, code);
        }
        code.isUserName = permanent;
        code.date = permanent ? 0 : Math.max(code.date, now + CODE_LIFETIME);
        if (styleId >= 0) {
            code.styleId = styleId;
        }
        ApiTypes.GroupQrCode reply = new ApiTypes.GroupQrCode();
        reply.link = code.link;
        reply.date = code.date;
        reply.styleId = code.styleId;
        reply.isUserName = code.isUserName;
        return reply;
    }

    private static DesktopLogin pendingLogin(Store store, byte[] token) {
        DesktopLogin login = token == null ? null : data(store).desktopLogins.get(Base64.getUrlEncoder().encodeToString(token));
        if (login == null || login.sessionAuthKeyId != 0 || login.expires < StandInServer.now()) {
            throw StandInServer.error(400, "AUTH_TOKEN_EXPIRED");
        }
        return login;
    }

    /** The desktop becomes a session of the user who scanned and confirmed its token. */
    private static ApiTypes.Authorization confirmDesktop(StandInServer.Call call, ApiTypes.SessionToken r) {
        Store.User user = call.user();
        DesktopLogin login = pendingLogin(call.store, r.token);
        if (login.scannedBy != user.id) {
            throw StandInServer.error(400, "AUTH_TOKEN_INVALID");
        }
        Store.Session session = new Store.Session();
        do {
            session.authKeyId = StandInServer.random.nextLong();
        } while (session.authKeyId == 0 || call.store.sessions.containsKey(session.authKeyId));
        session.keyId = StandInServer.random.nextInt(Integer.MAX_VALUE);
        session.userId = user.id;
        session.created = StandInServer.now();
        session.device = login.device;
        session.appVersion = "desktop";
        call.store.sessions.put(session.authKeyId, session);
        login.sessionAuthKeyId = session.authKeyId;

        ApiTypes.Authorization auth = new ApiTypes.Authorization();
        auth.hash = session.authKeyId;
        auth.device_model = login.device;
        auth.platform = "desktop";
        auth.system_version = "";
        auth.app_name = "desktop";
        auth.app_version = "";
        auth.date_created = session.created;
        auth.date_active = session.created;
        auth.ip = "127.0.0.1";
        auth.country = "";
        auth.region = "";
        return auth;
    }

    private static String success(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("code", 0);
        reply.addProperty("message", "");
        reply.add("data", data);
        return reply.toString();
    }

    private static String failure(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply.toString();
    }

    private static String randomId(int bytes) {
        byte[] id = new byte[bytes];
        StandInServer.random.nextBytes(id);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(id);
    }
}
