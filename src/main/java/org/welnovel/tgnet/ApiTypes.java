package org.welnovel.tgnet;

import android.text.TextUtils;
import java.util.ArrayList;

/**
 * Wire types for extra API calls, updates and message parts. Each writeFields starts with the
 * type's constructor id and then writes fields in exactly the order its readFields consumes them.
 * Reordering one line shifts every later field on the wire.
 */
public class ApiTypes {
    public static class PeerTtlPeriod extends TLRPC.UpdateBase {
        public static final int constructorId = -1147422299;

        /**
         * ttl_period is present only when flag bit 1 is set. Otherwise it keeps whatever value the
         * object already held.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            peer = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 1) != 0) {
                ttl_period = stream.readInt32(exception);
            }
        }
    }

    public static class DefaultHistoryTtlRequest extends TlObject {
        public static final int constructorId = 1703637384;

        /**
         * The reply must be a HistoryTtlPeriod. Any other constructor throws when exception is
         * true; otherwise null is returned and nothing more is read.
         */
        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            TlObject obj = null;
            switch (constructor) {
                // This works as a case label only because HistoryTtlPeriod.constructorId is final,
                // and so a compile-time constant.
                case HistoryTtlPeriod.constructorId:
                    obj = new HistoryTtlPeriod();
                    obj.readFields(stream, exception);
                    break;
                default:
                    if (exception)
                        throw new RuntimeException(String.format("can't parse magic %x in PT_messages_getDefaultHistoryTTL", constructor));
            }
            return obj;
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class HistoryTtlPeriod extends TlObject {
        public static final int constructorId = 1135897376;

        public int period;


        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            period = stream.readInt32(exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(period);
        }
    }

    public static class PeerPeriod extends TlObject {
        public static final int constructorId = -1207017500;
        public TLRPC.InputPeer peer;
        public int period;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            peer.writeFields(stream);
            stream.writeInt32(period);
        }
    }

    public static class PeriodOnly extends TlObject {
        public static final int constructorId = -1632299963;
        public int period;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(period);
        }
    }

    public static class EmailVerifyRequest extends TlObject {
        public static int constructorId = 1589868799;

        public String email;
        public String emailCodeHash;
        public String emailCode;
        public int flags;
        public boolean forOther;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {

            stream.writeInt32(constructorId);
            // Bit 16 mirrors forOther and all other bits pass through. For example, flags 3 gives
            // 19 when forOther is true and stays 3 when it is false.
            flags = forOther ? (flags | 16) : (flags & ~16);
            stream.writeInt32(flags);
            stream.writeString(email);
            stream.writeString(emailCodeHash);
            stream.writeString(emailCode);
        }

    }

    public static class MediaSvg extends TlObject {

        public int flag = 0;
        public int date = 0;
        public String mime_type;
        public int size;
        public int width;
        public int height;
        public byte[] bytes;

        /**
         * Dispatch uses if/else rather than a switch because the subclass constructorId fields are
         * not final. With an unknown id and exception false, this returns null and reads nothing
         * past the id the caller already consumed.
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
                result.readFields(stream, exception);
            return result;
        }
    }

    public static class MediaSvgFile extends MediaSvg {
        public static int constructorId = 227425099;

        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            flag = stream.readInt32(exception);
            date = stream.readInt32(exception);
            mime_type = stream.readString(exception);
            size = stream.readInt32(exception);
            width = stream.readInt32(exception);
            height = stream.readInt32(exception);
            bytes = stream.readByteArray(exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {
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
     * Carries nothing but its constructor id.
     */
    public static class MediaSvgEmpty extends MediaSvg {
        public static int constructorId = 424105712;

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }

    }

    public static class MediaSvgCaption extends TLRPC.MessageMedia {
        public static int constructorId = -1304096268;

        public int flag = 0;
        public ApiTypes.MediaSvg svg;
        public String caption;
        public int ttl_second;

        /**
         * Bits 1, 2 and 4 of flag select svg, caption and ttl_second. Absent fields keep their
         * previous values.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            flag = stream.readInt32(exception);
            if ((flag & 1) > 0) {
                svg = MediaSvg.deserialize(stream, stream.readInt32(exception), exception);
            }
            if ((flag & 2) > 0) {
                caption = stream.readString(exception);
            }
            if ((flag & 4) > 0) {
                ttl_second = stream.readInt32(exception);
            }
        }

        /**
         * flag is written as stored, not derived from which fields are filled. A set bit therefore
         * requires its field, for example a non-null svg.
         */
        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flag);
            if ((flag & 1) > 0) {
                svg.writeFields(stream);
            }
            if ((flag & 2) > 0) {
                stream.writeString(caption);
            }
            if ((flag & 4) > 0) {
                stream.writeInt32(ttl_second);
            }
        }

    }

    public static class MessageTipNotice extends TLRPC.Message2 {
        public static int constructorId = 469257491;

        public MessageTipAction tipAction;

        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            out = (flags & 2) != 0;
            mentioned = (flags & 16) != 0;
            media_unread = (flags & 5) != 0;
            silent = (flags & 8192) != 0;
            post = (flags & 16384) != 0;
            id = stream.readInt32(exception);
            if ((flags & 256) != 0) {
                from_id = stream.readInt32(exception);
            }
            to_id = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 8) != 0) {
                reply_to_msg_id = stream.readInt32(exception);
            }
            date = stream.readInt32(exception);
            tipAction = MessageTipAction.deserialize(stream, stream.readInt32(exception), exception);
        }

        /**
         * flags is written as stored. out, mentioned, silent and post are only decoded on read and
         * never folded back, so change flags itself to alter them. from_id and reply_to_msg_id
         * follow bits 256 and 8, as on read.
         */
        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            stream.writeInt32(id);
            if ((flags & 256) != 0) {
                stream.writeInt32(from_id);
            }
            to_id.writeFields(stream);
            if ((flags & 8) != 0) {
                stream.writeInt32(reply_to_msg_id);
            }
            stream.writeInt32(date);
            tipAction.writeFields(stream);
        }

    }

    public static class MessageTipAction extends TlObject {
        public int flags = 0;
        public TLRPC.CaptchaAnswer meta;
        public String copywriting;
        public MediaSvg svg;
        public ArrayList<MediaSvg> svgs = new ArrayList<>();
        public long end_date;

        /**
         * The case values repeat each subclass's constructorId because those fields are not final
         * and cannot serve as case labels. A changed id must be changed in both places. With an
         * unknown id and exception false, this returns null.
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
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in MessageTipAction", constructor));
            } else if (result != null) {
                result.readFields(stream, exception);

            }
            return result;
        }
    }

    public static class MessageTipEmpty extends MessageTipAction {
        public static int constructorId = -2126775942;

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }

    }

    public static class MessageTipSvg extends MessageTipAction {
        public static int constructorId = -1181788976;

        /**
         * svg is always present. Only end_date, a 64-bit value, depends on bit 1.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);

            svg = MediaSvg.deserialize(stream, stream.readInt32(exception), exception);
            if ((flags & 1) > 0) {
                end_date = stream.readInt64(exception);
            }
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);

            svg.writeFields(stream);
            if ((flags & 1) > 0) {
                stream.writeInt64(end_date);
            }
        }
    }

    public static class MessageTipCopy extends MessageTipAction {
        public static int constructorId = 2013702733;

        /**
         * There is no flags word here. copywriting and a 64-bit end_date are always present.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {

            copywriting = stream.readString(exception);
            end_date = stream.readInt64(exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);

            stream.writeString(copywriting);
            stream.writeInt64(end_date);
        }
    }

    public static class MessageTipActionSvgs extends MessageTipAction {
        public static int constructorId = 1697646720;

        /**
         * Bit 1 carries meta before the list, and bit 2 carries end_date after it. If the vector
         * constructor is wrong (with exception false) or an item fails to parse, reading stops.
         * svgs then keeps the items read so far, and end_date is not read. Items are appended to
         * svgs, which starts empty on a new object.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                meta = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
            }
            // vector constructor must precede the item list
            int magic = stream.readInt32(exception);
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                MediaSvg item = MediaSvg.deserialize(stream, stream.readInt32(exception), exception);
                if (item == null) {
                    return;
                }
                svgs.add(item);
            }
            if ((flags & 2) != 0) {
                end_date = stream.readInt64(exception);
            }
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                meta.writeFields(stream);
            }
            // The vector constructor comes first, then the count, then each item led by its own
            // constructor id.
            stream.writeInt32(481674261);
            int count = svgs.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                svgs.get(a).writeFields(stream);
            }
            if ((flags & 2) != 0) {
                stream.writeInt64(end_date);
            }

        }
    }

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


        /**
         * Only the single BotCommand constructor is accepted. A mismatch throws when exception is
         * true and otherwise returns null.
         */
        public static BotCommand deserialize(SerializedStream stream, int constructor, boolean exception) {
            BotCommand result = null;
            if (constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_botCommand", constructor));
                }
                return null;
            } else {
                result = new BotCommand();
            }
            result.readFields(stream, exception);
            return result;
        }

        /**
         * Optional parts by bit: 1 is args, 2 is url, 4 is markdown, 8 is reply_markup. title and
         * icon are always present, between args and url.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {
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
                markdown = TLRPC.ActionFactory.deserialize(stream, stream.readInt32(exception), exception);
            }

            if ((flags & 8) != 0) {
                reply_markup = TLRPC.ReplyMarkup.deserialize(stream, stream.readInt32(exception), exception);
            }
        }

        /**
         * flags is written as stored, so every set bit needs its field filled.
         */
        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            stream.writeString(cmd);
            if ((flags & 1) != 0) {
                args.writeFields(stream);
            }
            stream.writeString(title);
            stream.writeInt32(icon);
            if ((flags & 2) != 0) {
                stream.writeString(url);
            }

            if ((flags & 4) != 0) {
                markdown.writeFields(stream);
            }

            if ((flags & 8) != 0) {
                reply_markup.writeFields(stream);
            }
        }
    }

    public static class StatusFlag extends TlObject {
        public static int constructorId = 305788473;
        public int flag = 0;
        public boolean status;
        public boolean about;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {

            stream.writeInt32(constructorId);
            stream.writeInt32(flag);
        }

    }

    public static class RowsVector extends TLRPC.ReplyMarkup {
        public static int constructorId = 1031483915;

        /**
         * Bits 1, 2 and 4 decode to resize, single_use and selective. A bad vector constructor or
         * an unparsable row stops reading, leaving rows holding only what was read.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            resize = (flags & 1) != 0;
            single_use = (flags & 2) != 0;
            selective = (flags & 4) != 0;

            // vector constructor must precede the row list
            int magic = stream.readInt32(exception);
            if (magic != 481674261) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TLRPC.RowItem item = TLRPC.RowItem.deserialize(stream, stream.readInt32(exception), exception);
                if (item == null) {
                    return;
                }
                rows.add(item);
            }
        }

        @Override
        public void writeFields(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // The three booleans overwrite bits 1, 2 and 4, and other bits pass through. For
            // example, flags 0 with resize and selective true gives 5.
            flags = resize ? (flags | 1) : (flags & ~1);
            flags = single_use ? (flags | 2) : (flags & ~2);
            flags = selective ? (flags | 4) : (flags & ~4);
            stream.writeInt32(flags);
            stream.writeInt32(481674261);
            int count = rows.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                rows.get(a).writeFields(stream);
            }
        }

    }

    public static class FileLocationVector extends TlObject {
        public static int constructorId = -828340131;

        public TLRPC.FileLocation2 fileLocation;

        // the response is a bare vector: a count followed by the items
        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            // The constructor argument is not checked; the count is read straight away. A failed
            // item ends the loop, and the objects read so far are returned.
            TLRPC.ObjectVector objectVector = new TLRPC.ObjectVector();
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TLRPC.ObjectItem item = TLRPC.ObjectItem.deserialize(stream, stream.readInt32(exception), exception);
                if (item == null) {
                    return objectVector;
                }
                objectVector.objects.add(item);
            }
            return objectVector;

        }

        @Override
        public void writeFields(SerializedStream stream) {

            stream.writeInt32(constructorId);
            fileLocation.writeFields(stream);
        }

    }

    public static class TimestampRequest extends TlObject {
        public static int constructorId = -1575586397;

        public long timestamp;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.CaptchaAnswer.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {

            stream.writeInt32(constructorId);
            stream.writeInt64(timestamp);
        }

    }

    public static class SystemNotificationRequest extends TlObject {
        public static int constructorId = 1801510241;

        /**
         * The reply must be a SystemNotification.
         */
        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return SystemNotification.deserialize(stream, constructor, exception);

        }

        @Override
        public void writeFields(SerializedStream stream) {

            stream.writeInt32(constructorId);
        }

    }

    public static class SystemNotification extends TlObject {
        public static int constructorId = 469243418;
        public long interval;

        /**
         * Only an exact constructor match is accepted. A mismatch throws when exception is true
         * and otherwise returns null.
         */
        public static SystemNotification deserialize(SerializedStream stream, int constructor, boolean exception) {
            SystemNotification result = null;
            if (constructor != constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_systemNotification", constructor));
                }
            } else {
                result = new SystemNotification();
            }
            if (result != null)
                result.readFields(stream, exception);
            return result;
        }

        @Override
        public void readFields(SerializedStream stream, boolean exception) {

            // interval is read as a 64-bit value.
            interval = stream.readInt64(exception);
        }

    }

    public static class ChannelAdminToggle extends TlObject {
        public static int constructorId = -1683319225;

        public int flags;
        public boolean forEveryOne;
        public TLRPC.Channel channel;
        public int maxId;

        @Override
        public TlObject readSubtype(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
        }

        @Override
        public void writeFields(SerializedStream stream) {

            stream.writeInt32(constructorId);
            // Bit 1 mirrors forEveryOne and other bits pass through. For example, flags 6 with
            // forEveryOne true gives 7.
            flags = forEveryOne ? (flags | 1) : (flags & ~1);
            stream.writeInt32(flags);
            channel.writeFields(stream);
            stream.writeInt32(maxId);
        }

    }

    public static class PhotoWithUrl extends TLRPC.MessageMedia {
        public static int constructorId = -402100683;

        public int flags;
        public String url;
        public TLRPC.Photo photo;

        /**
         * Bit 1 carries url and bit 2 carries photo. A field whose bit is clear keeps its previous
         * value.
         */
        @Override
        public void readFields(SerializedStream stream, boolean exception) {

            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                url = stream.readString(exception);
            }
            if ((flags & 2) != 0) {
                photo = TLRPC.Photo.deserialize(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void writeFields(SerializedStream stream) {
            // Bits are only ever set here, from the values present. For example, flags 0 with url
            // "a" and photo null becomes 1. A bit already set stays set, so its field must then be
            // filled.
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
                photo.writeFields(stream);
            }
        }

    }

    /**
     * Same layout and flag rules as PhotoWithUrl, under a different constructor id and base type.
     */
    public static class PhotoWithUrlRecord extends TLRPC.GameMediaBase {
        public static int constructorId = -1950144698;

        public int flags;
        public String url;
        public TLRPC.Photo photo;

        @Override
        public void readFields(SerializedStream stream, boolean exception) {

            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                url = stream.readString(exception);
            }
            if ((flags & 2) != 0) {
                photo = TLRPC.Photo.deserialize(stream, stream.readInt32(exception), exception);
            }
        }

        @Override
        public void writeFields(SerializedStream stream) {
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
                photo.writeFields(stream);
            }
        }

    }
}
