package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;

import java.util.ArrayList;

/**
 * Stand-in for the app's backend: what a group's management changes (GroupHandlers keeps the
 * groups). Its name, description, tags and place, its switches (members may invite, only admins
 * post, no private chats among members, signatures, admins may mention all), its public username,
 * each member's nickname in it, its disbanding, and its members listed by kind (all, admins,
 * blocked). Changes are the creator's or an admin's (a member sets only their own nickname); each is
 * kept in the group, so every member sees it. Sending in a group keeps to what it allows: only
 * admins while all are banned, a member's own or the group's restrictions, and slow mode.
 */
final class GroupManageHandlers {

    /** How many public groups a user may own. */
    static final int PUBLIC_GROUPS_LIMIT = 10;
    /** How many groups at a place a user may own. */
    static final int GEO_GROUPS_LIMIT = 5;

    private GroupManageHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.EditChatTitleRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::title);
        server.on(TLRPC.EditChatAboutRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::about);
        server.on(TLRPC.ToggleChatSettingRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::toggle);
        server.on(ApiTypes.ChannelQuietRequest.class, (in, r) -> {
            r.inputChannel = GroupHandlers.readChannel(in);
            r.quiet = in.readBool(true);
        }, (call, r) -> {
            GroupHandlers.Group group = GroupHandlers.adminGroup(call, r.inputChannel);
            group.allBanned = r.quiet;
            return GroupHandlers.chatUpdated(call, group);
        });
        server.on(ApiTypes.ChannelMuteRequest.class, (in, r) -> {
            r.channel = GroupHandlers.readChannel(in);
            r.quiet = in.readBool(true);
        }, (call, r) -> {
            GroupHandlers.Group group = GroupHandlers.adminGroup(call, r.channel);
            group.privateChat = r.quiet;
            return GroupHandlers.chatUpdated(call, group);
        });
        server.on(ApiTypes.SetChannelNick.class, (in, r) -> {
            r.inputChannel = GroupHandlers.readChannel(in);
            r.inputUser = TLRPC.InputUser.TLdeserialize(in, in.readInt32(true), true);
            r.nick_name = in.readString(true);
        }, GroupManageHandlers::nickname);
        server.on(TlTypes.PeerChatTags.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            GroupHandlers.Group group = adminGroup(call, r.peer);
            group.tagCodes = new ArrayList<>(r.chatTag);
            return GroupHandlers.chatUpdated(call, group);
        });
        server.on(TlTypes.PeerGeoPoint.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::place);
        server.on(TLRPC.CheckGeoChatRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::checkGeo);
        server.on(TLRPC.ChannelCheckUsernameRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::checkUsername);
        server.on(TLRPC.ChannelUpdateUsernameRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::username);
        server.on(TLRPC.DeleteChatRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::disband);
        server.on(TLRPC.TL_channelParticipantsRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::participants);
        server.on(TLRPC.ChannelParticipantsRequest.class, (in, r) -> r.readParams(in, true), GroupManageHandlers::participants);
    }

    private static boolean isAdmin(GroupHandlers.Group group, int userId) {
        return group.creator == userId || group.admins.contains(userId);
    }

    private static GroupHandlers.Group adminGroup(StandInServer.Call call, int chatId) {
        GroupHandlers.Group group = GroupHandlers.groupOf(call, chatId);
        if (!isAdmin(group, call.user().id)) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        return group;
    }

    private static GroupHandlers.Group adminGroup(StandInServer.Call call, TLRPC.InputPeer peer) {
        return adminGroup(call, peer.channel_id != 0 ? peer.channel_id : peer.chat_id);
    }

    private static TlObject title(StandInServer.Call call, TLRPC.EditChatTitleRequest r) {
        GroupHandlers.Group group = adminGroup(call, r.chat_id);
        String title = r.title == null ? "" : r.title.trim();
        if (title.isEmpty()) {
            throw StandInServer.error(400, "CHAT_TITLE_EMPTY");
        }
        group.title = title;
        TLRPC.TL_messageActionChatEditTitle action = new TLRPC.TL_messageActionChatEditTitle();
        action.title = title;
        MessageHandlers.addChatAction(call.server, call.store, group.id, call.user().id, GroupHandlers.memberIds(group), action);
        return GroupHandlers.chatUpdated(call, group);
    }

    private static TlObject about(StandInServer.Call call, TLRPC.EditChatAboutRequest r) {
        GroupHandlers.Group group = adminGroup(call, r.chat_id);
        if (r.about != null && r.about.length() > 255) {
            throw StandInServer.error(400, "CHAT_ABOUT_TOO_LONG");
        }
        group.about = r.about == null ? "" : r.about;
        return new TLRPC.TL_boolTrue();
    }

    private static TlObject toggle(StandInServer.Call call, TLRPC.ToggleChatSettingRequest r) {
        GroupHandlers.Group group = adminGroup(call, r.chat_id);
        if (r.setting == TLRPC.ToggleChatSettingRequest.SETTING_DEMOCRACY) {
            group.democracy = r.enabled;
        } else if (r.setting == TLRPC.ToggleChatSettingRequest.SETTING_SIGNATURES) {
            group.signatures = r.enabled;
        } else if (r.setting == TLRPC.ToggleChatSettingRequest.SETTING_ADMIN_AT_ALL) {
            group.adminAtAll = r.enabled;
        } else {
            throw StandInServer.error(400, "SETTING_INVALID");
        }
        return GroupHandlers.chatUpdated(call, group);
    }

    /** A member names themselves in the group; only an admin names another member. */
    private static TlObject nickname(StandInServer.Call call, ApiTypes.SetChannelNick r) {
        int self = call.user().id;
        GroupHandlers.Group group = GroupHandlers.groupOf(call, r.inputChannel.channel_id != 0 ? r.inputChannel.channel_id : r.inputChannel.id);
        int userId = GroupHandlers.userIdOf(call, r.inputUser);
        if (!GroupHandlers.isMember(group, self) || userId != self && !isAdmin(group, self)) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        if (!GroupHandlers.isMember(group, userId)) {
            throw StandInServer.error(400, "USER_NOT_PARTICIPANT");
        }
        String nickname = r.nick_name == null ? "" : r.nick_name.trim();
        if (nickname.length() > 20) {
            throw StandInServer.error(400, "NICKNAME_TOO_LONG");
        }
        if (nickname.isEmpty()) {
            group.nicknames.remove(userId);
        } else {
            group.nicknames.put(userId, nickname);
        }
        return GroupHandlers.chatUpdated(call, group);
    }

    /** The group's place: it becomes a group at a place, found among the nearby groups. */
    private static TlObject place(StandInServer.Call call, TlTypes.PeerGeoPoint r) {
        GroupHandlers.Group group = adminGroup(call, r.peer);
        group.located = true;
        group.latitude = r.geoPoint.lat;
        group.longitude = r.geoPoint._long;
        group.placeName = r.geoPoint.name == null ? "" : r.geoPoint.name;
        group.placeAddress = r.geoPoint.address == null ? "" : r.geoPoint.address;
        return GroupHandlers.chatUpdated(call, group);
    }

    /** Whether the creator may make the group one at a place: they own fewer than the limit. */
    private static TlObject checkGeo(StandInServer.Call call, TLRPC.CheckGeoChatRequest r) {
        int self = call.user().id;
        GroupHandlers.Group group = GroupHandlers.groupOf(call, r.peer.channel_id != 0 ? r.peer.channel_id : r.peer.chat_id);
        if (group.creator != self) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        int located = 0;
        for (GroupHandlers.Group other : GroupHandlers.data(call).groups.values()) {
            if (other.creator == self && other.located) {
                located++;
            }
        }
        return located < GEO_GROUPS_LIMIT ? new TLRPC.TL_boolTrue() : new TLRPC.TL_boolFalse();
    }

    private static int publicGroupsOf(StandInServer.Call call, int userId) {
        int count = 0;
        for (GroupHandlers.Group group : GroupHandlers.data(call).groups.values()) {
            if (group.creator == userId && !group.username.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** A username a group may take: 5 to 32 letters, digits or _, starting with a letter, used by no user or other group. */
    private static void checkFree(StandInServer.Call call, String username, int chatId) {
        if (username == null || !username.matches("[A-Za-z][A-Za-z0-9_]{4,31}")) {
            throw StandInServer.error(400, "USERNAME_INVALID");
        }
        for (Store.User user : call.store.users.values()) {
            if (username.equalsIgnoreCase(user.username)) {
                throw StandInServer.error(400, "USERNAME_OCCUPIED");
            }
        }
        for (GroupHandlers.Group group : GroupHandlers.data(call).groups.values()) {
            if (group.id != chatId && username.equalsIgnoreCase(group.username)) {
                throw StandInServer.error(400, "USERNAME_OCCUPIED");
            }
        }
    }

    /** Whether the user may give a group (the channel named, or a new one) this username. */
    private static TlObject checkUsername(StandInServer.Call call, TLRPC.ChannelCheckUsernameRequest r) {
        int chatId = r.channel == null ? 0 : r.channel.channel_id;
        GroupHandlers.Group group = chatId == 0 ? null : GroupHandlers.data(call).groups.get(chatId);
        if ((group == null || group.username.isEmpty()) && publicGroupsOf(call, call.user().id) >= PUBLIC_GROUPS_LIMIT) {
            throw StandInServer.error(400, "CHANNELS_ADMIN_PUBLIC_TOO_MUCH");
        }
        // no group named: the manage screen asks only whether the user may have another public group
        if (r.channel instanceof TLRPC.TL_inputChannelEmpty) {
            return new TLRPC.TL_boolTrue();
        }
        checkFree(call, r.username, chatId);
        return new TLRPC.TL_boolTrue();
    }

    /** The creator makes the group public under a username, or private again (empty). */
    private static TlObject username(StandInServer.Call call, TLRPC.ChannelUpdateUsernameRequest r) {
        int self = call.user().id;
        GroupHandlers.Group group = GroupHandlers.groupOf(call, r.channel.channel_id);
        if (group.creator != self) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        String username = r.username == null ? "" : r.username.trim();
        if (!username.isEmpty()) {
            if (group.username.isEmpty() && publicGroupsOf(call, self) >= PUBLIC_GROUPS_LIMIT) {
                throw StandInServer.error(400, "CHANNELS_ADMIN_PUBLIC_TOO_MUCH");
            }
            checkFree(call, username, group.id);
        }
        group.username = username;
        return GroupHandlers.chatUpdated(call, group);
    }

    /**
     * The creator disbands the group: it is gone, for every member. Every member's dialog of it
     * goes with its messages; each other member is removed, told alone.
     */
    private static TlObject disband(StandInServer.Call call, TLRPC.DeleteChatRequest r) {
        GroupHandlers.Group group = GroupHandlers.groupOf(call, r.chat_id);
        if (group.creator != call.user().id) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        for (int memberId : GroupHandlers.memberIds(group)) {
            if (memberId != group.creator) {
                GroupHandlers.removed(call, group.id, memberId, java.util.List.of(memberId));
            } else {
                MessageHandlers.dropDialog(call.store, memberId, -group.id);
            }
        }
        GroupHandlers.data(call).groups.remove(group.id);
        return new TLRPC.TL_boolTrue();
    }

    /** The member as the participant lists give them: creator, admin (rights, title), restricted or plain. */
    private static TLRPC.ChannelParticipant participant(GroupHandlers.Group group, GroupHandlers.Member member) {
        TLRPC.ChannelParticipant participant;
        if (member.userId == group.creator) {
            participant = new TLRPC.TL_channelParticipantCreator();
        } else if (group.admins.contains(member.userId)) {
            participant = new TLRPC.TL_channelParticipantAdmin();
            participant.admin_rights = group.adminRights.get(member.userId);
            participant.rank = group.adminRanks.get(member.userId);
            participant.can_edit = true;
        } else if (group.memberBannedRights.containsKey(member.userId)) {
            participant = new TLRPC.TL_channelParticipantBanned();
            participant.banned_rights = group.memberBannedRights.get(member.userId);
        } else {
            participant = new TLRPC.TL_channelParticipant();
        }
        participant.user_id = member.userId;
        participant.inviter_id = member.inviterId;
        participant.date = member.date;
        participant.nick_name = group.nicknames.getOrDefault(member.userId, "");
        return participant;
    }

    /**
     * A page of the group's members for its members: all of them (recent), the admins, or the
     * blocked users; q narrows them to names holding it.
     */
    private static TlObject participants(StandInServer.Call call, TLRPC.TL_channelParticipantsRequest r) {
        int self = call.user().id;
        GroupHandlers.Group group = GroupHandlers.groupOf(call, r.channel.channel_id != 0 ? r.channel.channel_id : r.channel.chat_id);
        if (!GroupHandlers.isMember(group, self)) {
            throw StandInServer.error(403, "CHAT_FORBIDDEN");
        }
        ArrayList<TLRPC.ChannelParticipant> all = new ArrayList<>();
        if (r.filter instanceof TLRPC.TL_channelParticipantsKicked) {
            for (int userId : group.kicked) {
                TLRPC.ChannelParticipant participant = new TLRPC.TL_channelParticipantBanned();
                participant.user_id = userId;
                participant.banned_rights = new TLRPC.ChatBannedRights();
                participant.banned_rights.view_messages = true;
                all.add(participant);
            }
        } else {
            for (GroupHandlers.Member member : group.members) {
                if (!(r.filter instanceof TLRPC.TL_channelParticipantsAdmins) || isAdmin(group, member.userId)) {
                    all.add(participant(group, member));
                }
            }
        }
        String q = r.filter == null || r.filter.q == null ? "" : r.filter.q.trim().toLowerCase(java.util.Locale.ROOT);
        TLRPC.TL_channelParticipantsResponse response = new TLRPC.TL_channelParticipantsResponse();
        for (TLRPC.ChannelParticipant participant : all) {
            Store.User user = call.store.users.get(participant.user_id);
            if (user == null || !q.isEmpty() && !(user.firstName + " " + user.lastName).toLowerCase(java.util.Locale.ROOT).contains(q)) {
                continue;
            }
            response.count++;
            if (response.count > r.offset && response.participants.size() < r.limit) {
                response.participants.add(participant);
                response.users.add(MessageHandlers.user(call.store, user.id, self));
            }
        }
        return response;
    }

    /**
     * Whether the user may write in the group now (a message with that media, null for a text):
     * refused: not a member, all banned (only admins post), restricted by the group's or their own
     * rights, or slow mode (SLOWMODE_WAIT_n seconds).
     */
    static void checkSend(StandInServer.Call call, GroupHandlers.Group group, TLRPC.MessageMedia media) {
        int self = call.user().id;
        if (!GroupHandlers.isMember(group, self)) {
            throw StandInServer.error(403, "CHAT_WRITE_FORBIDDEN");
        }
        if (isAdmin(group, self)) {
            return;
        }
        TLRPC.ChatBannedRights own = group.memberBannedRights.get(self);
        if (group.allBanned || group.defaultBannedRights != null && group.defaultBannedRights.send_messages
                || own != null && own.send_messages) {
            throw StandInServer.error(403, "CHAT_WRITE_FORBIDDEN");
        }
        String refusal = refusal(group.defaultBannedRights, media);
        if (refusal != null || (refusal = refusal(own, media)) != null) {
            throw StandInServer.error(403, refusal);
        }
        int now = StandInServer.now();
        Integer last = group.lastMessageDates.get(self);
        if (group.slowModeSeconds > 0 && last != null && now - last < group.slowModeSeconds) {
            throw StandInServer.error(420, "SLOWMODE_WAIT_" + (group.slowModeSeconds - (now - last)));
        }
        group.lastMessageDates.put(self, now);
    }

    /**
     * The error for a message with that media that the rights refuse, null when they let it go: a
     * link's preview (embed links), a sticker or a GIF, or other media (a photo, file, place...).
     */
    private static String refusal(TLRPC.ChatBannedRights rights, TLRPC.MessageMedia media) {
        if (rights == null || media == null) {
            return null;
        }
        if (media instanceof TLRPC.MessageMediaWebPage) {
            return rights.embed_links ? "CHAT_SEND_LINKS_FORBIDDEN" : null;
        }
        if (media.document != null) {
            for (TLRPC.DocumentAttribute attribute : media.document.attributes) {
                if (attribute instanceof TLRPC.DocumentAttributeSticker) {
                    return rights.send_stickers ? "CHAT_SEND_STICKERS_FORBIDDEN" : null;
                }
                if (attribute instanceof TLRPC.DocumentAttributeAnimated) {
                    return rights.send_gifs ? "CHAT_SEND_GIFS_FORBIDDEN" : null;
                }
            }
        }
        return rights.send_media ? "CHAT_SEND_MEDIA_FORBIDDEN" : null;
    }
}
