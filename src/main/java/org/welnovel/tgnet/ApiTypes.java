/*
 * Defines the extra request, reply, update and media records that this client exchanges with the
 * server as SerializedStream data. Request classes write their own body in serializeToStream and
 * name, through deserializeResponse, the parser that decodes the reply; reply and update classes
 * are built by static parse or deserialize factories that check the id the caller has already
 * read, pick the matching subclass and let readParams read the body. Nested records and vectors
 * are read by taking each element's own id from the stream and handing it to that element type's
 * factory, so parsing goes depth first down the tree. The exception flag passed down these calls
 * decides whether an unknown id throws or gives null. Some readers then turn a JSON string held in
 * a nested record into app objects, using Gson or the red packet parsers, after the binary fields
 * are read.
 */
package org.welnovel.tgnet;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.Moment;
import org.welnovel.messenger.UserDetailInfo;
import org.welnovel.messenger.UserNameInfo;
import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.tgnet.TLRPC.ActionFactory;
import org.welnovel.tgnet.TLRPC.CaptchaAnswer;
import org.welnovel.tgnet.TLRPC.Channel;
import org.welnovel.tgnet.TLRPC.ChannelKeyResult;
import org.welnovel.tgnet.TLRPC.CodeCheckResult;
import org.welnovel.tgnet.TLRPC.Contact;
import org.welnovel.tgnet.TLRPC.ContactsResponse;
import org.welnovel.tgnet.TLRPC.Document;
import org.welnovel.tgnet.TLRPC.DocumentTypeBase;
import org.welnovel.tgnet.TLRPC.InputPeer;
import org.welnovel.tgnet.TLRPC.MessageStatus;
import org.welnovel.tgnet.TLRPC.ObjectVector;
import org.welnovel.tgnet.TLRPC.Peer;
import org.welnovel.tgnet.TLRPC.UpdateBase;
import org.welnovel.tgnet.TLRPC.User;
import org.welnovel.tgnet.TLRPC.UserFull;
import org.welnovel.tgnet.TlTypes.AccountPasswordResult;
import org.welnovel.tgnet.TlTypes.AccountSentCode;
import org.welnovel.tgnet.TlTypes.InputSmsType;
import org.welnovel.tgnet.TlTypes.InputVerify;
import org.welnovel.ui.ShareGameData;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetail;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.ui.redpacket.jsondata.RedPacketResult;

/**
 * Wire types for extra API calls, updates and message parts. Each serializeToStream starts with the
 * type's constructor id and then writes fields in exactly the order its readParams consumes them.
 * Reordering one line shifts every later field on the wire.
 */
public class ApiTypes {
    /**
     * Update that carries a peer and, when bit 0 of the inherited flags is set, a period for that
     * peer. readParams starts right after the update's own id, and the peer is read through its
     * own id and factory.
     */
    public static class PeerTtlPeriod extends TLRPC.UpdateBase {
        public static final int constructorId = -1147422299;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // flags has to be read first, because bit 0 decides whether one more int follows the
            // peer.
            flags = stream.readInt32(exception);
            peer = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
            // With flags 0 nothing follows the peer and ttl_period keeps whatever it held; with
            // flags 1 the next int is the period.
            if ((flags & 1) != 0) {
                ttl_period = stream.readInt32(exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // flags is written as stored and is not derived from ttl_period, so the caller must
            // set bit 0 whenever the period is to be sent, or the reader will not expect it.
            stream.writeInt32(flags);
            // peer must be non-null; it writes its own id before its body, which is what
            // Peer.deserialize expects on the reading side.
            peer.serializeToStream(stream);
            if ((flags & 1) != 0) {
                stream.writeInt32(ttl_period);
            }
        }
    }

    /**
     * Request with no body beyond its id. Its reply is decoded here as a HistoryTtlPeriod.
     */
    public static class DefaultHistoryTtlRequest extends TlObject {
        public static final int constructorId = 1703637384;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            TlObject obj = null;
            // Only the HistoryTtlPeriod id is accepted. For any other id the result stays null, or
            // a RuntimeException naming the id in hex is thrown when exception is true.
            switch (constructor) {
                case HistoryTtlPeriod.constructorId:
                    obj = new HistoryTtlPeriod();
                    // The id has already been read by the caller, so readParams reads only the
                    // body, here the single period int.
                    obj.readParams(stream, exception);
                    break;
                default:
                    if (exception)
                        throw new RuntimeException(String.format("can't parse magic %x in PT_messages_getDefaultHistoryTTL", constructor));
            }
            return obj;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Reply that holds one int period; readParams and serializeToStream both carry just that field
     * after the id.
     */
    public static class HistoryTtlPeriod extends TlObject {
        public static final int constructorId = 1135897376;

        public int period;


        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            period = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(period);
        }
    }

    /**
     * Request that sends an input peer followed by a period. The reply is handed to
     * ChannelKeyResult.deserialize with the id the caller read.
     */
    public static class PeerPeriod extends TlObject {
        public static final int constructorId = -1207017500;
        public TLRPC.InputPeer peer;
        public int period;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // peer must be set before sending; it writes its own id and body ahead of the period,
            // so the period is the last four bytes of the request.
            peer.serializeToStream(stream);
            stream.writeInt32(period);
        }
    }

    /**
     * Request whose whole body is one int period; its reply goes through
     * ActionFactory.deserialize.
     */
    public static class PeriodOnly extends TlObject {
        public static final int constructorId = -1632299963;
        public int period;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(period);
        }
    }

    /**
     * Request that sends flags and three strings (email, code hash, code). forOther is not sent as
     * a field of its own; it travels only as the bit with value 16 in flags.
     */
    public static class EmailVerifyRequest extends TlObject {
        /**
         * The id is a non-final static, so whatever value the field holds at the moment of writing
         * is what goes on the wire.
         */
        public static int constructorId = 1589868799;

        public String email;
        public String emailCodeHash;
        public String emailCode;
        public int flags;
        public boolean forOther;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
            // Bit value 16 is set or cleared from forOther before writing, so the boolean wins
            // over a stale bit: flags 16 with forOther false becomes 0, and flags 0 with forOther
            // true becomes 16. All other bits pass through unchanged.
            flags = forOther ? (flags | 16) : (flags & ~16);
            stream.writeInt32(flags);
            // The order email, code hash, code is fixed by position; swapping two of these writes
            // would send each value in the other's place with no error.
            stream.writeString(email);
            stream.writeString(emailCodeHash);
            stream.writeString(emailCode);
        }

    }

    /**
     * Base of the two SVG media variants. Only MediaSvgFile fills the shared fields; MediaSvgEmpty
     * carries nothing after its id. deserialize chooses the subclass from the id the caller read.
     */
    public static class MediaSvg extends TlObject {

        public int flag = 0;
        public int date = 0;
        public String mime_type;
        public int size;
        public int width;
        public int height;
        public byte[] bytes;

        /**
         * Compares the id with each subclass's static id in turn. An unknown id gives null, or
         * throws when exception is true; readParams runs only for a recognised id, so a null
         * result reads nothing past the id.
         */
        public static MediaSvg deserialize(SerializedStream stream, int constructor, boolean exception) {
            MediaSvg result = null;
            if (constructor == MediaSvgFile.constructorId) {
                result = new MediaSvgFile();
            } else if (constructor == MediaSvgEmpty.constructorId) {
                result = new MediaSvgEmpty();
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_MediaSvg", constructor));
            }
            if (result != null)
                result.readParams(stream, exception);
            return result;
        }
    }

    /**
     * Full SVG record: flag, date, mime type, size, width, height and the raw bytes. Every field
     * is present on the wire; none of them is gated by flag.
     */
    public static class MediaSvgFile extends MediaSvg {
        public static int constructorId = 227425099;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flag = stream.readInt32(exception);
            date = stream.readInt32(exception);
            mime_type = stream.readString(exception);
            size = stream.readInt32(exception);
            width = stream.readInt32(exception);
            height = stream.readInt32(exception);
            // bytes is a length-prefixed byte array and comes last, after all the fixed-width ints
            // and the mime type string.
            bytes = stream.readByteArray(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flag);
            stream.writeInt32(date);
            stream.writeString(mime_type);
            stream.writeInt32(size);
            stream.writeInt32(width);
            stream.writeInt32(height);
            stream.writeByteArray(bytes);
        }

    }

    /**
     * Placeholder SVG variant that is only its id; it defines no readParams of its own, and its
     * write emits nothing after the id.
     */
    public static class MediaSvgEmpty extends MediaSvg {
        public static int constructorId = 424105712;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }

    }

    /**
     * Message media that wraps an optional SVG, an optional caption and an optional ttl_second,
     * each gated by its own bit of flag: 1, 2 and 4, read and written in that order.
     */
    public static class MediaSvgCaption extends TLRPC.MessageMedia {
        public static int constructorId = -1304096268;

        public int flag = 0;
        public ApiTypes.MediaSvg svg;
        public String caption;
        public int ttl_second;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flag = stream.readInt32(exception);
            // The tests use > 0 rather than != 0; with these small positive masks the result is
            // the same. Example: flag 5 reads the svg and ttl_second but no caption.
            if ((flag & 1) > 0) {
                // svg can come back null when its id is unknown and exception is false; the
                // caption and ttl reads still follow it.
                svg = MediaSvg.deserialize(stream, stream.readInt32(exception), exception);
            }
            if ((flag & 2) > 0) {
                caption = stream.readString(exception);
            }
            if ((flag & 4) > 0) {
                ttl_second = stream.readInt32(exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // flag is written as stored; the bits are not recomputed from which fields are set, so
            // the caller keeps them in step with svg, caption and ttl_second.
            stream.writeInt32(flag);
            if ((flag & 1) > 0) {
                // svg must be non-null whenever bit value 1 is set, since it is written through
                // its own serializeToStream.
                svg.serializeToStream(stream);
            }
            if ((flag & 2) > 0) {
                stream.writeString(caption);
            }
            if ((flag & 4) > 0) {
                stream.writeInt32(ttl_second);
            }
        }

    }

    /**
     * Message variant whose body is a subset of the usual message fields, followed by a
     * MessageTipAction. Several booleans are derived from flags when reading.
     */
    public static class MessageTipNotice extends TLRPC.Message2 {
        public static int constructorId = 469257491;

        public MessageTipAction tipAction;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            out = (flags & 2) != 0;
            mentioned = (flags & 16) != 0;
            // 5 is the mask 1 | 4, so media_unread is true when either bit 0 or bit 2 is set:
            // flags 4 gives true, flags 2 gives false.
            media_unread = (flags & 5) != 0;
            silent = (flags & 8192) != 0;
            post = (flags & 16384) != 0;
            id = stream.readInt32(exception);
            // from_id is present only with bit value 256; otherwise it keeps its default.
            if ((flags & 256) != 0) {
                from_id = stream.readInt32(exception);
            }
            // to_id is always present and is read through Peer.deserialize using its own id.
            to_id = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 8) != 0) {
                // reply_to_msg_id follows to_id only when bit value 8 is set.
                reply_to_msg_id = stream.readInt32(exception);
            }
            date = stream.readInt32(exception);
            // The tip action comes last; an unknown action id gives null when exception is false,
            // so tipAction may be null after a lenient read.
            tipAction = MessageTipAction.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // flags is written as stored; the booleans derived on read (out, mentioned, silent,
            // post) are not folded back in, so changing only one of them does not change what is
            // sent.
            stream.writeInt32(flags);
            stream.writeInt32(id);
            if ((flags & 256) != 0) {
                stream.writeInt32(from_id);
            }
            to_id.serializeToStream(stream);
            if ((flags & 8) != 0) {
                stream.writeInt32(reply_to_msg_id);
            }
            stream.writeInt32(date);
            // tipAction must be non-null here, since it is written unconditionally at the end of
            // the body.
            tipAction.serializeToStream(stream);
        }

    }

    /**
     * Base for the four tip action variants. It holds the union of their fields and each subclass
     * reads only the ones it carries; svgs starts as an empty list so MessageTipActionSvgs can
     * append to it.
     */
    public static class MessageTipAction extends TlObject {
        public int flags = 0;
        public TLRPC.CaptchaAnswer meta;
        public String copywriting;
        public MediaSvg svg;
        public ArrayList<MediaSvg> svgs = new ArrayList<>();
        public long end_date;

        /**
         * Dispatches on literal ids that each subclass also stores as its constructorId. The
         * switch uses the literals, not the fields, so the two must be changed together.
         */
        public static MessageTipAction deserialize(SerializedStream stream, int constructor, boolean exception) {
            MessageTipAction result = null;
            switch (constructor) {
                case -2126775942:
                    result = new MessageTipEmpty();
                    break;
                case -1181788976:
                    result = new MessageTipSvg();
                    break;
                case 2013702733:
                    result = new MessageTipCopy();
                    break;
                case 1697646720:
                    result = new MessageTipActionSvgs();
                    break;
            }
            // For an unknown id this throws when exception is true; otherwise it returns null
            // without reading anything more.
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in MessageTipAction", constructor));
            } else if (result != null) {
                // readParams runs only on the created subclass, which knows its own body layout.
                result.readParams(stream, exception);

            }
            return result;
        }
    }

    /**
     * Tip action with no body after the id.
     */
    public static class MessageTipEmpty extends MessageTipAction {
        public static int constructorId = -2126775942;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }

    }

    /**
     * Tip action carrying flags, one SVG and, with bit 0, a 64-bit end_date.
     */
    public static class MessageTipSvg extends MessageTipAction {
        public static int constructorId = -1181788976;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);

            // Here the SVG is mandatory, unlike in MediaSvgCaption; it is read before the optional
            // end_date.
            svg = MediaSvg.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 1) > 0) {
                end_date = stream.readInt64(exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);

            // svg must be non-null, since it is written unconditionally before the optional
            // end_date.
            svg.serializeToStream(stream);
            if ((flags & 1) > 0) {
                stream.writeInt64(end_date);
            }
        }
    }

    /**
     * Tip action with text and a 64-bit end_date, both always present; this variant has no flags
     * word at all.
     */
    public static class MessageTipCopy extends MessageTipAction {
        public static int constructorId = 2013702733;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            copywriting = stream.readString(exception);
            end_date = stream.readInt64(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);

            stream.writeString(copywriting);
            stream.writeInt64(end_date);
        }
    }

    /**
     * Tip action with flags, an optional meta record (bit 0), a vector of SVGs, and an optional
     * 64-bit end_date (bit 1).
     */
    public static class MessageTipActionSvgs extends MessageTipAction {
        public static int constructorId = 1697646720;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                meta = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            }
            // vector constructor must precede the item list
            int magic = stream.readInt32(exception);
            // With a wrong vector marker and exception false, readParams returns here; end_date is
            // then not read and svgs keeps what it held.
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            // The count comes from the stream; an element that fails to parse (null) stops the
            // read, keeping earlier elements in svgs and skipping end_date.
            for (int a = 0; a < count; a++) {
                MediaSvg item = MediaSvg.deserialize(stream, stream.readInt32(exception), exception);
                if (item == null) {
                    return;
                }
                // Elements are appended to the existing list rather than a new one, so reading
                // into the same object twice would hold both sets.
                svgs.add(item);
            }
            if ((flags & 2) != 0) {
                end_date = stream.readInt64(exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                // meta must be non-null when bit 0 is set, since its write is gated only by the
                // bit.
                meta.serializeToStream(stream);
            }
            // The vector marker written here is the same literal that readParams checks.
            stream.writeInt32(481674261);
            int count = svgs.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                svgs.get(a).serializeToStream(stream);
            }
            if ((flags & 2) != 0) {
                stream.writeInt64(end_date);
            }

        }
    }

    /**
     * Bot command record: flags, the command name, optional args (bit 0), title and icon, then
     * optional url (bit 1), markdown (bit 2) and reply_markup (bit 3).
     */
    public static class BotCommand extends TlObject {
        public static int constructorId = 1285899085;

        public int flags;
        public String cmd;
        public TLRPC.CaptchaAnswer args;
        public String title;
        public int icon;
        public String url;
        public TLRPC.ActionFactory markdown;
        public TLRPC.ReplyMarkup reply_markup;


        public static BotCommand deserialize(SerializedStream stream, int constructor, boolean exception) {
            BotCommand result = null;
            // Accepts only its own id; any other id throws when exception is true or returns null
            // without reading.
            if (constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_botCommand", constructor));
                }
                return null;
            } else {
                result = new BotCommand();
            }
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // flags is read first because it gates four optional fields spread around the
            // mandatory ones; title and icon sit between args and url on the wire.
            flags = stream.readInt32(exception);
            cmd = stream.readString(exception);
            if ((flags & 1) != 0) {
                args = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            }
            title = stream.readString(exception);
            icon = stream.readInt32(exception);

            if ((flags & 2) != 0) {
                url = stream.readString(exception);
            }
            if ((flags & 4) != 0) {
                // markdown is decoded by ActionFactory from its own id; with bit 2 clear it stays
                // null.
                markdown = TLRPC.ActionFactory.deserialize(stream, stream.readInt32(exception), exception);
            }

            if ((flags & 8) != 0) {
                reply_markup = TLRPC.ReplyMarkup.deserialize(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // flags is written as stored, so each bit has to be set by the caller when its field
            // is filled; a set bit with a null field fails on the null reference.
            stream.writeInt32(flags);
            stream.writeString(cmd);
            if ((flags & 1) != 0) {
                args.serializeToStream(stream);
            }
            stream.writeString(title);
            stream.writeInt32(icon);
            if ((flags & 2) != 0) {
                stream.writeString(url);
            }

            if ((flags & 4) != 0) {
                markdown.serializeToStream(stream);
            }

            if ((flags & 8) != 0) {
                reply_markup.serializeToStream(stream);
            }
        }
    }

    /**
     * Request that sends only flag after its id; the status and about booleans are not written by
     * this method, so only what the caller put into flag reaches the server.
     */
    public static class StatusFlag extends TlObject {
        public static int constructorId = 305788473;
        public int flag = 0;
        public boolean status;
        public boolean about;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
            stream.writeInt32(flag);
        }

    }

    /**
     * Reply markup made of a flags word and a vector of rows. The three booleans map to bits 0, 1
     * and 2.
     */
    public static class RowsVector extends TLRPC.ReplyMarkup {
        public static int constructorId = 1031483915;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The booleans are derived from flags right after reading it, before the rows.
            flags = stream.readInt32(exception);
            resize = (flags & 1) != 0;
            single_use = (flags & 2) != 0;
            selective = (flags & 4) != 0;

            // vector constructor must precede the row list
            int magic = stream.readInt32(exception);
            // With a wrong marker and exception false, readParams returns with the booleans set
            // but no rows added.
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TLRPC.RowItem item = TLRPC.RowItem.deserialize(stream, stream.readInt32(exception), exception);
                // A row that fails to parse ends the loop early, keeping the rows read so far.
                if (item == null) {
                    return;
                }
                rows.add(item);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Each boolean sets or clears its bit, so the flags written always agree with the
            // booleans: resize true and the other two false turns flags 7 into 1, and other bits
            // pass through.
            flags = resize ? (flags | 1) : (flags & ~1);
            flags = single_use ? (flags | 2) : (flags & ~2);
            flags = selective ? (flags | 4) : (flags & ~4);
            stream.writeInt32(flags);
            stream.writeInt32(481674261);
            int count = rows.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                rows.get(a).serializeToStream(stream);
            }
        }

    }

    /**
     * Request that sends one file location; its reply is a list of ObjectItem entries collected
     * into an ObjectVector.
     */
    public static class FileLocationVector extends TlObject {
        public static int constructorId = -828340131;

        public TLRPC.FileLocation fileLocation;

        // the response is a bare vector: a count followed by the items
        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            // The reply is read without checking the constructor argument; the count is taken
            // straight from the stream after it.
            TLRPC.ObjectVector objectVector = new TLRPC.ObjectVector();
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TLRPC.ObjectItem item = TLRPC.ObjectItem.deserialize(stream, stream.readInt32(exception), exception);
                // A null item stops the read and returns the items collected so far.
                if (item == null) {
                    return objectVector;
                }
                objectVector.objects.add(item);
            }
            return objectVector;

        }

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
            // fileLocation must be set before sending, since it is written through its own
            // serializeToStream.
            fileLocation.serializeToStream(stream);
        }

    }

    /**
     * Request with one 64-bit timestamp; the reply is parsed as a CaptchaAnswer record from the id
     * the caller read.
     */
    public static class TimestampRequest extends TlObject {
        public static int constructorId = -1575586397;

        public long timestamp;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.CaptchaAnswer.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
            stream.writeInt64(timestamp);
        }

    }

    /**
     * Request with no body; its reply is decoded as a SystemNotification.
     */
    public static class SystemNotificationRequest extends TlObject {
        public static int constructorId = 1801510241;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return SystemNotification.deserialize(stream, constructor, exception);

        }

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
        }

    }

    /**
     * Reply holding one 64-bit interval; it defines no serializeToStream of its own.
     */
    public static class SystemNotification extends TlObject {
        public static int constructorId = 469243418;
        public long interval;

        public static SystemNotification deserialize(SerializedStream stream, int constructor, boolean exception) {
            SystemNotification result = null;
            // For an unknown id this throws when exception is true; otherwise null is returned and
            // the body is not read.
            if (constructor != constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_systemNotification", constructor));
                }
            } else {
                result = new SystemNotification();
            }
            if (result != null)
                result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            interval = stream.readInt64(exception);
        }

    }

    /**
     * Request that sends flags, a channel and a max id; bit 0 of flags mirrors forEveryOne.
     */
    public static class ChannelAdminToggle extends TlObject {
        public static int constructorId = -1683319225;

        public int flags;
        public boolean forEveryOne;
        public TLRPC.Channel channel;
        public int maxId;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
            // Bit 0 is set or cleared from forEveryOne before writing; other bits pass through
            // unchanged.
            flags = forEveryOne ? (flags | 1) : (flags & ~1);
            stream.writeInt32(flags);
            // channel must be non-null; it writes its own id and body between flags and maxId.
            channel.serializeToStream(stream);
            stream.writeInt32(maxId);
        }

    }

    /**
     * Message media with an optional url (bit 0) and an optional photo (bit 1).
     */
    public static class PhotoWithUrl extends TLRPC.MessageMedia {
        public static int constructorId = -402100683;

        public int flags;
        public String url;
        public TLRPC.Photo photo;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                url = stream.readString(exception);
            }
            if ((flags & 2) != 0) {
                // photo comes after url, the same order the write below uses.
                photo = TLRPC.Photo.deserialize(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            // Bit 0 is added when url is non-empty and bit 1 when photo is present; neither is
            // cleared here, so bits already in flags are kept and the writes below follow the
            // bits.
            if (!TextUtils.isEmpty(url)) {
                flags = flags | 1;
            }
            if (photo != null) {
                flags = flags | 2;
            }
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);

            if ((flags & 1) != 0) {
                stream.writeString(url);
            }
            if ((flags & 2) != 0) {
                photo.serializeToStream(stream);
            }
        }

    }

    /**
     * Same layout and flag rules as PhotoWithUrl, but under the game-media base type and with its
     * own id; the two read and write identical bodies.
     */
    public static class PhotoWithUrlRecord extends TLRPC.GameMediaBase {
        public static int constructorId = -1950144698;

        public int flags;
        public String url;
        public TLRPC.Photo photo;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                url = stream.readString(exception);
            }
            if ((flags & 2) != 0) {
                photo = TLRPC.Photo.deserialize(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            if (!TextUtils.isEmpty(url)) {
                flags = flags | 1;
            }
            if (photo != null) {
                flags = flags | 2;
            }
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);

            if ((flags & 1) != 0) {
                stream.writeString(url);
            }
            if ((flags & 2) != 0) {
                photo.serializeToStream(stream);
            }
        }

    }


	/**
	 * One recommended contact: flags, user id and access hash, both names, a count, an optional
	 * profile photo (bit 0), and a type code with its display name.
	 */
	public static class FriendInfo extends TlObject {

		public static int constructorId = -1724369171;
		public int flags;
		public int user_id;
		public long access_hash;
		public String first_name;
		public String last_name;
		public int count;
		public TLRPC.UserProfilePhoto photo;
		public int friend_type;
		public String friend_type_name;

		/**
		 * parse accepts only this type's id; anything else throws or returns null depending on
		 * exception.
		 */
		public static FriendInfo parse(SerializedStream stream, int constructor, boolean exception) {

			if (constructorId != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in PT_contacts_recommendFriendInfo", constructor));
				} else {
					return null;
				}
			}

			FriendInfo result = new FriendInfo();
			result.readParams(stream, exception);
			return result;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			user_id = stream.readInt32(exception);
			access_hash = stream.readInt64(exception);
			first_name = stream.readString(exception);
			last_name = stream.readString(exception);
			count = stream.readInt32(exception);

			// photo is on the wire only when bit 0 of flags is set; the read order here must
			// mirror serializeToStream field for field.
			if ((flags & 1) != 0) {
				photo = TLRPC.UserProfilePhoto.parse(stream, stream.readInt32(exception), exception);
			}
			// friend_type and friend_type_name follow the photo, so a wrong bit 0 would misread
			// both of them.
			friend_type = stream.readInt32(exception);
			friend_type_name = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
			stream.writeInt32(user_id);
			stream.writeInt64(access_hash);
			// Null names are written as empty strings, so a record built with unset names still
			// serializes; they read back as empty strings, not null.
			stream.writeString(first_name != null ? first_name : "");
			stream.writeString(last_name != null ? last_name : "");
			stream.writeInt32(count);

			if ((flags & 1) != 0) {
				// photo must be non-null when bit 0 is set.
				photo.serializeToStream(stream);
			}
			stream.writeInt32(friend_type);
			stream.writeString(friend_type_name != null ? friend_type_name : "");
		}
	}

	/**
	 * Paged list of FriendInfo entries with a 64-bit hash and a total; it is the reply to
	 * HashPageRequest.
	 */
	public static class RecommendFriends extends TlObject {
		public static int constructorId = 1380669429;
		public long hash;
		public int total;
		public ArrayList<FriendInfo> infos = new ArrayList<>();

		/**
		 * A non-matching id returns null without reading anything, whatever exception says.
		 */
		public static RecommendFriends parse(SerializedStream stream, int constructor, boolean exception) {
			if (constructorId != constructor) {
				return null;
			}
			RecommendFriends result = new RecommendFriends();
			result.readParams(stream, exception);
			return result;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			hash = stream.readInt64(exception);
			// total is a separate field from the vector count, so it need not equal the number of
			// entries in this page.
			total = stream.readInt32(exception);

			int magic = stream.readInt32(exception);
			if (magic != TLRPC.ObjectVector.constructorId) {
				throw new RuntimeException(String.format("can't parse magic %x in infos Vector", constructorId));
			}
			int count = stream.readInt32(exception);
			// infos is replaced on each read, so only the entries from this reply remain.
			infos = new ArrayList<>();
			for (int a = 0; a < count; a++) {
				// Each entry's own id is read and passed to FriendInfo.parse; with exception false
				// an unknown entry is added to the list as null.
				infos.add(FriendInfo.parse(stream, stream.readInt32(exception), exception));
			}
		}
	}

	/**
	 * Request for one page of recommendations: a 64-bit hash, a type and a page number in that
	 * order. The reply is a RecommendFriends.
	 */
	public static class HashPageRequest extends TlObject {
		public static final int constructorId = -1873498384;
		public long hash;
		public int type;
		public int page;

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt64(hash);
			stream.writeInt32(type);
			stream.writeInt32(page);
		}

		/**
		 * The narrower return type lets callers get a RecommendFriends without a cast.
		 */
		@Override
		public RecommendFriends deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return RecommendFriends.parse(stream, constructor, exception);
		}
	}

	/**
	 * Contact item with a user id, a mutual flag and a phone string; all three are present on
	 * every record.
	 */
	public static class ContactRecord extends TLRPC.ContactItem {
		/**
		 * readParams expects the id to be consumed already; serializeToStream emits it first.
		 */
		public static final int constructorId = 8699630;

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			this.user_id = stream.readInt32(exception);
			// mutual is read as a stream bool, the counterpart of the writeBool below.
			this.mutual = stream.readBool(exception);
			this.phone = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(this.user_id);
			stream.writeBool(mutual);
			stream.writeString(phone);
		}
	}

	/**
	 * Update with no body; only its id is written.
	 */
	public static class EmptyState extends TLRPC.UpdateBase {
		public static final int constructorId = -2102912319;

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	/**
	 * Request that imports a list of contacts, with merge in bit 0 and deleteAllRemote in bit 1.
	 */
	public static class ContactsImport extends TlObject {
		public static final int constructorId = 1891733086;

		public int flags;
		public boolean merge;
		public boolean deleteAllRemote;
		public ArrayList<TLRPC.Contact> contacts = new ArrayList<>();

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// Bits are set with |=; a false boolean adds nothing, so bits set earlier on the same
			// object remain in the written flags.
			flags |= merge ? 1 : 0;
			flags |= deleteAllRemote ? 2 : 0;
			stream.writeInt32(flags);
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			// The count is the list size at write time; each contact then writes its own id and
			// body.
			stream.writeInt32(contacts.size());
			for (int i = 0; i < contacts.size(); i++) {
				contacts.get(i).serializeToStream(stream);
			}
		}
	}

	/**
	 * Update that carries only a flags word; bit 0 is exposed as notifyWhenPersonlizedStatus.
	 */
	public static class FlagsNotify extends TLRPC.UpdateBase {

		public static final int constructorId = 1067698007;

		public boolean notifyWhenPersonlizedStatus;

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			// The boolean is derived only on read; serializeToStream sends flags unchanged, so setting
			// notifyWhenPersonlizedStatus alone does not change what is written.
			notifyWhenPersonlizedStatus = (flags & 1) != 0;
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
		}
	}

	/**
	 * Notification-settings variant with the same one-word body as FlagsNotify. The boolean is an
	 * inherited field, derived from bit 0 on read, and serializeToStream again writes flags as
	 * stored.
	 */
	public static class FlagsNotifyB extends TLRPC.NotifySettingsBase {

		public static final int constructorId = 284275643;

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			notifyWhenPersonlizedStatus = (flags & 1) != 0;
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
		}
	}

	/**
	 * Request with no body; the reply is decoded by MessageStatus.parse from the id the caller
	 * read.
	 */
	public static class StatusQuery extends TlObject {

		public static final int constructorId = 1301638644;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.MessageStatus.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	/**
	 * Request that sends a vector of int ids in list order; the reply goes through
	 * ActionFactory.parse.
	 */
	public static class OrderList extends TlObject {
		public static final int constructorId = -210659819;

		public ArrayList<Integer> order;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {

			stream.writeInt32(constructorId);
			stream.writeInt32(TLRPC.ObjectVector.constructorId);

			// A null list is still sent as a vector, with the marker followed by count 0.
			if (order == null) {
				stream.writeInt32(0);
			} else {
				stream.writeInt32(order.size());
				for (int i = 0; i < order.size(); i++) {
					Integer tempId = order.get(i);
					// A null element is written as 0, so the number of ints written always equals
					// the count: [3, null, 5] goes out as 3, 0, 5.
					stream.writeInt32(tempId == null ? 0 : tempId);
				}
			}
		}
	}

	/**
	 * Request whose only body is enable, written through its own serializeToStream; enable must be
	 * non-null.
	 */
	public static class EnableHolder extends TlObject {

		public static final int constructorId = -2088670242;

		public TLRPC.ActionFactory enable;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, stream.readInt32(exception), exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			enable.serializeToStream(stream);
		}
	}

	/**
	 * Request with no body; its reply is decoded by NotifySettingsBase.parse.
	 */
	public static class StatusRequest extends TlObject {

		public static final int constructorId = -122256897;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {

			return TLRPC.NotifySettingsBase.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	/**
	 * Request that sets a status: flags, then the status when present. Bit 0 marks the status, bit
	 * 1 carries sync2Moment.
	 */
	public static class StatusUpdate extends TlObject {

		public static final int constructorId = 408668392;

		public int flags;
		public boolean sync2Moment;
		public TLRPC.MessageStatus status;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// Bit 0 follows status != null, and the same test decides below whether the status is
			// written, so the bit and the payload agree.
			if (status != null) {
				flags |= 1;
			}
			// sync2Moment can only add bit 1 here; a false value leaves an earlier bit 1 in place.
			flags |= sync2Moment ? 2 : 0;
			stream.writeInt32(flags);
			if (status != null) {
				status.serializeToStream(stream);
			}
		}
	}

	/**
	 * Empty record under EmptyBase; only the id is written.
	 */
	public static class EmptyAck extends TLRPC.EmptyBase {

		public static final int constructorId = -213723041;

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	/**
	 * Request that sends flags, an id and an optional status.
	 */
	public static class StatusFlagged extends TlObject {

		public static final int constructorId = -1475751376;

		public int flags;
		public int id;
		public TLRPC.MessageStatus status;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// flags is recomputed from scratch, so it is exactly 1 with a status and 0 without;
			// any other bits the caller set are dropped.
			flags = status == null ? 0 : 1;
			stream.writeInt32(flags);
			stream.writeInt32(id);
			if (status != null) {
				status.serializeToStream(stream);
			}
		}
	}

	/**
	 * Empty record under EmptyBaseAlt; only the id is written.
	 */
	public static class EmptyNotice extends TLRPC.EmptyBaseAlt {

		public static final int constructorId = 1981793855;

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	/**
	 * Request with one user id; the reply goes through ActionFactory.parse.
	 */
	public static class UserIdRequest extends TlObject {

		public static int constructorId = 1093514938;

		public int user_id;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(user_id);
		}
	}
	/**
	 * Contact target that writes only its inputUser after the id; the other ContactApplyTarget
	 * fields are not sent.
	 */
	public static class InputUserRequest extends ContactApplyTarget {

		public static int constructorId = -1699790936;

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// inputUser must be non-null.
			inputUser.serializeToStream(stream);
		}
	}

	/**
	 * Guidance record holding a type and a status, both ints.
	 */
	public static class UserGuidanceInfo extends TlObject {

		public static int constructorId = -112006640;
		public int guidanceType;
		public int guidanceStatus;

		/**
		 * Only a matching id leads to a read of the two ints; for any other id this method does
		 * not return normally.
		 */
		public static UserGuidanceInfo parse(SerializedStream stream, int constructor, boolean exception) {
			if (constructor != constructorId) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in TL_UserGuidanceInfo", constructor));
				}
				throw new NullPointerException();
			}
			UserGuidanceInfo result = new UserGuidanceInfo();
			result.readParams(stream, exception);
			return result;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			guidanceType = stream.readInt32(exception);
			guidanceStatus = stream.readInt32(exception);
		}

		/**
		 * Both values 0 counts as the default state; type 0 with status 1 is not default, but it
		 * is completed.
		 */
		public boolean isDefault() {
			return guidanceType == 0 && guidanceStatus == 0;
		}

		/**
		 * Only status 1 counts as completed; the type is not consulted.
		 */
		public boolean isCompleted() {
			return guidanceStatus == 1;
		}
	}

	/**
	 * Request with a guidance type; its reply is one UserGuidanceInfo.
	 */
	public static class GuidanceRequest extends TlObject {
		public static final int constructorId = -803568575;

		public int type;

		@Override
		public UserGuidanceInfo deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return UserGuidanceInfo.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(type);
		}
	}

	/**
	 * Request that creates a chat: flags, a tag vector, a location, title, about and a vector of
	 * invited users. The reply is a ChannelKeyResult.
	 */
	public static class ChatCreation extends TlObject {
		public static int constructorId = -1643748720;
		public int flags;
		public boolean broadcast;
		public boolean megagroup;
		public List<Integer> tagCode = new ArrayList<>();
		public TLRPC.ChatLocation geoPoint;
		public String title;
		public String about;
		public List<TLRPC.InputUser> users = new ArrayList<>();

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// broadcast maps to bit 0 and megagroup to bit 1, each set or cleared: broadcast true,
			// megagroup false turns flags 2 into 1.
			flags = broadcast ? flags | 1 : flags &~ 1;
			flags = megagroup ? flags | 1 << 1 : flags &~ (1 << 1);
			stream.writeInt32(flags);
			int i;
			// A null tag list is sent as an empty vector, marker then count 0.
			int count = tagCode == null ? 0 : tagCode.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			// the helper writes the tag and returns the next index
			for (i = 0; i < count; i = VectorWriter.writeIntAndAdvance(tagCode.get(i), stream, i, 1)) {
			}
			// A missing location is replaced by an EmptyChatLocation and stored back in the field,
			// so a location record is written on every call.
			if(geoPoint == null)
				geoPoint = new TLRPC.EmptyChatLocation();
			geoPoint.serializeToStream(stream);
			stream.writeString(title);
			// A null about goes out as an empty string; title is written as it is.
			stream.writeString(about == null ? "" : about);
			// A null users list also becomes an empty vector.
			count = users == null ? 0 : users.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			for (i = 0; i < count; i++) {
				users.get(i).serializeToStream(stream);
			}
		}

		@Override
		public TLRPC.ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
		}
	}

	/**
	 * Extended create request: the ChatCreation layout plus a check_only bit, a vector of channels
	 * and an optional ttl_period at the end.
	 */
	public static class ChannelCreation extends TlObject {
		public static int constructorId = -1481312249;
		public int flags;
		public boolean broadcast;
		public boolean megagroup;
		public boolean check_only;
		public List<Integer> tagCode = new ArrayList<>();
		public TLRPC.ChatLocation geoPoint;
		public String title;
		public String about;
		public List<TLRPC.InputUser> users = new ArrayList<>();
		public List<TLRPC.Channel> channels = new ArrayList<>();
		public int ttl_period;

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			flags = broadcast ? flags | 1 : flags &~ 1;
			flags = megagroup ? flags | 1 << 1 : flags &~ (1 << 1);
			// check_only maps to bit 4, value 16.
			flags = check_only ? flags | 1 << 4 : flags &~ (1 << 4);
			// Bits 5 and 6 are set on every call, whatever the fields hold.
			flags = flags | 1 << 5;
			flags = flags | 1 << 6;
			// Bit 7 follows ttl_period > 0, the same test that decides at the end whether the
			// period is written. Starting from flags 0 with only broadcast true: ttl 0 gives 1 +
			// 32 + 64 = 97, ttl 60 gives 225.
			flags = ttl_period > 0 ? flags | 1 << 7 : flags &~ (1 << 7);
			stream.writeInt32(flags);
			int i;
			int count = tagCode == null ? 0 : tagCode.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			// the helper writes the tag and returns the next index
			for (i = 0; i < count; i = VectorWriter.writeIntAndAdvance(tagCode.get(i), stream, i, 1)) {
			}
			if(geoPoint == null)
				geoPoint = new TLRPC.EmptyChatLocation();
			geoPoint.serializeToStream(stream);
			stream.writeString(title);
			stream.writeString(about == null ? "" : about);
			count = users == null ? 0 : users.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			for (i = 0; i < count; i++) {
				users.get(i).serializeToStream(stream);
			}
			// channels goes after users; a null list is again an empty vector.
			count = channels == null ? 0 : channels.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			for (i = 0; i < count; i++) {
				channels.get(i).serializeToStream(stream);
			}
			// A zero or negative ttl_period is left off the wire, matching the cleared bit 7.
			if(ttl_period > 0)
				stream.writeInt32(ttl_period);
		}

		@Override
		public TLRPC.ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
		}
	}

	/**
	 * Request that carries one input peer; readParams can also read that peer back through
	 * InputPeer.parse.
	 */
	public static class PeerWrapper extends TlObject {
		public static int constructorId = 444813346;
		public TLRPC.InputPeer peer;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			peer = TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			peer.serializeToStream(stream);
		}
	}
	/**
	 * Request with no body whose reply is a CountResult.
	 */
	public static class CountRequest extends TlObject {
		public static int constructorId = -1568703835;


		@Override
		public CountResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return CountResult.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	/**
	 * Reply holding a single int total.
	 */
	public static class CountResult extends TlObject {
		public static int constructorId = 839591334;
		public static CountResult parse(SerializedStream stream, int constructor, boolean exception)  {
			// A non-matching id returns null without reading, even when exception is true.
			if( constructorId != constructor) {
				return null;
			}
			CountResult result = new CountResult();
			result.readParams(stream, exception);
			return result;
		}

		public int total;

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			total = stream.readInt32(exception);
		}
	}

	/**
	 * Paging request with hash, offset and limit as three ints; the reply goes to
	 * PagedResult.parse.
	 */
	public static class PagedRequest extends TlObject {
		public static final int constructorId = 1128873745;

		public int hash;
		public int offset;
		public int limit;

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.PagedResult.parse(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(hash);
			stream.writeInt32(offset);
			stream.writeInt32(limit);
		}
	}





    /**
     * Vector of MessageStatus items built on ObjectVector; its id check uses the vector's own
     * constructorId.
     */
    public static class StatusList extends ObjectVector {
        public ArrayList<MessageStatus> statuses;

        public static StatusList parse(SerializedStream stream, int constructor, boolean exception) {
            StatusList result = null;
            // constructorId here resolves to the inherited ObjectVector id, so the reply is
            // expected to start with the vector marker itself.
            if (constructorId == constructor) {
                result = new StatusList();
            }
            if (result == null && exception) {
                // An unknown id throws when exception is true; otherwise null is returned.
                throw new RuntimeException(String.format("wrong Vector constructor, got %x", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // A fresh list per read; the count is read directly, because the marker was consumed
            // as the id.
            statuses = new ArrayList<>();
            int len = stream.readInt32(exception);
            for (int a = 0; a < len; a++) {
                statuses.add(MessageStatus.parse(stream, stream.readInt32(exception), exception));
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // A null list is written as count 0 after the marker.
            int count = statuses == null ? 0 : statuses.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                statuses.get(a).serializeToStream(stream);
            }
        }

    }

    /**
     * Request that sends a language code; its reply is a StatusList.
     */
    public static class LangCodeRequest extends TlObject {
        public final static int constructorId = 303975115;

        /**
         * The code defaults to the current locale's code, captured when the object is created, not
         * when it is sent.
         */
        public String lang_code = LocaleController.getInstance().getCurrentLocaleInfo().langCode;

        public LangCodeRequest() {
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(lang_code);
        }

        @Override
        public StatusList deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return StatusList.parse(stream, constructor, exception);
        }
    }

    /**
     * Request with no body; its reply is also a StatusList.
     */
    public static class EmptyRequest extends TlObject {
        public final static int constructorId = 743322698;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return StatusList.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Update that holds a vector of int ids; it defines no serializeToStream.
     */
    public static class OrderIds extends UpdateBase {
        public final static int constructorId = -2023725828;
        public ArrayList<Integer> order;

        public OrderIds() {
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The vector marker follows the update's own id directly, with no flags before it.
            int magic = stream.readInt32(exception);
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            // order is created only after a valid marker, so it stays null when the marker is
            // wrong and exception is false.
            order = new ArrayList<>();

            // the helper reads one element into the list and returns the next index
            for (int i = 0; i < count; i = VectorReader.readInt32Into(stream, exception, order, i, 1)) {
            }
        }
    }


    /**
     * Update with flags and, when bit 0 is set, a status stored in the inherited status field.
     */
    public static class OptionalStatus extends UpdateBase {
        public final static int constructorId = 899270129;

        public OptionalStatus() {
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                status = MessageStatus.parse(stream, stream.readInt32(exception), exception);
            }
        }
    }

    /**
     * Update that is only its id.
     */
    public static class EmptyConstructor extends UpdateBase {
        public final static int constructorId = -1290967916;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }


    /**
     * Update with flags, an id and an optional status gated by bit 0.
     */
    public static class FlaggedIdStatus extends UpdateBase {
        public final static int constructorId = -470696419;
        public int id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                status = MessageStatus.parse(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            stream.writeInt32(id);
            // The status is written whenever it is non-null, not when bit 0 is set; flags goes out
            // as stored, so the caller keeps bit 0 and the field in step for readParams to read it
            // back.
            if (status != null) status.serializeToStream(stream);
        }
    }


    /**
     * Status variant with no body.
     */
    public static class EmptyStatusNode extends MessageStatus {
        public final static int constructorId = -2114007494;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Status variant: flags, id, emoji, title and a 64-bit duration, then three optional nested
     * records gated by bits 0, 1 and 2.
     */
    public static class EmojiStatusItem extends MessageStatus {
        public final static int constructorId = 678964782;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            id = stream.readInt32(exception);
            emoji = stream.readString(exception);
            title = stream.readString(exception);
            duration = stream.readInt64(exception);
            if ((flags & 1) != 0) {
                // onlineStatus is itself a MessageStatus, so statuses can nest; it goes through
                // the same factory.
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
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bits are added with |= from the non-null fields; bits already set stay set, while
            // the writes below follow the fields.
            flags |= onlineStatus != null ? 1 : 0;
            flags |= sticker_doc != null ? 2 : 0;
            flags |= sticker_doc_desc != null ? 4 : 0;
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(emoji);
            stream.writeString(title);
            stream.writeInt64(duration);
            // The nested records are written in bit order 0, 1, 2, the same order readParams reads
            // them.
            if (onlineStatus != null) onlineStatus.serializeToStream(stream);
            if (sticker_doc != null) sticker_doc.serializeToStream(stream);
            if (sticker_doc_desc != null) sticker_doc_desc.serializeToStream(stream);
        }

        /**
         * Only id < 0 is tested, so an id of 0 counts as non-negative.
         */
        public boolean isNegativeId() {
            return id < 0;
        }
    }


    /**
     * Shorter variant of EmojiStatusItem without the two document records; it writes
     * extendedConstructorId instead of the inherited id.
     */
    public static class EmojiStatusItemSimple extends EmojiStatusItem {

        public final static int extendedConstructorId = -1993784003;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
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
        public void serializeToStream(SerializedStream stream) {
            // The id written is extendedConstructorId, not the inherited constructorId, since this
            // body stops after the optional online status.
            stream.writeInt32(extendedConstructorId);
            flags |= onlineStatus != null ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(emoji);
            stream.writeString(title);
            stream.writeInt64(duration);
            if (onlineStatus != null) onlineStatus.serializeToStream(stream);
        }

        /**
         * Same test as the parent method; the override does not change the result.
         */
        @Override
        public boolean isNegativeId() {
            return id < 0;
        }
    }


    /**
     * Request that sends a check type, a token and, when set, an answer record; the reply is a
     * CaptchaInfo.
     */
    public static class CaptchaCheckRequest extends TlObject {
        public static int constructorId = -1331795715;
        public int check_type;
        public String captcha_token;
        public CaptchaAnswer captcha_answer;

        @Override
        public void serializeToStream(SerializedStream s) {
            s.writeInt32(constructorId);
            s.writeInt32(check_type);
            s.writeString(captcha_token);
            // There is no flag bit for the answer; its presence shows only as extra bytes after
            // the token.
            if (captcha_answer != null) {
                captcha_answer.serializeToStream(s);
            }
        }

        @Override
        public CaptchaInfo deserializeResponse(SerializedStream is, int constructor, boolean exception) {
            return CaptchaInfo.parse(is, constructor, exception);
        }
    }

    /**
     * Reply describing a challenge: flags, a token, a type and, with bit 0, its parameters.
     */
    public static class CaptchaInfo extends TlObject {
        public static int constructorId = 1803072010;
        public int flags;
        public boolean flood;
        public String captcha_token;
        public int captcha_type;
        public CaptchaAnswer captcha_para;

        public static CaptchaInfo parse(SerializedStream is, int constructor, boolean exception) {
            if (constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_auth_captchaInfo", constructor));
                } else {
                    return null;
                }
            }
            CaptchaInfo response = new CaptchaInfo();
            response.readParams(is, exception);
            return response;
        }

        @Override
        public void readParams(SerializedStream s, boolean exception) {
            flags = s.readInt32(exception);
            // flood and captcha_para both depend on bit 0: flags 1 gives flood true and reads the
            // parameters, flags 0 gives neither.
            flood = (flags & 1) != 0;
            captcha_token = s.readString(exception);
            captcha_type = s.readInt32(exception);
            if ((flags & 0x00000001) != 0) {
                captcha_para = CaptchaAnswer.parse(s, s.readInt32(exception), exception);
            }
        }
    }


    /**
     * Request that sends only a check type; the reply is a CaptchaInfo.
     */
    public static class CheckTypeRequest extends TlObject {
        public static int constructorId = -1645131923;
        public int check_type;

        @Override
        public void serializeToStream(SerializedStream s) {
            s.writeInt32(constructorId);
            s.writeInt32(check_type);
        }

        @Override
        public CaptchaInfo deserializeResponse(SerializedStream is, int constructor, boolean exception) {
            return CaptchaInfo.parse(is, constructor, exception);
        }
    }


    /**
     * SMS type variant with no body.
     */
    public static class InputSmsNoneType extends InputSmsType {
        public static int constructorId = 1371936097;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }


    /**
     * Request with flags, a 64-bit hash and, with bit 0, a verify record; the reply is an
     * Authorization.
     */
    public static class VerifyHashRequest extends TlObject {
        public static int constructorId = 855896757;
        public int flags;
        public long hash;
        public InputVerify verify;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return Authorization.deserialize(s, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream s) {
            s.writeInt32(constructorId);
            s.writeInt32(flags);
            s.writeInt64(hash);
            // verify must be non-null when bit 0 is set; flags is written as stored.
            if ((flags & 0x00000001) != 0) {
                verify.serializeToStream(s);
            }
        }
    }


    /**
     * Request that sends a vector of ContactEntry records; the reply goes to
     * ContactsResponse.parse.
     */
    public static class ContactList extends TlObject {
        public static int constructorId = -676560048;

        public ArrayList<ContactEntry> contacts;

        public ContactList() {
            // contacts starts empty, so an unfilled request writes the marker and count 0.
            contacts = new ArrayList<>();
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ContactsResponse.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(481674261);
            int count = contacts.size();
            stream.writeInt32(count);

            for (int i = 0; i < count; i++) {
                contacts.get(i).serializeToStream(stream);
            }
        }
    }

    /**
     * Contact line: a 64-bit client id, a user id and two names.
     */
    public static class ContactEntry extends TlObject {
        public static int constructorId = -1959686205;

        public long clientId;
        public int userId;
        public String firstName;
        public String lastName;

        public ContactEntry() {
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(clientId);
            stream.writeInt32(userId);
            // Null names go out as empty strings so the record always has both strings.
            stream.writeString(firstName != null ? firstName : "");
            stream.writeString(lastName != null ? lastName : "");
        }
    }

    /** Logs this session out (the server forgets its key); answered with the ended session's record. */
    public static class EmptyAuthRequest extends TlObject {
        public final static int constructorId = -635726696;

        public EmptyAuthRequest() {
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            // The reply must carry the Authorization id; otherwise it throws or gives null
            // according to exception.
            return Authorization.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Request that sends one token string; the reply is an Authorization.
     */
    public static class TokenRequest2 extends TlObject {
        public final static int constructorId = -396485536;

        public String token;

        public TokenRequest2() {
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(token);
        }
    }

    /**
     * Request that confirms a phone code: flags, phone, code, code hash, then a password settings
     * record.
     */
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
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // code_check_only can only add bit 0 here; false leaves an earlier bit in place.
            flags |= code_check_only ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeString(phone);
            stream.writeString(code);
            stream.writeString(codeHash);
            // When only checking the code, a fresh PasswordInputSettings with three empty arrays
            // is written in place of newSetting, so the record is present either way; otherwise
            // newSetting must be non-null.
            if (!code_check_only) newSetting.serializeToStream(stream);
            else new PasswordInputSettings().serializeToStream(stream);
        }
    }

    /**
     * Email counterpart of PhoneCodeSettingRequest with the same layout, email in place of phone.
     */
    public static class EmailCodeSettingRequest extends TlObject {

        public final static int constructorId = -1924389223;
        public int flags;
        public String email;
        public String code;
        public String codeHash;
        public boolean code_check_only;
        public PasswordInputSettings newSetting;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags |= code_check_only ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeString(email);
            stream.writeString(code);
            stream.writeString(codeHash);
            // Same rule as the phone request: an empty settings record replaces newSetting when
            // only the code is checked.
            if (!code_check_only) newSetting.serializeToStream(stream);
            else new PasswordInputSettings().serializeToStream(stream);
        }
    }

    /**
     * Request that sends a phone number and, when both token and answer are non-empty, the token
     * and the answer wrapped in a CaptchaAnswer.
     */
    public static class PhoneTokenAnswerRequest extends TlObject {

        public final static int constructorId = -1514943812;

        public int flag;
        public String phoneNumber;
        public String token;
        public String answer;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0 is added only when both strings are non-empty, and the early return below uses
            // the same test, so the bit and the optional fields agree: a token with a null answer
            // sends flag 0 and the phone only.
            flag |= (TextUtils.isEmpty(token) || TextUtils.isEmpty(answer)) ? 0 : 1;
            stream.writeInt32(flag);
            stream.writeString(phoneNumber);
            if ((TextUtils.isEmpty(token) || TextUtils.isEmpty(answer))) return;
            stream.writeString(token);
            // The answer text is placed in a new CaptchaAnswer's data field and written as that
            // record, its id included.
            CaptchaAnswer tokenRespObj = new CaptchaAnswer();
            tokenRespObj.data = answer;
            tokenRespObj.serializeToStream(stream);
        }
    }


    /**
     * Request with one phone number; the reply is parsed as AccountPasswordResult.
     */
    public static class PhoneNumberRequest extends TlObject {

        public final static int constructorId = -167437;

        public String phoneNumber;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phoneNumber);
        }
    }

    /**
     * Request with one email; the reply is parsed as AccountPasswordResult.
     */
    public static class EmailRequest extends TlObject {

        public final static int constructorId = 220180633;

        public String email;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(email);
        }
    }

    /**
     * Request that sends a token and the two names; the reply is an AuthResult.
     */
    public static class NameTokenRequest extends TlObject {

        public final static int constructorId = -499197132;

        public String token;
        public String firstName;
        public String lastName;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(token);
            stream.writeString(firstName);
            stream.writeString(lastName);
        }

        @Override
        public TLRPC.AuthResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.AuthResult.parse(stream, constructor, exception);
        }
    }

    /**
     * Same layout and rule as PhoneTokenAnswerRequest, with captcha_token and captcha_answer as
     * the pair.
     */
    public static class PhoneCaptchaTokenRequest extends TlObject {

        public final static int constructorId = 125383521;

        public int flag;
        public String phoneNumber;
        public String captcha_token;
        public String captcha_answer;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0 is added only when both captcha strings are non-empty; otherwise only the
            // phone follows flags.
            flag |= (TextUtils.isEmpty(captcha_token) || TextUtils.isEmpty(captcha_answer)) ? 0 : 1;
            stream.writeInt32(flag);
            stream.writeString(phoneNumber);
            if ((TextUtils.isEmpty(captcha_token) || TextUtils.isEmpty(captcha_answer))) return;
            stream.writeString(captcha_token);
            CaptchaAnswer tokenRespObj = new CaptchaAnswer();
            tokenRespObj.data = captcha_answer;
            tokenRespObj.serializeToStream(stream);
        }
    }


    /**
     * Request with one phone number; the reply is parsed as AccountPasswordResult.
     */
    public static class PhoneRequest extends TlObject {

        public final static int constructorId = 1166001586;

        public String phoneNumber;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phoneNumber);
        }
    }

    /**
     * Request that sends phone, code and code hash; the reply is a CodeCheckResult.
     */
    public static class PhoneCodeRequest extends TlObject {

        public final static int constructorId = 1032560812;

        public String phoneNumber;
        public String code;
        public String codeHash;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return CodeCheckResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phoneNumber);
            stream.writeString(code);
            stream.writeString(codeHash);
        }
    }

    /**
     * Request with one email; the reply is parsed as AccountPasswordResult.
     */
    public static class EmailOnlyRequest extends TlObject {

        public final static int constructorId = -457006290;

        public String email;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(email);
        }
    }

    /**
     * Email code request where the settings record is optional: bit 0 and the record both follow
     * newSetting being non-null.
     */
    public static class EmailCodeSettingsRequest extends TlObject {

        public final static int constructorId = 191611503;

        public int flags;
        public String email;
        public String code;
        public String codeHash;
        public PasswordInputSettings newSetting;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return Authorization.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags |= newSetting != null ? 1 : 0;
            stream.writeInt32(flags);
            stream.writeString(email);
            stream.writeString(code);
            stream.writeString(codeHash);
            if (newSetting != null) newSetting.serializeToStream(stream);
        }
    }


    /**
     * Password sign-in request: flags, account, password hash, type and, with bit 0, a captcha
     * token and answer.
     */
    public static class AccountPasswordRequest extends TlObject {
        public static final int constructorId = 1680660682;

        public int flags;
        public String account;
        public byte[] passwordHash;
        public org.welnovel.tgnet.TLRPC.CaptchaAnswer captcha_answer;
        public String captcha_token;
        public int type;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            // Two reply shapes are accepted: the AuthResult id goes to AuthResult.parse, every
            // other id to AccountPasswordResult.parse.
            return constructor == org.welnovel.tgnet.TLRPC.AuthResult.constructorId ? org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception) : AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0 is added when a non-empty token and an answer are both present; the block at
            // the end writes both whenever the bit is set.
            if(!TextUtils.isEmpty(captcha_token) && captcha_answer != null) {
                flags |= 0x00000001;
            }
            stream.writeInt32(flags);
            stream.writeString(account);
            // passwordHash goes out as a length-prefixed byte array.
            stream.writeByteArray(passwordHash);
            stream.writeInt32(type);
            if ((flags & 0x00000001) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.serializeToStream(stream);
            }
        }
    }

    /**
     * Request with no body; its reply is a PasswordSettings.
     */
    public static class PasswordSettingsEmpty extends TlObject {
        public static final int constructorId = -1132053247;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return PasswordSettings.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Account security settings: three booleans packed into bits 0 to 2 of flags, then an email.
     */
    public static class PasswordSettings extends TlObject {
        public static final int constructorId = 1954986006;

        public int flags;
        public boolean bindAppleId;
        public boolean bindGoogleId;
        public boolean hasLoginPassword;
        public String email;

        public static PasswordSettings parse(SerializedStream stream, int constructor, boolean exception) {
            PasswordSettings result = null;
            // Only its own id is accepted; any other id returns null without reading, whatever
            // exception says.
            switch (constructor) {
                case constructorId:
                    result = new PasswordSettings();
                    break;
            }

            if (result != null) {
                result.readParams(stream, exception);
            }

            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            bindAppleId = (flags & 0x00000001) != 0;
            bindGoogleId = (flags & 0x00000002) != 0;
            hasLoginPassword = (flags & 0x00000004) != 0;
            email = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Each boolean sets or clears its bit: bindAppleId false, bindGoogleId true and
            // hasLoginPassword true turn flags 1 into 6.
            flags = bindAppleId ? (flags | 0x00000001) : (flags & ~0x00000001);
            flags = bindGoogleId ? (flags | 0x00000002) : (flags & ~0x00000002);
            flags = hasLoginPassword ? (flags | 0x00000004) : (flags & ~0x00000004);
            stream.writeInt32(flags);
            // A null email is sent as an empty string.
            stream.writeString(email == null ? "" : email);
        }
    }

    /**
     * Binds a Google account (its sign-in ID token) to the signed-in account, or unbinds it (bind
     * false); answered with a Bool.
     */
    public static class BindGoogleTokenRequest extends TlObject {
        public static final int constructorId = 996940370;

        public String token;
        public boolean bind;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.ActionFactory.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(token);
            stream.writeBool(bind);
        }
    }

    /**
     * Request whose whole body is a PasswordInputSettings record; newSetting must be non-null.
     */
    public static class UpdatePasswordSettings extends TlObject {
        public static final int constructorId = 449354089;

        public PasswordInputSettings newSetting;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.ActionFactory.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            newSetting.serializeToStream(stream);
        }
    }

    /**
     * Three length-prefixed byte arrays after the id, in the order new salt, new hash, old hash.
     */
    public static class PasswordInputSettings extends TlObject {
        public static final int constructorId = 2030470891;

        /**
         * All three arrays start out empty, so serializeToStream always has an array to write unless a
         * caller assigns null.
         */
        public byte[] newSalt = new byte[0];
        public byte[] newPasswordHash = new byte[0];
        public byte[] oldPasswordHash = new byte[0];

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeByteArray(newSalt);
            stream.writeByteArray(newPasswordHash);
            stream.writeByteArray(oldPasswordHash);
        }
    }

    /**
     * Request that sends flags, an account and a type.
     */
    public static class GetPasswordRequest extends TlObject {
        public static final int constructorId = 1039749615;

        public int flags;
        public String account;
        public int type;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            stream.writeString(account);
            stream.writeInt32(type);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            // An account's salts (PasswordSaltInfo, asked with an account) or the signed-in user's
            // two-step password state (asked without one), which the security screens read.
            PasswordSaltInfo result = null;
            switch (constructor) {
                // A PasswordSaltInfo id is read here; every other id is handed to
                // AccountPassword.TLdeserialize, which decides what to do with unknown ids.
                case PasswordSaltInfo.constructorId:
                    result = new PasswordSaltInfo();
                    break;
                default:
                    return TLRPC.AccountPassword.TLdeserialize(stream, constructor, exception);
            }

            if (result != null) {
                result.readParams(stream, exception);
            }

            return result;
        }
    }

    /**
     * Reply with the current and new salts as byte arrays; both start as empty arrays.
     */
    public static class PasswordSaltInfo extends TlObject {
        public static final int constructorId = 1466444886;

        public byte[] currentSalt = new byte[0];
        public byte[] newSalt = new byte[0];

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            currentSalt = stream.readByteArray(exception);
            newSalt = stream.readByteArray(exception);
        }
    }

    /**
     * Update that wraps one FraudAlert.
     */
    public static class FraudAlertUpdate extends FraudAlertBase {
        public static final int constructorId = -1773362749;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The alert's own id picks its variant; with exception false an unknown id leaves
            // alert null.
            alert = FraudAlert.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // alert must be non-null.
            alert.serializeToStream(stream);
        }
    }

    /**
     * Same body as FraudAlertUpdate under a different id.
     */
    public static class FraudAlertResult extends FraudAlertBase {
        public static final int constructorId = -842269310;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            alert = FraudAlert.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            alert.serializeToStream(stream);
        }
    }

    /**
     * Shared base so both wrappers expose the same alert field.
     */
    public static class FraudAlertBase extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public FraudAlert alert;
    }

    /**
     * Request with an input peer and an id; the reply is parsed as a FraudAlert.
     */
    public static class PeerWithId extends TlObject {
        public static final int constructorId = -1542444282;

        public org.welnovel.tgnet.TLRPC.InputPeer peer;
        public int id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = org.welnovel.tgnet.TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            peer.serializeToStream(stream);
            stream.writeInt32(id);
        }

        @Override
        public FraudAlert deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return FraudAlert.parse(stream, constructor, exception);
        }
    }

    /**
     * Request with an input peer and a type; the reply is parsed as a FraudAlert.
     */
    public static class PeerWithType extends TlObject {
        public static final int constructorId = 2921311;

        public org.welnovel.tgnet.TLRPC.InputPeer peer;
        public int type;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = org.welnovel.tgnet.TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
            type = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            peer.serializeToStream(stream);
            stream.writeInt32(type);
        }

        @Override
        public FraudAlert deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return FraudAlert.parse(stream, constructor, exception);
        }
    }

    /**
     * Base of the alert variants; parse chooses FraudAlertDetails or FraudAlertEmpty from literal
     * ids that match their constructorId fields.
     */
    public static class FraudAlert extends TlObject {
        public int flag;
        public org.welnovel.tgnet.TLRPC.Peer peer;
        public int id;
        public int type;
        public boolean closed = false;
        public String message;

        public static FraudAlert parse(SerializedStream stream, int constructor, boolean exception) {
            FraudAlert result = null;
            // The case literals duplicate the subclasses' constructorId values and must be changed
            // together.
            switch (constructor) {
                case -875232855:
                    result = new FraudAlertDetails();
                    break;
                case 1607789063:
                    result = new FraudAlertEmpty();
                    break;
            }

            // An unknown id throws when exception is true, otherwise null is returned.
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in FraudAlert", constructor));
            }

            if (result != null) {
                result.readParams(stream, exception);
            }

            return result;
        }

        /**
         * Text form for logs, listing every field.
         */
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

    /**
     * Alert variant with no body; its fields keep their defaults, closed false.
     */
    public static class FraudAlertEmpty extends FraudAlert {
        public static final int constructorId = 1607789063;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Alert with flags, a peer, an id, a type and a message; closed is bit 0 of flags.
     */
    public static class FraudAlertDetails extends FraudAlert {
        public static final int constructorId = -875232855;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flag = stream.readInt32(exception);
            peer = org.welnovel.tgnet.TLRPC.Peer.parse(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
            type = stream.readInt32(exception);
            message = stream.readString(exception);
            // closed is derived after the message is read and takes no bytes of its own.
            closed = (flag & 1) != 0;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0 is set before every write, so a record written here reads back with closed
            // true, whatever closed held.
            flag |= 1;
            stream.writeInt32(flag);
            peer.serializeToStream(stream);
            stream.writeInt32(id);
            stream.writeInt32(type);
            stream.writeString(message);
        }
    }

    /**
     * Reply holding one int count of authorizations.
     */
    public static class AuthorizationsCount extends TlObject {
        public static int constructorId = -1739511603;

        public int number;

        public static AuthorizationsCount parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructorId != constructor) {
                if (exception)
                    throw new RuntimeException(String.format("can't parse magic %x in PT_account_authorizationsNum", constructor));
                return null;
            }
            AuthorizationsCount result = new AuthorizationsCount();
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            number = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(number);
        }
    }

    /**
     * Request with no body whose reply is an AuthorizationsCount.
     */
    public static class GetAuthorizationsCount extends TlObject {
        /**
         * Also a non-final static. serializeToStream sends whatever value the field holds when it runs.
         */
        public static int constructorId = 365360673;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AuthorizationsCount.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Participants list that extends the base participants record with a trailing vector of
     * ChannelParticipant.
     */
    public static class ParticipantsVector extends org.welnovel.tgnet.TLRPC.ParticipantsBase {
        public static final int constructorId = -1861264507;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The base type's fields come first. The participant vector follows them in both
            // readParams and serializeToStream.
            super.readParams(stream, exception);

            int magic = stream.readInt32(exception);
            // 481674261 is the vector marker this type expects. The same literal is written in
            // serializeToStream, so the two must stay equal.
            if (magic != 481674261) {
                if (exception)
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                return;
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                org.welnovel.tgnet.TLRPC.ChannelParticipant object = org.welnovel.tgnet.TLRPC.ChannelParticipant.parse(stream, stream.readInt32(exception), exception);
                // A participant that fails to parse stops the loop, keeping the entries read
                // before it.
                if (object == null) {
                    return;
                }
                participants.add(object);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            super.serializeToStream(stream);
            stream.writeInt32(481674261);
            int count = participants.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                participants.get(a).serializeToStream(stream);
            }
        }
    }

    /**
     * Request with one token; the reply is an AuthResult.
     */
    public static class TokenRequest extends TlObject {
        public static final int constructorId = -90317575;

        public String token;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(token);
        }

        @Override
        public org.welnovel.tgnet.TLRPC.AuthResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }
    }

    /**
     * Registration by email: email, code hash, code, both names and account settings; the reply is
     * an AuthResult.
     */
    public static class EmailSetupRequest extends TlObject {
        /**
         * Non-final static, used as-is by serializeToStream.
         */
        public static int constructorId = 309120757;

        public String email;
        public String email_code_hash;
        public String email_code;
        /**
         * The names and settings have defaults, so serializeToStream has something to write for them when
         * the caller leaves them unset.
         */
        public String first_name = "";
        public String last_name = "";
        public org.welnovel.tgnet.TLRPC.AccountSettings new_settings = new org.welnovel.tgnet.TLRPC.AccountSettings();

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(email);
            stream.writeString(email_code_hash);
            stream.writeString(email_code);
            stream.writeString(first_name);
            stream.writeString(last_name);
            // new_settings writes its own id and body; the default instance goes out when the
            // caller leaves it unchanged.
            new_settings.serializeToStream(stream);
        }
    }

    /**
     * Registration by phone: phone number, captcha, captcha hash and both names as five strings;
     * the reply is an AuthResult.
     */
    public static class PhoneRegisterRequest extends TlObject {
        public static int constructorId = 453408309;

        public String phone_number;
        public String captcha;
        public String captcha_hash;
        public String first_name;
        public String last_name;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phone_number);
            stream.writeString(captcha);
            stream.writeString(captcha_hash);
            stream.writeString(first_name);
            stream.writeString(last_name);
        }
    }


    /**
     * Same as PhoneRegisterRequest without the names.
     */
    public static class PhoneCodeRequest2 extends TlObject {
        public static int constructorId = -1126886014;

        public String phone_number;
        public String captcha;
        public String captcha_hash;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phone_number);
            stream.writeString(captcha);
            stream.writeString(captcha_hash);
        }
    }

    /**
     * Update that describes a history clear: flags, a minimum id, optional include and exclude
     * peer vectors (bits 1 and 2), then pts and pts_count.
     */
    public static class ClearHistoryUpdate extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public static final int constructorId = -979683097;

        public boolean just_clear_message;
        public ArrayList<org.welnovel.tgnet.TLRPC.Peer> include_peers = new ArrayList<>();
        public ArrayList<org.welnovel.tgnet.TLRPC.Peer> exclude_peers = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // Bit 0 carries just_clear_message and has no payload.
            just_clear_message = (flags & 1) != 0;
            available_min_id = stream.readInt32(exception);

            if ((flags & 2) != 0) {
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
                    // A peer that fails to parse stops the whole readParams. pts and pts_count are
                    // then not read.
                    if (object == null) {
                        return;
                    }
                    include_peers.add(object);
                }
            }
            // The exclude vector comes after the include vector; with bit 1 clear and bit 2 set
            // only the exclude vector is on the wire.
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

            // pts and pts_count end the body after both optional vectors.
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags = just_clear_message ? (flags | 1) : (flags &~ 1);
            // Bits 1 and 2 follow whether each list is non-empty, so an empty list is left off the
            // wire and reads back as an empty list: one include peer and no excluded ones gives
            // bit 1 set, bit 2 cleared.
            flags = (include_peers != null && !include_peers.isEmpty()) ? (flags | 2) : (flags &~ 2);
            flags = (exclude_peers != null && !exclude_peers.isEmpty()) ? (flags | 4) : (flags &~ 4);
            stream.writeInt32(flags);
            stream.writeInt32(available_min_id);

            if ((flags & 2) != 0) {
                stream.writeInt32(481674261);
                int count = include_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    include_peers.get(a).serializeToStream(stream);
                }
            }
            if ((flags & 4) != 0) {
                stream.writeInt32(481674261);
                int count = exclude_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    exclude_peers.get(a).serializeToStream(stream);
                }
            }

            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
        }
    }

    /**
     * Request form of the same selection: flags, optional include and exclude input-peer vectors,
     * then max_id; the reply is a ReadHistoryResult.
     */
    public static class ReadHistoryRequest extends TlObject {
        public static final int constructorId = 1730634525;

        public int flags;
        public boolean just_clear_message;
        /**
         * Both lists start null; null and empty are both treated as absent when writing.
         */
        public ArrayList<org.welnovel.tgnet.TLRPC.InputPeer> include_peers;
        public ArrayList<org.welnovel.tgnet.TLRPC.InputPeer> exclude_peers;
        public int max_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return org.welnovel.tgnet.TLRPC.ReadHistoryResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags = just_clear_message ? (flags | 1) : (flags &~ 1);
            flags = ((include_peers != null && !include_peers.isEmpty())) ? (flags | 2) : (flags &~ 2);
            flags = ((exclude_peers != null && !exclude_peers.isEmpty())) ? (flags | 4) : (flags &~ 4);
            stream.writeInt32(flags);
            if ((flags & 2) != 0) {
                stream.writeInt32(481674261);
                int count = include_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    include_peers.get(a).serializeToStream(stream);
                }
            }
            if ((flags & 4) != 0) {
                stream.writeInt32(481674261);
                int count = exclude_peers.size();
                stream.writeInt32(count);
                for (int a = 0; a < count; a++) {
                    exclude_peers.get(a).serializeToStream(stream);
                }
            }
            // max_id ends the body after the optional vectors.
            stream.writeInt32(max_id);
        }
    }

    /**
     * Update that holds a vector of peers.
     */
    public static class PeersList extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public static final int constructorId = -937030003;

        public ArrayList<org.welnovel.tgnet.TLRPC.Peer> peers = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            if (magic != org.welnovel.tgnet.TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            peers = new ArrayList<>();
            int count = stream.readInt32(exception);
            for (int i = 0; i < count; i++) {
                // With exception false an unknown peer is added as null rather than stopping the
                // loop.
                peers.add(org.welnovel.tgnet.TLRPC.Peer.parse(stream, stream.readInt32(exception), exception));
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // The type id goes first and then the vector marker. readParams expects only the marker,
            // because the type id is read by the caller.
            stream.writeInt32(org.welnovel.tgnet.TLRPC.ObjectVector.constructorId);
            int count = peers.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                peers.get(i).serializeToStream(stream);
            }
        }
    }

    /**
     * Request that sends a key string and the last channel id; the reply is a TL_channelKeyResult.
     */
    public static class ChannelKeyRequest extends TlObject {
        public static final int constructorId = 1303705072;

        public String key;
        public int lastChannelId;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The key comes before lastChannelId, the same order serializeToStream uses after the
            // constructor id.
            key = stream.readString(exception);
            lastChannelId = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(key);
            stream.writeInt32(lastChannelId);
        }

        @Override
        public org.welnovel.tgnet.TLRPC.TL_channelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception){
            return org.welnovel.tgnet.TLRPC.TL_channelKeyResult.parse(stream, constructor, exception);
        }
    }

    /**
     * Update that holds a vector of ChannelPeer entries.
     */
    public static class PeerEntriesList extends org.welnovel.tgnet.TLRPC.UpdateBase {
        public static final int constructorId = 1590303774;

        public ArrayList<ChannelPeer> peers = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            if (magic != org.welnovel.tgnet.TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            peers = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each entry's own constructor id is read and passed to ChannelPeer.deserialize.
                peers.add(ChannelPeer.deserialize(stream, stream.readInt32(exception), exception));
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // This mirrors readParams: type id, vector marker, count, then each entry with its own
            // id.
            stream.writeInt32(org.welnovel.tgnet.TLRPC.ObjectVector.constructorId);
            int count = peers.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                peers.get(i).serializeToStream(stream);
            }
        }
    }


	/**
	 * Each readParams in this file expects the caller to have already read the constructor id,
	 * while each serializeToStream writes it first. The field order in readParams must match serializeToStream
	 * exactly.
	 */
	public static class ChannelPeer extends TlObject {
		public static final int CONSTRUCTOR_ID = 178827031;
		public TLRPC.Peer peer;// Peer
		public String about;// String
		// Int
		public ArrayList<Integer> tags = new ArrayList<>();
		public double recommendScore;// Double

		public static ChannelPeer deserialize(SerializedStream stream, int constructor, boolean exception) {
			if (constructor != CONSTRUCTOR_ID) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in PT_peerExtraInfo", constructor));
				} else {
					return null;
				}
			}
			ChannelPeer peerExtraInfo = new ChannelPeer();
			peerExtraInfo.readParams(stream, exception);
			return peerExtraInfo;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			// The peer comes first, read through its own id.
			peer = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
			about = stream.readString(exception);
			int magic = stream.readInt32(exception);
			// The tags list is framed by a magic value and a count that must match what serializeToStream
			// emits.
			if (magic != TLRPC.ObjectVector.CONSTRUCTOR_ID) {
				if (exception) {
					throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
				} else {
					return;
				}
			}
			tags = new ArrayList<>();
			int count = stream.readInt32(exception);
			// The loop body is empty; VectorReader.readInt32Into advances the index, so count ints
			// are read into tags.
			for (int a = 0; a < count; a = VectorReader.readInt32Into(stream, exception, tags, a, 1)) {
			}
			// recommendScore is read as a double after the tags; with a wrong marker and exception
			// false it is not read at all.
			recommendScore = stream.readDouble(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			// peer must be non-null.
			peer.serializeToStream(stream);
			stream.writeString(about);
			int size = tags.size();
			stream.writeInt32(TLRPC.ObjectVector.CONSTRUCTOR_ID);
			stream.writeInt32(size);
			for (int a = 0; a < size; a = VectorWriter.writeIntAndAdvance(tags.get(a), stream, a, 1)) {
			}
			stream.writeDouble(recommendScore);
		}

	}

	/**
	 * Request that sends the last channel id; the reply is a ChannelKeyResult. readParams can also
	 * read the id back.
	 */
	public static class LastChannelInfo extends TlObject {
		public static final int CONSTRUCTOR_ID = 1139905021;
		public int lastChannelId = 0;

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			lastChannelId = stream.readInt32(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(lastChannelId);
		}

		@Override
		public TLRPC.ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}
	}

	/**
	 * Session record: flags holding three booleans, a 64-bit hash, device and app fields, two
	 * dates, then ip, country and region strings.
	 */
	public static class Authorization extends TlObject {
		public static final int CONSTRUCTOR_ID = -1392388579;
		public boolean current;// bit 0 of flags
		public boolean official_app;// bit 1 of flags
		public boolean password_pending;// bit 2 of flags
		public int flags;
		public long hash;
		public String device_model;
		public String platform;
		public String system_version;
		public int api_id;
		public String app_name;
		public String app_version;
		public int date_created;
		public int date_active;
		public String ip;
		public String country;
		public String region;

		public static Authorization deserialize(SerializedStream stream, int constructor, boolean exception) {
			if (CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in PT_Authorization", constructor));
				} else {
					return null;
				}
			}
			Authorization authorization = new Authorization();
			authorization.readParams(stream, exception);
			return authorization;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			// The three booleans are derived from bits 0 to 2 on read and take no bytes of their
			// own.
			current = (flags & 1) != 0;
			official_app = (flags & 2) != 0;
			password_pending = (flags & 4) != 0;
			hash = stream.readInt64(exception);
			device_model = stream.readString(exception);
			platform = stream.readString(exception);
			system_version = stream.readString(exception);
			api_id = stream.readInt32(exception);
			app_name = stream.readString(exception);
			app_version = stream.readString(exception);
			date_created = stream.readInt32(exception);
			date_active = stream.readInt32(exception);
			ip = stream.readString(exception);
			country = stream.readString(exception);
			region = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			// flags is written as stored; the booleans are not folded back, so setting one alone
			// does not change the output.
			stream.writeInt32(flags);
			stream.writeInt64(hash);
			stream.writeString(device_model);
			stream.writeString(platform);
			stream.writeString(system_version);
			stream.writeInt32(api_id);
			stream.writeString(app_name);
			stream.writeString(app_version);
			stream.writeInt32(date_created);
			stream.writeInt32(date_active);
			stream.writeString(ip);
			stream.writeString(country);
			stream.writeString(region);
		}

	}

	/**
	 * Request that sends a token byte array; the reply is an Authorization.
	 */
	public static class SessionToken extends TlObject {
		public static final int CONSTRUCTOR_ID = -392909491;
		public byte[] token;// Bytes

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return Authorization.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeByteArray(token);
		}

	}

	/**
	 * Request that sends a device token byte array; the reply goes through ActionFactory.
	 */
	public static class DeviceToken extends TlObject {
		public static final int CONSTRUCTOR_ID = 48314173;
		public byte[] token;// Bytes, deviceToken

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeByteArray(token);
		}

	}

	/**
	 * Contact-id variant with a from id followed by a nested answer record.
	 */
	public static class TransferFromPeer extends TLRPC.ContactIdBase {
		public static final int CONSTRUCTOR_ID = 266989197;
		public int from_id;// from_id
		public TLRPC.CaptchaAnswer transfer;// transfer

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			// The order here (from_id, then the transfer with its own constructor id) must mirror
			// serializeToStream.
			from_id = stream.readInt32(exception);
			transfer = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(from_id);
			transfer.serializeToStream(stream);
		}

	}

	/**
	 * Participant variant carrying channel id, user id and nickname, with no flags word.
	 */
	public static class ChannelParticipantNick extends TLRPC.ChannelParticipant {
		public static final int CONSTRUCTOR_ID = 1469066442;
		public int channel_id;// channel_id

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			channel_id = stream.readInt32(exception);
			user_id = stream.readInt32(exception);
			nick_name = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(channel_id);
			stream.writeInt32(user_id);
			stream.writeString(nick_name);
		}

	}

	/**
	 * Request with one folder id; the reply is a ChannelKeyResult.
	 */
	public static class FolderRef extends TlObject {
		public static int CONSTRUCTOR_ID = 472471681;
		public int folder_id;// folder_id

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(folder_id);
		}

	}

	/**
	 * Request that sends a vector of InputFolderPeer entries.
	 */
	public static class InputFolderPeers extends TlObject {
		public static int CONSTRUCTOR_ID = 1749536939;
		public ArrayList<InputFolderPeer> folder_peers = new ArrayList<>();

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(ApiTypes.InputFolderPeers.CONSTRUCTOR_ID);
			stream.writeInt32(481674261);
			// An empty list sends the marker and count 0.
			int size = folder_peers.size();
			stream.writeInt32(size);
			for (int a = 0; a < size; a++) {
				folder_peers.get(a).serializeToStream(stream);
			}
		}

	}

	/**
	 * Pair of an input peer and a folder id, with its own id.
	 */
	public static class InputFolderPeer extends TlObject {
		public static int CONSTRUCTOR_ID = -70073706;
		public TLRPC.InputPeer peer;// peer
		public int folder_id;// folder_id

		public static InputFolderPeer deserialize(SerializedStream stream, int constructor, boolean exception) {
			if (InputFolderPeer.CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in TL_inputFolderPeer", constructor));
				} else {
					return null;
				}
			}
			InputFolderPeer inputFolderPeer = new InputFolderPeer();
			inputFolderPeer.readParams(stream, exception);
			return inputFolderPeer;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			peer = TLRPC.InputPeer.deserialize(stream, stream.readInt32(exception), exception);
			folder_id = stream.readInt32(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(InputFolderPeer.CONSTRUCTOR_ID);
			peer.serializeToStream(stream);
			stream.writeInt32(folder_id);
		}

	}

	/**
	 * Update with a channel id and a vector of participants.
	 */
	public static class ChannelParticipants extends TLRPC.UpdateBase {
		public static final int CONSTRUCTOR_ID = -1461288569;
		public ArrayList<TLRPC.ChannelParticipant> participants = new ArrayList<>();

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			// channel_id is an inherited field and is read before the vector.
			channel_id = stream.readInt32(exception);
			int magic = stream.readInt32(exception);
			if (magic != TLRPC.ObjectVector.CONSTRUCTOR_ID) {
				if (exception) {
					throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
				} else {
					return;
				}
			}
			int count = stream.readInt32(exception);
			for (int a = 0; a < count; a++) {
				TLRPC.ChannelParticipant object = TLRPC.ChannelParticipant.deserialize(stream, stream.readInt32(exception), exception);
				// A participant that fails to parse ends the loop, keeping earlier ones.
				if (object == null) {
					return;
				}
				participants.add(object);
			}
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(channel_id);
			stream.writeInt32(TLRPC.ObjectVector.CONSTRUCTOR_ID);
			int size = participants.size();
			stream.writeInt32(size);
			for (int a = 0; a < size; a++) {
				participants.get(a).serializeToStream(stream);
			}
		}
	}

	
	/**
	 * Channel statistics reply: counts, a ratio string, an average age and two more counts, all
	 * fixed; there is no serializeToStream here.
	 */
	public static class ChannelExpansion extends TlObject {
		public static int CONSTRUCTOR_ID = 637701331;
		public int participants_count;// participants_count
		public int admins_count;// admins_count
		public int male_count;// male_count
		public int female_count;// female_count
		public String male_female_ratio;// male_female_ratio
		public int average_age;// average_age
		public int message_count;// message_count
		public int user_count;// user_count

		public static ChannelExpansion deserialize(SerializedStream stream, int constructor, boolean exception) {
			if (CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in PT_channel_ChannelExpansion", constructor));
				} else {
					return null;
				}
			}
			ChannelExpansion channelExpansion = new ChannelExpansion();
			channelExpansion.readParams(stream, exception);
			return channelExpansion;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			participants_count = stream.readInt32(exception);
			admins_count = stream.readInt32(exception);
			male_count = stream.readInt32(exception);
			female_count = stream.readInt32(exception);
			male_female_ratio = stream.readString(exception);
			average_age = stream.readInt32(exception);
			message_count = stream.readInt32(exception);
			user_count = stream.readInt32(exception);
		}

	}
	
	
	/**
	 * Request with one channel; its reply is a ChannelExpansion.
	 */
	public static class GetChannelExpansion extends TlObject {
		public static int CONSTRUCTOR_ID = -1869990857;
		public TLRPC.Channel inputChannel;// channel

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return ChannelExpansion.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			inputChannel.serializeToStream(stream);
		}

	}
	
	
	/**
	 * Request with channel, user and nickname, all required.
	 */
	public static class SetChannelNick extends TlObject {
		public static int CONSTRUCTOR_ID = 895871631;
		public TLRPC.Channel inputChannel;// channel_id
		public TLRPC.InputUser inputUser;// user_id
		public String nick_name;// nick_name

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			inputChannel.serializeToStream(stream);
			inputUser.serializeToStream(stream);
			stream.writeString(nick_name);
		}

	}

	/**
	 * Update with a vector of FolderPeer entries followed by pts and pts_count.
	 */
	public static class FolderPeersDifference extends TLRPC.UpdateBase {
		public static int CONSTRUCTOR_ID = 422972864;
		public ArrayList<FolderPeer> folder_peers = new ArrayList<>();
		public int pts;// pts
		public int pts_count;// pts_count

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			int magic = stream.readInt32(exception);
			// This literal must match the one serializeToStream writes at the head of the list; both sides
			// use the same value.
			if (magic != 481674261) {
				if (exception) {
					throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
				} else {
					return;
				}
			}
			int count = stream.readInt32(exception);
			for (int a = 0; a < count; a++) {
				FolderPeer object = FolderPeer.deserialize(stream, stream.readInt32(exception), exception);
				// A null entry stops the read before pts and pts_count, which then keep their old
				// values.
				if (object == null) {
					return;
				}
				folder_peers.add(object);
			}
			pts = stream.readInt32(exception);
			pts_count = stream.readInt32(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(FolderPeersDifference.CONSTRUCTOR_ID);
			stream.writeInt32(481674261);
			int size = folder_peers.size();
			stream.writeInt32(size);
			for (int a = 0; a < size; a++) {
				folder_peers.get(a).serializeToStream(stream);
			}
			stream.writeInt32(pts);
			stream.writeInt32(pts_count);
		}

	}

	/**
	 * Pair of a peer and a folder id, with its own id.
	 */
	public static class FolderPeer extends TlObject {
		public static int CONSTRUCTOR_ID = -373643672;
		public TLRPC.Peer peer;// peer
		public int folder_id;// folder_id

		public static FolderPeer deserialize(SerializedStream stream, int constructor, boolean exception) {
			if (CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in TL_folderPeer", constructor));
				} else {
					return null;
				}
			}
			FolderPeer folderPeer = new FolderPeer();
			folderPeer.readParams(stream, exception);
			return folderPeer;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			peer = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
			folder_id = stream.readInt32(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			peer.serializeToStream(stream);
			stream.writeInt32(folder_id);
		}

	}

	/**
	 * Request with a channel and an enabled record, both written through their own
	 * serializeToStream.
	 */
	public static class ToggleChannelFlag extends TlObject {
		public static int CONSTRUCTOR_ID = 2122007813;
		public TLRPC.Channel inputChannel;// channel_id
		public TLRPC.ActionFactory enabled;// enabled

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			inputChannel.serializeToStream(stream);
			enabled.serializeToStream(stream);
		}

	}

	/**
	 * Request with one chat photo input.
	 */
	public static class ChatPhotoRef extends TlObject {
		public static int CONSTRUCTOR_ID = 2079912045;
		public TLRPC.InputChatPhoto photo;// photo

		@Override
		public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			photo.serializeToStream(stream);
		}

	}

	



	/**
	 * Update whose body is one nested answer record. The same id value is also used by
	 * SendRedPacketResult and UpdateGetRpmV2.
	 */
	public static class PtUpdateRpm extends TLRPC.UpdateBase {

		public static int CONSTRUCTOR_ID = 1898710832;

		public TLRPC.CaptchaAnswer data;

		public static PtUpdateRpm parse(SerializedStream stream, int constructor, boolean exception) {
			if (CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in PT_UpdateRpm", constructor));
				}
				return null;
			}
			PtUpdateRpm response = new PtUpdateRpm();
			response.readParams(stream, exception);
			return response;
		}

        @Override
		public void readParams(SerializedStream stream, boolean exception) {
			// The nested record's id is read first, then passed to CaptchaAnswer.parse.
			int constructor = stream.readInt32(exception);
			data = TLRPC.CaptchaAnswer.parse(stream, constructor, exception);
		}

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			data.serializeToStream(stream);
		}

	}

	/**
	 * Request that sends one InputSmsType; the reply is an AccountSentCode.
	 */
	public static class SmsTypeHolder extends TlObject {
		public static int constructorId = 319797442;
		public InputSmsType id;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return AccountSentCode.parse(s, constructor, exception);
        }

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			id.serializeToStream(stream);
		}

	}

	/**
	 * Reply with flags and two strings.
	 */
	public static class HostConfig extends TlObject {

		public static int constructorId = -934345882;
		public int flags;
		public String official_host;
		public String qa_url;

        /**
         * parse does not check the constructor argument; it reads a HostConfig body for any id.
         */
        public static HostConfig parse(SerializedStream stream, int constructor, boolean exception) {
            HostConfig response = new HostConfig();
			response.readParams(stream, exception);
			return response;
		}

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            official_host = stream.readString(exception);
            qa_url = stream.readString(exception);
        }

    }

	/**
	 * Request with no body; its reply is a HostConfig.
	 */
	public static class GetHostConfig extends TlObject {
		public static int constructorId = 9665792;


        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return HostConfig.parse(s, constructor, exception);
        }

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}

	}

	/**
	 * Reply that wraps one nested answer record.
	 */
	public static class JsonUrls extends TlObject {

		public static int constructorId = 1254655791;
		public TLRPC.CaptchaAnswer json_urls;

        /**
         * As with HostConfig.parse, the id is not checked before reading.
         */
        public static JsonUrls parse(SerializedStream stream, int constructor, boolean exception) {
            JsonUrls response = new JsonUrls();
			response.readParams(stream, exception);
			return response;
		}

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            json_urls = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

    }

	/**
	 * Request with no body; its reply is a JsonUrls.
	 */
	public static class GetJsonUrls extends TlObject {
		public static int constructorId = 219915799;


        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return JsonUrls.parse(s, constructor, exception);
        }

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}

	}

	/**
	 * Reply holding a vector of UserGuidanceInfo.
	 */
	public static class UserGuidanceList extends TlObject {

		public static int constructorId = 1222549526;
		public ArrayList<UserGuidanceInfo> guidInfos;

        public static UserGuidanceList parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_UserGuidanceRes", constructor));
                } else {
                    throw new NullPointerException();
                }
            }
            UserGuidanceList response = new UserGuidanceList();
            response.readParams(stream, exception);
            return response;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                throw new RuntimeException(String.format("can't parse magic %x in Vector", constructorId));
            }
            int count = stream.readInt32(exception);
            guidInfos = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each entry is parsed through UserGuidanceInfo.parse with its own id.
                guidInfos.add(UserGuidanceInfo.parse(stream, stream.readInt32(exception), exception));
            }
        }
    }

	/**
	 * Request with no body; its reply is a UserGuidanceList.
	 */
	public static class GetUserGuidance extends TlObject {
		public static int constructorId = -801494995;


        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return UserGuidanceList.parse(s, constructor, exception);
        }

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}

	}

	/**
	 * Request with a guidance type; the reply goes through ActionFactory.
	 */
	public static class UserGuidanceRequest extends TlObject {

		public static int constructorId = 662979012;
		public int guidanceType;


        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ActionFactory.parse(s, constructor, exception);
        }

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(guidanceType);
		}

	}

	/**
	 * Request with an app version string; the reply goes through ActionFactory.
	 */
	public static class AppVersionRequest extends TlObject {
		public static int constructorId = 1042808021;
		public String app_version;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ActionFactory.parse(s, constructor, exception);
        }

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeString(app_version);
		}

	}

	/**
	 * Reply with a flags word whose bits switch features off: each boolean is true when its bit is
	 * clear.
	 */
	public static class AppChannelConfig extends TlObject {
		public static int constructorId = -879873680;
		public int flags;
		public boolean hasDigitalWallet;
		public boolean hasRedpacket;
		/** Red packets in coins (password pay), and those in channels; then the same in money (v2). */
		public boolean rpmEnabled, chanRpmEnabled, rpmEnabledV2, chanRpmEnabledV2;

        public static AppChannelConfig parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructor != constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_AppChannelConfig", constructor));
                }
                return null;
            }
            AppChannelConfig channelConfig = new AppChannelConfig();
            channelConfig.readParams(stream, exception);
            return channelConfig;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // flags 5 (bits 0 and 2) gives hasDigitalWallet false, hasRedpacket true, rpmEnabled
            // false and the other three true; flags 0 turns all six on.
            hasDigitalWallet = (flags & 1) == 0;
            hasRedpacket = (flags & 2) == 0;
            rpmEnabled = (flags & 4) == 0;
            chanRpmEnabled = (flags & 8) == 0;
            rpmEnabledV2 = (flags & 16) == 0;
            chanRpmEnabledV2 = (flags & 32) == 0;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // flags is written as stored; the booleans are not folded back.
            stream.writeInt32(flags);
        }
    }

	/**
	 * Marker type that is only an id; SaltResponse returns a new instance when this id arrives.
	 */
	public static class EmptyResult extends TlObject {
		public final static int constructorId = 950122606;
	}

	/**
	 * Request with platform, version and channel; the reply is an AppChannelConfig.
	 */
	public static class ClientInfo extends TlObject {

		public static int constructorId = -430308584;
		/**
		 * platform is private and set to 1 in the class; it is the first field after the id.
		 */
		private int platform = 1;
		public String version;
		public String channel;


        @Override
        public AppChannelConfig deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return AppChannelConfig.parse(s, constructor, exception);
        }

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(platform);
			stream.writeString(version);
			stream.writeString(channel);
		}
	}

	/**
	 * Request that sends a salt string; only the EmptyResult id is accepted as its reply.
	 */
	public static class SaltResponse extends TlObject {
		public final static int constructorId = -1822398788;
		public String salt;

        @Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeString(salt);
		}

		@Override
		public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
			// Any other reply id returns null without throwing, whatever exception says.
			if (EmptyResult.constructorId == constructor) {
				return new EmptyResult();
			}
			return null;
		}
	}

    /**
     * Empty base for the actions that ActionWrapper can carry.
     */
    public static class PeerAction extends TlObject {

	}

    /**
     * Action that sends a vector of message ids.
     */
    public static class MessageIdList extends PeerAction {

        public static int constructorId = -1913420369;
        public ArrayList<Integer> id;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // A null list writes nothing after the id, not even the marker.
            if (id != null) {
                stream.writeInt32(481674261);
                stream.writeInt32(id.size());
                // each call writes one element and yields the index to continue from
                for (int i = 0; i < id.size(); i = VectorWriter.writeIntAndAdvance(id.get(i), stream, i, 1)) {
                }
            }
        }
    }

    /**
     * Action that sends one max id.
     */
    public static class ReadMaxId extends PeerAction {

        public static int constructorId = -2048188504;
        public int maxId;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(maxId);
        }
    }

    /**
     * Request that wraps one PeerAction; action must be non-null.
     */
    public static class ActionWrapper extends TlObject {
        public static int constructorId = -775715280;

        public PeerAction action;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ActionFactory.parse(s, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            action.serializeToStream(stream);
        }
    }


    /**
     * Message media made of one nested answer record.
     */
    public static class DataPayload extends TLRPC.MessageMedia {
		public static int constructorId = -791390251;
		public TLRPC.CaptchaAnswer data;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serializeToStream(stream);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

    }

    /**
     * Request that wraps one nested answer; the reply is a ChannelKeyResult.
     */
    public static class PayloadWrapper extends TlObject {
        public static int constructorId = 2073034004;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ChannelKeyResult.parse(s, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serializeToStream(stream);
        }

    }

	/**
	 * Message media with flags, a type when bit 0 is set, then a nested answer.
	 */
	public static class OptionalTypedPayload extends TLRPC.MessageMedia {
		public static int constructorId = 1019064774;
		public int flags;
		public int type;
		public TLRPC.CaptchaAnswer data;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                stream.writeInt32(type);
            }
            data.serializeToStream(stream);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
				type = stream.readInt32(exception);
			}
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }
    }

	/**
	 * Request with flags, type and data; unlike OptionalTypedPayload, type is written on every
	 * call.
	 */
	public static class PayloadWithType extends TlObject {
		public static int constructorId = -1052179353;
		public int flags;
		public int type;
		public TLRPC.CaptchaAnswer data;

		@Override
		public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.parse(s, constructor, exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
			stream.writeInt32(type);
			data.serializeToStream(stream);

		}

	}


	/**
	 * Record wrapping one nested answer; used as a request, its reply is parsed as a PtUpdateRpm.
	 */
	public static class OtherDataResponse extends TlObject {

        public static int constructorId = -1922682616;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
			return PtUpdateRpm.parse(s, constructor, exception);
		}

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serializeToStream(stream);
        }

    }


	/**
	 * Same body and reply rule as OtherDataResponse, under another id.
	 */
	public static class DataResponse extends TlObject {

        public static int constructorId = 357696137;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
			return PtUpdateRpm.parse(s, constructor, exception);
		}

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serializeToStream(stream);
        }
    }

	/**
	 * Media for a moment post: flags, text, an optional photo vector (bit 0), sender, date and a
	 * JSON payload turned into a Moment.
	 */
	public static class MomentMessage extends TLRPC.MessageMedia {

		public static int constructorId = 319259680;
		public int flags;
		public String text;
        public ArrayList<TLRPC.Photo> photos;
        public int from_id;
        public int date;
		public TLRPC.CaptchaAnswer data;
        public int type;
        public String dateString;
		public Moment moment;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // type becomes the lowest set bit among 1 to 6, or stays 0 when none is set: flags 10
            // (bits 1 and 3) gives 1, flags 1 gives 0.
            for (int i = 1; i <= 6; i++) {
                if ((flags & (1 << i)) != 0) {
                    type = i;
                    break;
                }
            }
            text = stream.readString(exception);
            if ((flags & 1) != 0) {
                int magic = stream.readInt32(exception);
                if (magic != TLRPC.ObjectVector.constructorId) {
                    throw new RuntimeException(String.format("can't parse magic %x in Vector", constructorId));
                }
                int count = stream.readInt32(exception);
                // photos is created only when bit 0 is set, and entries are appended to it, so it
                // stays null otherwise.
                if (photos == null) {
                    photos = new ArrayList<>();
                }
                for (int i = 0; i < count; i++) {
					TLRPC.Photo photo = TLRPC.Photo.parse(stream, stream.readInt32(exception), exception);
                    photos.add(photo);
                }
            }
            from_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
			data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
			// The JSON is parsed only when the payload has text; a parse error is printed and
			// leaves moment and dateString unset.
			if (data != null && !TextUtils.isEmpty(data.data)) {
				try {
					moment = new Gson().fromJson(data.data, Moment.class);
					// postTime is treated as seconds and multiplied by 1000 for the formatter,
					// which shows month, day, hour and minute in the default locale.
					dateString = new SimpleDateFormat("MM-dd HH:mm").format(moment.getPostTime() * 1000L);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
			stream.writeString(text);
            if ((flags & 1) != 0 && photos != null) {
                stream.writeInt32(TLRPC.ObjectVector.constructorId);
                stream.writeInt32(photos.size());
                for (int i=0; i<photos.size(); i++) {
                    photos.get(i).serializeToStream(stream);
                }
            }
            stream.writeInt32(from_id);
            stream.writeInt32(date);
            // data must be non-null, since it ends the body unconditionally.
            data.serializeToStream(stream);
        }
    }

    /**
     * Contact-id variant with an owner and a target user id.
     */
    public static class UserPair extends TLRPC.ContactIdBase {
        public static int constructorId = -772936559;
        public int owner;
        public int to_user;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            owner = stream.readInt32(exception);
            to_user = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(owner);
            stream.writeInt32(to_user);
        }

    }

    /**
     * Request with a source string; the reply goes through MessageBase.parse.
     */
    public static class SourceMessage extends TlObject {
        public static int constructorId = 1378703997;
        public String source;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.MessageBase.parse(s, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(source);
        }

    }

    /**
     * Request with channel, user, password hash and email code, all required.
     */
    public static class AccountAuthInput extends TlObject{
        public static int constructorId = 865862792;
        public TLRPC.Channel channel;
        public TLRPC.InputUser user_id;
        public byte[] password_hash;
        public String email_code;

        @Override
        public TlObject deserializeResponse(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ChannelKeyResult.parse(s, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            channel.serializeToStream(stream);
            user_id.serializeToStream(stream);
            stream.writeByteArray(password_hash);
            stream.writeString(email_code);
        }

    }

    /**
     * Message variant shown as a popup: flags, id, version, text, an entity vector, an optional
     * document (bit 1) and an optional url (bit 2).
     */
    public static class PopupMessage extends TLRPC.MessageBase {

		public static int constructorId = 497489295;
		public int flags;
		public boolean popup;
		public int id;
		public String version;
		public String text;
		public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
		public TLRPC.Document document;
		public String url;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            flags = stream.readInt32(exception);
            popup = (flags & 1) != 0;

            id = stream.readInt32(exception);
            version = stream.readString(exception);
            text = stream.readString(exception);
            int magic = stream.readInt32(exception);
            // The entity vector is always on the wire, even when it is empty.
            if (magic != 0x1cb5c415) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }

            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
				TLRPC.MessageEntity entity = TLRPC.MessageEntity.parse(stream, stream.readInt32(exception), exception);
                // A null entity stops the read; the document and url are then skipped.
                if (entity == null) {
                    return;
                }
                entities.add(entity);
            }

            if ((flags & 2) != 0) {
				document = TLRPC.Document.parse(stream, stream.readInt32(exception), exception);
            }

            if((flags & 4) != 0){
                url = stream.readString(exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0 follows popup; bits 1 and 2 are sent as stored and must match document and
            // url.
            flags = (popup ? (flags | 1) : (flags & ~1));
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(version);
            stream.writeString(text);
            stream.writeInt32(0x1cb5c415);

            int count = entities.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                entities.get(a).serializeToStream(stream);
            }

            if ((flags & 2) != 0) {
                document.serializeToStream(stream);
            }

            if((flags & 4) != 0) {
                stream.writeString(url);
            }
        }
    }

    // Game message, red packet and red packet update types, with their serialization code.

    public static class GameMessageMedia extends TLRPC.GameMediaBase{
        /**
         * Game media whose optional fields are gated by flags; game always ends the body.
         */
        public static int CONSTRUCTOR_ID = -285802685;
        public static int minVersion=1;

        /**
         * bot is read only with bit 0.
         */
        public int bot;
        public ArrayList<TLRPC.InputPeer> peers;
        /**
         * file_token and title start as empty strings, so they are not null when their bits are
         * clear.
         */
        public String file_token="";
        public String title="";
        public TLRPC.CaptchaAnswer game;

        /**
         * readParams starts after the constructor id, which serializeToStream writes first. Optional fields
         * follow in flag-bit order 1, 2, 4, 8, 16, and each is present only when its bit is set.
         */
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                bot = stream.readInt32(exception);
            }
            if ((flags & 2) != 0) {
                // minVersion is static, so this read replaces the value shared by every
                // GameMessageMedia. GameShareMessage.readParams compares against whichever value was
                // read last.
                minVersion = stream.readInt32(exception);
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
            // match serializeToStream.
            game = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        /**
         * Written in the same order as readParams, so any new field must be added at the same
         * position in both methods.
         */
        @Override
        public void serializeToStream(SerializedStream stream) {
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
                        peers.get(a).serializeToStream(stream);
                    }
                }
            }
            if ((flags & 8) != 0) {
                stream.writeString(file_token);
            }
            if ((flags & 16) != 0) {
                stream.writeString(title);
            }
            // game must be non-null.
            game.serializeToStream(stream);
        }
    }
	
	
	/**
	 * Shared-game media: flags, optional bot, version, peer vector, background photo and title,
	 * then the game record whose data is parsed into ShareGameData.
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
        public ShareGameData shareGameData;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                bot = stream.readInt32(exception);
            }
            if ((flags & 2) != 0) {
                // version is compared later with the static GameMessageMedia.minVersion.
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
                        return;
                    }
                    peers.add(object);
                }
            }
            if ((flags & 8) != 0) {
                // background is a Photo read with its own id.
                background = TLRPC.Photo.deserialize(stream, stream.readInt32(exception), exception);
            }
            if ((flags & 16) != 0) {
                title = stream.readString(exception);
            }
			game = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
			
			// shareGameData stays null when game or its data is null. An exception from parsing is
			// printed and dropped, so readParams still returns normally.
			if (game != null) {
              try {
                  if (game.data != null) {
                      shareGameData = AndroidUtilities.parseShareGameData(game.data);
                      if (shareGameData == null) {
                          // A parse that yields null is replaced by a blank ShareGameData, so
                          // shareGameData is set whenever game.data is and no exception occurs.
                          shareGameData = new ShareGameData("","","","","","", false);
                      } else {
                          // supportVersion is false when this message's version is above the
                          // shared minVersion: version 3 with minVersion 2 gives false, version 2
                          // gives true.
                          shareGameData.setSupportVersion(version > GameMessageMedia.minVersion ? false : true);
                      }
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
			}

        }

        @Override
        public void serializeToStream(SerializedStream stream) {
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
                        peers.get(a).serializeToStream(stream);
                    }
                }
            }
            if ((flags & 8) != 0) {
                background.serializeToStream(stream);
            }
            if ((flags & 16) != 0) {
                stream.writeString(title);
            }
            game.serializeToStream(stream);
        }
    }

    /**
     * Red packet media: flags, a nested answer, then optional caption (value 16), ttl (32) and
     * type (128); the JSON in the answer becomes rpmData.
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
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // Bits 2, 4, 8 and 64 carry no payload. Their state lives only in flags, so serializeToStream
            // keeps them by writing flags unchanged.
            received = (flags & 2) != 0;
            been_received = (flags & 4) != 0;
            all_received = (flags & 8) != 0;
            // data is read before the optional fields, so it always follows flags directly.
            this.data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 16) != 0) {
                caption = stream.readString(exception);
            }
            if ((flags & 32) != 0) {
                ttl_seconds = stream.readInt32(exception);
            }
            expired = (flags & 64) != 0;
            // Bit 128 adds type after ttl_seconds. The order of the optional fields here must
            // match serializeToStream.
            if ((this.flags & 128) != 0) {
                type = stream.readInt32(exception);
            }
            // rpmData is derived from the raw payload on every read and is never written; serializeToStream
            // sends only data.
            rpmData = RedPacketJsonData.RedPacketInfo.parseRpmData(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            this.data.serializeToStream(stream);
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
         * Each mark method sets both the field and its flag bit, so the state survives a serializeToStream
         * and readParams round trip.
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
     * Red packet media with an optional code (value 1) before the answer and no type field;
     * otherwise like RedPacketMessage.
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
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                // code comes before the answer, so bit value 1 shifts every later field.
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
            // rpmData is rebuilt from the JSON on every read and is never written.
            rpmData = RedPacketMessageJson.parseMessageJson(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                stream.writeInt32(code);
            }
            this.data.serializeToStream(stream);
            if ((flags & 16) != 0) {
                stream.writeString(caption);
            }
            if ((flags & 32) != 0) {
                stream.writeInt32(ttl_seconds);
            }
        }

        /**
         * Each mark method sets both the field and its flag bit, so the state survives a serializeToStream
         * and readParams round trip.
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
     * Record with flags, type and a nested answer whose JSON becomes queryResult.
     */
    public static class GetRedPacketInfoV2Result extends TlObject {
        public static int CONSTRUCTOR_ID = -555698076;

        public int flags;
        public int type;
        public CaptchaAnswer data;
        public RedPacketMessageJson.RedPacketMessage queryResult;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            type = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            queryResult = RedPacketMessageJson.RedPacketMessage.parseMessage(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            data.serializeToStream(stream);
        }

        @Override
        public ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Record with a nested answer whose JSON becomes a RedPacketDetail.
     */
    public static class GetRedPacketInfoResult extends TlObject {
        public static int CONSTRUCTOR_ID = -1230670990;

        public CaptchaAnswer data;
        public RedPacketDetail queryResult;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            queryResult = RedPacketDetail.parseDetail(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            data.serializeToStream(stream);
        }

        @Override
        public ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Receipt record: flags, optional type (bit 0), receiver, sender, nested answer; bit 0 also
     * chooses which JSON parser fills the result.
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
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                type = stream.readInt32(exception);
            }
            receiver = Peer.deserialize(stream, stream.readInt32(exception), exception);
            sender = Peer.deserialize(stream, stream.readInt32(exception), exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            if (data != null) {
                    // With bit 0 set the JSON goes to the v2 parser into receiveData_v2; otherwise
                    // RedPacketDetail fills receiveData. Only one of them is set by a read.
                    if ((flags & 1) != 0) {
                        receiveData_v2 = RedPacketMessageJson.RedPacketMessage.parseMessage(data.data);
                    } else {
                        receiveData = RedPacketDetail.parseDetail(data.data);
                    }
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                stream.writeInt32(type);
            }
            receiver.serializeToStream(stream);
            sender.serializeToStream(stream);
            data.serializeToStream(stream);
        }
    }

    /**
     * Receipt without flags: receiver, sender and answer, parsed as a RedPacketDetail.
     */
    public static class RedPacketReceivedSimple extends TLRPC.ContactIdBase {
        public static int CONSTRUCTOR_ID = -1875546834;

        public Peer receiver;
        public Peer sender;
        public CaptchaAnswer data;

        public RedPacketDetail receiveData;
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            receiver = Peer.deserialize(stream, stream.readInt32(exception), exception);
            sender = Peer.deserialize(stream, stream.readInt32(exception), exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            receiveData = RedPacketDetail.parseDetail(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            receiver.serializeToStream(stream);
            sender.serializeToStream(stream);
            data.serializeToStream(stream);
        }
    }

    /**
     * Outgoing send request. Only serializeToStream is defined, and flags and type are written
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
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            peer.serializeToStream(stream);
            data.serializeToStream(stream);
            stream.writeInt64(random_id);
        }

        @Override
        public ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Send request without flags and type: peer, data and random_id.
     */
    public static class SendRedPacketRequestSimple extends TlObject {
        public static int CONSTRUCTOR_ID = -2135297692;

        public InputPeer peer;
        public CaptchaAnswer data;
        public long random_id;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.serializeToStream(stream);
            data.serializeToStream(stream);
            stream.writeInt64(random_id);
        }

        @Override
        public ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Update with a nested answer whose JSON becomes sendResult.
     */
    public static class SendRedPacketResult extends TLRPC.UpdateBase {
        public static int CONSTRUCTOR_ID = 1898710832;

        public CaptchaAnswer data;
        public RedPacketMessageJson sendResult;
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            sendResult = RedPacketMessageJson.parseMessageJson(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            data.serializeToStream(stream);
        }
    }

    /**
     * Same body as SendRedPacketResult under another id.
     */
    public static class SendRedPacketResultAlt extends TLRPC.UpdateBase {
        public static int CONSTRUCTOR_ID = -1845748043;

        public CaptchaAnswer data;
        public RedPacketMessageJson sendResult;
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            sendResult = RedPacketMessageJson.parseMessageJson(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            data.serializeToStream(stream);
        }
    }

    /**
     * Red packet query by message: flags, type, peer, message id and answer; it both reads and
     * writes this layout.
     */
    public static class MessageRedPacketInfo extends TlObject {
        public static int CONSTRUCTOR_ID = 1067526397;

        public int flags;
        public int type;
        public InputPeer peer;
        public int id;
        public CaptchaAnswer data;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            type = stream.readInt32(exception);
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            peer.serializeToStream(stream);
            stream.writeInt32(id);
            data.serializeToStream(stream);
        }
    }

    /**
     * Same layout as MessageRedPacketInfo, with the message id in msgId.
     */
    public static class RedPacketMessageRef extends TlObject {
        public static int CONSTRUCTOR_ID = -916192068;

        public int flags;
        public int type;
        public InputPeer peer;
        public int msgId;
        public CaptchaAnswer data;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            type = stream.readInt32(exception);
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            msgId = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(flags);
            stream.writeInt32(type);
            peer.serializeToStream(stream);
            stream.writeInt32(msgId);
            data.serializeToStream(stream);
        }

        @Override
        public ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Red packet query without flags and type: peer, message id and answer.
     */
    public static class RedPacketMessageIdRef extends TlObject {
        public static int CONSTRUCTOR_ID = 862653744;

        public InputPeer peer;
        public int msgId;
        public CaptchaAnswer data;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            msgId = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.serializeToStream(stream);
            stream.writeInt32(msgId);
            data.serializeToStream(stream);
        }

        @Override
        public ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }
    }

    /**
     * Same body as RedPacketMessageIdRef under another id.
     */
    public static class RedPacketPeerData extends TlObject {
        public static int CONSTRUCTOR_ID = 1691579544;

        public InputPeer peer;
        public int id;
        public CaptchaAnswer data;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return ChannelKeyResult.deserialize(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            peer = InputPeer.deserialize(stream, stream.readInt32(exception), exception);
            id = stream.readInt32(exception);
            data = CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.serializeToStream(stream);
            stream.writeInt32(id);
            data.serializeToStream(stream);
        }
    }


    // Nested request, response and update types for red packets, contacts, user profiles
    // and update states, with their parsing and serialising code.

    //wallet
    public static class UpdateGetRpm extends TLRPC.UpdateBase {
        /**
         * Update holding a nested answer whose JSON becomes a RedPacketResult.
         */
        public static int constructorId = -1077193131;

        public TLRPC.CaptchaAnswer data;
        public RedPacketResult getResult;

        /**
         * Accepts only its own id; other ids throw or give null per exception.
         */
        public static UpdateGetRpm parse(SerializedStream stream, int constructor, boolean exception) {
            if (UpdateGetRpm.constructorId == constructor) {
                UpdateGetRpm result = new UpdateGetRpm();
                result.readParams(stream, exception);
                return result;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updateGetRpm", constructor));
            } else {
                return null;
            }
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The nested answer carries JSON in its data field, and getResult is derived from it.
            // serializeToStream emits only data, so getResult is rebuilt on every read.
            data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            getResult = RedPacketResult.fromJson(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(UpdateGetRpm.constructorId);
            data.serializeToStream(stream);
        }
    }

    public static class UpdateGetRpmV2 extends TLRPC.UpdateBase {
        /**
         * Shares its id value with PtUpdateRpm and SendRedPacketResult, so which class decodes a
         * record depends on which parser the caller picks.
         */
        public static int constructorId = 1898710832;

        public TLRPC.CaptchaAnswer data;
        public org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketItem getResult;

        public static UpdateGetRpmV2 parse(SerializedStream stream, int constructor, boolean exception) {
            if (UpdateGetRpmV2.constructorId == constructor) {
                UpdateGetRpmV2 result = new UpdateGetRpmV2();
                result.readParams(stream, exception);
                return result;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updateGetRpm_v2", constructor));
            } else {
                return null;
            }
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            getResult = org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketItem.fromJson(data.data);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(UpdateGetRpmV2.constructorId);
            data.serializeToStream(stream);
        }
    }

    /**
     * Request with flag, type and the red packet answer; its reply is an UpdateGetRpmV2.
     */
    public static class RedPacketInfo extends TlObject {
        public static int constructorId = 1502263312;
        public TLRPC.CaptchaAnswer redpackt;
        public int flag;
        public int type;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The order is flag, type, then the nested answer with its own constructor. serializeToStream
            // keeps the same order.
            flag = stream.readInt32(exception);
            type = stream.readInt32(exception);
            redpackt = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(RedPacketInfo.constructorId);
            stream.writeInt32(flag);
            stream.writeInt32(type);
            redpackt.serializeToStream(stream);
        }

        @Override
        public UpdateGetRpmV2 deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return UpdateGetRpmV2.parse(stream, constructor, exception);
        }
    }


    /**
     * Request with one red packet answer; its reply is an UpdateGetRpm.
     */
    public static class RedPacketGetResult extends TlObject {
        public static int constructorId = -2065068786;
        public TLRPC.CaptchaAnswer redpacket;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            redpacket = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(RedPacketGetResult.constructorId);
            redpacket.serializeToStream(stream);
        }

        @Override
        public UpdateGetRpm deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return UpdateGetRpm.parse(stream, constructor, exception);
        }

    }

    //根据userid 获取昵称、性别
    public static class UserFullInfo extends TlObject implements Serializable {
        /**
         * Reply with a UserFull and a nested answer whose JSON fills userDetailInfo and
         * userNameInfo.
         */
        public static int constructorId = -1253402933;
        public TLRPC.UserFull user_full;
        public TLRPC.CaptchaAnswer data;
        /**
         * Defaults keep both helpers non-null when the JSON is absent or fails to parse.
         */
        public UserDetailInfo userDetailInfo = new UserDetailInfo(0L, 0, 2, "");
        public UserNameInfo userNameInfo = new UserNameInfo("", "", "", "", "");

        /**
         * The extra boolean is passed on to UserFull.deserialize, which is why readFields is used
         * in place of readParams.
         */
        public static UserFullInfo parse(SerializedStream stream, int constructor, boolean exception, boolean minforMimx) {
            if (constructorId == constructor) {
                UserFullInfo result = new UserFullInfo();
                result.readFields(stream, exception, minforMimx);
                return result;
            }
            if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in TL_userFull", constructor));
            }
            return null;
        }

        public void readFields(SerializedStream stream, boolean exception, boolean minforMimx) {
            user_full = TLRPC.UserFull.deserialize(stream, stream.readInt32(exception), exception, minforMimx);
            data = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            // The JSON is read only when data has text and user_full parsed.
            if (data != null && !TextUtils.isEmpty(data.data) && user_full != null) {
                try {
                    userDetailInfo = new com.google.gson.Gson().fromJson(data.data, UserDetailInfo.class);
                    // When the JSON has no gender key, gender is set to 2, the value the default
                    // object starts with.
                    if (!data.data.contains("gender")) {
                        userDetailInfo.setGender(2);
                    }
                    userNameInfo = new com.google.gson.Gson().fromJson(data.data, UserNameInfo.class);
                    // Missing names become empty strings; any parse error is printed and the
                    // defaults remain.
                    if (userNameInfo.getFirst_name() == null) {
                        userNameInfo.setFirst_name("");
                    }
                    if (userNameInfo.getLast_name() == null) {
                        userNameInfo.setLast_name("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
    /*更新好友资料*/

    public static class UpdateProfileRequest extends TlObject {
        /**
         * Request with an optional first name (bit 0), last name (bit 1), about (bit 2), a sync
         * bit (bit 3) and a data record at the end; the reply is a User.
         */
        public static int constructorId = -714068099;
        public int flags;
        public String first_name;
        public String last_name;
        public String about;
        public TLRPC.CaptchaAnswer data;
        public boolean syncAbout2Moment; // 同步到朋友圈


        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.User.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Each non-null field adds its bit; an empty string still counts as present and is
            // sent.
            if (first_name != null) {
                flags |= 1;
            }
            if (last_name != null) {
                flags |= 2;
            }
            if (about != null) {
                flags |= 1 << 2;
            }
            if (syncAbout2Moment) {
                flags |= 1 << 3;
            }
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                stream.writeString(first_name);
            }
            if ((flags & 2) != 0) {
                stream.writeString(last_name);
            }
            if ((flags & (1 << 2)) != 0) {
                stream.writeString(about);
            }
            // A null data is replaced by an empty CaptchaAnswer and stored back, so the record
            // always ends the body.
            if (data == null) {
                data = new TLRPC.CaptchaAnswer();
            }
            data.serializeToStream(stream);
        }
    }


    /**
     * Request with one input user; its reply is a UserFullInfo.
     */
    public static class UserPhotoRequest extends TlObject {
        public static int constructorId = -1433029121;
        public TLRPC.InputUser id;
        public boolean updateUserPhoto;


        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            // updateUserPhoto is inverted into the extra parse flag: true passes false.
            return UserFullInfo.parse(stream, constructor, exception, !updateUserPhoto);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            id.serializeToStream(stream);
        }
    }

    /**
     * Empty record that is only its id.
     */
    public static class EmptyUpdateA extends TLRPC.EmptyBase {
        public static int constructorId = 304153467;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Empty record that is only its id.
     */
    public static class EmptyUpdateB extends TLRPC.EmptyBaseAlt {
        public static int constructorId = -118097754;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Empty record that is only its id.
     */
    public static class EmptyUpdateC extends TLRPC.EmptyBase {
        public static int constructorId = -2104959054;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Empty record that is only its id.
     */
    public static class EmptyUpdateD extends TLRPC.EmptyBaseAlt {
        public static int constructorId = -1231625620;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Update that wraps one ContactApply, whose variant is chosen by the nested id.
     */
    public static class ContactApplyWrapper extends TLRPC.UpdateBase {
        public static int constructorId = -1178522968;
        public ContactApply contactApply;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // ContactApply.parse returns null for an unknown id without throwing.
            contactApply = ContactApply.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            contactApply.serializeToStream(stream);
        }
    }

    public static class ContactApplyWithSource extends ContactApply {
        public static int constructorId = -49379126;

        /**
         * The field order apply_id, from_id, date, source, source_name must match serializeToStream exactly.
         */
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            apply_id = stream.readInt32(exception);
            from_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
            source = stream.readInt32(exception);
            source_name = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(from_id);
            stream.writeInt32(date);
            stream.writeInt32(source);
            stream.writeString(source_name);
        }
    }

    /**
     * Apply record with id, sender and date but no source fields.
     */
    public static class ContactApplyBasic extends ContactApply {
        public static int constructorId = 865810855;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            apply_id = stream.readInt32(exception);
            from_id = stream.readInt32(exception);
            date = stream.readInt32(exception);

        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(from_id);
            stream.writeInt32(date);

        }
    }

    /**
     * Apply record that is only its id.
     */
    public static class ContactApplyEmpty extends ContactApply {
        public static int constructorId = -2109192076;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Base of the contact apply variants, holding the union of their fields.
     */
    public static class ContactApply extends TlObject {
        public int apply_id;
        public int from_id;
        public int date;
        public int source;
        public String source_name;

        /**
         * Unknown ids return null; exception is passed only to readParams.
         */
        public static ContactApply parse(SerializedStream stream, int constructor, boolean exception) {
            ContactApply result = null;
            if (ContactApplyEmpty.constructorId == constructor) {
                result = new ContactApplyEmpty();
            } else if (ContactApplyBasic.constructorId == constructor) {
                result = new ContactApplyBasic();
            } else if (ContactApplyWithSource.constructorId == constructor) {
                result = new ContactApplyWithSource();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    /**
     * Update with a max apply id and an unread count.
     */
    public static class ApplyUnreadState extends TLRPC.UpdateBase {
        public static int constructorId = 260367195;
        public int max_apply_id;
        public int unread_count;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.UpdateBase.deserialize(stream, constructor, exception);

        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            max_apply_id = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(max_apply_id);
            stream.writeInt32(unread_count);
        }
    }

    /**
     * State record: apply id, date and unread count.
     */
    public static class UpdatesStateContactsApply extends TLRPC.UpdatesStateShort {
        public static int constructorId = 393631888;
        public int apply_id;

        public static UpdatesStateContactsApply parse(SerializedStream stream, int constructor, boolean exception) {
            if (UpdatesStateContactsApply.constructorId == constructor) {
                UpdatesStateContactsApply result = new UpdatesStateContactsApply();
                result.readParams(stream, exception);
                return result;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updates_stateContactsApply", constructor));
            } else {
                return null;
            }
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            // On a matching id a plain UpdatesStateShort is created and reads the body with its
            // own readParams.
            if (UpdatesStateContactsApply.constructorId == constructor) {
                TLRPC.UpdatesStateShort updatesStateShort = new TLRPC.UpdatesStateShort();
                updatesStateShort.readParams(stream, exception);
                return updatesStateShort;
            } else if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_updates_stateContactsApply", constructor));
            } else {
                return null;
            }
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            apply_id = stream.readInt32(exception);
            date = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(date);
            stream.writeInt32(unread_count);
        }
    }

    /**
     * Request with flags and one input user.
     */
    public static class ContactApplyIdRequest extends TlObject {
        public static int constructorId = 1013812892;
        public int flags;
        public TLRPC.InputUser id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            id.serializeToStream(stream);
        }
    }

    /**
     * Contact-id variant holding one contact id.
     */
    public static class ContactIdResult extends TLRPC.ContactIdBase {
        public static int constructorId = -983973192;
        public int contact_id;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            contact_id = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(contact_id);
        }
    }

    /**
     * Contact target that writes only inputUser.
     */
    public static class ContactRequestByUser extends ContactApplyTarget {
        public static int constructorId = 1846556571;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.serializeToStream(stream);

        }
    }

    /**
     * Contact target that writes inputPeer then inputUser; both must be set.
     */
    public static class ContactRequestByPeerAndUser extends ContactApplyTarget {
        public static int constructorId = 1879830772;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputPeer.serializeToStream(stream);
            inputUser.serializeToStream(stream);
        }
    }

    /**
     * Contact target that is only its id.
     */
    public static class EmptyContactRequest extends ContactApplyTarget {
        public static int constructorId = -1550263337;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Same layout as ContactRequestByPeerAndUser under another id.
     */
    public static class ContactRequestPeerUserB extends ContactApplyTarget {
        public static int constructorId = 1706461167;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputPeer.serializeToStream(stream);
            inputUser.serializeToStream(stream);
        }
    }

    /**
     * Contact target that writes only inputUser.
     */
    public static class ContactRequestUserA extends ContactApplyTarget {
        public static int constructorId = 189166630;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.serializeToStream(stream);
        }
    }

    /**
     * Contact target that writes only inputUser.
     */
    public static class ContactRequestUserB extends ContactApplyTarget {
        public static int constructorId = 275747456;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.serializeToStream(stream);
        }
    }

    /**
     * Contact target that writes only inputUser.
     */
    public static class ContactRequestUserC extends ContactApplyTarget {
        public static int constructorId = -1604011804;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.serializeToStream(stream);
        }
    }

    /**
     * Contact target that writes only inputUser.
     */
    public static class ContactRequestUserD extends ContactApplyTarget {
        public static int constructorId = 655262060;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.serializeToStream(stream);
        }
    }

    /**
     * Contact target that writes only inputUser.
     */
    public static class ContactRequestUserE extends ContactApplyTarget {
        public static int constructorId = 1554328540;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputUser.serializeToStream(stream);
        }
    }

    /**
     * Base for the ways a contact request names its target; the subclasses shown write at most
     * inputUser and inputPeer, never the string fields.
     */
    public static abstract class ContactApplyTarget extends TlObject {
        public TLRPC.InputUser inputUser;
        public TLRPC.InputPeer inputPeer;
        public String phone = "";
        public String username = "";
        public String qr = "";
        public String link = "";
    }

    /**
     * Request with a source string and a target; the reply goes through ActionFactory.
     */
    public static class ContactApplyFromRequest extends TlObject {
        public static int constructorId = -184945792;
        public String source = "";

        public ContactApplyTarget contactApplyFrom;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(source);
            // contactApplyFrom must be set; it writes its own id and fields.
            contactApplyFrom.serializeToStream(stream);
        }
    }

    /**
     * Request with one apply id; the reply is a User.
     */
    public static class ContactApplyRemove extends TlObject {
        public static int constructorId = 272752414;
        public int apply_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.User.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
        }
    }

    /**
     * Request by phone number whose reply is a vector of users.
     */
    public static class PhoneVectorRequest extends TlObject {
        public static int constructorId = -498524754;
        public String phone;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            TLRPC.ObjectVector result = null;
            // Only the vector id is accepted; any other id returns null without reading or
            // throwing.
            if (TLRPC.ObjectVector.constructorId == constructor) {
                result = new TLRPC.ObjectVector();
                // The count is consumed down to zero, and each user is added even when null.
                for (int count = stream.readInt32(exception); count > 0; count--) {
                    TLRPC.User user = TLRPC.User.deserialize(stream, stream.readInt32(exception), exception);
                    result.objects.add(user);

                }
            }
            return result;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(phone);
        }
    }


    /**
     * Request with one max apply id.
     */
    public static class ContactApplyMaxRequest extends TlObject {
        public static int constructorId = -1319473854;
        public int max_apply_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(max_apply_id);
        }
    }

    /**
     * State variant holding only a date.
     */
    public static class UpdatesStateDate extends UpdatesStateBase {
        public static int constructorId = 1272038938;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            date = stream.readInt32(exception);
        }
    }

    /**
     * Full state: a users vector, an updates vector, then an UpdatesStateContactsApply.
     */
    public static class UpdatesStateFull extends UpdatesStateBase {
        public static int constructorId = 975517135;
        public TLRPC.ObjectVector users;
        public TLRPC.ObjectVector other_updates;
        public UpdatesStateContactsApply state;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            // Each vector is read only when the next int equals the marker; otherwise that int is
            // consumed and the vector stays null.
            if (TLRPC.ObjectVector.constructorId == stream.readInt32(exception)) {
                users = new TLRPC.ObjectVector();
                int count = stream.readInt32(exception);
                for (int a = 0; a < count; a++) {
                    TLRPC.User user = TLRPC.User.deserialize(stream, stream.readInt32(exception), exception);
                    users.objects.add(user);
                }
            }
            if (TLRPC.ObjectVector.constructorId == stream.readInt32(exception)) {
                other_updates = new TLRPC.ObjectVector();
                int count = stream.readInt32(exception);
                for (int a = 0; a < count; a++) {
                    TLRPC.UpdateBase update = TLRPC.UpdateBase.deserialize(stream, stream.readInt32(exception), exception);
                    other_updates.objects.add(update);
                }
            }
            // The trailing state is read with its own id and must match, or parse throws or
            // returns null per exception.
            state = UpdatesStateContactsApply.parse(stream, stream.readInt32(exception), exception);
        }
    }

    /**
     * Base that picks UpdatesStateFull or UpdatesStateDate by id; parse and deserializeResponse do
     * the same dispatch.
     */
    public static class UpdatesStateBase extends TLRPC.ChannelKeyResult {
        public static UpdatesStateBase parse(SerializedStream stream, int constructor, boolean exception) {
            UpdatesStateBase result = null;
            if (UpdatesStateFull.constructorId == constructor) {
                result = new UpdatesStateFull();
            } else if (UpdatesStateDate.constructorId == constructor) {
                result = new UpdatesStateDate();
            }
            // Unknown ids return null.
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            TlObject result = null;
            if (UpdatesStateFull.constructorId == constructor) {
                result = new UpdatesStateFull();
            } else if (UpdatesStateDate.constructorId == constructor) {
                result = new UpdatesStateDate();
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    /**
     * Request with apply id, total limit and date; the reply is an UpdatesStateBase.
     */
    public static class ContactApplyLimit extends TlObject {
        public static int constructorId = -1406184044;
        public int apply_id;
        public int total_limit;
        public int date;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return UpdatesStateBase.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(apply_id);
            stream.writeInt32(total_limit);
            stream.writeInt32(date);
        }
    }


    /**
     * Reads flags into the inherited field, then a Peer with its own constructor. No serializeToStream is
     * defined here.
     */
    public static class PeerContactApply extends TLRPC.UpdateBase {
        public static int constructorId = 104679483;
        public TLRPC.Peer peer;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            peer = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
        }
    }

    /**
     * Marks the peer's dialog unread ("Set to unread"); the server keeps the mark until the dialog is
     * read. peer must be non-null. The reply is decoded by ActionFactory.
     */
    public static class PeerRequest extends TlObject {
        public static int constructorId = 186902711;
        public TLRPC.InputPeer peer;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            peer.serializeToStream(stream);
        }
    }


   /**
    * Update holding a vector of PeerLocated entries.
    */
   public static  class PeerLocatedList extends TLRPC.UpdateBase {

     public static int constructorId = -1263546448;
     public ArrayList<PeerLocated> peers = new ArrayList<>();

     public static PeerLocatedList parse(SerializedStream stream, int constructorNumber, boolean exception) {
       if (PeerLocatedList.constructorId != constructorNumber) {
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
       // A wrong marker returns quietly, even when exception is true.
       if (TLRPC.ObjectVector.constructorId != magic) {
         return;
       }
       int count = stream.readInt32(exception);
       for (int a = 0; a < count; a++) {
         int num = stream.readInt32(exception);
         PeerLocated peer = PeerLocated.parse(stream, num, exception);
         peers.add(peer);
       }
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(TLRPC.ObjectVector.constructorId);
       stream.writeInt32(peers.size());
       for (PeerLocated peer : peers) {
         peer.serializeToStream(stream);
       }
     }
   }

   /**
    * Peer with an expiry and a distance.
    */
   public static class PeerLocated extends TlObject {

     public static int constructorId = -901375139;

     public TLRPC.Peer peer;
     public int expires;
     public int distance;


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

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       peer.serializeToStream(stream);
       stream.writeInt32(expires);
       stream.writeInt32(distance);
     }
   }

   /**
    * Request with one flags word; the reply goes through BuFactory.
    */
   public static class FlagsRequest extends TlObject {
     public static int constructorId = 2029057289;

     public int flags;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.BuFactory.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(flags);
     }
   }

   /**
    * Request that resets a password by code: flags, code hash, code, current hash and new
    * settings.
    */
   public static class PasswordSettingsByCodeRequest extends TlObject {
     public static int constructorId = -573974885;

     public int flags;
     public boolean forEmail;
     public String phone_code;
     public String phone_code_hash;
     public String user_id;
     /**
      * code_check_only and user_id are not written by serializeToStream.
      */
     public boolean code_check_only = true;
     /**
      * Defaults give an empty hash and a fresh settings record, so both are written even when the
      * caller sets nothing.
      */
     public byte[] current_password_hash = new byte[0];
     public TLRPC.PasswordInputSettings new_settings = new TLRPC.PasswordInputSettings();

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.ActionFactory.parse(stream, constructor, exception);
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       // flag 4 is set for the e-mail variant
       flags = forEmail ? (flags | 4) : (flags & ~4);
       stream.writeInt32(flags);
       // The hash goes before the code here, the reverse of the declaration order.
       stream.writeString(phone_code_hash);
       stream.writeString(phone_code);
       stream.writeByteArray(current_password_hash);
       new_settings.serializeToStream(stream);
     }
   }



   /**
    * Target that is only its id.
    */
   public static class InputContactRequest extends ContactApplyTarget {

     public static int constructorId = -2384765;

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
     }
   }

   /**
    * Request with no body; its reply goes through EmptyVariant.parseVariant.
    */
   public static class PlainRequestTwo extends TlObject {
     public static int constructorId = -484434185;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TlTypes.EmptyVariant.parseVariant(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
     }
   }

   /**
    * Same as PlainRequestTwo under another id.
    */
   public static class PlainRequestOne extends TlObject {
     public static int constructorId = 435185926;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TlTypes.EmptyVariant.parseVariant(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
     }
   }

   /**
    * Media with one nested answer.
    */
   public static class WrappedDataResponse extends TLRPC.MessageMedia {
     public static int constructorId = -347853536;

     public TLRPC.CaptchaAnswer data;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.MessageMedia.parse(stream, constructor, exception);
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       data.serializeToStream(stream);
     }
   }


   /**
    * Reply with names, a profile photo, a user id and a count.
    */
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

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       first_name = stream.readString(exception);
       last_name = stream.readString(exception);
       photo = TLRPC.UserProfilePhoto.parse(stream, stream.readInt32(exception), exception);
       uid = stream.readInt32(exception);
       count = stream.readInt32(exception);
     }
   }

   /**
    * Payment media: flags with several booleans, a payment record, a 64-bit hash, an optional
    * caption (bit 1) and ttl (bit 2).
    */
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
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.MessageMedia.parse(stream, constructor, exception);
     }

     @Override
     public void readParams(SerializedStream stream, boolean exception) {
       flags = stream.readInt32(exception);
       out = (flags & 1) != 0;
       payment = TLRPC.Payment.parse(stream, stream.readInt32(exception), exception);
       access_hash = stream.readInt64(exception);
       if ((flags & 2) != 0) {
         caption = stream.readString(exception);
       }
       if ((flags & 4) != 0) {
         ttl_seconds = stream.readInt32(exception);
       }
       // The last four booleans come from bits 3 to 6 and take no bytes.
       sended = (flags & 8) != 0;
       received = (flags & 16) != 0;
       refunded = (flags & 32) != 0;
       secured = (flags & 64) != 0;
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       // flags is written as stored; the booleans are not folded back.
       stream.writeInt32(flags);
       payment.serializeToStream(stream);
       stream.writeInt64(access_hash);
       if ((flags & 2) != 0) {
         stream.writeString(caption);
       }
       if ((flags & 4) != 0) {
         stream.writeInt32(ttl_seconds);
       }
     }
   }

   /**
    * Payment variant with one nested answer.
    */
   public static class PaymentData extends TLRPC.Payment{

     public static int constructorId=-1711556594;

     @Override
     public void readParams(SerializedStream stream, boolean exception) {


       data =  TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {

       stream.writeInt32(constructorId);

       data.serializeToStream(stream);

     }

     @Override
     public TLRPC.Payment deserializeResponse(SerializedStream stream, int constructor, boolean exception) {

       return TLRPC.Payment.parse(stream, constructor, exception);

     }
   }

   /**
    * Request with access hash and user id; the reply is an UnreadNum.
    */
   public static class UserAccessRequest extends TlObject {

     public static int constructorId = -978298939;

     public long access_hash;
     public int uid;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return UnreadNum.parse(stream,constructor,exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt64(access_hash);
       stream.writeInt32(uid);
     }


   }

   /**
    * Request with one user id; the reply is a NearResponse.
    */
   public static class UserRequest extends TlObject {
     public static int constructorId = -1545977146;

     public int user_id;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return ApiTypes.NearResponse.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(user_id);
     }
   }

   /**
    * Request with uid and dialog id; the reply is a NearResponse.
    */
   public static class DialogRequest extends TlObject {
     public static int constructorId = 1285769508;

     public int uid;
     public String dialog_id;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return ApiTypes.NearResponse.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(uid);
       stream.writeString(dialog_id);
     }
   }

   /**
    * Request with user, sender and dialog id; the reply is a NearResponse.
    */
   public static class UserDialogRequest extends TlObject {
     public static int constructorId = -108689554;

     public int user_id;
     public int from_id;
     public String dialog_id;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return ApiTypes.NearResponse.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(user_id);
       stream.writeInt32(from_id);
       stream.writeString(dialog_id);
     }
   }

   /**
    * Request with user id and sex; the reply is a NearResponse.
    */
   public static class UserSexRequest extends TlObject {
     public static int constructorId = -1853358404;

     public int user_id;
     public int sex;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return ApiTypes.NearResponse.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt32(user_id);
       stream.writeInt32(sex);
     }
   }

   /**
    * Request with peer and collection record.
    */
   public static class CollectionRequest extends TlObject {
     public static int constructorId = -455488398;

     public TLRPC.InputPeer peer;
     public TLRPC.ActionFactory collection;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.ActionFactory.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       peer.serializeToStream(stream);
       collection.serializeToStream(stream);
     }
   }

   /**
    * Request with dialog id, uid and from_id.
    */
   public static class NearMsgInfoRequest extends TlObject {
     public static int constructorId = 1743194899;

     public String dialog_id;
     public int from_id;
     public int uid;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return NearMsgInfo.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       // The write order is dialog_id, uid, from_id, which differs from the declaration order.
       stream.writeString(dialog_id);
       stream.writeInt32(uid);
       stream.writeInt32(from_id);
     }
   }

   /**
    * Reply describing one nearby message.
    */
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

   /**
    * Request describing a nearby message; the reply is a NearResponse.
    */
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
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return ApiTypes.NearResponse.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt64(access_hash);
       stream.writeInt32(uid);
       stream.writeInt32(from_id);
       stream.writeString(caller_name);
       stream.writeString(target_name);
       stream.writeInt32(typ);
       stream.writeInt32(sex);
       // dis is a boxed Double, so it must be non-null for writeDouble.
       stream.writeDouble(dis);
       stream.writeString(dialog_id);
       stream.writeString(content);
     }
   }

   /**
    * Request with access hash, uid, from_id and dialog id; the reply is a DialogList.
    */
   public static class DialogAccessRequest extends TlObject {
     public static int constructorId = -760022785;

     public long access_hash;
     public int uid;
     public int from_id;
     public String dialog_id;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return ApiTypes.DialogList.parse(stream,constructor,exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       stream.writeInt64(access_hash);
       stream.writeInt32(uid);
       stream.writeInt32(from_id);
       stream.writeString(dialog_id);
     }


   }

   /**
    * Reply describing one dialog.
    */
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
    * Reply holding a vector of DialogInfo.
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
       // A wrong marker returns quietly, leaving the list empty.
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
    * Request with one location; the reply is a ChannelKeyResult.
    */
   public static class GeoPointRequest extends TlObject {
     public static int constructorId = -570645327;

     public  TLRPC.ChatLocation inputGeoPoint;

     @Override
     public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       inputGeoPoint.serializeToStream(stream);
     }
   }

   /**
    * Reply with user full, message info and data, each with its own id.
    */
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

   /**
    * Two reply shapes: a plain vector, or one preceded by an offset.
    */
   public static class NearMsgUserInfos extends TlObject {

     public static final int constructorId = -513494119;

     public int offest;
     public ArrayList<NearMsgUserInfo> nearMsgUserInfos = new ArrayList<>();

     public static NearMsgUserInfos parse(SerializedStream stream, int constructorNumber, boolean exception) {
       NearMsgUserInfos result = null;
        // The subclass id chooses NearMsgUserInfosWithOffset, whose readParams reads offest before
        // the vector.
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
    * Variant that reads an offset before the vector.
    */
   public static class NearMsgUserInfosWithOffset extends NearMsgUserInfos{

     public static final int constructorWithOffset = -257718353;

     @Override
     public void readParams(SerializedStream stream, boolean exception){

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
    * Request with a target and an input user; the reply is a User.
    */
   public static class ContactApplyRequest extends TlObject {

     public static int constructorId = -1784043241;

     public InputContactRequest contactApplyFrom;
     public org.welnovel.tgnet.TLRPC.InputUserLike inputUser;

     @Override
     public org.welnovel.tgnet.TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
       return org.welnovel.tgnet.TLRPC.User.parse(stream, constructor, exception);
     }

     @Override
     public void serializeToStream(SerializedStream stream) {
       stream.writeInt32(constructorId);
       contactApplyFrom.serializeToStream(stream);
       inputUser.serializeToStream(stream);
     }
   }

  /**
   * Update that is only its id.
   */
  public static class EmptyResult2 extends TLRPC.UpdateBase {

     public static int constructorId = 1374196342;

   }

   /**
    * Request with a channel and a quiet bool.
    */
   public static class ChannelMuteRequest extends TlObject {
       public static int constructorId = 1787860329;

       public TLRPC.Channel channel;
       public boolean quiet;

       @Override
       public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
         return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
       }

       @Override
       public void serializeToStream(SerializedStream stream) {
         stream.writeInt32(constructorId);
         channel.serializeToStream(stream);
         stream.writeBool(quiet);
       }
     }


    /**
     * Request with access hash, user id and offset; the reply is a NearMsgUserInfos of either
     * shape.
     */
    public static class UserAccessRequest2 extends TlObject {
        public static int constructorId = -253371211;

        public int user_id;
        public int offest;
        public long access_hash;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return NearMsgUserInfos.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(access_hash);
            stream.writeInt32(user_id);
            stream.writeInt32(offest);
        }
    }

    /**
     * Reply with a flag and an error string.
     */
    public static class NearResponse extends TlObject {
        public static int constructorId = -773556556;
        public int flag;
        public String err;

        public static NearResponse parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_NearResponse", command));
                }
                return null;
            }
            NearResponse responseData = new NearResponse();
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flag = stream.readInt32(exception);
            err = stream.readString(exception);
        }
    }

    /**
     * Request with the caller's location and profile; the reply is a NearResponse.
     */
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
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return NearResponse.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(access_hash);
            stream.writeInt32(user_id);
            stream.writeString(phone);
            stream.writeInt32(sex);
            stream.writeInt64(date);
            stream.writeDouble(longitude);
            stream.writeDouble(latitude);
        }
    }

    /**
     * Request with one user id; the reply is a NearResponse.
     */
    public static class NearGetUserRequest extends TlObject {
        public static int constructorId = -873934384;
        public int user_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return NearResponse.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(user_id);
        }
    }

    /**
     * Record with a distance double followed by a visibility bool.
     */
    public static class NearExpansion extends TlObject {
        public static int constructorId = -402175265;
        public boolean mom_visible;
        public double distance;

        public static NearExpansion parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_NearExpansion", command));
                }
                return null;
            }
            NearExpansion nearExpansion = new NearExpansion();
            nearExpansion.readParams(stream, exception);
            return nearExpansion;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            distance = stream.readDouble(exception);
            mom_visible = stream.readBool(exception);
        }
    }

    /**
     * Reply with user full, expansion and data; adDetailInfoList is not read here.
     */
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
            nearFullUserInfo.readParams(stream, exception);
            return nearFullUserInfo;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int inCommand=stream.readInt32(exception);
            userFull = UserFull.parse(stream, inCommand, exception);
            inCommand=stream.readInt32(exception);
            near_expansion = NearExpansion.parse(stream, inCommand, exception);
            inCommand=stream.readInt32(exception);
            data = CaptchaAnswer.parse(stream, inCommand, exception);
        }
    }

    /**
     * Reply holding a vector of NearFullUserInfo.
     */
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
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int flag=stream.readInt32(exception);
            // When the first int is not the marker nothing more is read and the list stays empty.
            if(ObjectVector.constructorId== flag){
                int num= stream.readInt32(exception);
                for(int i=0;i<num;i++){
                    int innerMsg=stream.readInt32(exception);
                    NearFullUserInfo nearFullUserInfo=NearFullUserInfo.parse(stream,innerMsg,exception);
                    user_near_info.add(nearFullUserInfo);
                }
            }
        }
    }

    /**
     * Request for nearby people with location, filters and limit.
     */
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
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return NearFullUserInfoList.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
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

    /**
     * Request for nearby coordinates with location, filters and limit.
     */
    public static class NearbyCoordinatesRequest extends TlObject {
        public static int constructorId = 1517896012;
        public double longitude;
        public double latitude;
        public int sex;
        public int dis;
        public int limit;
        public ArrayList<NeighborUser> users=new ArrayList<>();

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            // The reply is read as a bare count plus items; the constructor argument is not used.
            ObjectVector vector=new ObjectVector();
            int num= stream.readInt32(exception);
            for(int i=0;i<num;i++){
                int innerMsg=stream.readInt32(exception);
                NeighborUser user=NeighborUser.parse(stream,innerMsg,exception);
                // A null user stops the read and returns the users collected so far.
                if(user==null){
                    return vector;
                }else{
                    vector.objects.add(user);
                }
            }
            return vector;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeDouble(longitude);
            stream.writeDouble(latitude);
            stream.writeInt32(sex);
            stream.writeInt32(dis);
            stream.writeInt32(limit);
        }
    }

    /**
     * Neighbor record with a distance and a user full.
     */
    public static class NeighborUser extends TlObject{
        public static int constructorId = 247263673;
        public UserFull userFull;
        public int distance;
        public static NeighborUser parse(SerializedStream stream, int command, boolean exception){
            // A mismatching constructor is only rejected when exceptions are requested
            if(command!=247263673 && exception){
                throw new RuntimeException(String.format("can't parse magic %x in PT_neighborUser", command));
            }
            NeighborUser neighborUser = new NeighborUser();
            neighborUser.readParams(stream, exception);
            return neighborUser;
        }
        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            // deserializeResponse reads a body without checking the id.
            NeighborUser neighborUser = new NeighborUser();
            neighborUser.readParams(stream, exception);
            return neighborUser;
        }
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            distance= stream.readInt32(exception);
            int innerMsg=stream.readInt32(exception);
            userFull=UserFull.parse(stream,innerMsg,exception);
        }
    }

    /**
     * Request with no body; the reply goes through ActionFactory.
     */
    public static class NoArgRequest extends TlObject {
        public static int constructorId = 1505225873;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return ActionFactory.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * Request with location and sex; the reply goes through ActionFactory.
     */
    public static class NearbyLocationRequest extends TlObject {
        public static int constructorId = -1605502152;
        public double longitude;
        public double latitude;
        public int sex;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return ActionFactory.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeDouble(longitude);
            stream.writeDouble(latitude);
            stream.writeInt32(sex);
        }
    }

    /**
     * Request with a channel and a quiet bool; the reply is a ChannelKeyResult.
     */
    public static class ChannelQuietRequest extends TlObject {
        public static int constructorId = 955338457;
        public Channel inputChannel;
        public boolean quiet;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return ChannelKeyResult.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // inputChannel must be set before sending, because it is written by its own serializeToStream
            // right after this constructor id.
            inputChannel.serializeToStream(stream);
            stream.writeBool(quiet);
        }
    }

    /**
     * Receipt with a 64-bit header and a nested answer.
     */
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
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            header = stream.readInt64(exception);
            int flag=stream.readInt32(exception);
            data = CaptchaAnswer.parse(stream, flag, exception);
        }
    }

    /**
     * Request with a header and data for a payment receipt.
     */
    public static class GetPaymentReceiptRequest extends TlObject {
        public static int constructorId = 1998911427;
        public long header;
        public CaptchaAnswer data;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return PaymentReceipt.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(header);
            // data must be non-null, because it is written by its own serializeToStream after header.
            data.serializeToStream(stream);
        }
    }

    /**
     * Request for collected bots with hash, offset and limit.
     */
    public static class CollectedBotsRequest extends TlObject {
        public static int constructorId = 2001282819;

        public String hash;
        public int offset_id;
        public int limit;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return BotsList.parse(stream, command, exception);
        }

        public CollectedBotsRequest(String hash, int offest, int limit) {
            super();
            this.hash = hash;
            this.offset_id = offest;
            this.limit = limit;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(hash);
            stream.writeInt32(offset_id);
            stream.writeInt32(limit);
        }
    }

    /**
     * Request marking a bot as installed.
     */
    public static class BotInstalledRequest extends TlObject {
        public static int constructorId = -1208500615;
        public int bot_id;
        public boolean installed;

        public BotInstalledRequest(int id, boolean isCollected) {
            super();
            this.bot_id = id;
            this.installed = isCollected;
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return ActionFactory.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(bot_id);
            stream.writeBool(installed);
        }
    }

    /**
     * Collected bot entry with id, type, description and user.
     */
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
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // Read order matches serializeToStream: bot_id, type, description, then the user, prefixed by
            // its constructor id.
            bot_id = stream.readInt32(exception);
            type = stream.readInt32(exception);
            description = stream.readString(exception);
            int inCommand = stream.readInt32(exception);
            user = User.parse(stream, inCommand, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(bot_id);
            stream.writeInt32(type);
            stream.writeString(description);
            user.serializeToStream(stream);
        }
    }

    /**
     * Empty collected-bots reply.
     */
    public static class CollectedBotsEmpty extends TlObject {
        public static int constructorId = -1008300601;

        public static CollectedBotsEmpty parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            // Returns a new instance without reading any body.
            return new CollectedBotsEmpty();
        }

    }

    /**
     * Collected-bots list with a hash and a vector.
     */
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
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readString(exception);

            int magic = stream.readInt32(exception);
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_phoneCallProtocol", constructorId));
                }
                return;
            }
            count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                int innerMsg = stream.readInt32(exception);
                CollectedBot collected = CollectedBot.parse(stream, innerMsg, exception);
                // A null entry stops the loop, so count may be larger than the list size.
                if (collected == null) {
                    break;
                } else {
                    collectedBots.add(collected);
                }
            }
        }
    }

    /**
     * Query for collected bots by hash.
     */
    public static class GetCollectedBotsQuery extends TlObject {
        public static int constructorId = -1811134031;
        public String hash;

        public GetCollectedBotsQuery(String hash) {
            super();
            this.hash = hash;
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            // The empty id goes to CollectedBotsEmpty, everything else to CollectedBotsList.parse,
            // which checks its own id.
            if (command == CollectedBotsEmpty.constructorId) {
                return CollectedBotsEmpty.parse(stream, command, exception);
            } else {
                return CollectedBotsList.parse(stream, command, exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(hash);
        }
    }

    /**
     * Bot entry with ids, type, description, count and user.
     */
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
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // Read order: bot_id, id, type, description, count, then the user prefixed by its
            // constructor id. This matches serializeToStream.
            bot_id = stream.readInt32(exception);
            id = stream.readInt32(exception);
            type = stream.readInt32(exception);
            description = stream.readString(exception);
            count = stream.readInt32(exception);
            int innerMsg = stream.readInt32(exception);
            user = User.parse(stream, innerMsg, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(bot_id);
            stream.writeInt32(id);
            stream.writeInt32(type);
            stream.writeString(description);
            stream.writeInt32(count);
            // user must be non-null, because it is written last by its own serializeToStream.
            user.serializeToStream(stream);
        }
    }

    /**
     * Bot list with a hash and a vector.
     */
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
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readString(exception);

            int magic = stream.readInt32(exception);
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_phoneCallProtocol", constructorId));
                }
                return;
            }
            count = stream.readInt32(exception);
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

    /**
     * Empty bot list reply.
     */
    public static class BotsEmpty extends TlObject {
        public static int constructorId = 875712463;

        public static BotsEmpty parse(SerializedStream stream, int command, boolean exception) {
            if (constructorId != command) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_payments_paymentReceipt", command));
                }
                return null;
            }
            return new BotsEmpty();
        }

    }

    /**
     * Request for bots with hash, official flag, offset and limit.
     */
    public static class GetBotsRequest extends TlObject {
        public static int constructorId = -549300174;
        public String hash;
        public boolean offcial;
        public int offset_id;
        public int limit;

        public GetBotsRequest(String hash, boolean isOfficial, int offest, int limit) {
            super();
            this.hash = hash;
            offcial = isOfficial;
            this.offset_id = offest;
            this.limit = limit;
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            if (command == BotsEmpty.constructorId) {
                return BotsEmpty.parse(stream, command, exception);
            } else {
                return BotsList.parse(stream, command, exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(hash);
            stream.writeBool(offcial);
            stream.writeInt32(offset_id);
            stream.writeInt32(limit);
        }
    }

    /**
     * Reply holding a vector of bot users.
     */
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
            responseData.readParams(stream, exception);
            return responseData;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int tmp = stream.readInt32(exception);
            if (tmp != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", tmp));
                }
                return;
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                int innerMsg = stream.readInt32(exception);
                // Entries are parsed with exception true regardless of the caller's flag; null
                // results are not added.
                User bot = User.parse(stream, innerMsg, true);
                if (bot != null) {
                    bots.add(bot);
                }
            }
        }
    }

    /**
     * Request with one contact; the reply goes to ContactsResponse.parse.
     */
    public static class InputContactRequest2 extends TlObject {
        public static int constructorId = 238337473;
        public Contact inputContact;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int command, boolean exception) {
            return ContactsResponse.parse(stream, command, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            // inputContact must be set before sending, because it is written by its own serializeToStream
            // after the constructor id.
            stream.writeInt32(constructorId);
            inputContact.serializeToStream(stream);
        }
    }




    /**
     * Request with a unique number string.
     */
    public static class UniqueNumber extends TlObject {
        public static int magic = 57706984;
        public String unique_number;
        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, id, exception);
        }
        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeString(unique_number);
        }
    }

    /**
     * Empty record that is only its id.
     */
    public static class OtherEmpty extends TLRPC.EmptyBaseAlt {
        public static int magic = -320533066;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
        }

    }
    /**
     * Empty record that is only its id.
     */
    public static class ServiceReqEmpty extends TLRPC.EmptyBase {
        public static int magic = 384540415;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
        }

    }
    /**
     * Request with no body; the reply is a ChatFullResult.
     */
    public static class ChatFullReq extends TlObject {
        public static int magic = 242836954;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return ChatFullResult.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
        }

    }
    /**
     * Reply whose values are static, so every instance shows the most recent read.
     */
    public static class ChatFullResult extends TlObject {
        public static int magic = 656673126;

       public static int pageNumber;
       public static int pageSize;

        public static int totalCount;

        /**
         * Accepts only its own id; other ids throw or give null.
         */
        public static ChatFullResult parse(SerializedStream stream, int constructor, boolean exception) {
            if (magic != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_messages_chatFull", constructor));
                } else {
                    return null;
                }
            }
            ChatFullResult result = new ChatFullResult();
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // This assigns the shared static fields, not per-instance state. The field order
            // pageNumber, pageSize, totalCount must match serializeToStream().
            pageNumber = stream.readInt32(exception);
            pageSize = stream.readInt32(exception);
            totalCount = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(pageNumber);
            stream.writeInt32(pageSize);
            stream.writeInt32(totalCount);
        }

    }
    /**
     * Request with red, green and blue ints.
     */
    public static class RgbColor extends TlObject {
        public static int magic = 1188052668;
        public int red;
        public int green;
        public int blue;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(red);
            stream.writeInt32(green);
            stream.writeInt32(blue);
        }

    }

    /**
     * Request with a 64-bit header and data.
     */
    public static class HeaderData extends TlObject {
        public static int magic = -1167415544;
        public long header;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt64(header);
            // data is written unconditionally, so it must be set before serializeToStream(). toString()
            // tolerates a null data, but serializeToStream() does not.
            data.serializeToStream(stream);
        }

        @Override
        @NonNull
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\n").append("header:").append(header).append("\n").append(data != null ? "data:" + data.data : "");
            return sb.toString();
        }
    }

    /**
     * Request with peer, id and config.
     */
    public static class PeerConfigReset extends TlObject {
        public static int magic = -1567982489;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            // peer and config must both be non-null before serializeToStream(). The int id sits between them
            // on the wire.
            peer.serializeToStream(stream);
            stream.writeInt32(id);
            config.serializeToStream(stream);
        }

    }

    /**
     * Same layout as PeerConfigReset under another id.
     */
    public static class PeerConfigSet extends TlObject {
        public static int magic = -1309787426;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.serializeToStream(stream);
            stream.writeInt32(id);
            config.serializeToStream(stream);
        }

    }

    /**
     * Same layout as PeerConfigReset under another id.
     */
    public static class PeerConfigGet extends TlObject {
        public static int magic = 520105367;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.CaptchaAnswer.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.serializeToStream(stream);
            stream.writeInt32(id);
            config.serializeToStream(stream);
        }

    }

    /**
     * Same layout as PeerConfigReset; the reply is a ChannelKeyResult.
     */
    public static class PeerConfigUpdate extends TlObject {
        public static int magic = -2090051507;
        public TLRPC.InputPeer peer;
        public int id;
        public TLRPC.CaptchaAnswer config;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.ChannelKeyResult.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.serializeToStream(stream);
            stream.writeInt32(id);
            config.serializeToStream(stream);
        }

    }

    /**
     * Request with peer, style id and reset bool; the reply is a GroupQrCode.
     */
    public static class GroupQrCodeSetReq extends TlObject {
        public static int magic = 1664419316;
        public boolean isReset;
        public TLRPC.InputPeer peer;
        public int style_id;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            if (GroupQrCode.magic != id) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in GroupQrCodeReq", id));
                }
                return null;
            }
            GroupQrCode set = new GroupQrCode();
            set.readParams(stream, exception);
            return set;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.serializeToStream(stream);
            stream.writeInt32(style_id);
            stream.writeBool(isReset);
        }

    }

    /**
     * Request with a bot id and language; the reply is a BotInfo.
     */
    public static class BotInfoReq extends TlObject {
        public static int magic = -688557434;
        public int botId;
        public String lang;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            if (BotInfo.magic != id) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in BotInfoReq's response", id));
                }
                return null;
            }
            BotInfo info = new BotInfo();
            info.readParams(stream, exception);
            return info;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(botId);
            stream.writeString(lang);
        }
    }

    /**
     * Request with one language code.
     */
    public static class LangPackReq extends TlObject{
        public static int magic = -711058040;
        public String langCode;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeString(langCode);
        }
    }

    /**
     * Bot category with name, language and a vector of bots.
     */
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
            res.readParams(stream, exception);
            return res;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            name = stream.readString(exception);
            lang = stream.readString(exception);

            int magic = stream.readInt32(exception);
            // a malformed vector header always fails, whatever the exception flag says
            if (magic != TLRPC.Vector.magic) {
                throw new RuntimeException(String.format("can't parse magic %x in Vector", magic));
            }
            int count = stream.readInt32(exception);
            bots = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                bots.add(BotInfo.parse(stream, stream.readInt32(exception), exception));
            }
        }
    }

    /**
     * Bot info with texts, language and user.
     */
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
            res.readParams(stream, exception);
            return res;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            slogan = stream.readString(exception);
            about = stream.readString(exception);
            description = stream.readString(exception);
            lang = stream.readString(exception);
            user = TLRPC.User.parse(stream, stream.readInt32(exception), exception);
        }
    }

    /**
     * Request for all bots with hash and language.
     */
    public static class AllBotsReq extends TlObject {
        public static int magic = 1555973694;
        public int hash;
        public String lang;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            // BotsNotModified is returned without reading a body; BotsModified is parsed.
            if (BotsNotModified.magic == id) {
                return new BotsNotModified();
            }
            if (BotsModified.magic == id) {
                return BotsModified.parse(stream, id, exception);
            }
            if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in AllBotsReq's response", id));
            }
            return null;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(hash);
            stream.writeString(lang);
        }

        /**
         * readParams reads and discards one int.
         */
        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            stream.readInt32(exception);
        }
    }

    /**
     * Marker reply meaning bots did not change.
     */
    public static class BotsNotModified extends TlObject {
        public static int magic = 1467555409;
    }

    /**
     * Reply with a hash and a vector of categories.
     */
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
            res.readParams(stream, exception);
            return res;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readInt32(exception);

            categories = new ArrayList<>();
            int magic = stream.readInt32(exception);
            // a malformed vector header always fails, whatever the exception flag says
            if (magic != TLRPC.Vector.magic) {
                throw new RuntimeException(String.format("can't parse magic %x in Vector", magic));
            }
            int count = stream.readInt32(exception);
            for (int i = 0; i < count; i++) {
                categories.add(BotCategory.parse(stream, stream.readInt32(exception), exception));
            }
        }
    }
    /**
     * Request with a peer; the reply is a GroupQrCode.
     */
    public static class GroupQrCodeReq extends TlObject {
        public static int magic = 1517192697;
        public TLRPC.InputPeer peer;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            if (GroupQrCode.magic != id) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in GroupQrCodeReq", id));
                }
                return null;
            }
            GroupQrCode qrCode = new GroupQrCode();
            qrCode.readParams(stream, exception);
            return qrCode;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            peer.serializeToStream(stream);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            stream.readInt32(exception);
        }


    }
    /**
     * QR code record with link, date, style and a bool; it is only read.
     */
    public static class GroupQrCode extends TlObject {
        public static int magic = -1490513562;
        public String link;
        public long date;
        public int styleId;
        public boolean isUserName;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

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


    /**
     * Request with a random int; the reply is a MomentToken.
     */
    public static class MomentTokenReq extends TlObject {
        public static int magic = 538679059;
        public int randomInt;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            MomentToken result=null;
            if (ConstructorTag != MomentToken.magic) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in MomentTokenReq", ConstructorTag));
                }
                return result;
            }
            result = new MomentToken();
            result.readParams(stream, exception);

            return result;
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(randomInt);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            stream.readInt32(exception);
        }

    }

    /**
     * Token reply holding one byte array.
     */
    public static class MomentToken extends TlObject {
        public static int magic = 398066603;
        public byte[] token;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The token is read as a length-prefixed byte array. MomentToken has no serializeToStream(), so it
            // is only received.
            token = stream.readByteArray(exception);
        }

    }
    /**
     * Request with a type and a filter string.
     */
    public static class FilterRequest extends TlObject {
        public static int magic = 1672509525;
        public int type;
        public String filterStr = "";

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return TLRPC.BotInfoFactory.parse(stream, id, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(type);
            stream.writeString(filterStr);
        }

    }

    /**
     * Data-center options: date, expiry, dc id and a vector of untagged IpPort pairs;
     * deserializeResponse returns null.
     */
    public static class DcOptions extends TlObject {
        public static transient int magic = -644365371;

        public int date;
        public int expires;
        public int dc_id;
        public ArrayList<IpPort> ip_port_list = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // Skips the leading constructor int. serializeToStream() emits magic first, so readParams() must consume
            // it before date.
            stream.readInt32(exception);
            date = stream.readInt32(exception);
            expires = stream.readInt32(exception);
            dc_id = stream.readInt32(exception);
            int magicvec = stream.readInt32(exception);
            // 481674261 is the decimal form of 0x1cb5c415, the vector tag that serializeToStream() emits. Both
            // spellings must stay the same value.
            if (magicvec != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magicvec));
                }
                return;
            }
            int count = stream.readInt32(exception);
            for (int i = 0; i < count; i++) {
                // Each element is two raw ints with no id, so IpPort.parse takes no id.
                IpPort ipPort = IpPort.parse(stream,exception);
                ip_port_list.add(ipPort);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);
            stream.writeInt32(date);
            stream.writeInt32(expires);
            stream.writeInt32(dc_id);
            // Same vector tag as the check in readParams(), written in hex.
            stream.writeInt32(0x1cb5c415);
            int count = ip_port_list.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                ip_port_list.get(i).serializeToStream(stream);
            }
        }
        @Override
        public TlObject deserializeResponse(SerializedStream stream, int id, boolean exception) {
            return null;
        }
    }

    /**
     * Base of eight tag-only switch values; parse maps a tag to its subclass.
     */
    public static abstract class InputSwitch extends TlObject {
        public static InputSwitch parse(SerializedStream stream, int constructor, boolean exception) {
            InputSwitch result =null;
            // The literal tags duplicate each subclass's constructorId.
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
            // readParams() runs only for a recognised tag, so a null result never touches the stream.
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }
    /**
     * Switch variant that writes only its tag.
     */
    public static class InputSwitchAll extends InputSwitch{
        public static int constructorId = -1349389806;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchFriends extends InputSwitch{
        public static int constructorId = 263112805;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchCustom extends InputSwitch{
        public static int constructorId = 306364487;

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchOn extends InputSwitch{
        public static int constructorId = -1179685629;

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);

        }
    }
    public static class InputSwitchOff extends InputSwitch{
        public static int constructorId = -2019387045;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchSilent extends InputSwitch{
        public static int constructorId = -1954620245;

        @Override
        public void serializeToStream(SerializedStream stream) {

            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchDefault extends InputSwitch{
        public static int constructorId = 876464923;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    public static class InputSwitchNone extends InputSwitch{
        public static int constructorId = -1390485855;

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }
    /**
     * Request that sends a vector of contacts.
     */
    public static class ContactsList extends TlObject {
        public static int magic = -106717483;

        public ArrayList<TLRPC.Contact> contacts = new ArrayList<>();

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, ConstructorTag, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);

            stream.writeInt32(481674261);
            int count = contacts.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i++) {
                contacts.get(i).serializeToStream(stream);
            }
        }
    }

    /**
     * Request that wraps one switch value.
     */
    public static class InputSwitchWrapper extends TlObject {
        public static int magic = 1693039149;

        public InputSwitch inputSwitch;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, ConstructorTag, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);

            // The switch writes only its own tag, so the body after magic is a single int.
            // inputSwitch must be set before serializeToStream(), or the call fails.
            inputSwitch.serializeToStream(stream);
        }
    }
    /**
     * Request with a switch value and a bool.
     */
    public static class InputSwitchWithFlag extends TlObject {
        public static int magic = 347836657;

        public InputSwitch inputSwitch;
        public boolean onoff;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int ConstructorTag, boolean exception) {
            return TLRPC.ActionFactory.parse(stream, ConstructorTag, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(magic);

            inputSwitch.serializeToStream(stream);
            // The bool follows the switch's tag. This is the same order InputSwitchFlag.readParams()
            // expects.
            stream.writeBool(onoff);
        }
    }

    /**
     * This type is only read here as an update and defines no serializeToStream().
     */
    public static class InputSwitchFlag extends TLRPC.UpdateBase {
        public static int magic = 1330507028;

        public InputSwitch inputSwitch;
        public boolean onoff;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {

            inputSwitch = InputSwitch.parse(stream, stream.readInt32(exception), exception);
            onoff = stream.readBool(exception);
        }
    }

    /**
     * Update that is only its id.
     */
    public static class EmptyResult3 extends TLRPC.UpdateBase {
        public static int magic = -293351925;
    }

    public static class IpPort extends TlObject {
        /**
         * IpPort carries no constructor tag of its own. Inside the DcOptions vector each element
         * is just two raw ints, ipv4 then port, matching serializeToStream().
         */
        public int ipv4;
        public int port;

        public static IpPort parse(SerializedStream stream, boolean exception) {
            IpPort res = new IpPort();
            res.readParams(stream, exception);
            return res;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            ipv4 = stream.readInt32(exception);
            port = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(ipv4);
            stream.writeInt32(port);
        }
    }
}
