package stubs.server;

import com.google.gson.JsonObject;

import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend: what the login jobs ask of it. Codes go to phones and e-mail
 * addresses through outside services, so each code issued is printed to the log as a gateway
 * would deliver it; the upstream-SMS check reads the SMS given to {@link StandInServer#receiveSms}.
 * A password is kept as its salt and SHA-256(salt, the client's salted hash). From the third code
 * to one address within ten minutes, and after three wrong passwords, a request needs an image
 * captcha; past five codes it is refused with FLOOD_WAIT. The stand-in names no push channel for a
 * session (the push services are outside ones).
 */
final class AuthHandlers {

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final int CODE_ATTEMPTS = 5;
    private static final long FLOOD_WINDOW_MS = 10 * 60 * 1000;
    private static final int CODES_WITHOUT_CAPTCHA = 2;
    private static final int CODES_PER_WINDOW = 5;

    private AuthHandlers() {
    }

    static void register(StandInServer server) {
        server.writer(TlTypes.SentCodeWithCaptcha.class, (out, r) -> {
            out.writeInt32(TlTypes.SentCodeWithCaptcha.constructorId);
            out.writeString(r.captcha_token);
            out.writeInt32(r.captcha_type);
            r.captcha_para.serializeToStream(out);
        });
        server.on(TLRPC.TL_PushTagGet.class, (in, r) -> {
        }, (call, r) -> {
            call.user();
            TLRPC.TL_PushTagSession session = new TLRPC.TL_PushTagSession();
            session.tag = "";
            session.session = Long.toHexString(call.session.authKeyId);
            return session;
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
            return signIn(call, user);
        });

    }

    private static TLRPC.CaptchaAnswer readAnswer(SerializedStream in) {
        return TLRPC.CaptchaAnswer.parse(in, in.readInt32(true), true);
    }

    private static String answerText(TLRPC.CaptchaAnswer answer) {
        return answer == null ? null : answer.data;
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
        challenge.captcha_para = new TLRPC.CaptchaAnswer();
        JsonObject para = new JsonObject();
        para.addProperty("data", Captchas.image(captcha));
        challenge.captcha_para.data = para.toString();
        return challenge;
    }

    private static TlObject sendCode(Store store, String target, boolean email, String captchaToken, TLRPC.CaptchaAnswer captchaAnswer) {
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

    /** Binds the session to the user and answers with the user, as the app's AuthResult. */
    static TLRPC.AuthResult signIn(StandInServer.Call call, Store.User user) {
        call.session.userId = user.id;
        TLRPC.AuthResult result = new TLRPC.TL_auth_authorization();
        result.user = UserHandlers.toTl(user, true);
        return result;
    }
}
