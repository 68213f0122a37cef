/*
 * Keeps a per-user wallet in the store: a balance in cents, bound payment methods, day counters
 * that reset when the UTC day changes, and an order list numbered by a rising trade id. Requests
 * are routed by numeric head (head) or by header number (header), and replies are built by
 * result/refused or by ok/fail. withdraw, bind and payUser check the pay password before anything
 * else. Each handler then checks its limits, the day's count and the balance before it moves money
 * and appends orders, which orders, monthSums and orderDetail read back. Guaranteed trades and
 * merchant orders change the WalletHandlers coin balances, kept as decimal strings: offerTrade
 * takes the starter's coins and sends the trade as JSON in a chat message, and payTrade and
 * cancelTrade rewrite that message's status through tradeChanged.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlSchema;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the wallet home's backend (the red packet screens' wallet, in the TL_inputPayment
 * and HeaderData tunnels WalletHandlers routes here): each user's money in cents, the payment
 * methods bound to it (an Alipay account, a bank card), top-ups and withdrawals within the limits
 * below, paying a user by their receive-money code, and the list of orders with each one's detail
 * and each month's sums. Also the chat transfers' config, guaranteed trades (made by the operator
 * in the state file: trades) and merchant orders (likewise: merchantOrders).
 *
 * <p>A top-up is settled at once (no outside payment page is rebuilt); its reply still carries the
 * page the app opens. A wrong pay password is refused with the tries made (code 17; frozen, code 27,
 * after five).
 */
public final class WalletHomeHandlers {

    /** Limits in cents; counts per day. */
    static final long RECHARGE_MIN = 100;
    static final long RECHARGE_MAX = 500000;
    static final int RECHARGE_DAILY = 10;
    static final long WITHDRAW_MIN = 100;
    static final long WITHDRAW_MAX = 5000000;
    static final int WITHDRAW_DAILY = 3;
    static final long PAY_MIN = 1;
    static final long PAY_MAX = 500000;
    static final long[] FIXED_RECHARGES = {1000, 5000, 10000};
    private static final int FREEZE_MINUTES = 30;

    /** Kinds of order (the bits the app reads, WalletUtils.ACTION_*). */
    static final long WITHDRAW = 16L;
    static final long PAY = 128L;
    static final long TRANSFER_OUT = 256L;
    static final long TRANSFER_IN = 512L;
    static final long REFUND = 2048L;
    static final long RECHARGE = 68719476736L;
    static final long RECEIVE = 4398046511104L;

    /** Seeded banks: code, name, colour. */
    static final String[][] BANKS = {
            {"BOC", "Bank of China", "C8102E"},
            {"CCB", "China Construction Bank", "0066B3"},
            {"ICBC", "Industrial and Commercial Bank", "C7000B"},
            {"ABC", "Agricultural Bank", "00855F"},
    };

    public static class Data {
        public Map<Integer, Account> accounts = new TreeMap<>();
        public List<Order> orders = new ArrayList<>();
        public long lastTradeId;
        public long lastMethodId;
        /** Guaranteed trades by trade id (the operator makes them in the state file). */
        public Map<String, Trade> trades = new LinkedHashMap<>();
        /** Merchant orders by order id (the operator makes them in the state file). */
        public Map<String, MerchantOrder> merchantOrders = new LinkedHashMap<>();
    }

    public static class Account {
        public long money;
        public List<Method> methods = new ArrayList<>();
        /** The day (UTC, yyyyMMdd) the counts are of. */
        public String day = "";
        public int recharges;
        public int withdrawals;
    }

    /** A bound payment method: type 1 Alipay, 2 bank card. */
    public static class Method {
        public long id;
        public int type;
        public String name = "";
        public String number = "";
        public String code = "";
        public String holder = "";
        public String mobile = "";
    }

    public static class Order {
        public long tradeId;
        public String orderNumber = "";
        public int userId;
        public long counterParty;
        public long action;
        public int status = 1;
        /** Cents. */
        public long money;
        public long time;
        public String extra = "";
    }

    /**
     * A guaranteed trade between two users: the starter (from) paid fromAmount of fromSymbol into
     * the trade; the receiver (to) pays toAmount of toSymbol and gets the starter's coins. Status 0
     * waits for the receiver, 1 done, 2 cancelled.
     */
    public static class Trade {
        public String transId = "";
        public int msgId;
        public int from;
        public int to;
        public String fromSymbol = "";
        public String fromAmount = "0";
        public String toSymbol = "";
        public String toAmount = "0";
        public int status;
        public long created;
        public long operated;
    }

    /** An order of a merchant (a mini program) that a user pays from the coin wallet: status 0 unpaid, 1 paid, 2 cancelled. */
    public static class MerchantOrder {
        public String orderId = "";
        public String appName = "";
        public String title = "";
        public String amount = "0";
        public String currency = "USDT";
        public String redirectUrl = "";
        public int status;
        public int payer;
    }

    /** The bank icon request (TlSchema.BankIconTag, whose id the app keeps in an instance field). */
    static class BankIconRequest extends TlObject {
        public static final int constructor = 1386761261;
        String bankcode = "";
    }

    private WalletHomeHandlers() {
    }

    static void register(StandInServer server) {
        server.on(BankIconRequest.class, (in, r) -> r.bankcode = in.readString(true), (call, r) -> bankIcon(r.bankcode));
        server.writer(TlSchema.BankIcon.class, (SerializedStream out, TlSchema.BankIcon icon) -> {
            out.writeInt32(TlSchema.BankIcon.Companion.getConstructorId());
            out.writeInt32(0);
            out.writeString(icon.getBankcode());
            out.writeString(icon.getRgb());
            out.writeInt32(icon.getIconLen());
            out.writeBytes(icon.getIconStream());
        });
        // a guaranteed trade the operator put in the state file (by its id, not yet offered: no time) goes into its chat
        for (Map.Entry<String, Trade> e : new ArrayList<>(data(server.store()).trades.entrySet())) {
            if (e.getValue().created == 0) {
                e.getValue().transId = e.getKey();
                offerTrade(server, e.getValue());
            }
        }
    }

    public static Data data(Store store) {
        if (store.walletHome == null) {
            store.walletHome = new Data();
        }
        return store.walletHome;
    }

    public static Account account(Store store, int userId) {
        Account account = data(store).accounts.computeIfAbsent(userId, id -> new Account());
        String today = day(System.currentTimeMillis());
        if (!today.equals(account.day)) {
            account.day = today;
            account.recharges = 0;
            account.withdrawals = 0;
        }
        return account;
    }

    /** The TL_inputPayment heads of the wallet home; null for a head that is not one of them. */
    static JsonObject head(StandInServer.Call call, long head, JsonObject body) {
        int user = call.user().id;
        Store store = call.store;
        if (head == 2855361163L) {
            return result(userState(store, user));
        } else if (head == 3116000524L) {
            return result(methods(account(store, user)));
        } else if (head == 3821257512L) {
            return result(rechargeChannels(call.server.http().baseUrl()));
        } else if (head == 3992975556L) {
            return result(WalletHandlers.str(body, "action").equals(String.valueOf(WITHDRAW)) ? withdrawLimits(store, user) : rechargeLimits(store, user));
        } else if (head == 14902525L) {
            return result(systemLimits());
        } else if (head == 2966542353L) {
            return recharge(store, user, body);
        } else if (head == 1731575203L) {
            return withdraw(store, user, body);
        } else if (head == 974328517L) {
            return bind(store, user, body);
        } else if (head == 359555602L) {
            return payUser(store, user, body);
        } else if (head == 950719628L) {
            return result(banks());
        } else if (head == 3401796361L) {
            return result(orders(store, user, body));
        } else if (head == 1248181452L) {
            return result(monthSums(store, user, body));
        } else if (head == 1660474302L) {
            return orderDetail(store, user, body);
        }
        return null;
    }

    /** The HeaderData headers of the chat transfers, trades and merchant orders; null for another header. */
    static JsonObject header(StandInServer.Call call, int header, JsonObject body) {
        int user = call.user().id;
        Store store = call.store;
        switch (header) {
            case 25:
                return transferConfig(store, user);
            case 35:
                return tradeConfig(store, user);
            case 36:
                return payTrade(call.server, store, user, body);
            case 37:
                return cancelTrade(call.server, store, user, body);
            case 38:
                return checkTrade(store, user, body);
            case 20001:
                return merchantOrder(store, body);
            case 20002:
                return payMerchantOrder(store, user, body);
            case 20003:
                return cancelMerchantOrder(store, body);
            default:
                return null;
        }
    }

    // ---- replies ----

    private static JsonObject result(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("code", 0);
        reply.addProperty("message", "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject refused(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * The pay password of the body (under the name the request gives it) checked; null when it is
     * right, else the refusal: code 17 with the tries made, code 27 and the freeze once five were
     * wrong.
     */
    private static JsonObject checkPassword(Store store, int userId, JsonObject body, String field) {
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, userId);
        JsonObject password = body;
        if (!field.equals("payPassword")) {
            password = body.deepCopy();
            password.add("payPassword", body.get(field));
        }
        if (WalletHandlers.passwordMatches(store, wallet, password)) {
            wallet.wrongPasswords = 0;
            return null;
        }
        wallet.wrongPasswords++;
        boolean frozen = wallet.wrongPasswords >= 5;
        JsonObject reply = refused(frozen ? 27 : 17, "PAY_PASSWORD_WRONG");
        JsonObject data = new JsonObject();
        data.addProperty("resultCode", frozen ? 27 : 17);
        data.addProperty("errnoForIm", 0);
        data.addProperty("errortimes", wallet.wrongPasswords);
        data.addProperty("freezeTime", frozen ? FREEZE_MINUTES : 0);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject userState(Store store, int userId) {
        JsonObject state = new JsonObject();
        state.addProperty("userId", userId);
        state.addProperty("money", yuan(account(store, userId).money));
        state.addProperty("status", 0);
        state.addProperty("type", 0);
        state.addProperty("payPassword", WalletHandlers.hasPassword(WalletHandlers.wallet(store, userId)) ? "1" : "0");
        state.addProperty("createTime", "");
        state.addProperty("updateTime", "");
        state.addProperty("limitTime", "");
        return state;
    }

    private static JsonArray methods(Account account) {
        JsonArray list = new JsonArray();
        for (Method m : account.methods) {
            JsonObject item = new JsonObject();
            item.addProperty("id", m.id);
            item.addProperty("type", m.type);
            item.addProperty("name", m.name);
            item.addProperty("number", m.number);
            item.addProperty("code", m.code);
            list.add(item);
        }
        return list;
    }

    /**
     * Two channels: a card top-up of any amount within the limits, and one of fixed amounts; each
     * box's picture a plain square of its own colour on the HTTP side (paler while unavailable).
     */
    private static JsonObject rechargeChannels(String base) {
        JsonArray channels = new JsonArray();
        channels.add(channel(1, "card", 1, base));
        channels.add(channel(2, "fixed", 2, base));
        JsonObject info = new JsonObject();
        info.add("channels", channels);
        info.addProperty("notice", "");
        info.addProperty("faqUrl", "");
        return info;
    }

    private static JsonObject channel(int id, String code, int mode, String base) {
        JsonObject channel = new JsonObject();
        channel.addProperty("channelId", id);
        channel.addProperty("channelCode", code);
        channel.addProperty("logoUrl", base + "/wallet/control/" + code + ".png");
        channel.addProperty("unLogoUrl", base + "/wallet/control/" + code + "_day.png");
        channel.addProperty("mode", mode);
        channel.addProperty("customMoneyMin", String.valueOf(RECHARGE_MIN));
        channel.addProperty("customMoneyMax", String.valueOf(RECHARGE_MAX));
        JsonArray fixed = new JsonArray();
        for (long amount : FIXED_RECHARGES) {
            fixed.add(String.valueOf(amount));
        }
        channel.add("fixedMoney", fixed);
        channel.addProperty("status", 1);
        return channel;
    }

    private static JsonObject rechargeLimits(Store store, int userId) {
        JsonObject limits = new JsonObject();
        limits.addProperty("rechargeSingleFee", 0.0);
        limits.addProperty("rechargeSingleMin", RECHARGE_MIN);
        limits.addProperty("rechargeSingleMax", RECHARGE_MAX);
        limits.addProperty("ysfRechargeSingleMin", RECHARGE_MIN);
        limits.addProperty("ysfRechargeSingleMax", RECHARGE_MAX);
        limits.addProperty("rechargeDailyCount", account(store, userId).recharges);
        limits.addProperty("rechargeDailyCountMax", RECHARGE_DAILY);
        return limits;
    }

    private static JsonObject withdrawLimits(Store store, int userId) {
        Account account = account(store, userId);
        JsonObject limits = new JsonObject();
        limits.addProperty("money", account.money);
        limits.addProperty("payPassword", WalletHandlers.hasPassword(WalletHandlers.wallet(store, userId)) ? "1" : "0");
        limits.addProperty("userStatus", 0);
        limits.addProperty("withdrawDailyCount", account.withdrawals);
        limits.addProperty("withdrawDailyCountMax", WITHDRAW_DAILY);
        limits.addProperty("withdrawSingleFee", 0.0);
        limits.addProperty("withdrawSingleMax", WITHDRAW_MAX);
        limits.addProperty("withdrawSingleMin", WITHDRAW_MIN);
        limits.add("withdrawList", methods(account));
        limits.addProperty("userType", 0);
        return limits;
    }

    private static JsonObject systemLimits() {
        JsonObject limits = new JsonObject();
        limits.addProperty("rechargeSingleMin", RECHARGE_MIN);
        limits.addProperty("rechargeSingleMax", RECHARGE_MAX);
        limits.addProperty("withdrawSingleMin", WITHDRAW_MIN);
        limits.addProperty("withdrawSingleMax", WITHDRAW_MAX);
        limits.addProperty("withdrawDailyCountMax", WITHDRAW_DAILY);
        limits.addProperty("c2bSingleMoneyMin", PAY_MIN * 100);
        limits.addProperty("c2bSingleMoneyMax", PAY_MAX);
        return limits;
    }

    /** A top-up on a channel within its limits and the day's count; settled at once. */
    private static JsonObject recharge(Store store, int userId, JsonObject body) {
        Account account = account(store, userId);
        long money = cents(WalletHandlers.str(body, "money"));
        int channel = body.has("channelId") ? body.get("channelId").getAsInt() : 0;
        boolean allowed = channel == 1 ? money >= RECHARGE_MIN && money <= RECHARGE_MAX
                : channel == 2 && java.util.Arrays.stream(FIXED_RECHARGES).anyMatch(a -> a == money);
        if (!allowed) {
            return refused(16, "AMOUNT_OUT_OF_RANGE");
        }
        if (account.recharges >= RECHARGE_DAILY) {
            return refused(18, "DAILY_COUNT_REACHED");
        }
        account.recharges++;
        account.money += money;
        Order order = addOrder(store, userId, 0, RECHARGE, money, "");
        JsonObject data = new JsonObject();
        data.addProperty("uri", "http://127.0.0.1/wallet/recharge/" + order.orderNumber);
        data.addProperty("timeBegin", "");
        data.addProperty("timeEnd", "");
        return result(data);
    }

    /** A withdrawal to a bound method within the limits, the day's count and the balance, with the pay password. */
    private static JsonObject withdraw(Store store, int userId, JsonObject body) {
        JsonObject wrong = checkPassword(store, userId, body, "payPassword");
        if (wrong != null) {
            return wrong;
        }
        Account account = account(store, userId);
        long money = body.has("money") ? body.get("money").getAsLong() : 0;
        long methodId = body.has("withdrawMethodId") ? body.get("withdrawMethodId").getAsLong() : 0;
        Method method = null;
        for (Method m : account.methods) {
            if (m.id == methodId) {
                method = m;
            }
        }
        if (method == null) {
            return refused(21, "METHOD_NOT_BOUND");
        }
        if (money < WITHDRAW_MIN || money > WITHDRAW_MAX) {
            return refused(16, "AMOUNT_OUT_OF_RANGE");
        }
        if (account.withdrawals >= WITHDRAW_DAILY) {
            return refused(18, "DAILY_COUNT_REACHED");
        }
        if (money > account.money) {
            return refused(8, "BALANCE_NOT_ENOUGH");
        }
        account.withdrawals++;
        account.money -= money;
        addOrder(store, userId, 0, WITHDRAW, money, method.name + " " + method.number);
        return result(new JsonObject());
    }

    /** Binds an Alipay account (clientflag 1) or a bank card (2) with the pay password; it takes the place of one of its type. */
    private static JsonObject bind(Store store, int userId, JsonObject body) {
        JsonObject wrong = checkPassword(store, userId, body, "paypwd");
        if (wrong != null) {
            return wrong;
        }
        int type = body.has("clientflag") ? body.get("clientflag").getAsInt() : 0;
        String account = WalletHandlers.str(body, "aliPayAccount");
        if ((type != 1 && type != 2) || account.isEmpty()) {
            return refused(22, "ACCOUNT_INVALID");
        }
        Method method = new Method();
        method.type = type;
        method.holder = WalletHandlers.str(body, "aliPayName");
        method.number = account;
        method.mobile = WalletHandlers.str(body, "aliPayMobile");
        if (type == 2) {
            method.code = WalletHandlers.str(body, "bankName");
            String[] bank = bank(method.code);
            if (bank == null) {
                return refused(23, "BANK_INVALID");
            }
            method.name = bank[1];
        } else {
            method.name = method.holder;
        }
        Account owner = account(store, userId);
        owner.methods.removeIf(m -> m.type == type);
        method.id = ++data(store).lastMethodId;
        owner.methods.add(method);
        JsonObject done = new JsonObject();
        done.addProperty("resultCode", 0);
        done.addProperty("errnoForIm", 0);
        done.addProperty("errortimes", 0);
        done.addProperty("freezeTime", 0);
        return result(done);
    }

    /** Pays the user of a receive-money code an amount (cents) with a remark, from the payer's money. */
    private static JsonObject payUser(Store store, int userId, JsonObject body) {
        JsonObject wrong = checkPassword(store, userId, body, "payPassword");
        if (wrong != null) {
            return wrong;
        }
        int to = body.has("to") ? body.get("to").getAsInt() : 0;
        long money = body.has("money") ? body.get("money").getAsLong() : 0;
        if (to == userId || !store.users.containsKey(to)) {
            return refused(6, "USER_INVALID");
        }
        if (money < PAY_MIN * 100 || money > PAY_MAX) {
            return refused(16, "AMOUNT_OUT_OF_RANGE");
        }
        Account payer = account(store, userId);
        if (money > payer.money) {
            return refused(8, "BALANCE_NOT_ENOUGH");
        }
        payer.money -= money;
        account(store, to).money += money;
        String remark = WalletHandlers.str(body, "remark");
        addOrder(store, userId, to, PAY, money, remark);
        addOrder(store, to, userId, RECEIVE, money, remark);
        return result(new JsonObject());
    }

    /** The banks a card can be bound at, by code (the app sorts them by name). */
    private static JsonObject banks() {
        JsonObject map = new JsonObject();
        for (int i = 0; i < BANKS.length; i++) {
            JsonObject bank = new JsonObject();
            bank.addProperty("BankCode", BANKS[i][0]);
            bank.addProperty("CreatedAt", "");
            bank.addProperty("ID", i + 1);
            bank.addProperty("Name", BANKS[i][1]);
            map.add(BANKS[i][0], bank);
        }
        return map;
    }

    private static String[] bank(String code) {
        for (String[] b : BANKS) {
            if (b[0].equalsIgnoreCase(code)) {
                return b;
            }
        }
        return null;
    }

    /** A bank's colour and a plain square of it as its icon; an unknown code gets white and no icon. */
    private static TlObject bankIcon(String code) {
        TlSchema.BankIcon icon = new TlSchema.BankIcon();
        icon.setBankcode(code);
        String[] bank = bank(code);
        icon.setRgb(bank == null ? "FFFFFF" : bank[2]);
        byte[] png = new byte[0];
        if (bank != null) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 48, 48);
            g.setColor(new Color(Integer.parseInt(bank[2], 16)));
            g.fillRect(8, 8, 32, 32);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            png = out.toByteArray();
        }
        icon.setIconLen(png.length);
        icon.setIconStream(png);
        return icon;
    }

    // ---- orders ----

    private static Order addOrder(Store store, int userId, long counterParty, long action, long money, String extra) {
        Data data = data(store);
        Order order = new Order();
        order.tradeId = ++data.lastTradeId;
        order.orderNumber = String.format(Locale.US, "W%s%06d", day(System.currentTimeMillis()), order.tradeId);
        order.userId = userId;
        order.counterParty = counterParty;
        order.action = action;
        order.money = money;
        order.time = System.currentTimeMillis();
        order.extra = extra;
        data.orders.add(order);
        return order;
    }

    /** Records a chat transfer's move of coins in both users' order lists (its amount as the money). */
    static void transferOrders(Store store, int from, int to, String amount, String coin, boolean received) {
        long money = new BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.DOWN).longValue();
        if (received) {
            addOrder(store, to, from, TRANSFER_IN, money, coin);
        } else {
            addOrder(store, from, to, TRANSFER_OUT, money, coin);
        }
    }

    /** A chat transfer sent back: a refund of its own to the sender (money in) at the return's time; the send stays money out. */
    static void transferReturned(Store store, int from, int to, String amount, String coin) {
        long money = new BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.DOWN).longValue();
        addOrder(store, from, to, REFUND, money, coin);
    }

    private static boolean isKind(long action, int filter) {
        switch (filter) {
            case 1:
                return action == TRANSFER_OUT || action == TRANSFER_IN;
            case 3:
                return action == REFUND;
            case 4:
                return action == RECHARGE;
            case 5:
                return action == WITHDRAW;
            case 6:
                return action == PAY;
            case 7:
                return action == RECEIVE;
            case 0:
                return true;
            default:
                return false;
        }
    }

    private static boolean isIncome(long action) {
        return action == RECHARGE || action == RECEIVE || action == TRANSFER_IN || action == REFUND;
    }

    /**
     * A page of the user's orders, newest first: of a kind (filter), from the first of a month
     * (startDate yyyyMMdd) up to a day (month yyyyMMdd, not included), older than tradeIdEnd when
     * it is given.
     */
    private static JsonArray orders(Store store, int userId, JsonObject body) {
        String from = WalletHandlers.str(body, "startDate");
        String until = WalletHandlers.str(body, "month");
        long before = body.has("tradeIdEnd") ? body.get("tradeIdEnd").getAsLong() : 0;
        int filter = body.has("filter") ? body.get("filter").getAsInt() : 0;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
        List<Order> all = data(store).orders;
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && list.size() < limit; i--) {
            Order o = all.get(i);
            String day = day(o.time);
            if (o.userId != userId || !isKind(o.action, filter) || (before != 0 && o.tradeId >= before)
                    || (!from.isEmpty() && day.compareTo(from) < 0) || (!until.isEmpty() && day.compareTo(until) >= 0)) {
                continue;
            }
            list.add(orderJson(o));
        }
        return list;
    }

    private static JsonObject orderJson(Order o) {
        JsonObject item = new JsonObject();
        item.addProperty("orderNumber", o.orderNumber);
        item.addProperty("tradeId", o.tradeId);
        item.addProperty("userId", o.userId);
        item.addProperty("counterParty", o.counterParty);
        item.addProperty("action", o.action);
        item.addProperty("status", o.status);
        item.addProperty("money", yuan(o.money));
        item.addProperty("time", time(o.time));
        item.addProperty("finishTime", time(o.time));
        item.addProperty("timestamp", o.time);
        item.addProperty("finishTimeStamp", o.time);
        item.addProperty("extra", o.extra);
        return item;
    }

    /** The money that came in and went out in a month (year, month) of the user's orders of a kind. */
    private static JsonObject monthSums(Store store, int userId, JsonObject body) {
        int year = body.has("year") ? body.get("year").getAsInt() : 0;
        int month = body.has("month") ? body.get("month").getAsInt() : 0;
        int kind = body.has("orderType") ? body.get("orderType").getAsInt() : body.has("type") ? body.get("type").getAsInt() : 0;
        String prefix = String.format(Locale.US, "%04d%02d", year, month);
        long in = 0;
        long out = 0;
        for (Order o : data(store).orders) {
            if (o.userId == userId && isKind(o.action, kind) && day(o.time).startsWith(prefix)) {
                if (isIncome(o.action)) {
                    in += o.money;
                } else {
                    out += o.money;
                }
            }
        }
        JsonObject sums = new JsonObject();
        sums.addProperty("in", yuan(in));
        sums.addProperty("out", yuan(out));
        return sums;
    }

    private static JsonObject orderDetail(Store store, int userId, JsonObject body) {
        long tradeId = body.has("tradeId") ? body.get("tradeId").getAsLong() : 0;
        for (Order o : data(store).orders) {
            if (o.tradeId == tradeId && o.userId == userId) {
                JsonObject detail = orderJson(o);
                detail.add("receives", new JsonArray());
                return result(detail);
            }
        }
        return refused(24, "ORDER_NOT_FOUND");
    }

    // ---- chat transfers, guaranteed trades, merchant orders (HeaderData: status / code 0 is done) ----

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("e", 0);
        reply.addProperty("status", 0);
        reply.addProperty("message", "");
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("e", code);
        reply.addProperty("status", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** The coins a chat transfer may send, with the user's balance and the limits; the pay password's state. */
    private static JsonObject transferConfig(Store store, int userId) {
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, userId);
        JsonArray coins = new JsonArray();
        for (String[] c : WalletHandlers.COINS) {
            JsonObject coin = new JsonObject();
            coin.addProperty("COIN_TYPE", c[0]);
            coin.addProperty("PIC_URL", "");
            JsonObject buy = new JsonObject();
            buy.addProperty("BUY_SUPPORT", 0);
            buy.addProperty("BUY_TYPE", 0);
            buy.add("SUPPORT_CURRENCY", new JsonArray());
            buy.add("COIN_PRICE", new JsonArray());
            coin.add("BUY_COINS", buy);
            coin.addProperty("TRANSFER_MIN", "0.01");
            coin.addProperty("TRANSFER_MAX", "10000");
            coin.addProperty("PRECISION", c[3]);
            coin.addProperty("BALANCE", WalletHandlers.balance(wallet, c[0]).toPlainString());
            coins.add(coin);
        }
        JsonObject reply = ok();
        reply.addProperty("token", Long.toHexString(StandInServer.random.nextLong()));
        reply.add("data", coins);
        reply.addProperty("pwdSetState", WalletHandlers.hasPassword(wallet) ? 1 : 0);
        return reply;
    }

    private static JsonObject tradeConfig(Store store, int userId) {
        JsonArray coins = new JsonArray();
        for (String[] c : WalletHandlers.COINS) {
            JsonObject coin = new JsonObject();
            coin.addProperty("coin_type", c[0]);
            coin.addProperty("pic_url", "");
            coins.add(coin);
        }
        JsonObject reply = ok();
        reply.add("data", coins);
        reply.addProperty("pwdSetState", WalletHandlers.hasPassword(WalletHandlers.wallet(store, userId)) ? 1 : 0);
        reply.addProperty("trans_expire", "24");
        return reply;
    }

    /**
     * A guaranteed trade the starter offers the receiver (as the operator makes one): the starter's
     * coins are taken into it, and it goes to the receiver as a chat message whose payment data is
     * the trade (TradeInfo) that the message's cell opens.
     */
    public static void offerTrade(StandInServer server, Trade trade) {
        Store store = server.store();
        synchronized (store) {
            WalletHandlers.Wallet starter = WalletHandlers.wallet(store, trade.from);
            starter.balances.put(trade.fromSymbol, WalletHandlers.balance(starter, trade.fromSymbol).subtract(new BigDecimal(trade.fromAmount)).toPlainString());
            trade.created = System.currentTimeMillis();
            trade.operated = trade.created;
            data(store).trades.put(trade.transId, trade);
            JsonObject info = new JsonObject();
            info.addProperty("msgId", trade.msgId);
            info.addProperty("transId", trade.transId);
            info.addProperty("from_symbol", trade.fromSymbol);
            info.addProperty("from_amount", trade.fromAmount);
            info.addProperty("from_symbol_icon", "");
            info.addProperty("to_symbol", trade.toSymbol);
            info.addProperty("to_amount", trade.toAmount);
            info.addProperty("to_symbol_icon", "");
            info.addProperty("status", trade.status);
            org.welnovel.tgnet.ApiTypes.PaymentStatus media = new org.welnovel.tgnet.ApiTypes.PaymentStatus();
            media.payment = new org.welnovel.tgnet.TLRPC.Payment();
            media.payment.data = new org.welnovel.tgnet.TLRPC.CaptchaAnswer();
            media.payment.data.data = info.toString();
            org.welnovel.tgnet.TLRPC.InputPeer peer = new org.welnovel.tgnet.TLRPC.InputPeer();
            peer.user_id = trade.to;
            Store.Session session = new Store.Session();
            session.userId = trade.from;
            StandInServer.Call call = new StandInServer.Call(server, session);
            server.push(trade.from, MessageHandlers.send(call, peer, "", media, StandInServer.random.nextLong(), 0, null, 0));
            store.save();
        }
    }

    private static Trade trade(Store store, int userId, JsonObject body) {
        Trade trade = data(store).trades.get(WalletHandlers.str(body, "transId"));
        return trade != null && (trade.from == userId || trade.to == userId) ? trade : null;
    }

    private static JsonObject tradeInfo(Trade t) {
        JsonObject info = new JsonObject();
        info.addProperty("trans_id", t.transId);
        info.addProperty("msg_id", String.valueOf(t.msgId));
        info.addProperty("from_symbol", t.fromSymbol);
        info.addProperty("from_amount", t.fromAmount);
        info.addProperty("from_symbol_icon", "");
        info.addProperty("to_symbol", t.toSymbol);
        info.addProperty("to_amount", t.toAmount);
        info.addProperty("to_symbol_icon", "");
        info.addProperty("status", t.status);
        info.addProperty("seller", t.from);
        info.addProperty("buyer", t.to);
        info.addProperty("create_time", t.created);
        info.addProperty("oper_time", t.operated);
        return info;
    }

    private static JsonObject checkTrade(Store store, int userId, JsonObject body) {
        Trade trade = trade(store, userId, body);
        if (trade == null) {
            return fail(30, "TRADE_NOT_FOUND");
        }
        JsonObject reply = ok();
        reply.addProperty("result", 0);
        reply.add("order_info", tradeInfo(trade));
        return reply;
    }

    /** The receiver pays a waiting trade with the pay password: its coins go to the starter, the starter's to the receiver. */
    private static JsonObject payTrade(StandInServer server, Store store, int userId, JsonObject body) {
        Trade trade = trade(store, userId, body);
        if (trade == null || trade.to != userId) {
            return fail(30, "TRADE_NOT_FOUND");
        }
        if (trade.status != 0) {
            return fail(31, "TRADE_DONE");
        }
        WalletHandlers.Wallet payer = WalletHandlers.wallet(store, userId);
        if (!WalletHandlers.passwordMatches(store, payer, body)) {
            return fail(100010, "Wrong pay password");
        }
        BigDecimal pay = new BigDecimal(trade.toAmount);
        BigDecimal have = WalletHandlers.balance(payer, trade.toSymbol);
        if (have.compareTo(pay) < 0) {
            return fail(100001, "Insufficient balance");
        }
        payer.balances.put(trade.toSymbol, have.subtract(pay).toPlainString());
        WalletHandlers.Wallet starter = WalletHandlers.wallet(store, trade.from);
        starter.balances.put(trade.toSymbol, WalletHandlers.balance(starter, trade.toSymbol).add(pay).toPlainString());
        payer.balances.put(trade.fromSymbol, WalletHandlers.balance(payer, trade.fromSymbol).add(new BigDecimal(trade.fromAmount)).toPlainString());
        trade.status = 1;
        trade.operated = System.currentTimeMillis();
        tradeChanged(server, store, trade);
        JsonObject reply = ok();
        reply.addProperty("order_id", trade.transId);
        reply.addProperty("coin_type", trade.toSymbol);
        reply.addProperty("amount", trade.toAmount);
        reply.addProperty("state", 1);
        reply.addProperty("create_time", trade.created);
        return reply;
    }

    /** The starter cancels a waiting trade: the coins paid into it go back. */
    private static JsonObject cancelTrade(StandInServer server, Store store, int userId, JsonObject body) {
        Trade trade = trade(store, userId, body);
        if (trade == null || trade.from != userId) {
            return fail(30, "TRADE_NOT_FOUND");
        }
        if (trade.status != 0) {
            return fail(31, "TRADE_DONE");
        }
        WalletHandlers.Wallet starter = WalletHandlers.wallet(store, userId);
        starter.balances.put(trade.fromSymbol, WalletHandlers.balance(starter, trade.fromSymbol).add(new BigDecimal(trade.fromAmount)).toPlainString());
        trade.status = 2;
        trade.operated = System.currentTimeMillis();
        tradeChanged(server, store, trade);
        return ok();
    }

    /** The trade's chat message (in the starter's box) takes the trade's status, sent to both users as an edit. */
    private static void tradeChanged(StandInServer server, Store store, Trade trade) {
        for (org.welnovel.tgnet.TLRPC.Message2 message : MessageHandlers.messages(MessageHandlers.box(store, trade.from))) {
            if (message.media instanceof org.welnovel.tgnet.ApiTypes.PaymentStatus && ((org.welnovel.tgnet.ApiTypes.PaymentStatus) message.media).payment != null) {
                org.welnovel.tgnet.TLRPC.CaptchaAnswer data = ((org.welnovel.tgnet.ApiTypes.PaymentStatus) message.media).payment.data;
                JsonObject info = com.google.gson.JsonParser.parseString(data.data).getAsJsonObject();
                if (info.has("from_symbol") && trade.transId.equals(WalletHandlers.str(info, "transId"))) {
                    info.addProperty("status", trade.status);
                    data.data = info.toString();
                    MessageHandlers.editMedia(server, store, trade.from, message.id, message.media);
                }
            }
        }
    }

    private static JsonObject merchantOrder(Store store, JsonObject body) {
        MerchantOrder order = data(store).merchantOrders.get(WalletHandlers.str(body, "orderId"));
        if (order == null) {
            return fail(8006, "ORDER_INVALID");
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.orderId);
        data.addProperty("appName", order.appName);
        data.addProperty("title", order.title);
        data.addProperty("amount", order.amount);
        data.addProperty("currency", order.currency);
        data.add("payTypes", new JsonArray());
        data.addProperty("redirectUrl", order.redirectUrl);
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    /** Pays an unpaid merchant order from the coin wallet with the pay password (sent as token, its key exchange as type). */
    private static JsonObject payMerchantOrder(Store store, int userId, JsonObject body) {
        MerchantOrder order = data(store).merchantOrders.get(WalletHandlers.str(body, "orderId"));
        if (order == null || order.status != 0) {
            return fail(8006, "ORDER_INVALID");
        }
        WalletHandlers.Wallet wallet = WalletHandlers.wallet(store, userId);
        if (!WalletHandlers.hasPassword(wallet)) {
            return fail(8011, "NO_PAY_PASSWORD");
        }
        JsonObject password = new JsonObject();
        password.add("payPassword", body.get("token"));
        password.add("pubkeyid", body.get("type"));
        if (!WalletHandlers.passwordMatches(store, wallet, password)) {
            wallet.wrongPasswords++;
            JsonObject reply = fail(wallet.wrongPasswords >= 5 ? 8010 : 8012, "PAY_PASSWORD_WRONG");
            JsonObject data = new JsonObject();
            data.addProperty("remain", Math.max(0, 5 - wallet.wrongPasswords));
            data.addProperty("freezetime", wallet.wrongPasswords >= 5 ? FREEZE_MINUTES : 0);
            reply.add("data", data);
            return reply;
        }
        wallet.wrongPasswords = 0;
        BigDecimal amount = new BigDecimal(order.amount);
        BigDecimal have = WalletHandlers.balance(wallet, order.currency);
        if (have.compareTo(amount) < 0) {
            return fail(8008, "BALANCE_NOT_ENOUGH");
        }
        wallet.balances.put(order.currency, have.subtract(amount).toPlainString());
        order.status = 1;
        order.payer = userId;
        JsonObject reply = ok();
        reply.addProperty("orderId", order.orderId);
        return reply;
    }

    private static JsonObject cancelMerchantOrder(Store store, JsonObject body) {
        MerchantOrder order = data(store).merchantOrders.get(WalletHandlers.str(body, "orderId"));
        if (order != null && order.status == 0) {
            order.status = 2;
        }
        return ok();
    }

    // ---- money and time ----

    private static long cents(String yuanOrCents) {
        try {
            return new BigDecimal(yuanOrCents).setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double yuan(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).doubleValue();
    }

    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
