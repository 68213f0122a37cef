/*
 * Handlers and reply writers are installed on the StandInServer by register, and each handler
 * works on the call's Store. A code is kept in store.codes under a random hex hash, and its send
 * time is kept in store.codesSent under the normalised phone number or address. A later check,
 * sign-up or reset looks the code up by that hash and compares its target. A successful sign-up,
 * code sign-in or password sign-in ends in signIn, which sets the session's userId that the
 * session-count and session-list handlers match. Passwords are compared as hashHex of the stored
 * salt and the client's hash.
 */
package stubs.server;

import com.google.gson.JsonObject;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Stand-in for the app's backend: what the login jobs ask of it. Send a code (phone, e-mail,
 * again), check it, sign up with it (EmailSetupRequest, PhoneRegisterRequest), sign in with it
 * (e-mail code, upstream SMS) or with a password (GetPasswordRequest for the salt, then
 * AccountPasswordRequest), reset the password with a code (PhoneCodeSettingRequest,
 * EmailCodeSettingRequest) and check a captcha (CaptchaCheckRequest). Codes go to phones and e-mail
 * addresses through outside services, so each code issued is printed to the log as a gateway
 * would deliver it; the upstream-SMS check reads the SMS given to {@link StandInServer#receiveSms}.
 * A password is kept as its salt and SHA-256(salt, the client's salted hash). From the third code
 * to one address within ten minutes, and after three wrong passwords, a request needs an image
 * captcha; past five codes it is refused with FLOOD_WAIT. The stand-in names no push channel for a
 * session (the push services are outside ones). Logging out (EmptyAuthRequest) ends the session.
 */
final class AuthHandlers {

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final int CODE_ATTEMPTS = 5;
    private static final long FLOOD_WINDOW_MS = 10 * 60 * 1000;
    private static final int CODES_WITHOUT_CAPTCHA = 2;
    private static final int CODES_PER_WINDOW = 5;
    private static final int PASSWORD_FAILURES_WITHOUT_CAPTCHA = 3;

    private AuthHandlers() {
    }

    static void register(StandInServer server) {
        server.writer(TlTypes.SentCodeWithCaptcha.class, (out, r) -> {
            out.writeInt32(TlTypes.SentCodeWithCaptcha.constructorId);
            out.writeString(r.captcha_token);
            out.writeInt32(r.captcha_type);
            r.captcha_para.serializeToStream(out);
        });
        server.writer(ApiTypes.CaptchaInfo.class, (out, r) -> {
            out.writeInt32(ApiTypes.CaptchaInfo.constructorId);
            out.writeInt32(r.flags);
            out.writeString(r.captcha_token);
            out.writeInt32(r.captcha_type);
            if ((r.flags & 1) != 0) {
                r.captcha_para.serializeToStream(out);
            }
        });
        server.writer(ApiTypes.PasswordSaltInfo.class, (out, r) -> {
            out.writeInt32(ApiTypes.PasswordSaltInfo.constructorId);
            out.writeByteArray(r.currentSalt);
            out.writeByteArray(r.newSalt);
        });

        // The number of devices the user is signed in on (the account-security screen shows it).
        server.on(ApiTypes.GetAuthorizationsCount.class, (in, r) -> {
        }, (call, r) -> {
            int self = call.user().id;
            ApiTypes.AuthorizationsCount count = new ApiTypes.AuthorizationsCount();
            for (Store.Session session : call.store.sessions.values()) {
                if (session.userId == self) {
                    count.number++;
                }
            }
            return count;
        });

        server.on(TLRPC.TL_PushTagGet.class, (in, r) -> {
        }, (call, r) -> {
            call.user();
            TLRPC.TL_PushTagSession session = new TLRPC.TL_PushTagSession();
            session.tag = "";
            session.session = Long.toHexString(call.session.authKeyId);
            return session;
        });

        server.on(TLRPC.GetAuthorizationsRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            int userId = call.user().id;
            TLRPC.AuthorizationsList list = new TLRPC.AuthorizationsList();
            for (Store.Session session : call.store.sessions.values()) {
                if (session.userId == userId) {
                    list.authorizations.add(sessionRecord(session, session.authKeyId == call.session.authKeyId));
                }
            }
            return list;
        });

        server.on(TLRPC.ResetAuthorizationRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.Session session = call.store.sessions.get(r.hash);
            if (session == null || session.userId != call.user().id || r.hash == call.session.authKeyId) {
                throw StandInServer.error(400, "HASH_INVALID");
            }
            call.store.sessions.remove(r.hash);
            return new TLRPC.TL_boolTrue();
        });

        // Log out: this session ends (its key is forgotten); answered with the ended session's record.
        server.on(ApiTypes.EmptyAuthRequest.class, (in, r) -> {
        }, (call, r) -> {
            call.user();
            ApiTypes.Authorization ended = sessionRecord(call.session, true);
            call.store.sessions.remove(call.session.authKeyId);
            call.session.userId = 0;
            return ended;
        });

        server.on(TlTypes.SendCodeRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.phone_number = in.readString(true);
            if ((r.flags & 1) != 0) {
                r.current_number = in.readBool(true);
            }
            r.api_id = in.readInt32(true);
            r.api_hash = in.readString(true);
            if ((r.flags & 2) != 0) {
                r.captcha_token = in.readString(true);
                r.captcha_answer = readAnswer(in);
            }
        }, (call, r) -> r.current_number ? LoginHandlers.upstreamChallenge(call.store, r.phone_number)
                : sendCode(call.store, r.phone_number, false, r.captcha_token, r.captcha_answer));

        server.on(TlTypes.SendEmailCodeRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.email = in.readString(true);
            r.api_id = in.readInt32(true);
            r.api_hash = in.readString(true);
            if ((r.flags & 2) != 0) {
                r.captcha_token = in.readString(true);
                r.captcha_answer = readAnswer(in);
            }
        }, (call, r) -> sendCode(call.store, r.email, true, r.captcha_token, r.captcha_answer));

        server.on(TlTypes.ResendCodeRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.phone_number = in.readString(true);
            r.phone_code_hash = in.readString(true);
            if ((r.flags & 1) != 0) {
                r.captcha_token = in.readString(true);
                r.captcha_answer = readAnswer(in);
            }
        }, (call, r) -> {
            call.store.codes.remove(r.phone_code_hash);
            return sendCode(call.store, r.phone_number, false, r.captcha_token, r.captcha_answer);
        });

        server.on(ApiTypes.PhoneCodeRequest.class, (in, r) -> {
            r.phoneNumber = in.readString(true);
            r.code = in.readString(true);
            r.codeHash = in.readString(true);
        }, (call, r) -> {
            checkCode(call.store, r.phoneNumber, r.codeHash, r.code, false);
            return new TLRPC.CodeCheckResult();
        });

        server.on(ApiTypes.PhoneCodeRequest2.class, (in, r) -> {
            r.phone_number = in.readString(true);
            r.captcha = in.readString(true);
            r.captcha_hash = in.readString(true);
        }, (call, r) -> {
            Store.Code code = liveCode(call.store, r.phone_number, r.captcha_hash, false);
            if (!code.code.equals(r.captcha) || !smsReceived(call.store, r.phone_number, code)) {
                throw StandInServer.error(400, "SMS_NOT_RECEIVED");
            }
            Store.User user = call.store.userByPhone(r.phone_number);
            if (user == null) {
                throw StandInServer.error(400, "PHONE_NUMBER_UNOCCUPIED");
            }
            if (!user.passwordHash.isEmpty()) {
                throw StandInServer.error(401, "SESSION_PASSWORD_NEEDED");
            }
            call.store.codes.remove(code.hash);
            return signIn(call, user, new TLRPC.TL_auth_authorization());
        });

        server.on(TlTypes.VerifyEmailCodeRequest.class, (in, r) -> {
            r.email = in.readString(true);
            r.email_code_hash = in.readString(true);
            r.email_code = in.readString(true);
        }, (call, r) -> {
            checkCode(call.store, r.email, r.email_code_hash, r.email_code, false);
            Store.User user = call.store.userByEmail(r.email);
            if (user == null) {
                throw StandInServer.error(400, "EMAIL_UNOCCUPIED");
            }
            if (!user.passwordHash.isEmpty()) {
                throw StandInServer.error(401, "SESSION_PASSWORD_NEEDED");
            }
            call.store.codes.remove(r.email_code_hash);
            return signIn(call, user, new TLRPC.TL_auth_authorization());
        });

        server.on(ApiTypes.EmailSetupRequest.class, (in, r) -> {
            r.email = in.readString(true);
            r.email_code_hash = in.readString(true);
            r.email_code = in.readString(true);
            r.first_name = in.readString(true);
            r.last_name = in.readString(true);
            in.readInt32(true);
            r.new_settings = new TLRPC.AccountSettings();
            r.new_settings.readParams(in, true);
        }, (call, r) -> {
            Store.User user = signUp(call.store, r.email, r.email_code_hash, r.email_code, r.first_name, r.last_name);
            if (r.new_settings.new_password_hash != null && r.new_settings.new_password_hash.length > 0) {
                setPassword(user, r.new_settings.new_salt, r.new_settings.new_password_hash);
            }
            return signIn(call, user, new TLRPC.TL_auth_authorization());
        });

        server.on(ApiTypes.PhoneRegisterRequest.class, (in, r) -> {
            r.phone_number = in.readString(true);
            r.captcha = in.readString(true);
            r.captcha_hash = in.readString(true);
            r.first_name = in.readString(true);
            r.last_name = in.readString(true);
        }, (call, r) -> signIn(call, signUp(call.store, r.phone_number, r.captcha_hash, r.captcha, r.first_name, r.last_name), new TLRPC.TL_auth_authorization()));

        server.on(ApiTypes.GetPasswordRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.account = in.readString(true);
            r.type = in.readInt32(true);
        }, (call, r) -> {
            if (r.account == null || r.account.isEmpty()) {
                return passwordState(call.user());
            }
            Store.User user = call.store.userByAccount(r.account);
            ApiTypes.PasswordSaltInfo info = new ApiTypes.PasswordSaltInfo();
            if (user != null) {
                info.currentSalt = HexFormat.of().parseHex(user.passwordSalt);
            }
            info.newSalt = new byte[16];
            StandInServer.random.nextBytes(info.newSalt);
            return info;
        });

        // The signed-in user's login settings: whether a password is set, the bound e-mail.
        server.on(ApiTypes.PasswordSettingsEmpty.class, (in, r) -> {
        }, (call, r) -> {
            Store.User user = call.user();
            ApiTypes.PasswordSettings settings = new ApiTypes.PasswordSettings();
            settings.hasLoginPassword = !user.passwordHash.isEmpty();
            settings.email = user.email;
            settings.bindGoogleId = !user.googleToken.isEmpty();
            return settings;
        });

        // Binding a Google account (its ID token) to the signed-in user, or unbinding it.
        server.on(ApiTypes.BindGoogleTokenRequest.class, (in, r) -> {
            r.token = in.readString(true);
            r.bind = in.readBool(true);
        }, (call, r) -> {
            Store.User user = call.user();
            if (!r.bind) {
                user.googleToken = "";
            } else if (r.token == null || r.token.isEmpty()) {
                throw StandInServer.error(400, "TOKEN_INVALID");
            } else {
                user.googleToken = r.token;
            }
            return new TLRPC.TL_boolTrue();
        });

        // A new login password for the signed-in user; the old one must match when one is set.
        server.on(ApiTypes.UpdatePasswordSettings.class, (in, r) -> r.newSetting = readPasswordSettings(in), (call, r) -> {
            Store.User user = call.user();
            if (!user.passwordHash.isEmpty() && !user.passwordHash.equals(hashHex(HexFormat.of().parseHex(user.passwordSalt), r.newSetting.oldPasswordHash))) {
                throw StandInServer.error(400, "PASSWORD_HASH_INVALID");
            }
            setPassword(user, r.newSetting.newSalt, r.newSetting.newPasswordHash);
            user.failedPasswords = 0;
            return new TLRPC.TL_boolTrue();
        });

        server.on(ApiTypes.AccountPasswordRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.account = in.readString(true);
            r.passwordHash = in.readByteArray(true);
            r.type = in.readInt32(true);
            if ((r.flags & 1) != 0) {
                r.captcha_token = in.readString(true);
                r.captcha_answer = readAnswer(in);
            }
        }, (call, r) -> {
            Store.User user = call.store.userByAccount(r.account);
            if (user == null) {
                throw StandInServer.error(400, r.account.contains("@") ? "EMAIL_UNOCCUPIED" : "PHONE_NUMBER_UNOCCUPIED");
            }
            if (user.failedPasswords >= PASSWORD_FAILURES_WITHOUT_CAPTCHA) {
                if (r.captcha_token == null || r.captcha_token.isEmpty()) {
                    return captchaChallenge(call.store);
                }
                Captchas.check(call.store, r.captcha_token, answerText(r.captcha_answer));
            }
            if (user.passwordHash.isEmpty() || !user.passwordHash.equals(hashHex(HexFormat.of().parseHex(user.passwordSalt), r.passwordHash))) {
                user.failedPasswords++;
                throw StandInServer.error(400, "PASSWORD_HASH_INVALID");
            }
            user.failedPasswords = 0;
            return signIn(call, user, new TLRPC.AuthResult());
        });

        server.on(ApiTypes.PhoneCodeSettingRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.code_check_only = (r.flags & 1) != 0;
            r.phone = in.readString(true);
            r.code = in.readString(true);
            r.codeHash = in.readString(true);
            r.newSetting = readPasswordSettings(in);
        }, (call, r) -> resetPassword(call, r.phone, r.codeHash, r.code, r.code_check_only, r.newSetting));

        server.on(ApiTypes.EmailCodeSettingRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.code_check_only = (r.flags & 1) != 0;
            r.email = in.readString(true);
            r.code = in.readString(true);
            r.codeHash = in.readString(true);
            r.newSetting = readPasswordSettings(in);
        }, (call, r) -> resetPassword(call, r.email, r.codeHash, r.code, r.code_check_only, r.newSetting));

        server.on(ApiTypes.CaptchaCheckRequest.class, (in, r) -> {
            r.check_type = in.readInt32(true);
            r.captcha_token = in.readString(true);
            if (in.remaining() > 0) {
                r.captcha_answer = readAnswer(in);
            }
        }, (call, r) -> {
            String answer = answerText(r.captcha_answer);
            ApiTypes.CaptchaInfo info = new ApiTypes.CaptchaInfo();
            info.flags = 1;
            info.flood = true;
            if (answer == null || answer.isEmpty()) {
                Store.Captcha captcha = Captchas.issue(call.store);
                info.captcha_token = captcha.token;
                info.captcha_type = captcha.type;
                info.captcha_para = captchaPara(captcha);
            } else {
                Captchas.check(call.store, r.captcha_token, answer);
                Store.Captcha passed = Captchas.issue(call.store);
                passed.passed = true;
                info.captcha_token = passed.token;
                info.captcha_type = Captchas.TYPE_PASSED;
                info.captcha_para = new TLRPC.CaptchaAnswer();
                info.captcha_para.data = "";
            }
            return info;
        });
    }

    private static TLRPC.CaptchaAnswer readAnswer(SerializedStream in) {
        return TLRPC.CaptchaAnswer.parse(in, in.readInt32(true), true);
    }

    private static String answerText(TLRPC.CaptchaAnswer answer) {
        return answer == null ? null : answer.data;
    }

    private static ApiTypes.PasswordInputSettings readPasswordSettings(SerializedStream in) {
        in.readInt32(true);
        ApiTypes.PasswordInputSettings settings = new ApiTypes.PasswordInputSettings();
        settings.newSalt = in.readByteArray(true);
        settings.newPasswordHash = in.readByteArray(true);
        settings.oldPasswordHash = in.readByteArray(true);
        return settings;
    }

    /** The key a phone number or e-mail address is kept under. */
    private static String key(String target, boolean email) {
        return email ? target.trim().toLowerCase() : Store.digits(target);
    }

    static TlTypes.SentCodeWithCaptcha captchaChallenge(Store store) {
        Store.Captcha captcha = Captchas.issue(store);
        TlTypes.SentCodeWithCaptcha challenge = new TlTypes.SentCodeWithCaptcha();
        challenge.captcha_token = captcha.token;
        challenge.captcha_type = captcha.type;
        challenge.captcha_para = captchaPara(captcha);
        return challenge;
    }

    /** The challenge's parameters as the captcha screen reads them: JSON {data: the image}. */
    private static TLRPC.CaptchaAnswer captchaPara(Store.Captcha captcha) {
        JsonObject para = new JsonObject();
        para.addProperty("data", Captchas.image(captcha));
        TLRPC.CaptchaAnswer answer = new TLRPC.CaptchaAnswer();
        answer.data = para.toString();
        return answer;
    }

    static TlObject sendCode(Store store, String target, boolean email, String captchaToken, TLRPC.CaptchaAnswer captchaAnswer) {
        String key = key(target == null ? "" : target, email);
        if (email ? !key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : key.length() < 5) {
            throw StandInServer.error(400, email ? "EMAIL_INVALID" : "PHONE_NUMBER_INVALID");
        }
        long now = System.currentTimeMillis();
        List<Long> sent = store.codesSent.computeIfAbsent(key, k -> new ArrayList<>());
        sent.removeIf(time -> time < now - FLOOD_WINDOW_MS);
        if (sent.size() >= CODES_PER_WINDOW) {
            throw StandInServer.error(420, "FLOOD_WAIT_" + ((sent.get(0) + FLOOD_WINDOW_MS - now) / 1000 + 1));
        }
        if (sent.size() >= CODES_WITHOUT_CAPTCHA) {
            if (captchaToken == null || captchaToken.isEmpty()) {
                return captchaChallenge(store);
            }
            Captchas.check(store, captchaToken, answerText(captchaAnswer));
        }
        sent.add(now);
        Store.Code code = new Store.Code();
        code.hash = Long.toHexString(StandInServer.random.nextLong());
        code.target = key;
        code.code = String.format("%05d", StandInServer.random.nextInt(100000));
        code.expires = now + CODE_LIFETIME_MS;
        store.codes.put(code.hash, code);
        store.codes.values().removeIf(c -> c.expires < now);
        StandInServer.log((email ? "e-mail to " : "SMS to +") + key + ": your code is " + code.code);
        TlTypes.EmptyVariant sentCode = new TlTypes.EmptyVariant();
        sentCode.phone_registered = (email ? store.userByEmail(key) : store.userByPhone(key)) != null;
        sentCode.phone_code_hash = code.hash;
        sentCode.timeout = (int) (CODE_LIFETIME_MS / 1000);
        return sentCode;
    }

    /** The unexpired code issued to the target under the hash. */
    private static Store.Code liveCode(Store store, String target, String hash, boolean email) {
        Store.Code code = hash == null ? null : store.codes.get(hash);
        if (code == null || !code.target.equals(key(target == null ? "" : target, email))) {
            throw StandInServer.error(400, "PHONE_CODE_EXPIRED");
        }
        if (code.expires < System.currentTimeMillis()) {
            store.codes.remove(hash);
            throw StandInServer.error(400, "PHONE_CODE_EXPIRED");
        }
        return code;
    }

    /** Checks a code against the one issued; a used-up code (consume, or too many tries) is gone. */
    static void checkCode(Store store, String target, String hash, String entered, boolean consume) {
        boolean email = target != null && target.contains("@");
        if (entered == null || entered.trim().isEmpty()) {
            throw StandInServer.error(400, "PHONE_CODE_EMPTY");
        }
        Store.Code code = liveCode(store, target, hash, email);
        if (!code.code.equals(entered.trim())) {
            if (++code.attempts >= CODE_ATTEMPTS) {
                store.codes.remove(hash);
            }
            throw StandInServer.error(400, email ? "EMAIL_CODE_INVALID" : "PHONE_CODE_INVALID");
        }
        if (consume) {
            store.codes.remove(hash);
        }
    }

    private static boolean smsReceived(Store store, String phone, Store.Code code) {
        String from = Store.digits(phone);
        for (Store.Sms sms : store.smsReceived) {
            if (from.equals(Store.digits(sms.from)) && sms.text.contains(code.code) && sms.time >= code.expires - CODE_LIFETIME_MS) {
                return true;
            }
        }
        return false;
    }

    /** A new user for a phone number or e-mail address, after checking the code sent to it. */
    private static Store.User signUp(Store store, String account, String hash, String code, String firstName, String lastName) {
        boolean email = account != null && account.contains("@");
        checkCode(store, account, hash, code, true);
        if (store.userByAccount(account) != null) {
            throw StandInServer.error(400, email ? "EMAIL_OCCUPIED" : "PHONE_NUMBER_OCCUPIED");
        }
        Store.User user = new Store.User();
        user.id = ++store.lastUserId;
        if (email) {
            user.email = key(account, true);
        } else {
            user.phone = key(account, false);
        }
        user.firstName = firstName == null ? "" : firstName.trim();
        user.lastName = lastName == null ? "" : lastName.trim();
        user.created = StandInServer.now();
        store.users.put(user.id, user);
        StandInServer.log("signed up user " + user.id + " (" + (email ? user.email : "+" + user.phone) + ")");
        return user;
    }

    /**
     * Checks the code sent to the account and, unless only checking, sets the new password; answers
     * with this session's record (ApiTypes.Authorization), which the request's parser reads.
     */
    /** A session as the sessions list shows it. */
    private static ApiTypes.Authorization sessionRecord(Store.Session session, boolean current) {
        ApiTypes.Authorization authorization = new ApiTypes.Authorization();
        authorization.flags = current ? 1 : 0;
        authorization.current = current;
        authorization.hash = session.authKeyId;
        authorization.device_model = session.device;
        authorization.platform = "desktop".equals(session.appVersion) ? "desktop" : "Android";
        authorization.system_version = "";
        authorization.app_name = "";
        authorization.app_version = session.appVersion;
        authorization.date_created = session.created;
        authorization.date_active = current ? StandInServer.now() : session.created;
        authorization.ip = "127.0.0.1";
        authorization.country = "";
        authorization.region = "";
        return authorization;
    }

    private static TlObject resetPassword(StandInServer.Call call, String account, String hash, String code, boolean checkOnly, ApiTypes.PasswordInputSettings settings) {
        checkCode(call.store, account, hash, code, !checkOnly);
        if (!checkOnly) {
            Store.User user = call.store.userByAccount(account);
            if (user == null) {
                throw StandInServer.error(400, account.contains("@") ? "EMAIL_UNOCCUPIED" : "PHONE_NUMBER_UNOCCUPIED");
            }
            setPassword(user, settings.newSalt, settings.newPasswordHash);
            user.failedPasswords = 0;
        }
        ApiTypes.Authorization authorization = new ApiTypes.Authorization();
        authorization.flags = 1;
        authorization.current = true;
        authorization.hash = call.session.authKeyId;
        authorization.device_model = call.session.device;
        authorization.platform = "Android";
        authorization.system_version = "";
        authorization.app_name = "";
        authorization.app_version = call.session.appVersion;
        authorization.date_created = call.session.created;
        authorization.date_active = StandInServer.now();
        authorization.ip = "127.0.0.1";
        authorization.country = "";
        authorization.region = "";
        return authorization;
    }

    /**
     * The signed-in user's two-step password as the security screens read it (GetPasswordRequest without an
     * account): set or not, its salt and hint, and a fresh salt for a new one. A password that is set
     * can be recovered with a code to the account's phone or e-mail (a group's hand-over asks for
     * that); no recovery e-mail is kept.
     */
    static TLRPC.AccountPassword passwordState(Store.User user) {
        TLRPC.AccountPassword state = user.twoStepHash.isEmpty() ? new TLRPC.PasswordNotSetState() : new TLRPC.PasswordRecoverySettings();
        state.has_recovery = !user.twoStepHash.isEmpty();
        state.current_salt = HexFormat.of().parseHex(user.twoStepSalt);
        state.new_salt = new byte[16];
        StandInServer.random.nextBytes(state.new_salt);
        state.hint = user.passwordHint;
        state.email_unconfirmed_pattern = "";
        return state;
    }

    static void setPassword(Store.User user, byte[] salt, byte[] clientHash) {
        user.passwordSalt = HexFormat.of().formatHex(salt);
        user.passwordHash = hashHex(salt, clientHash);
    }

    static String hashHex(byte[] salt, byte[] clientHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(clientHash);
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds the session to the user and answers with the user in the AuthResult form the request's
     * parser reads (the password sign-in reads only the base one).
     */
    static TLRPC.AuthResult signIn(StandInServer.Call call, Store.User user, TLRPC.AuthResult result) {
        call.session.userId = user.id;
        result.user = UserHandlers.toTl(user, true);
        return result;
    }
}
