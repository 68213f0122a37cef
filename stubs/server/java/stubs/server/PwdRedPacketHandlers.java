/*
 * Every request first refunds each expired packet, then dispatches on the action, so any call can
 * move money back to a sender before it is answered. Packets sit in an insertion-ordered map keyed
 * by a counter id, which is why records and history walk the list from its end to go newest first.
 * Amounts are stored as whole units at the packet's scale, and open pops the first remaining
 * share. Only a packet that is not refunded and still has shares can be found by its password, so
 * a new password may repeat one whose packet is spent.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the password red packets: requests come as JSON in a PayloadWithType of type 2
 * ({"action": config, send, grab, open, records, history, detail}); each answer is
 * {"code", "msg", "data"}, code 0 when done. A send takes the total from the sender's wallet once
 * the pay password (encrypted with the key the sender exchanged last) checks, splits it into its
 * shares (equal ones, or random ones for a lucky packet) and gives the packet an 8-digit password
 * of its own. Whoever enters that password may take one share; a packet left after a day goes
 * back to its sender. Codes: 3308 no such packet, 1714 all taken, 100006 wrong pay password,
 * 190003 balance low, 1700 amount too small for the shares.
 */
public final class PwdRedPacketHandlers {

    static final int TYPE = 2;
    static final int TYPE_NORMAL = 2;
    static final int TYPE_LUCKY = 3;
    static final int PAGE = 20;

    public static class Packet {
        String id;
        int senderId;
        int type;
        int scope;
        String coin;
        /** In units of the coin's last decimal place (scale). */
        long amount;
        int count;
        String title = "";
        String password;
        long created;
        List<Long> shares = new ArrayList<>();
        List<RedPacketHandlers.Taken> taken = new ArrayList<>();
        boolean refunded;
        /** The decimal places of the amounts: the coin's decimals shown, 2 for the money (CNY). */
        int scale = 2;
    }

    public static class Data {
        Map<String, Packet> packets = new LinkedHashMap<>();
        long lastId;
    }

    private PwdRedPacketHandlers() {
    }

    static Data data(Store store) {
        if (store.pwdRedPackets == null) {
            store.pwdRedPackets = new Data();
        }
        return store.pwdRedPackets;
    }

    static JsonObject handle(StandInServer.Call call, JsonObject body) {
        Store.User user = call.user();
        for (Packet packet : data(call.store).packets.values()) {
            refundIfExpired(call.store, packet);
        }
        switch (WalletHandlers.str(body, "action")) {
            case "config":
                return ok(config(call.store, user));
            case "send":
                return send(call.store, user, body.getAsJsonObject("order"));
            case "grab":
                return grab(call.store, user, WalletHandlers.str(body, "password"));
            case "open":
                return open(call.store, user, WalletHandlers.str(body, "rpmid"));
            case "records":
                return ok(records(call.store, user));
            case "history":
                return ok(history(call.store, user, body));
            case "detail": {
                Packet packet = data(call.store).packets.get(WalletHandlers.str(body, "rpmid"));
                return packet == null ? error(3308, "No such red packet") : ok(info(call.store, packet, user.id, false));
            }
            default:
                return error(400, "Unknown request");
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.add("data", data);
        return json;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    private static String coins(Packet packet, long units) {
        return BigDecimal.valueOf(units, packet.scale).toPlainString();
    }

    /** The decimals of a coin's amounts: its decimals shown, 2 for the money (its row has none). */
    private static int scale(String coin) {
        String[] row = WalletHandlers.coinOrMoney(coin);
        return row.length > 3 ? Integer.parseInt(row[3]) : 2;
    }

    private static JsonObject config(Store store, Store.User user) {
        JsonObject json = new JsonObject();
        JsonArray types = new JsonArray();
        types.add(TYPE_NORMAL);
        types.add(TYPE_LUCKY);
        json.add("types", types);
        JsonArray scopes = new JsonArray();
        scopes.add(0);
        scopes.add(1);
        json.add("scopes", scopes);
        JsonArray coins = new JsonArray();
        for (Map.Entry<String, String> balance : WalletHandlers.wallet(store, user.id).balances.entrySet()) {
            JsonObject coin = new JsonObject();
            coin.addProperty("symbol", balance.getKey());
            coin.addProperty("name", balance.getKey());
            coin.addProperty("balance", balance.getValue());
            coin.addProperty("usdRate", new BigDecimal(WalletHandlers.coinOrMoney(balance.getKey())[1]));
            coin.addProperty("limit", BigDecimal.ONE.movePointLeft(scale(balance.getKey())).toPlainString());
            coins.add(coin);
        }
        json.add("coins", coins);
        JsonObject limits = new JsonObject();
        limits.addProperty("countLimit", "100");
        limits.addProperty("groupLimit", "1000");
        limits.addProperty("signalLimit", "200");
        limits.addProperty("dayLimit", "3000");
        json.add("limits", limits);
        json.addProperty("accountHash", Integer.toString(user.id));
        return json;
    }

    private static JsonObject send(Store store, Store.User user, JsonObject order) {
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, user.id);
        WalletHandlers.Data keys = WalletHandlers.data(store);
        JsonObject password = new JsonObject();
        password.addProperty("pwd", WalletHandlers.str(order, "password"));
        password.addProperty("pubkeyid", keys.lastKeyId);
        if (!WalletHandlers.passwordMatches(store, wallet, password)) {
            return error(100006, "Wrong pay password");
        }
        String coin = WalletHandlers.str(order, "symbol");
        int scale = scale(coin);
        long amount = new BigDecimal(order.get("amount").getAsString()).movePointRight(scale).setScale(0, RoundingMode.DOWN).longValue();
        int count = Math.max(1, order.get("count").getAsInt());
        if (amount < count) {
            return error(1700, "The amount is too small for the shares");
        }
        BigDecimal balance = WalletHandlers.balance(wallet, coin);
        if (balance.compareTo(BigDecimal.valueOf(amount, scale)) < 0) {
            return error(190003, "Balance too low");
        }
        wallet.balances.put(coin, balance.subtract(BigDecimal.valueOf(amount, scale)).toPlainString());
        Data data = data(store);
        Packet packet = new Packet();
        packet.id = Long.toString(++data.lastId);
        packet.senderId = user.id;
        packet.type = order.get("type").getAsInt();
        packet.scope = order.get("scope").getAsInt();
        packet.coin = coin;
        packet.amount = amount;
        packet.scale = scale;
        packet.count = count;
        packet.title = WalletHandlers.str(order, "title");
        packet.created = StandInServer.now();
        packet.shares = RedPacketHandlers.split(amount, count, packet.type == TYPE_LUCKY);
        packet.password = newPassword(data);
        data.packets.put(packet.id, packet);
        return ok(info(store, packet, user.id, false));
    }

    /** Eight digits no packet still open has. */
    private static String newPassword(Data data) {
        while (true) {
            String password = String.format("%08d", StandInServer.random.nextInt(100_000_000));
            if (find(data, password) == null) {
                return password;
            }
        }
    }

    private static Packet find(Data data, String password) {
        for (Packet packet : data.packets.values()) {
            if (!packet.refunded && !packet.shares.isEmpty() && packet.password.equals(password)) {
                return packet;
            }
        }
        return null;
    }

    private static RedPacketHandlers.Taken takenBy(Packet packet, int userId) {
        for (RedPacketHandlers.Taken t : packet.taken) {
            if (t.userId == userId) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject grab(Store store, Store.User user, String password) {
        Packet packet = find(data(store), password);
        if (packet == null) {
            return error(3308, "No red packet has this password");
        }
        JsonObject info = info(store, packet, user.id, false);
        if (takenBy(packet, user.id) != null) {
            info.addProperty("robed", 1);
        }
        return ok(info);
    }

    private static JsonObject open(Store store, Store.User user, String id) {
        Packet packet = data(store).packets.get(id);
        if (packet == null) {
            return error(3308, "No such red packet");
        }
        if (takenBy(packet, user.id) == null) {
            if (packet.shares.isEmpty()) {
                return error(1714, "All shares are taken");
            }
            RedPacketHandlers.Taken taken = new RedPacketHandlers.Taken();
            taken.userId = user.id;
            taken.amount = packet.shares.remove(0);
            taken.time = StandInServer.now();
            packet.taken.add(taken);
            WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, user.id);
            wallet.balances.put(packet.coin, WalletHandlers.balance(wallet, packet.coin).add(BigDecimal.valueOf(taken.amount, packet.scale)).toPlainString());
        }
        return ok(info(store, packet, user.id, false));
    }

    /** A packet left after a day goes back to its sender: the shares not taken. */
    private static void refundIfExpired(Store store, Packet packet) {
        if (packet.refunded || StandInServer.now() - packet.created < RedPacketHandlers.EXPIRE_SECONDS) {
            return;
        }
        long left = 0;
        for (long share : packet.shares) {
            left += share;
        }
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, packet.senderId);
        wallet.balances.put(packet.coin, WalletHandlers.balance(wallet, packet.coin).add(BigDecimal.valueOf(left, packet.scale)).toPlainString());
        packet.shares.clear();
        packet.refunded = true;
    }

    private static String nameOf(Store store, int userId) {
        Store.User u = store.users.get(userId);
        return u == null ? "" : (u.firstName + " " + u.lastName).trim();
    }

    /**
     * The packet as the user sees it: amount is the user's share (in a list of sent packets, the
     * total); robed is 1 once all are taken (the grab answer sets it too when the user took one, so the
     * app opens the detail at once); only its sender sees its password.
     */
    private static JsonObject info(Store store, Packet packet, int userId, boolean sentList) {
        JsonObject json = new JsonObject();
        RedPacketHandlers.Taken own = takenBy(packet, userId);
        boolean allTaken = packet.taken.size() == packet.count;
        json.addProperty("rpmid", packet.id);
        json.addProperty("uid", packet.senderId);
        json.addProperty("name", nameOf(store, packet.senderId));
        json.addProperty("rpm_type", packet.type);
        json.addProperty("message", packet.title);
        json.addProperty("coin_type", packet.coin);
        json.addProperty("amount", coins(packet, sentList ? packet.amount : own != null ? own.amount : 0));
        json.addProperty("totalAmount", coins(packet, packet.amount));
        json.addProperty("totalnum", packet.count);
        json.addProperty("remainnum", packet.count - packet.taken.size());
        json.addProperty("time", sentList || own == null ? packet.created : own.time);
        long best = -1;
        long last = packet.created;
        JsonArray records = new JsonArray();
        for (RedPacketHandlers.Taken t : packet.taken) {
            best = Math.max(best, t.amount);
            last = Math.max(last, t.time);
        }
        for (RedPacketHandlers.Taken t : packet.taken) {
            JsonObject record = new JsonObject();
            record.addProperty("uid", t.userId);
            record.addProperty("name", nameOf(store, t.userId));
            record.addProperty("date", t.time);
            record.addProperty("number", coins(packet, t.amount));
            record.addProperty("bestluck", packet.type == TYPE_LUCKY && allTaken && t.amount == best ? 1 : 0);
            records.add(record);
        }
        json.addProperty("totalTime", allTaken ? last - packet.created : 0);
        json.addProperty("robed", allTaken ? 1 : 0);
        json.addProperty("expire", packet.refunded ? 1 : 0);
        if (packet.senderId == userId) {
            json.addProperty("tokenstring", packet.password);
        }
        json.addProperty("expireTime", packet.created + RedPacketHandlers.EXPIRE_SECONDS);
        json.add("toUids", records);
        return json;
    }

    private static JsonObject records(Store store, Store.User user) {
        JsonObject json = new JsonObject();
        JsonArray sent = new JsonArray();
        JsonArray recv = new JsonArray();
        List<Packet> packets = new ArrayList<>(data(store).packets.values());
        for (int i = packets.size() - 1; i >= 0; i--) {
            Packet packet = packets.get(i);
            if (packet.senderId == user.id && sent.size() < PAGE) {
                sent.add(info(store, packet, user.id, true));
            }
            if (takenBy(packet, user.id) != null && recv.size() < PAGE) {
                recv.add(info(store, packet, user.id, false));
            }
        }
        json.add("sent", sent);
        json.add("recv", recv);
        JsonArray types = new JsonArray();
        types.add(TYPE_NORMAL);
        types.add(TYPE_LUCKY);
        json.add("types", types);
        return json;
    }

    private static int yearOf(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time * 1000);
        return calendar.get(Calendar.YEAR);
    }

    /** A page of the year's sent or received packets, newest first, with the year's totals (the amount in USD). */
    private static JsonObject history(Store store, Store.User user, JsonObject body) {
        boolean sent = "sent".equals(WalletHandlers.str(body, "type"));
        int year = Integer.parseInt(WalletHandlers.str(body, "year"));
        int offset = body.get("offset").getAsInt();
        List<Packet> packets = new ArrayList<>(data(store).packets.values());
        JsonArray page = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        int best = 0;
        for (int i = packets.size() - 1; i >= 0; i--) {
            Packet packet = packets.get(i);
            RedPacketHandlers.Taken own = takenBy(packet, user.id);
            long time = sent ? packet.created : own != null ? own.time : 0;
            if ((sent ? packet.senderId != user.id : own == null) || yearOf(time) != year) {
                continue;
            }
            JsonObject item = info(store, packet, user.id, sent);
            total = total.add(new BigDecimal(item.get("amount").getAsString()).multiply(new BigDecimal(WalletHandlers.coinOrMoney(packet.coin)[1])));
            if (!sent) {
                for (JsonElement r : item.getAsJsonArray("toUids")) {
                    JsonObject record = r.getAsJsonObject();
                    if (record.get("uid").getAsInt() == user.id && record.get("bestluck").getAsInt() == 1) {
                        best++;
                    }
                }
            }
            if (count >= offset && page.size() < PAGE) {
                page.add(item);
            }
            count++;
        }
        JsonObject json = new JsonObject();
        json.add("data", page);
        json.addProperty("totalAmount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        json.addProperty("totalCount", count);
        json.addProperty("bestluckCount", best);
        return json;
    }
}
