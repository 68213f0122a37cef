package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: groups. A group keeps its title, about, creator, members (with
 * who added them and when) and admins; it is made with the creator and the users picked (a channel,
 * ChannelCreation with broadcast set, with its about too), and its full info lists them. The game kinds a game group can be of are a catalogue kept in the store.
 */
public final class GroupHandlers {

    /** The tables of this part in {@link Store}. */
    public static class Data {
        public Map<Integer, Group> groups = new TreeMap<>();
        /** Group ids have five digits or more: the app searches a group by its id from five characters. */
        public int nextGroupId = 10000;
        public List<GameType> gameTypes = new ArrayList<>();
        /** Group tags: each subject (code, name) with its tags. */
        public List<TagSubject> tagSubjects = new ArrayList<>();
    }

    static class TagSubject {
        public GameType subject;
        public List<GameType> tags = new ArrayList<>();

        TagSubject(GameType subject, GameType... tags) {
            this.subject = subject;
            this.tags.addAll(java.util.Arrays.asList(tags));
        }
    }

    public static class Group {
        public int id;
        public String title = "";
        public String about = "";
        public int creator;
        public int date;
        public List<Member> members = new ArrayList<>();
        public List<Integer> admins = new ArrayList<>();
        /** The stored file of the group's photo (0: none). */
        public long photoId;
        /** Slow mode: seconds a member waits between messages (0: off). */
        public int slowModeSeconds;
        /** What members who are not admins may not do (null: no limits set). */
        public TLRPC.ChatBannedRights defaultBannedRights;
        /** Each admin's rights and title, and what single members may not do, by user id. */
        public java.util.Map<Integer, TLRPC.ChatAdminRights> adminRights = new java.util.HashMap<>();
        public java.util.Map<Integer, String> adminRanks = new java.util.HashMap<>();
        public java.util.Map<Integer, TLRPC.ChatBannedRights> memberBannedRights = new java.util.HashMap<>();
        /** Where the group is (a group made at a place); nearby groups are found by it. */
        public boolean located;
        public double latitude;
        public double longitude;
        /** A channel: a group whose members read what its admins post (made with ChannelCreation's broadcast flag). */
        public boolean broadcast;
        /** The manage screen's settings (GroupManageHandlers): members may invite, only admins post, members may not write each other privately, admins sign posts, admins may mention all. */
        public boolean democracy = true;
        public boolean allBanned;
        public boolean privateChat;
        public boolean signatures;
        public boolean adminAtAll;
        /** The public username (empty: a private group). */
        public String username = "";
        public List<Integer> tagCodes = new ArrayList<>();
        /** The place's name and address (a group at a place). */
        public String placeName = "";
        public String placeAddress = "";
        /** The name each member goes by in the group, by user id. */
        public java.util.Map<Integer, String> nicknames = new java.util.HashMap<>();
        /** Users removed with a ban (blocked): they may not come back until unblocked. */
        public List<Integer> kicked = new ArrayList<>();
        /** When each member last wrote in the group (slow mode). */
        public java.util.Map<Integer, Integer> lastMessageDates = new java.util.HashMap<>();
    }

    public static class Member {
        public int userId;
        public int inviterId;
        public int date;
    }

    static class GameType {
        public int code;
        public String name;

        GameType(int code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private GroupHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.ChatCreateRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::create);
        server.on(TlTypes.GeoChatLocation.class, GroupHandlers::readGeoCreate, GroupHandlers::createAt);
        server.on(ApiTypes.ChannelCreation.class, GroupHandlers::readChannelCreate, GroupHandlers::createChannel);
        server.on(TLRPC.AddChatUsersRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::addUsers);
        server.on(TLRPC.DeleteChatUserRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::deleteUser);
        server.on(TLRPC.EditChatAdminRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::editAdmin);
        server.on(TLRPC.EditChatBannedRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::editBanned);
        server.on(ApiTypes.AccountAuthInput.class, (in, r) -> {
            r.channel = readChannel(in);
            in.readInt32(true);
            r.user_id = new TLRPC.InputUser();
            r.user_id.readParams(in, true);
            r.password_hash = in.readByteArray(true);
            r.email_code = in.readString(true);
        }, GroupHandlers::transferCreator);
        server.on(TLRPC.EditChatPhotoRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::editPhoto);
        server.on(TLRPC.GetFullChatRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::fullChat);
        server.on(TlTypes.GetLangPackDifference.class, (in, r) -> {
            r.lang_code = in.readString(true);
            r.hash = in.readInt32(true);
            r.offset = in.readInt32(true);
            r.limit = in.readInt32(true);
        }, GroupHandlers::gameTypes);
        server.writer(TlTypes.LangPackGameTagListFull.class, GroupHandlers::writeGameTypes);
        server.on(TlTypes.GetLangPackTags.class, (in, r) -> r.readParams(in, true), GroupHandlers::groupTags);
        server.on(ApiTypes.GetChannelExpansion.class, (in, r) -> {
            in.readInt32(true);
            r.inputChannel = new TLRPC.Channel();
            r.inputChannel.readParams(in, true);
        }, GroupHandlers::expansion);
        server.writer(ApiTypes.ChannelExpansion.class, GroupHandlers::writeExpansion);
        server.on(TlTypes.ChannelSlowModeRequest.class, (in, r) -> {
            r.channel = readChannel(in);
            r.seconds = in.readInt32(true);
        }, GroupHandlers::slowMode);
        server.on(TlTypes.ChannelBannedRequest.class, (in, r) -> {
            r.channel = readChannel(in);
            r.banned_rights = TLRPC.ChatBannedRights.parse(in, in.readInt32(true), true);
        }, GroupHandlers::defaultBannedRights);
        server.on(ApiTypes.ChannelKeyRequest.class, (in, r) -> r.readParams(in, true), GroupHandlers::search);
        server.on(ApiTypes.GeoPointRequest.class, (in, r) -> r.inputGeoPoint = TLRPC.ChatLocation.parse(in, in.readInt32(true), true),
                GroupHandlers::nearby);
        // the groups in common with a user (a profile's Group tab; a bot's "add to group", whose picker leaves them out)
        server.on(TLRPC.TL_messages_getChatHistory.class, (in, r) -> r.readParams(in, true),
                (call, r) -> groupsWith(call, r, new TLRPC.BotInfoFactory()));
        server.on(TLRPC.GetChatHistoryRequest.class, (in, r) -> r.readParams(in, true),
                (call, r) -> groupsWith(call, r, new TLRPC.TL_messages_chats()));
        server.on(ApiTypes.FilterRequest.class, (in, r) -> {
            r.type = in.readInt32(true);
            r.filterStr = in.readString(true);
        }, GroupHandlers::myGroups);
    }

    /** The groups the user is a member of (the pick-users and groups/channels screens), titles holding filterStr. */
    private static TlObject myGroups(StandInServer.Call call, ApiTypes.FilterRequest r) {
        int self = call.user().id;
        TLRPC.BotInfoFactory response = new TLRPC.BotInfoFactory();
        for (Group group : data(call).groups.values()) {
            if (isMember(group, self) && (r.filterStr == null || group.title.contains(r.filterStr))) {
                response.chats.add(toTl(group, self));
            }
        }
        return response;
    }

    /** The caller's groups the peer is a member of too, newest first below max_id (0: from the newest), at most limit. */
    private static TlObject groupsWith(StandInServer.Call call, TLRPC.TL_messages_getChatHistory r, TLRPC.messages_Chats result) {
        int self = call.user().id;
        int peer = r.user_id == null ? 0 : r.user_id.user_id;
        List<Group> groups = new ArrayList<>(data(call).groups.values());
        groups.sort((g1, g2) -> Integer.compare(g2.id, g1.id));
        for (Group group : groups) {
            if (result.chats.size() < r.limit && (r.max_id == 0 || group.id < r.max_id) && isMember(group, self) && isMember(group, peer)) {
                result.chats.add(toTl(group, self));
            }
        }
        return result;
    }

    /** Groups found in one page of a group search. */
    static final int SEARCH_PAGE = 20;
    /** How far (metres) a group may be from the asked point to count as nearby. */
    static final int NEARBY_DISTANCE = 50000;

    /**
     * The group search: groups whose title holds the key (any case) or whose id it is, in id order
     * after lastChannelId, a page at a time; the reply's first update lists them, its chats hold them.
     */
    private static TlObject search(StandInServer.Call call, ApiTypes.ChannelKeyRequest r) {
        int self = call.user().id;
        String key = r.key == null ? "" : r.key.trim().toLowerCase(java.util.Locale.ROOT);
        TLRPC.TL_channelKeyResult result = new TLRPC.TL_channelKeyResult();
        ApiTypes.PeersList found = new ApiTypes.PeersList();
        for (Group group : data(call).groups.values()) {
            if (key.isEmpty() || found.peers.size() == SEARCH_PAGE) {
                break;
            }
            if (group.id > r.lastChannelId
                    && (group.title.toLowerCase(java.util.Locale.ROOT).contains(key) || String.valueOf(group.id).equals(key))) {
                TLRPC.ChatSearchItem item = new TLRPC.ChatSearchItem();
                item.chat_id = group.id;
                found.peers.add(item);
                result.chats.add(toTl(group, self));
            }
        }
        result.updates.add(found);
        result.date = StandInServer.now();
        return result;
    }

    /**
     * The groups made at a place within NEARBY_DISTANCE of the asked point, nearest first: the
     * reply's first update lists each with its distance (metres), its chats hold them.
     */
    private static TlObject nearby(StandInServer.Call call, ApiTypes.GeoPointRequest r) {
        int self = call.user().id;
        List<ApiTypes.PeerLocated> located = new ArrayList<>();
        TLRPC.UpdateList result = new TLRPC.UpdateList();
        for (Group group : data(call).groups.values()) {
            if (!group.located) {
                continue;
            }
            double distance = NearbyHandlers.distance(r.inputGeoPoint.lat, r.inputGeoPoint._long, group.latitude, group.longitude);
            if (distance > NEARBY_DISTANCE) {
                continue;
            }
            ApiTypes.PeerLocated peer = new ApiTypes.PeerLocated();
            peer.peer = new TLRPC.Peer();
            peer.peer.chat_id = group.id;
            peer.distance = (int) Math.round(distance);
            located.add(peer);
            result.chats.add(toTl(group, self));
        }
        located.sort(java.util.Comparator.comparingInt(p -> p.distance));
        ApiTypes.PeerLocatedList list = new ApiTypes.PeerLocatedList();
        list.peers.addAll(located);
        result.updates.add(list);
        result.date = StandInServer.now();
        return result;
    }

    static Data data(StandInServer.Call call) {
        if (call.store.groups == null) {
            call.store.groups = new Data();
        }
        Data data = call.store.groups;
        if (data.gameTypes.isEmpty()) {
            // the catalogue the backend is set up with
            data.gameTypes.add(new GameType(12040001, "Card games"));
            data.gameTypes.add(new GameType(12040002, "Board games"));
            data.gameTypes.add(new GameType(12040003, "Puzzle games"));
            data.gameTypes.add(new GameType(12040004, "Sports games"));
        }
        if (data.tagSubjects.isEmpty()) {
            // the group tags the backend is set up with
            data.tagSubjects.add(new TagSubject(new GameType(12050100, "Interests"),
                    new GameType(12050101, "Travel"), new GameType(12050102, "Food"), new GameType(12050103, "Music")));
            data.tagSubjects.add(new TagSubject(new GameType(12050200, "Work"),
                    new GameType(12050201, "Startups"), new GameType(12050202, "Design")));
        }
        return data;
    }

    static Group groupOf(StandInServer.Call call, int chatId) {
        Group group = data(call).groups.get(chatId);
        if (group == null) {
            throw StandInServer.error(400, "CHAT_ID_INVALID");
        }
        return group;
    }

    static java.util.List<Integer> memberIds(Group group) {
        java.util.List<Integer> ids = new ArrayList<>();
        for (Member member : group.members) {
            ids.add(member.userId);
        }
        return ids;
    }

    static boolean isMember(Group group, int userId) {
        for (Member member : group.members) {
            if (member.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** The group as the user sees it (creator and admin flags for them, left when not a member). */
    static TLRPC.Chat toTl(Group group, int userId) {
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = group.id;
        chat.title = group.title;
        chat.date = group.date;
        chat.participants_count = group.members.size();
        chat.creator = group.creator == userId;
        chat.admin = chat.creator || group.admins.contains(userId);
        chat.left = !isMember(group, userId);
        chat.default_banned_rights = group.defaultBannedRights;
        chat.broadcast = group.broadcast;
        // a group is a supergroup: its full info is a channel's, its members paged as a channel's
        chat.megagroup = !group.broadcast;
        chat.admin_rights = chat.creator ? null : group.adminRights.get(userId);
        chat.banned_rights = group.memberBannedRights.get(userId);
        chat.kicked = group.kicked.contains(userId);
        chat.democracy = group.democracy;
        chat.allBanned = group.allBanned;
        chat.isPrivateChat = group.privateChat;
        chat.signatures = group.signatures;
        chat.username = group.username;
        if (group.photoId != 0) {
            chat.photo = new TLRPC.ChatPhoto();
            chat.photo.dc_id = 1;
            chat.photo.photo_small = new TLRPC.TL_fileLocation();
            chat.photo.photo_small.dc_id = 1;
            chat.photo.photo_small.volume_id = group.photoId;
            chat.photo.photo_big = chat.photo.photo_small;
        }
        return chat;
    }

    /** A new group: the caller creates it and is its first member, then the users picked. */
    private static TlObject create(StandInServer.Call call, TLRPC.ChatCreateRequest r) {
        return create(call, r, false);
    }

    /** As above; a channel (broadcast) is one before its first line, which is then the channel's (addChatAction). */
    private static TlObject create(StandInServer.Call call, TLRPC.ChatCreateRequest r, boolean broadcast) {
        int self = call.user().id;
        String title = r.title == null ? "" : r.title.trim();
        if (title.isEmpty()) {
            throw StandInServer.error(400, "CHAT_TITLE_EMPTY");
        }
        Data data = data(call);
        Group group = new Group();
        group.id = data.nextGroupId++;
        group.title = title;
        group.creator = self;
        group.broadcast = broadcast;
        group.date = StandInServer.now();
        Member creator = new Member();
        creator.userId = self;
        creator.inviterId = self;
        creator.date = group.date;
        group.members.add(creator);
        TLRPC.TL_Updates updates = new TLRPC.TL_Updates();
        updates.users.add(UserHandlers.toTl(call.user(), true));
        for (TLRPC.InputUser inputUser : r.users) {
            Store.User user = call.store.users.get(inputUser.user_id);
            if (user == null) {
                throw StandInServer.error(400, "USER_ID_INVALID");
            }
            if (user.id == self || isMember(group, user.id)) {
                continue;
            }
            Member member = new Member();
            member.userId = user.id;
            member.inviterId = self;
            member.date = group.date;
            group.members.add(member);
            updates.users.add(MessageHandlers.user(call.store, user.id, self));
        }
        data.groups.put(group.id, group);
        updates.chats.add(toTl(group, self));
        updates.date = group.date;
        ChatExtrasHandlers.groupCreated(call, group.id, title, memberIds(group));
        return updates;
    }

    /** {users vector, tag codes vector, place, title}. */
    private static void readGeoCreate(SerializedStream in, TlTypes.GeoChatLocation r) {
        in.readInt32(true);
        int count = in.readInt32(true);
        for (int i = 0; i < count; i++) {
            r.users.add(TLRPC.InputUser.TLdeserialize(in, in.readInt32(true), true));
        }
        in.readInt32(true);
        count = in.readInt32(true);
        for (int i = 0; i < count; i++) {
            r.tagCode.add(in.readInt32(true));
        }
        r.geoPoint = TLRPC.ChatLocation.parse(in, in.readInt32(true), true);
        r.title = in.readString(true);
    }

    /**
     * A group made with tags or at a place: made as any group, then kept with its tags, and with its
     * place (none: an empty location) for the nearby groups.
     */
    private static TlObject createAt(StandInServer.Call call, TlTypes.GeoChatLocation r) {
        TLRPC.ChatCreateRequest plain = new TLRPC.ChatCreateRequest();
        plain.title = r.title;
        plain.users.addAll(r.users);
        TLRPC.TL_Updates updates = (TLRPC.TL_Updates) create(call, plain);
        Group group = groupOf(call, updates.chats.get(0).id);
        group.tagCodes.addAll(r.tagCode);
        if (r.geoPoint instanceof TLRPC.EmptyChatLocation) {
            return updates;
        }
        group.located = true;
        group.latitude = r.geoPoint.lat;
        group.longitude = r.geoPoint._long;
        return updates;
    }

    /** {flags, tag codes vector, place, title, about, users vector, channels vector, ttl_period if flag 7}. */
    private static void readChannelCreate(SerializedStream in, ApiTypes.ChannelCreation r) {
        r.flags = in.readInt32(true);
        r.broadcast = (r.flags & 1) != 0;
        in.readInt32(true);
        int count = in.readInt32(true);
        for (int i = 0; i < count; i++) {
            r.tagCode.add(in.readInt32(true));
        }
        r.geoPoint = TLRPC.ChatLocation.parse(in, in.readInt32(true), true);
        r.title = in.readString(true);
        r.about = in.readString(true);
        in.readInt32(true);
        count = in.readInt32(true);
        for (int i = 0; i < count; i++) {
            r.users.add(TLRPC.InputUser.TLdeserialize(in, in.readInt32(true), true));
        }
        in.readInt32(true);
        count = in.readInt32(true);
        for (int i = 0; i < count; i++) {
            r.channels.add(readChannel(in));
        }
        if ((r.flags & 1 << 7) != 0) {
            r.ttl_period = in.readInt32(true);
        }
    }

    /** A channel (broadcast set) or a group with its about: made as any group, then kept as one. */
    private static TlObject createChannel(StandInServer.Call call, ApiTypes.ChannelCreation r) {
        TLRPC.ChatCreateRequest plain = new TLRPC.ChatCreateRequest();
        plain.title = r.title;
        plain.users.addAll(r.users);
        TLRPC.TL_Updates updates = (TLRPC.TL_Updates) create(call, plain, r.broadcast);
        Group group = groupOf(call, updates.chats.get(0).id);
        group.about = r.about == null ? "" : r.about;
        group.tagCodes.addAll(r.tagCode);
        updates.chats.set(0, toTl(group, call.user().id));
        return updates;
    }

    /**
     * A member adds users to the group; those already in it are passed over. Anyone may add just
     * themselves: joining a group they found.
     */
    private static TlObject addUsers(StandInServer.Call call, TLRPC.AddChatUsersRequest r) {
        int self = call.user().id;
        Group group = groupOf(call, r.chat_id);
        boolean joining = r.users.size() == 1 && userIdOf(call, r.users.get(0)) == self;
        if (!isMember(group, self) && !joining) {
            throw StandInServer.error(403, "CHAT_FORBIDDEN");
        }
        boolean admin = group.creator == self || group.admins.contains(self);
        if (!joining && !admin && !group.democracy) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }

        TLRPC.TL_Updates updates = new TLRPC.TL_Updates();
        updates.date = StandInServer.now();
        for (TLRPC.InputUser inputUser : r.users) {
            Store.User user = call.store.users.get(userIdOf(call, inputUser));
            if (user == null) {
                throw StandInServer.error(400, "USER_ID_INVALID");
            }
            if (isMember(group, user.id)) {
                continue;
            }
            // a blocked user comes back only when an admin adds them (which unblocks them)
            if (group.kicked.contains(user.id) && !admin) {
                throw StandInServer.error(403, "USER_BANNED_IN_CHANNEL");
            }
            group.kicked.remove((Integer) user.id);
            Member member = new Member();
            member.userId = user.id;
            member.inviterId = self;
            member.date = updates.date;
            group.members.add(member);
            updates.users.add(MessageHandlers.user(call.store, user.id, self));
            // the history the adder lets them see: -1 none, 0 all, n days, -2 from the date given
            int since = r.pre_history_day == 0 ? 0 : r.pre_history_day > 0 ? updates.date - r.pre_history_day * 86400
                    : r.pre_history_day == -2 ? r.pre_history_date : Integer.MAX_VALUE;
            if (since != Integer.MAX_VALUE && !joining) {
                MessageHandlers.shareHistory(call.store, group.id, self, user.id, since);
            }
        }
        updates.chats.add(toTl(group, self));
        ChatExtrasHandlers.usersAdded(call, group.id, updates.users, memberIds(group));
        return updates;
    }

    /** A member leaves (their own id) or the creator or an admin removes one. */
    private static TlObject deleteUser(StandInServer.Call call, TLRPC.DeleteChatUserRequest r) {
        int self = call.user().id;
        Group group = groupOf(call, r.chat_id);
        int userId = userIdOf(call, r.user_id);
        if (!isMember(group, self) || userId != self && group.creator != self && !group.admins.contains(self)) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        if (userId == self && group.creator == self) {
            // the creator hands the group over before leaving it
            throw StandInServer.error(403, "CHAT_CREATOR_LEAVE");
        }
        java.util.List<Integer> before = memberIds(group);
        group.members.removeIf(member -> member.userId == userId);
        if (userId == self) {
            // the one who left is not told: their chat of the group is gone
            ChatExtrasHandlers.userRemoved(call, group.id, userId, memberIds(group));
        } else {
            removed(call, group.id, userId, before);
        }
        return chatUpdated(call, group);
    }

    /**
     * The member is out of the group for good (removed, or the group disbanded): their dialog of it goes
     * with its messages, so that no later dialog list brings it back; then those given are told as one
     * removed is, the member's notice kept where a kept device's difference finds it (and drops the row
     * by it), out of the member's dialog list.
     */
    static void removed(StandInServer.Call call, int chatId, int userId, java.util.Collection<Integer> told) {
        MessageHandlers.dropDialog(call.store, userId, -chatId);
        ChatExtrasHandlers.userRemoved(call, chatId, userId, told);
        MessageHandlers.box(call.store, userId).dialogs.remove((long) -chatId);
    }

    /** The user an input user names: the app names its own user as InputUserSelf. */
    static int userIdOf(StandInServer.Call call, TLRPC.InputUser user) {
        return user instanceof TLRPC.InputUserSelf ? call.user().id : user.user_id;
    }

    static TLRPC.Channel readChannel(SerializedStream in) {
        in.readInt32(true);
        TLRPC.Channel channel = new TLRPC.Channel();
        channel.readParams(in, true);
        return channel;
    }

    static Group adminGroup(StandInServer.Call call, TLRPC.Channel channel) {
        int self = call.user().id;
        Group group = groupOf(call, channel.channel_id != 0 ? channel.channel_id : channel.id);
        if (group.creator != self && !group.admins.contains(self)) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        return group;
    }

    static TLRPC.TL_Updates chatUpdated(StandInServer.Call call, Group group) {
        TLRPC.TL_Updates updates = new TLRPC.TL_Updates();
        updates.date = StandInServer.now();
        updates.chats.add(toTl(group, call.user().id));
        return updates;
    }

    /** The creator or an admin sets how long members wait between messages. */
    private static TlObject slowMode(StandInServer.Call call, TlTypes.ChannelSlowModeRequest r) {
        Group group = adminGroup(call, r.channel);
        if (r.seconds < 0) {
            throw StandInServer.error(400, "SECONDS_INVALID");
        }
        group.slowModeSeconds = r.seconds;
        return chatUpdated(call, group);
    }

    /** The creator or an admin sets what members may not do. */
    private static TlObject defaultBannedRights(StandInServer.Call call, TlTypes.ChannelBannedRequest r) {
        Group group = adminGroup(call, r.channel);
        group.defaultBannedRights = r.banned_rights;
        return chatUpdated(call, group);
    }

    /** The creator or an admin sets the uploaded file as the group's photo. */
    private static TlObject editPhoto(StandInServer.Call call, TLRPC.EditChatPhotoRequest r) {
        int self = call.user().id;
        Group group = groupOf(call, r.chat_id);
        if (group.creator != self && !group.admins.contains(self)) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        if (r.photo == null) {
            throw StandInServer.error(400, "PHOTO_INVALID");
        }
        // no file: the group has no photo any more
        group.photoId = r.photo.file == null ? 0 : MessageHandlers.keepUpload(call, r.photo.file.id);
        MessageHandlers.addChatAction(call.server, call.store, group.id, self, memberIds(group),
                group.photoId == 0 ? new TLRPC.TL_messageActionChatDeletePhoto() : new TLRPC.TL_messageActionChatEditPhoto());
        TLRPC.TL_Updates updates = new TLRPC.TL_Updates();
        updates.date = StandInServer.now();
        updates.chats.add(toTl(group, self));
        return updates;
    }

    /** The group's full info with its members; only members may see it. */
    private static TlObject fullChat(StandInServer.Call call, TLRPC.GetFullChatRequest r) {
        int self = call.user().id;
        Group group = groupOf(call, r.chat_id);
        if (!isMember(group, self)) {
            throw StandInServer.error(403, "CHAT_FORBIDDEN");
        }
        TLRPC.ChatFullResponse response = new TLRPC.ChatFullResponse();
        // the form the app's group pages read (a channel's full info, with the name the caller goes by in it)
        TLRPC.TL_channelFull full = new TLRPC.TL_channelFull();
        full.nick_name = group.nicknames.getOrDefault(self, "");
        full.id = group.id;
        full.about = group.about;
        full.participants_count = group.members.size();
        full.admins_count = group.admins.size() + 1;
        full.can_view_participants = true;
        full.slowModeSeconds = group.slowModeSeconds;
        full.defaultBannedRight = group.defaultBannedRights != null ? group.defaultBannedRights : new TLRPC.ChatBannedRights();
        full.tagCodes = new ArrayList<>(group.tagCodes);
        full.can_admin_atall = group.adminAtAll;
        full.kicked_count = group.kicked.size();
        if (group.located) {
            TlTypes.VenueAddress place = new TlTypes.VenueAddress();
            place.name = group.placeName;
            place.address = group.placeAddress;
            place.lat = group.latitude;
            place._long = group.longitude;
            full.geoPoint = place;
        }
        full.participants = new TLRPC.TLChatParticipants();
        full.participants.chat_id = group.id;
        for (Member member : group.members) {
            TLRPC.ChatParticipant participant = member.userId == group.creator ? new TLRPC.TL_chatParticipantCreator()
                    : group.admins.contains(member.userId) ? new TLRPC.TL_chatParticipantAdmin() : new TLRPC.TL_chatParticipant();
            participant.user_id = member.userId;
            participant.inviter_id = member.inviterId;
            participant.date = member.date;
            full.participants.participants.add(participant);
            Store.User user = call.store.users.get(member.userId);
            if (user != null) {
                response.users.add(MessageHandlers.user(call.store, user.id, self));
            }
        }
        response.full_chat = full;
        response.chats.add(toTl(group, self));
        return response;
    }

    /** The game kinds; "not modified" (the empty list) while the app's hash is current. */
    private static TlObject gameTypes(StandInServer.Call call, TlTypes.GetLangPackDifference r) {
        Data data = data(call);
        int hash = data.gameTypes.size();
        for (GameType type : data.gameTypes) {
            hash = hash * 31 + type.code + type.name.hashCode();
        }
        if (r.hash != 0 && r.hash == hash) {
            return new TlTypes.LangPackGameTagListEmpty();
        }
        TlTypes.LangPackGameTagListFull list = new TlTypes.LangPackGameTagListFull();
        list.hash = hash;
        for (GameType type : data.gameTypes) {
            TlTypes.GameTagField field = new TlTypes.GameTagField();
            field.code = type.code;
            field.name = type.name;
            field.botName = "";
            list.chatGameTagList.add(field);
        }
        return list;
    }

    /**
     * A group's statistics, for its members: member and admin counts, the members' gender split
     * (details gender 0 male, 1 female) as "male:female", their average age (from the details'
     * birth_date, seconds) and yesterday's (UTC) message count and number of senders.
     */
    private static TlObject expansion(StandInServer.Call call, ApiTypes.GetChannelExpansion r) {
        int self = call.user().id;
        Group group = groupOf(call, r.inputChannel.channel_id != 0 ? r.inputChannel.channel_id : r.inputChannel.id);
        if (!isMember(group, self)) {
            throw StandInServer.error(403, "CHAT_FORBIDDEN");
        }
        ApiTypes.ChannelExpansion stats = new ApiTypes.ChannelExpansion();
        stats.participants_count = group.members.size();
        stats.admins_count = group.admins.size() + 1;
        long now = StandInServer.now();
        long ageSum = 0;
        int aged = 0;
        for (Member member : group.members) {
            com.google.gson.JsonObject details = ProfileHandlers.details(call, member.userId);
            int gender = details.has("gender") ? details.get("gender").getAsInt() : 2;
            if (gender == 0) {
                stats.male_count++;
            } else if (gender == 1) {
                stats.female_count++;
            }
            long birth = details.has("birth_date") ? details.get("birth_date").getAsLong() : 0;
            if (birth > 0 && birth < now) {
                ageSum += (now - birth) / (365L * 24 * 3600);
                aged++;
            }
        }
        stats.male_female_ratio = stats.male_count + ":" + stats.female_count;
        stats.average_age = aged == 0 ? 0 : (int) (ageSum / aged);
        long dayStart = now / 86400 * 86400;
        java.util.Set<Integer> senders = new java.util.TreeSet<>();
        for (TLRPC.Message2 message : MessageHandlers.chatMessages(call, group.id)) {
            if (message.date >= dayStart - 86400 && message.date < dayStart) {
                stats.message_count++;
                senders.add(message.from_id);
            }
        }
        stats.user_count = senders.size();
        return stats;
    }

    /** {constructor, participants, admins, male, female, ratio, average age, messages, senders}. */
    private static void writeExpansion(SerializedStream out, ApiTypes.ChannelExpansion stats) {
        out.writeInt32(ApiTypes.ChannelExpansion.CONSTRUCTOR_ID);
        out.writeInt32(stats.participants_count);
        out.writeInt32(stats.admins_count);
        out.writeInt32(stats.male_count);
        out.writeInt32(stats.female_count);
        out.writeString(stats.male_female_ratio);
        out.writeInt32(stats.average_age);
        out.writeInt32(stats.message_count);
        out.writeInt32(stats.user_count);
    }

    /** The group tags; "not modified" (the empty list) while the app's hash is current. */
    private static TlObject groupTags(StandInServer.Call call, TlTypes.GetLangPackTags r) {
        Data data = data(call);
        int hash = data.tagSubjects.size();
        for (TagSubject subject : data.tagSubjects) {
            hash = hash * 31 + subject.subject.code;
            for (GameType tag : subject.tags) {
                hash = hash * 31 + tag.code + tag.name.hashCode();
            }
        }
        if (r.hash != 0 && r.hash == hash) {
            return new TlTypes.LangPackTagListEmpty();
        }
        TlTypes.LangPackTagListFull list = new TlTypes.LangPackTagListFull();
        list.hash = hash;
        for (TagSubject subject : data.tagSubjects) {
            TlTypes.LangPackTagSubjectWithFields withFields = new TlTypes.LangPackTagSubjectWithFields();
            withFields.subject = tagField(subject.subject);
            for (GameType tag : subject.tags) {
                withFields.tagFields.add(tagField(tag));
            }
            list.tagSubjects.add(withFields);
        }
        return list;
    }

    private static TlTypes.LangPackTagFieldValue tagField(GameType type) {
        TlTypes.LangPackTagFieldValue field = new TlTypes.LangPackTagFieldValue();
        field.profilePhoto = new TLRPC.PhotoEmpty();
        field.code = type.code;
        field.name = type.name;
        return field;
    }

    /** {hash, vector of {constructor, flag, profile photo, code, name, bot id, bot name}}. */
    private static void writeGameTypes(SerializedStream out, TlTypes.LangPackGameTagListFull list) {
        out.writeInt32(TlTypes.LangPackGameTagListFull.constructorId);
        out.writeInt32(list.hash);
        out.writeInt32(TLRPC.ObjectVector.constructorId);
        out.writeInt32(list.chatGameTagList.size());
        for (TlTypes.GameTagField field : list.chatGameTagList) {
            out.writeInt32(TlTypes.GameTagField.constructorId);
            out.writeInt32(field.flag);
            new TLRPC.UserProfilePhoto().serializeToStream(out);
            out.writeInt32(field.code);
            out.writeString(field.name);
            out.writeInt32(field.botId);
            out.writeString(field.botName);
        }
    }

    /** The creator hands the group to a member, confirmed with the two-step password; the old creator stays as an admin. */
    private static TlObject transferCreator(StandInServer.Call call, ApiTypes.AccountAuthInput r) {
        Store.User self = call.user();
        Group group = groupOf(call, r.channel.channel_id != 0 ? r.channel.channel_id : r.channel.id);
        if (group.creator != self.id) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        if (self.twoStepHash.isEmpty()) {
            throw StandInServer.error(400, "PASSWORD_MISSING");
        }
        if (!self.twoStepHash.equals(AuthHandlers.hashHex(java.util.HexFormat.of().parseHex(self.twoStepSalt), r.password_hash))) {
            throw StandInServer.error(400, "PASSWORD_HASH_INVALID");
        }
        int userId = r.user_id.user_id;
        if (!isMember(group, userId) || userId == self.id) {
            throw StandInServer.error(400, "USER_NOT_PARTICIPANT");
        }
        group.admins.remove((Integer) userId);
        group.adminRights.remove(userId);
        group.creator = userId;
        group.admins.add(self.id);
        ApiTypes.UserPair action = new ApiTypes.UserPair();
        action.owner = self.id;
        action.to_user = userId;
        MessageHandlers.addChatAction(call.server, call.store, group.id, self.id, memberIds(group), action);
        return chatUpdated(call, group);
    }

    private static boolean anyRight(TLRPC.ChatAdminRights r) {
        return r != null && (r.change_info || r.post_messages || r.edit_messages || r.delete_messages || r.ban_users
                || r.invite_users || r.pin_messages || r.add_admins);
    }

    /** The creator, or an admin who may add admins, makes a member an admin (no rights: a member again). */
    private static TlObject editAdmin(StandInServer.Call call, TLRPC.EditChatAdminRequest r) {
        int self = call.user().id;
        Group group = groupOf(call, r.chat_id);
        TLRPC.ChatAdminRights mine = group.adminRights.get(self);
        if (group.creator != self && (mine == null || !mine.add_admins)) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        int userId = r.user_id.user_id;
        if (!isMember(group, userId) || userId == group.creator) {
            throw StandInServer.error(400, "USER_NOT_PARTICIPANT");
        }
        group.admins.remove((Integer) userId);
        group.adminRights.remove(userId);
        group.adminRanks.remove(userId);
        if (anyRight(r.admin_rights)) {
            group.admins.add(userId);
            group.adminRights.put(userId, r.admin_rights);
            group.adminRanks.put(userId, r.rank == null ? "" : r.rank);
        }
        return chatUpdated(call, group);
    }

    /** The creator or an admin restricts a member; with view_messages the member is removed. */
    private static TlObject editBanned(StandInServer.Call call, TLRPC.EditChatBannedRequest r) {
        int self = call.user().id;
        Group group = groupOf(call, r.chat_id);
        if (group.creator != self && !group.admins.contains(self)) {
            throw StandInServer.error(403, "CHAT_ADMIN_REQUIRED");
        }
        int userId = r.user_id.user_id;
        if (userId == group.creator || userId == self) {
            throw StandInServer.error(400, "USER_ADMIN_INVALID");
        }
        group.kicked.remove((Integer) userId);
        if (r.banned_rights.view_messages) {
            java.util.List<Integer> before = memberIds(group);
            group.members.removeIf(member -> member.userId == userId);
            group.admins.remove((Integer) userId);
            group.adminRights.remove(userId);
            group.memberBannedRights.remove(userId);
            group.kicked.add(userId);
            if (before.contains(userId)) {
                removed(call, group.id, userId, before);
            }
        } else {
            group.memberBannedRights.put(userId, r.banned_rights);
        }
        return chatUpdated(call, group);
    }
}
