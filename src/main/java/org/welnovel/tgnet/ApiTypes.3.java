package org.welnovel.tgnet;

import android.text.TextUtils;
import java.util.ArrayList;
import org.welnovel.messenger.LocaleController;
import org.welnovel.tgnet.TLRPC.Authorization;
import org.welnovel.tgnet.TLRPC.CaptchaAnswer;
import org.welnovel.tgnet.TLRPC.CodeCheckResult;
import org.welnovel.tgnet.TLRPC.ContactsResponse;
import org.welnovel.tgnet.TLRPC.Document;
import org.welnovel.tgnet.TLRPC.DocumentTypeBase;
import org.welnovel.tgnet.TLRPC.MessageStatus;
import org.welnovel.tgnet.TLRPC.ObjectVector;
import org.welnovel.tgnet.TLRPC.UpdateBase;

public class ApiTypes {


    public static class PasswordInputSettings extends TlObject {
        public final static int constructorId = 2030470891;

        /**
         * Empty arrays by default mean an unset settings object still writes three empty byte
         * arrays rather than failing.
         */
        public byte[] newSalt = new byte[0];
        public byte[] newPasswordHash = new byte[0];
        public byte[] oldPasswordHash = new byte[0];

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeByteArray(newSalt);
            stream.writeByteArray(newPasswordHash);
            stream.writeByteArray(oldPasswordHash);
        }


    }


    public abstract static class InputVerify extends TlObject {
        public String phone_code;
        public String phone_code_hash;
        public byte[] password_hash;
        public String email;
        public String emailCodeHahs;
        public String emailCode;


        /**
         * An unknown magic gives null, unless exception is true, in which case it throws. A
         * matched subtype reads its own body from the stream.
         */
        public static InputVerify parse(SerializedStream stream, int magic, boolean exception) {
            InputVerify result = null;
            switch (magic) {
                case -1897908689:
                    result = new InputVerifyEmailCode();
                    break;
                case -30737941:
                    result = new InputVerifyPhoneCode();
                    break;
                case 700087277:
                    result = new InputVerifyPassword();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_inputVerify", magic));
            }
            if (result != null) {
                result.deserialize(stream, exception);
            }
            return result;
        }
    }

    public abstract static class InputSmsType extends TlObject {

        /**
         * Same contract as InputVerify.parse: an unknown magic gives null or throws, depending on
         * exception.
         */
        public static InputSmsType parse(SerializedStream stream, int magic, boolean exception) {
            InputSmsType result = null;
            switch (magic) {
                case 1923290508:
                    result = new InputSmsCodeType();
                    break;
                case 1948046307:
                    result = new InputSmsAutoType();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in InputSmsType", magic));
            }
            if (result != null) {
                result.deserialize(stream, exception);
            }
            return result;
        }
    }


    public static class StatusList extends ObjectVector {
        public ArrayList<MessageStatus> statuses;

        public static StatusList parse(SerializedStream stream, int constructor, boolean exception) {
            StatusList result = null;
            // constructorId is the one inherited from ObjectVector. The caller has already read
            // the constructor, so deserialize starts at the element count.
            if (constructorId == constructor) {
                result = new StatusList();
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("wrong Vector constructor, got %x", constructor));
            }
            if (result != null) {
                result.deserialize(stream, exception);
            }
            return result;
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            statuses = new ArrayList<>();
            // Each element carries its own constructor, read just before it is parsed.
            int len = stream.readInt32(exception);
            for (int a = 0; a < len; a++) {
                statuses.add(MessageStatus.parse(stream, stream.readInt32(exception), exception));
            }
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // A null list is written as an empty vector with a count of 0.
            int count = statuses == null ? 0 : statuses.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                statuses.get(a).serialize(stream);
            }
        }

    }

    public static class LangCodeRequest extends TlObject {
        public final static int constructorId = 303975115;

        /**
         * The locale code is taken once, when the object is built. A locale change after that does
         * not alter a request that already exists.
         */
        public String lang_code = LocaleController.getInstance().getCurrentLocaleInfo().langCode;

        public LangCodeRequest() {
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(lang_code);
        }

        @Override
        public StatusList parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return StatusList.parse(stream, constructor, exception);
        }
    }

    public static class EmptyRequest extends TlObject {
        public final static int constructorId = 743322698;

        /**
         * The reply is read as a StatusList, the same as for LangCodeRequest.
         */
        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return StatusList.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class OrderIds extends UpdateBase {
        public final static int constructorId = -2023725828;
        public ArrayList<Integer> order;

        public OrderIds() {
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            // The list must begin with this vector header. On a mismatch without exception,
            // nothing more is read and order stays null.
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            order = new ArrayList<>();

            // the helper reads one element into the list and returns the next index
            for (int i = 0; i < count; i = VectorReader.readInt32Into(stream, exception, order, i, 1)) {
            }
        }
    }


    public static class OptionalStatus extends UpdateBase {
        public final static int constructorId = 899270129;

        public OptionalStatus() {
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // Bit 0 of flags gates whether a status follows; with it clear, status keeps its
            // earlier value.
            if ((flags & 1) != 0) {
                status = MessageStatus.parse(stream, stream.readInt32(exception), exception);
            }
        }
    }

    public static class EmptyConstructor extends UpdateBase {
        public final static int constructorId = -1290967916;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }


    public static class FlaggedIdStatus extends UpdateBase {
        public final static int constructorId = -470696419;
        public int id;

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            // The id is read before the optional status, whatever the flags say.
            if ((flags & 1) != 0) {
                status = MessageStatus.parse(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // The reader expects a status only when bit 0 of flags is set, so flags must agree
            // with status before writing.
            stream.writeInt32(flags);
            stream.writeInt32(id);
            if (status != null) status.serialize(stream);
        }
    }


    public static class EmptyStatusNode extends MessageStatus {
        public final static int constructorId = -2114007494;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class EmojiStatusItem extends MessageStatus {
        public final static int constructorId = 678964782;

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            emoji = stream.readString(exception);
            title = stream.readString(exception);
            duration = stream.readInt64(exception);
            if ((flags & 1) != 0) {
                onlineStatus = MessageStatus.parse(stream, stream.readInt32(exception), exception);
            }
            if ((flags & 2) != 0) {
                sticker_doc = DocumentTypeBase.parse(stream, stream.readInt32(exception), exception);
            }
            if ((flags & 4) != 0) {
                sticker_doc_desc = Document.parse(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Each optional field sets its own bit so the reader's checks of bits 1, 2 and 4 match
            // what follows. Bits are only ever added here, never cleared, so flags kept from an
            // earlier read carry over.
            flags |= onlineStatus != null ? 1 : 0;
            flags |= sticker_doc != null ? 2 : 0;
            flags |= sticker_doc_desc != null ? 4 : 0;
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(emoji);
            stream.writeString(title);
            stream.writeInt64(duration);
            // These must follow the same order as deserialize: onlineStatus, then sticker_doc,
            // then sticker_doc_desc.
            if (onlineStatus != null) onlineStatus.serialize(stream);
            if (sticker_doc != null) sticker_doc.serialize(stream);
            if (sticker_doc_desc != null) sticker_doc_desc.serialize(stream);
        }

        /**
         * True for any id below zero; an id of 0 gives false.
         */
        public boolean isNegativeId() {
            return id < 0;
        }
    }


    public static class EmojiStatusItemSimple extends EmojiStatusItem {

        public final static int extendedConstructorId = -1993784003;

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            // Mirrors the parent's read but stops after onlineStatus; bits 2 and 4 are not
            // checked.
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            emoji = stream.readString(exception);
            title = stream.readString(exception);
            duration = stream.readInt64(exception);
            if ((flags & 1) != 0) {
                onlineStatus = MessageStatus.parse(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serialize(SerializedStream stream) {
            // Written under extendedConstructorId rather than the parent's constructorId. Only bit
            // 0 is derived here, because this form has no sticker fields.
            stream.writeInt32(extendedConstructorId);
            flags |= onlineStatus != null ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(emoji);
            stream.writeString(title);
            stream.writeInt64(duration);
            if (onlineStatus != null) onlineStatus.serialize(stream);
        }

        @Override
        public boolean isNegativeId() {
            return id < 0;
        }
    }


    public static class CaptchaCheckRequest extends TlObject {
        public static int constructorId = -1331795715;
        public int check_type;
        public String captcha_token;
        public CaptchaAnswer captcha_answer;

        @Override
        public void serialize(SerializedStream s) {
            s.writeInt32(constructorId);
            s.writeInt32(check_type);
            s.writeString(captcha_token);
            // The answer is written only when present, and no flag marks its absence, so the
            // receiver must know from context whether it follows.
            if (captcha_answer != null) {
                captcha_answer.serialize(s);
            }
        }

        @Override
        public CaptchaInfo parseResponse(SerializedStream is, int constructor, boolean exception) {
            return CaptchaInfo.parse(is, constructor, exception);
        }
    }

    public static class CaptchaInfo extends TlObject {
        public static int constructorId = 1803072010;
        public int flags;
        public boolean flood;
        public String captcha_token;
        public int captcha_type;
        public CaptchaAnswer captcha_para;

        public static CaptchaInfo parse(SerializedStream is, int constructor, boolean exception) {
            // A wrong constructor gives null when exception is false, so callers must handle a
            // null result.
            if (constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_auth_captchaInfo", constructor));
                } else {
                    return null;
                }
            }
            CaptchaInfo response = new CaptchaInfo();
            response.deserialize(is, exception);
            return response;
        }

        @Override
        public void deserialize(SerializedStream s, boolean exception) {
            flags = s.readInt32(exception);
            flood = (flags & 1) != 0;
            captcha_token = s.readString(exception);
            captcha_type = s.readInt32(exception);
            // Bit 0 means two things: flood is true, and a CaptchaAnswer follows captcha_type.
            // flood is true exactly when captcha_para is read.
            if ((flags & 0x00000001) != 0) {
                captcha_para = CaptchaAnswer.parse(s, s.readInt32(exception), exception);
            }
        }
    }


    public static class CheckTypeRequest extends TlObject {
        public static int constructorId = -1645131923;
        public int check_type;

        @Override
        public void serialize(SerializedStream s) {
            s.writeInt32(constructorId);
            s.writeInt32(check_type);
        }

        @Override
        public CaptchaInfo parseResponse(SerializedStream is, int constructor, boolean exception) {
            return CaptchaInfo.parse(is, constructor, exception);
        }
    }


    public static class InputSmsNoneType extends InputSmsType {
        public static int constructorId = 1371936097;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }


    public static class VerifyHashRequest extends TlObject {
        public static int constructorId = 855896757;
        public int flags;
        public long hash;
        public InputVerify verify;

        @Override
        public TlObject parseResponse(SerializedStream s, int constructor, boolean exception) {
            return Authorization.parse(s, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream s) {
            s.writeInt32(constructorId);
            s.writeInt32(flags);
            s.writeInt64(hash);
            // Nothing derives bit 0 from verify, so the caller sets it. With bit 0 set, verify
            // must be non-null; with it clear, verify is not written at all.
            if ((flags & 0x00000001) != 0) {
                verify.serialize(s);
            }
        }
    }


    public static class ContactList extends TlObject {
        public static int constructorId = -676560048;

        public ArrayList<ContactEntry> contacts;

        /**
         * The list is created here so that serialize can call size() without a null check.
         */
        public ContactList() {
            contacts = new ArrayList<>();
        }

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ContactsResponse.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Written by hand as the vector header before the count. It is the same value
            // OrderIds.deserialize checks for.
            stream.writeInt32(481674261);
            int count = contacts.size();
            stream.writeInt32(count);

            for (int i = 0; i < count; i++) {
                contacts.get(i).serialize(stream);
            }
        }
    }

    public static class ContactEntry extends TlObject {
        public static int constructorId = -1959686205;

        public long clientId;
        public int userId;
        public String firstName;
        public String lastName;

        public ContactEntry() {
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(clientId);
            stream.writeInt32(userId);
            // Null names are written as empty strings, so the stream always holds both fields.
            stream.writeString(firstName != null ? firstName : "");
            stream.writeString(lastName != null ? lastName : "");
        }
    }

    public static class EmptyAuthRequest extends TlObject {
        public final static int constructorId = -635726696;

        public EmptyAuthRequest() {
        }

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class TokenRequest2 extends TlObject {
        public final static int constructorId = -396485536;

        public String token;

        public TokenRequest2() {
        }

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(token);
        }
    }

    public static class PhoneCodeSettingRequest extends TlObject {

        public final static int constructorId = 234758204;
        public int flags;
        public String phone;
        public String code;
        public String codeHash;
        public PasswordInputSettings newSetting;
        public boolean code_check_only;

        public PhoneCodeSettingRequest() {
        }

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags |= code_check_only ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeString(phone);
            stream.writeString(code);
            stream.writeString(codeHash);
            // When only checking the code, an empty PasswordInputSettings is still written so the
            // request keeps the same layout; otherwise newSetting must be non-null or this throws.
            // With flags at 0 and code_check_only true, the flags word written is 1.
            if (!code_check_only) newSetting.serialize(stream);
            else new PasswordInputSettings().serialize(stream);
        }
    }

    public static class EmailCodeSettingRequest extends TlObject {

        public final static int constructorId = -1924389223;
        public int flags;
        public String email;
        public String code;
        public String codeHash;
        public boolean code_check_only;
        public PasswordInputSettings newSetting;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags |= code_check_only ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeString(email);
            stream.writeString(code);
            stream.writeString(codeHash);
            // Same layout rule as the phone variant: an empty PasswordInputSettings fills the slot
            // when only checking the code, and newSetting must be set otherwise.
            if (!code_check_only) newSetting.serialize(stream);
            else new PasswordInputSettings().serialize(stream);
        }
    }

    public static class PhoneTokenAnswerRequest extends TlObject {

        public final static int constructorId = -1514943812;

        public int flag;
        public String phoneNumber;
        public String token;
        public String answer;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return PhoneCodeTypeBase.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0 is set only when both token and answer are non-empty; TextUtils.isEmpty counts
            // null as empty. Flags are OR-ed in, so a bit set before the call stays set.
            flag |= (TextUtils.isEmpty(token) || TextUtils.isEmpty(answer)) ? 0 : 1;
            stream.writeInt32(flag);
            stream.writeString(phoneNumber);
            // Without both captcha values the request ends after the phone number, matching bit 0
            // being clear.
            if ((TextUtils.isEmpty(token) || TextUtils.isEmpty(answer))) return;
            stream.writeString(token);
            // The answer text goes out wrapped in a CaptchaAnswer, not as a plain string.
            CaptchaAnswer tokenRespObj = new CaptchaAnswer();
            tokenRespObj.data = answer;
            tokenRespObj.serialize(stream);
        }
    }


    public static class PhoneNumberRequest extends TlObject {

        public final static int constructorId = -167437;

        public String phoneNumber;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return PhoneCodeTypeBase.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phoneNumber);
        }
    }

    public static class EmailRequest extends TlObject {

        public final static int constructorId = 220180633;

        public String email;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return PhoneCodeTypeBase.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(email);
        }
    }

    public static class NameTokenRequest extends TlObject {

        public final static int constructorId = -499197132;

        public String token;
        public String firstName;
        public String lastName;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(token);
            stream.writeString(firstName);
            stream.writeString(lastName);
        }

        /**
         * Unlike most auth requests here, the reply is read as TLRPC.AuthResult.
         */
        @Override
        public TLRPC.AuthResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.AuthResult.parse(stream, constructor, exception);
        }
    }

    public static class PhoneCaptchaTokenRequest extends TlObject {

        public final static int constructorId = 125383521;

        public int flag;
        public String phoneNumber;
        public String captcha_token;
        public String captcha_answer;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return PhoneCodeTypeBase.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Same rule as PhoneTokenAnswerRequest: bit 0 is set only when both captcha values are
            // non-empty, and the captcha part is written only then.
            flag |= (TextUtils.isEmpty(captcha_token) || TextUtils.isEmpty(captcha_answer)) ? 0 : 1;
            stream.writeInt32(flag);
            stream.writeString(phoneNumber);
            if ((TextUtils.isEmpty(captcha_token) || TextUtils.isEmpty(captcha_answer))) return;
            stream.writeString(captcha_token);
            CaptchaAnswer tokenRespObj = new CaptchaAnswer();
            tokenRespObj.data = captcha_answer;
            tokenRespObj.serialize(stream);
        }
    }


    public static class PhoneRequest extends TlObject {

        public final static int constructorId = 1166001586;

        public String phoneNumber;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return PhoneCodeTypeBase.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phoneNumber);
        }
    }

    public static class PhoneCodeRequest extends TlObject {

        public final static int constructorId = 1032560812;

        public String phoneNumber;
        public String code;
        public String codeHash;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            // The reply is read as CodeCheckResult rather than an authorization.
            return CodeCheckResult.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phoneNumber);
            stream.writeString(code);
            stream.writeString(codeHash);
        }
    }

    public static class EmailOnlyRequest extends TlObject {

        public final static int constructorId = -457006290;

        public String email;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return PhoneCodeTypeBase.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(email);
        }
    }

    public static class EmailCodeSettingsRequest extends TlObject {

        public final static int constructorId = 191611503;

        public int flags;
        public String email;
        public String code;
        public String codeHash;
        public PasswordInputSettings newSetting;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.parse(stream, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Here bit 0 follows newSetting, so the setting is left out completely when null,
            // unlike the requests that write an empty placeholder.
            flags |= newSetting != null ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeString(email);
            stream.writeString(code);
            stream.writeString(codeHash);
            if (newSetting != null) newSetting.serialize(stream);
        }
    }
}
