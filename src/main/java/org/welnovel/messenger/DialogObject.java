/*
 * Static helpers that pack and unpack 64-bit dialog ids and resolve dialog titles. The low 32 bits
 * carry a positive user id or a negated chat id. Other cases are told apart by the high word: high
 * word 1 takes the chat id from the low word, high word 2 with a non-zero low word counts as a
 * channel dialog, and a zero low word leaves an id in the high word. getDialogTitle walks these
 * same cases to fetch a user or chat from MessagesController before building the name.
 */
package org.welnovel.messenger;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;

public class DialogObject {

	/**
	 * Builds the debug text for the log line in buildDialogTitle; it accepts null.
	 */
	private static String describeUser(TLRPC.User user) {
		if (user == null) {
			return "null";
		}
		return "userId = " + user.id + ", isDeleted = " + UserObjectUtils.isDeletedUser(user) + ", firstName = " + user.first_name + ", lastName = " + user.last_name;
	}

	private static String chatToString(TLRPC.Chat chat) {
		if (chat == null) {
			return "null";
		}
		StringBuilder result = new StringBuilder();
		result.append("chatId = ").append(chat.id);
		return result.toString();
	}

	/**
	 * Sets bit 33 and ORs the folder id into the low word, so folder 1 gives 0x200000001. A
	 * negative folderId would sign-extend and fill the high word.
	 */
	public static long folderDialogId(int folderId) {
		return 0x200000000L | folderId;
	}

	public static boolean isArchivedDialog(TLRPC.Dialog2 dialog) {
		return dialog != null && dialog.folder_id == 1;
	}

	/**
	 * Example: -5 has low word -5 and high word -1, so it yields 5. 0x100000007 has high word 1
	 * and yields 7. A zero low word or a plain positive id gives 0.
	 */
	public static int getChatIdFromDialogId(long did) {
		int result = (int) did;
		int type = (int) (did >> 32);
		if (result == 0) {
			return 0;
		} else if (type == 1) {
			return result;
		} else if (result < 0) {
			return -result;
		}
		return 0;
	}

	/**
	 * Tries the id as a user, then as a chat, then treats the high word as an encrypted-chat id
	 * and titles it by that chat's user. If none of these resolves, it returns the localized
	 * HiddenName text.
	 */
	public static String getDialogTitle(int account, long dialog_id) {
		int lower_id = getUserIdFromDialogId(dialog_id);
		if (lower_id != 0) {
			return getDialogTitle(null, MessagesController.getInstance(account).getUser(lower_id));
		} else {
			lower_id = getChatIdFromDialogId(dialog_id);
			if (lower_id != 0) {
				return getDialogTitle(MessagesController.getInstance(account).getChat(lower_id), null);
			} else {
				lower_id = getChannelId(dialog_id);
				if (lower_id != 0) {
					TLRPC.ChatParticipant chat = MessagesController.getInstance(account).getEncryptedChat(lower_id);
					if (chat != null) {
						return getDialogTitle(null, MessagesController.getInstance(account).getUser(chat.user_id));
					}
				}
			}
			return LocaleController.getString("HiddenName", R.string.HiddenName);
		}
	}

	public static String getDialogTitle(TLRPC.Chat chat, TLRPC.User user) {
		return buildDialogTitle(chat, user, 0L);
	}

	/**
	 * A chat wins over a user, and the current user is shown as Saved Messages. Concatenating onto
	 * an empty string turns a null chat title into the text "null". When the result equals
	 * HiddenName, the chat, the user and the timestamp are logged.
	 */
	public static String buildDialogTitle(TLRPC.Chat chat, TLRPC.User user, long timestamp) {
		String name = "";
		if (chat != null) {
			name = name + chat.title;
		} else if (user != null) {
			if (UserObjectUtils.isSelfUser(user)) {
				name = LocaleController.getString("SavedMessages", R.string.SavedMessages);
			} else {
				name = UserObjectUtils.getFullNameWithSpace(user, true);
			}
		} else {
			name = LocaleController.getString("HiddenName", R.string.HiddenName);
		}
		if (isHiddenName(name)) {
			FileLog.d("Deleted title, chat = \"" + DialogObject.chatToString(chat) + "\", user = \"" + DialogObject.describeUser(user) + "\" at " + timestamp);
		}
		return name;
	}

	/**
	 * Returns the high word only when the low word is zero: 0x300000000 gives 3, while -5 gives 0.
	 */
	public static int getChannelId(long dialog) {
		int lowerId = (int) dialog;
		int highId = (int) (dialog >> 32);
		return lowerId == 0 ? highId : 0;
	}

	/**
	 * Users map to positive ids and chats or channels to negated ids. A peer whose three ids are
	 * all zero maps to 0.
	 */
	public static long getDialogIdFromPeer(TLRPC.InputPeer peer) {
		if (peer == null) return 0;
		return peer.user_id != 0 ? peer.user_id : (peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id);
	}

	public static long getDialogIdFromPeer(TLRPC.Peer peer) {
		if (peer == null) return 0;
		return peer.user_id != 0 ? peer.user_id : (peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id);
	}

	public static int getUserIdFromDialogId(long did) {
		int id = (int) did;
		int type = (int) (did >> 32);
		return id == 0 || type == 1 || id < 0 ? 0 : id;
	}

	public static boolean hasBitEight(int flags) {
		return (flags & 8) != 0;
	}

	/**
	 * Fills in an id only while it is still 0. A TL_dialog takes its id from the peer by the same
	 * sign rule as getDialogIdFromPeer, and keeps 0 if the peer is null. A TLSecretDialog takes
	 * its folder's packed id.
	 */
	public static void fixDialogId(TLRPC.Dialog2 dialog) {
		if (dialog != null && dialog.id == 0L) {
			if (dialog instanceof TLRPC.TL_dialog) {
				if (dialog.peer == null) {
					return;
				}
				if (dialog.peer.user_id != 0) {
					dialog.id = (long) dialog.peer.user_id;
				} else if (dialog.peer.chat_id != 0) {
					dialog.id = (long) (-dialog.peer.chat_id);
				} else {
					dialog.id = (long) (-dialog.peer.channel_id);
				}
			} else if (dialog instanceof TLRPC.TLSecretDialog) {
				dialog.id = DialogObject.folderDialogId(((TLRPC.TLSecretDialog) dialog).folder.id);
			}
		}
	}

	public static boolean isPinnedDialog(TLRPC.Dialog2 dialog) {
		// Pinned is its own field on the wire; bit 0 of flags is the channel's pts (isChannel).
		return dialog != null && dialog.pinned;
	}

	/** A channel's dialog carries its own update sequence: flag bit 0 (pts) is set. */
	public static boolean isChannel(TLRPC.Dialog2 dialog) {
		return dialog != null && (dialog.flags & 1) != 0;
	}

	public static boolean isChatId(long id) {
		return getChatIdFromDialogId(id) != 0;
	}

	/**
	 * True for negative ids that are neither encrypted nor marked with high word 2.
	 */
	public static boolean isChatDialog(long id) {
		return !isEncryptedDialogId(id) && !isChannelDialog(id) && id < 0;
	}

	/**
	 * Only ads can refuse to close, and an ad without adInfo can still be closed.
	 */
	public static boolean isCloseable(TLRPC.Dialog2 dialog2) {
		if (dialog2 instanceof TLRPC.DialogAd) {
			TLRPC.DialogAd ad = ((TLRPC.DialogAd) dialog2);
			return ad.adInfo == null || !ad.adInfo.disableClose();
		}
		return true;
	}

	/**
	 * Compares strings, so a dialog whose real title equals the localized HiddenName text also
	 * counts as hidden.
	 */
	public static boolean isHiddenDialog(int account, long dialog_id) {
		return LocaleController.getString("HiddenName", R.string.HiddenName).equals(DialogObject.getDialogTitle(account, dialog_id));
	}

	public static boolean isHiddenName(String name) {
		return LocaleController.getString("HiddenName", R.string.HiddenName).equals(name);
	}

	public static boolean isChannelDialogId(long id) {
		int lowerId = (int) id;
		int highId = (int) (id >> 32);
		return lowerId == 0 && highId != 0;
	}

	/**
	 * Requires bit 62 set with the sign bit clear, so every negative id fails.
	 */
	public static boolean isEncryptedDialogId(long id) {
		return (id & 0x4000000000000000L) != 0 && (id & 0x8000000000000000L) == 0L;
	}

	public static boolean isChannelDialog(long id) {
		int lowerId = (int) id;
		int highId = (int) (id >> 32);
		return lowerId != 0 && highId == 2;
	}

	/**
	 * Casts dialog.id to int, keeping only its low word, for the peer lookup; dialog must not be
	 * null. Returns true only for a channel peer whose chat is loaded and marked megagroup.
	 */
	public static boolean isMegagroup(int account, TLRPC.Dialog2 dialog) {
		TLRPC.Peer peer = MessagesController.getInstance(account).getPeer((int) dialog.id);
		boolean isMegagroup = false;
		if (peer != null && peer.channel_id != 0) {
			TLRPC.Chat chat = MessagesController.getInstance(account).getChat(peer.channel_id);
			isMegagroup = chat != null && chat.megagroup;
		}
		return isMegagroup;
	}

	/**
	 * True for ids with a non-zero low word whose high word is neither 1 nor 2.
	 */
	public static boolean isNonSpecialDialog(long id) {
		int lowerId = (int) id;
		int highId = (int) (id >> 32);
		return lowerId != 0 && highId != 2 && highId != 1;
	}

	public static boolean hasNoLowBits(long id) {
		int lowerId = (int) id;
		return lowerId == 0;
	}

	public static boolean isUserDialogId(long dialogId) {
		return getUserIdFromDialogId(dialogId) != 0;
	}

	/**
	 * True for positive ids that are neither encrypted nor marked with high word 2. Unlike
	 * isUserDialogId, it accepts high word 1: 0x100000007 passes here.
	 */
	public static boolean isUserDialog(long id) {
		return !isEncryptedDialogId(id) && !isChannelDialog(id) && id > 0;
	}
}
