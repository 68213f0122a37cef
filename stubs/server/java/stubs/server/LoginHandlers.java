package stubs.server;

import com.google.gson.JsonObject;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;

/**
 * Stand-in for the app's backend: the login requests beside AuthHandlers'. The upstream SMS: for
 * this device's own number the server gives the client a code to text from it to the gateway
 * instead of sending one (AuthHandlers' PhoneCodeRequest2 checks that the SMS came). The reset of
 * a forgotten password with the code sent to the account (PasswordSettingsByCodeRequest), which
 * the two-step screen also uses, with the code it asks for the signed-in user (PlainRequestTwo/One),
 * to check the code and then set or turn off the two-step password with its hint (kept apart from
 * the login password); the screen's check of the current two-step password (CheckPasswordRequest).
 */
final class LoginHandlers {

    /** The gateway's number that the upstream SMS is texted to. */
    static final String GATEWAY_NUMBER = "+15550000";
    static final int CAPTCHA_TYPE_UPSTREAM_SMS = 3;
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    private LoginHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.PasswordSettingsByCodeRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.phone_code_hash = in.readString(true);
            r.phone_code = in.readString(true);
            r.current_password_hash = in.readByteArray(true);
            r.new_settings = TLRPC.PasswordInputSettings.TLdeserialize(in, in.readInt32(true), true);
        }, (call, r) -> {
            Store.Code code = r.phone_code_hash == null ? null : call.store.codes.get(r.phone_code_hash);
            if (code == null) {
                throw StandInServer.error(400, "PHONE_CODE_EXPIRED");
            }
            // flag 1: the two-step screen checks the code alone, and sends it again with the change
            AuthHandlers.checkCode(call.store, code.target, r.phone_code_hash, r.phone_code, (r.flags & 1) == 0);
            if ((r.flags & 1) != 0) {
                return new TLRPC.OkResult();
            }
            Store.User user = call.store.userByAccount(code.target);
            if (user == null) {
                throw StandInServer.error(400, code.target.contains("@") ? "EMAIL_UNOCCUPIED" : "PHONE_NUMBER_UNOCCUPIED");
            }
            if ((r.flags & 2) == 0) {
                AuthHandlers.setPassword(user, r.new_settings.new_salt, r.new_settings.new_password_hash);
                user.failedPasswords = 0;
                // the signed-in account's password page reads TL_boolTrue, the login's reset OkResult
                return call.session.userId == user.id ? new TLRPC.TL_boolTrue() : new TLRPC.OkResult();
            }
            // flag 2: the two-step screen's change; settings flag 1 carries the password and hint
            // (an empty hash turns the password off); no recovery e-mail is kept
            if ((r.new_settings.flags & 1) != 0) {
                boolean off = r.new_settings.new_password_hash == null || r.new_settings.new_password_hash.length == 0;
                user.twoStepSalt = off ? "" : java.util.HexFormat.of().formatHex(r.new_settings.new_salt);
                user.twoStepHash = off ? "" : AuthHandlers.hashHex(r.new_settings.new_salt, r.new_settings.new_password_hash);
                user.passwordHint = r.new_settings.hint == null ? "" : r.new_settings.hint;
            }
            return new TLRPC.PasswordUpdateOk();
        });
        // the two-step screen's check of the current two-step password, hashed with its salt
        server.on(TLRPC.CheckPasswordRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User user = call.user();
            if (user.twoStepHash.isEmpty() || r.current_password_hash == null
                    || !user.twoStepHash.equals(AuthHandlers.hashHex(java.util.HexFormat.of().parseHex(user.twoStepSalt), r.current_password_hash))) {
                throw StandInServer.error(400, "INVALID_PASSWORD");
            }
            return new TLRPC.PasswordUpdateOk();
        });
        // the two-step screen's code, to the signed-in user's bound phone or e-mail
        server.on(ApiTypes.PlainRequestTwo.class, (in, r) -> {
        }, (call, r) -> twoStepCode(call.store, call.user().phone, false));
        server.on(ApiTypes.PlainRequestOne.class, (in, r) -> {
        }, (call, r) -> twoStepCode(call.store, call.user().email, true));
    }

    /**
     * A code for the two-step screen, which reads only a sent code and has no captcha step: where
     * another code would need a captcha, it is refused with SMS_FLOOD until the window has passed.
     */
    private static TlObject twoStepCode(Store store, String target, boolean email) {
        TlObject sent = AuthHandlers.sendCode(store, target, email, null, null);
        if (sent instanceof TlTypes.SentCodeWithCaptcha) {
            store.captchas.remove(((TlTypes.SentCodeWithCaptcha) sent).captcha_token);
            throw StandInServer.error(400, "SMS_FLOOD");
        }
        return sent;
    }

    /** The code to text upstream (type 3 challenge): the gateway's number, the code and its lifetime. */
    static TlTypes.SentCodeWithCaptcha upstreamChallenge(Store store, String phone) {
        String target = Store.digits(phone);
        if (target.length() < 5) {
            throw StandInServer.error(400, "PHONE_NUMBER_INVALID");
        }
        Store.Code code = new Store.Code();
        code.hash = Long.toHexString(StandInServer.random.nextLong());
        code.target = target;
        code.code = String.format("%06d", StandInServer.random.nextInt(1000000));
        code.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        store.codes.put(code.hash, code);
        JsonObject para = new JsonObject();
        para.addProperty("push_number", GATEWAY_NUMBER);
        para.addProperty("code", code.code);
        para.addProperty("timeout", (int) (CODE_LIFETIME_MS / 1000));
        TlTypes.SentCodeWithCaptcha challenge = new TlTypes.SentCodeWithCaptcha();
        challenge.captcha_token = code.hash;
        challenge.captcha_type = CAPTCHA_TYPE_UPSTREAM_SMS;
        challenge.captcha_para = new TLRPC.CaptchaAnswer();
        challenge.captcha_para.data = para.toString();
        return challenge;
    }
}
