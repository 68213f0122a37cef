package stubs.server;

import org.welnovel.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: the sticker store. It keeps the sticker sets on offer (their
 * title, short name and stickers) and answers TL_getStickerSet by id or short name and TL_getFeaturedStickerSets with all of them; a set it does
 * not hold is an error.
 */
final class StickerHandlers {

    /** One set on offer: its stickers are document ids. */
    static class StickerSetRecord {
        public long id;
        public long accessHash;
        public String title;
        public String shortName;
        public List<Long> documents = new ArrayList<>();
    }

    /** The table of this part in {@link Store}: the sets on offer by id. */
    static class Data {
        public Map<Long, StickerSetRecord> sets = new TreeMap<>();
    }

    private StickerHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.TL_getFeaturedStickerSets.class, (in, r) -> r.readParams(in, true), (call, r) -> list(call));
        server.on(TLRPC.TL_getStickerSet.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            call.user();
            StickerSetRecord found = null;
            for (StickerSetRecord set : data(call).sets.values()) {
                if (r.stickerset != null && (set.id == r.stickerset.id
                        || r.stickerset.short_name != null && r.stickerset.short_name.equalsIgnoreCase(set.shortName))) {
                    found = set;
                    break;
                }
            }
            if (found == null) {
                throw StandInServer.error(400, "STICKERSET_INVALID");
            }
            return toTl(found);
        });
    }

    private static TLRPC.ObjectVector list(StandInServer.Call call) {
        call.user();
        TLRPC.ObjectVector result = new TLRPC.ObjectVector();
        for (StickerSetRecord set : data(call).sets.values()) {
            result.objects.add(toTl(set));
        }
        return result;
    }

    static TLRPC.TL_stickerSetCovered toTl(StickerSetRecord record) {
        TLRPC.TL_stickerSetCovered covered = new TLRPC.TL_stickerSetCovered();
        TLRPC.StickerSet set = new TLRPC.StickerSet();
        set.id = record.id;
        set.access_hash = record.accessHash;
        set.title = record.title;
        set.short_name = record.shortName;
        set.count = record.documents.size();
        covered.set = set;
        for (long id : record.documents) {
            TLRPC.TL_document document = new TLRPC.TL_document();
            document.id = id;
            document.access_hash = id * 31;
            document.mime_type = "image/webp";
            document.dc_id = 1;
            covered.documents.add(document);
        }
        if (!covered.documents.isEmpty()) {
            covered.cover = covered.documents.get(0);
        }
        return covered;
    }

    /** The store's stock: two small sets on a fresh store. */
    static Data data(StandInServer.Call call) {
        if (call.store.stickers == null) {
            Data data = new Data();
            add(data, 7001, "Cats", "cats", 4);
            add(data, 7002, "Dogs", "dogs", 3);
            call.store.stickers = data;
        }
        return call.store.stickers;
    }

    private static void add(Data data, long id, String title, String shortName, int count) {
        StickerSetRecord set = new StickerSetRecord();
        set.id = id;
        set.accessHash = id * 17;
        set.title = title;
        set.shortName = shortName;
        for (int i = 1; i <= count; i++) {
            set.documents.add(id * 100 + i);
        }
        data.sets.put(id, set);
    }
}
