package stubs.server;

import com.google.gson.JsonObject;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: people nearby. A user's reported place (NearbyUserInfo: where,
 * the gender given, when) is kept; GetNearbyPeopleRequest answers the other users whose place is
 * within the asked distance of the asked point, of the asked gender (2: any), nearest first, up to
 * the asked count, each with its distance and its gender in the entry's data.
 */
public final class NearbyHandlers {

    /** One user's last reported place. */
    public static class Spot {
        public double latitude;
        public double longitude;
        public int sex;
        public long date;
    }

    /** The table of this part in {@link Store}: the places by user id. */
    public static class Data {
        public Map<Integer, Spot> spots = new TreeMap<>();
    }

    private NearbyHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.NearbyUserInfo.class, (in, r) -> {
            r.access_hash = in.readInt64(true);
            r.user_id = in.readInt32(true);
            r.phone = in.readString(true);
            r.sex = in.readInt32(true);
            r.date = in.readInt64(true);
            r.longitude = in.readDouble(true);
            r.latitude = in.readDouble(true);
        }, (call, r) -> {
            Spot spot = new Spot();
            spot.latitude = r.latitude;
            spot.longitude = r.longitude;
            spot.sex = r.sex;
            spot.date = r.date;
            data(call).spots.put(call.user().id, spot);
            ApiTypes.NearResponse reply = new ApiTypes.NearResponse();
            reply.flag = 1;
            reply.err = "";
            return reply;
        });
        server.writer(ApiTypes.NearResponse.class, (out, r) -> {
            out.writeInt32(ApiTypes.NearResponse.constructorId);
            out.writeInt32(r.flag);
            out.writeString(r.err);
        });
        server.on(ApiTypes.GetNearbyPeopleRequest.class, (in, r) -> {
            r.access_hash = in.readInt64(true);
            r.longitude = in.readDouble(true);
            r.latitude = in.readDouble(true);
            r.user_id = in.readInt32(true);
            r.sex = in.readInt32(true);
            r.dis = in.readInt32(true);
            r.limit = in.readInt32(true);
        }, (call, r) -> nearby(call, r));
        server.writer(ApiTypes.NearFullUserInfoList.class, (out, r) -> {
            out.writeInt32(ApiTypes.NearFullUserInfoList.constructorId);
            out.writeInt32(TLRPC.ObjectVector.constructorId);
            out.writeInt32(r.user_near_info.size());
            for (ApiTypes.NearFullUserInfo info : r.user_near_info) {
                out.writeInt32(ApiTypes.NearFullUserInfo.constructorId);
                info.userFull.serializeToStream(out);
                out.writeInt32(ApiTypes.NearExpansion.constructorId);
                out.writeDouble(info.near_expansion.distance);
                out.writeBool(info.near_expansion.mom_visible);
                info.data.serializeToStream(out);
            }
        });
    }

    private static ApiTypes.NearFullUserInfoList nearby(StandInServer.Call call, ApiTypes.GetNearbyPeopleRequest r) {
        int self = call.user().id;
        List<ApiTypes.NearFullUserInfo> found = new ArrayList<>();
        for (Map.Entry<Integer, Spot> e : data(call).spots.entrySet()) {
            Store.User user = call.store.users.get(e.getKey());
            Spot spot = e.getValue();
            if (user == null || user.id == self || (r.sex != 2 && spot.sex != r.sex)) {
                continue;
            }
            double distance = distance(r.latitude, r.longitude, spot.latitude, spot.longitude);
            if (distance > r.dis) {
                continue;
            }
            ApiTypes.NearFullUserInfo info = new ApiTypes.NearFullUserInfo();
            info.userFull = new TLRPC.UserFull();
            info.userFull.user = ContactHandlers.toTl(call, user);
            info.userFull.about = ProfileHandlers.about(call, user.id);
            info.near_expansion = new ApiTypes.NearExpansion();
            info.near_expansion.distance = distance;
            JsonObject gender = new JsonObject();
            gender.addProperty("gender", spot.sex);
            info.data = new TLRPC.CaptchaAnswer();
            info.data.data = gender.toString();
            found.add(info);
        }
        found.sort(Comparator.comparingDouble(i -> i.near_expansion.distance));
        ApiTypes.NearFullUserInfoList list = new ApiTypes.NearFullUserInfoList();
        list.user_near_info.addAll(found.subList(0, Math.min(found.size(), Math.max(r.limit, 0))));
        return list;
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Data data(StandInServer.Call call) {
        if (call.store.nearby == null) {
            call.store.nearby = new Data();
        }
        return call.store.nearby;
    }
}
