package org.welnovel.tgnet;

import android.text.TextUtils;
import java.util.ArrayList;

/**
 * Wire types for requests, responses and updates. Most writeTo methods start with the type's
 * constructor id. The readFrom methods start just after it, because the caller reads the id and
 * passes it to a parse method.
 */
public class ApiTypes {

    public static class AccountPasswordRequest extends TlObject {
        public static final int constructorId = 1680660682;

        public int flags;
        public String account;
        public byte[] passwordHash;
        public org.welnovel.tgnet.TLRPC.CaptchaAnswer captcha_answer;
        public String captcha_token;
        public int type;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return constructor == org.welnovel.tgnet.TLRPC.AuthResult.constructorId ? org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception) : AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0x1 is only ever added here, never cleared. It is set when there is a non-empty
            // captcha token and a captcha answer, so a bit already in flags stays in effect.
            if(!TextUtils.isEmpty(captcha_token) && captcha_answer != null) {
                flags |= 0x00000001;
            }
            // Order on the wire: flags, account, passwordHash, type. The optional captcha pair
            // comes last.
            stream.writeInt32(flags);
            stream.writeString(account);
            stream.writeByteArray(passwordHash);
            stream.writeInt32(type);
            // The captcha fields must follow type, and the token must come before the answer, to
            // match this flag layout.
            if ((flags & 0x00000001) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.writeTo(stream);
            }
        }
    }

    public static class PasswordSettingsEmpty extends TlObject {
        public static final int constructorId = -1132053247;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            // The answer is decoded as PasswordSettings. Any other constructor gives null, even
            // when exception is true.
            return PasswordSettings.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class PasswordSettings extends TlObject {
        public static final int constructorId = 1954986006;

        public int flags;
        public boolean bindAppleId;
        public boolean bindGoogleId;
        public boolean hasLoginPassword;
        public String email;

        public static PasswordSettings parse(SerializedStream stream, int constructor, boolean exception) {
            // Only PasswordSettings.constructorId is accepted. Other ids return null without
            // throwing and without consuming the body.
            PasswordSettings result = null;
            switch (constructor) {
                case constructorId:
                    result = new PasswordSettings();
                    break;
            }

            if (result != null) {
                result.readFrom(stream, exception);
            }

            return result;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Each boolean is one bit of flags: 0x1 apple, 0x2 google, 0x4 login password. For
            // example, flags = 5 means bindAppleId and hasLoginPassword are true.
            flags = stream.readInt32(exception);
            bindAppleId = (flags & 0x00000001) != 0;
            bindGoogleId = (flags & 0x00000002) != 0;
            hasLoginPassword = (flags & 0x00000004) != 0;
            // The email is read whatever the flags say. It is not gated by any bit.
            email = stream.readString(exception);
        }
    }

    public static class UpdatePasswordSettings extends TlObject {
        public static final int constructorId = 449354089;

        public PasswordInputSettings newSetting;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            // This request's response is read by ActionFactory.
            return org.welnovel.tgnet.TLRPC.ActionFactory.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // The request body is just the nested PasswordInputSettings, with its own constructor
            // id first.
            newSetting.writeTo(stream);
        }
    }

    public static class PasswordInputSettings extends TlObject {
        public static final int constructorId = 2030470891;

        /**
         * All three arrays start out empty, so writeTo always has an array to write unless a
         * caller assigns null.
         */
        public byte[] newSalt = new byte[0];
        public byte[] newPasswordHash = new byte[0];
        public byte[] oldPasswordHash = new byte[0];

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Order: newSalt, newPasswordHash, oldPasswordHash. The receiver matches fields by
            // position.
            stream.writeByteArray(newSalt);
            stream.writeByteArray(newPasswordHash);
            stream.writeByteArray(oldPasswordHash);
        }
    }

    public static class GetPasswordRequest extends TlObject {
        public static final int constructorId = 1039749615;

        public int flags;
        public String account;
        public int type;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            stream.writeString(account);
            stream.writeInt32(type);
        }

        @Override
        public PasswordSaltInfo parseResponse(SerializedStream stream, int constructor, boolean exception) {
            // Only PasswordSaltInfo is recognised. Any other constructor returns null whatever the
            // exception flag is.
            PasswordSaltInfo result = null;
            switch (constructor) {
                case PasswordSaltInfo.constructorId:
                    result = new PasswordSaltInfo();
                    break;
                default:
                    break;
            }

            if (result != null) {
                result.readFrom(stream, exception);
            }

            return result;
        }
    }

    public static class PasswordSaltInfo extends TlObject {
        public static final int constructorId = 1466444886;

        public byte[] currentSalt = new byte[0];
        public byte[] newSalt = new byte[0];

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // The current salt comes before the new salt. Swapping these reads would silently
            // exchange the two values.
            currentSalt = stream.readByteArray(exception);
            newSalt = stream.readByteArray(exception);
        }
    }

    public static class FraudAlertUpdate extends FraudAlertBase {
        public static final int constructorId = -1773362749;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // The nested alert's constructor id is read here and handed to FraudAlert.parse. With
            // exception false, alert may end up null.
            alert = FraudAlert.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            alert.writeTo(stream);
        }
    }

    public static class FraudAlertResult extends FraudAlertBase {
        public static final int constructorId = -842269310;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            alert = FraudAlert.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            alert.writeTo(stream);
        }
    }

    public static class FraudAlertBase extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public FraudAlert alert;
    }

    public static class PeerWithId extends TlObject {
        public static final int constructorId = -1542444282;

        public org.welnovel.tgnet.TLRPC.InputPeer peer;
        public int id;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // The peer's own constructor id comes first in the stream. Then comes the id field.
            peer = org.welnovel.tgnet.TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            peer.writeTo(stream);
            stream.writeInt32(id);
        }

        @Override
        public FraudAlert parseResponse(SerializedStream stream, int constructor, boolean exception) {
            // The server answers this request with a FraudAlert, either details or empty.
            return FraudAlert.parse(stream, constructor, exception);
        }
    }

    public static class PeerWithType extends TlObject {
        public static final int constructorId = 2921311;

        public org.welnovel.tgnet.TLRPC.InputPeer peer;
        public int type;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Same layout as PeerWithId, but the trailing int is the type.
            peer = org.welnovel.tgnet.TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
            type = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            peer.writeTo(stream);
            stream.writeInt32(type);
        }

        @Override
        public FraudAlert parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return FraudAlert.parse(stream, constructor, exception);
        }
    }

    public static class FraudAlert extends TlObject {
        public int flag;
        public org.welnovel.tgnet.TLRPC.Peer peer;
        public int id;
        public int type;
        /**
         * Only FraudAlertDetails sets closed from the stream. Other subclasses keep false.
         */
        public boolean closed = false;
        public String message;

        public static FraudAlert parse(SerializedStream stream, int constructor, boolean exception) {
            FraudAlert result = null;
            // These literal ids must match FraudAlertDetails.constructorId and
            // FraudAlertEmpty.constructorId. Changing either class's id without changing this
            // switch breaks parsing.
            switch (constructor) {
                case -875232855:
                    result = new FraudAlertDetails();
                    break;
                case 1607789063:
                    result = new FraudAlertEmpty();
                    break;
            }

            // An unknown id throws only when exception is true. Otherwise null is returned and
            // nothing more is read.
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in FraudAlert", constructor));
            }

            if (result != null) {
                result.readFrom(stream, exception);
            }

            return result;
        }

        @Override
        public String toString() {
            return "FraudAlert{" +
                    "flag=" + flag +
                    ", peer=" + peer +
                    ", id=" + id +
                    ", type=" + type +
                    ", message='" + message + '\'' +
                    ", closed=" + closed +
                    '}';
        }
    }

    public static class FraudAlertEmpty extends FraudAlert {
        public static final int constructorId = 1607789063;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class FraudAlertDetails extends FraudAlert {
        public static final int constructorId = -875232855;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Field order: flag, peer (constructor id then body), id, type, message. closed is
            // derived last, from bit 1 of flag.
            flag = stream.readInt32(exception);
            peer = org.welnovel.tgnet.TLRPC.Peer.parse(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
            type = stream.readInt32(exception);
            message = stream.readString(exception);
            closed = (flag & 1) != 0;
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 1 is always set before writing. A written FraudAlertDetails therefore reads back
            // with closed = true, whatever closed was.
            flag |= 1;
            stream.writeInt32(flag);
            peer.writeTo(stream);
            stream.writeInt32(id);
            stream.writeInt32(type);
            stream.writeString(message);
        }
    }

    public static class AuthorizationsCount extends TlObject {
        /**
         * This id is a plain static, not final. So parse has to compare with if instead of a
         * switch case label, and reassigning it changes both what is written and what is accepted.
         */
        public static int constructorId = -1739511603;

        public int number;

        public static AuthorizationsCount parse(SerializedStream stream, int constructor, boolean exception) {
            // Any other constructor throws when exception is true, and otherwise returns null
            // before anything is read.
            if (constructorId != constructor) {
                if (exception)
                    throw new RuntimeException(String.format("can't parse magic %x in PT_account_authorizationsNum", constructor));
                return null;
            }
            AuthorizationsCount result = new AuthorizationsCount();
            result.readFrom(stream, exception);
            return result;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            number = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(number);
        }
    }

    public static class GetAuthorizationsCount extends TlObject {
        /**
         * Also a non-final static. writeTo sends whatever value the field holds when it runs.
         */
        public static int constructorId = 365360673;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return AuthorizationsCount.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class ParticipantsVector extends org.welnovel.tgnet.TLRPC.ParticipantsBase {
        public static final int constructorId = -1861264507;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // The base type's fields come first. The participant vector follows them in both
            // readFrom and writeTo.
            super.readFrom(stream, exception);

            int magic = stream.readInt32(exception);
            // 481674261 is the vector marker this type expects. The same literal is written in
            // writeTo, so the two must stay equal.
            if (magic != 481674261) {
                if (exception)
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                return;
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                org.welnovel.tgnet.TLRPC.ChannelParticipant object = org.welnovel.tgnet.TLRPC.ChannelParticipant.parse(stream, stream.readInt32(exception), exception);
                // Reading stops at the first participant that fails to parse. Earlier ones stay in
                // the list and the remaining bytes are left unread.
                if (object == null) {
                    return;
                }
                participants.add(object);
            }
        }

        @Override
        public void writeTo(SerializedStream stream) {
            super.writeTo(stream);
            stream.writeInt32(481674261);
            int count = participants.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                participants.get(a).writeTo(stream);
            }
        }
    }

    public static class TokenRequest extends TlObject {
        public static final int constructorId = -90317575;

        public String token;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(token);
        }

        @Override
        public org.welnovel.tgnet.TLRPC.AuthResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }
    }

    public static class EmailSetupRequest extends TlObject {
        /**
         * Non-final static, used as-is by writeTo.
         */
        public static int constructorId = 309120757;

        public String email;
        public String email_code_hash;
        public String email_code;
        /**
         * The names and settings have defaults, so writeTo has something to write for them when
         * the caller leaves them unset.
         */
        public String first_name = "";
        public String last_name = "";
        public org.welnovel.tgnet.TLRPC.AccountSettings new_settings = new org.welnovel.tgnet.TLRPC.AccountSettings();

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Order: email, code hash, code, first name, last name, then settings.
            stream.writeString(email);
            stream.writeString(email_code_hash);
            stream.writeString(email_code);
            stream.writeString(first_name);
            stream.writeString(last_name);
            new_settings.writeTo(stream);
        }
    }

    public static class PhoneRegisterRequest extends TlObject {
        /**
         * Non-final static id.
         */
        public static int constructorId = 453408309;

        public String phone_number;
        public String captcha;
        public String captcha_hash;
        public String first_name;
        public String last_name;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Order: phone, captcha, captcha hash, first name, last name.
            stream.writeString(phone_number);
            stream.writeString(captcha);
            stream.writeString(captcha_hash);
            stream.writeString(first_name);
            stream.writeString(last_name);
        }
    }


    public static class PhoneCodeRequest2 extends TlObject {
        /**
         * Non-final static id.
         */
        public static int constructorId = -1126886014;

        public String phone_number;
        public String captcha;
        public String captcha_hash;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phone_number);
            stream.writeString(captcha);
            stream.writeString(captcha_hash);
        }
    }

    public static class ClearHistoryUpdate extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public static final int constructorId = -979683097;

        public boolean just_clear_message;
        public ArrayList<org.welnovel.tgnet.TLRPC.Peer> include_peers = new ArrayList<>();
        public ArrayList<org.welnovel.tgnet.TLRPC.Peer> exclude_peers = new ArrayList<>();

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Layout: flags, available_min_id, include vector when bit 2 is set, exclude vector
            // when bit 4 is set, then pts and pts_count. Bit 1 is just_clear_message.
            flags = stream.readInt32(exception);
            just_clear_message = (flags & 1) != 0;
            available_min_id = stream.readInt32(exception);

            if ((flags & 2) != 0) {
                int magic = stream.readInt32(exception);
                // A wrong marker ends reading early when exception is false. Exclude_peers, pts
                // and pts_count are then left unread.
                if (magic != 481674261) {
                    if (exception) {
                        throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                    }
                    return;
                }
                int count = stream.readInt32(exception);
                for (int a = 0; a < count; a++) {
                    org.welnovel.tgnet.TLRPC.Peer object = org.welnovel.tgnet.TLRPC.Peer.parse(stream, stream.readInt32(exception), exception);
                    // A peer that fails to parse stops the whole readFrom. pts and pts_count are
                    // then not read.
                    if (object == null) {
                        return;
                    }
                    include_peers.add(object);
                }
            }
            if ((flags & 4) != 0) {
                int magic = stream.readInt32(exception);
                if (magic != 481674261) {
                    if (exception) {
                        throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                    }
                    return;
                }
                int count = stream.readInt32(exception);
                for (int a = 0; a < count; a++) {
                    org.welnovel.tgnet.TLRPC.Peer object = org.welnovel.tgnet.TLRPC.Peer.parse(stream, stream.readInt32(exception), exception);
                    if (object == null) {
                        return;
                    }
                    exclude_peers.add(object);
                }
            }

            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // The bits are recomputed from the fields on every write, so flags always matches what
            // follows. For example, a flag value of 1 with an empty include list and two exclude
            // peers becomes 5.
            flags = just_clear_message ? (flags | 1) : (flags &~ 1);
            // A null list and an empty list both clear the bit and are left out. A reader then
            // keeps its own initial empty list.
            flags = (include_peers != null && !include_peers.isEmpty()) ? (flags | 2) : (flags &~ 2);
            flags = (exclude_peers != null && !exclude_peers.isEmpty()) ? (flags | 4) : (flags &~ 4);
            stream.writeInt32(flags);
            stream.writeInt32(available_min_id);

            if ((flags & 2) != 0) {
                stream.writeInt32(481674261);
                int count = include_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    include_peers.get(a).writeTo(stream);
                }
            }
            if ((flags & 4) != 0) {
                stream.writeInt32(481674261);
                int count = exclude_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    exclude_peers.get(a).writeTo(stream);
                }
            }

            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
        }
    }

    public static class ReadHistoryRequest extends TlObject {
        public static final int constructorId = 1730634525;

        public int flags;
        public boolean just_clear_message;
        /**
         * These lists have no initial value. Null is treated like empty: the bit is cleared and
         * the list is not written.
         */
        public ArrayList<org.welnovel.tgnet.TLRPC.InputPeer> include_peers;
        public ArrayList<org.welnovel.tgnet.TLRPC.InputPeer> exclude_peers;
        public int max_id;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.ReadHistoryResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // The flag bits are derived the same way as in ClearHistoryUpdate: 1 clear only, 2
            // include list, 4 exclude list.
            flags = just_clear_message ? (flags | 1) : (flags &~ 1);
            flags = ((include_peers != null && !include_peers.isEmpty())) ? (flags | 2) : (flags &~ 2);
            flags = ((exclude_peers != null && !exclude_peers.isEmpty())) ? (flags | 4) : (flags &~ 4);
            stream.writeInt32(flags);
            if ((flags & 2) != 0) {
                stream.writeInt32(481674261);
                int count = include_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    include_peers.get(a).writeTo(stream);
                }
            }
            if ((flags & 4) != 0) {
                stream.writeInt32(481674261);
                int count = exclude_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    exclude_peers.get(a).writeTo(stream);
                }
            }
            // max_id comes after both optional vectors. The receiver reads it last.
            stream.writeInt32(max_id);
        }
    }

    public static class PeersList extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public static final int constructorId = -937030003;

        public ArrayList<org.welnovel.tgnet.TLRPC.Peer> peers = new ArrayList<>();

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            // The stream starts directly at the vector marker, because the type's own id has
            // already been consumed. On a wrong marker the previous peers list is kept.
            if (magic != org.welnovel.tgnet.TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            peers = new ArrayList<>();
            int count = stream.readInt32(exception);
            for (int i = 0; i < count; i++) {
                // Each parse result is added as returned. Unlike ParticipantsVector, there is no
                // early stop here.
                peers.add(org.welnovel.tgnet.TLRPC.Peer.parse(stream, stream.readInt32(exception), exception));
            }
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // The type id goes first and then the vector marker. readFrom expects only the marker,
            // because the type id is read by the caller.
            stream.writeInt32(org.welnovel.tgnet.TLRPC.ObjectVector.constructorId);
            int count = peers.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                peers.get(i).writeTo(stream);
            }
        }
    }

    public static class ChannelKeyRequest extends TlObject {
        public static final int constructorId = 1303705072;

        public String key;
        public int lastChannelId;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // The key comes before lastChannelId, the same order writeTo uses after the
            // constructor id.
            key = stream.readString(exception);
            lastChannelId = stream.readInt32(exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(key);
            stream.writeInt32(lastChannelId);
        }

        @Override
        public org.welnovel.tgnet.TLRPC.TL_channelKeyResult parseResponse(SerializedStream stream, int constructor, boolean exception){
            return org.welnovel.tgnet.TLRPC.TL_channelKeyResult.parse(stream, constructor, exception);
        }
    }

    public static class PeerEntriesList extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public static final int constructorId = 1590303774;

        public ArrayList<PeerPair> peers = new ArrayList<>();

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            if (magic != org.welnovel.tgnet.TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            // The count is read before the list is replaced. A wrong marker above leaves the
            // previous list as it was.
            int count = stream.readInt32(exception);
            peers = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each entry's own constructor id is read and passed to PeerPair.parse.
                peers.add(PeerPair.parse(stream, stream.readInt32(exception), exception));
            }
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // This mirrors readFrom: type id, vector marker, count, then each entry with its own
            // id.
            stream.writeInt32(org.welnovel.tgnet.TLRPC.ObjectVector.constructorId);
            int count = peers.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                peers.get(i).writeTo(stream);
            }
        }
    }
}
