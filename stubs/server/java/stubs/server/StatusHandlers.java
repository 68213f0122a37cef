package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: emoji statuses. Everybody is offered the same statuses (negative
 * ids, read-only but for their duration, which each user may change for themself); a user keeps up
 * to five statuses of their own (positive ids) and has at most one in use, which ends when its
 * duration (seconds, 0 = never) has passed since it was set.
 */
public final class StatusHandlers {

    /** A status as kept here; the sticker, when one was chosen, by its id and hash. */
    public static class Status {
        public int id;
        public String emoji;
        public String title;
        public long duration;
        public long stickerId;
        public long stickerHash;
        /** When it was put in use (seconds). */
        public long setAt;
    }

    /** The tables of this part in {@link Store} (the status in use is kept on the user). */
    public static class Data {
        /** Each user's own statuses and their changes to the offered ones, by user id. */
        public Map<Integer, List<Status>> own = new TreeMap<>();
    }

    static final int MAX_OWN = 5;
    private static final int ONLINE_SECONDS = 300;

    /** The statuses on offer to everybody: id, emoji, title, duration in seconds. */
    private static final Object[][] OFFERED = {
            {-1, "\uD83D\uDCC5", "In a meeting", 60 * 60L},
            {-2, "\uD83D\uDCBC", "Busy", 4 * 60 * 60L},
            {-3, "\uD83D\uDE34", "Sleeping", 8 * 60 * 60L},
            {-4, "\uD83C\uDFD6", "On holiday", 0L},
    };

    private StatusHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.LangCodeRequest.class, (in, r) -> r.lang_code = in.readString(true), (call, r) -> {
            List<Status> own = own(call);
            ApiTypes.StatusList list = new ApiTypes.StatusList();
            list.statuses = new ArrayList<>();
            for (Object[] offered : OFFERED) {
                Status status = find(own, (Integer) offered[0]);
                if (status == null) {
                    status = new Status();
                    status.id = (Integer) offered[0];
                    status.emoji = (String) offered[1];
                    status.title = (String) offered[2];
                    status.duration = (Long) offered[3];
                }
                list.statuses.add(toTl(status));
            }
            return list;
        });
        server.on(ApiTypes.EmptyRequest.class, (in, r) -> {
        }, (call, r) -> {
            ApiTypes.StatusList list = new ApiTypes.StatusList();
            list.statuses = new ArrayList<>();
            for (Status status : own(call)) {
                if (status.id > 0) {
                    list.statuses.add(toTl(status));
                }
            }
            return list;
        });
        // The status in use, with its end time (seconds, 0 = none) as its duration and the online
        // state inside; without one, the online state alone.
        server.on(ApiTypes.StatusQuery.class, (in, r) -> {
        }, (call, r) -> {
            TLRPC.UserStatus online = new TLRPC.UserStatus();
            online.expires = StandInServer.now() + ONLINE_SECONDS;
            ApiTypes.EmojiStatusItem item = inUse(call.user());
            if (item == null) {
                return online;
            }
            item.onlineStatus = online;
            return item;
        });
        // The stand-in announces no status changes to others.
        server.on(ApiTypes.StatusRequest.class, (in, r) -> {
        }, (call, r) -> new ApiTypes.FlagsNotifyB());
        server.on(ApiTypes.StatusUpdate.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.sync2Moment = (r.flags & 2) != 0;
            if ((r.flags & 1) != 0) {
                in.readInt32(true);
                ApiTypes.EmojiStatusItem status = new ApiTypes.EmojiStatusItem();
                status.readParams(in, true);
                r.status = status;
            }
        }, (call, r) -> {
            Store.User user = call.user();
            if (r.status == null) {
                user.status = null;
            } else {
                user.status = fromTl(r.status);
                user.status.setAt = StandInServer.now();
            }
            return new TLRPC.TL_boolTrue();
        });
        // With a status: saves it under the id (a new one, an edit, or a change to an offered
        // one's duration); without: deletes the user's own status of that id.
        server.on(ApiTypes.StatusFlagged.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.id = in.readInt32(true);
            if ((r.flags & 1) != 0) {
                in.readInt32(true);
                ApiTypes.EmojiStatusItem status = new ApiTypes.EmojiStatusItem();
                status.readParams(in, true);
                r.status = status;
            }
        }, (call, r) -> {
            List<Status> own = own(call);
            Status old = find(own, r.id);
            if (r.status == null) {
                if (old == null || r.id < 0) {
                    throw StandInServer.error(400, "STATUS_ID_INVALID");
                }
                own.remove(old);
                return new TLRPC.TL_boolTrue();
            }
            if (r.id == 0 || r.id < -OFFERED.length) {
                throw StandInServer.error(400, "STATUS_ID_INVALID");
            }
            Status status = fromTl(r.status);
            status.id = r.id;
            if (r.id < 0) {
                // only the duration of an offered status is the user's to change
                for (Object[] offered : OFFERED) {
                    if ((Integer) offered[0] == r.id) {
                        status.emoji = (String) offered[1];
                        status.title = (String) offered[2];
                    }
                }
            } else if (status.title == null || status.title.trim().isEmpty()) {
                throw StandInServer.error(400, "EmptyTitle");
            } else if (old == null && countOwn(own) >= MAX_OWN) {
                throw StandInServer.error(400, "STATUS_LIMIT");
            }
            if (old != null) {
                own.set(own.indexOf(old), status);
            } else {
                own.add(status);
            }
            return new TLRPC.Success();
        });
    }

    static Data data(StandInServer.Call call) {
        if (call.store.statuses == null) {
            call.store.statuses = new Data();
        }
        return call.store.statuses;
    }

    /**
     * The user's status in use as users carry it: its end time (seconds, 0 = none) as its duration
     * and an online state inside; null for none or one whose time has passed.
     */
    static ApiTypes.EmojiStatusItem inUse(Store.User user) {
        Status current = user.status;
        if (current == null || current.duration > 0 && current.setAt + current.duration <= StandInServer.now()) {
            return null;
        }
        ApiTypes.EmojiStatusItem item = toTl(current);
        item.duration = current.duration == 0 ? 0 : current.setAt + current.duration;
        item.onlineStatus = new TLRPC.UserStatus();
        return item;
    }

    private static List<Status> own(StandInServer.Call call) {
        return data(call).own.computeIfAbsent(call.user().id, k -> new ArrayList<>());
    }

    private static Status find(List<Status> list, int id) {
        for (Status status : list) {
            if (status.id == id) {
                return status;
            }
        }
        return null;
    }

    private static int countOwn(List<Status> list) {
        int count = 0;
        for (Status status : list) {
            if (status.id > 0) {
                count++;
            }
        }
        return count;
    }

    private static Status fromTl(TLRPC.MessageStatus tl) {
        Status status = new Status();
        status.id = tl.id;
        status.emoji = tl.emoji == null ? "" : tl.emoji;
        status.title = tl.title == null ? "" : tl.title.trim();
        if (tl.duration < 0) {
            // an end time already passed
            throw StandInServer.error(400, "DURATION_INVALID");
        }
        status.duration = tl.duration;
        if (tl.sticker_doc != null) {
            status.stickerId = tl.sticker_doc.id;
            status.stickerHash = tl.sticker_doc.access_hash;
        }
        return status;
    }

    private static ApiTypes.EmojiStatusItem toTl(Status status) {
        ApiTypes.EmojiStatusItem item = new ApiTypes.EmojiStatusItem();
        item.id = status.id;
        item.emoji = status.emoji;
        item.title = status.title;
        item.duration = status.duration;
        if (status.stickerId != 0) {
            item.sticker_doc = new TLRPC.DocumentTypeBase();
            item.sticker_doc.id = status.stickerId;
            item.sticker_doc.access_hash = status.stickerHash;
        }
        return item;
    }
}
