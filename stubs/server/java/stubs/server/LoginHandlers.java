package stubs.server;

import com.google.gson.JsonObject;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in for the app's backend: the login requests beyond sending codes (AuthHandlers). Sign-in
 * by a code (sent by SMS, or texted by the user to the gateway: the upstream SMS), sign-in with a
 * password, sign-up, password reset by a code, and the check of a captcha answer. The client
 * hashes a password as SHA-256(salt, password, salt) with the salt the server gives it; the server
 * keeps the salt and SHA-256(salt, that hash).
 */
final class LoginHandlers {

    /** The gateway's number that the upstream SMS is texted to. */
    static final String GATEWAY_NUMBER = "+15550000";
    static final int CAPTCHA_TYPE_UPSTREAM_SMS = 3;
    private static final int PASSWORDS_WITHOUT_CAPTCHA = 3;
    private static final long UPSTREAM_LIFETIME_MS = 5 * 60 * 1000;

    private LoginHandlers() {
    }

    static void register(StandInServer server) {
        server.writer(ApiTypes.PasswordSaltInfo.class, (out, r) -> {
            out.writeInt32(ApiTypes.PasswordSaltInfo.constructorId);
            out.writeByteArray(r.currentSalt);
            out.writeByteArray(r.newSalt);
        });
        server.writer(ApiTypes.CaptchaInfo.class, (out, r) -> {
            out.writeInt32(ApiTypes.CaptchaInfo.constructorId);
            out.writeInt32(r.flood ? 1 : 0);
            out.writeString(r.captcha_token);
            out.writeInt32(r.captcha_type);
            if (r.flood) {
                r.captcha_para.serializeToStream(out);
            }
        });

        server.on(ApiTypes.PhoneCodeRequest2.class, (in, r) -> {
            r.phone_number = in.readString(true);
            r.captcha = in.readString(true);
            r.captcha_hash = in.readString(true);
        }, (call, r) -> signInWithCode(call, r.phone_number, r.captcha_hash, r.captcha));

        server.on(ApiTypes.GetPasswordRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.account = in.readString(true);
            r.type = in.readInt32(true);
        }, (call, r) -> {
            Store.User user = call.store.userByAccount(r.account);
            ApiTypes.PasswordSaltInfo info = new ApiTypes.PasswordSaltInfo();
            if (user != null && !user.passwordSalt.isEmpty()) {
                info.currentSalt = hex(user.passwordSalt);
            }
            info.newSalt = new byte[16];
            StandInServer.random.nextBytes(info.newSalt);
            return info;
        });

        server.on(ApiTypes.AccountPasswordRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.account = in.readString(true);
            r.passwordHash = in.readByteArray(true);
            r.type = in.readInt32(true);
            if ((r.flags & 1) != 0) {
                r.captcha_token = in.readString(true);
                r.captcha_answer = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
            }
        }, (call, r) -> signInWithPassword(call, r));

        server.on(ApiTypes.EmailSetupRequest.class, (in, r) -> {
            r.email = in.readString(true);
            r.email_code_hash = in.readString(true);
            r.email_code = in.readString(true);
            r.first_name = in.readString(true);
            r.last_name = in.readString(true);
            r.new_settings = (TLRPC.AccountSettings) TLRPC.PasswordInputSettings.TLdeserialize(in, in.readInt32(true), true);
        }, (call, r) -> signUp(call, r));

        server.on(ApiTypes.PasswordSettingsByCodeRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.phone_code_hash = in.readString(true);
            r.phone_code = in.readString(true);
            r.current_password_hash = in.readByteArray(true);
            r.new_settings = TLRPC.PasswordInputSettings.TLdeserialize(in, in.readInt32(true), true);
        }, (call, r) -> resetPassword(call, r));

        server.on(ApiTypes.CaptchaCheckRequest.class, (in, r) -> {
            r.check_type = in.readInt32(true);
            r.captcha_token = in.readString(true);
            if (in.remaining() > 0) {
                r.captcha_answer = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
            }
        }, (call, r) -> checkCaptcha(call.store, r));
    }

    /**
     * The upstream SMS: instead of sending a code to the phone, the server gives the client a code
     * to text from that phone to its gateway, and the code hash to ask with.
     */
    static TlTypes.SentCodeWithCaptcha upstreamChallenge(Store store, String phone) {
        String target = Store.digits(phone);
        if (target.length() < 5) {
            throw StandInServer.error(400, "PHONE_NUMBER_INVALID");
        }
        Store.Code code = new Store.Code();
        code.hash = Long.toHexString(StandInServer.random.nextLong());
        code.target = target;
        code.code = String.format("%06d", StandInServer.random.nextInt(1000000));
        code.expires = System.currentTimeMillis() + UPSTREAM_LIFETIME_MS;
        code.upstream = true;
        store.codes.put(code.hash, code);
        JsonObject para = new JsonObject();
        para.addProperty("push_number", GATEWAY_NUMBER);
        para.addProperty("code", code.code);
        para.addProperty("timeout", (int) (UPSTREAM_LIFETIME_MS / 1000));
        TlTypes.SentCodeWithCaptcha challenge = new TlTypes.SentCodeWithCaptcha();
        challenge.captcha_token = code.hash;
        challenge.captcha_type = CAPTCHA_TYPE_UPSTREAM_SMS;
        challenge.captcha_para = new TLRPC.CaptchaAnswer();
        challenge.captcha_para.data = para.toString();
        return challenge;
    }

    /**
     * Checks a code against the one issued under the hash: for an upstream code, that the phone
     * texted it to the gateway since; a used-up code (consume) is gone.
     */
    private static void verifyCode(Store store, String target, String hash, String entered, boolean consume) {
        Store.Code code = hash == null ? null : store.codes.get(hash);
        if (code == null || !code.upstream) {
            AuthHandlers.checkCode(store, target, hash, entered, consume);
            return;
        }
        if (!code.target.equals(Store.digits(target)) || code.expires < System.currentTimeMillis()) {
            throw StandInServer.error(400, "PHONE_CODE_EXPIRED");
        }
        long issued = code.expires - UPSTREAM_LIFETIME_MS;
        boolean received = code.code.equals(entered) && store.smsReceived.stream().anyMatch(sms -> sms.time >= issued
                && code.target.equals(Store.digits(sms.from)) && sms.text.trim().equals(code.code));
        if (!received) {
            throw StandInServer.error(400, "SMS_NOT_RECEIVED");
        }
        if (consume) {
            store.codes.remove(hash);
        }
    }

    private static TlObject signInWithCode(StandInServer.Call call, String phone, String hash, String entered) {
        verifyCode(call.store, phone, hash, entered, false);
        Store.User user = call.store.userByPhone(phone);
        if (user == null) {
            // the code stays good for the sign-up that follows
            throw StandInServer.error(400, "PHONE_NUMBER_UNOCCUPIED");
        }
        call.store.codes.remove(hash);
        if (!user.passwordHash.isEmpty()) {
            throw StandInServer.error(401, "SESSION_PASSWORD_NEEDED");
        }
        return AuthHandlers.signIn(call, user);
    }

    private static TlObject signInWithPassword(StandInServer.Call call, ApiTypes.AccountPasswordRequest r) {
        Store.User user = call.store.userByAccount(r.account);
        if (user == null) {
            throw StandInServer.error(400, r.type == 3 ? "EMAIL_UNOCCUPIED" : r.type == 2 ? "USERNAME_NOT_OCCUPIED" : "PHONE_NUMBER_UNOCCUPIED");
        }
        if (user.failedPasswords >= PASSWORDS_WITHOUT_CAPTCHA) {
            if (r.captcha_token == null || r.captcha_token.isEmpty()) {
                return AuthHandlers.captchaChallenge(call.store);
            }
            Captchas.check(call.store, r.captcha_token, r.captcha_answer == null ? null : r.captcha_answer.data);
        }
        if (user.passwordHash.isEmpty() || r.passwordHash == null
                || !Arrays.equals(hex(user.passwordHash), sha256(hex(user.passwordSalt), r.passwordHash))) {
            user.failedPasswords++;
            throw StandInServer.error(400, "PASSWORD_HASH_INVALID");
        }
        user.failedPasswords = 0;
        // this request's reply is read as the plain AuthResult (not the TL_auth_authorization of the others)
        TLRPC.AuthResult result = new TLRPC.AuthResult();
        result.user = AuthHandlers.signIn(call, user).user;
        return result;
    }

    /** Sign-up with the code sent to a phone number or e-mail address (the request's "email"). */
    private static TlObject signUp(StandInServer.Call call, ApiTypes.EmailSetupRequest r) {
        boolean email = r.email != null && r.email.contains("@");
        verifyCode(call.store, r.email, r.email_code_hash, r.email_code, true);
        if ((email ? call.store.userByEmail(r.email) : call.store.userByPhone(r.email)) != null) {
            throw StandInServer.error(400, email ? "EMAIL_OCCUPIED" : "PHONE_NUMBER_OCCUPIED");
        }
        Store.User user = new Store.User();
        user.id = ++call.store.lastUserId;
        if (email) {
            user.email = r.email.trim().toLowerCase();
        } else {
            user.phone = Store.digits(r.email);
        }
        user.firstName = r.first_name == null ? "" : r.first_name;
        user.lastName = r.last_name == null ? "" : r.last_name;
        setPassword(user, r.new_settings);
        user.created = StandInServer.now();
        call.store.users.put(user.id, user);
        StandInServer.log("signed up user " + user.id + " (" + (email ? user.email : "+" + user.phone) + ")");
        return AuthHandlers.signIn(call, user);
    }

    /** A new password for the account the code was sent to. */
    private static TlObject resetPassword(StandInServer.Call call, ApiTypes.PasswordSettingsByCodeRequest r) {
        Store.Code code = r.phone_code_hash == null ? null : call.store.codes.get(r.phone_code_hash);
        if (code == null || code.upstream) {
            throw StandInServer.error(400, "PHONE_CODE_EXPIRED");
        }
        boolean email = code.target.contains("@");
        AuthHandlers.checkCode(call.store, code.target, r.phone_code_hash, r.phone_code, true);
        Store.User user = email ? call.store.userByEmail(code.target) : call.store.userByPhone(code.target);
        if (user == null) {
            throw StandInServer.error(400, email ? "EMAIL_UNOCCUPIED" : "PHONE_NUMBER_UNOCCUPIED");
        }
        setPassword(user, r.new_settings);
        user.failedPasswords = 0;
        return new TLRPC.OkResult();
    }

    private static void setPassword(Store.User user, TLRPC.PasswordInputSettings settings) {
        if (settings == null || settings.new_salt == null || settings.new_salt.length == 0
                || settings.new_password_hash == null || settings.new_password_hash.length == 0) {
            throw StandInServer.error(400, "NEW_SETTINGS_INVALID");
        }
        user.passwordSalt = hex(settings.new_salt);
        user.passwordHash = hex(sha256(settings.new_salt, settings.new_password_hash));
    }

    /**
     * An empty answer asks for a new image captcha. A right answer to the token gets a passed token
     * (type TYPE_PASSED), which the client hands to the request the captcha guarded.
     */
    private static ApiTypes.CaptchaInfo checkCaptcha(Store store, ApiTypes.CaptchaCheckRequest r) {
        String answer = r.captcha_answer == null ? null : r.captcha_answer.data;
        ApiTypes.CaptchaInfo info = new ApiTypes.CaptchaInfo();
        info.flood = true;
        info.captcha_para = new TLRPC.CaptchaAnswer();
        if (answer == null || answer.trim().isEmpty()) {
            store.captchas.remove(r.captcha_token);
            TlTypes.SentCodeWithCaptcha challenge = AuthHandlers.captchaChallenge(store);
            info.captcha_token = challenge.captcha_token;
            info.captcha_type = challenge.captcha_type;
            info.captcha_para = challenge.captcha_para;
            return info;
        }
        Captchas.check(store, r.captcha_token, answer);
        Store.Captcha passed = new Store.Captcha();
        passed.token = Long.toHexString(StandInServer.random.nextLong()) + Long.toHexString(StandInServer.random.nextLong());
        passed.type = Captchas.TYPE_PASSED;
        passed.passed = true;
        passed.answer = "";
        passed.expires = System.currentTimeMillis() + UPSTREAM_LIFETIME_MS;
        store.captchas.put(passed.token, passed);
        info.captcha_token = passed.token;
        info.captcha_type = Captchas.TYPE_PASSED;
        info.captcha_para.data = "";
        return info;
    }

    static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
