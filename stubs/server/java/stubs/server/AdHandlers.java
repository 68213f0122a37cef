package stubs.server;

import com.google.gson.Gson;

import org.welnovel.tgnet.AdTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the ad service, which is not rebuilt: it serves the ads its state holds (none unless
 * an operator adds them to state.json: {@code "ads": {"timeline_v2": [[{"id": "a1", "nickName": ...,
 * "text": ..., "href": ...}]], "wallet": [{"id": "w1", "image": "/wallet/control/ad_w1.png", "href": ...}]}})
 * to any device that asks (a wallet ad's picture given as a path is on its HTTP side, as the wallet
 * controls' are), and counts the events it is sent, per event type and ad id.
 */
public final class AdHandlers {

    /** The table of this part in {@link Store}: the ads served, as the app reads them, and the event counts. */
    public static class Data {
        public Map<String, Object> ads = new TreeMap<>();
        public Map<String, Integer> events = new TreeMap<>();
    }

    /** An ad event as AdTypes.AdEvent writes it: its constructor, the device, the ad and the event type. */
    public static class AdEventRequest extends TlObject {
        public static final int constructor = -50595580;
        String uuid;
        String adId;
        int eventType;
    }

    private AdHandlers() {
    }

    static void register(StandInServer server) {
        server.on(AdTypes.AdInformation.class, (in, r) -> r.setUuid(in.readString(true)), (call, r) -> {
            Data data = data(call);
            AdTypes.AdInformation reply = new AdTypes.AdInformation();
            if (!data.ads.isEmpty()) {
                TLRPC.CaptchaAnswer json = new TLRPC.CaptchaAnswer();
                // a wallet ad's picture given as a path ("/...") is on the stand-in's HTTP side
                com.google.gson.JsonObject ads = new Gson().toJsonTree(data.ads).getAsJsonObject();
                if (ads.has("wallet")) {
                    for (com.google.gson.JsonElement ad : ads.getAsJsonArray("wallet")) {
                        String image = ad.getAsJsonObject().has("image") ? ad.getAsJsonObject().get("image").getAsString() : "";
                        if (image.startsWith("/")) {
                            ad.getAsJsonObject().addProperty("image", call.server.http().baseUrl() + image);
                        }
                    }
                }
                json.data = ads.toString();
                reply.getAdDataJson().add(json);
            }
            return reply;
        });
        server.writer(AdTypes.AdInformation.class, (out, r) -> {
            out.writeInt32(AdTypes.AdInformation.CONSTRUCTOR_ID);
            List<TLRPC.CaptchaAnswer> list = new ArrayList<>(r.getAdDataJson());
            out.writeInt32(list.size());
            for (TLRPC.CaptchaAnswer a : list) {
                a.serializeToStream(out);
            }
        });
        server.on(AdEventRequest.class, (in, r) -> {
            r.uuid = in.readString(true);
            r.adId = in.readString(true);
            r.eventType = in.readInt32(true);
        }, (call, r) -> {
            Data data = data(call);
            data.events.merge(r.eventType + ":" + r.adId, 1, Integer::sum);
            StandInServer.log("ad event " + r.eventType + " for ad '" + r.adId + "' from " + r.uuid);
            return new TLRPC.TL_boolTrue();
        });
    }

    static Data data(StandInServer.Call call) {
        if (call.store.ads == null) {
            call.store.ads = new Data();
        }
        return call.store.ads;
    }
}
