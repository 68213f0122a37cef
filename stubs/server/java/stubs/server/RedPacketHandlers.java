package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's red-packet backend (JSON in TL, snake_case keys), in its two sets of
 * requests: the packets in money (amounts in hundredths, the wallet's CNY) and the packets in a
 * coin (amounts as typed, the older requests). A send takes the amount from the sender's wallet
 * balance once the pay password checks (under the key its exchange agreed), splits it into its
 * shares: equal ones, or random ones for a lucky packet, and posts the packet into the chat as a
 * message. Each user may take one share, the first to ask gets the next one; an exclusive packet
 * only its receiver; a packet left after a day goes back to its sender and can't be taken. Types:
 * 1 single, 2 normal, 3 lucky, 4 exclusive. The money answers carry a code (0 done; 1714 all
 * taken, 1715 already taken, 1704 not yours, 5 balance low, 17 wrong password, 3308 no such
 * packet); the coin answers theirs (0 done, -1 balance low, -2 wrong password, -4 over the limit,
 * -5 over the day's limit, -6 under a share's least, -7 count, -8 locked, -100 refused).
 */
public final class RedPacketHandlers {

    static final long EXPIRE_SECONDS = 24 * 60 * 60;
    static final int TYPE_LUCKY = 3;
    static final int TYPE_EXCLUSIVE = 4;
    /** Limits of a packet in a coin, in USD: a share, a packet, a day; and the most shares. */
    static final BigDecimal COIN_MAX_SINGLE = new BigDecimal("1000");
    static final BigDecimal COIN_MAX_TOTAL = new BigDecimal("10000");
    static final BigDecimal COIN_DAY_LIMIT = new BigDecimal("20000");
    static final int MAX_COUNT = 100;
    /** How long (minutes) a send is refused once the pay password's tries are spent. */
    static final int LOCK_MINUTES = 60;
    /** Limits of a packet in money, in hundredths: a share, a packet, a day. */
    static final long MONEY_MAX_SINGLE = 100000;
    static final long MONEY_MAX_TOTAL = 1000000;
    static final long MONEY_DAY_LIMIT = 2000000;
    /** The money packets are sent in. */
    static final String MONEY = "CNY";

    public static class Packet {
        long id;
        int senderId;
        int peerUserId;
        int peerChatId;
        int type;
        String coin;
        /** In units of the coin's last decimal place (scale). */
        long amount;
        int count;
        String about = "";
        public long created;
        /** Shares not yet taken, in the order they go out. */
        List<Long> shares = new ArrayList<>();
        List<Taken> taken = new ArrayList<>();
        boolean refunded;
        /** The decimal places of the amounts: 2 for money, the coin's own for a packet in a coin. */
        int scale = 2;
        /** Sent with the coin requests. */
        boolean inCoin;
        /** The one user an exclusive packet is for. */
        int memberId;
        /** The theme (its key) the packet was sent with. */
        String theme = "";
    }

    static class Taken {
        int userId;
        long amount;
        long time;
    }

    public static class Data {
        public Map<Long, Packet> packets = new LinkedHashMap<>();
        long lastId;
        /** The session the coin send screen was given, by user. */
        Map<Integer, String> coinSessions = new TreeMap<>();
        /** The last key exchange of the coin requests, by user. */
        Map<Integer, Integer> coinKeyIds = new TreeMap<>();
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
        }, (call, r) -> send(call, r.peer, json(r.data)));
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
            JsonObject result = exchangeKeys(call, json(r.data));
            ApiTypes.PtUpdateRpm update = new ApiTypes.PtUpdateRpm();
            update.data = answer(result);
            return update;
        });
        // the packets in a coin
        server.on(ApiTypes.RedPacketGetResult.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            ApiTypes.UpdateGetRpm update = new ApiTypes.UpdateGetRpm();
            update.data = answer(coinConfig(call));
            return update;
        });
        server.on(ApiTypes.OtherDataResponse.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            JsonObject result = exchangeKeys(call, json(r.data));
            if (result.has("pub_key_id")) {
                data(call.store).coinKeyIds.put(call.user().id, result.get("pub_key_id").getAsInt());
            }
            ApiTypes.PtUpdateRpm update = new ApiTypes.PtUpdateRpm();
            update.data = answer(result);
            return update;
        });
        server.on(ApiTypes.SendRedPacketRequestSimple.class, (in, r) -> {
            r.peer = TLRPC.InputPeer.TLdeserialize(in, in.readInt32(true), true);
            r.data = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true);
            r.random_id = in.readInt64(true);
        }, (call, r) -> sendInCoin(call, r.peer, json(r.data)));
        server.on(ApiTypes.RedPacketMessageIdRef.class, (in, r) -> r.readParams(in, true),
                (call, r) -> coinReply(call, coinDetail(call, packetOf(call, json(r.data), "rpm_id"), -1)));
        server.on(ApiTypes.GetRedPacketInfoResult.class, (in, r) -> r.readParams(in, true),
                (call, r) -> coinReply(call, coinDetail(call, packetOf(call, json(r.data), "data_id"), -1)));
        server.on(ApiTypes.RedPacketPeerData.class, (in, r) -> r.readParams(in, true),
                (call, r) -> coinReply(call, grabInCoin(call, json(r.data))));
        server.on(ApiTypes.PayloadWrapper.class, (in, r) -> r.data = TLRPC.CaptchaAnswer.TLdeserialize(in, in.readInt32(true), true),
                (call, r) -> reply(coinHistory(call, json(r.data))));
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

    /** A money send refused: the send page reads why from its status. */
    private static JsonObject refused(int status) {
        JsonObject json = code(status);
        json.addProperty("status", status);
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

    private static BigDecimal value(Packet packet, long units) {
        return BigDecimal.valueOf(units, packet.scale);
    }

    /** The user an exclusive packet is for (0: anyone may take it). */
    private static int exclusiveTo(Packet packet) {
        return packet.type != TYPE_EXCLUSIVE ? 0 : packet.memberId != 0 ? packet.memberId : packet.peerUserId;
    }

    /** The key exchange of the pay password: the app's key in, the stand-in's key and the exchange's id out. */
    private static JsonObject exchangeKeys(StandInServer.Call call, JsonObject request) {
        JsonObject body = new JsonObject();
        body.addProperty("publickey", WalletHandlers.str(request, "public_key"));
        JsonObject keys = WalletHandlers.exchangeKeys(call.store, body);
        JsonObject result = new JsonObject();
        if (keys.has("data")) {
            JsonObject key = keys.getAsJsonObject("data");
            result.addProperty("public_key", key.get("publickey").getAsString());
            result.addProperty("pub_key_id", key.get("pubkeyid").getAsInt());
        }
        return result;
    }

    /** The group's members, or the two users of a user chat. */
    private static List<Integer> members(StandInServer.Call call, TLRPC.InputPeer peer) {
        List<Integer> members = new ArrayList<>();
        if (peer.user_id != 0) {
            members.add(peer.user_id);
        } else {
            GroupHandlers.Group group = GroupHandlers.groupOf(call, peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
            for (GroupHandlers.Member member : group.members) {
                members.add(member.userId);
            }
        }
        return members;
    }

    private static Packet newPacket(StandInServer.Call call, TLRPC.InputPeer peer, JsonObject body, int scale, long amount) {
        Data data = data(call.store);
        Packet packet = new Packet();
        packet.id = ++data.lastId;
        packet.senderId = call.user().id;
        packet.peerUserId = peer.user_id;
        packet.peerChatId = peer.chat_id != 0 ? peer.chat_id : peer.channel_id;
        packet.type = intOf(body, "type");
        packet.count = packet.type == 1 || packet.type == TYPE_EXCLUSIVE ? 1 : Math.max(1, intOf(body, "count"));
        packet.about = WalletHandlers.str(body, "about");
        packet.memberId = intOf(body, "member_id");
        packet.theme = WalletHandlers.str(body, "theme_id");
        packet.scale = scale;
        packet.amount = amount;
        packet.created = StandInServer.now();
        packet.shares = split(amount, packet.count, packet.type == TYPE_LUCKY);
        data.packets.put(packet.id, packet);
        return packet;
    }

    /** What the sender paid today for the packets of one kind (money or coin), in hundredths or USD. */
    private static BigDecimal paidToday(Store store, int userId, boolean inCoin) {
        BigDecimal sum = BigDecimal.ZERO;
        long today = StandInServer.now() / 86400;
        for (Packet packet : data(store).packets.values()) {
            if (packet.senderId == userId && packet.inCoin == inCoin && packet.created / 86400 == today) {
                sum = sum.add(inCoin ? value(packet, packet.amount).multiply(usdRate(packet.coin)) : BigDecimal.valueOf(packet.amount));
            }
        }
        return sum;
    }

    /**
     * A send refused for its pay password: the wrong tries made, counted until a right one. The
     * last of them locks the pay for LOCK_MINUTES, and while the lock lasts every password is
     * refused as that last try.
     */
    private static int wrongPassword(WalletHandlers.Wallet wallet) {
        long now = System.currentTimeMillis();
        if (now >= wallet.payLockedUntil && ++wallet.wrongPasswords >= WalletHandlers.PASSWORD_TRIES) {
            wallet.wrongPasswords = 0;
            wallet.payLockedUntil = now + LOCK_MINUTES * 60_000L;
        }
        return now < wallet.payLockedUntil ? WalletHandlers.PASSWORD_TRIES : wallet.wrongPasswords;
    }

    /** The minutes (rounded up) the pay stays locked, or the whole lock when it is not locked. */
    private static long lockMinutes(WalletHandlers.Wallet wallet) {
        long left = wallet.payLockedUntil - System.currentTimeMillis();
        return left > 0 ? (left + 59_999) / 60_000 : LOCK_MINUTES;
    }

    private static TLRPC.ChannelKeyResult send(StandInServer.Call call, TLRPC.InputPeer peer, JsonObject body) {
        Store.User user = call.user();
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(call.store, user.id);
        long amount = longOf(body, "amount");
        int count = Math.max(1, intOf(body, "count"));
        String coin = WalletHandlers.str(body, "coin");
        if (amount < count) {
            return reply(refused(1700));
        }
        if (amount > MONEY_MAX_TOTAL || amount / count > MONEY_MAX_SINGLE) {
            return reply(refused(1701));
        }
        if (paidToday(call.store, user.id, false).add(BigDecimal.valueOf(amount)).compareTo(BigDecimal.valueOf(MONEY_DAY_LIMIT)) > 0) {
            return reply(refused(22));
        }
        JsonObject password = new JsonObject();
        password.addProperty("pwd", WalletHandlers.str(body, "password"));
        password.addProperty("pubkeyid", intOf(body, "pub_key_id"));
        if (System.currentTimeMillis() < wallet.payLockedUntil || !WalletHandlers.passwordMatches(call.store, wallet, password)) {
            int tries = wrongPassword(wallet);
            JsonObject reply = refused(tries >= WalletHandlers.PASSWORD_TRIES ? 27 : 17);
            reply.addProperty("failed_attempts", tries);
            reply.addProperty("lock_time", lockMinutes(wallet));
            return reply(reply);
        }
        wallet.wrongPasswords = 0;
        BigDecimal balance = WalletHandlers.balance(wallet, coin);
        if (balance.compareTo(BigDecimal.valueOf(amount, 2)) < 0) {
            return reply(refused(5));
        }
        wallet.balances.put(coin, balance.subtract(BigDecimal.valueOf(amount, 2)).toPlainString());
        Packet packet = newPacket(call, peer, body, 2, amount);
        packet.coin = coin;
        JsonObject info = new JsonObject();
        info.addProperty("from_user_id", user.id);
        info.addProperty("content", packet.about);
        info.addProperty("blessing_key", packet.theme);
        info.addProperty("show_type", 1);
        info.addProperty("rpm_id", packet.id);
        ApiTypes.RedPacketMessage media = new ApiTypes.RedPacketMessage();
        media.flags = 128;
        media.type = packet.type;
        media.data = answer(info);
        TLRPC.UpdateNewMessage own = MessageHandlers.post(call, peer, members(call, peer), packet.about, media);
        JsonObject result = code(0);
        result.addProperty("status", 0);
        result.addProperty("from_user_id", user.id);
        result.addProperty("content", Long.toString(packet.id));
        TLRPC.ChannelKeyResult reply = reply(result);
        reply.updates.add(own);
        return reply;
    }

    /**
     * Equal shares (the first ones take the remainder), or for a lucky packet each share a random
     * part of what is left, at least one unit, with the last taking the rest.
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
        wallet.balances.put(packet.coin, WalletHandlers.balance(wallet, packet.coin).add(value(packet, left)).toPlainString());
        packet.shares.clear();
        packet.refunded = true;
    }

    private static Taken takenBy(Packet packet, int userId) {
        for (Taken t : packet.taken) {
            if (t.userId == userId) {
                return t;
            }
        }
        return null;
    }

    /** The next share to the user: null with the packet taken by the user before, or none left. */
    private static Taken take(Store store, Packet packet, int userId) {
        if (takenBy(packet, userId) != null || packet.shares.isEmpty()) {
            return null;
        }
        Taken taken = new Taken();
        taken.userId = userId;
        taken.amount = packet.shares.remove(0);
        taken.time = StandInServer.now();
        packet.taken.add(taken);
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, userId);
        wallet.balances.put(packet.coin, WalletHandlers.balance(wallet, packet.coin).add(value(packet, taken.amount)).toPlainString());
        return taken;
    }

    private static JsonObject grab(StandInServer.Call call, JsonObject body) {
        Store.User user = call.user();
        Packet packet = data(call.store).packets.get(longOf(body, "rpm_id"));
        if (packet == null) {
            return code(3308);
        }
        refundIfExpired(call.store, packet);
        if (packet.refunded) {
            return message(call.store, packet, user.id, 1713);
        }
        if (takenBy(packet, user.id) != null) {
            return message(call.store, packet, user.id, 1715);
        }
        if (exclusiveTo(packet) != 0 && exclusiveTo(packet) != user.id) {
            return code(1704);
        }
        if (take(call.store, packet, user.id) == null) {
            return message(call.store, packet, user.id, 1714);
        }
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

    private static long best(Packet packet) {
        long best = 0;
        for (Taken t : packet.taken) {
            best = Math.max(best, t.amount);
        }
        return best;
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
        Taken own = takenBy(packet, userId);
        JsonArray receivers = new JsonArray();
        int bestId = 0;
        for (Taken t : packet.taken) {
            if (t.amount == best(packet) && bestId == 0) {
                bestId = t.userId;
            }
            JsonObject item = new JsonObject();
            item.addProperty("user_id", t.userId);
            item.addProperty("amount", Long.toString(t.amount));
            item.addProperty("time", Long.toString(t.time));
            receivers.add(item);
        }
        json.addProperty("amount", own != null ? own.amount : 0);
        json.addProperty("best_luck_id", allReceived && packet.type == TYPE_LUCKY ? bestId : 0);
        json.addProperty("expired", packet.refunded);
        json.addProperty("received", own != null);
        json.addProperty("all_received", allReceived);
        json.addProperty("refunded", packet.refunded);
        json.add("receivers", receivers);
        return json;
    }

    /** type 1: the packets in money the user sent, else those they took; of the year, newest first, paged. */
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
            if (packet.inCoin) {
                continue;
            }
            refundIfExpired(call.store, packet);
            Taken own = sent ? null : takenBy(packet, user.id);
            if (sent ? packet.senderId != user.id : own == null) {
                continue;
            }
            long amount = sent ? packet.amount : own.amount;
            long time = sent ? packet.created : own.time;
            if (year != 0 && yearOf(time) != year) {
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
            // the records list reads a record's status as the packet's type (3 lucky, 4 exclusive)
            record.addProperty("status", packet.type);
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

    private static int yearOf(long time) {
        return java.time.Instant.ofEpochSecond(time).atZone(java.time.ZoneOffset.UTC).getYear();
    }

    /** A currency of the wallet as the red packet screens read it: name, balance, least amount, USD rate. */
    private static JsonObject currency(String symbol, String balance, String limit, String usd) {
        JsonObject currency = new JsonObject();
        currency.addProperty("symbol", symbol);
        currency.addProperty("name", symbol);
        currency.addProperty("iconurl", "");
        currency.addProperty("balance", balance);
        currency.addProperty("limit", limit);
        JsonArray rates = new JsonArray();
        JsonObject rate = new JsonObject();
        rate.addProperty("legal_money", "USD");
        rate.addProperty("rate", usd);
        rates.add(rate);
        currency.add("currency_rates", rates);
        return currency;
    }

    /** What the user may send in money: the money and its balance, the limits and their password state. */
    private static JsonObject config(StandInServer.Call call) {
        Store.User user = call.user();
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(call.store, user.id);
        JsonObject json = code(0);
        JsonArray currencies = new JsonArray();
        JsonArray coinList = new JsonArray();
        // the money is listed (its symbol is sent below) even before the user holds any
        Map<String, String> balances = new java.util.LinkedHashMap<>(wallet.balances);
        balances.putIfAbsent(MONEY, "0");
        for (Map.Entry<String, String> balance : balances.entrySet()) {
            String[] coin = coinOf(balance.getKey());
            currencies.add(currency(balance.getKey(), balance.getValue(),
                    coin != null ? BigDecimal.ONE.movePointLeft(Integer.parseInt(coin[3])).toPlainString() : "0.01",
                    coin != null ? coin[1] : "1"));
            JsonObject item = new JsonObject();
            item.addProperty("symbol", balance.getKey());
            item.addProperty("balance", balance.getValue());
            coinList.add(item);
        }
        JsonArray symbols = new JsonArray();
        JsonObject money = new JsonObject();
        money.addProperty("symbol", MONEY);
        symbols.add(money);
        json.add("currencies", currencies);
        json.add("coin_list", coinList);
        json.add("symbols", symbols);
        json.addProperty("total_count", MAX_COUNT);
        json.addProperty("max_count", Integer.toString(MAX_COUNT));
        json.addProperty("max_single", Long.toString(MONEY_MAX_SINGLE));
        json.addProperty("max_total", Long.toString(MONEY_MAX_TOTAL));
        json.addProperty("max_amount", Long.toString(MONEY_MAX_TOTAL));
        json.addProperty("day_limit", Long.toString(MONEY_DAY_LIMIT));
        json.addProperty("has_password", WalletHandlers.hasPassword(wallet));
        json.addProperty("has_email", !wallet.email.isEmpty());
        return json;
    }

    // ------------------------------------------------------------------ packets in a coin

    /** A coin of the wallet: symbol, USD price, ..., decimals (null for one it doesn't know). */
    private static String[] coinOf(String symbol) {
        for (String[] c : WalletHandlers.COINS) {
            if (c[0].equals(symbol)) {
                return c;
            }
        }
        return null;
    }

    private static BigDecimal usdRate(String symbol) {
        String[] coin = coinOf(symbol);
        return coin != null ? new BigDecimal(coin[1]) : BigDecimal.ZERO;
    }

    /** What the user may send in a coin: the coins with balances and rates, the types, the limits (USD), a new session. */
    private static JsonObject coinConfig(StandInServer.Call call) {
        Store.User user = call.user();
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(call.store, user.id);
        String session = Long.toHexString(StandInServer.random.nextLong());
        data(call.store).coinSessions.put(user.id, session);
        JsonObject json = code(0);
        json.addProperty("session_id", session);
        JsonArray currencies = new JsonArray();
        JsonArray coinList = new JsonArray();
        for (String[] c : WalletHandlers.COINS) {
            String balance = WalletHandlers.balance(wallet, c[0]).toPlainString();
            currencies.add(currency(c[0], balance, BigDecimal.ONE.movePointLeft(Integer.parseInt(c[3])).toPlainString(), c[1]));
            JsonObject item = new JsonObject();
            item.addProperty("symbol", c[0]);
            item.addProperty("balance", balance);
            item.addProperty("iconurl", "");
            coinList.add(item);
        }
        json.add("currencies", currencies);
        json.add("coin_list", coinList);
        JsonArray types = new JsonArray();
        for (int type : new int[]{2, TYPE_LUCKY, TYPE_EXCLUSIVE}) {
            JsonObject option = new JsonObject();
            option.addProperty("type", type);
            types.add(option);
        }
        json.add("type_options", types);
        json.addProperty("max_single", COIN_MAX_SINGLE.toPlainString());
        json.addProperty("max_total", COIN_MAX_TOTAL.toPlainString());
        json.addProperty("max_amount", COIN_MAX_TOTAL.toPlainString());
        json.addProperty("day_limit", COIN_DAY_LIMIT.toPlainString());
        json.addProperty("max_count", Integer.toString(MAX_COUNT));
        json.addProperty("has_password", WalletHandlers.hasPassword(wallet));
        json.addProperty("has_email", !wallet.email.isEmpty());
        return json;
    }

    /** The send answer of a packet in a coin: its code in a send-result update, and once sent the sender's message. */
    private static TLRPC.ChannelKeyResult coinSendReply(JsonObject json, TLRPC.UpdateBase own) {
        TLRPC.ChannelKeyResult result = new TLRPC.ChannelKeyResult();
        ApiTypes.SendRedPacketResultAlt update = new ApiTypes.SendRedPacketResultAlt();
        update.data = answer(json);
        result.updates.add(update);
        if (own != null) {
            result.updates.add(own);
        }
        result.date = StandInServer.now();
        return result;
    }

    private static TLRPC.ChannelKeyResult sendInCoin(StandInServer.Call call, TLRPC.InputPeer peer, JsonObject body) {
        Store.User user = call.user();
        Data data = data(call.store);
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(call.store, user.id);
        String[] coin = coinOf(WalletHandlers.str(body, "coin_type"));
        String session = data.coinSessions.get(user.id);
        if (coin == null || session == null || !session.equals(WalletHandlers.str(body, "session_id"))
                || !"pwdpay".equals(WalletHandlers.str(body, "pay_type"))) {
            return coinSendReply(code(-100), null);
        }
        int type = intOf(body, "type");
        int count = type == 1 || type == TYPE_EXCLUSIVE ? 1 : Math.max(1, intOf(body, "count"));
        int scale = Integer.parseInt(coin[3]);
        BigDecimal amount;
        try {
            amount = new BigDecimal(WalletHandlers.str(body, "amount"));
        } catch (NumberFormatException e) {
            return coinSendReply(code(-100), null);
        }
        if (count > MAX_COUNT) {
            return coinSendReply(code(-7), null);
        }
        BigDecimal units = amount.movePointRight(scale);
        if (units.signum() <= 0 || units.stripTrailingZeros().scale() > 0 || units.longValue() < count) {
            return coinSendReply(code(-6), null);
        }
        BigDecimal usd = amount.multiply(new BigDecimal(coin[1]));
        if (usd.compareTo(COIN_MAX_TOTAL) > 0 || usd.divide(BigDecimal.valueOf(count), 8, RoundingMode.DOWN).compareTo(COIN_MAX_SINGLE) > 0) {
            return coinSendReply(code(-4), null);
        }
        if (paidToday(call.store, user.id, true).add(usd).compareTo(COIN_DAY_LIMIT) > 0) {
            return coinSendReply(code(-5), null);
        }
        JsonObject password = new JsonObject();
        password.addProperty("pwd", WalletHandlers.str(body, "password"));
        password.addProperty("pubkeyid", data.coinKeyIds.getOrDefault(user.id, 0));
        if (System.currentTimeMillis() < wallet.payLockedUntil || !WalletHandlers.passwordMatches(call.store, wallet, password)) {
            int tries = wrongPassword(wallet);
            JsonObject reply = code(tries >= WalletHandlers.PASSWORD_TRIES ? -8 : -2);
            reply.addProperty("retry_count", tries);
            reply.addProperty("lock_time", lockMinutes(wallet));
            return coinSendReply(reply, null);
        }
        wallet.wrongPasswords = 0;
        BigDecimal balance = WalletHandlers.balance(wallet, coin[0]);
        if (balance.compareTo(amount) < 0) {
            JsonObject reply = code(-1);
            reply.add("currencies", coinConfig(call).get("currencies"));
            return coinSendReply(reply, null);
        }
        wallet.balances.put(coin[0], balance.subtract(amount).toPlainString());
        Packet packet = newPacket(call, peer, body, scale, units.longValue());
        packet.coin = coin[0];
        packet.inCoin = true;
        JsonObject rpm = new JsonObject();
        rpm.addProperty("from_id", user.id);
        rpm.addProperty("receiver_id", exclusiveTo(packet) != 0 ? exclusiveTo(packet) : packet.peerUserId);
        rpm.addProperty("about", packet.about);
        rpm.addProperty("status", 1);
        rpm.addProperty("rpm_key", packet.theme);
        rpm.addProperty("rpm_id", Long.toString(packet.id));
        ApiTypes.RedPacketMediaMessage media = new ApiTypes.RedPacketMediaMessage();
        media.data = answer(rpm);
        TLRPC.UpdateNewMessage own = MessageHandlers.post(call, peer, members(call, peer), packet.about, media);
        JsonObject reply = code(0);
        reply.add("currency_rates", currency(coin[0], "", "", coin[1]).get("currency_rates"));
        return coinSendReply(reply, own);
    }

    private static Packet packetOf(StandInServer.Call call, JsonObject body, String key) {
        Packet packet = null;
        try {
            packet = data(call.store).packets.get(Long.parseLong(WalletHandlers.str(body, key)));
        } catch (NumberFormatException ignore) {
        }
        if (packet == null || !packet.inCoin) {
            throw StandInServer.error(400, "InternalError_3308");
        }
        refundIfExpired(call.store, packet);
        return packet;
    }

    /**
     * A packet in a coin as the given user sees it (RedPacketDetail). The state, unless given: 2
     * the user took a share, 3 it expired, 4 it can't be taken by them (all taken, or exclusive to
     * another), 1 it can be taken.
     */
    private static JsonObject coinDetail(StandInServer.Call call, Packet packet, int status) {
        int userId = call.user().id;
        Taken own = takenBy(packet, userId);
        boolean finished = packet.taken.size() == packet.count;
        if (status < 0) {
            status = own != null ? 2 : packet.refunded ? 3
                    : finished || exclusiveTo(packet) != 0 && exclusiveTo(packet) != userId ? 4 : 1;
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("detail_status", packet.type == 1 ? 1 : 3);
        json.addProperty("type", packet.type);
        json.addProperty("symbol", packet.coin);
        json.add("currency_rates", currency(packet.coin, "", "", usdRate(packet.coin).toPlainString()).get("currency_rates"));
        json.addProperty("sender_user_id", packet.senderId);
        json.addProperty("about_message", packet.about);
        json.addProperty("total_amount", value(packet, own != null ? own.amount : 0).toPlainString());
        json.addProperty("total_amount_desc", value(packet, packet.amount).toPlainString());
        json.addProperty("total_count", packet.count);
        json.addProperty("expired", packet.refunded);
        json.addProperty("finished", finished);
        json.addProperty("received", own != null);
        int bestId = 0;
        JsonArray receivers = new JsonArray();
        for (Taken t : packet.taken) {
            if (t.amount == best(packet) && bestId == 0) {
                bestId = t.userId;
            }
            JsonObject item = new JsonObject();
            item.addProperty("user_id", t.userId);
            item.addProperty("amount", value(packet, t.amount).toPlainString());
            item.addProperty("time", Long.toString(t.time));
            receivers.add(item);
        }
        json.addProperty("best_luck_user_id", finished && packet.type == TYPE_LUCKY ? bestId : 0);
        json.add("receivers", receivers);
        return json;
    }

    /** The answer of a check, a grab or a detail: the detail, with the users it names. */
    private static TLRPC.ChannelKeyResult coinReply(StandInServer.Call call, JsonObject detail) {
        TLRPC.ChannelKeyResult result = reply(detail);
        int selfId = call.user().id;
        List<Integer> ids = new ArrayList<>();
        ids.add(detail.get("sender_user_id").getAsInt());
        for (JsonElement receiver : detail.getAsJsonArray("receivers")) {
            ids.add(receiver.getAsJsonObject().get("user_id").getAsInt());
        }
        for (int id : ids) {
            TLRPC.User user = MessageHandlers.user(call.store, id, selfId);
            if (user != null && !result.users.contains(user)) {
                result.users.add(user);
            }
        }
        return result;
    }

    /** A grab of a packet in a coin; the state: 2 taken now, 3 expired, 4 taken by the user before, 1 none left. */
    private static JsonObject grabInCoin(StandInServer.Call call, JsonObject body) {
        Packet packet = packetOf(call, body, "rpm_id");
        int userId = call.user().id;
        if (packet.refunded) {
            return coinDetail(call, packet, 3);
        }
        if (takenBy(packet, userId) != null) {
            return coinDetail(call, packet, 4);
        }
        if (exclusiveTo(packet) != 0 && exclusiveTo(packet) != userId) {
            throw StandInServer.error(400, "ErrRpmPrivacyDenied");
        }
        return coinDetail(call, packet, take(call.store, packet, userId) != null ? 2 : 1);
    }

    /** type 0: the packets in a coin the user took, 1: those they sent; of the year, newest first, paged; the totals on the first page. */
    private static JsonObject coinHistory(StandInServer.Call call, JsonObject body) {
        int userId = call.user().id;
        boolean sent = intOf(body, "type") == 1;
        int year = intOf(body, "year");
        int offset = intOf(body, "offset");
        int limit = Math.max(1, intOf(body, "limit"));
        List<JsonObject> records = new ArrayList<>();
        Map<String, JsonObject> types = new TreeMap<>();
        BigDecimal usdTotal = BigDecimal.ZERO;
        int bestCount = 0;
        for (Packet packet : data(call.store).packets.values()) {
            if (!packet.inCoin) {
                continue;
            }
            refundIfExpired(call.store, packet);
            Taken own = takenBy(packet, userId);
            if (sent ? packet.senderId != userId : own == null) {
                continue;
            }
            BigDecimal amount = value(packet, sent ? packet.amount : own.amount);
            if (year != 0 && yearOf(sent ? packet.created : own.time) != year) {
                continue;
            }
            BigDecimal usd = amount.multiply(usdRate(packet.coin)).setScale(2, RoundingMode.DOWN);
            usdTotal = usdTotal.add(usd);
            boolean bestLuck = !sent && packet.type == TYPE_LUCKY && packet.taken.size() == packet.count && own.amount == best(packet);
            if (bestLuck) {
                bestCount++;
            }
            JsonObject type = types.computeIfAbsent(packet.coin, k -> new JsonObject());
            type.addProperty("coin", packet.coin);
            type.addProperty("count", (type.has("count") ? type.get("count").getAsInt() : 0) + 1);
            type.addProperty("amount", (type.has("amount") ? type.get("amount").getAsBigDecimal() : BigDecimal.ZERO).add(amount).toPlainString());
            type.addProperty("usd", (type.has("usd") ? type.get("usd").getAsBigDecimal() : BigDecimal.ZERO).add(usd).toPlainString());
            JsonObject record = new JsonObject();
            record.addProperty("rpmid", Long.toString(packet.id));
            record.addProperty("rpm_type", packet.type);
            record.addProperty("uid", sent ? (exclusiveTo(packet) != 0 ? exclusiveTo(packet) : packet.peerUserId) : packet.senderId);
            record.addProperty("amount", amount.toPlainString());
            record.addProperty("coin_type", packet.coin);
            record.addProperty("usd", usd.toPlainString());
            record.addProperty("opened", packet.taken.size());
            record.addProperty("count", packet.count);
            record.addProperty("expired", packet.refunded);
            record.addProperty("time", own != null ? own.time : packet.created);
            record.addProperty("send_time", packet.created);
            record.addProperty("isbestluck", bestLuck ? 1 : 0);
            records.add(0, record);
        }
        JsonObject json = new JsonObject();
        if (intOf(body, "first_page") == 1) {
            JsonObject summary = new JsonObject();
            summary.addProperty("btc", usdTotal.divide(usdRate("BTC"), 8, RoundingMode.DOWN).stripTrailingZeros().toPlainString());
            summary.addProperty("usd", usdTotal.toPlainString());
            summary.addProperty("count", records.size());
            summary.addProperty("bestluck", bestCount);
            json.add("summary", summary);
            JsonArray typeList = new JsonArray();
            types.values().forEach(typeList::add);
            json.add("types", typeList);
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(records.size(), offset + limit); i++) {
            page.add(records.get(i));
        }
        json.add("records", page);
        return json;
    }
}
