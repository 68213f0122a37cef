/*
 * Static helpers that classify a user record (bot, service, support, self, contact, deleted,
 * visible) and choose what to show for it: name, username, photo, pinyin initial and status text.
 * Many consult per-account singletons: MessagesController, UserConfig, ConnectionsManager and
 * LocaleController. The name methods fall back to the localized HiddenName string for null or
 * deleted users. The status methods call putUser on the account's controller before reading the
 * user's status field.
 */
package org.welnovel.messenger;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;

public class UserObjectUtils {

	/**
	 * Number of characters getDisplayNameCut keeps when cutting, so "Alexander" becomes "Alex".
	 */
	public static final int SHORT_NAME_LENGTH = 4;
	public static final int MAX_INITIALS = 10;
	public static HashMap<String, String> stringMap = new HashMap<>();

	/**
	 * Scans the account controller's botInfos list in order and returns true at the first entry
	 * whose botId matches. An empty list gives false.
	 */
	public static boolean isBotAdded(int currentAccount, int id) {
		ArrayList<TlTypes.GameTagField> data = MessagesController.getInstance(currentAccount).botInfos;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).botId == id) {
				return true;
			}
		}
		return false;
	}

	public static boolean isUserVisible(int currentAccount, TLRPC.User user) {
		// The user is hidden only when all three hold: they are not the client user, their status
		// is absent or its expires is at or before the server's current time, and the controller's
		// users map lacks their id. If any one fails, the user is visible.
		if (user.id != UserConfig.getInstance(currentAccount).getClientUserId() &&
				(user.status == null || user.status.expires <= ConnectionsManager.getInstance(currentAccount).getCurrentTime()) &&
				!MessagesController.getInstance(currentAccount).users.containsKey(user.id)) {
			return false;
		}

		return true;
	}

	public static boolean isSupportId(long id) {
		return id == 708513 || id == 1271266957;
	}

	public static boolean isSupportUser(TLRPC.User user) {
		// Matches the same two ids as isSupportId, with null giving false, so the two lists must
		// be changed together.
		return user != null && (user.id == 708513 || user.id == 1271266957);
	}

	public static boolean isServiceUser(TLRPC.User user) {
		return user != null && user.id == 777000;
	}

	public static boolean isServiceId(long id) {
		// Accepts three ids, while isServiceUser matches only 777000.
		return id == 333000 || id == 777000 || id == 42777;
	}

	public static boolean isSelfUser(TLRPC.User user) {
		return user != null && (user instanceof TLRPC.UserSelf || user.self);
	}

	// A number made of twelve zeros counts as no phone.
	public static boolean hasPhoneNumber(String phone) {
		// Pattern.matches must match the whole string, so exactly twelve zeros counts as no phone,
		// while eleven or thirteen zeros count as a phone. Null or empty also gives false.
		return !(TextUtils.isEmpty(phone) || Pattern.matches("^0{12}$", phone));
	}

	public static boolean isVerifiedUser(TLRPC.User user) {
		// A bot qualifies when its id is a multiple of 1000, so id 5000 passes and 5001 does not.
		return user != null && (user.verified || (user.bot && user.id % 1000 == 0) || user.id == 10100822);
	}

	public static boolean hasProfilePhoto(TLRPC.User user) {
		// The client's own photo counts even when showPhoto is false.
		return user != null && (user.photo != null && (user.showPhoto || isSelfUser(user)));
	}

	public static boolean isPlainUser(TLRPC.User user) {
		// A null user counts as plain and gives true.
		return (user == null || !(isServiceUser(user) || isSelfUser(user) || isBot(user)));
	}

	public static void updatePinyin(TLRPC.User user) {
		try {
			PinyinUtils.Companion.generatePinyin(user);
		} catch (Exception e) {
			// The error is logged and swallowed, so getPinyinInitial goes on with whatever pinyin
			// the user already holds.
			Log.e("UserObject", "PinyinUtilKt.getUserPinyin error:" + e.toString());
		}
	}

	public static boolean haveSameName(TLRPC.User user, TLRPC.User oldUser) {
		if (user == null || oldUser == null) {
			return false;
		}

		// Null and empty names both become "", so a null name and an empty name compare equal.
		// First and last names must both match.
		String oldName = "";
		String oldLastName = "";
		String newName = "";
		String newLastName = "";
		if (!TextUtils.isEmpty(user.first_name)) {
			oldName = user.first_name;
		}
		if (!TextUtils.isEmpty(user.last_name)) {
			oldLastName = user.last_name;
		}
		if (!TextUtils.isEmpty(oldUser.first_name)) {
			newName = oldUser.first_name;
		}
		if (!TextUtils.isEmpty(oldUser.last_name)) {
			newLastName = oldUser.last_name;
		}
		return oldName.equals(newName) && oldLastName.equals(newLastName);
	}

	public static boolean isSpecialUser(TLRPC.User user) {
		// Checks against UserConfig.selectedAccount, not any account the caller works with.
		return user != null && (isBot(user) || isServiceUser(user) || isCurrentUser(UserConfig.selectedAccount, user));
	}

	public static String formatNameInfo(UserNameInfo obj) {
		if (obj == null) {
			return "";
		}

		return ContactsController.getUserDisplayName(obj.getFirst_name(), obj.getLast_name());
	}

	/** The note one keeps on a user: the name one gave them as a contact. */
	public static String getUserNote(UserNameInfo obj) {
		if (obj == null) {
			return "";
		}

		return ContactsController.getUserDisplayName(obj.getContact_first_name(), obj.getContact_last_name());
	}

	public static String getDisplayNameWithUsername(TLRPC.User user) {
		if (user == null || isDeletedUser(user)) {
			return LocaleController.getString("HiddenName", R.string.HiddenName);
		}

		// The result looks like "Ann Lee(annl)". With no username, only the full name is returned.
		StringBuilder sb = new StringBuilder();
		sb.append(getFullName(user));
		String username = user.username;
		if (!TextUtils.isEmpty(username)) {
			sb.append("(").append(username).append(")");
		}
		return sb.toString();
	}

	public static ApiTypes.EmojiStatusItem getSelfOnlineStatus(int account) {
		TLRPC.User user = MessagesController.getInstance(account).getUser(UserConfig.getInstance(account).getClientUserId());
		// The user is put back into the controller before its status is read. Only an emoji status
		// is returned.
		MessagesController.getInstance(account).putUser(user);
		TLRPC.MessageStatus status = user.status;
		if (status instanceof ApiTypes.EmojiStatusItem) {
			return (ApiTypes.EmojiStatusItem) status;
		}
		return null;
	}

	public static String getDisplayName(TLRPC.User user) {
		return getDisplayNameCut(user, false);
	}

	public static String getDisplayNameCut(TLRPC.User user, boolean cut) {
		String name;
		if (user == null || isDeletedUser(user)) {
			name = LocaleController.getString("", R.string.HiddenName);
		} else {
			name = user.first_name;
			// last_name is used when first_name is null or empty. Cutting happens before the
			// HiddenName fallback, so with first "" and last "Johnson", cut gives "John", while an
			// empty name is never cut.
			if (name == null || name.length() == 0) {
				name = user.last_name;
			}
			if (cut && !TextUtils.isEmpty(name) && name.length() > SHORT_NAME_LENGTH) {
				name = name.substring(0, SHORT_NAME_LENGTH);
			}
			if (TextUtils.isEmpty(name)) {
				name = LocaleController.getString("HiddenName", R.string.HiddenName);
			}
		}
		return name;
	}

	public static ApiTypes.EmojiStatusItem getUserStatus(int account, TLRPC.User user) {
		MessagesController.getInstance(account).putUser(user);
		// a chat's row passes no user, and has no status
		TLRPC.MessageStatus status = user != null ? user.status : null;
		// instanceof is false for null, so a null status gives null.
		if (status instanceof ApiTypes.EmojiStatusItem) {
			return (ApiTypes.EmojiStatusItem) status;
		}
		return null;
	}

	/**
	 * The user's online status, as the account's controller holds the user; null when the user has
	 * another kind of status (an emoji status) or none.
	 */
	public static TLRPC.UserStatus getStatus(int account, TLRPC.User user) {
		MessagesController.getInstance(account).putUser(user);
		return user.status instanceof TLRPC.UserStatus ? (TLRPC.UserStatus) user.status : null;
	}

	public static TLRPC.FileLocation getUserPhoto(TLRPC.User user, boolean big) {
		if (hasProfilePhoto(user)) {
			// Each size prefers its own file and falls back to the other. The result is null when
			// hasProfilePhoto is false.
			if (big) {
				return user.photo.photo_big == null ? user.photo.photo_small : user.photo.photo_big;
			} else {
				return user.photo.photo_small == null ? user.photo.photo_big : user.photo.photo_small;
			}
		} else {
			return null;
		}
	}

	public static String getPinyinInitial(TLRPC.User user) {
		// Pinyin is regenerated first. The initial is the first character of the trimmed full
		// pinyin, else of the trimmed initials, else "". For example, " zhang san " gives "z".
		updatePinyin(user);
		String pinyinInitial = "";
		if (!user.pinyin.getPinyinFull().trim().isEmpty()) {
			pinyinInitial = user.pinyin.getPinyinFull().trim().substring(0, 1);
		} else if (!user.pinyin.getPinyinInitials().trim().isEmpty()) {
			pinyinInitial = user.pinyin.getPinyinInitials().trim().substring(0, 1);
		}
		return pinyinInitial;
	}

	public static String getUsername(TLRPC.User user) {
		return getUsernameEditable(user, false);
	}

	public static String getUsernameEditable(TLRPC.User user, boolean editable) {
		if (user == null) {
			return null;
		}
		if (!TextUtils.isEmpty(user.username)) {
			return user.username;
		}
		if (user.usernames != null) {
			for (int i = 0; i < user.usernames.size(); i++) {
				TLRPC.UserUsername entry = user.usernames.get(i);
				// && binds tighter than ||, so an entry qualifies when it is editable, or when it
				// is active and editable is false. With editable true, only editable entries
				// count. The top-level username field always takes precedence over this list.
				if (entry != null && (entry.active && !editable || entry.editable) && !TextUtils.isEmpty(entry.username)) {
					return entry.username;
				}
			}
		}
		return null;
	}

	public static CharSequence getLastSeenText(int account, TLRPC.User user) {
		MessagesController.getInstance(account).putUser(user);
		TLRPC.MessageStatus status = user.status;
		if (status instanceof ApiTypes.EmojiStatusItem) {
			ApiTypes.EmojiStatusItem emojiStatus = (ApiTypes.EmojiStatusItem) status;
			// duration is read as seconds since the epoch, and 0 means no end.
			if (emojiStatus.duration == 0) {
				return LocaleController.getString("Forever", R.string.Forever);
			}
			String value;
			int year;
			int day;
			int month;
			Calendar rightNow = Calendar.getInstance();
			int currentYear = rightNow.get(Calendar.YEAR);
			int currentMonth = rightNow.get(Calendar.MONTH);
			int currentDay = rightNow.get(Calendar.DAY_OF_MONTH);
			// The 1000L makes the product long, so large second counts do not overflow int.
			rightNow.setTime(new Date(emojiStatus.duration * 1000L));
			year = rightNow.get(Calendar.YEAR);

			// A different year uses formatterYear, the same day uses formatterDay, and any other
			// day this year uses formatterMonth. Month is compared along with day because day of
			// month alone repeats every month.
			if (year != currentYear) {
				value = LocaleController.getInstance().formatterYear.format(rightNow.getTime());
			} else {
				month = rightNow.get(Calendar.MONTH);
				day = rightNow.get(Calendar.DAY_OF_MONTH);
				if (month == currentMonth && day == currentDay) {
					value = LocaleController.getInstance().formatterDay.format(rightNow.getTime());
				} else {
					value = LocaleController.getInstance().formatterMonth.format(rightNow.getTime());
				}
			}
			return LocaleController.getString("Until", R.string.Until) + value;
		} else {
			// Every status other than an emoji status, including null, shows the online text,
			// tinted across its whole length with the theme color.
			SpannableString span = new SpannableString(LocaleController.getString("currentOnline", R.string.currentOnline));
			span.setSpan(new ForegroundColorSpan(org.welnovel.ui.ActionBar.Theme.getColor("key_global_theme_color")), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}
	}

	public static String getFullName(TLRPC.User user) {
		return getFullNameWithSpace(user, true);
	}

	public static String getFullNameWithSpace(TLRPC.User user, boolean withSpace) {
		return user == null || isDeletedUser(user) ? LocaleController.getString("HiddenName", R.string.HiddenName) : ContactsController.getFullName(user.first_name, user.last_name, withSpace);
	}

	public static CharSequence getTruncatedName(TLRPC.User user, int width) {
		String name = getFullNameWithSpace(user, true);
		// The cut counts characters before the ellipsis, so with width 5, "Alice Brown" becomes
		// "Alice...", eight characters.
		return name.length() > width ? name.subSequence(0, width) + "..." : name;
	}

	public static boolean hasNameInfo(UserNameInfo obj) {
		if (obj == null) {
			return false;
		}

		// True when either the first or the last name is non-empty.
		return !TextUtils.isEmpty(obj.getFirst_name()) || !TextUtils.isEmpty(obj.getLast_name());
	}

	public static boolean hasValidPhone(TLRPC.User user) {
		// Uses the same twelve-zero rule as hasPhoneNumber, applied to user.phone. A null user
		// gives false.
		return user != null && (!TextUtils.isEmpty(user.phone) && !Pattern.matches("^0{12}$", user.phone));
	}

	public static boolean isBot(TLRPC.User user) {
		return user != null && user.bot;
	}

	public static boolean isCurrentUser(int account, TLRPC.User user) {
		if (user == null) {
			return false;
		}

		return user.id == UserConfig.getInstance(account).getClientUserId();
	}

	public static boolean isContact(TLRPC.User user) {
		return user != null && (user instanceof TLRPC.UserContact || user.contact || user.mutual_contact);
	}


	public static boolean isDeletedUser(TLRPC.User user) {
		// Unlike the other predicates, this one treats null as true.
		return user == null || user instanceof TLRPC.UserEmpty || user instanceof TLRPC.UserDeleted || user.deleted;
	}

	public static boolean isMutualContact(TLRPC.User user) {
		return user != null && user.mutual_contact;
	}

}
