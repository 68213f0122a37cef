/*
 * Defines wire types for a TL-style binary protocol. Each class that serialises writes its
 * constructor number as an int32, then its fields in a fixed order through SerializedStream, and
 * readParams reads them back in that order after the caller has taken the number. Base types with
 * several variants have a static parse or deserialize that picks the subclass by constructor
 * number and then calls its readParams; an unknown number throws when the exception flag is set
 * and returns null otherwise. Request classes pair serializeToStream with deserializeResponse,
 * which passes the reply's number to the matching parse. Optional fields hang on bits of an int32
 * flags word, which writing recomputes and reading tests in the same sequence.
 */
package org.welnovel.tgnet;

import android.text.TextUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// The rich URL types, the sent-code and captcha request types, the sticker usage records, and a
// few geo and channel types, with their parsing and serialising code.
public class TlTypes {
    /**
     * Base of the four rich URL media variants. The caller reads the constructor number first, as
     * RichUrlWithPage does, and deserialize maps it to a fresh subclass, which then fills itself
     * from the stream.
     */
    public static class RichUrlType extends TlObject{
        public static RichUrlType deserialize(SerializedStream stream, int constructor, boolean exception) {
            RichUrlType result = null;
            // The case labels are literals equal to each subclass's CONSTRUCTOR_ID. Those fields
            // are not final, so they cannot be used as case labels, and a change to one must be
            // copied here.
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
            // With exception false, an unknown number returns null and nothing more is read, so
            // the stream is left just after the constructor number and the caller must handle the
            // null.
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in RichUrlType", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

	/**
	 * Title and subtitle variant. RichUrlArticle has the same two-string layout, so only the
	 * constructor number tells the two apart on the wire.
	 */
	public static class RichUrlPage extends RichUrlType {
		public static int CONSTRUCTOR_ID = 872505913;
		public String title;// title
		public String sub_title;// sub_title

		/**
		 * Two strings, title then sub_title, in the same order serializeToStream uses.
		 */
		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			title = stream.readString(exception);
			sub_title = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			// The constructor number goes first so that RichUrlType.deserialize can pick
			// RichUrlPage before readParams consumes the two strings.
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(title);
			stream.writeString(sub_title);
		}

	}

	/**
	 * Product variant with three strings in the order describe, price, sub_price. The prices
	 * travel as text, not as numbers.
	 */
	public static class RichUrlProduct extends RichUrlType {
		public static int CONSTRUCTOR_ID = -2093326163;
		public String describe;// describe
		public String price;// price
		public String sub_price;// sub_price

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			describe = stream.readString(exception);
			price = stream.readString(exception);
			sub_price = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(describe);
			stream.writeString(price);
			stream.writeString(sub_price);
		}

	}

	/**
	 * Same wire layout as RichUrlPage, under its own constructor number.
	 */
	public static class RichUrlArticle extends RichUrlType {
		public static int CONSTRUCTOR_ID = -1954791173;
		public String title;// title
		public String sub_title;// sub_title

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			title = stream.readString(exception);
			sub_title = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(title);
			stream.writeString(sub_title);
		}

	}

	/**
	 * Music variant with three strings in the order music_name, singer, album.
	 */
	public static class RichUrlMusic extends RichUrlType {
		public static int CONSTRUCTOR_ID = -264682161;
		public String music_name;// music_name

		public String singer;// singer

		public String album;// album

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			music_name = stream.readString(exception);
			singer = stream.readString(exception);
			album = stream.readString(exception);
		}

		@Override
		public void serializeToStream(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(music_name);
			stream.writeString(singer);
			stream.writeString(album);
		}

	}

    /**
     * Message media that wraps a RichUrl. Its own constructorId is written first and the wrapped
     * object then writes its own, so the wire carries two constructor numbers back to back.
     */
    public static class RichUrlWrapper extends TLRPC.MessageMedia{
        public static int constructorId = -343530576;
        public RichUrl rich_url;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The inner constructor number is read here and passed to RichUrl.parse, which picks
            // the hash-only or the full variant. With exception false, an unknown number leaves
            // rich_url null, and serializeToStream needs it non-null.
            rich_url = RichUrl.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // rich_url writes its own constructor number, which readParams reads back before
            // calling RichUrl.parse.
            rich_url.serializeToStream(stream);
        }
    }

    /**
     * Update that carries a rich URL plus pts and pts_count. Those two are not declared here, so
     * they come from TLRPC.UpdateBase.
     */
    public static class RichUrlPtsUpdate extends TLRPC.UpdateBase {
        public static int constructorId = -341322126;
        public RichUrl rich_url;

        /**
         * pts and pts_count follow the rich URL, in the same order serializeToStream uses.
         */
        public void readParams(SerializedStream stream, boolean exception) {
            rich_url = RichUrl.parse(stream, stream.readInt32(exception), exception);
            pts = stream.readInt32(exception);
            pts_count = stream.readInt32(exception);
        }

        public void serializeToStream(SerializedStream stream) {
            // The wrapped RichUrl must be non-null. It writes its own constructor number after
            // this one and before the two counters.
            stream.writeInt32(constructorId);
            rich_url.serializeToStream(stream);
            stream.writeInt32(pts);
            stream.writeInt32(pts_count);
        }
    }

    /**
     * Base of the two rich URL variants, which share the hash field. parse picks the subclass by
     * constructor number and then fills it.
     */
    public static class RichUrl extends TlObject {
        /**
         * The field is boxed, so serializeToStream unboxes it and needs it set. A null hash throws
         * NullPointerException.
         */
        public Long hash;

        public static RichUrl parse(SerializedStream stream, int constructor, boolean exception) {
            RichUrl result = null;
            // The literal case labels match the variants' non-final constructorId fields, so both
            // must change together.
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
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    /**
     * Minimal variant that carries only the 64-bit hash and no page data.
     */
    public static class RichUrlHashOnly extends RichUrl{
        public static int constructorId = 1645441678;
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readInt64(exception);
        }

        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(hash);
        }
    }

    /**
     * Full preview: the hash, four strings, then three nested objects, each read through its own
     * type's parse.
     */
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
         * Field order must match serializeToStream. The thumbnail, media type and logo each start with their
         * own constructor id. With exception off, any of them can come back null, while serializeToStream
         * expects all three to be non-null.
         */
        public void readParams(SerializedStream stream, boolean exception) {
            hash = stream.readInt64(exception);
            title = stream.readString(exception);
            source = stream.readString(exception);
            url = stream.readString(exception);
            caption = stream.readString(exception);
            // Each nested object is preceded by its own constructor number. Java evaluates
            // arguments left to right, so readInt32 runs before the parse call that receives its
            // value.
            thumb = TLRPC.PhotoSize.parse(stream, stream.readInt32(exception), exception);
            meida_type = RichUrlType.deserialize(stream, stream.readInt32(exception), exception);
            logo = TLRPC.FileLocation.parse(stream, stream.readInt32(exception), exception);
        }

        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt64(hash);
            stream.writeString(title);
            stream.writeString(source);
            stream.writeString(url);
            stream.writeString(caption);
            // thumb, meida_type and logo each write their own constructor number, matching the
            // readInt32 that readParams performs before each nested parse.
            thumb.serializeToStream(stream);
            meida_type.serializeToStream(stream);
            logo.serializeToStream(stream);
        }
    }

    /**
     * Email verification request with three strings. Only the outgoing form exists, and the reply
     * is parsed by TLRPC.AuthResult.parse.
     */
    public static class VerifyEmailCodeRequest extends TlObject {
        public static int constructorId = 1079772229;

        public String email;
        public String email_code_hash;
        public String email_code;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.AuthResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(email);
            stream.writeString(email_code_hash);
            stream.writeString(email_code);
        }
    }

    /**
     * Email code request. The three booleans and the presence of a captcha are not written as
     * fields; serializeToStream folds them into flags and uses bit 1 to decide whether the captcha
     * pair follows.
     */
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

        /**
         * Recomputed on every serializeToStream. Only bits 1 to 4 are set or cleared there, and
         * any other bits already in the field are written unchanged.
         */
        public int flags;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 1 is set only when captcha_answer is non-null and TextUtils.isEmpty rejects the
            // token as neither null nor empty. Example: for_sign_in true, the rest false, no
            // captcha and flags 0 gives 0x8 = 8. Adding a valid captcha gives 2 | 8 = 10.
            flags = (captcha_answer != null && !TextUtils.isEmpty(captcha_token)) ? (flags | (1 << 1)) : (flags & ~(1 << 1));
            flags = for_sign_up ? (flags | 0x00000004) : (flags & ~0x00000004);
            flags = for_sign_in ? (flags | 0x00000008) : (flags & ~0x00000008);
            flags = for_other ? (flags | (1 << 4)) : (flags & ~(1 << 4));
            // The flags word precedes email, api_id and api_hash, which are written
            // unconditionally; only the captcha pair depends on it.
            stream.writeInt32(flags);
            stream.writeString(email);
            stream.writeInt32(api_id);
            stream.writeString(api_hash);
            // The captcha token and answer are appended last, only under bit 1. The bit test
            // ensures captcha_answer is non-null here.
            if((flags & (1 << 1)) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.serializeToStream(stream);
            }
        }
    }

    /**
     * Resend-code request. It uses the same captcha scheme as SendEmailCodeRequest, but captcha
     * presence sits on bit 0 and no other bits are derived.
     */
    public static class ResendCodeRequest extends TlObject {
        public static int constructorId = -113108456;
        public String phone_number;
        public String phone_code_hash;
        public String captcha_token;
        public TLRPC.CaptchaAnswer captcha_answer;
        public int flags;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // Bit 0 is set only when captcha_answer is non-null and captcha_token is not empty;
            // other bits already in flags pass through. Example: flags 0 with a captcha gives 1,
            // and without one stays 0.
            flags = (captcha_answer != null && !TextUtils.isEmpty(captcha_token)) ? (flags | (1 << 0)) : (flags & ~(1 << 0));
            stream.writeInt32(flags);
            stream.writeString(phone_number);
            stream.writeString(phone_code_hash);
            // The token and answer go after the two phone strings, only when bit 0 is set.
            if((flags & (1 << 0)) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.serializeToStream(stream);
            }
        }
    }

    /**
     * Shared base for the two reply shapes of the code-sending requests. SentCodeWithCaptcha fills
     * only the captcha fields and EmptyVariant fills only the code fields, so on a freshly parsed
     * instance the other group keeps its default values.
     */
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
         * deserializeResponse for SendEmailCodeRequest, ResendCodeRequest and SendCodeRequest. The
         * two literal labels equal the subclasses' constructorId values.
         */
        public static AccountPasswordResult parse(SerializedStream stream, int constructor, boolean exception) {
            AccountPasswordResult result = null;
            switch(constructor) {
                case -1248548556 :
                    result = new SentCodeWithCaptcha();
                    break;
                case 1577067778:
                    result = new EmptyVariant();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in SentCode", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    /**
     * Captcha reply. Only a reader is defined here: readParams takes the token, the type int, then
     * a nested CaptchaAnswer with its own constructor number.
     */
    public static class SentCodeWithCaptcha extends AccountPasswordResult {
        public static int constructorId = -1248548556;

        /**
         * readParams stores captcha_type as the raw int and does not check it against these
         * constants.
         */
        public static final int CAPTCHA_TYPE_ONE = 1;
        public static final int CAPTCHA_TYPE_TWO = 2;
        public static final int CAPTCHA_TYPE_THREE = 3;


        public void readParams(SerializedStream stream, boolean exception) {
            captcha_token = stream.readString(exception);
            captcha_type = stream.readInt32(exception);
            // With exception false, an unknown nested number leaves captcha_para null.
            captcha_para = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }
    }

    /**
     * Phone code request. Like SendEmailCodeRequest it derives flags from its fields:
     * allow_flashcall on bit 0, the captcha on bit 1 and sign_up on 0x4.
     */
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
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return AccountPasswordResult.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            flags = allow_flashcall ? (flags | (1 << 0)) : (flags & ~(1 << 0));
            // Here the captcha test is only a null check on the token, so an empty token still
            // sets bit 1, while SendEmailCodeRequest and ResendCodeRequest use TextUtils.isEmpty.
            // Example: allow_flashcall and sign_up true, no captcha, flags 0 gives 1 | 4 = 5.
            flags = (captcha_answer != null && captcha_token != null) ? (flags | (1 << 1)) : (flags & ~(1 << 1));
            flags = sign_up ? (flags | 0x00000004) : (flags & ~0x00000004);
            stream.writeInt32(flags);
            stream.writeString(phone_number);
            // current_number sits between phone_number and api_id and is present only under bit 0,
            // so the receiver must read it conditionally at exactly this position.
            if((flags & (1 << 0)) != 0) {
                stream.writeBool(current_number);
            }
            stream.writeInt32(api_id);
            stream.writeString(api_hash);
            if((flags & (1 << 1)) != 0) {
                stream.writeString(captcha_token);
                captcha_answer.serializeToStream(stream);
            }
        }
    }

    /**
     * One id and amount pair, both 64-bit. parse accepts a single constructor number.
     */
    public static class StickerUsageAmount extends TlObject {
        public static int constructorId = 563445992;

        public long id;
        public long amount;
        public static StickerUsageAmount parse(SerializedStream stream, int constructor, boolean exception) {
            // The number is checked before any allocation, so a rejected call reads nothing past
            // the number the caller already took.
            if(constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_StickersUsageAmonutInfo", constructor));
                }
                return null;
            }
            StickerUsageAmount result = new StickerUsageAmount();
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            id = stream.readInt64(exception);
            amount = stream.readInt64(exception);
        }
    }

    /**
     * Reply to GetStickersUsageRequest: a vector of StickerUsageAmount entries indexed by id.
     */
    public static class StickerUsageAmounts extends TlObject {
        public static int constructorId = 1202013209;
        /**
         * readParams adds to this map without clearing it. parse always starts from a new instance.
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
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The body is a bare vector: a vector header, a count, then each element with its own
            // constructor number.
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in Vector", magic));
                }
                return;
            }
            // count is used as read. A count of 0 leaves the map as it was.
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                StickerUsageAmount info = StickerUsageAmount.parse(stream, stream.readInt32(exception), exception);
                if (info != null) {
                    // Entries are keyed by id, so a repeated id replaces the earlier entry and the
                    // map can end up with fewer items than count. Null results from parse are
                    // skipped.
                    stickers.put(info.id, info);
                }
            }
        }
    }

    /**
     * Request whose reply is parsed into StickerUsageAmounts. inputStickerType must be set, and
     * its serializeToStream supplies the only payload.
     */
    public static class GetStickersUsageRequest extends TlObject {
        public static int constructorId = -450977539;

        public InputStickerType inputStickerType;

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return StickerUsageAmounts.parse(stream, constructor, exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            inputStickerType.serializeToStream(stream);
        }
    }

    /**
     * Marker base for the two sticker kinds. Neither subclass carries fields, so the constructor
     * number alone is the value.
     */
    public static abstract class InputStickerType extends TlObject {

    }

    public static class InputStickerTypeFirst extends InputStickerType {
        public static int constructorId = 431808484;
        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static class InputStickerTypeSecond extends InputStickerType {
        public static int constructorId = -1329315052;
        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }


    /**
     * Venue with four strings then two doubles. It extends TLRPC.ContactIdBase and has no parse of
     * its own here.
     */
    public static class GeoVenue extends TLRPC.ContactIdBase {

        public static final int CONSTRUCTOR_ID = -175676803;
        public String name;
        public String country;
        public String city;
        public String address;
        public double lat;
        public double _long;

        /**
         * The four strings, then latitude and longitude as doubles, mirror the serializeToStream order. The
         * caller has consumed CONSTRUCTOR_ID beforehand.
         */
        public void readParams(SerializedStream stream, boolean exception) {
            name = stream.readString(exception);
            country = stream.readString(exception);
            city = stream.readString(exception);
            address = stream.readString(exception);
            lat = stream.readDouble(exception);
            _long = stream.readDouble(exception);
        }

        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeString(name);
            stream.writeString(country);
            stream.writeString(city);
            stream.writeString(address);
            stream.writeDouble(lat);
            stream.writeDouble(_long);
        }
    }


    /**
     * Extended channel details. Most fields are inherited from TLRPC.ChannelFull; this subclass
     * fixes its own constructor number and field order, with the default banned rights, tag codes
     * and location at the end.
     */
    public static class ChannelFull extends TLRPC.ChannelFull {

        public static final int CONSTRUCTOR_ID = 1568780978;


        /**
         * The caller has already consumed CONSTRUCTOR_ID. Fields must be read in exactly the order
         * serializeToStream emits them, and each optional field is present only when its flags bit is set.
         */
        public void readParams(SerializedStream stream, boolean exception) {
            // Positions 3, 6, 7 and 10 only set booleans and carry no payload. The masks 1, 2, 4,
            // 16, 32, 256 and 512 gate fields read later, in the same sequence serializeToStream
            // writes them.
            flags = stream.readInt32(exception);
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
            // Mask 4 gates two fields, kicked_count and then banned_count, so both are present or
            // both absent.
            if ((flags & 4) != 0) {
                kicked_count = stream.readInt32(exception);
            }
            if ((flags & 4) != 0) {
                banned_count = stream.readInt32(exception);
            }
            read_inbox_max_id = stream.readInt32(exception);
            read_outbox_max_id = stream.readInt32(exception);
            unread_count = stream.readInt32(exception);
            // chat_photo, notify_settings and exported_invite are mandatory, each read as a
            // constructor number followed by its body.
            chat_photo = TLRPC.Photo.parse(stream, stream.readInt32(exception), exception);
            notify_settings = TLRPC.PeerNotifySettings.parse(stream, stream.readInt32(exception), exception);
            exported_invite = TLRPC.ExportedInvite.parse(stream, stream.readInt32(exception), exception);
            // A vector header must precede the bot list. With exception false, a wrong header ends
            // readParams, and every later field keeps its earlier value.
            int magic = stream.readInt32(exception);
            if (magic != 0x1cb5c415) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            // count is used as read; a count of 0 leaves bot_info unchanged.
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                TLRPC.ChatBotInfo object = TLRPC.ChatBotInfo.parse(stream, stream.readInt32(exception), exception);
                // A null bot entry also ends readParams early, so the migration, pin, stickerset,
                // banned rights, tag code and location fields are not read. Entries are appended
                // to bot_info, which is not cleared first.
                if (object == null) {
                    return;
                }
                bot_info.add(object);
            }
            // Mask 16 gates both migration fields, chat id first.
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
                // Mask 0x800 consumes no bytes and only sets rewardEnable to false; when the bit
                // is clear, rewardEnable keeps its prior value. serializeToStream leaves the bit
                // in flags as it was.
                rewardEnable = false;
            }

            // After the optional fields come defaultBannedRight, read unconditionally, and a
            // second vector of plain ints.
            defaultBannedRight = TLRPC.ChatBannedRights.parse(stream, stream.readInt32(exception), exception);
            magic = stream.readInt32(exception);
            if (magic != 0x1cb5c415) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            count = stream.readInt32(exception);
            // tagCodes is replaced with a new list before filling, while bot_info is appended to.
            tagCodes = new ArrayList<>();
            // The loop index advances by the value readInt32Into returns, not by a plain increment.
            for (int a = 0; a < count; a = VectorReader.readInt32Into(stream, exception, tagCodes, a, 1));
            // The chat location is read last, matching serializeToStream.
            geoPoint = TLRPC.ChatLocation.parse(stream, stream.readInt32(exception), exception);
        }

        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            // Only the four boolean bits are recomputed. The count, migration, pin, stickerset and
            // other masks are taken from flags as they stand, so the caller must set them for the
            // matching fields to be written. Example: flags 1 with can_view_participants true
            // becomes 1 | 8 = 9, and participants_count is written.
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
            // written unconditionally, so all of them must be non-null before serializeToStream.
            chat_photo.serializeToStream(stream);
            notify_settings.serializeToStream(stream);
            exported_invite.serializeToStream(stream);
            // The bot_info vector header is written as a literal, the same value readParams checks
            // for.
            stream.writeInt32(0x1cb5c415);
            // bot_info must be non-null. An empty list writes the header and a count of 0.
            int count = bot_info.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                bot_info.get(a).serializeToStream(stream);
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
                // stickerset must be non-null whenever mask 256 is set.
                stickerset.serializeToStream(stream);
            }
            if ((flags & 512) != 0) {
                stream.writeInt32(available_min_id);
            }
            defaultBannedRight.serializeToStream(stream);
            stream.writeInt32(TLRPC.ObjectVector.constructorId);
            // A null tagCodes is written as an empty vector with count 0.
            count = tagCodes == null ? 0 : tagCodes.size();
            stream.writeInt32(count);
            for (int i = 0; i < count; i = VectorWriter.writeIntAndAdvance(tagCodes.get(i), stream, i, 1));
            geoPoint.serializeToStream(stream);

        }
    }

    /**
     * A standalone vector of int tag codes under its own constructor number. readParams replaces
     * the list, and a null list is written as empty.
     */
    public static class TagCodeList extends TLRPC.ContactIdBase {

        public static final int CONSTRUCTOR_ID = 1648319831;

        public List<Integer> tagCode = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            // The list is replaced only after the header is accepted, so a rejected header keeps
            // the previous contents.
            tagCode = new ArrayList<>();
            for (int a = 0; a < count; a++) {
                tagCode.add(stream.readInt32(exception));
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            stream.writeInt32(TLRPC.ObjectVector.constructorId);
            int count = tagCode == null ? 0 : tagCode.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a = VectorWriter.writeIntAndAdvance(tagCode.get(a), stream, a, 1));
        }
    }

/**
 * Request that attaches a location to a peer; the reply is parsed as TLRPC.ChannelKeyResult. Its
 * readParams uses the same field order as serializeToStream.
 */
public static class PeerGeoPoint extends TlObject {
        public static int CONSTRUCTOR_ID = 490013715;
        public TLRPC.InputPeer peer;
        public TLRPC.ChatLocation geoPoint;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // peer then geoPoint, each preceded by its own constructor number.
            peer = TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
            geoPoint = TLRPC.ChatLocation.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(CONSTRUCTOR_ID);
            peer.serializeToStream(stream);
            geoPoint.serializeToStream(stream);
        }

        @Override
        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean exception) {
            return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
        }
    }


    /**
     * Request that sets int tags on a peer, answered with TLRPC.ChannelKeyResult. The boolean
     * named instance acts as the exception flag: it is passed to every read and decides between
     * throwing and returning on a bad vector header.
     */
    public static class PeerChatTags extends TlObject {

        public static int constructorId = 298792598;
        public List<Integer> chatTag = new ArrayList<>();
        public TLRPC.InputPeer peer;

        public TlObject deserializeResponse(SerializedStream __SerializedStream, int __constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(__SerializedStream, __constructor, instance);
        }

        /**
         * peer comes first, then the vector. With instance false, a bad header returns before
         * chatTag is replaced, so it keeps its previous contents.
         */
        public void readParams(SerializedStream __SerializedStream, boolean instance) {
            peer = TLRPC.InputPeer.parse(__SerializedStream, __SerializedStream.readInt32(instance), instance);
            int magic = __SerializedStream.readInt32(instance);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (instance) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = __SerializedStream.readInt32(instance);
            chatTag = new ArrayList();
            for (int a = 0; a < count; a++) {
                chatTag.add(__SerializedStream.readInt32(instance));
            }
        }

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            peer.serializeToStream(__SerializedStream);
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            // A null chatTag is written as an empty vector. Elements are written as raw ints,
            // without per-element constructor numbers.
            int count = chatTag == null ? 0 : chatTag.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                __SerializedStream.writeInt32(chatTag.get(a));
            }
        }
    }

    /**
     * Venue-style chat location whose fields come from TLRPC.ChatLocation. serializeToStream
     * writes a null string as an empty one, so writeString never receives null, while readParams
     * stores whatever the stream holds.
     */
    public static class VenueAddress extends TLRPC.ChatLocation {
        public static final int constructorId = 1724627573;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            name = stream.readString(exception);
            country = stream.readString(exception);
            city = stream.readString(exception);
            address = stream.readString(exception);
            // The two coordinates follow the four strings, in the same order serializeToStream uses.
            lat = stream.readDouble(exception);
            _long = stream.readDouble(exception);
        }

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(name == null ? "" : name);
            __SerializedStream.writeString(country == null ? "" : country);
            __SerializedStream.writeString(city == null ? "" : city);
            __SerializedStream.writeString(address == null ? "" : address);
            __SerializedStream.writeDouble(lat);
            __SerializedStream.writeDouble(_long);
        }
    }

    /**
     * Request to create a located chat: users vector, tag code vector, location, then title. There
     * is no readParams here, and the reply is parsed as TLRPC.ChannelKeyResult.
     */
    public static class GeoChatLocation extends TlObject {
        public static int constructorId = 1787363913;
        public String title;
        public List<TLRPC.InputUser> users = new ArrayList();
        public List<Integer> tagCode = new ArrayList();
        public TLRPC.ChatLocation geoPoint;

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // A null users list is written as a count of 0. Each element must be non-null, because
            // its serializeToStream is called directly.
            int count = users == null ? 0 : users.size();
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                users.get(a).serializeToStream(__SerializedStream);
            }
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            count = tagCode == null ? 0 : tagCode.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                __SerializedStream.writeInt32(tagCode.get(a));
            }
            // Writing has a side effect: a null geoPoint is replaced on this object by an empty
            // chat location, so after the first serializeToStream the field is never null.
            if (geoPoint == null) {
                geoPoint = new TLRPC.TL_emptyChatLocation();
            }
            geoPoint.serializeToStream(__SerializedStream);
            // title is written last, after the location, so the wire order differs from the
            // declaration order.
            __SerializedStream.writeString(title);
        }

        @Override
        public TLRPC.ChannelKeyResult deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(stream, constructor, instance);
        }
    }

    /**
     * Tag field with a photo, an int code and a name. LangPackTagField.parse creates it when the
     * constructor number matches.
     */
    public static class LangPackTagFieldValue extends LangPackTagField {
        public static final int constructorId = 157650205;
        public TLRPC.Photo profilePhoto;
        public int code;
        public String name;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The field order profilePhoto, code, name must match serializeToStream below.
            profilePhoto = TLRPC.Photo.parse(stream, stream.readInt32(exception), exception);
            code = stream.readInt32(exception);
            name = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // profilePhoto must be non-null. It writes the nested constructor number that
            // readParams reads before TLRPC.Photo.parse.
            profilePhoto.serializeToStream(__SerializedStream);
            __SerializedStream.writeInt32(code);
            __SerializedStream.writeString(name);
        }
    }

    /**
     * Empty tag field with no payload, told apart only by its constructor number. It overrides
     * neither readParams nor serializeToStream here.
     */
    public static class LangPackTagFieldEmpty extends LangPackTagField {
        public static final int constructorId = -1823040599;
    }

    /**
     * Request for a language pack's game tags, from an offset with a limit. The reply is a full or
     * empty LangPackGameTagList.
     */
    public static class GetLangPackDifference extends TlObject {

        public static int constructorId = -598341113;
        public String lang_code;
        public int hash;
        public int offset;
        public int limit;

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(lang_code);
            __SerializedStream.writeInt32(hash);
            __SerializedStream.writeInt32(offset);
            __SerializedStream.writeInt32(limit);
        }

        public LangPackGameTagList deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return LangPackGameTagList.parse(stream, constructor, instance);
        }
    }

    /**
     * Game tag list with a hash and a vector of GameTagField entries. It has no serializeToStream
     * override here.
     */
    public static class LangPackGameTagListFull extends LangPackGameTagList {
        public static final int constructorId = -1130466389;
        public int hash;
        public ArrayList<GameTagField> chatGameTagList = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // hash precedes the vector header.
            hash = stream.readInt32(exception);
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            int count = stream.readInt32(exception);
            // Each element is added as returned, so with exception false a null can end up in
            // chatGameTagList. The list is appended to, not replaced, so a second readParams on
            // one object adds to the existing entries.
            for (int a = 0; a < count; a++) {
                TlTypes.GameTagField value = TlTypes.GameTagField.parse(stream, stream.readInt32(exception), exception);
                chatGameTagList.add(value);
            }
        }
    }

    /**
     * Empty game tag list; only the constructor number is written.
     */
    public static class LangPackGameTagListEmpty extends LangPackGameTagList {
        public static final int constructorId = 707846116;

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
        }
    }

    public static class LangPackGameTagList extends TlObject {
        /**
         * The case labels can name the constructorId fields because those are static final
         * compile-time constants. An unknown number returns before readParams, with nothing more
         * read.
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

    /**
     * One game tag: a flags int, a profile photo, a code, a name, then a bot id and name, read in
     * that order. Only a reader is defined here.
     */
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
            // There is a single variant, so any other number is rejected.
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
            // hide comes from bit 0 of flag. The other bits stay in flag but are not decoded.
            hide = (flag & 1) > 0;
            profilePhoto = TLRPC.UserProfilePhoto.parse(stream, stream.readInt32(exception), exception);
            code = stream.readInt32(exception);
            name = stream.readString(exception);
            botId = stream.readInt32(exception);
            botName = stream.readString(exception);
        }
    }

    /**
     * Chooses between LangPackTagFieldValue and LangPackTagFieldEmpty by constructor number, then
     * fills the chosen object.
     */
    public static class LangPackTagField extends TlObject {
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

    /**
     * Subject with a leading tag field and a vector of tag fields. The subject and each element
     * carry their own constructor numbers.
     */
    public static class LangPackTagSubjectWithFields extends LangPackTagSubject {
        public static final int constructorId = -1688961150;
        public LangPackTagField subject;
        public List<LangPackTagField> tagFields = new ArrayList<>();

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // The subject is read before the vector header. With exception false, a null subject
            // is stored as is.
            subject = LangPackTagField.parse(stream, stream.readInt32(exception), exception);
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }
            // tagFields is replaced only after the header is accepted. Null elements from parse
            // are added as they are, and serializeToStream needs the subject and every element
            // non-null.
            tagFields = new ArrayList();
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
                LangPackTagField object = LangPackTagField.parse(stream, stream.readInt32(exception), exception);
                tagFields.add(object);
            }
        }

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            subject.serializeToStream(__SerializedStream);
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            int count = tagFields == null ? 0 : tagFields.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                tagFields.get(a).serializeToStream(__SerializedStream);
            }
        }
    }

    /**
     * Empty subject; only the constructor number is written.
     */
    public static class LangPackTagSubjectEmpty extends LangPackTagSubject {
        public static final int constructorId = 1698132573;

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
        }
    }

    /**
     * Dispatch for the two subject variants, used for each element of LangPackTagListFull.
     */
    public static class LangPackTagSubject extends TlObject {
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

    /**
     * Full tag list: a hash and a vector of subjects, each subject holding its own vector of tag
     * fields.
     */
    public static class LangPackTagListFull extends LangPackTagList {
        public static final int constructorId = -66614809;
        public List<LangPackTagSubject> tagSubjects = new ArrayList<>();
        public int hash;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            // hash comes before the vector in both readParams and serializeToStream, and the two must keep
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
            // The list is replaced before filling. Null subjects from parse are kept, and
            // serializeToStream expects every element non-null.
            tagSubjects = new ArrayList();
            for (int a = 0; a < count; a++) {
                LangPackTagSubject object = LangPackTagSubject.parse(stream, stream.readInt32(exception), exception);
                tagSubjects.add(object);
            }
        }

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeInt32(hash);
            __SerializedStream.writeInt32(TLRPC.ObjectVector.constructorId);
            int count = tagSubjects == null ? 0 : tagSubjects.size();
            __SerializedStream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                tagSubjects.get(a).serializeToStream(__SerializedStream);
            }
        }
    }

    /**
     * Empty tag list, written as its constructor number alone.
     */
    public static class LangPackTagListEmpty extends LangPackTagList {
        public static final int constructorId = 1024778226;

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
        }
    }

    /**
     * Dispatch for the two tag list shapes, used by GetLangPackTags.deserializeResponse.
     */
    public static class LangPackTagList extends TlObject {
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

    /**
     * Language pack tag request: code, hash, offset and limit. readParams mirrors
     * serializeToStream field for field.
     */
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
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(langCode);
            __SerializedStream.writeInt32(hash);
            __SerializedStream.writeInt32(offset);
            __SerializedStream.writeInt32(limit);
        }

        @Override
        public LangPackTagList deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return LangPackTagList.parse(stream, constructor, instance);
        }
    }

    /**
     * Phone verification request carrying an SMS type and a verification variant. readParams is
     * empty, so only the outgoing form is usable, and the reply goes to TLRPC.ActionFactory.parse.
     */
    public static class AccountVerifyPhoneRequest extends TlObject {

        public static int constructorId = -332238993;
        public InputSmsType id;
        public InputVerify verify;

        public void readParams(SerializedStream __SerializedStream, boolean instance) {
        }

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // id and verify must both be set. Each writes its own constructor number before its
            // fields.
            id.serializeToStream(__SerializedStream);
            verify.serializeToStream(__SerializedStream);
        }

        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ActionFactory.parse(stream, constructor, instance);
        }
    }

    /**
     * Code request with a verification attached. Its reply goes through EmptyVariant.deserialize,
     * which accepts only EmptyVariant's number, so a SentCodeWithCaptcha reply is rejected here,
     * whereas AccountPasswordResult.parse would accept it.
     */
    public static class AuthSendCodeRequest extends TlObject {

        public static int constructorId = 689077948;
        public int flags;
        public boolean allow_flashcall;
        public String phone_number;
        public boolean current_number;
        public InputVerify verify;

        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return EmptyVariant.deserialize(stream, constructor, instance);
        }

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // Bit 0 follows allow_flashcall and gates current_number; other bits in flags pass
            // through. Example: flags 0 with allow_flashcall true writes 1, followed by the bool.
            flags = allow_flashcall ? (flags | 1) : (flags & ~1);
            __SerializedStream.writeInt32(flags);
            __SerializedStream.writeString(phone_number);
            if ((flags & 1) != 0) {
                __SerializedStream.writeBool(current_number);
            }
            // verify must be set and is written after the optional bool.
            verify.serializeToStream(__SerializedStream);
        }
    }

    /**
     * Password variant: one byte array, stored in the shared password_hash field of InputVerify.
     */
    public static class InputVerifyPassword extends InputVerify {
        public static int constructorId = 700087277;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            password_hash = stream.readByteArray(exception);
        }

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeByteArray(password_hash);
        }
    }

    /**
     * Email variant: address, code hash and code as three strings.
     */
    public static class InputVerifyEmail extends InputVerify {
        public static int constructorId = -30737941;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            email = stream.readString(exception);
            emailCodeHahs = stream.readString(exception);
            emailCode = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(email);
            __SerializedStream.writeString(emailCodeHahs);
            __SerializedStream.writeString(emailCode);
        }
    }

    /**
     * Phone variant: the code, then its hash.
     */
    public static class InputVerifyPhoneCode extends InputVerify {
        public static int constructorId = -1897908689;

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            phone_code = stream.readString(exception);
            phone_code_hash = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(phone_code);
            __SerializedStream.writeString(phone_code_hash);
        }
    }

    /**
     * Base of the three verification variants. It holds the fields of all of them; each variant
     * reads and writes only its own subset, so the rest stay null on a parsed instance.
     */
    public static abstract class InputVerify extends TlObject {
        public String phone_code;
        public String phone_code_hash;
        public byte[] password_hash;
        public String email;
        public String emailCodeHahs;
        public String emailCode;

        public static InputVerify parse(SerializedStream stream, int constructor, boolean exception) {
            InputVerify verify = null;
            // The literals equal the variants' non-final constructorId fields and must be kept in
            // step with them.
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
            if (verify == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in PT_inputVerify", constructor));
            }
            if (verify != null) {
                verify.readParams(stream, exception);
            }
            return verify;
        }

    }

    /**
     * Update carrying a peer and its default banned rights, each preceded by its own constructor
     * number.
     */
    public static class ChannelDefaultBannedRights extends TLRPC.UpdateBase {
        public static int constructorId = 677548803;
        public TLRPC.Peer peer;
        public TLRPC.ChatBannedRights default_banned_rights;

        public void readParams(SerializedStream __SerializedStream, boolean instance) {
            peer = TLRPC.Peer.parse(__SerializedStream, __SerializedStream.readInt32(instance), instance);
            default_banned_rights = TLRPC.ChatBannedRights.parse(__SerializedStream, __SerializedStream.readInt32(instance), instance);
        }

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            peer.serializeToStream(__SerializedStream);
            default_banned_rights.serializeToStream(__SerializedStream);
        }
    }

    public static class AuthCheckVerifyRequest extends TlObject {

        public static int constructorId = -1188875340;
        public InputVerify verify;

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // verify must be set; its own serializeToStream emits the variant's constructor number before
            // its fields.
            verify.serializeToStream(__SerializedStream);
        }

        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.CheckVerifyResult.parse(stream, constructor, instance);
        }
    }

    /**
     * Request to set a slow-mode interval on a channel: the channel object, then seconds as an
     * int. The reply goes to TLRPC.ChannelKeyResult.parse.
     */
    public static class ChannelSlowModeRequest extends TlObject {

        public static int constructorId = -304832784;
        public TLRPC.Channel channel;
        public int seconds;

        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(stream, constructor, instance);
        }

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            // channel writes its own constructor number and body before seconds, and it must be
            // non-null.
            channel.serializeToStream(__SerializedStream);
            __SerializedStream.writeInt32(seconds);
        }
    }

    /**
     * Request to set banned rights on a channel, with the same reply type as
     * ChannelSlowModeRequest. channel and banned_rights must be non-null.
     */
    public static class ChannelBannedRequest extends TlObject {

        public static int constructorId = -530095906;
        public TLRPC.Channel channel;
        public TLRPC.ChatBannedRights banned_rights;

        public TlObject deserializeResponse(SerializedStream stream, int constructor, boolean instance) {
            return TLRPC.ChannelKeyResult.parse(stream, constructor, instance);
        }

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            channel.serializeToStream(__SerializedStream);
            banned_rights.serializeToStream(__SerializedStream);
        }
    }

    /**
     * Account code reply with the code hash, code length and timeout. parse and serializeToStream
     * use the same three-field order.
     */
    public static class AccountSentCode extends TlObject {

        public static int constructorId = -837142043;
        public String phone_code_hash;
        public int phone_code_length;
        public int timeout;

        public static AccountSentCode parse(SerializedStream __SerializedStream, int __constructor, boolean instance) {
            // Any number other than AccountSentCode.constructorId throws or returns null.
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

        public void serializeToStream(SerializedStream __SerializedStream) {
            __SerializedStream.writeInt32(constructorId);
            __SerializedStream.writeString(phone_code_hash);
            __SerializedStream.writeInt32(phone_code_length);
            __SerializedStream.writeInt32(timeout);
        }
    }

    /**
     * SMS type with no payload, written as its constructor number only.
     */
    public static class InputSmsTypeSimple extends InputSmsType {
        public static int constructorId = 1877228596;

        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    /**
     * The second SMS type with no payload, again written as the number alone.
     */
    public static class InputSmsTypeAlternate extends InputSmsType {
        public static int constructorId = 146975321;

        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
        }
    }

    public static abstract class InputSmsType extends TlObject {
        /**
         * The literal labels equal the subclasses' non-final constructorId fields.
         */
        public static InputSmsType parse(SerializedStream stream, int constructor, boolean exception) {
            InputSmsType sms = null;
            switch (constructor) {
                case 1877228596:
                    sms = new InputSmsTypeSimple();
                    break;
                case 146975321:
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

    /**
     * The code-sent reply: flags (bit 0 phone_registered, bit 1 next_type follows, bit 2 timeout
     * follows), the code type and the code hash.
     */
    public static class EmptyVariant extends AccountPasswordResult {
        public static final int constructorId = 1577067778;

        /**
         * parseVariant accepts only this constructor number; deserialize simply forwards to it.
         */
        public static EmptyVariant parseVariant(SerializedStream stream, int constructor, boolean exception) {
            if (constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in SentCode", constructor));
                }
                return null;
            }
            EmptyVariant result = new EmptyVariant();
            result.readParams(stream, exception);
            return result;
        }

        public static EmptyVariant deserialize(SerializedStream stream, int constructor, boolean exception) {
            return parseVariant(stream, constructor, exception);
        }

        @Override
        public void readParams(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            phone_registered = (flags & 1) != 0;
            // The code type is read through TLRPC.read with its class, then the hash. next_type
            // and timeout come after, in that order, each only when its bit is set.
            type = TLRPC.read(TLRPC.CodeType.class, stream, exception);
            phone_code_hash = stream.readString(exception);
            if ((flags & 2) != 0) {
                next_type = TLRPC.read(TLRPC.NextCodeType.class, stream, exception);
            }
            if ((flags & 4) != 0) {
                timeout = stream.readInt32(exception);
            }
        }

        @Override
        public void serializeToStream(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // flags is rebuilt from scratch, so any bits read in beyond these three are dropped,
            // and a timeout of 0 counts as absent. Example: phone_registered true, next_type set
            // and timeout 60 gives 1 | 2 | 4 = 7, and both optional fields are written.
            flags = (phone_registered ? 1 : 0) | (next_type != null ? 2 : 0) | (timeout != 0 ? 4 : 0);
            stream.writeInt32(flags);
            TLRPC.writeObject(stream, type);
            stream.writeString(phone_code_hash);
            if (next_type != null) {
                next_type.serializeToStream(stream);
            }
            if (timeout != 0) {
                stream.writeInt32(timeout);
            }
        }
    }
}
