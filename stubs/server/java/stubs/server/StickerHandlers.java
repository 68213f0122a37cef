package stubs.server;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: the sticker store. It keeps the sticker sets on offer (their
 * title, short name and stickers) and answers TL_getStickerSet by id or short name and TL_getFeaturedStickerSets with all of them; a set it does
 * not hold is an error. Each sticker's picture is a file of the store (a plain coloured circle, drawn the first time
 * the sticker is handed out), its thumb. The sticker-usage request (either kind) is answered with the use count it keeps for each set.
 */
final class StickerHandlers {

    /** One set on offer: its stickers are document ids. */
    static class StickerSetRecord {
        public long id;
        public long accessHash;
        public String title;
        public String shortName;
        public List<Long> documents = new ArrayList<>();
        /** Each sticker's picture, a file of the store, by document id. */
        public Map<Long, Long> pictures = new TreeMap<>();
        /** How often the set was used, as kept in the state (0 on a fresh store). */
        public long used;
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
            return toTl(call, found);
        });
        server.on(TlTypes.GetStickersUsageRequest.class, (in, r) -> in.readInt32(true), (call, r) -> {
            call.user();
            TlTypes.StickerUsageAmounts result = new TlTypes.StickerUsageAmounts();
            for (StickerSetRecord set : data(call).sets.values()) {
                TlTypes.StickerUsageAmount amount = new TlTypes.StickerUsageAmount();
                amount.id = set.id;
                amount.amount = set.used;
                result.stickers.put(set.id, amount);
            }
            return result;
        });
        server.writer(TlTypes.StickerUsageAmounts.class, (out, r) -> {
            out.writeInt32(TlTypes.StickerUsageAmounts.constructorId);
            out.writeInt32(TLRPC.ObjectVector.constructorId);
            out.writeInt32(r.stickers.size());
            for (TlTypes.StickerUsageAmount amount : r.stickers.values()) {
                out.writeInt32(TlTypes.StickerUsageAmount.constructorId);
                out.writeInt64(amount.id);
                out.writeInt64(amount.amount);
            }
        });
    }

    private static TLRPC.ObjectVector list(StandInServer.Call call) {
        call.user();
        TLRPC.ObjectVector result = new TLRPC.ObjectVector();
        for (StickerSetRecord set : data(call).sets.values()) {
            result.objects.add(toTl(call, set));
        }
        return result;
    }

    static TLRPC.TL_stickerSetCovered toTl(StandInServer.Call call, StickerSetRecord record) {
        TLRPC.TL_stickerSetCovered covered = new TLRPC.TL_stickerSetCovered();
        TLRPC.StickerSet set = new TLRPC.StickerSet();
        set.id = record.id;
        set.access_hash = record.accessHash;
        set.title = record.title;
        set.short_name = record.shortName;
        set.count = record.documents.size();
        covered.set = set;
        for (long id : record.documents) {
            covered.documents.add(document(call, record, id));
        }
        if (!covered.documents.isEmpty()) {
            covered.cover = covered.documents.get(0);
        }
        return covered;
    }

    /** A sticker of a set: a webp document marked as a sticker of its set, its picture the thumb. */
    private static TLRPC.TL_document document(StandInServer.Call call, StickerSetRecord record, long id) {
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = id;
        document.access_hash = id * 31;
        document.mime_type = "image/webp";
        document.dc_id = 1;
        document.thumb = new TLRPC.TL_photoSize();
        document.thumb.type = "s";
        document.thumb.w = document.thumb.h = 128;
        document.thumb.location = UserHandlers.photoLocation(picture(call.store, record, id));
        TLRPC.DocumentAttribute sticker = new TLRPC.DocumentAttributeSticker();
        sticker.stickerset = new TLRPC.TL_inputStickerSet();
        sticker.stickerset.id = record.id;
        sticker.stickerset.access_hash = record.accessHash;
        document.attributes.add(sticker);
        return document;
    }

    /** The sticker of a set on offer with that document id; one the store does not hold is an error. */
    static TLRPC.TL_document document(StandInServer.Call call, long id) {
        for (StickerSetRecord set : data(call).sets.values()) {
            if (set.documents.contains(id)) {
                return document(call, set, id);
            }
        }
        throw StandInServer.error(400, "MEDIA_INVALID");
    }

    /** The sticker's picture, drawn and kept the first time it is asked for: a circle in a colour of its own. */
    private static long picture(Store store, StickerSetRecord record, long documentId) {
        Long fileId = record.pictures.get(documentId);
        if (fileId == null) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(128, 128, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0x204080 | (Long.hashCode(documentId * 2654435761L) & 0x7f7f7f)));
            g.fillOval(8, 8, 112, 112);
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", png);
            } catch (java.io.IOException e) {
                throw StandInServer.error(500, "FILE_WRITE_FAILED");
            }
            fileId = MessageHandlers.keepFile(store, png.toByteArray());
            record.pictures.put(documentId, fileId);
        }
        return fileId;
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
