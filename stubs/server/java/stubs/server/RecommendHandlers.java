package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: recommendations. Recommended friends (HashPageRequest) are the
 * contacts of a user's contacts who are not yet theirs, most mutual contacts first, each with the
 * count of contacts they share; one the user removes (UserIdRequest) is not recommended to them
 * again. Recommended groups (LastChannelInfo, the add-contact page's group tab) are the groups the
 * user is not in, by id after the last one the app holds (the app pages on from its last), a
 * page at a time, each scored by its member count.
 */
final class RecommendHandlers {

    /** The table of this part in {@link Store}: the users each user removed from their recommendations. */
    static class Data {
        public Map<Integer, List<Integer>> removed = new TreeMap<>();
    }

    /** Friends (and groups) recommended in one page. */
    static final int PAGE = 20;

    private RecommendHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.HashPageRequest.class, (in, r) -> {
            r.hash = in.readInt64(true);
            r.type = in.readInt32(true);
            r.page = in.readInt32(true);
        }, RecommendHandlers::friends);
        server.writer(ApiTypes.RecommendFriends.class, (out, r) -> {
            out.writeInt32(ApiTypes.RecommendFriends.constructorId);
            out.writeInt64(r.hash);
            out.writeInt32(r.total);
            out.writeInt32(TLRPC.ObjectVector.constructorId);
            out.writeInt32(r.infos.size());
            for (ApiTypes.FriendInfo info : r.infos) {
                info.serializeToStream(out);
            }
        });
        server.on(ApiTypes.UserIdRequest.class, (in, r) -> r.user_id = in.readInt32(true), (call, r) -> {
            List<Integer> removed = removed(call);
            if (!removed.contains(r.user_id)) {
                removed.add(r.user_id);
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(ApiTypes.LastChannelInfo.class, (in, r) -> r.lastChannelId = in.readInt32(true), RecommendHandlers::groups);
    }

    private static List<Integer> removed(StandInServer.Call call) {
        if (call.store.recommend == null) {
            call.store.recommend = new Data();
        }
        return call.store.recommend.removed.computeIfAbsent(call.user().id, k -> new ArrayList<>());
    }

    private static TlObject friends(StandInServer.Call call, ApiTypes.HashPageRequest r) {
        int self = call.user().id;
        List<Integer> mine = ContactHandlers.contactsOf(call, self);
        List<Integer> removed = removed(call);
        List<Integer> blocked = ContactHandlers.data(call).blocked.getOrDefault(self, new ArrayList<>());
        Map<Integer, Integer> mutual = new TreeMap<>();
        for (int friend : mine) {
            for (int other : ContactHandlers.contactsOf(call, friend)) {
                if (other != self && !mine.contains(other) && !removed.contains(other) && !blocked.contains(other)
                        && call.store.users.containsKey(other)) {
                    mutual.merge(other, 1, Integer::sum);
                }
            }
        }
        List<Integer> ids = new ArrayList<>(mutual.keySet());
        ids.sort((a, b) -> mutual.get(b) - mutual.get(a));
        ApiTypes.RecommendFriends result = new ApiTypes.RecommendFriends();
        result.total = ids.size();
        result.hash = ids.hashCode();
        int from = Math.max(0, r.page - 1) * PAGE;
        for (int id : ids.subList(Math.min(from, ids.size()), Math.min(from + PAGE, ids.size()))) {
            Store.User user = call.store.users.get(id);
            ApiTypes.FriendInfo info = new ApiTypes.FriendInfo();
            info.user_id = id;
            info.first_name = user.firstName;
            info.last_name = user.lastName;
            info.count = mutual.get(id);
            info.friend_type = 1;
            result.infos.add(info);
        }
        return result;
    }

    private static TlObject groups(StandInServer.Call call, ApiTypes.LastChannelInfo r) {
        int self = call.user().id;
        TLRPC.UpdateList result = new TLRPC.UpdateList();
        ApiTypes.PeerEntriesList list = new ApiTypes.PeerEntriesList();
        for (GroupHandlers.Group group : GroupHandlers.data(call).groups.values()) {
            if (list.peers.size() == PAGE) {
                break;
            }
            if (group.id > r.lastChannelId && !GroupHandlers.isMember(group, self) && !group.kicked.contains(self)) {
                ApiTypes.ChannelPeer peer = new ApiTypes.ChannelPeer();
                peer.peer = new TLRPC.Peer();
                peer.peer.chat_id = group.id;
                peer.about = group.about;
                peer.tags.addAll(group.tagCodes);
                peer.recommendScore = group.members.size();
                list.peers.add(peer);
                result.chats.add(GroupHandlers.toTl(group, self));
            }
        }
        result.updates.add(list);
        result.date = StandInServer.now();
        return result;
    }
}
