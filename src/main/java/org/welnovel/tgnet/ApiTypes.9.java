package org.welnovel.tgnet;
import java.util.ArrayList;

public class ApiTypes {

   /**
    * Base for the targets a contact request can come from. The string fields start empty rather
    * than null, so readers need no null check on them.
    */
   public static abstract class ContactApplyTarget extends TlObject {
     public String phone = "";
     public TLRPC.InputPeer inputPeer;
     public String username = "";
     public String qr = "";
     public TLRPC.InputUser inputUser;
     public String link = "";

   }

   /**
    * A boxed vector of PeerLocated entries, used as an update.
    */
   public static  class PeerLocatedList extends TLRPC.UpdateBase {

     public static int constructorId = -1263546448;
     public ArrayList<PeerLocated> peers = new ArrayList<>();

     /**
      * The caller has already read the constructor id and passes it in. On a mismatch this throws
      * when exception is true, and otherwise returns null without reading anything more.
      */
     public static PeerLocatedList parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (PeerLocated.constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_peerLocated", constructorNumber));
         } else {
           return null;
         }
       }
       PeerLocatedList vector = new PeerLocatedList();
       vector.readParams(stream, exception);
       return vector;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       int magic = stream.readInt32(exception);
       if (TLRPC.ObjectVector.constructorId != magic) {
         return;
       }
       int count = stream.readInt32(exception);
       // A count of zero or less reads no elements. With exception false, an element that fails to
       // parse is added as null.
       for (int a = 0; a < count; a++) {
         int num = stream.readInt32(exception);
         PeerLocated peer = PeerLocated.parse(stream, num, exception);
         peers.add(peer);
       }
     }
   }

   public static class PeerLocated extends TlObject {

     public static int constructorId = -901375139;

     public TLRPC.Peer peer;
     public int expires;
     public int distance;


     /**
      * Returns null on a mismatched constructor only when exception is false.
      */
     public static PeerLocated parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_peerLocated", constructorNumber));
         } else {
           return null;
         }
       }
       PeerLocated result = new PeerLocated();
       result.readParams(stream, exception);
       return result;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       peer = TLRPC.Peer.parse(stream, stream.readInt32(exception), exception);
       expires = stream.readInt32(exception);
       distance = stream.readInt32(exception);
     }
   }

   /**
    * Generic reply shared by several requests below: an int flag followed by an error string.
    */
   public static class NearResponse extends TlObject {
     public static int constructorId = -773556556;

     public int flag;
     public String err;

     public static NearResponse parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_NearResponse", constructorNumber));
         } else {
           return null;
         }
       }
       NearResponse result = new NearResponse();
       result.readParams(stream, exception);
       return result;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       flag = stream.readInt32(exception);
       err = stream.readString(exception);
     }
   }

   /**
    * The reply is parsed through TLRPC.BuFactory.
    */
   public static class FlagsRequest extends TlObject {
     public static int constructorId = 2029057289;

     public int flags;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.BuFactory.parse(stream, constructor, exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(flags);
     }
   }

   public static class PasswordSettingsByCodeRequest extends TlObject {
     public static int constructorId = -573974885;

     /**
      * Besides bit 4, the bits of flags are sent through unchanged.
      */
     public int flags;
     public boolean forEmail;
     public String phone_code;
     public String phone_code_hash;
     public String user_id;
     public boolean code_check_only = true;
     public byte[] current_password_hash = new byte[0];
     public TLRPC.PasswordInputSettings new_settings = new TLRPC.PasswordInputSettings();

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.ActionFactory.parse(stream, constructor, exception);
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       // flag 4 is set for the e-mail variant
       flags = forEmail ? (flags | 4) : (flags & ~4);
       stream.writeInt32(flags);
       stream.writeString(phone_code_hash);
       stream.writeString(phone_code);
       // current_password_hash defaults to an empty array, so an unset hash is sent as zero bytes.
       stream.writeByteArray(current_password_hash);
       new_settings.serialize(stream);
     }
   }



   /**
    * Only the constructor id goes on the wire. None of the fields inherited from
    * ContactApplyTarget are written.
    */
   public static class InputContactRequest extends ContactApplyTarget {

     public static int constructorId = -2384765;

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
     }
   }

   public static class PlainRequestTwo extends TlObject {
     public static int constructorId = -484434185;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.EmptyVariant.parseVariant(stream, constructor, exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
     }
   }

   public static class PlainRequestOne extends TlObject {
     public static int constructorId = 435185926;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.EmptyVariant.parseVariant(stream, constructor, exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
     }
   }

   /**
    * Carries one CaptchaAnswer after the constructor id.
    */
   public static class WrappedDataResponse extends TLRPC.MessageMedia {
     public static int constructorId = -347853536;

     public TLRPC.CaptchaAnswer data;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.MessageMedia.parse(stream, constructor, exception);
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       // The nested object carries its own constructor id, read here before dispatch.
       data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       data.serialize(stream);
     }
   }


   public static class UnreadNum extends TlObject {

     public static int constructorId = 237695634;

     public String first_name;
     public String last_name;
     public TLRPC.UserProfilePhoto photo;
     public int uid;
     public int count;


     public static UnreadNum parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_UnReadNum", constructorNumber));
         } else {
           return null;
         }
       }
       UnreadNum result = new UnreadNum();
       result.readParams(stream, exception);
       return result;
     }

     /**
      * Wire order is first_name, last_name, photo (with its constructor id), uid, count.
      */
     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       first_name = stream.readString(exception);
       last_name = stream.readString(exception);
       photo = TLRPC.UserProfilePhoto.parse(stream, stream.readInt32(exception), exception);
       uid = stream.readInt32(exception);
       count = stream.readInt32(exception);
     }
   }

   public static class PaymentStatus extends TLRPC.MessageMedia {

     public static int constructorId=1111724583;

     public boolean out;
     public boolean sended;
     public boolean received;
     public boolean refunded;
     public boolean secured;
     public TLRPC.Payment payment;
     public long access_hash;


     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.MessageMedia.parse(stream, constructor, exception);
     }

     /**
      * Flag bits: 1 out, 2 caption present, 4 ttl_seconds present, 8 sended, 16 received, 32
      * refunded, 64 secured. Only bits 2 and 4 add fields to the stream.
      */
     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       flags = stream.readInt32(exception);
       out = (flags & 1) != 0;
       payment = TLRPC.Payment.parse(stream, stream.readInt32(exception), exception);
       access_hash = stream.readInt64(exception);
       // The optional fields follow access_hash in bit order, caption before ttl_seconds. A field
       // whose bit is clear is not read and keeps its previous value.
       if ((flags & 2) != 0) {
         caption = stream.readString(exception);
       }
       if ((flags & 4) != 0) {
         ttl_seconds = stream.readInt32(exception);
       }
       sended = (flags & 8) != 0;
       received = (flags & 16) != 0;
       refunded = (flags & 32) != 0;
       secured = (flags & 64) != 0;
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(flags);
       payment.serialize(stream);
       stream.writeInt64(access_hash);
     }
   }

   public static class PaymentData extends TLRPC.Payment{

     public static int constructorId=-1711556594;

     @Override
     public void readParams(SerializedStream stream, boolean exception) {


       // The payload is a single CaptchaAnswer with its own constructor id.
       data =  TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
     }

     @Override
     public void serialize(SerializedStream stream) {

       stream.writeInt32(constructorId);

       data.serialize(stream);

     }

     @Override
     public TLRPC.Payment deserialize(SerializedStream stream, int constructor, boolean exception) {

       return TLRPC.Payment.parse(stream, constructor, exception);

     }
   }

   /**
    * The reply to this request is parsed as UnreadNum.
    */
   public static class UserAccessRequest extends TlObject {

     public static int constructorId = -978298939;

     public long access_hash;
     public int uid;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return UnreadNum.parse(stream,constructor,exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt64(access_hash);
       stream.writeInt32(uid);
     }


   }

   /**
    * UserRequest, DialogRequest, UserDialogRequest, UserSexRequest and NearbyMessage all expect a
    * NearResponse reply.
    */
   public static class UserRequest extends TlObject {
     public static int constructorId = -1545977146;

     public int user_id;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       ApiTypes.NearResponse NearResponse = ApiTypes.NearResponse.parse(stream, constructor, exception);
       return NearResponse;
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(user_id);
     }
   }

   public static class DialogRequest extends TlObject {
     public static int constructorId = 1285769508;

     public int uid;
     public String dialog_id;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       ApiTypes.NearResponse NearResponse = ApiTypes.NearResponse.parse(stream, constructor, exception);
       return NearResponse;
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(uid);
       stream.writeString(dialog_id);
     }
   }

   public static class UserDialogRequest extends TlObject {
     public static int constructorId = -108689554;

     public int user_id;
     public int from_id;
     public String dialog_id;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       ApiTypes.NearResponse NearResponse = ApiTypes.NearResponse.parse(stream, constructor, exception);
       return NearResponse;
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(user_id);
       stream.writeInt32(from_id);
       stream.writeString(dialog_id);
     }
   }

   public static class UserSexRequest extends TlObject {
     public static int constructorId = -1853358404;

     public int user_id;
     public int sex;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       ApiTypes.NearResponse NearResponse = ApiTypes.NearResponse.parse(stream, constructor, exception);
       return NearResponse;
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(user_id);
       stream.writeInt32(sex);
     }
   }

   public static class CollectionRequest extends TlObject {
     public static int constructorId = -455488398;

     public TLRPC.InputPeer peer;
     public TLRPC.ActionFactory collection;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.ActionFactory.parse(stream, constructor, exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       peer.serialize(stream);
       collection.serialize(stream);
     }
   }

   public static class NearMsgInfoRequest extends TlObject {
     public static int constructorId = 1743194899;

     public String dialog_id;
     public int from_id;
     public int uid;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return NearMsgInfo.parse(stream, constructor, exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeString(dialog_id);
       stream.writeInt32(uid);
       stream.writeInt32(from_id);
     }
   }

   public static class NearMsgInfo extends TlObject {
     public static int constructorId = -801528321;

     public int user_id;
     public int from_id;
     public String last_msg;
     public double dis;
     public int is_confirm;
     public String dialog_id;
     public int is_read;
     public int create_uid;

     public static NearMsgInfo parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_NearMsgInfo", constructorNumber));
         } else {
           return null;
         }
       }
       NearMsgInfo result = new NearMsgInfo();
       result.readParams(stream, exception);
       return result;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       user_id = stream.readInt32(exception);
       from_id = stream.readInt32(exception);
       last_msg = stream.readString(exception);
       dis = stream.readDouble(exception);
       is_confirm = stream.readInt32(exception);
       dialog_id = stream.readString(exception);
       is_read = stream.readInt32(exception);
       create_uid = stream.readInt32(exception);
     }
   }

   public static class NearbyMessage extends TlObject {
    public static int constructorId = 1674520540;

    public long access_hash;
    public int uid;
    public int from_id;
    public String caller_name;
    public String target_name;
    public int typ;
    public int sex;
    public Double dis;
    public String dialog_id;
    public String content;


     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       ApiTypes.NearResponse NearResponse = ApiTypes.NearResponse.parse(stream, constructor, exception);
       return NearResponse;
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt64(access_hash);
       stream.writeInt32(uid);
       stream.writeInt32(from_id);
       stream.writeString(caller_name);
       stream.writeString(target_name);
       stream.writeInt32(typ);
       stream.writeInt32(sex);
       stream.writeDouble(dis);
       stream.writeString(dialog_id);
       stream.writeString(content);
     }
   }

   /**
    * The reply to this request is parsed as DialogList.
    */
   public static class DialogAccessRequest extends TlObject {
     public static int constructorId = -760022785;

     public long access_hash;
     public int uid;
     public int from_id;
     public String dialog_id;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return ApiTypes.DialogList.parse(stream,constructor,exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt64(access_hash);
       stream.writeInt32(uid);
       stream.writeInt32(from_id);
       stream.writeString(dialog_id);
     }


   }

   public static class DialogInfo extends TlObject {
     public static int constructorId = -1579854990;

   public String dialog_id;
     public int typ;
   public int uid;
     public int to_uid;
     public String caller_name;
     public String target_name;
     public  String content;


     public static DialogInfo parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_DialogInfo", constructorNumber));
         } else {
           return null;
         }
       }
       DialogInfo result = new DialogInfo();
       result.readParams(stream, exception);
       return result;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       dialog_id = stream.readString(exception);
       typ = stream.readInt32(exception);
       uid = stream.readInt32(exception);
       to_uid = stream.readInt32(exception);
       caller_name = stream.readString(exception);
       target_name=stream.readString(exception);
       content = stream.readString(exception);
     }
   }

   /**
    * A boxed vector of DialogInfo. The same rule applies as in PeerLocatedList: a non-vector id
    * leaves the list empty.
    */
   public static class DialogList extends TlObject {
     public static int constructorId = 1774226741;

     public ArrayList<DialogInfo> dialog_list = new ArrayList<>();

     public static DialogList parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_DialogList", constructorNumber));
         } else {
           return null;
         }
       }
       DialogList result = new DialogList();
       result.readParams(stream, exception);
       return result;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       int magic = stream.readInt32(exception);
       if (TLRPC.ObjectVector.constructorId != magic) {
         return;
       }
       int count = stream.readInt32(exception);
       for (int a = 0; a < count; a++) {
         int num = stream.readInt32(exception);
         DialogInfo review = DialogInfo.parse(stream, num, exception);
         dialog_list.add(review);
       }
     }
   }

   /**
    * inputGeoPoint must be set. The reply is parsed as TLRPC.ChannelKeyResult.
    */
   public static class GeoPointRequest extends TlObject {
     public static int constructorId = -570645327;

     public  TLRPC.ChatLocation inputGeoPoint;

     @Override
     public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       inputGeoPoint.serialize(stream);
     }
   }

   public static class NearMsgUserInfo extends TlObject {

     public static int constructorId = 1204549407;

     public TLRPC.UserFull userFull;
     public ApiTypes.NearMsgInfo msg_info;
     public TLRPC.CaptchaAnswer data;


     public static NearMsgUserInfo parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (constructorId != constructorNumber) {
         if (exception) {
           throw new RuntimeException(String.format("can't parse magic %x in PT_NearMsgUserInfo", constructorNumber));
         } else {
           return null;
         }
       }
       NearMsgUserInfo result = new NearMsgUserInfo();
       result.readParams(stream, exception);
       return result;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {

       userFull=TLRPC.UserFull.parse(stream,stream.readInt32(exception),exception);
       msg_info=ApiTypes.NearMsgInfo.parse(stream, stream.readInt32(exception), exception);
       data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
     }
   }

   public static class NearMsgUserInfos extends TlObject {

     /**
      * Declared final, like constructorWithOffset, because switch case labels must be compile-time
      * constants.
      */
     public static final int constructorId = -513494119;

     public int offest;
     public ArrayList<NearMsgUserInfo> nearMsgUserInfos = new ArrayList<>();

     /**
      * Picks the plain or with-offset variant from the constructor id already read by the caller.
      * An unknown id throws when exception is true; otherwise it returns null without reading
      * further.
      */
     public static NearMsgUserInfos parse(SerializedStream stream, int constructorNumber, boolean exception) {
       NearMsgUserInfos result = null;
        switch (constructorNumber) {
          case constructorId:
            result = new NearMsgUserInfos();
            break;
          case NearMsgUserInfosWithOffset.constructorWithOffset:
            result = new NearMsgUserInfosWithOffset();
            break;
        }

       if (result == null && exception) {
         throw new RuntimeException(String.format("can't parse magic %x in PT_NearMsgUserInfos", constructorNumber));
       }
       if (result != null) {
         result.readParams(stream, exception);
       }
       return result;
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {

       int magic = stream.readInt32(exception);
       if (TLRPC.ObjectVector.constructorId != magic) {
         return;
       }
       int count = stream.readInt32(exception);
       for (int a = 0; a < count; a++) {
         int num = stream.readInt32(exception);
         ApiTypes.NearMsgUserInfo msgUserInfo = ApiTypes.NearMsgUserInfo.parse(stream, num, exception);
         nearMsgUserInfos.add(msgUserInfo);
       }
     }
   }

   /**
    * Same vector as NearMsgUserInfos, but preceded by an int offset.
    */
   public static class NearMsgUserInfosWithOffset extends NearMsgUserInfos{

     public static final int constructorWithOffset = -257718353;

     @Override
     public void readParams(SerializedStream stream, boolean exception){

       // The offset comes before the vector id. It is set even when the vector id that follows
       // does not match and the list stays empty.
       offest = stream.readInt32(exception);
       int magic = stream.readInt32(exception);
       if (TLRPC.ObjectVector.constructorId != magic) {
         return;
       }
       int count = stream.readInt32(exception);
       for (int a = 0; a < count; a++) {
         int num = stream.readInt32(exception);
         ApiTypes.NearMsgUserInfo msgUserInfo = ApiTypes.NearMsgUserInfo.parse(stream, num, exception);
         nearMsgUserInfos.add(msgUserInfo);
       }
     }
   }

   /**
    * contactApplyFrom and inputUser must be set before serializing. The reply is parsed as a
    * TLRPC.User.
    */
   public static class ContactApplyRequest extends TlObject {

     public static int constructorId = -1784043241;

     public InputContactRequest contactApplyFrom;
     public org.welnovel.tgnet.TLRPC.InputUserLike inputUser;

     @Override
     public org.welnovel.tgnet.TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
       return org.welnovel.tgnet.TLRPC.User.parse(stream, constructor, exception);
     }

     @Override
     public void serialize(SerializedStream stream) {
       stream.writeInt32(constructorId);
       contactApplyFrom.serialize(stream);
       inputUser.serialize(stream);
     }
   }

  /**
   * Declares only a constructor id and adds no fields of its own.
   */
  public static class EmptyResult2 extends TLRPC.UpdateBase {

     public static int constructorId = 1374196342;

   }

   public static class ChannelMuteRequest extends TlObject {
       public static int constructorId = 1787860329;

       public TLRPC.Channel channel;
       public boolean quiet;

       @Override
       public TlObject deserialize(SerializedStream stream, int constructor, boolean exception) {
         return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
       }

       @Override
       public void serialize(SerializedStream stream) {
         stream.writeInt32(constructorId);
         channel.serialize(stream);
         stream.writeBool(quiet);
       }
     }

}
