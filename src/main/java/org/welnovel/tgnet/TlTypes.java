package org.welnovel.tgnet;

import android.text.TextUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// This file shows one section of the TlTypes class. It covers the rich URL types, the sent-code and
// captcha request types, the sticker usage records, and a few geo and channel types, with their
// parsing and serialising code. The members below are declared in other sections and used here:
// public static class RichUrlPage extends RichUrlType
// public static class RichUrlProduct extends RichUrlType
// public static class RichUrlArticle extends RichUrlType
// public static class RichUrlMusic extends RichUrlType
public class TlTypes {
    public static class RichUrlType extends TlObject{
        /**
         * Builds the variant chosen by a constructor id the caller has already consumed. An
         * unknown id throws when exception is true, and otherwise yields null with nothing more
         * read from the stream.
         */
        public static RichUrlType deserialize(SerializedStream stream, int constructor, boolean exception) {
            RichUrlType result = null;
            switch(constructor) {
                case -2093326163 :
                    result = new RichUrlProduct();
                    break;
                case -1954791173:
                    result = new RichUrlArticle();
                    break;
                case -264682161:
                    result = new RichUrlMusic();
                    break;
                case 872505913:
                    result = new RichUrlPage();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in RichUrlType", constructor));
            }
            if (result != null) {
                result.readFrom(stream, exception);
            }
            return result;
        }
    }

    public static class RichUrlWrapper extends TLRPC.MessageMedia{
        public static int constructorId = -343530576;
        public RichUrl rich_url;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // The wrapper's own id is already consumed. The nested rich URL carries its own
            // constructor id, which is read here first.
            rich_url = RichUrl.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            rich_url.writeTo(stream);
        }
    }

    public static class RichUrlPtsUpdate extends TLRPC.UpdateBase {
        public static int constructorId = -341322126;
        public RichUrl rich_url;

        /**
         * pts and pts_count follow the rich URL, in the same order writeTo uses.
         */
        public void readFrom(SerializedStream stream, boolean exception) {
            rich_url = RichUrl.parse(stream, stream.readInt32(exception), exception);
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
        }

        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            rich_url.writeTo(stream);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
        }
    }

    public static class RichUrl extends TlObject {
        /**
         * The field is boxed, so writeTo unboxes it and needs it set. A null hash throws
         * NullPointerException.
         */
        public Long hash;

        public static RichUrl parse(SerializedStream stream, int constructor, boolean exception) {
            RichUrl result = null;
            switch(constructor) {
                case 1645441678 :
                    result = new RichUrlHashOnly();
                    break;
                case 1279408920 :
                    result = new RichUrlWithPage();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_RichUrl", constructor));
            }
            if (result != null) {
                result.readFrom(stream, exception);
            }
            return result;
        }
    }

    public static class RichUrlHashOnly extends RichUrl{
        public static int constructorId = 1645441678;
        public void readFrom(SerializedStream stream, boolean exception) {
            hash = stream.readInt64(exception);
        }

        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(hash);
        }
    }

    public static class RichUrlWithPage extends RichUrl{

        public static int constructorId = 1279408920;
        public String title;
        public String source;
        public String url;
        public String caption;
        public TLRPC.PhotoSize thumb;
        public RichUrlType meida_type;
        public TLRPC.FileLocation logo;


        /**
         * Field order must match writeTo. The thumbnail, media type and logo each start with their
         * own constructor id. With exception off, any of them can come back null, while writeTo
         * expects all three to be non-null.
         */
        public void readFrom(SerializedStream stream, boolean exception) {
            hash = stream.readInt64(exception);
            title = stream.readString(exception);
            source = stream.readString(exception);
            url = stream.readString(exception);
            caption = stream.readString(exception);
            thumb = TLRPC.PhotoSize.parse(stream, stream.readInt32(exception), exception);
            meida_type = RichUrlType.deserialize(stream, stream.readInt32(exception), exception);
            logo = TLRPC.FileLocation.parse(stream, stream.readInt32(exception), exception);
        }

        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(hash);
            stream.writeString(title);
            stream.writeString(source);
            stream.writeString(url);
            stream.writeString(caption);
            thumb.writeTo(stream);
            meida_type.writeTo(stream);
            logo.writeTo(stream);
        }
    }

    public static class VerifyEmailCodeRequest extends TlObject {
        public static int constructorId = 1079772229;

        public String email;
        public String email_code_hash;
        public String email_code;

        @Override
        public TlObject parseNext(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(email);
            stream.writeString(email_code_hash);
            stream.writeString(email_code);
        }
    }

    public static class SendEmailCodeRequest extends TlObject {
        public static int constructorId = 542596013;
        public boolean for_sign_up;
        public boolean for_sign_in;
        public boolean for_other;
        public String email;
        public int api_id;
        public String api_hash;
        public String captcha_token;
        public TLRPC.CaptchaAnswer captcha_answer;

        public int flags;

        @Override
        public TlObject parseNext(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        /**
         * Bits 1 to 4 are rebuilt from the fields before flags is written, and other bits are
         * kept. For example, for_sign_in with a token and an answer, starting from 0, gives 2 | 8
         * = 10.
         */
        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // An empty or null token clears bit 1, so the captcha pair is left out even when
            // captcha_answer is set.
            flags = (captcha_answer != null && !TextUtils.isEmpty(captcha_token)) ? (flags | (1 << 1)) : (flags & ~(1 << 1));
            flags = for_sign_up ? (flags | 0x00000004) : (flags & ~0x00000004);
            flags = for_sign_in ? (flags | 0x00000008) : (flags & ~0x00000008);
            flags = for_other ? (flags | (1 << 4)) : (flags & ~(1 << 4));
            stream.writeInt32(flags);
            stream.writeString(email);
            stream.writeInt32(api_id);
            stream.writeString(api_hash);
            // Testing the flags just written keeps the optional captcha pair in step with bit 1.
            // When the bit is set, both fields are non-null.
            if((flags & (1 << 1)) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.writeTo(stream);
            }
        }
    }

    public static class ResendCodeRequest extends TlObject {
        public static int constructorId = -113108456;
        public String phone_number;
        public String phone_code_hash;
        public String captcha_token;
        public TLRPC.CaptchaAnswer captcha_answer;
        public int flags;

        @Override
        public TlObject parseNext(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // This request marks the captcha pair with bit 0, not bit 1 as the other code requests
            // do.
            flags = (captcha_answer != null && !TextUtils.isEmpty(captcha_token)) ? (flags | (1 << 0)) : (flags & ~(1 << 0));
            stream.writeInt32(flags);
            stream.writeString(phone_number);
            stream.writeString(phone_code_hash);
            if((flags & (1 << 0)) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.writeTo(stream);
            }
        }
    }

    public static abstract class AccountPasswordResult extends TlObject {
        public TLRPC.CodeType type;
        public TLRPC.NextCodeType next_type;
        public String phone_code_hash;
        public int timeout;
        public int flags;

        public boolean phone_registered;

        // captcha
        public String captcha_token;
        public int captcha_type;
        public TLRPC.CaptchaAnswer captcha_para;

        /**
         * The replies to all three code requests here are parsed through this method.
         * SentCodeWithCaptcha reads only the captcha token, type and parameters, so the other
         * fields of this base stay at their defaults. Unknown ids give null when exception is
         * false.
         */
        public static AccountPasswordResult parse(SerializedStream stream, int constructor, boolean exception) {
            AccountPasswordResult result = null;
            switch(constructor) {
                case -1248548556 :
                    result = new SentCodeWithCaptcha();
                    break;
                case 1577067778:
                    result = new TLRPC.EmptyVariant();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in SentCode", constructor));
            }
            if (result != null) {
                result.readFrom(stream, exception);
            }
            return result;
        }
    }

    public static class SentCodeWithCaptcha extends AccountPasswordResult {
        public static int constructorId = -1248548556;

        public static final int CAPTCHA_TYPE_ONE = 1;
        public static final int CAPTCHA_TYPE_TWO = 2;
        public static final int CAPTCHA_TYPE_THREE = 3;


        public void readFrom(SerializedStream stream, boolean exception) {
            captcha_token = stream.readString(exception);
            captcha_type = stream.readInt32(exception);
            // The captcha parameters carry their own constructor id.
            captcha_para = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }
    }

    public static class SendCodeRequest extends TlObject {
        public static int constructorId = 2004938388;
        public boolean sign_up;
        public boolean allow_flashcall;
        public boolean current_number;
        public int api_id;
        public String api_hash;
        public String phone_number;
        public String captcha_token;
        public TLRPC.CaptchaAnswer captcha_answer;

        public int flags;

        @Override
        public TlObject parseNext(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags = allow_flashcall ? (flags | (1 << 0)) : (flags & ~(1 << 0));
            // Unlike the email request, only null is checked here, so an empty captcha_token still
            // sets bit 1 and is written together with the answer.
            flags = (captcha_answer != null && captcha_token != null) ? (flags | (1 << 1)) : (flags & ~(1 << 1));
            flags = sign_up ? (flags | 0x00000004) : (flags & ~0x00000004);
            stream.writeInt32(flags);
            stream.writeString(phone_number);
            // current_number sits between phone_number and api_id and is present only when bit 0
            // is set, so a reader must test the same bit at the same place.
            if((flags & (1 << 0)) != 0) {
                stream.writeBool(current_number);
            }
            stream.writeInt32(api_id);
            stream.writeString(api_hash);
            if((flags & (1 << 1)) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.writeTo(stream);
            }
        }
    }

    public static class StickerUsageAmount extends TlObject {
        public static int constructorId = 563445992;

        public long id;
        public long amount;
        public static StickerUsageAmount parse(SerializedStream stream, int constructor, boolean exception) {
            // A mismatched id throws when exception is true, and otherwise returns null without
            // reading further.
            if(constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_StickersUsageAmonutInfo", constructor));
                }
                return null;
            }
            StickerUsageAmount result = new StickerUsageAmount();
            result.readFrom(stream, exception);
            return result;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            amount = stream.readInt64(exception);
        }
    }

    public static class StickerUsageAmounts extends TlObject {
        public static int constructorId = 1202013209;
        /**
         * readFrom adds to this map without clearing it. parse always starts from a new instance.
         */
        public HashMap<Long, StickerUsageAmount> stickers = new HashMap<>();

        public static StickerUsageAmounts parse(SerializedStream stream, int constructor, boolean exception) {
            if(constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_stickersUsageAmonuts", constructor));
                }
                return null;
            }
            StickerUsageAmounts result = new StickerUsageAmounts();
            result.readFrom(stream, exception);
            return result;
        }

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            // The body is a bare vector: a header, a count, then that many entries, each with its
            // own constructor id.
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                throw new RuntimeException(String.format("can't parse magic %x in Vector", constructorId));
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                StickerUsageAmount info = StickerUsageAmount.parse(stream, stream.readInt32(exception), exception);
                if (info != null) {
                    // Entries are keyed by id, so a repeated id keeps the last one read. Entries
                    // that fail to parse are skipped, and a count of 0 leaves the map empty.
                    stickers.put(info.id, info);
                }
            }
        }
    }

    public static class GetStickersUsageRequest extends TlObject {
        public static int constructorId = -450977539;

        public InputStickerType inputStickerType;

        @Override
        public TlObject parseNext(SerializedStream stream, int constructor, boolean exception) {
            return StickerUsageAmounts.parse(stream, constructor, exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // inputStickerType must be set. Both of its variants write only their constructor id.
            inputStickerType.writeTo(stream);
        }
    }

    public static abstract class InputStickerType extends TlObject {

    }

    public static class InputStickerTypeFirst extends InputStickerType {
        public static int constructorId = 431808484;
        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class InputStickerTypeSecond extends InputStickerType {
        public static int constructorId = -1329315052;
        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }


    public static class GeoVenue extends TLRPC.ContactIdBase {

        public static final int CONSTRUCTOR_ID = -175676803;
        public String name;
        public String country;
        public String city;
        public String address;
        public double lat;
        public double _long;

        /**
         * The four strings, then latitude and longitude as doubles, mirror the writeTo order. The
         * caller has consumed CONSTRUCTOR_ID beforehand.
         */
        public void readFrom(SerializedStream stream, boolean exception) {
            name = stream.readString(exception);
            country = stream.readString(exception);
            city = stream.readString(exception);
            address = stream.readString(exception);
            lat = stream.readDouble(exception);
            _long = stream.readDouble(exception);
        }

        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeString(name);
            stream.writeString(country);
            stream.writeString(city);
            stream.writeString(address);
            stream.writeDouble(lat);
            stream.writeDouble(_long);
        }
    }


    public static class ChannelFull extends TLRPC.ChannelFull {

        public static final int CONSTRUCTOR_ID = 1568780978;


        /**
         * The caller has already consumed CONSTRUCTOR_ID. Fields must be read in exactly the order
         * writeTo emits them, and each optional field is present only when its flags bit is set.
         */
        public void readFrom(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // Bits 3, 6, 7 and 10 carry booleans only and have no payload of their own.
            can_view_participants = (flags & (1 << 3)) != 0;
            can_set_username = (flags & (1 << 6)) != 0;
            can_set_stickers = (flags & (1 << 7)) != 0;
            hidden_prehistory = (flags & (1 << 10)) != 0;
            id = stream.readInt32(exception);
            about = stream.readString(exception);
            if ((flags & 1) != 0) {
                participants_count = stream.readInt32(exception);
            }
            if ((flags & 2) != 0) {
                admins_count = stream.readInt32(exception);
            }
            // Bit 2 gates both kicked_count and banned_count, so both are present or both are
            // absent.
            if ((flags & 4) != 0) {
                kicked_count = stream.readInt32(exception);
            }
            if ((flags & 4) != 0) {
                banned_count = stream.readInt32(exception);
            }
            read_inbox_max_id = stream.readInt32(exception);
            read_outbox_max_id = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
            chat_photo = TLRPC.Photo.parse(stream, stream.readInt32(exception), exception);
            notify_settings = TLRPC.PeerNotifySettings.parse(stream, stream.readInt32(exception), exception);
            exported_invite = TLRPC.ExportedInvite.parse(stream, stream.readInt32(exception), exception);
            int magic = stream.readInt32(exception);
            // On a wrong vector header with exception off, reading stops here, and every later
            // field keeps the value it held before.
            if (magic != 0x1cb5c415) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TLRPC.ChatBotInfo object = TLRPC.ChatBotInfo.parse(stream, stream.readInt32(exception), exception);
                // A null bot entry ends the read, and the entries already added stay in bot_info.
                if (object == null) {
                    return;
                }
                bot_info.add(object);
            }
            // Bit 4 likewise gates both migrated_from fields.
            if ((flags & 16) != 0) {
                migrated_from_chat_id = stream.readInt32(exception);
            }
            if ((flags & 16) != 0) {
                migrated_from_max_id = stream.readInt32(exception);
            }
            if ((flags & 32) != 0) {
                pinned_msg_id = stream.readInt32(exception);
            }
            if ((flags & 256) != 0) {
                stickerset = TLRPC.StickerSet.parse(stream, stream.readInt32(exception), exception);
            }
            if ((flags & 512) != 0) {
                available_min_id = stream.readInt32(exception);
            }

            // 群组发红包开关
            if((flags & 0x00000800) != 0) {
                rewardEnable = false;
            }

            defaultBannedRight = TLRPC.ChatBannedRights.parse(stream, stream.readInt32(exception), exception);
            magic = stream.readInt32(exception);
            if (magic != 0x1cb5c415) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            count = stream.readInt32(exception);
            tagCodes = new ArrayList<>();
            // The loop index advances by the value readVector returns, not by a plain increment.
            for (int a = 0; a < count; a = VectorReader.readVector(stream, exception, tagCodes, a, 1));
            geoPoint = TLRPC.ChatLocation.parse(stream, stream.readInt32(exception), exception);
        }

        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            // Only the four boolean bits are rebuilt. The bits that gate the counts, migration
            // data, pinned id, sticker set and available_min_id are written as held in flags, so
            // they must agree with which fields are meant to go out.
            flags = can_view_participants ? (this.flags | (1 << 3)) : (this.flags &~ (1 << 3));
            flags = can_set_username ? (this.flags | (1 << 6)) : (this.flags &~ (1 << 6));
            flags = can_set_stickers ? (this.flags | (1 << 7)) : (this.flags &~ (1 << 7));
            flags = hidden_prehistory ? (this.flags | (1 << 10)) : (this.flags &~ (1 << 10));
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(about);
            if ((flags & 1) != 0) {
                stream.writeInt32(participants_count);
            }
            if ((flags & 2) != 0) {
                stream.writeInt32(admins_count);
            }
            if ((flags & 4) != 0) {
                stream.writeInt32(kicked_count);
            }
            if ((flags & 4) != 0) {
                stream.writeInt32(banned_count);
            }
            stream.writeInt32(read_inbox_max_id);
            stream.writeInt32(read_outbox_max_id);
            stream.writeInt32(unread_count);
            // chat_photo, notify_settings, exported_invite, defaultBannedRight and geoPoint are
            // written unconditionally, so all of them must be non-null before writeTo.
            chat_photo.writeTo(stream);
            notify_settings.writeTo(stream);
            exported_invite.writeTo(stream);
            stream.writeInt32(0x1cb5c415);
            int count = bot_info.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                bot_info.get(a).writeTo(stream);
            }
            if ((flags & 16) != 0) {
                stream.writeInt32(migrated_from_chat_id);
            }
            if ((flags & 16) != 0) {
                stream.writeInt32(migrated_from_max_id);
            }
            if ((flags & 32) != 0) {
                stream.writeInt32(pinned_msg_id);
            }
            if ((flags & 256) != 0) {
                stickerset.writeTo(stream);
            }
            if ((flags & 512) != 0) {
                stream.writeInt32(available_min_id);
            }
            defaultBannedRight.writeTo(stream);
            stream.writeInt32(TLRPC.ObjectVector.constructorId);
            // A null tagCodes list is written as an empty vector.
            count = tagCodes == null ? 0 : tagCodes.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i = VectorWriter.writeVector(tagCodes.get(i), stream, i, 1));
            geoPoint.writeTo(stream);

        }
    }

    public static class TagCodeList extends TLRPC.ContactIdBase {

        public static final int CONSTRUCTOR_ID = 1648319831;

        public List<Integer> tagCode = new ArrayList<>();

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            // A successful read replaces the list. A wrong header with exception off returns
            // before this point and keeps the old list.
            tagCode = new ArrayList<>();
            for (int a = 0; a < count; a++) {
                tagCode.add(stream.readInt32(exception));
            }
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(TLRPC.ObjectVector.constructorId);
            // A null list is sent as an empty vector.
            int count = tagCode == null ? 0 : tagCode.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a = VectorWriter.writeVector(tagCode.get(a), stream, a, 1));
        }
    }

public static class PeerGeoPoint extends TlObject {
        public static int CONSTRUCTOR_ID = 490013715;
        public TLRPC.InputPeer peer;
        public TLRPC.ChatLocation geoPoint;

        @Override
        public void readFrom(SerializedStream stream, boolean exception) {
            peer = TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
            geoPoint = TLRPC.ChatLocation.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void writeTo(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.writeTo(stream);
            geoPoint.writeTo(stream);
        }

        @Override
        public TlObject parseNext(SerializedStream stream, int constructor, boolean exception) {
            // The reply to this object is parsed as a ChannelKeyResult, not as another
            // PeerGeoPoint.
            return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
        }
    }
}
