package org.welnovel.tgnet;
import java.util.ArrayList;

public class ApiTypes {

	/**
	 * Each readParams in this file expects the caller to have already read the constructor id,
	 * while each writeTo writes it first. The field order in readParams must match writeTo
	 * exactly.
	 */
	public static class ChannelPeer extends TlObject {
		public static final int CONSTRUCTOR_ID = 178827031;
		public TLRPC.Peer peer;// Peer
		public String about;// String
		// Int
		public ArrayList<Integer> tags = new ArrayList<>();
		public double recommendScore;// Double

		/**
		 * Returns null instead of throwing when exception is off and the constructor does not
		 * match.
		 */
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
			// The nested peer's constructor id is read inline here and handed to its deserializer,
			// which picks the subtype from it.
			peer = TLRPC.Peer.deserialize(stream, stream.readInt32(exception), exception);
			about = stream.readString(exception);
			int magic = stream.readInt32(exception);
			// The tags list is framed by a magic value and a count that must match what writeTo
			// emits.
			if (magic != TLRPC.ObjectVector.CONSTRUCTOR_ID) {
				if (exception) {
					throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
				} else {
					// With exception off, a bad magic ends the read here, so tags keeps its
					// earlier contents and recommendScore is never read or set.
					return;
				}
			}
			// A fresh list means reading into a reused instance never mixes old tags with new
			// ones.
			tags = new ArrayList<>();
			int count = stream.readInt32(exception);
			// The loop body is empty because the index only moves by the value the call returns;
			// tags starts empty, so elements fill a fresh list.
			for (int a = 0; a < count; a = VectorReader.readIntElement(stream, exception, tags, a, 1)) {
			}
			recommendScore = stream.readDouble(exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			peer.writeTo(stream);
			stream.writeString(about);
			int size = tags.size();
			stream.writeInt32(TLRPC.ObjectVector.CONSTRUCTOR_ID);
			stream.writeInt32(size);
			// As on the read side, the index only moves by the value the call returns; the framing
			// written before it must match what readParams checks.
			for (int a = 0; a < size; a = VectorWriter.writeIntElement(tags.get(a), stream, a, 1)) {
			}
			stream.writeDouble(recommendScore);
		}

	}

	public static class LastChannelInfo extends TlObject {
		public static final int CONSTRUCTOR_ID = 1139905021;
		public int lastChannelId = 0;

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			lastChannelId = stream.readInt32(exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(lastChannelId);
		}

		@Override
		public TLRPC.ChannelKeyResult parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}
	}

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

		/**
		 * The booleans come from flags, for example flags 5 gives current and password_pending
		 * true and official_app false.
		 */
		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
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

	public static class SessionToken extends TlObject {
		public static final int CONSTRUCTOR_ID = -392909491;
		public byte[] token;// Bytes

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return Authorization.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeByteArray(token);
		}

	}

	public static class DeviceToken extends TlObject {
		public static final int CONSTRUCTOR_ID = 48314173;
		public byte[] token;// Bytes, deviceToken

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeByteArray(token);
		}

	}

	public static class TransferFromPeer extends TLRPC.ContactIdBase {
		public static final int CONSTRUCTOR_ID = 266989197;
		public int from_id;// from_id
		public TLRPC.CaptchaAnswer transfer;// transfer

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			// The order here (from_id, then the transfer with its own constructor id) must mirror
			// writeTo.
			from_id = stream.readInt32(exception);
			transfer = TLRPC.CaptchaAnswer.deserialize(stream, stream.readInt32(exception), exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(from_id);
			// transfer must be non-null before writing.
			transfer.writeTo(stream);
		}

	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(channel_id);
			stream.writeInt32(user_id);
			stream.writeString(nick_name);
		}

	}

	public static class FolderRef extends TlObject {
		public static int CONSTRUCTOR_ID = 472471681;
		public int folder_id;// folder_id

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(folder_id);
		}

	}

	public static class InputFolderPeers extends TlObject {
		public static int CONSTRUCTOR_ID = 1749536939;
		public ArrayList<InputFolderPeer> folder_peers = new ArrayList<>();

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(ApiTypes.InputFolderPeers.CONSTRUCTOR_ID);
			// This is the same literal that FolderPeersDifference writes before its list and
			// checks when reading one.
			stream.writeInt32(481674261);
			int size = folder_peers.size();
			stream.writeInt32(size);
			for (int a = 0; a < size; a++) {
				folder_peers.get(a).writeTo(stream);
			}
		}

	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(InputFolderPeer.CONSTRUCTOR_ID);
			peer.writeTo(stream);
			stream.writeInt32(folder_id);
		}

	}

	public static class ChannelParticipants extends TLRPC.UpdateBase {
		public static final int CONSTRUCTOR_ID = -1461288569;
		public ArrayList<TLRPC.ChannelParticipant> participants = new ArrayList<>();

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			// channel_id is an inherited field and comes before the participant list.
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
			// Participants are appended to the existing list. A null element ends the read early
			// and leaves the entries already added.
			for (int a = 0; a < count; a++) {
				TLRPC.ChannelParticipant object = TLRPC.ChannelParticipant.deserialize(stream, stream.readInt32(exception), exception);
				if (object == null) {
					return;
				}
				participants.add(object);
			}
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeInt32(channel_id);
			stream.writeInt32(TLRPC.ObjectVector.CONSTRUCTOR_ID);
			int size = participants.size();
			stream.writeInt32(size);
			for (int a = 0; a < size; a++) {
				participants.get(a).writeTo(stream);
			}
		}
	}

	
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

		/**
		 * Returns null instead of throwing when exception is off and the constructor does not
		 * match.
		 */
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
	
	
	public static class GetChannelExpansion extends TlObject {
		public static int CONSTRUCTOR_ID = -1869990857;
		public TLRPC.Channel inputChannel;// channel

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return ChannelExpansion.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			inputChannel.writeTo(stream);
		}

	}
	
	
	public static class SetChannelNick extends TlObject {
		public static int CONSTRUCTOR_ID = 895871631;
		public TLRPC.Channel inputChannel;// channel_id
		public TLRPC.InputUser inputUser;// user_id
		public String nick_name;// nick_name

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			inputChannel.writeTo(stream);
			inputUser.writeTo(stream);
			stream.writeString(nick_name);
		}

	}

	public static class FolderPeersDifference extends TLRPC.UpdateBase {
		public static int CONSTRUCTOR_ID = 422972864;
		public ArrayList<FolderPeer> folder_peers = new ArrayList<>();
		public int pts;// pts
		public int pts_count;// pts_count

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			int magic = stream.readInt32(exception);
			// This literal must match the one writeTo writes at the head of the list; both sides
			// use the same value.
			if (magic != 481674261) {
				if (exception) {
					throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
				} else {
					return;
				}
			}
			int count = stream.readInt32(exception);
			// Elements are appended to the existing list, so reading into a reused instance adds
			// to what it already holds.
			for (int a = 0; a < count; a++) {
				FolderPeer object = FolderPeer.deserialize(stream, stream.readInt32(exception), exception);
				// With exception off, an unreadable element stops the read, so pts and pts_count
				// keep their earlier values and the peers already read stay in the list.
				if (object == null) {
					return;
				}
				folder_peers.add(object);
			}
			pts = stream.readInt32(exception);
			pts_count = stream.readInt32(exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(FolderPeersDifference.CONSTRUCTOR_ID);
			stream.writeInt32(481674261);
			int size = folder_peers.size();
			stream.writeInt32(size);
			for (int a = 0; a < size; a++) {
				folder_peers.get(a).writeTo(stream);
			}
			stream.writeInt32(pts);
			stream.writeInt32(pts_count);
		}

	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			peer.writeTo(stream);
			stream.writeInt32(folder_id);
		}

	}

	public static class Folder extends TlObject {
		public static int CONSTRUCTOR_ID = -11252123;
		public int flags;// flags
		public boolean autofill_new_broadcasts;// flags
		public boolean autofill_public_groups;// flags
		public boolean autofill_new_correspondents;// flags
		public int id;// id
		public String title;// title
		public TLRPC.ChatPhoto photo;// photo

		public static Folder deserialize(SerializedStream stream, int constructor, boolean exception) {
			if (CONSTRUCTOR_ID != constructor) {
				if (exception) {
					throw new RuntimeException(String.format("can't parse magic %x in TL_folder", constructor));
				} else {
					return null;
				}
			}
			Folder folder = new Folder();
			folder.readParams(stream, exception);
			return folder;
		}

		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			flags = stream.readInt32(exception);
			autofill_new_broadcasts = (flags & 1) != 0;
			autofill_public_groups = (flags & 2) != 0;
			autofill_new_correspondents = (flags & 4) != 0;
			id = stream.readInt32(exception);
			title = stream.readString(exception);
			// Bit value 8 is the only flag that adds a field: the photo follows title only when it
			// is set.
			if ((flags & 8) != 0) {
				photo = TLRPC.ChatPhoto.deserialize(stream, stream.readInt32(exception), exception);
			}
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			if (autofill_new_broadcasts) {
				flags |= 1;
			} else {
				flags &= ~1;
			}
			if (autofill_public_groups) {
				flags |= 2;
			} else {
				flags &= ~2;
			}
			if (autofill_new_correspondents) {
				flags |= 4;
			} else {
				flags &= ~4;
			}
			stream.writeInt32(flags);
			stream.writeInt32(id);
			stream.writeString(title);
			if ((flags & 8) != 0) {
				photo.writeTo(stream);
			}
		}

	}

	public static class ToggleChannelFlag extends TlObject {
		public static int CONSTRUCTOR_ID = 2122007813;
		public TLRPC.Channel inputChannel;// channel_id
		public TLRPC.ActionFactory enabled;// enabled

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ChannelKeyResult.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			inputChannel.writeTo(stream);
			enabled.writeTo(stream);
		}

	}

	public static class ChatPhotoRef extends TlObject {
		public static int CONSTRUCTOR_ID = 2079912045;
		public TLRPC.InputChatPhoto photo;// photo

		@Override
		public TlObject parseSubtype(SerializedStream stream, int constructor, boolean exception) {
			return TLRPC.ActionFactory.deserialize(stream, constructor, exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			photo.writeTo(stream);
		}

	}

	

	public static class RichUrlPage extends RichUrlType {
		public static int CONSTRUCTOR_ID = 872505913;
		public String title;// title
		public String sub_title;// sub_title

		/**
		 * Two strings, title then sub_title, in the same order writeTo uses.
		 */
		@Override
		public void readParams(SerializedStream stream, boolean exception) {
			title = stream.readString(exception);
			sub_title = stream.readString(exception);
		}

		@Override
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(title);
			stream.writeString(sub_title);
		}

	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(describe);
			stream.writeString(price);
			stream.writeString(sub_price);
		}

	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(title);
			stream.writeString(sub_title);
		}

	}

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
		public void writeTo(SerializedStream stream) {
			stream.writeInt32(CONSTRUCTOR_ID);
			stream.writeString(music_name);
			stream.writeString(singer);
			stream.writeString(album);
		}

	}

	public static class RichUrlType extends TlObject {
		/**
		 * The case labels repeat each subclass's CONSTRUCTOR_ID and must be kept equal to them. An
		 * unknown constructor returns null when exception is off, and readParams runs only for a
		 * recognized one.
		 */
		public static RichUrlType deserialize(SerializedStream stream, int constructor, boolean exception) {
			RichUrlType response = null;
			switch (constructor) {
			case -264682161:
				response = new RichUrlMusic();
				break;
			case 872505913:
				response = new RichUrlPage();
				break;
			case -1954791173:
				response = new RichUrlArticle();
				break;
			case -2093326163:
				response = new RichUrlProduct();
				break;
			}
			if (response == null && exception) {
				throw new RuntimeException(String.format("can't parse magic %x in RichUrlType", constructor));
			}
			if (response != null) {
				response.readParams(stream, exception);
			}
			return response;
		}
	}

}
