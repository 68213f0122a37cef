package org.welnovel.tgnet;
import java.util.ArrayList;
import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.tgnet.TlSchema.ActionFactory;
import org.welnovel.tgnet.TlSchema.CaptchaAnswer;
import org.welnovel.tgnet.TlSchema.Channel;
import org.welnovel.tgnet.TlSchema.ChannelKeyResult;
import org.welnovel.tgnet.TlSchema.Contact;
import org.welnovel.tgnet.TlSchema.ContactsResponse;
import org.welnovel.tgnet.TlSchema.ObjectVector;
import org.welnovel.tgnet.TlSchema.User;
import org.welnovel.tgnet.TlSchema.UserFull;

public class ApiTypes {
    public static class UserAccessRequest2 extends TlObject {
        public static int constructorId = -253371211;

        public int user_id;
        public int offest;
        public long access_hash;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return NearUserResponse.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // access_hash is written before user_id, out of field declaration order. Fields carry
            // no tags, so this order is part of the format.
            stream.writeInt64(access_hash);
            stream.writeInt32(user_id);
            stream.writeInt32(offest);
        }
    }

    public static class NearResponse extends TlObject {
        public static int constructorId = -773556556;
        public int flag;
        public String err;

        public static NearResponse parse(SerializedStream stream, int command, boolean exception) {
            // A mismatching constructor throws when exception is true. Otherwise it returns null
            // without reading anything more from the stream.
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_NearResponse", command));
                }
                return null;
            }
            NearResponse responseData = new NearResponse();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // flag is read before err, matching the response layout.
            flag = stream.readInt32(exception);
            err = stream.readString(exception);
        }
    }

    public static class NearbyUserInfo extends TlObject {
        public static int constructorId = -757639540;
        public long access_hash;
        public int user_id;
        public String phone;
        public int sex;
        public long date;
        public double longitude;
        public double latitude;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return NearResponse.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(access_hash);
            stream.writeInt32(user_id);
            stream.writeString(phone);
            stream.writeInt32(sex);
            // date goes out as an int64, not an int32.
            stream.writeInt64(date);
            stream.writeDouble(longitude);
            stream.writeDouble(latitude);
        }
    }

    public static class NearGetUserRequest extends TlObject {
        public static int constructorId = -873934384;
        public int user_id;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return NearResponse.parse(stream, command, exception);
        }

        /**
         * The body is the constructor id followed by user_id only.
         */
        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(user_id);
        }
    }

    public static class NearExpansion extends TlObject {
        public static int constructorId = -402175265;
        public boolean mom_visible;
        public double distance;

        public static NearExpansion parse(SerializedStream stream, int command, boolean exception) {
            // Same rule as the other parsers: throw on mismatch if exception is true, else return
            // null with the stream untouched.
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_NearExpansion", command));
                }
                return null;
            }
            NearExpansion nearExpansion = new NearExpansion();
            nearExpansion.readFrom(stream, exception);
            return nearExpansion;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // distance is read before mom_visible, the reverse of declaration order. The position
            // in the stream decides, not the field order.
            distance = stream.readDouble(exception);
            mom_visible = stream.readBool(exception);
        }
    }

    public static class NearFullUserInfo extends TlObject {
        public static int constructorId = -1862234467;
        public UserFull userFull;
        public NearExpansion near_expansion;
        public CaptchaAnswer data;
        public ArrayList<AdDetailInfo> adDetailInfoList;

        public static NearFullUserInfo parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_NearFullUserInfo", command));
                }
                return null;
            }
            NearFullUserInfo nearFullUserInfo = new NearFullUserInfo();
            nearFullUserInfo.readFrom(stream, exception);
            return nearFullUserInfo;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Each nested object is prefixed by its own constructor id, read in the fixed order
            // UserFull, NearExpansion, CaptchaAnswer. Changing the order shifts every later read.
            int inCommand=stream.readInt32(exception);
            userFull = UserFull.parse(stream, inCommand, exception);
            inCommand=stream.readInt32(exception);
            near_expansion = NearExpansion.parse(stream, inCommand, exception);
            inCommand=stream.readInt32(exception);
            data = CaptchaAnswer.parse(stream, inCommand, exception);
        }
    }

    public static class NearFullUserInfoList extends TlObject {
        public static int constructorId = -1639304318;
        public ArrayList<NearFullUserInfo> user_near_info = new ArrayList<>();

        public static NearFullUserInfoList parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_nearfulluserinfos", command));
                }
                return null;
            }
            NearFullUserInfoList responseData = new NearFullUserInfoList();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Only the vector constructor fills the list. Any other value leaves it empty with no
            // error, even when exception is true.
            int flag=stream.readInt32(exception);
            if(ObjectVector.constructorId== flag){
                int num= stream.readInt32(exception);
                for(int i=0;i<num;i++){
                    int innerMsg=stream.readInt32(exception);
                    // With exception false, a mismatching element constructor gives null, and that
                    // null is still added, so the list can hold nulls.
                    NearFullUserInfo nearFullUserInfo=NearFullUserInfo.parse(stream,innerMsg,exception);
                    user_near_info.add(nearFullUserInfo);
                }
            }
        }
    }

    public static class GetNearbyPeopleRequest extends TlObject {
        public static int constructorId = -265034610;
        public long access_hash;
        public double longitude;
        public double latitude;
        public int user_id;
        public int sex;
        public int dis;
        public int limit;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return NearFullUserInfoList.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // Fields are positional with no tags, so the order hash, longitude, latitude, user_id,
            // sex, dis, limit is part of the format.
            stream.writeInt32(constructorId);
            stream.writeInt64(access_hash);
            stream.writeDouble(longitude);
            stream.writeDouble(latitude);
            stream.writeInt32(user_id);
            stream.writeInt32(sex);
            stream.writeInt32(dis);
            stream.writeInt32(limit);
        }
    }

    public static class NearbyCoordinatesRequest extends TlObject {
        public static int constructorId = 1517896012;
        public double longitude;
        public double latitude;
        public int sex;
        public int dis;
        public int limit;
        public ArrayList<NeighborUser> users=new ArrayList<>();

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            // The command argument is never checked here, and the next int32 in the stream is
            // taken directly as the element count. Each element carries its own constructor id. A
            // null element ends the loop, and the users read so far are returned.
            ObjectVector vector=new ObjectVector();
            int num= stream.readInt32(exception);
            for(int i=0;i<num;i++){
                int innerMsg=stream.readInt32(exception);
                NeighborUser user=NeighborUser.parse(stream,innerMsg,exception);
                if(user==null){
                    return vector;
                }else{
                    vector.objects.add(user);
                }
            }
            return vector;
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Longitude is written before latitude, here and in every request in this file.
            stream.writeDouble(longitude);
            stream.writeDouble(latitude);
            stream.writeInt32(sex);
            stream.writeInt32(dis);
            stream.writeInt32(limit);
        }
    }

    public static class NeighborUser extends TlObject{
        public static int constructorId = 247263673;
        public UserFull userFull;
        public int distance;
        /**
         * When the constructor does not match and exception is false, a NeighborUser is still
         * built and the stream is read as its body, so this never returns null.
         */
        public static NeighborUser parse(SerializedStream stream, int command, boolean exception){
            // A mismatching constructor is only rejected when exceptions are requested
            if(command!=247263673 && exception){
                throw new RuntimeException(String.format("can't parse magic %x in PT_neighborUser", command));
            }
            NeighborUser neighborUser = new NeighborUser();
            neighborUser.readFrom(stream, exception);
            return neighborUser;
        }
        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            NeighborUser neighborUser = new NeighborUser();
            neighborUser.readFrom(stream, exception);
            return neighborUser;
        }
        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Distance comes first, then the nested UserFull, which is prefixed by its own
            // constructor id.
            distance= stream.readInt32(exception);
            int innerMsg=stream.readInt32(exception);
            userFull=UserFull.parse(stream,innerMsg,exception);
        }
    }

    public static class NoArgRequest extends TlObject {
        public static int constructorId = 1505225873;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return ActionFactory.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // The request body is the constructor id alone.
            stream.writeInt32(constructorId);
        }
    }

    public static class NearbyLocationRequest extends TlObject {
        public static int constructorId = -1605502152;
        public double longitude;
        public double latitude;
        public int sex;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return ActionFactory.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // The body is the coordinates followed by sex, with no distance or limit, unlike the
            // list requests.
            stream.writeInt32(constructorId);
            stream.writeDouble(longitude);
            stream.writeDouble(latitude);
            stream.writeInt32(sex);
        }
    }

    public static class ChannelQuietRequest extends TlObject {
        public static int constructorId = 955338457;
        public Channel inputChannel;
        public boolean quiet;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return ChannelKeyResult.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // inputChannel must be set before sending, because it is written by its own writeTo
            // right after this constructor id.
            inputChannel.writeTo(stream);
            stream.writeBool(quiet);
        }
    }

    public static class InputSwitchNone extends InputSwitch {
        public static int constructorId = -1390485855;

        @Override
        public void writeTo(SerializedStream stream) {
            // This variant is the constructor id alone, with no fields.
            stream.writeInt32(constructorId);
        }

    }

    public static class PaymentReceipt extends ChannelKeyResult {
        public static int constructorId = -863575946;
        public long header;
        public CaptchaAnswer data;

        public static PaymentReceipt parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            PaymentReceipt responseData = new PaymentReceipt();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // header comes first, then the CaptchaAnswer, prefixed by its own constructor id.
            header = stream.readInt64(exception);
            int flag=stream.readInt32(exception);
            data = CaptchaAnswer.parse(stream, flag, exception);
        }
    }

    public static class GetPaymentReceiptRequest extends TlObject {
        public static int constructorId = 1998911427;
        public long header;
        public CaptchaAnswer data;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            // The command argument is not used; the next int32 in the stream is read as the
            // PaymentReceipt constructor id.
            return PaymentReceipt.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(header);
            // data must be non-null, because it is written by its own writeTo after header.
            data.writeTo(stream);
        }
    }

    public static class CollectedBotsRequest extends TlObject {
        public static int constructorId = 2001282819;

        public String hash;
        public int offset_id;
        public int limit;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return BotsList.parse(stream, command, exception);
        }

        /**
         * The offest argument is stored as offset_id.
         */
        public CollectedBotsRequest(String hash, int offest, int limit) {
            super();
            this.hash = hash;
            this.offset_id = offest;
            this.limit = limit;
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // hash is written as a string before offset_id and limit.
            stream.writeInt32(constructorId);
            stream.writeString(hash);
            stream.writeInt32(offset_id);
            stream.writeInt32(limit);
        }
    }

    public static class BotInstalledRequest extends TlObject {
        public static int constructorId = -1208500615;
        public int bot_id;
        public boolean installed;

        /**
         * isCollected is sent as the installed flag.
         */
        public BotInstalledRequest(int id, boolean isCollected) {
            super();
            this.bot_id = id;
            this.installed = isCollected;
        }

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return ActionFactory.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(bot_id);
            stream.writeBool(installed);
        }
    }

    public static class CollectedBot extends TlObject {
        public static int constructorId = -1514225091;
        public int bot_id;
        public int type;
        public String description;
        public User user;

        public static CollectedBot parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            CollectedBot responseData = new CollectedBot();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Read order matches writeTo: bot_id, type, description, then the user, prefixed by
            // its constructor id.
            bot_id = stream.readInt32(exception);
            type = stream.readInt32(exception);
            description = stream.readString(exception);
            int inCommand = stream.readInt32(exception);
            user = User.parse(stream, inCommand, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(bot_id);
            stream.writeInt32(type);
            stream.writeString(description);
            // user must be non-null here. On reading, a constructor id is expected before the user
            // body.
            user.writeTo(stream);
        }
    }

    public static class CollectedBotsEmpty extends TlObject {
        public static int constructorId = -1008300601;

        public static CollectedBotsEmpty parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            // The empty variant has no body, so nothing beyond the constructor id is consumed.
            CollectedBotsEmpty responseData = new CollectedBotsEmpty();
            return responseData;
        }

    }

    public static class CollectedBotsList extends TlObject {
        public static int constructorId = 147442965;
        public String hash;
        public int count;
        public ArrayList<CollectedBot> collectedBots = new ArrayList<>();

        public static CollectedBotsList parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            CollectedBotsList responseData = new CollectedBotsList();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            hash = stream.readString(exception);

            // This is the same value that BotList checks as the Vector magic. On a mismatch with
            // exception false, only hash is set, count stays 0 and the list stays empty.
            int magic = stream.readInt32(exception);
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_phoneCallProtocol", constructorId));
                }
                return;
            }
            count = stream.readInt32(exception);
            // count is the declared size. The loop stops at the first element that fails to parse,
            // so collectedBots can end up shorter than count, for example 2 entries when count is
            // 5 and the third fails.
            for (int a = 0; a < count; a++) {
                int innerMsg = stream.readInt32(exception);
                CollectedBot collected = CollectedBot.parse(stream, innerMsg, exception);
                if (collected == null) {
                    break;
                } else {
                    collectedBots.add(collected);
                }
            }
        }
    }

    public static class GetCollectedBotsQuery extends TlObject {
        public static int constructorId = -1811134031;
        public String hash;

        public GetCollectedBotsQuery(String hash) {
            super();
            this.hash = hash;
        }

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            // Only the empty constructor is special-cased. Every other value goes to
            // CollectedBotsList.parse, which throws or returns null for an unknown id.
            if (command == CollectedBotsEmpty.constructorId) {
                return CollectedBotsEmpty.parse(stream, command, exception);
            } else {
                return CollectedBotsList.parse(stream, command, exception);
            }
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // The request body is the constructor id followed by hash.
            stream.writeInt32(constructorId);
            stream.writeString(hash);
        }
    }

    public static class BotEntry extends TlObject {
        public static int constructorId = -1655827894;

        public int bot_id;
        public int id;
        public int type;
        public String description;
        public int count;
        public User user;

        public static BotEntry parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            BotEntry responseData = new BotEntry();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // Read order: bot_id, id, type, description, count, then the user prefixed by its
            // constructor id. This matches writeTo.
            bot_id = stream.readInt32(exception);
            id = stream.readInt32(exception);
            type = stream.readInt32(exception);
            description = stream.readString(exception);
            // count is a plain field of this entry, not an element count, so nothing is looped
            // over here.
            count = stream.readInt32(exception);
            int innerMsg = stream.readInt32(exception);
            user = User.parse(stream, innerMsg, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(bot_id);
            stream.writeInt32(id);
            stream.writeInt32(type);
            stream.writeString(description);
            stream.writeInt32(count);
            // user must be non-null, because it is written last by its own writeTo.
            user.writeTo(stream);
        }
    }

    public static class BotsList extends TlObject {
        public static int constructorId = 889820961;
        public String hash;
        public int count;
        public ArrayList<BotEntry> bots = new ArrayList<>();

        public static BotsList parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_phoneCallProtocol", command));
                }
                return null;
            }
            BotsList responseData = new BotsList();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            hash = stream.readString(exception);

            // This is the same Vector magic check as in CollectedBotsList. On a mismatch with
            // exception false, only hash is filled in.
            int magic = stream.readInt32(exception);
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_phoneCallProtocol", constructorId));
                }
                return;
            }
            count = stream.readInt32(exception);
            // The loop stops at the first BotEntry that fails to parse, so bots can be shorter
            // than count.
            for (int a = 0; a < count; a++) {
                int innerMsg = stream.readInt32(exception);
                BotEntry bot = BotEntry.parse(stream, innerMsg, exception);
                if (bot == null) {
                    break;
                } else {
                    bots.add(bot);
                }
            }
        }
    }

    public static class BotsEmpty extends TlObject {
        public static int constructorId = 875712463;

        public static BotsEmpty parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            // No body follows the constructor id, so the stream is left untouched.
            BotsEmpty responseData = new BotsEmpty();
            return responseData;
        }

    }

    public static class GetBotsRequest extends TlObject {
        public static int constructorId = -549300174;
        public String hash;
        public boolean offcial;
        public int offset_id;
        public int limit;

        /**
         * isOfficial is stored as offcial and written as a bool between hash and offset_id.
         */
        public GetBotsRequest(String hash, boolean isOfficial, int offest, int limit) {
            super();
            this.hash = hash;
            offcial = isOfficial;
            this.offset_id = offest;
            this.limit = limit;
        }

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            // Only BotsEmpty is special-cased. Every other value goes to BotsList.parse, which
            // throws or returns null for an unknown id.
            if (command == BotsEmpty.constructorId) {
                return BotsEmpty.parse(stream, command, exception);
            } else {
                return BotsList.parse(stream, command, exception);
            }
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(hash);
            stream.writeBool(offcial);
            stream.writeInt32(offset_id);
            stream.writeInt32(limit);
        }
    }

    public static class BotList extends TlObject {
        public static int constructorId = 660374231;

        public ArrayList<User> bots = new ArrayList<>();

        public static BotList parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_botList", command));
                }
                return null;
            }
            BotList responseData = new BotList();
            responseData.readFrom(stream, exception);
            return responseData;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            int tmp = stream.readInt32(exception);
            if (tmp != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", tmp));
                }
                return;
            }
            // No upper bound is checked on count. Elements that come back null are skipped rather
            // than stopping the loop.
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                int innerMsg = stream.readInt32(exception);
                // Elements are parsed with exception forced to true, so a mismatching user
                // constructor throws even when this list itself was parsed with exception false.
                User bot = User.parse(stream, innerMsg, true);
                if (bot != null) {
                    bots.add(bot);
                }
            }
        }
    }

    public static class InputContactRequest2 extends TlObject {
        public static int constructorId = 238337473;
        public Contact inputContact;

        @Override
        public TlObject parseResponse(SerializedStream stream, int command, boolean exception) {
            return ContactsResponse.parse(stream, command, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            // inputContact must be set before sending, because it is written by its own writeTo
            // after the constructor id.
            stream.writeInt32(constructorId);
            inputContact.writeTo(stream);
        }
    }

}
