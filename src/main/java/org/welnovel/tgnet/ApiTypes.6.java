package org.welnovel.tgnet;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.welnovel.messenger.Moment;

public class ApiTypes {

	public static class PtUpdateRpm extends TLRPC.UpdateBase {

		public static int CONSTRUCTOR_ID = 1898710832;

		public TLRPC.CaptchaAnswer data;

		public static PtUpdateRpm parse(SerializedStream stream, int constructor, boolean exception) {
			// On a constructor mismatch this returns null when exception is false, so callers must
			// check for null.
			if (CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in PT_UpdateRpm", constructor));
				}
				return null;
			}
			PtUpdateRpm response = new PtUpdateRpm();
			response.deserialize(stream, exception);
			return response;
		}

        @Override
		public void deserialize(SerializedStream stream, boolean exception) {
			// The nested payload carries its own constructor id, which is read first and passed to
			// the payload's parser.
			int constructor = stream.readInt32(exception);
			data = TLRPC.CaptchaAnswer.parse(stream, constructor, exception);
		}

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			data.serialize(stream);
		}

	}

	public static class SmsTypeHolder extends TlObject {
		public static int constructorId = 319797442;
		public InputSmsType id;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            // The reply to this request is parsed as AccountSentCode. id must be set before
            // serialize is called.
            return AccountSentCode.parse(s, constructor, exception);
        }

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
			id.serialize(stream);
		}

	}

	public static abstract class InputSmsType extends TlObject {

		public static InputSmsType parse(SerializedStream stream, int constructor, boolean exception) {
			InputSmsType response = null;
			switch (constructor) {
			case 1923290508:
				response = new InputSmsAutoType();
				break;
			case 1948046307:
				response = new InputSmsCodeType();
				break;
			}
			// An unknown constructor gives null when exception is false. deserialize only runs for
			// the two known types.
			if (response == null && exception) {
				throw new RuntimeException(String.format("can't parse magic %x in InputSmsType", constructor));
			}
			if (response != null) {
				response.deserialize(stream, exception);
			}
			return response;
		}

	}

	public static class HostConfig extends TlObject {

		public static int constructorId = -934345882;
		public int flags;
		public String official_host;
		public String qa_url;

        public static HostConfig parse(SerializedStream stream, int constructor, boolean exception) {
            HostConfig response = new HostConfig();
			response.deserialize(stream, exception);
			return response;
		}

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            // Both strings are always read after flags. No flag bit makes either of them optional.
            flags = stream.readInt32(exception);
            official_host = stream.readString(exception);
            qa_url = stream.readString(exception);
        }

    }

	public static class GetHostConfig extends TlObject {
		public static int constructorId = 9665792;


        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return HostConfig.parse(s, constructor, exception);
        }

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}

	}

	public static class JsonUrls extends TlObject {

		public static int constructorId = 1254655791;
		public TLRPC.CaptchaAnswer json_urls;

        public static JsonUrls parse(SerializedStream stream, int constructor, boolean exception) {
            JsonUrls response = new JsonUrls();
			response.deserialize(stream, exception);
			return response;
		}

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            json_urls = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

    }

	public static class GetJsonUrls extends TlObject {
		public static int constructorId = 219915799;


        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return JsonUrls.parse(s, constructor, exception);
        }

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}

	}

	public static class UserGuidanceInfo extends TlObject {

		public static int constructorId = -112006640;
		public int guidanceType;
		public int guidanceStatus;

        public static UserGuidanceInfo parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructorId != constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in TL_UserGuidanceInfo", constructor));
                } else {
                    throw new NullPointerException();
                }
            }
            UserGuidanceInfo response = new UserGuidanceInfo();
            response.deserialize(stream, exception);
            return response;
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            guidanceType = stream.readInt32(exception);
            guidanceStatus = stream.readInt32(exception);
        }

        /**
         * Both values at 0 is taken as the not-yet-set state.
         */
        public boolean isDefault() {
            return guidanceType == 0 && guidanceStatus == 0;
        }

        /**
         * Completion depends only on the status value, whatever the guidance type.
         */
        public boolean isCompleted() {
            return guidanceStatus == 1;
        }
    }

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
            response.deserialize(stream, exception);
            return response;
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            int magic = stream.readInt32(exception);
            if (magic != TLRPC.ObjectVector.constructorId) {
                throw new RuntimeException(String.format("can't parse magic %x in Vector", constructorId));
            }
            int count = stream.readInt32(exception);
            guidInfos = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Every element is prefixed with its own constructor id, which is read here and
                // checked by UserGuidanceInfo.parse.
                guidInfos.add(UserGuidanceInfo.parse(stream, stream.readInt32(exception), exception));
            }
        }
    }

	public static class GetUserGuidance extends TlObject {
		public static int constructorId = -801494995;


        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return UserGuidanceList.parse(s, constructor, exception);
        }

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}

	}

	public static class UserGuidanceRequest extends TlObject {

		public static int constructorId = 662979012;
		public int guidanceType;


        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            // The reply to this request is handled by the shared action factory, not by a type of
            // its own.
            return TLRPC.ActionFactory.parse(s, constructor, exception);
        }

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(guidanceType);
		}

	}

	public static class AppVersionRequest extends TlObject {
		public static int constructorId = 1042808021;
		public String app_version;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ActionFactory.parse(s, constructor, exception);
        }

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeString(app_version);
		}

	}

	public static class AppChannelConfig extends TlObject {
		public static int constructorId = -879873680;
		public int flags;
		public boolean hasDigitalWallet;
		public boolean hasRedpacket;

        public static AppChannelConfig parse(SerializedStream stream, int constructor, boolean exception) {
            if (constructor != constructorId) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in PT_AppChannelConfig", constructor));
                }
                return null;
            }
            AppChannelConfig channelConfig = new AppChannelConfig();
            channelConfig.deserialize(stream, exception);
            return channelConfig;
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // The sense is inverted: a set bit means the feature is absent. For example, flags = 2
            // gives hasDigitalWallet true and hasRedpacket false. serialize writes flags back as
            // read, so changing these booleans alone has no effect on output.
            hasDigitalWallet = (flags & 1) == 0;
            hasRedpacket = (flags & 2) == 0;
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
        }
    }

	public static class EmptyResult extends TlObject {
		public final static int constructorId = 950122606;
	}

	public static class ClientInfo extends TlObject {

		public static int constructorId = -430308584;
		/**
		 * platform is private and fixed at 1 here. It is written ahead of version and channel.
		 */
		private int platform = 1;
		public String version;
		public String channel;


        @Override
        public AppChannelConfig parseNested(SerializedStream s, int constructor, boolean exception) {
            return AppChannelConfig.parse(s, constructor, exception);
        }

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(platform);
			stream.writeString(version);
			stream.writeString(channel);
		}
	}

	public static class SaltResponse extends TlObject {
		public final static int constructorId = -1822398788;
		public String salt;

        @Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeString(salt);
		}

		@Override
		public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
			// Only the empty-result constructor is recognised, and nothing is read from the stream
			// for it. Any other constructor gives null.
			if (EmptyResult.constructorId == constructor) {
				return new EmptyResult();
			}
			return null;
		}
	}

    public static class PeerAction extends TlObject {

	}

    public static class MessageIdList extends PeerAction {

        public static int constructorId = -1913420369;
        public ArrayList<Integer> id;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // With a null id list, only the constructor is written: no vector header and no count.
            if (id != null) {
                stream.writeInt32(481674261);
                stream.writeInt32(id.size());
                // each call writes one element and yields the index to continue from
                for (int i = 0; i < id.size(); i = VectorWriter.writeIntAndAdvance(id.get(i), stream, i, 1)) {
                }
            }
        }
    }

    public static class ReadMaxId extends PeerAction {

        public static int constructorId = -2048188504;
        public int maxId;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(maxId);
        }
    }

    public static class ActionWrapper extends TlObject {
        public static int constructorId = -775715280;

        public PeerAction action;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ActionFactory.parse(s, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            action.serialize(stream);
        }
    }


    public static class DataPayload extends TLRPC.MessageMedia {
		public static int constructorId = -791390251;
		public TLRPC.CaptchaAnswer data;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serialize(stream);
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            // The payload's constructor id is read here before the body, matching serialize, which
            // writes it through data.serialize.
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

    }

    public static class PayloadWrapper extends TlObject {
        public static int constructorId = 2073034004;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ChannelKeyResult.parse(s, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serialize(stream);
        }

    }

	public static class OptionalTypedPayload extends TLRPC.MessageMedia {
		public static int constructorId = 1019064774;
		public int flags;
		public int type;
		public TLRPC.CaptchaAnswer data;

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(flags);
            // type only goes on the wire when bit 0 is set, and deserialize applies the same test.
            // Both sides must stay in step, or every field after it is misread.
            if ((flags & 1) != 0) {
                stream.writeInt32(type);
            }
            data.serialize(stream);
        }

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
				type = stream.readInt32(exception);
			}
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }
    }

	public static class PayloadWithType extends TlObject {
		public static int constructorId = -1052179353;
		public int flags;
		public int type;
		public TLRPC.CaptchaAnswer data;

		@Override
		public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.parse(s, constructor, exception);
		}

		@Override
		public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
			// Unlike OptionalTypedPayload, type is always written here whatever flags holds.
			stream.writeInt32(type);
			data.serialize(stream);

		}

	}


	public static class OtherDataResponse extends TlObject {

        public static int constructorId = -1922682616;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
			return PtUpdateRpm.parse(s, constructor, exception);
		}

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serialize(stream);
        }

    }


	public static class DataResponse extends TlObject {

        public static int constructorId = 357696137;
        public TLRPC.CaptchaAnswer data;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
			return PtUpdateRpm.parse(s, constructor, exception);
		}

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            data = TLRPC.CaptchaAnswer.parse(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            data.serialize(stream);
        }
    }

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
        public void deserialize(SerializedStream stream, boolean exception) {
            flags = stream.readInt32(exception);
            // Picks the lowest set bit from 1 to 6 as the moment type. Bit 0 is left out because
            // it marks the photo vector. For example, flags = 9 (bits 0 and 3) means photos are
            // present and type is 3. If none of bits 1 to 6 is set, type keeps its earlier value,
            // which is 0 on a new object.
            for (int i = 1; i <= 6; i++) {
                if ((flags & (1 << i)) != 0) {
                    type = i;
                    break;
                }
            }
            text = stream.readString(exception);
            if ((flags & 1) != 0) {
                int magic = stream.readInt32(exception);
                // A wrong vector header throws here whatever the exception argument is.
                if (magic != TLRPC.ObjectVector.constructorId) {
                    throw new RuntimeException(String.format("can't parse magic %x in Vector", constructorId));
                }
                int count = stream.readInt32(exception);
                // The list is only created when null, so deserializing twice into the same object
                // appends the second set of photos after the first.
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
			// Moment parsing only runs when the payload has text. On a JSON syntax error, moment
			// and dateString stay as they were and the rest of the object is still usable.
			if (data != null && !TextUtils.isEmpty(data.data)) {
				try {
					moment = new Gson().fromJson(data.data, Moment.class);
					// getPostTime is treated as seconds. The 1000L keeps the product in long
					// arithmetic before it is formatted as milliseconds. The pattern has no year,
					// and the formatter uses the device's default locale and time zone.
					dateString = new SimpleDateFormat("MM-dd HH:mm").format(moment.getPostTime() * 1000L);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
        }

        @Override
        public void serialize(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
			stream.writeString(text);
            // Photos are written only when bit 0 is set and the list exists.
            if ((flags & 1) != 0 && photos != null) {
                for (int i=0; i<photos.size(); i++) {
                    photos.get(i).serialize(stream);
                }
            }
            stream.writeInt32(from_id);
            stream.writeInt32(date);
            data.serialize(stream);
        }
    }

    public static class UserPair extends TLRPC.ContactIdBase {
        public static int constructorId = -772936559;
        public int owner;
        public int to_user;

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {
            owner = stream.readInt32(exception);
            to_user = stream.readInt32(exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeInt32(owner);
            stream.writeInt32(to_user);
        }

    }

    public static class SourceMessage extends TlObject {
        public static int constructorId = 1378703997;
        public String source;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.MessageBase.parse(s, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            stream.writeString(source);
        }

    }

    public static class AccountAuthInput extends TlObject{
        public static int constructorId = 865862792;
        public TLRPC.Channel channel;
        public TLRPC.InputUser user_id;
        public byte[] password_hash;
        public String email_code;

        @Override
        public TlObject parseNested(SerializedStream s, int constructor, boolean exception) {
            return TLRPC.ChannelKeyResult.parse(s, constructor, exception);
        }

        @Override
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            channel.serialize(stream);
            user_id.serialize(stream);
            // The field order here is the wire order. channel and user_id must be non-null,
            // because they are serialized directly.
            stream.writeByteArray(password_hash);
            stream.writeString(email_code);
        }

    }

    public static class PopupMessage extends TLRPC.MessageBase {

		public static int constructorId = 497489295;
		public int flags;
		public boolean popup;
		public int id;
		public String version;
		public String text;
		/**
		 * The list starts empty so serialize can take its size without a null check. deserialize
		 * adds to this same list rather than replacing it.
		 */
		public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
		public TLRPC.Document document;
		public String url;

        @Override
        public void deserialize(SerializedStream stream, boolean exception) {

            flags = stream.readInt32(exception);
            popup = (flags & 1) != 0;

            id = stream.readInt32(exception);
            version = stream.readString(exception);
            text = stream.readString(exception);
            int magic = stream.readInt32(exception);
            // If the vector header doesn't match and exception is false, reading stops here.
            // entities stays empty, and document and url are left unread, even when their flag
            // bits are set.
            if (magic != 0x1cb5c415) {
                if (exception) {
                    throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
                }
                return;
            }

            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) {
				TLRPC.MessageEntity entity = TLRPC.MessageEntity.parse(stream, stream.readInt32(exception), exception);
                // An unparsable entity stops reading at once. The entities kept so far remain, and
                // the document and url fields are not read.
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
        public void serialize(SerializedStream stream) {
            stream.writeInt32(constructorId);
            // popup is what decides bit 0 on output: the stored flags are brought in line with it
            // before writing. Bits 2 and 4 still come straight from flags.
            flags = (popup ? (flags | 1) : (flags & ~1));
            stream.writeInt32(flags);
            stream.writeInt32(id);
            stream.writeString(version);
            stream.writeString(text);
            stream.writeInt32(0x1cb5c415);

            int count = entities.size();
            stream.writeInt32(count);
            for (int a = 0; a < count; a++) {
                entities.get(a).serialize(stream);
            }

            // Bit 1 (value 2) requires document to be non-null, and bit 2 (value 4) requires url.
            // These bits must match what deserialize expects to read.
            if ((flags & 2) != 0) {
                document.serialize(stream);
            }

            if((flags & 4) != 0) {
                stream.writeString(url);
            }
        }
    }
}
