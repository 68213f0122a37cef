package org.welnovel.tgnet;
import java.util.ArrayList;
import java.util.List;

public class TlTypes {

    /**
     * Pairs an input peer with a vector of int tags. On the wire the order is constructor, peer,
     * vector header, count, then one int per tag.
     */
    public static class PeerChatTags extends TlObject {

        public static int constructorId = 298792598;
        public List<Integer> chatTag = new ArrayList<>();
        public TLRPC.InputPeer peer;

        public TlObject parseVariant(SerializedStream __SerializedStream, int __constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(__SerializedStream, __constructor, instance);
        }

        public void readParams(SerializedStream __SerializedStream, boolean instance) {
            peer = TLRPC.InputPeer.parse(__SerializedStream, __SerializedStream.readInt32(instance), instance);
            int magic = __SerializedStream.readInt32(instance);
            // With instance false a wrong vector header makes the method return with peer already
            // read and chatTag left as it was before the call. The stream is then just past the
            // header.
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (instance) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            // A count of zero or below reads no elements and leaves chatTag empty.
            int count = __SerializedStream.readInt32(instance);
            // The list is replaced rather than appended to, so a reused object holds only the
            // latest read.
            chatTag = new ArrayList();
            for (int a = 0; a < count; a++) {
                chatTag.add(__SerializedStream.readInt32(instance));
            }
        }

        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            peer.writeTo(__SerializedStream);
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            // A null chatTag is written as an empty vector, so a reader still finds the vector
            // header and a count of zero. The field order mirrors readParams: peer first, then the
            // vector.
            int count = chatTag == null ? 0 : chatTag.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                __SerializedStream.writeInt32(chatTag.get(a));
            }
        }
    }

    public static class VenueAddress extends TLRPC.ChatLocation {
        public static final int constructorId = 1724627573;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            name = stream.readString(exception);
            country = stream.readString(exception);
            city = stream.readString(exception);
            address = stream.readString(exception);
            // The two coordinates follow the four strings, in the same order writeTo uses.
            lat = stream.readDouble(exception);
            _long = stream.readDouble(exception);
        }

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // Null strings are written as empty strings, so every one of the four fields still
            // takes its place in the stream, and a later read gives an empty string rather than
            // null.
            __SerializedStream.writeString(name == null ? "" : name);
            __SerializedStream.writeString(country == null ? "" : country);
            __SerializedStream.writeString(city == null ? "" : city);
            __SerializedStream.writeString(address == null ? "" : address);
            __SerializedStream.writeDouble(lat);
            __SerializedStream.writeDouble(_long);
        }
    }

    /**
     * Has no readParams of its own. On the wire the order is users vector, tagCode vector,
     * location, title.
     */
    public static class GeoChatLocation extends TlObject {
        public static int constructorId = 1787363913;
        public String title;
        public List<TLRPC.InputUser> users = new ArrayList();
        public List<Integer> tagCode = new ArrayList();
        public TLRPC.ChatLocation geoPoint;

        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // A null list is written as an empty vector, a header and a count of zero, so the
            // fields after it stay in place.
            int count = users == null ? 0 : users.size();
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                users.get(a).writeTo(__SerializedStream);
            }
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            count = tagCode == null ? 0 : tagCode.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                __SerializedStream.writeInt32(tagCode.get(a));
            }
            // Writing has a side effect: a null geoPoint is replaced on this object by an empty
            // chat location, so after the first writeTo the field is never null.
            if (geoPoint == null) {
                geoPoint = new TLRPC.TL_emptyChatLocation();
            }
            geoPoint.writeTo(__SerializedStream);
            // title comes last, after the location, and is passed as it is, with no empty-string
            // substitution.
            __SerializedStream.writeString(title);
        }

        @Override
        public TLRPC.ChannelKeyResult parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(stream, constructor, instance);
        }
    }

    public static class LangPackTagFieldValue extends LangPackTagField {
        public static final int constructorId = 157650205;
        public TLRPC.Photo profilePhoto;
        public int code;
        public String name;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The field order profilePhoto, code, name must match writeTo below.
            profilePhoto = TLRPC.Photo.parse(stream, stream.readInt32(exception), exception);
            code = stream.readInt32(exception);
            name = stream.readString(exception);
        }

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // profilePhoto is written without a null check, so it must be set before serialising.
            profilePhoto.writeTo(__SerializedStream);
            __SerializedStream.writeInt32(code);
            __SerializedStream.writeString(name);
        }
    }

    public static class LangPackTagFieldEmpty extends LangPackTagField {
        public static final int constructorId = -1823040599;
    }

    public static class GetLangPackDifference extends TlObject {

        public static int constructorId = -598341113;
        public String lang_code;
        public int hash;
        public int offset;
        public int limit;

        /**
         * The field order is lang_code, hash, offset, limit. lang_code is passed as it is, with no
         * empty-string substitution.
         */
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(lang_code);
            __SerializedStream.writeInt32(hash);
            __SerializedStream.writeInt32(offset);
            __SerializedStream.writeInt32(limit);
        }

        /**
         * The reply is read as a LangPackGameTagList, with the full or empty variant chosen by its
         * constructor.
         */
        public LangPackGameTagList parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return LangPackGameTagList.parse(stream, constructor, instance);
        }
    }

    public static class LangPackGameTagListFull extends LangPackGameTagList {
        public static final int constructorId = -1130466389;
        public int hash;
        public ArrayList<GameTagField> chatGameTagList = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readInt32(exception);
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            // Entries are appended to the existing chatGameTagList, which is not cleared first, so
            // reading twice into one object keeps both sets. With exception false an unknown
            // element constructor adds a null entry.
            for (int a = 0; a < count; a++) {
                TlTypes.GameTagField value = TlTypes.GameTagField.parse(stream, stream.readInt32(exception), exception);
                chatGameTagList.add(value);
            }
        }
    }

    public static class LangPackGameTagListEmpty extends LangPackGameTagList {
        public static final int constructorId = 707846116;

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
        }
    }

    public static class LangPackGameTagList extends TlObject {
        /**
         * Chooses the subclass from the constructor number. An unknown number throws when
         * exception is true; otherwise it returns null without reading further.
         */
        public static LangPackGameTagList parse(SerializedStream stream, int constructor, boolean exception) {
            LangPackGameTagList tagList = null;
            switch (constructor) {
                case LangPackGameTagListFull.constructorId:
                    tagList = new TlTypes.LangPackGameTagListFull();
                    break;
                case LangPackGameTagListEmpty.constructorId:
                    tagList = new TlTypes.LangPackGameTagListEmpty();
                    break;
            }
            if (tagList == null) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_LangPackGameTagList", constructor));
                }
                return null;
            }
            tagList.readParams(stream, exception);
            return tagList;
        }
    }

    public static class GameTagField extends TlObject {
        public static int constructorId = 1988074451;
        public int flag;
        public boolean hide;
        public TLRPC.UserProfilePhoto profilePhoto;
        public int code;
        public String name;
        public int botId;
        public String botName;

        public static GameTagField parse(SerializedStream stream, int constructor, boolean exception) {
            GameTagField tagField = null;
            // Only this class's own constructor is accepted. Any other number throws or returns
            // null, depending on exception.
            if (constructor == constructorId) {
                tagField = new GameTagField();
            }
            if (tagField == null) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_tagGameTagField", constructor));
                }
                return null;
            }
            tagField.readParams(stream, exception);
            return tagField;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flag = stream.readInt32(exception);
            // hide mirrors bit 0 of flag only; the other bits stay in flag and are not decoded.
            // For example flag 5 gives hide true and flag 4 gives false.
            hide = (flag & 1) > 0;
            profilePhoto = TLRPC.UserProfilePhoto.parse(stream, stream.readInt32(exception), exception);
            code = stream.readInt32(exception);
            name = stream.readString(exception);
            botId = stream.readInt32(exception);
            botName = stream.readString(exception);
        }
    }

    public static class LangPackTagField extends TlObject {
        /**
         * Chooses the subclass from the constructor number. An unknown number throws when
         * exception is true; otherwise it returns null without reading further.
         */
        public static LangPackTagField parse(SerializedStream stream, int constructor, boolean exception) {
            LangPackTagField tagField = null;
            switch (constructor) {
                case LangPackTagFieldValue.constructorId:
                    tagField = new TlTypes.LangPackTagFieldValue();
                    break;
                case LangPackTagFieldEmpty.constructorId:
                    tagField = new TlTypes.LangPackTagFieldEmpty();
                    break;
            }
            if (tagField == null) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_LangPackTagField", constructor));
                }
                return null;
            }
            tagField.readParams(stream, exception);
            return tagField;
        }
    }

    public static class LangPackTagSubjectWithFields extends LangPackTagSubject {
        public static final int constructorId = -1688961150;
        public LangPackTagField subject;
        public List<LangPackTagField> tagFields = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // subject is parsed before the vector. With exception false it may be null, and an
            // unknown element constructor adds a null to tagFields.
            subject = LangPackTagField.parse(stream, stream.readInt32(exception), exception);
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            // tagFields is replaced only after the vector header checks out; after a wrong header
            // the previous list stays.
            tagFields = new ArrayList();
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                LangPackTagField object = LangPackTagField.parse(stream, stream.readInt32(exception), exception);
                tagFields.add(object);
            }
        }

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // subject and every element are written without null checks, so each must be set,
            // including after a lenient parse.
            subject.writeTo(__SerializedStream);
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            int count = tagFields == null ? 0 : tagFields.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                tagFields.get(a).writeTo(__SerializedStream);
            }
        }
    }

    public static class LangPackTagSubjectEmpty extends LangPackTagSubject {
        public static final int constructorId = 1698132573;

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
        }
    }

    public static class LangPackTagSubject extends TlObject {
        /**
         * Chooses the subclass from the constructor number. An unknown number throws when
         * exception is true; otherwise it returns null without reading further.
         */
        public static LangPackTagSubject parse(SerializedStream stream, int constructor, boolean exception) {
            LangPackTagSubject tagSubject = null;
            switch (constructor) {
                case LangPackTagSubjectWithFields.constructorId:
                    tagSubject = new TlTypes.LangPackTagSubjectWithFields();
                    break;
                case LangPackTagSubjectEmpty.constructorId:
                    tagSubject = new TlTypes.LangPackTagSubjectEmpty();
                    break;
            }
            if (tagSubject == null) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_LangPackTagSubject", constructor));
                }
                return null;
            }
            tagSubject.readParams(stream, exception);
            return tagSubject;
        }
    }

    public static class LangPackTagListFull extends LangPackTagList {
        public static final int constructorId = -66614809;
        public List<LangPackTagSubject> tagSubjects = new ArrayList<>();
        public int hash;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // hash comes before the vector in both readParams and writeTo, and the two must keep
            // the same order.
            hash = stream.readInt32(exception);
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            // The list is replaced, so a reused object holds only the latest read. A count of zero
            // or below leaves it empty.
            tagSubjects = new ArrayList();
            for (int a = 0; a < count; a++) {
                LangPackTagSubject object = LangPackTagSubject.parse(stream, stream.readInt32(exception), exception);
                tagSubjects.add(object);
            }
        }

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeInt32(hash);
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            int count = tagSubjects == null ? 0 : tagSubjects.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                tagSubjects.get(a).writeTo(__SerializedStream);
            }
        }
    }

    public static class LangPackTagListEmpty extends LangPackTagList {
        public static final int constructorId = 1024778226;

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
        }
    }

    public static class LangPackTagList extends TlObject {
        /**
         * Chooses the subclass from the constructor number. An unknown number throws when
         * exception is true; otherwise it returns null without reading further.
         */
        public static LangPackTagList parse(SerializedStream stream, int constructor, boolean exception) {
            LangPackTagList tagList = null;
            switch (constructor) {
                case LangPackTagListFull.constructorId:
                    tagList = new TlTypes.LangPackTagListFull();
                    break;
                case LangPackTagListEmpty.constructorId:
                    tagList = new TlTypes.LangPackTagListEmpty();
                    break;
            }
            if (tagList == null) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_LangPackTagList", constructor));
                }
                return null;
            }
            tagList.readParams(stream, exception);
            return tagList;
        }
    }

    public static class GetLangPackTags extends TlObject {
        public static int constructorId = -301488981;
        public String langCode;
        public int hash;
        public int offset;
        public int limit;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            langCode = stream.readString(exception);
            hash = stream.readInt32(exception);
            offset = stream.readInt32(exception);
            limit = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            // The field order here matches readParams above: langCode, hash, offset, limit.
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(langCode);
            __SerializedStream.writeInt32(hash);
            __SerializedStream.writeInt32(offset);
            __SerializedStream.writeInt32(limit);
        }

        /**
         * The reply is read as a LangPackTagList, with the full or empty variant chosen by its
         * constructor.
         */
        @Override
        public LangPackTagList parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return LangPackTagList.parse(stream, constructor, instance);
        }
    }

    public static class AccountVerifyPhoneRequest extends TlObject {

        public static int constructorId = -332238993;
        public InputSmsType id;
        public InputVerify verify;

        public void readParams(SerializedStream __SerializedStream, boolean instance) {
        }

        /**
         * id and verify are written without null checks, so both must be set. Each writes its own
         * constructor number before its fields.
         */
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            id.writeTo(__SerializedStream);
            verify.writeTo(__SerializedStream);
        }

        public TlObject parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ActionFactory.parse(stream, constructor, instance);
        }
    }

    public static class AuthSendCodeRequest extends TlObject {

        public static int constructorId = 689077948;
        public int flags;
        public boolean allow_flashcall;
        public String phone_number;
        public boolean current_number;
        public InputVerify verify;

        public TlObject parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.EmptyVariant.deserialize(stream, constructor, instance);
        }

        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // Bit 0 of flags is always recomputed from allow_flashcall here, overwriting whatever
            // the caller set, while the other bits are kept. For example flags 6 with
            // allow_flashcall true becomes 7, and flags 7 with allow_flashcall false becomes 6.
            flags = allow_flashcall ? (flags | 1) : (flags & ~1);
            __SerializedStream.writeInt32(flags);
            __SerializedStream.writeString(phone_number);
            // current_number is on the wire only when bit 0 is set, so a reader must test the same
            // bit before reading it. With allow_flashcall false the value is not written at all.
            if ((flags & 1) != 0) {
                __SerializedStream.writeBool(current_number);
            }
            // verify is written last, after the optional current_number, and must be non-null.
            verify.writeTo(__SerializedStream);
        }
    }

    public static class InputVerifyPassword extends InputVerify {
        public static int constructorId = 700087277;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            password_hash = stream.readByteArray(exception);
        }

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeByteArray(password_hash);
        }
    }

    public static class InputVerifyEmail extends InputVerify {
        public static int constructorId = -30737941;

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(email);
            __SerializedStream.writeString(emailCodeHahs);
            __SerializedStream.writeString(emailCode);
        }
    }

    public static class InputVerifyPhoneCode extends InputVerify {
        public static int constructorId = -1897908689;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            phone_code = stream.readString(exception);
            phone_code_hash = stream.readString(exception);
        }

        @Override
        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(phone_code);
            __SerializedStream.writeString(phone_code_hash);
        }
    }

    public static abstract class InputVerify extends TlObject {
        public String phone_code;
        public String phone_code_hash;
        public byte[] password_hash;
        public String email;
        public String emailCodeHahs;
        public String emailCode;

        public static InputVerify parse(SerializedStream stream, int constructor, boolean exception) {
            InputVerify verify = null;
            // The cases are literal numbers because the subclasses' constructorId fields are not
            // final, and Java accepts only constant expressions as case labels. Each literal must
            // stay equal to the matching subclass's constructorId.
            switch (constructor) {
                case -1897908689:
                    verify = new InputVerifyPhoneCode();
                    break;
                case -30737941:
                    verify = new InputVerifyEmail();
                    break;
                case 700087277:
                    verify = new InputVerifyPassword();
                    break;
            }
            // With exception false an unknown constructor returns null and reads nothing past the
            // constructor number, so the stream is left at that point for the caller.
            if (verify == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_inputVerify", constructor));
            }
            if (verify != null) {
                verify.readParams(stream, exception);
            }
            return verify;
        }

    }

    public static class ChannelDefaultBannedRights extends TLRPC.UpdateBase {
        public static int constructorId = 677548803;
        public TLRPC.Peer peer;
        public TLRPC.ChatBannedRights default_banned_rights;

        public void readParams(SerializedStream __SerializedStream, boolean instance) {
            // Each nested object is preceded on the wire by its own constructor number, which is
            // read here and handed to its parse.
            peer = TLRPC.Peer.parse(__SerializedStream, __SerializedStream.readInt32(instance), instance);
            default_banned_rights = TLRPC.ChatBannedRights.parse(__SerializedStream, __SerializedStream.readInt32(instance), instance);
        }

        public void writeTo(SerializedStream __SerializedStream) {
            peer.writeTo(__SerializedStream);
            default_banned_rights.writeTo(__SerializedStream);
        }
    }

    public static class AuthCheckVerifyRequest extends TlObject {

        public static int constructorId = -1188875340;
        public InputVerify verify;

        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // verify must be set; its own writeTo emits the variant's constructor number before
            // its fields.
            verify.writeTo(__SerializedStream);
        }

        public TlObject parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.CheckVerifyResult.parse(stream, constructor, instance);
        }
    }

    public static class ChannelSlowModeRequest extends TlObject {

        public static int constructorId = -304832784;
        public TLRPC.Channel channel;
        public int seconds;

        public TlObject parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(stream, constructor, instance);
        }

        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // channel must be set; seconds follows it as a single int.
            channel.writeTo(__SerializedStream);
            __SerializedStream.writeInt32(seconds);
        }
    }

    public static class ChannelBannedRequest extends TlObject {

        public static int constructorId = -530095906;
        public TLRPC.Channel channel;
        public TLRPC.ChatBannedRights banned_rights;

        public TlObject parseVariant(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(stream, constructor, instance);
        }

        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // channel and banned_rights are both written without null checks and must be set.
            channel.writeTo(__SerializedStream);
            banned_rights.writeTo(__SerializedStream);
        }
    }

    public static class AccountSentCode extends TlObject {

        public static int constructorId = -837142043;
        public String phone_code_hash;
        public int phone_code_length;
        public int timeout;

        public static AccountSentCode parse(SerializedStream __SerializedStream, int __constructor, boolean instance) {
            // A constructor other than this class's one throws when instance is true and otherwise
            // returns null, with nothing read past the constructor.
            if (AccountSentCode.constructorId != __constructor) {
                if (instance) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_accout_Sms", __constructor));
                }
                return null;
            }
            AccountSentCode result = new AccountSentCode();
            result.readParams(__SerializedStream, instance);
            return result;
        }

        public void readParams(SerializedStream __SerializedStream, boolean instance) {
            phone_code_hash = __SerializedStream.readString(instance);
            phone_code_length = __SerializedStream.readInt32(instance);
            timeout = __SerializedStream.readInt32(instance);
        }

        public void writeTo(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(phone_code_hash);
            __SerializedStream.writeInt32(phone_code_length);
            __SerializedStream.writeInt32(timeout);
        }
    }

    public static class InputSmsTypeSimple extends InputSmsType {
        public static int constructorId = 1877228596;

        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class InputSmsTypeAlternate extends InputSmsType {
        public static int constructorId = 146975321;

        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static abstract class InputSmsType extends TlObject {
        public static InputSmsType parse(SerializedStream stream, int constructor, boolean exception) {
            InputSmsType sms = null;
            switch (constructor) {
                case 1948046307:
                    sms = new InputSmsTypeSimple();
                    break;
                case 1923290508:
                    sms = new InputSmsTypeAlternate();
                    break;
            }
            if (sms == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in InputSmsType", constructor));
            }
            if (sms != null) {
                sms.readParams(stream, exception);
            }
            return sms;
        }
    }

}
