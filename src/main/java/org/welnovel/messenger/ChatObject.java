package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;

/**
 * Static helpers that classify chats (basic groups, supergroups, channels) and the current user's
 * place in them.
 */
public class ChatObject {

    /** The chat of a chat dialog id (negative low word), or null for other dialogs. */
    public static TLRPC.Chat getChatByDialogId(int account, long dialogId) {
        int chatId = DialogObject.getChatIdFromDialogId(dialogId);
        return chatId != 0 ? MessagesController.getInstance(account).getChat(chatId) : null;
    }

    public static boolean isChannel(TLRPC.Chat chat) {
        return chat != null && (chat instanceof TLRPC.Channel || chat.megagroup || chat.broadcast);
    }

    /** A user is never a channel: only chats are. */
    public static boolean isChannel(TLRPC.User user) {
        return false;
    }

    public static boolean isChannel(int chatId) {
        return isChannel(MessagesController.getInstance(UserConfig.selectedAccount).getChat(chatId));
    }

    public static boolean isMegagroup(TLRPC.Chat chat) {
        return chat != null && chat.megagroup;
    }

    public static boolean isBroadcast(TLRPC.Chat chat) {
        return isChannel(chat) && !chat.megagroup;
    }

    public static boolean isBroadcastChannel(TLRPC.Chat chat) {
        return isBroadcast(chat);
    }

    public static boolean isCreator(TLRPC.Chat chat) {
        return chat != null && chat.creator;
    }

    public static boolean isAdmin(TLRPC.Chat chat) {
        return chat != null && (chat.creator || chat.admin || chat.admin_rights != null);
    }

    public static boolean hasAdminRights(TLRPC.Chat chat) {
        return isAdmin(chat);
    }

    /** Whether the account may make members admins: the creator, or an admin with that right. */
    public static boolean canAddAdmins(TLRPC.Chat chat) {
        return chat != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.add_admins);
    }

    /** Whether the account may remove or restrict members: the creator, or an admin with that right. */
    public static boolean canBlockUsers(TLRPC.Chat chat) {
        return chat != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.ban_users);
    }

    /**
     * Whether whoever adds members to the chat picks how much of the history they see: in a
     * supergroup, its creator or an admin who may invite.
     */
    public static boolean canSyncHistory(TLRPC.Chat chat, TLRPC.ChatFull info) {
        return isMegagroup(chat) && info != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.invite_users);
    }

    /** A chat anyone can find by its public username. */
    public static boolean isPublic(TLRPC.Chat chat) {
        return chat != null && !android.text.TextUtils.isEmpty(chat.username);
    }

    public static boolean isNotInChat(TLRPC.Chat chat) {
        return chat == null || chat.left || chat.kicked;
    }

    /** A group of the account's that it knows and has not left. */
    public static boolean isChatAvailable(int account, int chatId) {
        return chatId != 0 && isChatMember(MessagesController.getInstance(account).getChat(chatId));
    }

    public static boolean isChatMember(TLRPC.Chat chat) {
        return !isNotInChat(chat);
    }

    public static boolean canEditInfo(TLRPC.Chat chat) {
        return isAdmin(chat) || chat != null && !isChannel(chat) && !chat.admins_enabled && !isNotInChat(chat);
    }

    /** Whether the account may hand out the chat's invite link: its creator or an admin with the invite right. */
    public static boolean canShareInviteLink(TLRPC.Chat chat) {
        return chat != null && !isNotInChat(chat) && (chat.creator || chat.admin_rights != null && chat.admin_rights.invite_users);
    }

    /** Whether the account manages the group: its creator or one of its admins. */
    public static boolean isManageableGroup(TLRPC.Chat chat) {
        return chat != null && !isNotInChat(chat) && !isBroadcast(chat) && (chat.creator || chat.admin || chat.admin_rights != null);
    }

    /** The names of the group tags with these codes (MessagesController.groupTags), comma separated. */
    public static String getTagsString(java.util.ArrayList<Integer> codes) {
        return String.join(", ", MessagesController.getInstance(UserConfig.selectedAccount).getTagNames(codes));
    }

    /** The chat's photo file, the big or the small one; null when the chat has no photo. */
    public static TLRPC.FileLocation getPhotoLocation(TLRPC.Chat chat, boolean big) {
        if (chat == null || chat.photo == null) {
            return null;
        }
        return big ? chat.photo.photo_big : chat.photo.photo_small;
    }

    /** A group's place as text: its address, else its name; empty when it has none. */
    public static String getLocationAddress(TLRPC.ChatLocation location) {
        if (location == null) {
            return "";
        }
        if (location.address != null && !location.address.isEmpty()) {
            return location.address;
        }
        return location.name != null ? location.name : "";
    }

    /**
     * Whether the account may add members to the chat: its creator, an admin with the invite
     * right, or in a group any member whom neither its own nor the group's default rights forbid
     * inviting. Channels take subscribers only from admins.
     */
    public static boolean canAddUsers(int account, TLRPC.Chat chat, TLRPC.ChatFull info, TLRPC.ChatBannedRights myRights) {
        if (isNotInChat(chat)) {
            return false;
        }
        if (chat.creator || chat.admin_rights != null && chat.admin_rights.invite_users) {
            return true;
        }
        if (isBroadcast(chat)) {
            return false;
        }
        if (myRights != null && myRights.invite_user || chat.banned_rights != null && chat.banned_rights.invite_user) {
            return false;
        }
        return chat.default_banned_rights == null || !chat.default_banned_rights.invite_user;
    }

    /** The chat's photo, big or small, or null when it has none. */
    /**
     * The name a member goes by in a group (its nickname there), or "" when none is known: the
     * group's full info carries the account's own.
     */
    public static String getMemberNickname(int account, int chatId, int userId, boolean self) {
        TLRPC.ChatFull full = MessagesController.getInstance(account).getChatFull(chatId);
        if (self && full instanceof TLRPC.ChannelFull && userId == UserConfig.getInstance(account).getClientUserId()
                && ((TLRPC.ChannelFull) full).nick_name != null) {
            return ((TLRPC.ChannelFull) full).nick_name;
        }
        return "";
    }

    /**
     * Whether another user's online state stays hidden from the account: it hides its own last
     * seen from everyone (its status rules disallow all), so it sees no one's.
     */
    public static boolean isOnlineHidden(int account, TLRPC.User user) {
        if (user == null || user.id == UserConfig.getInstance(account).getClientUserId()) {
            return false;
        }
        java.util.ArrayList<TLRPC.PrivacyRule> rules = ContactsController.getInstance(account).getRules(0);
        if (rules != null) {
            for (int a = 0; a < rules.size(); a++) {
                if (rules.get(a) instanceof TLRPC.TL_privacyValueDisallowAll) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a chat's service messages (joins, leaves, title and photo changes) are shown: the chat is known and the account is in it. */
    public static boolean isChatActionVisible(int account, int chatId) {
        return chatId != 0 && isChatMember(MessagesController.getInstance(account).getChat(chatId));
    }

    public static TLRPC.FileLocation getChatPhoto(TLRPC.Chat chat, boolean big) {
        if (chat == null || chat.photo == null) {
            return null;
        }
        return big ? chat.photo.photo_big : chat.photo.photo_small;
    }

    // ------------------------------------------------------------------ group management

    /** A basic group: a chat that is not a channel or supergroup. */
    public static boolean isChat(TLRPC.Chat chat) {
        return chat != null && !isChannel(chat);
    }

    /** The rights as a string of flags, to tell whether they changed. */
    public static String getBannedRightsString(TLRPC.ChatBannedRights rights) {
        if (rights == null) {
            return "";
        }
        boolean[] flags = {rights.view_messages, rights.send_messages, rights.send_media, rights.send_stickers, rights.send_gifs,
                rights.send_games, rights.send_inline, rights.embed_links, rights.invite_user};
        StringBuilder builder = new StringBuilder();
        for (boolean flag : flags) {
            builder.append(flag ? 1 : 0);
        }
        return builder.append(rights.until_date).toString();
    }

    /** A group at a place: its full info holds a place (an empty one counts). */
    public static boolean isGeoChat(TLRPC.ChatFull full) {
        return full != null && full.geoPoint != null;
    }

    /** A group at a place whose place has been picked. */
    public static boolean hasGeoLocation(TLRPC.Chat chat, TLRPC.ChatFull full) {
        return chat != null && isGeoChat(full) && (full.geoPoint.lat != 0 || full.geoPoint._long != 0 || !getGeoChatLabel(full).isEmpty());
    }

    /** Whether a game kind can be set for the group: groups at a place play games. */
    public static boolean canSetGroupGame(TLRPC.ChatFull full) {
        return isGeoChat(full);
    }

    /** The game kind among the group's tags (MessagesController.gameTypes), or null. */
    public static TlTypes.GameTagField getGroupGame(int account, TLRPC.ChatFull full) {
        if (full == null || full.tagCodes == null) {
            return null;
        }
        for (TlTypes.GameTagField game : MessagesController.getInstance(account).gameTypes) {
            if (full.tagCodes.contains(game.code)) {
                return game;
            }
        }
        return null;
    }

    /** The group's place as text (empty: none). */
    public static String getGeoChatLabel(TLRPC.ChatFull full) {
        return full == null ? "" : getLocationAddress(full.geoPoint);
    }

    /** The names of the group's tags, comma separated. */
    public static String getGroupInfoLabel(TLRPC.ChatFull full) {
        return full == null ? "" : getTagsString(full.tagCodes);
    }

    /** A group with tags (its info shows avatar, nickname and tags). */
    public static boolean isNickLabelChat(TLRPC.ChatFull full) {
        return full != null && full.tagCodes != null && !full.tagCodes.isEmpty();
    }

    /** A group at a place (its info shows avatar, nickname and place). */
    public static boolean isLocationChat(TLRPC.ChatFull full) {
        return isGeoChat(full);
    }

    /** Work to run once a chat action is done, handed around as a PendingTask. */
    public interface Callback {
    }
}
