package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the reward (tip) settings of channel messages (JSON in TL): PeerConfigReset answers
 * a message's reward config with the coins that can be used (the wallet's coins, each from one
 * smallest unit up to {@link #COIN_MAX}); PeerConfigUpdate checks and keeps a message's min/max
 * range for one coin; PeerConfigSet takes a user's reward of a message within that range and answers
 * its pay link, a page of the stand-in's HTTP side that names the award.
 */
final class RewardHandlers {

    /** The largest reward the stand-in allows in any coin. */
    static final String COIN_MAX = "10000";

    public static class Range {
        String cointype;
        String min;
        String max;
    }

    public static class Award {
        int userId;
        String message;
        String cointype;
        String amount;
    }

    public static class Data {
        /** "channel id:message id" to the range set for that message. */
        Map<String, Range> ranges = new TreeMap<>();
        /** The rewards users chose, by the number their pay link carries. */
        Map<Integer, Award> awards = new TreeMap<>();
    }

    private RewardHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.PeerConfigReset.class, RewardHandlers::read, (call, r) -> answer(config(call.store, key(call, r.peer, r.id))));
        server.on(ApiTypes.PeerConfigUpdate.class, RewardHandlers::read, (call, r) -> update(call, key(call, r.peer, r.id), r.config));
        server.on(ApiTypes.PeerConfigSet.class, RewardHandlers::read, (call, r) -> answer(award(call, key(call, r.peer, r.id), r.config)));
        server.http().route("/award/", (store, path, params) -> {
            Award award = data(store).awards.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
            JsonObject page = new JsonObject();
            if (award != null) {
                page.addProperty("message", award.message);
                page.addProperty("cointype", award.cointype);
                page.addProperty("amount", award.amount);
            }
            return page.toString();
        });
    }

    private static <T extends org.welnovel.tgnet.TlObject> void read(SerializedStream in, T request) {
        TLRPC.InputPeer peer = TLRPC.InputPeer.TLdeserialize(in, in.readInt32(true), true);
        int id = in.readInt32(true);
        TLRPC.CaptchaAnswer config = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
        if (request instanceof ApiTypes.PeerConfigReset) {
            ApiTypes.PeerConfigReset r = (ApiTypes.PeerConfigReset) request;
            r.peer = peer;
            r.id = id;
            r.config = config;
        } else if (request instanceof ApiTypes.PeerConfigSet) {
            ApiTypes.PeerConfigSet r = (ApiTypes.PeerConfigSet) request;
            r.peer = peer;
            r.id = id;
            r.config = config;
        } else {
            ApiTypes.PeerConfigUpdate r = (ApiTypes.PeerConfigUpdate) request;
            r.peer = peer;
            r.id = id;
            r.config = config;
        }
    }

    /**
     * A post's key: its channel and the post as the server keeps it, the same for the owner and each
     * member, whose copies have ids of their own (a message the caller's box does not hold: its id).
     */
    private static String key(StandInServer.Call call, TLRPC.InputPeer peer, int messageId) {
        Long global = MessageHandlers.box(call).messageGlobal.get(messageId);
        return peer.channel_id + ":" + (global != null ? "post" + global : String.valueOf(messageId));
    }

    private static Data data(Store store) {
        if (store.rewards == null) {
            store.rewards = new Data();
        }
        return store.rewards;
    }

    private static JsonObject config(Store store, String key) {
        JsonObject json = new JsonObject();
        JsonArray coins = new JsonArray();
        for (String[] c : WalletHandlers.COINS) {
            JsonObject coin = new JsonObject();
            coin.addProperty("cointype", c[0]);
            coin.addProperty("usd", c[1]);
            coin.addProperty("decimal", Integer.parseInt(c[3]));
            coin.addProperty("icon", "");
            coin.addProperty("min", BigDecimal.ONE.movePointLeft(Integer.parseInt(c[3])).toPlainString());
            coin.addProperty("max", COIN_MAX);
            coins.add(coin);
        }
        json.add("coins", coins);
        Range range = data(store).ranges.get(key);
        json.addProperty("award", range != null);
        if (range != null) {
            json.addProperty("cointype", range.cointype);
            json.addProperty("min", range.min);
            json.addProperty("max", range.max);
        }
        return json;
    }

    private static TLRPC.ChannelKeyResult update(StandInServer.Call call, String key, TLRPC.CaptchaAnswer config) {
        if (call.session == null || call.session.userId == 0) {
            throw StandInServer.error(401, "AUTH_KEY_UNREGISTERED");
        }
        JsonObject body = JsonParser.parseString(config.data).getAsJsonObject();
        String coin = body.get("cointype").getAsString();
        BigDecimal min = body.get("min").getAsBigDecimal();
        BigDecimal max = body.get("max").getAsBigDecimal();
        String[] known = null;
        for (String[] c : WalletHandlers.COINS) {
            if (c[0].equals(coin)) {
                known = c;
            }
        }
        if (known == null) {
            throw StandInServer.error(400, "COIN_INVALID");
        }
        if (min.signum() <= 0 || min.compareTo(max) > 0 || max.compareTo(new BigDecimal(COIN_MAX)) > 0) {
            throw StandInServer.error(400, "REWARD_RANGE_INVALID");
        }
        Range range = new Range();
        range.cointype = coin;
        range.min = min.stripTrailingZeros().toPlainString();
        range.max = max.stripTrailingZeros().toPlainString();
        data(call.store).ranges.put(key, range);
        TLRPC.ChannelKeyResult result = new TLRPC.ChannelKeyResult();
        result.date = StandInServer.now();
        return result;
    }

    /** A reward of the message in the coin and within the range its owner set; its pay link. */
    private static JsonObject award(StandInServer.Call call, String key, TLRPC.CaptchaAnswer config) {
        Store.User user = call.user();
        Range range = data(call.store).ranges.get(key);
        if (range == null) {
            throw StandInServer.error(400, "REWARD_NOT_SET");
        }
        JsonObject body = JsonParser.parseString(config.data).getAsJsonObject();
        BigDecimal amount = body.get("amount").getAsBigDecimal();
        if (!range.cointype.equals(body.get("cointype").getAsString())) {
            throw StandInServer.error(400, "COIN_INVALID");
        }
        if (amount.compareTo(new BigDecimal(range.min)) < 0 || amount.compareTo(new BigDecimal(range.max)) > 0) {
            throw StandInServer.error(400, "REWARD_AMOUNT_INVALID");
        }
        Award award = new Award();
        award.userId = user.id;
        award.message = key;
        award.cointype = range.cointype;
        award.amount = amount.stripTrailingZeros().toPlainString();
        Map<Integer, Award> awards = data(call.store).awards;
        int id = awards.size() + 1;
        awards.put(id, award);
        JsonObject link = new JsonObject();
        link.addProperty("award", true);
        link.addProperty("url", call.server.http().baseUrl() + "/award/" + id);
        return link;
    }

    /** The app's coin list reader takes only the TL_captchaAnswer form. */
    private static TLRPC.CaptchaAnswer answer(JsonObject json) {
        TLRPC.CaptchaAnswer answer = new TLRPC.TL_captchaAnswer();
        answer.data = json.toString();
        return answer;
    }
}
