package org.welnovel.tgnet;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire types. Each writeTo starts with the type's constructorId; each readFrom assumes the caller
 * already read that id, and its field order must match writeTo exactly.
 */
public class ApiTypes {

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
		 * Checks the id the caller already read; on mismatch it throws when exception is true and
		 * returns null otherwise.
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
			result.readFrom(stream, exception);
			return result;
		}

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			user_id = stream.readInt32(exception);
			access_hash = stream.readInt64(exception);
			first_name = stream.readString(exception);
			last_name = stream.readString(exception);
			count = stream.readInt32(exception);

			// photo is on the wire only when bit 0 of flags is set; the read order here must
			// mirror writeTo field for field.
			if ((flags & 1) != 0) {
				photo = TLRPC.UserProfilePhoto.parse(stream, stream.readInt32(exception), exception);
			}
			friend_type = stream.readInt32(exception);
			friend_type_name = stream.readString(exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
			stream.writeInt32(user_id);
			stream.writeInt64(access_hash);
			// Null strings go out as empty, so a round trip turns null into "".
			stream.writeString(first_name != null ? first_name : "");
			stream.writeString(last_name != null ? last_name : "");
			stream.writeInt32(count);

			// Bit 0 of flags must be set only when photo is non-null, since it is dereferenced
			// here.
			if ((flags & 1) != 0) {
				photo.writeTo(stream);
			}
			stream.writeInt32(friend_type);
			stream.writeString(friend_type_name != null ? friend_type_name : "");
		}
	}

	public static class RecommendFriends extends TlObject {
		public static int constructorId = 1380669429;
		public long hash;
		public int total;
		public ArrayList<FriendInfo> infos = new ArrayList<>();

		public static RecommendFriends parse(SerializedStream stream, int constructor, boolean exception) {
			// Unlike FriendInfo.parse, a mismatched constructor yields null even when exception is
			// true.
			if (constructorId != constructor) {
				return null;
			}
			RecommendFriends result = new RecommendFriends();
			result.readFrom(stream, exception);
			return result;
		}

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			hash = stream.readInt64(exception);
			total = stream.readInt32(exception);

			int magic = stream.readInt32(exception);
			// A wrong vector header throws whatever the exception flag is.
			if (magic != TLRPC.ObjectVector.constructorId) {
				throw new RuntimeException(String.format("can't parse magic %x in infos Vector", constructorId));
			}
			int count = stream.readInt32(exception);
			// infos is replaced on each read, so earlier contents are dropped.
			infos = new ArrayList<>();
			for (int a = 0; a < count; a++) {
				// With exception false, a mismatched entry adds null, so infos may hold nulls; a
				// count of zero leaves it empty.
				infos.add(FriendInfo.parse(stream, stream.readInt32(exception), exception));
			}
		}
	}

	public static class HashPageRequest extends TlObject {
		public static final int constructorId = -1873498384;
		/**
		 * Sent as id, 64-bit hash, type, page; the reply parses as RecommendFriends, or as null
		 * for another id.
		 */
		public long hash;
		public int type;
		public int page;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt64(hash);
			stream.writeInt32(type);
			stream.writeInt32(page);
		}

		@Override
		public RecommendFriends readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return RecommendFriends.parse(stream, constructor, exception);
		}
	}

	/**
	 * String fields start as empty rather than null.
	 */
	public abstract static class ContactApplyTarget extends TlObject {
		public String phone = "";
		public String username = "";
		public String qr = "";
		public String link = "";
		public TLRPC.InputPeer inputPeer;
		public TLRPC.InputUser inputUser;
	}

	public static class ContactRecord extends TLRPC.ContactItem {
		/**
		 * readFrom expects the id to be consumed already; writeTo emits it first.
		 */
		public static final int constructorId = 8699630;

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			this.user_id = stream.readInt32(exception);
			this.mutual = stream.readBool(exception);
			this.phone = stream.readString(exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(this.user_id);
			stream.writeBool(mutual);
			stream.writeString(phone);
		}
	}

	public static class EmptyState extends TLRPC.UpdateBase {
		public static final int constructorId = -2102912319;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class ContactsImport extends TlObject {
		public static final int constructorId = 1891733086;

		public int flags;
		public boolean merge;
		public boolean deleteAllRemote;
		public ArrayList<TLRPC.Contact> contacts = new ArrayList<>();

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// Bits are only ever added here; clearing merge or deleteAllRemote does not remove a
			// bit already in flags from the caller or from an earlier write.
			flags |= merge ? 1 : 0;
			flags |= deleteAllRemote ? 2 : 0;
			stream.writeInt32(flags);
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(contacts.size());
			for (int i = 0; i < contacts.size(); i++) {
				contacts.get(i).writeTo(stream);
			}
		}
	}

	public static class FlagsNotify extends TLRPC.UpdateBase {

		public static final int constructorId = 1067698007;

		public boolean notifyWhenPersonlizedStatus;

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			// The boolean is derived only on read; writeTo sends flags unchanged, so setting
			// notifyWhenPersonlizedStatus alone does not change what is written.
			notifyWhenPersonlizedStatus = (flags & 1) != 0;
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
		}
	}

	public static class FlagsNotifyB extends TLRPC.NotifySettingsBase {

		public static final int constructorId = 284275643;

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			// As in FlagsNotify, flags and the boolean are inherited, and only flags is written
			// back.
			notifyWhenPersonlizedStatus = (flags & 1) != 0;
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(flags);
		}
	}

	public static class StatusQuery extends TlObject {

		public static final int constructorId = 1301638644;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.MessageStatus.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class OrderList extends TlObject {
		public static final int constructorId = -210659819;

		public ArrayList<Integer> order;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {

			stream.writeInt32(constructorId);
			stream.writeInt32(TLRPC.ObjectVector.constructorId);

			// A null order list goes out as an empty vector; null elements go out as 0.
			if (order == null) {
				stream.writeInt32(0);
			} else {
				stream.writeInt32(order.size());
				for (int i = 0; i < order.size(); i++) {
					Integer tempId = order.get(i);
					stream.writeInt32(tempId == null ? 0 : tempId);
				}
			}
		}
	}

	public static class EnableHolder extends TlObject {

		public static final int constructorId = -2088670242;

		public TLRPC.ActionFactory enable;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			// This ignores the constructor argument and reads the next int32 from the stream as
			// the id.
			return TLRPC.ActionFactory.parse(stream, stream.readInt32(exception), exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// enable must be non-null here.
			enable.writeTo(stream);
		}
	}

	public static class StatusRequest extends TlObject {

		public static final int constructorId = -122256897;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {

			return TLRPC.NotifySettingsBase.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class StatusUpdate extends TlObject {

		public static final int constructorId = 408668392;

		public int flags;
		public boolean sync2Moment;
		public TLRPC.MessageStatus status;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// Bit 0 tells the reader that a status follows. Bits are only added, so a bit 0 left
			// from an earlier write stays set even when status is now null.
			if (status != null) {
				flags |= 1;
			}
			flags |= sync2Moment ? 2 : 0;
			stream.writeInt32(flags);
			if (status != null) {
				status.writeTo(stream);
			}
		}
	}

	public static class EmptyAck extends TLRPC.EmptyBase {

		public static final int constructorId = -213723041;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class StatusFlagged extends TlObject {

		public static final int constructorId = -1475751376;

		public int flags;
		public int id;
		public TLRPC.MessageStatus status;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// flags is recomputed on every write, so caller bits never survive; bit 0 alone marks
			// a status after id.
			flags = status == null ? 0 : 1;
			stream.writeInt32(flags);
			stream.writeInt32(id);
			if (status != null) {
				status.writeTo(stream);
			}
		}
	}

	public static class EmptyNotice extends TLRPC.EmptyBaseAlt {

		public static final int constructorId = 1981793855;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class UserIdRequest extends TlObject {

		public static int constructorId = 1093514938;

		public int user_id;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(user_id);
		}
	}
	/**
	 * Only inputUser is written, and it must be set; the phone, username, qr, link and inputPeer
	 * fields from ContactApplyTarget are not sent.
	 */
	public static class InputUserRequest extends ContactApplyTarget {

		public static int constructorId = -1699790936;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			inputUser.writeTo(stream);
		}
	}

	public static class UserGuidanceInfo extends TlObject {

		public static int constructorId = -112006640;
		public int guidanceType;
		public int guidanceStatus;

		public static UserGuidanceInfo parse(SerializedStream stream, int constructor, boolean exception) {
			if (constructor != constructorId) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in TL_UserGuidanceInfo", constructor));
				}
				// This parse never returns null: a mismatched constructor always throws, and only
				// the exception type depends on the flag.
				throw new NullPointerException();
			}
			UserGuidanceInfo result = new UserGuidanceInfo();
			result.readFrom(stream, exception);
			return result;
		}

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			guidanceType = stream.readInt32(exception);
			guidanceStatus = stream.readInt32(exception);
		}

		/**
		 * Default means both fields are zero; completion depends only on guidanceStatus being 1.
		 */
		public boolean isDefault() {
			return guidanceType == 0 && guidanceStatus == 0;
		}

		public boolean isCompleted() {
			return guidanceStatus == 1;
		}
	}

	public static class GuidanceRequest extends TlObject {
		public static final int constructorId = -803568575;

		public int type;

		@Override
		public UserGuidanceInfo readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return UserGuidanceInfo.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(type);
		}
	}

	public static class InputSwitchOff extends AdTypes {
		public static int constructorId = -2019387045;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class InputSwitchDefault extends AdTypes {
		public static int constructorId = 876464923;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class InputSwitchOn extends AdTypes {
		public static int constructorId = -1179685629;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class InputSwitchSilent extends AdTypes {
		public static int constructorId = -1954620245;

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// Bits 0 and 1 are set or cleared from the booleans, while any other bits in flags
			// pass through unchanged.
			flags = broadcast ? flags | 1 : flags &~ 1;
			flags = megagroup ? flags | 1 << 1 : flags &~ (1 << 1);
			stream.writeInt32(flags);
			int i;
			// A null tagCode is sent as an empty vector, not left out.
			int count = tagCode == null ? 0 : tagCode.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			// the helper writes the tag and returns the next index
			for (i = 0; i < count; i = StreamUtils.writeIntAndAdvance(tagCode.get(i), stream, i, 1)) {
			}
			// A missing location is replaced by EmptyChatLocation and kept in the field, so the
			// object changes on its first write.
			if(geoPoint == null)
				geoPoint = new TLRPC.EmptyChatLocation();
			geoPoint.writeTo(stream);
			stream.writeString(title);
			// title has no null fallback, unlike about.
			stream.writeString(about == null ? "" : about);
			count = users == null ? 0 : users.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			for (i = 0; i < count; i++) {
				users.get(i).writeTo(stream);
			}
		}

		@Override
		public TLRPC.ChannelKeyResult readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
		}
	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			flags = broadcast ? flags | 1 : flags &~ 1;
			flags = megagroup ? flags | 1 << 1 : flags &~ (1 << 1);
			flags = check_only ? flags | 1 << 4 : flags &~ (1 << 4);
			// Bits 5 and 6 are always set. Example: with only broadcast true, flags starting at 0
			// and ttl_period 0, this gives 1 | 32 | 64 = 97; with ttl_period 86400 it becomes 97 |
			// 128 = 225.
			flags = flags | 1 << 5;
			flags = flags | 1 << 6;
			flags = ttl_period > 0 ? flags | 1 << 7 : flags &~ (1 << 7);
			stream.writeInt32(flags);
			int i;
			int count = tagCode == null ? 0 : tagCode.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			// the helper writes the tag and returns the next index
			for (i = 0; i < count; i = StreamUtils.writeIntAndAdvance(tagCode.get(i), stream, i, 1)) {
			}
			if(geoPoint == null)
				geoPoint = new TLRPC.EmptyChatLocation();
			geoPoint.writeTo(stream);
			stream.writeString(title);
			stream.writeString(about == null ? "" : about);
			count = users == null ? 0 : users.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			for (i = 0; i < count; i++) {
				users.get(i).writeTo(stream);
			}
			count = channels == null ? 0 : channels.size();
			stream.writeInt32(TLRPC.ObjectVector.constructorId);
			stream.writeInt32(count);
			for (i = 0; i < count; i++) {
				channels.get(i).writeTo(stream);
			}
			// The trailing ttl_period is on the wire only when bit 7 was set above, so both tests
			// must keep the same ttl_period > 0 condition.
			if(ttl_period > 0)
				stream.writeInt32(ttl_period);
		}

		@Override
		public TLRPC.ChannelKeyResult readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.parse(stream, constructor, exception);
		}
	}

	public static class PeerWrapper extends TlObject {
		public static int constructorId = 444813346;
		public TLRPC.InputPeer peer;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.parse(stream, constructor, exception);
		}

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			// peer carries its own constructor id, read just before it.
			peer = TLRPC.InputPeer.parse(stream, stream.readInt32(exception), exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			// peer must be non-null here.
			peer.writeTo(stream);
		}
	}
	public static class CountRequest extends TlObject {
		public static int constructorId = -1568703835;


		@Override
		public CountResult readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return CountResult.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
		}
	}

	public static class CountResult extends TlObject {
		public static int constructorId = 839591334;
		public static CountResult parse(SerializedStream stream, int constructor, boolean exception)  {
			// A mismatched constructor returns null whatever the exception flag is.
			if( constructorId != constructor) {
				return null;
			}
			CountResult result = new CountResult();
			result.readFrom(stream, exception);
			return result;
		}

		public int total;

		@Override
		public void readFrom(SerializedStream stream, boolean exception) {
			total = stream.readInt32(exception);
		}
	}

	public static class PagedRequest extends TlObject {
		public static final int constructorId = 1128873745;

		/**
		 * hash is 32-bit here, unlike the 64-bit hash of HashPageRequest.
		 */
		public int hash;
		public int offset;
		public int limit;

		@Override
		public TlObject readPolymorphic(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.PagedResult.parse(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(constructorId);
			stream.writeInt32(hash);
			stream.writeInt32(offset);
			stream.writeInt32(limit);
		}
	}
}
