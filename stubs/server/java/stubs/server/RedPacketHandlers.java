package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's red-packet backend (JSON in TL, snake_case keys). A send takes the amount
 * (in hundredths of the coin) from the sender's wallet balance once the pay password checks, and
 * splits it into its shares: equal ones, or random ones for a lucky packet. Each user may take
 * one share, the first to ask gets the next one; a packet left after a day goes back to its
 * sender. Everyone a packet is sent to hears of it as a PT_UpdateRpm update. Answers carry a code
 * (0 done; 1714 all taken, 1715 already taken, 5 balance low, 17 wrong password, 3308 no such
 * packet).
 */
public final class RedPacketHandlers {

    static final long EXPIRE_SECONDS = 24 * 60 * 60;
    /** Types: 1 normal (equal shares), 2 lucky (random shares), 3 exclusive (one user). */
    static final int TYPE_LUCKY = 2;

    public static class Packet {
        long id;
        int senderId;
        int peerUserId;
        int peerChatId;
        int type;
        String coin;
        long amount;
        int count;
        String about = "";
        long created;
        /** Shares not yet taken, in the order they go out. */
        List<Long> shares = new ArrayList<>();
        List<Taken> taken = new ArrayList<>();
        boolean refunded;
    }

    static class Taken {
        int userId;
        long amount;
        long time;
    }

    public static class Data {
        Map<Long, Packet> packets = new LinkedHashMap<>();
        long lastId;
    }

    private RedPacketHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.SendRedPacketRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.type = in.readInt32(true);
            r.peer = TLRPC.InputPeer.TLdeserialize(in, in.readInt32(true), true);
            r.data = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
            r.random_id = in.readInt64(true);
        }, (call, r) -> reply(send(call, r.peer, json(r.data))));
        server.on(ApiTypes.MessageRedPacketInfo.class, (in, r) -> r.readParams(in, true),
                (call, r) -> reply(grab(call, json(r.data))));
        server.on(ApiTypes.GetRedPacketInfoV2Result.class, (in, r) -> r.readParams(in, true),
                (call, r) -> reply(detail(call, json(r.data).get("rpm_id").getAsLong(), 0)));
        server.on(ApiTypes.RedPacketMessageRef.class, (in, r) -> r.readParams(in, true),
                (call, r) -> reply(detail(call, json(r.data).get("red_packet_id").getAsLong(), 2)));
        server.on(ApiTypes.PayloadWithType.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.type = in.readInt32(true);
            r.data = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
        }, (call, r) -> reply(r.type == PwdRedPacketHandlers.TYPE ? PwdRedPacketHandlers.handle(call, json(r.data)) : history(call, json(r.data))));
        server.on(ApiTypes.RedPacketInfo.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            ApiTypes.UpdateGetRpmV2 update = new ApiTypes.UpdateGetRpmV2();
            update.data = answer(config(call));
            return update;
        });
        server.on(ApiTypes.DataResponse.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            JsonObject body = new JsonObject();
            body.addProperty("publickey", WalletHandlers.str(json(r.data), "public_key"));
            JsonObject keys = WalletHandlers.exchangeKeys(call.store, body);
            JsonObject result = new JsonObject();
            if (keys.has("data")) {
                JsonObject key = keys.getAsJsonObject("data");
                result.addProperty("public_key", key.get("publickey").getAsString());
                result.addProperty("pub_key_id", key.get("pubkeyid").getAsInt());
            }
            ApiTypes.PtUpdateRpm update = new ApiTypes.PtUpdateRpm();
            update.data = answer(result);
            return update;
        });
    }

    static Data data(Store store) {
        if (store.redPackets == null) {
            store.redPackets = new Data();
        }
        return store.redPackets;
    }

    private static JsonObject json(TLRPC.CaptchaAnswer data) {
        return data == null || data.data == null || data.data.isEmpty() ? new JsonObject()
                : JsonParser.parseString(data.data).getAsJsonObject();
    }

    private static TLRPC.CaptchaAnswer answer(JsonObject json) {
        TLRPC.CaptchaAnswer answer = new TLRPC.CaptchaAnswer();
        answer.data = json.toString();
        return answer;
    }

    /** The answer as the app reads it: one PT_UpdateRpm in an updates container. */
    private static TLRPC.ChannelKeyResult reply(JsonObject json) {
        TLRPC.ChannelKeyResult result = new TLRPC.ChannelKeyResult();
        ApiTypes.PtUpdateRpm update = new ApiTypes.PtUpdateRpm();
        update.data = answer(json);
        result.updates.add(update);
        result.date = StandInServer.now();
        return result;
    }

    private static JsonObject code(int code) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        return json;
    }

    private static int intOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static long longOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static BigDecimal coins(long hundredths) {
        return BigDecimal.valueOf(hundredths, 2);
    }

    private static JsonObject send(StandInServer.Call call, TLRPC.InputPeer peer, JsonObject body) {
        Store.User user = call.user();
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(call.store, user.id);
        long amount = longOf(body, "amount");
        int count = Math.max(1, intOf(body, "count"));
        int type = intOf(body, "type");
        String coin = WalletHandlers.str(body, "coin");
        if (amount < count) {
            return code(1700);
        }
        JsonObject password = new JsonObject();
        password.addProperty("pwd", WalletHandlers.str(body, "password"));
        password.addProperty("pubkeyid", intOf(body, "pub_key_id"));
        if (!WalletHandlers.passwordMatches(call.store, wallet, password)) {
            return code(17);
        }
        BigDecimal balance = WalletHandlers.balance(wallet, coin);
        if (balance.compareTo(coins(amount)) < 0) {
            return code(5);
        }
        wallet.balances.put(coin, balance.subtract(coins(amount)).toPlainString());
        Data data = data(call.store);
        Packet packet = new Packet();
        packet.id = ++data.lastId;
        packet.senderId = user.id;
        packet.peerUserId = peer.user_id;
        packet.peerChatId = peer.chat_id != 0 ? peer.chat_id : peer.channel_id;
        packet.type = type;
        packet.coin = coin;
        packet.amount = amount;
        packet.count = count;
        packet.about = WalletHandlers.str(body, "about");
        packet.created = StandInServer.now();
        packet.shares = split(amount, count, type == TYPE_LUCKY);
        data.packets.put(packet.id, packet);
        if (packet.peerUserId != 0 && packet.peerUserId != user.id) {
            call.server.push(packet.peerUserId, reply(message(call.store, packet, packet.peerUserId, 0)));
        }
        JsonObject result = code(0);
        result.addProperty("status", 0);
        result.addProperty("from_user_id", user.id);
        result.addProperty("content", Long.toString(packet.id));
        return result;
    }

    /**
     * Equal shares (the first ones take the remainder), or for a lucky packet each share a random
     * part of what is left, at least one hundredth, with the last taking the rest.
     */
    static List<Long> split(long amount, int count, boolean lucky) {
        List<Long> shares = new ArrayList<>();
        long left = amount;
        for (int i = 0; i < count; i++) {
            int remaining = count - i;
            long share;
            if (remaining == 1) {
                share = left;
            } else if (lucky) {
                long max = Math.max(1, 2 * (left / remaining));
                share = Math.min(left - (remaining - 1), 1 + (long) (StandInServer.random.nextDouble() * max));
            } else {
                share = left / remaining;
            }
            shares.add(share);
            left -= share;
        }
        return shares;
    }

    /** A packet of a day or more goes back to its sender: the shares not taken. */
    private static void refundIfExpired(Store store, Packet packet) {
        if (packet.refunded || packet.shares.isEmpty() || StandInServer.now() - packet.created < EXPIRE_SECONDS) {
            return;
        }
        long left = 0;
        for (long share : packet.shares) {
            left += share;
        }
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, packet.senderId);
        wallet.balances.put(packet.coin, WalletHandlers.balance(wallet, packet.coin).add(coins(left)).toPlainString());
        packet.shares.clear();
        packet.refunded = true;
    }

    private static JsonObject grab(StandInServer.Call call, JsonObject body) {
        Store.User user = call.user();
        Packet packet = data(call.store).packets.get(longOf(body, "rpm_id"));
        if (packet == null) {
            return code(3308);
        }
        refundIfExpired(call.store, packet);
        for (Taken t : packet.taken) {
            if (t.userId == user.id) {
                return message(call.store, packet, user.id, 1715);
            }
        }
        if (packet.type == 3 && packet.peerUserId != 0 && packet.peerUserId != user.id) {
            return code(1704);
        }
        if (packet.shares.isEmpty()) {
            return message(call.store, packet, user.id, 1714);
        }
        Taken taken = new Taken();
        taken.userId = user.id;
        taken.amount = packet.shares.remove(0);
        taken.time = StandInServer.now();
        packet.taken.add(taken);
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(call.store, user.id);
        wallet.balances.put(packet.coin, WalletHandlers.balance(wallet, packet.coin).add(coins(taken.amount)).toPlainString());
        return message(call.store, packet, user.id, 0);
    }

    private static JsonObject detail(StandInServer.Call call, long id, int okCode) {
        Store.User user = call.user();
        Packet packet = data(call.store).packets.get(id);
        if (packet == null) {
            return code(3308);
        }
        refundIfExpired(call.store, packet);
        return message(call.store, packet, user.id, okCode);
    }

    /** The packet as the given user sees it (RedPacketMessage). */
    private static JsonObject message(Store store, Packet packet, int userId, int code) {
        JsonObject json = code(code);
        json.addProperty("id", packet.id);
        json.addProperty("packet_type", packet.type);
        boolean allReceived = packet.taken.size() == packet.count;
        json.addProperty("state", packet.refunded ? 3 : allReceived ? 2 : 1);
        json.addProperty("sender_id", packet.senderId);
        json.addProperty("message", packet.about);
        json.addProperty("symbol", packet.coin);
        json.addProperty("total_amount", Long.toString(packet.amount));
        json.addProperty("total_count", packet.count);
        long own = 0;
        long best = -1;
        int bestId = 0;
        JsonArray receivers = new JsonArray();
        for (Taken t : packet.taken) {
            if (t.userId == userId) {
                own = t.amount;
            }
            if (t.amount > best) {
                best = t.amount;
                bestId = t.userId;
            }
            JsonObject item = new JsonObject();
            item.addProperty("user_id", t.userId);
            item.addProperty("amount", Long.toString(t.amount));
            item.addProperty("time", Long.toString(t.time));
            receivers.add(item);
        }
        json.addProperty("amount", own);
        json.addProperty("best_luck_id", allReceived && packet.type == TYPE_LUCKY ? bestId : 0);
        json.addProperty("expired", packet.refunded);
        json.addProperty("received", own > 0);
        json.addProperty("all_received", allReceived);
        json.addProperty("refunded", packet.refunded);
        json.add("receivers", receivers);
        return json;
    }

    /** type 1: the packets the user sent, else those they took; of the year, newest first, paged. */
    private static JsonObject history(StandInServer.Call call, JsonObject body) {
        Store.User user = call.user();
        boolean sent = intOf(body, "type") == 1;
        int year = intOf(body, "year");
        int offset = intOf(body, "offset");
        int limit = Math.max(1, intOf(body, "limit"));
        List<JsonObject> records = new ArrayList<>();
        long total = 0;
        int bestCount = 0;
        for (Packet packet : data(call.store).packets.values()) {
            refundIfExpired(call.store, packet);
            long time = packet.created;
            long amount;
            Taken own = null;
            if (sent) {
                if (packet.senderId != user.id) {
                    continue;
                }
                amount = packet.amount;
            } else {
                for (Taken t : packet.taken) {
                    if (t.userId == user.id) {
                        own = t;
                    }
                }
                if (own == null) {
                    continue;
                }
                amount = own.amount;
                time = own.time;
            }
            if (year != 0 && java.time.Instant.ofEpochSecond(time).atZone(java.time.ZoneOffset.UTC).getYear() != year) {
                continue;
            }
            total += amount;
            boolean bestLuck = own != null && packet.type == TYPE_LUCKY && packet.taken.size() == packet.count
                    && own.amount == best(packet);
            if (bestLuck) {
                bestCount++;
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", packet.id);
            record.addProperty("user_id", sent ? packet.peerUserId : packet.senderId);
            record.addProperty("status", packet.refunded ? 3 : packet.taken.size() == packet.count ? 2 : 1);
            record.addProperty("expired", packet.refunded);
            record.addProperty("received_count", packet.taken.size());
            record.addProperty("total_count", packet.count);
            record.addProperty("time", amount);
            record.addProperty("unit", packet.coin);
            record.addProperty("received_time", own != null ? own.time : 0);
            record.addProperty("created_time", packet.created);
            record.addProperty("best_luck", bestLuck ? 1 : 0);
            records.add(0, record);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("amount", total);
        summary.addProperty("received_count", records.size());
        summary.addProperty("best_count", bestCount);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(records.size(), offset + limit); i++) {
            page.add(records.get(i));
        }
        JsonObject json = new JsonObject();
        json.add("summary", summary);
        json.add("type_items", new JsonArray());
        json.add("records", page);
        return json;
    }

    private static long best(Packet packet) {
        long best = 0;
        for (Taken t : packet.taken) {
            best = Math.max(best, t.amount);
        }
        return best;
    }

    /** What the user may send with: the coins and balances, the limits and their password state. */
    private static JsonObject config(StandInServer.Call call) {
        Store.User user = call.user();
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(call.store, user.id);
        JsonObject json = code(0);
        JsonArray currencies = new JsonArray();
        JsonArray coinList = new JsonArray();
        for (Map.Entry<String, String> balance : wallet.balances.entrySet()) {
            JsonObject currency = new JsonObject();
            currency.addProperty("symbol", balance.getKey());
            currency.addProperty("name", balance.getKey());
            currency.addProperty("balance", balance.getValue());
            currencies.add(currency);
            JsonObject item = new JsonObject();
            item.addProperty("symbol", balance.getKey());
            item.addProperty("balance", balance.getValue());
            coinList.add(item);
        }
        json.add("currencies", currencies);
        json.add("coin_list", coinList);
        json.addProperty("total_count", 100);
        json.addProperty("max_count", "100");
        json.addProperty("has_password", WalletHandlers.hasPassword(wallet));
        return json;
    }
}
