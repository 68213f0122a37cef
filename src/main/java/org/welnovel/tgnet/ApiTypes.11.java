package org.welnovel.tgnet;
import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * TL types of the server API.
 */
public class ApiTypes {


    public static class UniqueNumber extends TlObject {
        public static int magic = 57706984;
        public String unique_number;
        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // The response can be any type ActionFactory recognises. The same applies to RgbColor,
            // LangPackReq, ContactsList and both switch-wrapper requests.
            return TLRPC.ActionFactory.parse(stream, id, exception);
        }
        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            // The number is sent as a string, right after the tag.
            stream.writeString(unique_number);
        }
    }

    public static class OtherEmpty extends TLRPC.EmptyBaseAlt {
        public static int magic = -320533066;

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
        }

    }
    public static class ServiceReqEmpty extends TLRPC.EmptyBase {
        public static int magic = 384540415;

        @Override
        public void write(SerializedStream stream) {
            // The body is only the tag.
            stream.writeInt32(magic);
        }

    }
    public static class ChatFullReq extends TlObject {
        public static int magic = 242836954;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // The reply must carry ChatFullResult's tag. Otherwise parse throws or returns null.
            return ChatFullResult.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            // The request body is only the tag, with no parameters.
            stream.writeInt32(magic);
        }

    }
    public static class ChatFullResult extends TlObject {
        public static int magic = 656673126;

       /**
        * These three fields are static, so every ChatFullResult instance shares one set of values.
        * Parsing a new response overwrites what earlier instances report.
        */
       public static int pageNumber;
       public static int pageSize;

        public static int totalCount;

        public static ChatFullResult parse(SerializedStream stream, int constructor, boolean exception) {
            if (magic != constructor) {
                if (exception) {
                    // %x prints a negative tag in two's-complement hex. For example, -1 appears as
                    // ffffffff.
                    throw new RuntimeException(String.format("can't parse magic %x in TL_messages_chatFull", constructor));
                } else {
                    return null;
                }
            }
            ChatFullResult result = new ChatFullResult();
            result.read(stream, exception);
            return result;
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            // This assigns the shared static fields, not per-instance state. The field order
            // pageNumber, pageSize, totalCount must match write().
            pageNumber = stream.readInt32(exception);
            pageSize = stream.readInt32(exception);
            totalCount = stream.readInt32(exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(pageNumber);
            stream.writeInt32(pageSize);
            stream.writeInt32(totalCount);
        }

    }
    public static class RgbColor extends TlObject {
        public static int magic = 1188052668;
        public int red;
        public int green;
        public int blue;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            // Channels are written as three full ints in red, green, blue order.
            stream.writeInt32(red);
            stream.writeInt32(green);
            stream.writeInt32(blue);
        }

    }

    public static class HeaderData extends TlObject {
        public static int magic = -1167415544;
        public long header;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt64(header);
            // data is written unconditionally, so it must be set before write(). toString()
            // tolerates a null data, but write() does not.
            data.write(stream);
        }

        @Override
        @NonNull
        public String toString() {
            // The data line is left out when data is null, so only header is shown.
            StringBuilder sb = new StringBuilder();
            sb.append("\n").append("header:").append(header).append("\n").append(data != null ? "data:" + data.data : "");
            return sb.toString();
        }
    }

    public static class PeerConfigReset extends TlObject {
        public static int magic = -1567982489;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // The answer is read as a CaptchaAnswer. The same holds for PeerConfigSet and
            // PeerConfigGet.
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            // peer and config must both be non-null before write(). The int id sits between them
            // on the wire.
            peer.write(stream);
            stream.writeInt32(id);
            config.write(stream);
        }

    }

    public static class PeerConfigSet extends TlObject {
        public static int magic = -1309787426;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.write(stream);
            stream.writeInt32(id);
            config.write(stream);
        }

    }

    public static class PeerConfigGet extends TlObject {
        public static int magic = 520105367;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.write(stream);
            stream.writeInt32(id);
            config.write(stream);
        }

    }

    public static class PeerConfigUpdate extends TlObject {
        public static int magic = -2090051507;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // Unlike the other PeerConfig requests, this answer is parsed as a ChannelKeyResult
            // even though the request body has the same layout.
            return TLRPC.ChannelKeyResult.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.write(stream);
            stream.writeInt32(id);
            config.write(stream);
        }

    }

    public static class GroupQrCodeSetReq extends TlObject {
        public static int magic = 1664419316;
        public boolean isReset;
        public TLRPC.InputPeer peer;
        public int style_id;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // GroupQrCode has no static parse, so the tag check and construction happen here. The
            // same check appears in GroupQrCodeReq.
            if (GroupQrCode.magic != id) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in GroupQrCodeReq", id));
                }
                return null;
            }
            // The response body is read into a fresh GroupQrCode. Its fields come in the order
            // link, date, styleId, isUserName.
            GroupQrCode set = new GroupQrCode();
            set.read(stream, exception);
            return set;
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            // Wire order is peer, style_id, isReset. This differs from the field declaration
            // order, and the server reads it in this order.
            peer.write(stream);
            stream.writeInt32(style_id);
            stream.writeBool(isReset);
        }

    }

    public static class BotInfoReq extends TlObject {
        public static int magic = -688557434;
        public int botId;
        public String lang;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            if (BotInfo.magic != id) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in BotInfoReq's response", id));
                }
                return null;
            }
            BotInfo info = new BotInfo();
            info.read(stream, exception);
            return info;
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            // botId goes before lang on the wire.
            stream.writeInt32(botId);
            stream.writeString(lang);
        }
    }

    public static class LangPackReq extends TlObject{
        public static int magic = -711058040;
        public String langCode;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeString(langCode);
        }
    }

    public static class BotCategory extends TlObject {
        public static int magic = -1235220731;
        public String name;
        public String lang;
        public ArrayList<BotInfo> bots;

        public static BotCategory parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructor != magic) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in BotCategory", constructor));
                } else {
                    return null;
                }
            }
            BotCategory res = new BotCategory();
            res.read(stream, exception);
            return res;
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            name = stream.readString(exception);
            lang = stream.readString(exception);

            // The element vector follows the two strings, so both must be read first.
            int magic = stream.readInt32(exception);
            // a malformed vector header always fails, whatever the exception flag says
            if (magic != TLRPC.Vector.magic) {
                throw new RuntimeException(String.format("can't parse magic %x in Vector", magic));
            }
            // The count comes straight from the stream. Zero or a negative value gives an empty
            // list.
            int count = stream.readInt32(exception);
            bots = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each element's constructor int is read here and handed to BotInfo.parse. With
                // exception off, a mismatched tag adds null to the list rather than stopping.
                bots.add(BotInfo.parse(stream, stream.readInt32(exception), exception));
            }
        }
    }

    public static class BotInfo extends TlObject {
        public static int magic = 689688693;
        public String slogan;
        public String about;
        public String description;
        public String lang;
        public TLRPC.User user;

        public static BotInfo parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructor != magic) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in BotInfo", constructor));
                } else {
                    return null;
                }
            }
            BotInfo res = new BotInfo();
            res.read(stream, exception);
            return res;
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            slogan = stream.readString(exception);
            about = stream.readString(exception);
            description = stream.readString(exception);
            lang = stream.readString(exception);
            // The user's constructor int is read first, then passed to User.parse, so that type
            // decides how much more is consumed.
            user = TLRPC.User.parse(stream, stream.readInt32(exception), exception);
        }
    }

    public static class AllBotsReq extends TlObject {
        public static int magic = 1555973694;
        public int hash;
        public String lang;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // BotsNotModified has no body beyond its tag, so nothing more is read from the stream.
            if (BotsNotModified.magic == id) {
                return new BotsNotModified();
            }
            // Only BotsModified carries a hash and category list. Any other tag throws or returns
            // null depending on the exception flag.
            if (BotsModified.magic == id) {
                return BotsModified.parse(stream, id, exception);
            }
            if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in AllBotsReq's response", id));
            }
            return null;
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            // hash goes before lang on the wire.
            stream.writeInt32(hash);
            stream.writeString(lang);
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            // Consumes and discards one int.
            stream.readInt32(exception);
        }
    }

    public static class BotsNotModified extends TlObject {
        public static int magic = 1467555409;
    }

    public static class BotsModified extends TlObject {
        public static int magic = -985251339;

        public int hash;
        public ArrayList<BotCategory> categories;

        public static BotsModified parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructor != magic) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in BotsModified", constructor));
                } else {
                    return null;
                }
            }
            BotsModified res = new BotsModified();
            res.read(stream, exception);
            return res;
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            // The hash comes before the category vector, so it must be read first.
            hash = stream.readInt32(exception);

            categories = new ArrayList<>();
            int magic = stream.readInt32(exception);
            // a malformed vector header always fails, whatever the exception flag says
            if (magic != TLRPC.Vector.magic) {
                throw new RuntimeException(String.format("can't parse magic %x in Vector", magic));
            }
            int count = stream.readInt32(exception);
            for (int i = 0; i < count; i++) {
                // With exception off, a category with an unexpected tag is added as null.
                categories.add(BotCategory.parse(stream, stream.readInt32(exception), exception));
            }
        }
    }
    public static class GroupQrCodeReq extends TlObject {
        public static int magic = 1517192697;
        public TLRPC.InputPeer peer;

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            if (GroupQrCode.magic != id) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in GroupQrCodeReq", id));
                }
                return null;
            }
            GroupQrCode qrCode = new GroupQrCode();
            qrCode.read(stream, exception);
            return qrCode;
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.write(stream);
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            // Consumes and discards one int.
            stream.readInt32(exception);
        }


    }
    public static class GroupQrCode extends TlObject {
        public static int magic = -1490513562;
        public String link;
        public long date;
        public int styleId;
        public boolean isUserName;

        @Override
        public void read(SerializedStream stream, boolean exception) {

            // link comes first as a string, then date as a 64-bit value, styleId as an int, and a
            // bool.
            link = stream.readString(exception);
            date = stream.readInt64(exception);
            styleId = stream.readInt32(exception);
            isUserName = stream.readBool(exception);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("GroupQrCode{");
            sb.append("link='").append(link).append('\'');
            sb.append(", date=").append(date);
            sb.append(", styleId=").append(styleId);
            sb.append(", isUserName=").append(isUserName);
            sb.append('}');
            return sb.toString();
        }

    }


    public static class MomentTokenReq extends TlObject {
        public static int magic = 538679059;
        public int randomInt;

        @Override
        public TlObject parseResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            MomentToken result=null;
            // A tag other than MomentToken's throws when exception is set and otherwise returns
            // null without reading.
            if (ConstructorTag != MomentToken.magic) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in MomentTokenReq", ConstructorTag));
                }
                return result;
            }
            result = new MomentToken();
            result.read(stream, exception);

            return result;
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(randomInt);
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            // Consumes and discards one int.
            stream.readInt32(exception);
        }

    }

    public static class MomentToken extends TlObject {
        public static int magic = 398066603;
        public byte[] token;

        @Override
        public void read(SerializedStream stream, boolean exception) {
            // The token is read as a length-prefixed byte array. MomentToken has no write(), so it
            // is only received.
            token = stream.readByteArray(exception);
        }

    }
    public static class FilterRequest extends TlObject {
        public static int magic = 1672509525;
        public int type;
        public String filterStr = "";

        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // Responses go through BotInfoFactory, not ActionFactory.
            return TLRPC.BotInfoFactory.parse(stream, id, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            // type goes before filterStr.
            stream.writeInt32(type);
            stream.writeString(filterStr);
        }

    }

    public static class DcOptions extends TlObject {
        public static transient int magic = -644365371;

        public int date;
        public int expires;
        public int dc_id;
        public ArrayList<IpPort> ip_port_list = new ArrayList<>();

        @Override
        public void read(SerializedStream stream, boolean exception) {
            // Skips the leading constructor int. write() emits magic first, so read() must consume
            // it before date.
            stream.readInt32(exception);
            date = stream.readInt32(exception);
            expires = stream.readInt32(exception);
            dc_id = stream.readInt32(exception);
            int magicvec = stream.readInt32(exception);
            // 481674261 is the decimal form of 0x1cb5c415, the vector tag that write() emits. Both
            // spellings must stay the same value.
            if (magicvec != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magicvec));
                }
                // With exception off, a bad vector tag returns quietly. date, expires and dc_id
                // are already set, and ip_port_list keeps whatever it held before.
                return;
            }
            // A count of zero or less leaves the loop empty, so no entries are added.
            int count = stream.readInt32(exception);
            // Entries are appended to the existing list without clearing it first. Reading into
            // the same object twice accumulates both lists.
            for (int i = 0; i < count; i++) {
                IpPort ipPort = IpPort.parse(stream,exception);
                ip_port_list.add(ipPort);
            }
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(date);
            stream.writeInt32(expires);
            stream.writeInt32(dc_id);
            // Same vector tag as the check in read(), written in hex.
            stream.writeInt32(0x1cb5c415);
            int count = ip_port_list.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                ip_port_list.get(i).write(stream);
            }
        }
        @Override
        public TlObject parseResponse(SerializedStream stream, int id, boolean exception) {
            // Always null. DcOptions is only read or written as a body and is never answered by
            // the server as a request.
            return null;
        }
    }

    public static abstract class InputSwitch extends TlObject {
        /**
         * Maps a constructor tag to a switch subtype and then reads its body. Each case label must
         * equal the matching subclass's constructorId. An unknown tag throws when exception is set
         * and yields null otherwise.
         */
        public static InputSwitch parse(SerializedStream stream, int constructor, boolean exception) {
            InputSwitch result =null;
            switch (constructor) {
                case -2019387045:
                    result = new InputSwitchOff();
                    break;
                case -1954620245:
                    result = new InputSwitchSilent();
                    break;
                case -1390485855:
                    result = new InputSwitchNone();
                    break;
                case -1349389806:
                    result = new InputSwitchAll();
                    break;
                case -1179685629:
                    result = new InputSwitchOn();
                    break;
                case 263112805:
                    result = new InputSwitchFriends();
                    break;
                case 306364487:
                    result = new InputSwitchCustom();
                    break;
                case 876464923:
                    result = new InputSwitchDefault();
                    break;
                default:
                    result = null;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in InputSwitch", constructor));
            }
            // read() runs only for a recognised tag, so a null result never touches the stream.
            if (result != null) {
                result.read(stream, exception);
            }
            return result;
        }
    }
    public static class InputSwitchAll extends InputSwitch{
        /**
         * Must equal the case label in InputSwitch.parse. The value written here is what that
         * switch reads back.
         */
        public static int constructorId = -1349389806;

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchFriends extends InputSwitch{
        public static int constructorId = 263112805;

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchCustom extends InputSwitch{
        public static int constructorId = 306364487;

        @Override
        public void write(SerializedStream stream) {

            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchOn extends InputSwitch{
        public static int constructorId = -1179685629;

        @Override
        public void write(SerializedStream stream) {

            stream.writeInt32(constructorId);

        }
    }
    public static class InputSwitchOff extends InputSwitch{
        public static int constructorId = -2019387045;

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchSilent extends InputSwitch{
        public static int constructorId = -1954620245;

        @Override
        public void write(SerializedStream stream) {

            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchDefault extends InputSwitch{
        public static int constructorId = 876464923;

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchNone extends InputSwitch{
        public static int constructorId = -1390485855;

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class ContactsList extends TlObject {
        public static int magic = -106717483;

        public ArrayList<TLRPC.Contact> contacts = new ArrayList<>();

        @Override
        public TlObject parseResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, ConstructorTag, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);

            // Contacts are sent as a vector: tag, count, then each contact's own serialization.
            stream.writeInt32(481674261);
            int count = contacts.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                // Each contact writes its own constructor and fields, so the list holds no raw
                // values.
                contacts.get(i).write(stream);
            }
        }
    }

    public static class InputSwitchWrapper extends TlObject {
        public static int magic = 1693039149;

        public InputSwitch inputSwitch;

        @Override
        public TlObject parseResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, ConstructorTag, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);

            // The switch writes only its own tag, so the body after magic is a single int.
            // inputSwitch must be set before write(), or the call fails.
            inputSwitch.write(stream);
        }
    }
    public static class InputSwitchWithFlag extends TlObject {
        public static int magic = 347836657;

        public InputSwitch inputSwitch;
        public boolean onoff;

        @Override
        public TlObject parseResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, ConstructorTag, exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(magic);

            inputSwitch.write(stream);
            // The bool follows the switch's tag. This is the same order InputSwitchFlag.read()
            // expects.
            stream.writeBool(onoff);
        }
    }

    /**
     * This type is only read here as an update and defines no write().
     */
    public static class InputSwitchFlag extends TLRPC.UpdateBase {
        public static int magic = 1330507028;

        public InputSwitch inputSwitch;
        public boolean onoff;

        @Override
        public void read(SerializedStream stream, boolean exception) {

            // Layout is the switch's own tag followed by one bool. If the switch tag is unknown
            // and exception is off, inputSwitch becomes null but the bool is still read.
            inputSwitch = InputSwitch.parse(stream, stream.readInt32(exception), exception);
            onoff = stream.readBool(exception);
        }
    }

    public static class EmptyResult3 extends TLRPC.UpdateBase {
        /**
         * This update carries no fields after its tag.
         */
        public static int magic = -293351925;
    }

    public static class IpPort extends TlObject {
        /**
         * IpPort carries no constructor tag of its own. Inside the DcOptions vector each element
         * is just two raw ints, ipv4 then port, matching write().
         */
        public int ipv4;
        public int port;

        public static IpPort parse(SerializedStream stream, boolean exception) {
            IpPort res = new IpPort();
            res.read(stream, exception);
            return res;
        }

        @Override
        public void read(SerializedStream stream, boolean exception) {
            ipv4 = stream.readInt32(exception);
            port = stream.readInt32(exception);
        }

        @Override
        public void write(SerializedStream stream) {
            stream.writeInt32(ipv4);
            stream.writeInt32(port);
        }
    }
}
