package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: what the main screen asks for when it opens. The new-user
 * guidance (GetUserGuidance: every guidance type with its status for this user, 1 when done: a
 * type is done unless the state lists it as pending and the user has not reported it yet with
 * UserGuidanceRequest; GuidanceRequest asks for one type), the anti-fraud reminder's interval (SystemNotificationRequest, in seconds;
 * 0 shows none) and the web hosts the app links to (GetHostConfig; this machine's HTTP side unless
 * the state names others). A fresh store has no guidance pending and the reminder off, so a start
 * shows neither; an operator sets "guidance": {"pending": [6], "reminderInterval": 86400} in
 * state.json for the friend-suggestion tip and a daily reminder.
 */
final class GuidanceHandlers {

    /** The table of this part in {@link Store}. */
    static class Data {
        /** The guidance types the app has. */
        public List<Integer> types = new ArrayList<>(Arrays.asList(1, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        /** The types a user goes through until reporting them done. */
        public List<Integer> pending = new ArrayList<>();
        /** Each user's reported guidance: type to status (1: done). */
        public Map<Integer, Map<Integer, Integer>> users = new TreeMap<>();
        public long reminderInterval;
        /** Empty: the stand-in's own HTTP address. */
        public String officialHost = "";
        public String qaUrl = "";
    }

    private GuidanceHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.GetUserGuidance.class, (in, r) -> { }, (call, r) -> {
            Map<Integer, Integer> done = done(call);
            Data data = data(call.store);
            ApiTypes.UserGuidanceList list = new ApiTypes.UserGuidanceList();
            list.guidInfos = new ArrayList<>();
            for (int type : data.types) {
                ApiTypes.UserGuidanceInfo info = new ApiTypes.UserGuidanceInfo();
                info.guidanceType = type;
                info.guidanceStatus = data.pending.contains(type) ? done.getOrDefault(type, 0) : 1;
                list.guidInfos.add(info);
            }
            return list;
        });
        server.writer(ApiTypes.UserGuidanceList.class, (out, r) -> {
            out.writeInt32(ApiTypes.UserGuidanceList.constructorId);
            out.writeInt32(TLRPC.ObjectVector.constructorId);
            out.writeInt32(r.guidInfos.size());
            for (ApiTypes.UserGuidanceInfo info : r.guidInfos) {
                out.writeInt32(ApiTypes.UserGuidanceInfo.constructorId);
                out.writeInt32(info.guidanceType);
                out.writeInt32(info.guidanceStatus);
            }
        });
        server.on(ApiTypes.UserGuidanceRequest.class, (in, r) -> r.guidanceType = in.readInt32(true), (call, r) -> {
            done(call).put(r.guidanceType, 1);
            return new TLRPC.ReportGuidanceAck();
        });
        server.on(ApiTypes.GuidanceRequest.class, (in, r) -> r.type = in.readInt32(true), (call, r) -> {
            ApiTypes.UserGuidanceInfo info = new ApiTypes.UserGuidanceInfo();
            info.guidanceType = r.type;
            info.guidanceStatus = data(call.store).pending.contains(r.type) ? done(call).getOrDefault(r.type, 0) : 1;
            return info;
        });
        server.writer(ApiTypes.UserGuidanceInfo.class, (out, r) -> {
            out.writeInt32(ApiTypes.UserGuidanceInfo.constructorId);
            out.writeInt32(r.guidanceType);
            out.writeInt32(r.guidanceStatus);
        });
        server.on(ApiTypes.SystemNotificationRequest.class, (in, r) -> { }, (call, r) -> {
            call.user();
            ApiTypes.SystemNotification notification = new ApiTypes.SystemNotification();
            notification.interval = data(call.store).reminderInterval;
            return notification;
        });
        server.writer(ApiTypes.SystemNotification.class, (out, r) -> {
            out.writeInt32(ApiTypes.SystemNotification.constructorId);
            out.writeInt64(r.interval);
        });
        server.on(ApiTypes.GetHostConfig.class, (in, r) -> { }, (call, r) -> {
            Data data = data(call.store);
            ApiTypes.HostConfig config = new ApiTypes.HostConfig();
            config.official_host = data.officialHost.isEmpty() ? server.http().baseUrl() : data.officialHost;
            config.qa_url = data.qaUrl.isEmpty() ? server.http().baseUrl() : data.qaUrl;
            return config;
        });
        server.writer(ApiTypes.HostConfig.class, (out, r) -> {
            out.writeInt32(ApiTypes.HostConfig.constructorId);
            out.writeInt32(r.flags);
            out.writeString(r.official_host);
            out.writeString(r.qa_url);
        });
    }

    private static Map<Integer, Integer> done(StandInServer.Call call) {
        return data(call.store).users.computeIfAbsent(call.user().id, k -> new TreeMap<>());
    }

    static Data data(Store store) {
        if (store.guidance == null) {
            store.guidance = new Data();
        }
        return store.guidance;
    }
}
