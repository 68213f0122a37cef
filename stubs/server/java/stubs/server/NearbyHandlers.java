package stubs.server;

import com.google.gson.JsonObject;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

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
 *
 * <p>Greetings between people nearby are kept per pair of users: a greeting (NearbyMessage) starts
 * or continues the pair's dialog and is unread for its receiver until they ask for their unread
 * state to be cleared; each user pages through the dialogs they are in (newest first), reads one's
 * greetings, marks one replied (confirmed), removes one or all from their own list.
 */
public final class NearbyHandlers {

    /** One user's last reported place. */
    public static class Spot {
        public double latitude;
        public double longitude;
        public int sex;
        public long date;
    }

    /** One greeting of a dialog. */
    public static class Line {
        public int from;
        public int typ;
        public String callerName = "";
        public String targetName = "";
        public String content = "";
        public int date;
    }

    /** The greetings between two users: who began, how far apart they were, whether it was replied to. */
    public static class Dialog {
        public String id;
        public int from;
        public int to;
        public double distance;
        public boolean confirmed;
        public List<Line> lines = new ArrayList<>();
        /** Who has the last greeting unread, and who removed the dialog from their list. */
        public List<Integer> unread = new ArrayList<>();
        public List<Integer> removed = new ArrayList<>();

        int other(int self) {
            return self == from ? to : from;
        }
    }

    /** The table of this part in {@link Store}: the places by user id, the greeting dialogs by id. */
    public static class Data {
        public Map<Integer, Spot> spots = new TreeMap<>();
        public Map<String, Dialog> dialogs = new TreeMap<>();
        public int lastDialogId;
    }

    private static final int PAGE = 20;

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
        registerGreetings(server);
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

    private static void registerGreetings(StandInServer server) {
        server.on(ApiTypes.NearbyMessage.class, (in, r) -> {
            r.access_hash = in.readInt64(true);
            r.uid = in.readInt32(true);
            r.from_id = in.readInt32(true);
            r.caller_name = in.readString(true);
            r.target_name = in.readString(true);
            r.typ = in.readInt32(true);
            r.sex = in.readInt32(true);
            r.dis = in.readDouble(true);
            r.dialog_id = in.readString(true);
            r.content = in.readString(true);
        }, NearbyHandlers::greet);
        server.on(ApiTypes.UserAccessRequest2.class, (in, r) -> {
            r.access_hash = in.readInt64(true);
            r.user_id = in.readInt32(true);
            r.offest = in.readInt32(true);
        }, NearbyHandlers::page);
        server.writer(ApiTypes.NearMsgUserInfosWithOffset.class, (out, r) -> {
            out.writeInt32(ApiTypes.NearMsgUserInfosWithOffset.constructorWithOffset);
            out.writeInt32(r.offest);
            out.writeInt32(TLRPC.ObjectVector.constructorId);
            out.writeInt32(r.nearMsgUserInfos.size());
            for (ApiTypes.NearMsgUserInfo info : r.nearMsgUserInfos) {
                out.writeInt32(ApiTypes.NearMsgUserInfo.constructorId);
                info.userFull.serializeToStream(out);
                writeMsgInfo(out, info.msg_info);
                info.data.serializeToStream(out);
            }
        });
        server.on(ApiTypes.UserAccessRequest.class, (in, r) -> {
            r.access_hash = in.readInt64(true);
            r.uid = in.readInt32(true);
        }, NearbyHandlers::unread);
        server.writer(ApiTypes.UnreadNum.class, (out, r) -> {
            out.writeInt32(ApiTypes.UnreadNum.constructorId);
            out.writeString(r.first_name);
            out.writeString(r.last_name);
            r.photo.serializeToStream(out);
            out.writeInt32(r.uid);
            out.writeInt32(r.count);
        });
        server.on(ApiTypes.DialogRequest.class, (in, r) -> {
            r.uid = in.readInt32(true);
            r.dialog_id = in.readString(true);
        }, (call, r) -> {
            int self = call.user().id;
            data(call).dialogs.values().forEach(d -> d.unread.remove(Integer.valueOf(self)));
            return ok();
        });
        server.on(ApiTypes.UserDialogRequest.class, (in, r) -> {
            r.user_id = in.readInt32(true);
            r.from_id = in.readInt32(true);
            r.dialog_id = in.readString(true);
        }, (call, r) -> {
            Dialog d = dialogOf(call, r.dialog_id);
            d.removed.add(call.user().id);
            d.unread.remove(Integer.valueOf(call.user().id));
            return ok();
        });
        server.on(ApiTypes.UserRequest.class, (in, r) -> r.user_id = in.readInt32(true), (call, r) -> {
            int self = call.user().id;
            for (Dialog d : data(call).dialogs.values()) {
                if (d.from == self || d.to == self) {
                    d.removed.add(self);
                    d.unread.remove(Integer.valueOf(self));
                }
            }
            return ok();
        });
        server.on(ApiTypes.NearMsgInfoRequest.class, (in, r) -> {
            r.dialog_id = in.readString(true);
            r.uid = in.readInt32(true);
            r.from_id = in.readInt32(true);
        }, (call, r) -> {
            Dialog d = dialogOf(call, r.dialog_id);
            d.confirmed = true;
            return msgInfo(d, call.user().id);
        });
        server.writer(ApiTypes.NearMsgInfo.class, NearbyHandlers::writeMsgInfo);
        server.on(ApiTypes.DialogAccessRequest.class, (in, r) -> {
            r.access_hash = in.readInt64(true);
            r.uid = in.readInt32(true);
            r.from_id = in.readInt32(true);
            r.dialog_id = in.readString(true);
        }, (call, r) -> {
            Dialog d = dialogOf(call, r.dialog_id);
            ApiTypes.DialogList list = new ApiTypes.DialogList();
            for (Line line : d.lines) {
                ApiTypes.DialogInfo info = new ApiTypes.DialogInfo();
                info.dialog_id = d.id;
                info.typ = line.typ;
                info.uid = line.from;
                info.to_uid = d.other(line.from);
                info.caller_name = line.callerName;
                info.target_name = line.targetName;
                info.content = line.content;
                list.dialog_list.add(info);
            }
            return list;
        });
        // "Accept" on a greeting: a friend request to the greeter, answered with them
        server.on(ApiTypes.ContactApplyRequest.class, (in, r) -> {
            in.readInt32(true);
            r.contactApplyFrom = new ApiTypes.InputContactRequest();
            r.inputUser = new TLRPC.InputUserLike();
            r.inputUser.user_id = TLRPC.InputUser.TLdeserialize(in, in.readInt32(true), true).user_id;
        }, (call, r) -> {
            ApiTypes.ContactApplyFromRequest apply = new ApiTypes.ContactApplyFromRequest();
            apply.source = "";
            apply.contactApplyFrom = new ApiTypes.ContactRequestUserD();
            apply.contactApplyFrom.link = "0";
            apply.contactApplyFrom.inputUser = r.inputUser;
            ContactHandlers.apply(call, apply);
            return MessageHandlers.user(call.store, r.inputUser.user_id, call.user().id);
        });
        server.writer(ApiTypes.DialogList.class, (out, r) -> {
            out.writeInt32(ApiTypes.DialogList.constructorId);
            out.writeInt32(TLRPC.ObjectVector.constructorId);
            out.writeInt32(r.dialog_list.size());
            for (ApiTypes.DialogInfo info : r.dialog_list) {
                out.writeInt32(ApiTypes.DialogInfo.constructorId);
                out.writeString(info.dialog_id);
                out.writeInt32(info.typ);
                out.writeInt32(info.uid);
                out.writeInt32(info.to_uid);
                out.writeString(info.caller_name);
                out.writeString(info.target_name);
                out.writeString(info.content);
            }
        });
    }

    /** A greeting from the caller to from_id: into the dialog named, else the pair's, else a new one. */
    private static TlObject greet(StandInServer.Call call, ApiTypes.NearbyMessage r) {
        int self = call.user().id;
        if (call.store.users.get(r.from_id) == null || r.from_id == self) {
            throw StandInServer.error(400, "USER_ID_INVALID");
        }
        Data data = data(call);
        Dialog dialog = data.dialogs.get(r.dialog_id == null ? "" : r.dialog_id);
        if (dialog == null || dialog.other(self) != r.from_id) {
            dialog = null;
            for (Dialog d : data.dialogs.values()) {
                if (d.from == self && d.to == r.from_id || d.to == self && d.from == r.from_id) {
                    dialog = d;
                }
            }
        }
        if (dialog == null) {
            dialog = new Dialog();
            dialog.id = String.valueOf(++data.lastDialogId);
            dialog.from = self;
            dialog.to = r.from_id;
            dialog.distance = r.dis == null ? 0 : r.dis;
            data.dialogs.put(dialog.id, dialog);
        }
        Line line = new Line();
        line.from = self;
        line.typ = r.typ;
        line.callerName = r.caller_name == null ? "" : r.caller_name;
        line.targetName = r.target_name == null ? "" : r.target_name;
        line.content = r.content == null ? "" : r.content;
        line.date = StandInServer.now();
        dialog.lines.add(line);
        dialog.removed.clear();
        dialog.unread.remove(Integer.valueOf(self));
        if (!dialog.unread.contains(r.from_id)) {
            dialog.unread.add(r.from_id);
        }
        return ok();
    }

    /** The dialogs the caller is in and has not removed, newest greeting first, a page from the offset on. */
    private static TlObject page(StandInServer.Call call, ApiTypes.UserAccessRequest2 r) {
        int self = call.user().id;
        List<Dialog> mine = new ArrayList<>();
        for (Dialog d : data(call).dialogs.values()) {
            if ((d.from == self || d.to == self) && !d.removed.contains(self) && !d.lines.isEmpty()) {
                mine.add(d);
            }
        }
        mine.sort(Comparator.comparingInt((Dialog d) -> d.lines.get(d.lines.size() - 1).date).reversed());
        ApiTypes.NearMsgUserInfosWithOffset reply = new ApiTypes.NearMsgUserInfosWithOffset();
        int from = Math.max(0, Math.min(r.offest, mine.size()));
        for (Dialog d : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
            Store.User other = call.store.users.get(d.other(self));
            if (other == null) {
                continue;
            }
            ApiTypes.NearMsgUserInfo info = new ApiTypes.NearMsgUserInfo();
            info.userFull = new TLRPC.UserFull();
            info.userFull.user = ContactHandlers.toTl(call, other);
            info.userFull.about = ProfileHandlers.about(call, other.id);
            info.msg_info = msgInfo(d, self);
            info.data = gender(call, other.id);
            reply.nearMsgUserInfos.add(info);
        }
        reply.offest = from + reply.nearMsgUserInfos.size();
        return reply;
    }

    /** How many of the caller's dialogs have a greeting unread, with the newest such greeter. */
    private static TlObject unread(StandInServer.Call call, ApiTypes.UserAccessRequest r) {
        int self = call.user().id;
        ApiTypes.UnreadNum num = new ApiTypes.UnreadNum();
        num.first_name = "";
        num.last_name = "";
        num.photo = new TLRPC.UserProfilePhoto();
        int newest = -1;
        for (Dialog d : data(call).dialogs.values()) {
            if (d.unread.contains(self) && !d.removed.contains(self)) {
                num.count++;
                Line last = d.lines.get(d.lines.size() - 1);
                Store.User greeter = call.store.users.get(last.from);
                if (last.date >= newest && greeter != null) {
                    newest = last.date;
                    num.uid = greeter.id;
                    num.first_name = greeter.firstName == null ? "" : greeter.firstName;
                    num.last_name = greeter.lastName == null ? "" : greeter.lastName;
                }
            }
        }
        return num;
    }

    private static Dialog dialogOf(StandInServer.Call call, String id) {
        Dialog d = data(call).dialogs.get(id);
        int self = call.user().id;
        if (d == null || d.from != self && d.to != self) {
            throw StandInServer.error(400, "DIALOG_ID_INVALID");
        }
        return d;
    }

    /** A dialog as one of its users sees it: the other user, the last greeting, replied (2) or not. */
    private static ApiTypes.NearMsgInfo msgInfo(Dialog d, int self) {
        ApiTypes.NearMsgInfo info = new ApiTypes.NearMsgInfo();
        info.user_id = d.other(self);
        info.from_id = self;
        info.last_msg = d.lines.isEmpty() ? "" : d.lines.get(d.lines.size() - 1).content;
        info.dis = d.distance;
        info.is_confirm = d.confirmed ? 2 : 0;
        info.dialog_id = d.id;
        info.is_read = d.unread.contains(self) ? 0 : 1;
        info.create_uid = d.from;
        return info;
    }

    private static void writeMsgInfo(SerializedStream out, ApiTypes.NearMsgInfo info) {
        out.writeInt32(ApiTypes.NearMsgInfo.constructorId);
        out.writeInt32(info.user_id);
        out.writeInt32(info.from_id);
        out.writeString(info.last_msg);
        out.writeDouble(info.dis);
        out.writeInt32(info.is_confirm);
        out.writeString(info.dialog_id);
        out.writeInt32(info.is_read);
        out.writeInt32(info.create_uid);
    }

    /** A user's gender as the nearby entries carry it: the place they reported, else their profile. */
    private static TLRPC.CaptchaAnswer gender(StandInServer.Call call, int userId) {
        Spot spot = data(call).spots.get(userId);
        JsonObject gender = new JsonObject();
        JsonObject details = ProfileHandlers.details(call, userId);
        gender.addProperty("gender", spot != null ? spot.sex : details.has("gender") ? details.get("gender").getAsInt() : 2);
        TLRPC.CaptchaAnswer data = new TLRPC.CaptchaAnswer();
        data.data = gender.toString();
        return data;
    }

    private static ApiTypes.NearResponse ok() {
        ApiTypes.NearResponse reply = new ApiTypes.NearResponse();
        reply.flag = 1;
        reply.err = "";
        return reply;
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
