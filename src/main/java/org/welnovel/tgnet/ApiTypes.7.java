package org.welnovel.tgnet;

import android.annotation.SuppressLint;
import java.util.ArrayList;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TLRPC.CaptchaAnswer;
import org.welnovel.tgnet.TLRPC.ChannelKeyResult;
import org.welnovel.tgnet.TLRPC.InputPeer;
import org.welnovel.tgnet.TLRPC.Peer;
import org.welnovel.ui.GameWebView;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetail;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;

// Game message, red packet and red packet update types, with their serialization code.
public class ApiTypes {

    /**
     * Game media with an optional bot, version, peer list, file token and title, followed by a
     * required game payload.
     */
    public static class GameMessageMedia extends TLRPC.GameMediaBase{
        public static int CONSTRUCTOR_ID = -285802685;
        public static int minVersion=1;

        public int bot;
        public ArrayList<TLRPC.InputPeer> peers;
        public String file_token="";
        public String title="";
        public TLRPC.CaptchaAnswer game;

        /**
         * readFrom starts after the constructor id, which writeTo writes first. Optional fields
         * follow in flag-bit order 1, 2, 4, 8, 16, and each is present only when its bit is set.
         */
        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                bot = stream.readInt32(exception);
            }
            if ((flags & 2) != 0) {
                // minVersion is static, so this read replaces the value shared by every
                // GameMessageMedia. GameShareMessage.readFrom compares against whichever value was
                // read last.
                minVersion = stream.readInt32(exception);
            }
            if ((flags & 4) != 0) {
                // The peer list is a boxed vector: the vector constructor id, then the count, then
                // each element with its own constructor id.
                int magic = stream.readInt32(exception);
                if (magic != TLRPC.ObjectVector.CONSTRUCTOR_ID) {
                    throw new RuntimeException(String.format("can't parse magic %x in Vector", CONSTRUCTOR_ID));
                }
                int count = stream.readInt32(exception);
                peers= new ArrayList<>();
                for (int a = 0; a < count; a++) {
                    TLRPC.InputPeer object = TLRPC.InputPeer.deserialize(stream, stream.readInt32(exception), exception);
                    if (object == null) {
                        // A null element ends the read here. peers keeps the elements already
                        // added, and file_token, title and game are not read, so they keep their
                        // prior values.
                        return;
                    }
                    peers.add(object);
                }
            }
            if ((flags & 8) != 0) {
                file_token = stream.readString(exception);
            }
            if ((flags & 16) != 0) {
                title = stream.readString(exception);
            }

            // game is read unconditionally after all optional fields, so it must stay last to
            // match writeTo.
            game = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        /**
         * Written in the same order as readFrom, so any new field must be added at the same
         * position in both methods.
         */
        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
               stream.writeInt32(bot);
            }
          if ((flags & 2) != 0) {
                stream.writeInt32(minVersion);
            }
          if ((flags & 4) != 0) {
                if (peers != null) {
                    stream.writeInt32(TLRPC.ObjectVector.CONSTRUCTOR_ID);
                    int count = peers.size();
                    stream.writeInt32(count);
                    for (int a = 0; a < count; a++) {
                        peers.get(a).writeTo(stream);
                    }
                }
            }
            if ((flags & 8) != 0) {
                stream.writeString(file_token);
            }
            if ((flags & 16) != 0) {
                stream.writeString(title);
            }
            game.writeTo(stream);
        }
    }
	
	
	/**
	 * Shared game message with the same layout as GameMessageMedia, except that bit 8 carries a
	 * background photo. shareGameData is derived from the game payload.
	 */
	@SuppressLint("NewApi")
    public static class GameShareMessage extends TLRPC.MessageMedia {
        public static int CONSTRUCTOR_ID = 788771050;
        public int bot;
        public int version;
        public ArrayList<TLRPC.InputPeer> peers;
        public TLRPC.Photo background;
        public String title="";
        public TLRPC.CaptchaAnswer game;
        public GameWebView.ShareGameData shareGameData;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                bot = stream.readInt32(exception);
            }
            if ((flags & 2) != 0) {
                version = stream.readInt32(exception);
            }
            if ((flags & 4) != 0) {
                int magic = stream.readInt32(exception);
                if (magic != TLRPC.ObjectVector.CONSTRUCTOR_ID) {
                    throw new RuntimeException(String.format("can't parse magic %x in Vector", CONSTRUCTOR_ID));
                }
                int count = stream.readInt32(exception);
                peers= new ArrayList<>();
                for (int a = 0; a < count; a++) {
                    TLRPC.InputPeer object = TLRPC.InputPeer.deserialize(stream, stream.readInt32(exception), exception);
                    if (object == null) {
                        // A null element ends the read here. peers keeps the elements already
                        // added, and background, title, game and shareGameData are left as they
                        // were.
                        return;
                    }
                    peers.add(object);
                }
            }
            if ((flags & 8) != 0) {
                background = TLRPC.Photo.deserialize(stream, stream.readInt32(exception), exception);
            }
            if ((flags & 16) != 0) {
                title = stream.readString(exception);
            }
			game = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
			
			// shareGameData stays null when game or its data is null. An exception from parsing is
			// printed and dropped, so readFrom still returns normally.
			if (game != null) {
              try {
                  if (game.data != null) {
                      shareGameData = AndroidUtilities.parseShareGameData(game.data);
                      if (shareGameData == null) {
                          // A payload that parses to null still yields a non-null shareGameData,
                          // with empty fields and a false flag. setSupportVersion is not applied
                          // to it.
                          shareGameData = new GameWebView.ShareGameData("","","","","","", false);
                      } else {
                          // Support is granted when version is at most the shared
                          // GameMessageMedia.minVersion. With minVersion 1, version 1 gives true
                          // and version 2 gives false. Without flag bit 2, version stays 0.
                          shareGameData.setSupportVersion(version > GameMessageMedia.minVersion ? false : true);
                      }
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
			}

        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                stream.writeInt32(bot);
            }
            if ((flags & 2) != 0) {
                stream.writeInt32(version);
            }
            if ((flags & 4) != 0) {
                if (peers != null) {
                    stream.writeInt32(TLRPC.ObjectVector.CONSTRUCTOR_ID);
                    int count = peers.size();
                    stream.writeInt32(count);
                    for (int a = 0; a < count; a++) {
                        peers.get(a).writeTo(stream);
                    }
                }
            }
            if ((flags & 8) != 0) {
                background.writeTo(stream);
            }
            if ((flags & 16) != 0) {
                stream.writeString(title);
            }
            game.writeTo(stream);
        }
    }

    /**
     * Red packet message media. The boolean state fields mirror bits in flags.
     */
    public static class RedPacketMessage extends TLRPC.MessageMedia {
        public static int CONSTRUCTOR_ID = 1298722726;

        public int type;
        public CaptchaAnswer data;
        public int flags;
        public String caption;
        public int ttl_seconds;
        public boolean received;
        public boolean been_received;
        public boolean all_received;
        public boolean expired;
        public RedPacketJsonData.RedPacketInfo rpmData;

        public int code;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // Bits 2, 4, 8 and 64 carry no payload. Their state lives only in flags, so writeTo
            // keeps them by writing flags unchanged.
            received = (flags & 2) != 0;
            been_received = (flags & 4) != 0;
            all_received = (flags & 8) != 0;
            this.data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 16) != 0) {
                caption = stream.readString(exception);
            }
            if ((flags & 32) != 0) {
                ttl_seconds = stream.readInt32(exception);
            }
            expired = (flags & 64) != 0;
            // Bit 128 adds type after ttl_seconds. The order of the optional fields here must
            // match writeTo.
            if ((this.flags & 128) != 0) {
                type = stream.readInt32(exception);
            }
            // rpmData is derived from the raw payload on every read and is never written; writeTo
            // sends only data.
            rpmData = RedPacketJsonData.RedPacketInfo.parseRpmData(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            this.data.writeTo(stream);
            if ((flags & 16) != 0) {
                stream.writeString(caption);
            }
            if ((flags & 32) != 0) {
                stream.writeInt32(ttl_seconds);
            }
            if ((flags & 128) != 0) {
                stream.writeInt32(type);
            }
        }

        /**
         * Each mark method sets both the field and its flag bit, so the state survives a writeTo
         * and readFrom round trip.
         */
        public void markReceived() {
            received = true;
            flags |= 2;
        }

        public void markAllReceived() {
            all_received = true;
            flags |= 8;
        }

        public void markExpired() {
            expired = true;
            flags |= 64;
        }
    }

    /**
     * Red packet media with an optional code under bit 1. Its payload is parsed as
     * RedPacketMessageJson.
     */
    public static class RedPacketMediaMessage extends TLRPC.MessageMedia {
        public static int CONSTRUCTOR_ID = 178805376;

        public CaptchaAnswer data;
        public String caption;
        public int ttl_seconds;
        public boolean received;
        public boolean been_received;
        public boolean all_received;
        public boolean expired;
        public RedPacketMessageJson rpmData;

        public int code;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // Bit 1 brings code, which is read before data.
            if ((flags & 1) != 0) {
                this.code = stream.readInt32(exception);
            }
            received = (flags & 2) != 0;
            been_received = (flags & 4) != 0;
            all_received = (flags & 8) != 0;
            this.data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 16) != 0) {
                caption = stream.readString(exception);
            }
            if ((flags & 32) != 0) {
                ttl_seconds = stream.readInt32(exception);
            }
            expired = (flags & 64) != 0;
            rpmData = RedPacketMessageJson.parseMessageJson(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            this.data.writeTo(stream);
            if ((flags & 16) != 0) {
                stream.writeString(caption);
            }
            if ((flags & 32) != 0) {
                stream.writeInt32(ttl_seconds);
            }
        }

        /**
         * Each mark method sets both the field and its flag bit, so the state survives a writeTo
         * and readFrom round trip.
         */
        public void markReceived() {
            received = true;
            flags |= 2;
        }

        public void markAllReceived() {
            all_received = true;
            flags |= 8;
        }

        public void markExpired() {
            expired = true;
            flags |= 64;
        }
    }

    /**
     * Red packet info result. Unlike the flag-gated fields elsewhere, flags and type are always
     * present. The payload that follows is parsed into queryResult.
     */
    public static class GetRedPacketInfoV2Result extends TlObject {
        public static int CONSTRUCTOR_ID = -555698076;

        public int flags;
        public int type;
        public CaptchaAnswer data;
        public RedPacketMessageJson.RedPacketMessage queryResult;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            type = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            queryResult = RedPacketMessageJson.RedPacketMessage.parseMessage(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            data.writeTo(stream);
        }

        /**
         * The reply is decoded as ChannelKeyResult for whatever constructor the stream holds.
         */
        @Override
        public ChannelKeyResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Info result without flags or type. The payload is parsed into RedPacketDetail.
     */
    public static class GetRedPacketInfoResult extends TlObject {
        public static int CONSTRUCTOR_ID = -1230670990;

        public CaptchaAnswer data;
        public RedPacketDetail queryResult;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            queryResult = RedPacketDetail.parseDetail(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            data.writeTo(stream);
        }

        @Override
        public ChannelKeyResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Red packet received notice. Optional type is under bit 1, followed by receiver, sender and
     * payload, in that order.
     */
    public static class RedPacketReceived extends TLRPC.ContactIdBase {
        public static int CONSTRUCTOR_ID = 219540203;

        public int flags;
        public int type;
        public Peer receiver;
        public Peer sender;
        public CaptchaAnswer data;

        public RedPacketDetail receiveData;
        public RedPacketMessageJson.RedPacketMessage receiveData_v2;
        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                type = stream.readInt32(exception);
            }
            receiver = Peer.deserialize(stream, stream.readInt32(exception), exception);
            sender = Peer.deserialize(stream, stream.readInt32(exception), exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            if (data != null) {
                    // Flag bit 1 both marks the type field and selects the payload format. When it
                    // is set only receiveData_v2 is filled, otherwise only receiveData. Both stay
                    // null when data is null.
                    if ((flags & 1) != 0) {
                        receiveData_v2 = RedPacketMessageJson.RedPacketMessage.parseMessage(data.data);
                    } else {
                        receiveData = RedPacketDetail.parseDetail(data.data);
                    }
            }
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                stream.writeInt32(type);
            }
            receiver.writeTo(stream);
            sender.writeTo(stream);
            data.writeTo(stream);
        }
    }

    /**
     * Received notice without flags or type. The payload is always parsed as RedPacketDetail.
     */
    public static class RedPacketReceivedSimple extends TLRPC.ContactIdBase {
        public static int CONSTRUCTOR_ID = -1875546834;

        public Peer receiver;
        public Peer sender;
        public CaptchaAnswer data;

        public RedPacketDetail receiveData;
        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            receiver = Peer.deserialize(stream, stream.readInt32(exception), exception);
            sender = Peer.deserialize(stream, stream.readInt32(exception), exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            receiveData = RedPacketDetail.parseDetail(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            receiver.writeTo(stream);
            sender.writeTo(stream);
            data.writeTo(stream);
        }
    }

    /**
     * Outgoing send request. Only writeTo is defined, and flags and type are written
     * unconditionally. random_id goes last as a 64-bit value.
     */
    public static class SendRedPacketRequest extends TlObject {
        public static int CONSTRUCTOR_ID = 1661991868;

        public int flags;
        public int type;
        public InputPeer peer;
        public CaptchaAnswer data;
        public long random_id;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            peer.writeTo(stream);
            data.writeTo(stream);
            stream.writeInt64(random_id);
        }

        @Override
        public ChannelKeyResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Send request without flags and type. random_id still goes last as a 64-bit value.
     */
    public static class SendRedPacketRequestSimple extends TlObject {
        public static int CONSTRUCTOR_ID = -2135297692;

        public InputPeer peer;
        public CaptchaAnswer data;
        public long random_id;

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.writeTo(stream);
            data.writeTo(stream);
            stream.writeInt64(random_id);
        }

        @Override
        public ChannelKeyResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Send result update. sendResult is derived from the payload and is never written.
     */
    public static class SendRedPacketResult extends TLRPC.UpdateBase {
        public static int CONSTRUCTOR_ID = 1898710832;

        public CaptchaAnswer data;
        public RedPacketMessageJson sendResult;
        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            sendResult = RedPacketMessageJson.parseMessageJson(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            data.writeTo(stream);
        }
    }

    /**
     * Same layout as SendRedPacketResult under a different constructor id.
     */
    public static class SendRedPacketResultAlt extends TLRPC.UpdateBase {
        public static int CONSTRUCTOR_ID = -1845748043;

        public CaptchaAnswer data;
        public RedPacketMessageJson sendResult;
        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            sendResult = RedPacketMessageJson.parseMessageJson(data.data);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            data.writeTo(stream);
        }
    }

    /**
     * Names a message by peer and id and carries a payload. The reply is decoded as
     * ChannelKeyResult.
     */
    public static class MessageRedPacketInfo extends TlObject {
        public static int CONSTRUCTOR_ID = 1067526397;

        public int flags;
        public int type;
        public InputPeer peer;
        public int id;
        public CaptchaAnswer data;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            type = stream.readInt32(exception);
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            peer.writeTo(stream);
            stream.writeInt32(id);
            data.writeTo(stream);
        }
    }

    /**
     * Same layout as MessageRedPacketInfo, with the message id named msgId.
     */
    public static class RedPacketMessageRef extends TlObject {
        public static int CONSTRUCTOR_ID = -916192068;

        public int flags;
        public int type;
        public InputPeer peer;
        public int msgId;
        public CaptchaAnswer data;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            type = stream.readInt32(exception);
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            msgId = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            peer.writeTo(stream);
            stream.writeInt32(msgId);
            data.writeTo(stream);
        }

        @Override
        public ChannelKeyResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Layout of RedPacketMessageRef without flags and type.
     */
    public static class RedPacketMessageIdRef extends TlObject {
        public static int CONSTRUCTOR_ID = 862653744;

        public InputPeer peer;
        public int msgId;
        public CaptchaAnswer data;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            msgId = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.writeTo(stream);
            stream.writeInt32(msgId);
            data.writeTo(stream);
        }

        @Override
        public ChannelKeyResult parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Same layout as RedPacketMessageIdRef under another constructor id.
     */
    public static class RedPacketPeerData extends TlObject {
        public static int CONSTRUCTOR_ID = 1691579544;

        public InputPeer peer;
        public int id;
        public CaptchaAnswer data;

        @Override
        public TlObject parseResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.writeTo(stream);
            stream.writeInt32(id);
            data.writeTo(stream);
        }
    }

    public static class PtUpdateRpm extends TLRPC.UpdateBase {
        /**
         * This id equals SendRedPacketResult.CONSTRUCTOR_ID, so the id alone does not decide which
         * of the two classes a payload becomes. parse() checks only against this class's id.
         */
        public static int CONSTRUCTOR_ID = 1898710832;
        public CaptchaAnswer data;

        /**
         * On a constructor mismatch this throws when exception is true and returns null otherwise.
         * On a match, the body is read from the current stream position.
         */
        public static PtUpdateRpm parse(SerializedStream stream, int magic, boolean exception) {
            if (magic != CONSTRUCTOR_ID) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_UpdateRpm", magic));
                }
                return null;
            }
            PtUpdateRpm result = new PtUpdateRpm();
            result.readFrom(stream, exception);
            return result;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            data.writeTo(stream);
        }
    }
}
