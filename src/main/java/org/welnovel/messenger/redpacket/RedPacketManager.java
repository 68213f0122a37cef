/*
 * Handles one account's red-packet work. It wraps JSON payloads into typed requests, sends them
 * through the connection layer, and turns the answers into callbacks or notifications. Each answer
 * handler picks the red-packet update out of the answer and parses it. It refreshes the shared
 * currency and rate caches, then hands the leftover updates to the messages controller on the
 * stage queue. History pages for two types are tracked in paired flag arrays and two page holders,
 * so a new page of a type starts only after handleRedpacketPage or a reset clears that type's
 * flag. The formatting and conversion helpers read the caches that the wallet-config and
 * red-packet handlers fill.
 */
package org.welnovel.messenger.redpacket;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.welnovel.messenger.AccountInstanceHolder;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TLRPC.ChannelKeyResult;
import org.welnovel.tgnet.TLRPC.InputPeer;
import org.welnovel.tgnet.TLRPC.TlPrefixedBase;
import org.welnovel.tgnet.TLRPC.UpdateBase;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ApiTypes.DataResponse;
import org.welnovel.tgnet.ApiTypes.GetRedPacketInfoV2Result;
import org.welnovel.tgnet.ApiTypes.MessageRedPacketInfo;
import org.welnovel.tgnet.ApiTypes.PayloadWithType;
import org.welnovel.tgnet.ApiTypes.PtUpdateRpm;
import org.welnovel.tgnet.ApiTypes.RedPacketMessageRef;
import org.welnovel.tgnet.ApiTypes.SendRedPacketRequest;
import org.welnovel.tgnet.ApiTypes.UpdateGetRpmV2;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.redpacket.jsondata.CurrencyRate;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetail.CheckRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketInfo;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketItem;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketQueryRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketSendData;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketSendRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketUserRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.CurrencyInfo;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.HistoryRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.RedPacketMessage;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.Statistics;

import androidx.annotation.NonNull;

/**
 * Extends AccountInstanceHolder, which provides the accountId used in logs and notifications along
 * with the per-account controllers called below.
 */
public class RedPacketManager extends AccountInstanceHolder {

    public static final String DIGICCY_TYPE = "DIGICCY";
    public static final String CURRENCY_USD = "USD";

    public static final String SYMBOL_BTC = "BTC";
    public static final String SYMBOL_ETH = "ETH";
    public static final String SYMBOL_LTC = "LTC";

    /**
     * Scale used when an amount is empty or a coin has no cached info, in countDecimalPlaces,
     * formatAmountWithCurrency and getDecimalsForSymbol.
     */
    public static final int DEFAULT_DECIMALS = 10;

    public static final int YEAR_2019 = 2019;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;

    public static int TYPE_PRIVATE = 1;
    public static int TYPE_GROUP = 2;
    public static int TYPE_SUPER_GROUP = 3;

    public static int TYPE_FIRST_SHOW = 1;
    public static int TYPE_SECOND_SHOW = 2;
    public static int TYPE_THIRD_SHOW = 3;

    /**
     * Records asked for per history page; an answer shorter than this marks that type's end as
     * reached.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * History for type 1: the first page replaces it and later pages are appended to its records.
     */
    public Statistics pagesPrimary;
    /**
     * History for any type other than 1, kept the same way as pagesPrimary.
     */
    public Statistics pagesSecondary;
    /**
     * One manager per account slot, filled lazily by getInstance, so account numbers must lie in 0
     * to 4.
     */
    private static volatile RedPacketManager[] Instance = new RedPacketManager[5];
    /**
     * Indexed by history type, which must be 0 or 1 given the length of two and the 1 - type in
     * resetType; true while a page of that type is in flight.
     */
    public boolean[] requestingFlags = new boolean[2];
    /**
     * Per type, set once a page comes back empty or with fewer than PAGE_SIZE records.
     */
    public boolean[] endReachedFlags = new boolean[2];
    /**
     * Coin symbol to a map from legal currency code to rate text, filled by updateCurrencyRates
     * and read by getRate.
     */
    public ConcurrentHashMap<String, HashMap<String, String>> currencyRates = new ConcurrentHashMap<>();
    /**
     * Coin symbol to the wallet's info for it (limit, balance, icon, name), filled by
     * updateCurrencies.
     */
    public ConcurrentHashMap<String, CurrencyInfo> currencies = new ConcurrentHashMap<>();
    /**
     * Written by the query, receive, send, check, key-exchange and config requests, so it holds
     * whichever of them was sent last, and cancelCheckRequest cancels that one.
     */
    private int requestId = -1;
    private int historyRequestId;
    /**
     * Static, so the last code-0 wallet answer on any account sets it for all of them.
     */
    private static int totalCount;
    private String currency;
    /**
     * Pending checks, keyed by red packet id as a string and holding the id passed to checkRpm.
     */
    private ConcurrentHashMap<String, Integer> checkRpmRequests = new ConcurrentHashMap<>();

    private RedPacketManager(int accountNum) {
        super(accountNum);
    }

    /**
     * Returns the slot's manager, creating it under the class lock after a second null test so
     * that two racing threads cannot each make one.
     */
    public static RedPacketManager getInstance(int num) {
        RedPacketManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (RedPacketManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new RedPacketManager(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Returns true when a page of this type is already in flight; otherwise it claims the slot and
     * returns false so the caller goes ahead.
     */
    private boolean markRequesting(int type) {
        if (requestingFlags[type]) {
            return true;
        }
        requestingFlags[type] = true;
        return false;
    }

    /**
     * Counts the digits after the point once trailing zeros are dropped, e.g. "0.00010" becomes
     * "0.0001" and gives 4, and "5.000" becomes "5" and gives 0; empty input gives
     * DEFAULT_DECIMALS.
     */
    private int countDecimalPlaces(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return DEFAULT_DECIMALS;
        }
        String trimmed = amount;
        // Trimming runs only when a digit comes before the point, so ".50" keeps its zero and
        // counts 2; the lazy "0+?$" still takes every trailing zero because the match must reach
        // the end of the string.
        if (trimmed.indexOf(".") > 0) {
            // 去掉多余的0
            trimmed = trimmed.replaceAll("0+?$", "");
            // 如最后一位是.则去掉
            trimmed = trimmed.replaceAll("[.]$", "");
        }
        String[] array = trimmed.split("\\.");

        if (array.length <= 1) {
            return 0;
        }
        return array[1].length();
    }

    /**
     * Builds one page request for PAGE_SIZE records from offset for the year and type, with the
     * serialized JSON carried in the data of a CaptchaAnswer.
     */
    @NonNull
    private PayloadWithType buildHistoryRequest(int offset, int year, int type) {
        HistoryRequest historyRequest = new HistoryRequest();
        historyRequest.setLimit(PAGE_SIZE);
        historyRequest.setOffset(offset);
        historyRequest.setIncludeAll(true);
        historyRequest.setYear(year);
        historyRequest.setType(type);
        final PayloadWithType req = new PayloadWithType();
        req.flags = 1;
        req.type = TYPE_ONE;
        req.data = new TLRPC.CaptchaAnswer();
        req.data.data = historyRequest.serialize();
        return req;
    }

    /**
     * Loads one history page of type 0 or 1; the answer goes to handleRedpacketPage, which stores
     * the page and posts the loaded notification.
     */
    public void loadHistory(final int offset, int year, final int type) {
        // Returns at once while a page of this type is still in flight.
        if (markRequesting(type)) {
            return;
        }
        // A first page drops the end flag and cancels any pending history request; resetType also
        // clears the flag markRequesting just set, so the flag is set again right after.
        if (offset == 0) {
            resetType(type);
            requestingFlags[type] = true;
        }
        PayloadWithType req = buildHistoryRequest(offset, year, type);
        // The id is kept only so that cancelHistoryRequest can cancel this request.
        historyRequestId = getConnections().sendRequest(req, (response, error) -> handleRedpacketPage(offset, type, response, error));
    }

    /**
     * Asks for a red packet's current state; handleQueryRpmResult gives the callback the parsed
     * message, null, or error text.
     */
    public void queryRpm(RedPacketQueryRequest queryRpmJsonData, final NotificationCallback callback) {
        GetRedPacketInfoV2Result req = new GetRedPacketInfoV2Result();
        req.flags = 1;
        req.type = TYPE_ONE;
        req.data = new TLRPC.CaptchaAnswer();
        req.data.data = queryRpmJsonData.serialize();
        requestId = getConnections().sendRequest(req, (response, error) -> handleQueryRpmResult(callback, response, error));
    }

    /**
     * Sends the claim JSON for message rid in the sender's chat; handleReceiveRpmResult decides
     * whether the callback gets the message or error text.
     */
    public void receiveRpm(InputPeer sender, int rid, RedPacketSendRequest receiveRpmJsonData, final NotificationCallback callback) {
        MessageRedPacketInfo req = new MessageRedPacketInfo();
        req.flags = 1;
        req.type = TYPE_ONE;
        req.peer = sender;
        req.id = rid;
        req.data = new TLRPC.CaptchaAnswer();
        req.data.data = receiveRpmJsonData.serialize();
        requestId = getConnections().sendRequest(req, (response, error) -> handleReceiveRpmResult(callback, response, error));
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 发送红包
     */
    public void sendRpm(InputPeer peer, final RedPacketSendData data, final NotificationCallback callback) {
        SendRedPacketRequest req = new SendRedPacketRequest();
        req.flags = 2;
        req.type = TYPE_ONE;
        req.peer = peer;
        // The send time in milliseconds is used as random_id.
        req.random_id = System.currentTimeMillis();

        req.data = new TLRPC.CaptchaAnswer();
        req.data.data = data.serialize();
        // The send data goes on to the handler, which passes its coin to handleGetRpmResult.
        requestId = getConnections().sendRequest(req, (response, error) -> handleSendRpmResult(data, callback, response, error));
    }

    public void cancelHistoryRequest() {
        getConnections().cancelRequest(historyRequestId, false);
    }

    /**
     * Acts only when requestId holds a real id; -1 marks that nothing is pending.
     */
    public void cancelCheckRequest() {
        if (requestId > 0) {
            getConnections().cancelRequest(requestId, false);
            requestId = -1;
            // A cancelled check never gets its answer, so its entry is removed here.
            checkRpmRequests.clear();
        }
    }

    /**
     * Does not send when a check for this red packet id is pending and was started with the same
     * id. The containsKey test comes first because unboxing a missing entry would throw.
     */
    public void checkRpm(int id, int mid, InputPeer peer, final CheckRequest checkRpmJsonData, final NotificationCallback callback) {
        if (checkRpmRequests.containsKey(String.valueOf(checkRpmJsonData.getRedPacketId())) && checkRpmRequests.get(String.valueOf(checkRpmJsonData.getRedPacketId())) == id) {
            return;
        }

        // Any earlier check, or whichever request requestId last recorded, is cancelled before
        // this one takes its place.
        cancelCheckRequest();

        RedPacketMessageRef req = new RedPacketMessageRef();
        req.data = new TLRPC.CaptchaAnswer();
        req.flags = 1;
        req.type = TYPE_ONE;
        req.data.data = checkRpmJsonData.serialize();
        req.msgId = mid;
        req.peer = peer;
        // The answer goes to handleCheckRpmResult, which removes the pending entry put below.
        requestId = getConnections().sendRequest(req, (response, error) -> handleCheckRpmResult(checkRpmJsonData, callback, response, error));
        // Keyed by red packet id as a string; the value is the id the check was started with.
        // handleCheckRpmResult removes the entry when the answer arrives.
        checkRpmRequests.put(String.valueOf(checkRpmJsonData.getRedPacketId()), id);
    }

    /**
     * Returns both history types to a fresh state, drops the held pages and cancels a pending
     * history request.
     */
    public void reset() {
        for (int i = 0; i < 2; i++) {
            endReachedFlags[i] = false;
            requestingFlags[i] = false;
            pagesPrimary = null;
            pagesSecondary = null;
        }
        cancelHistoryRequest();
    }

    /**
     * Clears both request flags, not just this type's, since the single history id can belong to
     * either type.
     */
    public void resetType(int type) {
        endReachedFlags[type] = false;
        requestingFlags[type] = false;
        // The request cancelled below may be the other type's, whose answer then never comes.
        requestingFlags[1 - type] = false;
        cancelHistoryRequest();
    }

    /**
     * Multiplies a coin amount by a rate and truncates to cents: "0.5" at "40000.123" gives
     * 20000.0615 and so "20000.06". Empty input gives null, and a malformed number gives "0".
     */
    public String multiplyAmount(String btc, String legalRate) {
        if (TextUtils.isEmpty(btc) || TextUtils.isEmpty(legalRate)) {
            return null;
        }
        try {
            BigDecimal btcValue = new BigDecimal(btc);
            BigDecimal lcRate = new BigDecimal(legalRate);
            return btcValue.multiply(lcRate).setScale(2, BigDecimal.ROUND_DOWN).toString();
        } catch (Exception ex) {
        }
        return "0";
    }

    /**
     * Converts a coin amount to a legal currency with the cached rate; an empty code or coin gives
     * null, and so does a missing rate, through multiplyAmount.
     */
    public String convertToLegal(String legalCode, String currency, String amount) {
        if (TextUtils.isEmpty(legalCode) || TextUtils.isEmpty(currency)) {
            return null;
        }
        String rate = getRate(currency, legalCode);
        return multiplyAmount(amount, rate);
    }

    /**
     * Same as convertToLegal, but null or empty becomes "0".
     */
    public String convertToLegalOrZero(String legalCode, String currency, String amount) {
        String amountConverted = convertToLegal(legalCode, currency, amount);
        return TextUtils.isEmpty(amountConverted) ? "0" : amountConverted;
    }

    /**
     * Sends the key-exchange JSON; handleExchangePublicKey gives the callback the parsed key
     * result or error text.
     */
    public void exchangePublicKey(final ExchangePublicKeyRequest input, final NotificationCallback callback) {
        DataResponse request = new DataResponse();
        request.data = new TLRPC.CaptchaAnswer();
        request.data.data = input.serialize();
        requestId = getConnections().sendRequest(request, (response, error) -> handleExchangePublicKey(callback, response, error));
    }

    /*
     * 格式化展示的金额
     */

    public String formatAmount(String currency, String amount) {
        // Gives null for an empty amount and the amount unchanged when no currency is given;
        // otherwise the coin's cached info, which may be absent, sets the scale.
        if (TextUtils.isEmpty(amount)) {
            return null;
        }
        if (TextUtils.isEmpty(currency)) {
            return amount;
        }
        CurrencyInfo currencyInfo = currencies.get(currency);
        return formatAmountWithCurrency(currency, amount, currencyInfo);
    }

    /**
     * Keeps as many decimals as the coin's limit shows, counted by countDecimalPlaces, or
     * DEFAULT_DECIMALS when the coin has no info.
     */
    public String formatAmountWithCurrency(String currency, String amount, CurrencyInfo currencyInfo) {
        int decimals;
        if (currencyInfo == null) {
            decimals = DEFAULT_DECIMALS;
        } else {
            decimals = countDecimalPlaces(String.valueOf(currencyInfo.getLimit()));
        }
        if (decimals < 0) {
            // BTC保留5位 ETH保留4位 LTC保留3位
            switch (currency) {
                case SYMBOL_BTC:
                    decimals = 5;
                    break;
                case SYMBOL_ETH:
                    decimals = 4;
                    break;
                case SYMBOL_LTC:
                    decimals = 3;
                    break;
                default:
                    decimals = DEFAULT_DECIMALS;
                    break;
            }
        }
        // A malformed amount makes the BigDecimal constructor throw, and the method then returns
        // "0".
        try {
            // Truncates rather than rounds, so "1.234567" at 4 places gives "1.2345"; a result
            // equal to zero comes back as "0" instead of "0.0000".
            BigDecimal truncated = new BigDecimal(amount).setScale(decimals, BigDecimal.ROUND_DOWN);
            if (truncated.compareTo(BigDecimal.ZERO) == 0) {
                return "0";
            }

            return truncated.toString();
        } catch (Exception ex) {
        }
        return "0";
    }

    /**
     * Same as formatAmount, but null or empty becomes "0".
     */
    public String formatAmountOrZero(String currency, String amount) {
        String result = formatAmount(currency, amount);
        return TextUtils.isEmpty(result) ? "0" : result;
    }

    /**
     * Drops trailing zeros after the point: "1.2300" gives "1.23", "5.000" gives "5", "7" stays
     * "7", and empty input gives "".
     */
    public String trimTrailingZeros(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String[] split = value.split("\\.");
        if (value.contains(".") && split.length > 1 && !TextUtils.isEmpty(split[1])) {
            // A fraction that is not all digits makes this throw NumberFormatException, which is
            // not caught here.
            BigDecimal fraction = new BigDecimal(split[1]);
            if (fraction.compareTo(BigDecimal.ZERO) != 0) {
                // The fraction is not zero, so only the zeros at the end go; an all-zero fraction
                // drops the point too.
                value = value.replaceAll("0*$", "");
            } else {
                value = split[0];
            }
        } else {
            value = split[0];
        }
        return value;
    }

    /**
     * Two places, truncating: 12345 gives "123.45" and 5 gives "0.05".
     */
    public String centsToYuan(long cents) {
        return new BigDecimal(cents).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * Gives "0" for an empty symbol or an uncached coin, otherwise the cached balance as text.
     */
    public String getBalanceText(String digiccy) {
        if (TextUtils.isEmpty(digiccy)) {
            return "0";
        }
        CurrencyInfo currencyInfo = currencies.get(digiccy);
        if (currencyInfo == null) {
            return "0";
        }
        String balance = String.valueOf(currencyInfo.getBalance());
        return TextUtils.isEmpty(balance) ? "0" : balance;
    }

    public String getIconUrl(String symbol) {
        CurrencyInfo currencyData = currencies.get(symbol);
        return currencyData == null ? null : currencyData.getIconurl();
    }

    /**
     * Falls back to the symbol itself when the coin is uncached or has no name.
     */
    public String getCurrencyName(String symbol) {
        CurrencyInfo currencyData = currencies.get(symbol);
        String name = currencyData != null ? currencyData.getName() : null;
        return name == null ? symbol : name;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Gives "0" for an empty code or an uncached coin, otherwise the cached limit as text.
     */
    public String getLimitText(String code) {
        if (TextUtils.isEmpty(code)) {
            return "0";
        }
        CurrencyInfo currencyInfo = currencies.get(code);
        if (currencyInfo == null) {
            return "0";
        }
        String limit = String.valueOf(currencyInfo.getLimit());
        return TextUtils.isEmpty(limit) ? "0" : limit;
    }

    /**
     * 返回该币种允许输入的小数位数
     */
    public int getDecimalsForSymbol(String digiccy) {
        // Gives 0 places for an empty symbol and always 2 for CNY; other coins get as many as
        // their limit shows, or DEFAULT_DECIMALS when uncached.
        if (TextUtils.isEmpty(digiccy)) {
            return 0;
        }
        if (digiccy.equals("CNY")) {
            return 2;
        }
        CurrencyInfo currencyInfo = currencies.get(digiccy);
        return currencyInfo == null ? DEFAULT_DECIMALS : countDecimalPlaces(String.valueOf(currencyInfo.getLimit()));
    }

    /**
     * 取出汇率
     */
    public String getRate(String digiccy, String legalCurrency) {
        if (currencyRates == null) {
            return null;
        }
        // Both arguments are upper-cased before the lookup, so they must be non-null, and cached
        // keys are found only when stored in upper case.
        digiccy = digiccy.toUpperCase();
        legalCurrency = legalCurrency.toUpperCase();
        HashMap<String, String> rates = currencyRates.get(digiccy);
        if (rates == null) {
            return null;
        }
        return rates.get(legalCurrency);
    }

    /**
     * 取出汇率
     *
     * @return 相应的汇率，默认返回-1
     */
    public String getRateOrDefault(String digiccy, String legalCurrency) {
        String result = getRate(digiccy, legalCurrency);
        // An empty rate counts as missing too, giving "-1".
        return TextUtils.isEmpty(result) ? "-1" : result;
    }

    /**
     * Fetches the wallet config for the current user; handleWalletResult refreshes the currency
     * cache and passes the result or error text to the callback.
     */
    public void getRedpacketConfig(final NotificationCallback callback) {
        ApiTypes.RedPacketInfo req = new ApiTypes.RedPacketInfo();
        req.flag = 2;
        // Bit 2 of flag marks the type field as present; it is set just above, so type is always
        // filled.
        if ((req.flag & 2) != 0) {
            req.type = TYPE_ONE;
        }
        req.redpackt = new TLRPC.CaptchaAnswer();
        req.redpackt.data = new RedPacketUserRequest(getUserConfig().getClientUserId()).serialize();
        requestId = getConnections().sendRequest(req, (response, error) -> handleWalletResult(callback, response, error));
    }

    /**
     * Logs the code, then maps a numeric result code from a red-packet answer to localized text;
     * 3, 4 and any unlisted code give InternalError.
     */
    public String getErrorMessageByCode(String msg, int code) {
        FileLog.e(accountId, "RPM->" + msg + " error code-> " + code);
        String result;
        switch (code) {
            case 20:
                result = LocaleController.getString("InvalidCode", R.string.InvalidCode);
                break;
            case 25:
                result = LocaleController.getString("LowVersion", R.string.LowVersion);
                break;

            case 5:
                result = LocaleController.getString("BalanceLow", R.string.BalanceLow);
                break;

            case 3:
            case 4:
                result = LocaleController.getString("InternalError", R.string.InternalError);
                break;
            case 0:
            case 2:
                result = LocaleController.getString("InternetError", R.string.InternetError);
                break;

            case 15:
            case 27:
                result = LocaleController.getString("AccountBlocked", R.string.AccountBlocked);
                break;
            case 16:
                result = LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide);
                break;
            case 1700:
                result = LocaleController.getString("RpmAmountSmall", R.string.RpmAmountSmall);
                break;
            case 1701:
                result = LocaleController.getString("OverAmountUpperLimit", R.string.OverAmountUpperLimit);
                break;
            case 22:
                result = LocaleController.getString("ExceedDayLimit", R.string.ExceedDayLimit);
                break;
            case 18:
                result = LocaleController.getString("ExceedMaxmium", R.string.ExceedMaxmium);
                break;
            case 1714:
                result = LocaleController.getString("RedpacketHasBeenAllReceived", R.string.RedpacketHasBeenAllReceived);
                break;
            case 1715:
                result = LocaleController.getString("OpenInOther", R.string.OpenInOther);
                break;
            case 17:
            case 28:
                result = LocaleController.getString("WrongPayPassword", R.string.WrongPayPassword);
                break;
            case 1705:
                result = LocaleController.getString("DoubleVerifiNoPass", R.string.DoubleVerifiNoPass);
                break;
            case 23:
                result = LocaleController.getString("PromptDayMax", R.string.PromptDayMax);
                break;
            case 1704:
                result = LocaleController.getString("UserLocked", R.string.UserLocked);
                break;

            default:
                result = LocaleController.getString("InternalError", R.string.InternalError);
                break;

        }
        return result;
    }

    /**
     * Logs the tag and text, then maps the server's error text to localized text, with
     * InternalError for anything unlisted; error must be non-null, since a switch on a null String
     * throws NullPointerException.
     */
    public String getErrorMessage(String tag, String error) {

        FileLog.e(accountId, "RPM->" + tag + "->" + error);
        String result;
        switch (error) {
            case "ErrPeerSystemRpmDenied":
                result = LocaleController.getString("CantSendRedpacketToService", R.string.CantSendRedpacketToService);
                break;
            case "ErrorRequestInvalid":
                result = LocaleController.getString("InvalidRequest", R.string.InvalidRequest);
                break;
            case "ErrParseRpmResp":
            case "ErrParseRpmRespCodeNotExists":
            case "ErrRequestMessageType":
            case "ErrorRpcPayment":
            case "ErrorReqPayment":
            case "ErrInternalError":
            case "InternalError_3306":
            case "InternalError_3307":
            case "ErrorDecPayment":
                result = LocaleController.getString("InternalError", R.string.InternalError);
                break;
            case "ErrInvalidPeerType":  // 用户不存在
                result = LocaleController.getString("InvalidUser", R.string.InvalidUser);
                break;
            case "InternalError_3310":
            case "InternalError_3312":
            case "InternalError_3309":
            case "InternalError_3308":
                result = LocaleController.getString("RedpacketNotExist", R.string.RedpacketNotExist);
                break;
            case "InternalError_3313":
                result = LocaleController.getString("SendRedpacketFailt", R.string.SendRedpacketFailt);
                break;
            case "ErrRecvChatDeactivated":
                result = LocaleController.getString("GetSuperGroupUserFailt", R.string.GetSuperGroupUserFailt);
                break;
            case "ErrorPeerSelfRpmDenied": // 接包人是自己
                result = LocaleController.getString("CantSendRedpacketToSelf", R.string.CantSendRedpacketToSelf);
                break;
            case "ErrPeerBotRpmDenied": // 接包人是机器人
                result = LocaleController.getString("CantSendRedpacketToBot", R.string.CantSendRedpacketToBot);
                break;
            case "ErrRpmInvalidFriendRpm":
            case "ErrPeerUserNotMutualContact":
                result = LocaleController.getString("CantSendRedpacketToNotFriend", R.string.CantSendRedpacketToNotFriend);
                break;
            case "ErrPeerUserNotExists":
                result = LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion);
                break;
            case "ErrInvalidPeerLuckyRpm": // 非法场景
                result = LocaleController.getString("OnlySendCommonRedpacket", R.string.OnlySendCommonRedpacket);
                break;
            case "ErrRpmPrivacyDenied":
                result = LocaleController.getString("UserNotReceiveMsg", R.string.UserNotReceiveMsg);
                break;
            case "ErrRPMPeerBlocked": // 隐私设置中阻止
                result = LocaleController.getString("SendMessagePrivacyDenied", R.string.SendMessagePrivacyDenied);
                break;
            case "ErrRpmPeerNotInChatGroup":
                result = LocaleController.getString("NotExistGroup", R.string.NotExistGroup);
                break;
            case "ErrRpmPeerNotInChanGroup":
                result = LocaleController.getString("NotExistSuperGroup", R.string.NotExistSuperGroup);
                break;
            case "ErrRPmChanPrivacyDenied":
                result = LocaleController.getString("ErrRPmChanPrivacyDenied", R.string.ErrRPmChanPrivacyDenied);
                break;
            case "InternalError_3315":
                result = LocaleController.getString("RedpacketBeenReceived1", R.string.RedpacketBeenReceived1);
                break;

            case "ErrLcPhoneInvalid":
                result = LocaleController.getString("AccountNoPermission", R.string.AccountNoPermission);
                break;

            case "ErrRecvRpmPeerNotInChanGroup":
                result = LocaleController.getString("RecvNotExistSuperGroup", R.string.RecvNotExistSuperGroup);
                break;
            case "ErrSendRpmChatDeactivated":
                result = LocaleController.getString("ErrSendRpmChatDeactivated", R.string.ErrSendRpmChatDeactivated);
                break;
            case "CHAT_RESTRICTED":
            case "CHANNEL_RESTRICTED":
                result = LocaleController.getString("GroupIsSealed", R.string.GroupIsSealed);
                break;
            default:
                result = LocaleController.getString("InternalError", R.string.InternalError);
                break;
        }

        return result;
    }

    /**
     * Answers with a PtUpdateRpm are parsed into the key result; a request error becomes localized
     * text.
     */
    private void handleExchangePublicKey(NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
        if (error == null && response != null && response instanceof PtUpdateRpm) {
            PtUpdateRpm updates = (PtUpdateRpm) response;
            ExchangePublicKeyResult payType = null;
            String errorMsg = null;
            if (updates.data != null) {
                payType = ExchangePublicKeyResult.parse(updates.data.data);
                // An empty public key turns into the InternalError message instead of the parsed
                // result.
                if (TextUtils.isEmpty(payType.getPublicKey())) {
                    errorMsg = LocaleController.getString("InternalError", R.string.InternalError);
                }
            }
            if (errorMsg != null) {
                callback.onResult(errorMsg);
                FileLog.e(accountId, "RPM-> exchange pubkey respone empty");
            } else {
                // payType stays null when the update carries no data, so the callback then gets
                // null.
                callback.onResult(payType);
            }
        }
        if (error != null) {
            callback.onResult(getErrorMessage("exchangePublicKey", error.text));
        }

    }

    /**
     * On success the callback gets the parsed send result when the answer is a TlPrefixedBase, or
     * no argument otherwise.
     */
    private void handleSendRpmResult(RedPacketSendData data, NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
        if (error == null) {
            if (response instanceof TlPrefixedBase) {
                handleGetRpmResult(data.getCoin(), (TlPrefixedBase) response, callback);
            } else {
                callback.onResult();
            }

        } else if (error.text.equals("ErrSendRpmChatDeactivated")) {
            // This error is shown as a toast on the UI thread, and the callback is not called.
            AndroidUtilities.runOnUIThread(new SendRpmErrorTask(this, error));
        } else {
            callback.onResult(getErrorMessage("sendRpm", error.text));
        }
    }

    /**
     * Parses the claim answer, caches any rates it carries, and gives the callback either the
     * message or localized error text.
     */
    private void handleReceiveRpmResult(NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
        if (error == null) {
            RedPacketMessage redPacketMessage = null;
            if (response != null && response instanceof ChannelKeyResult) {
                ChannelKeyResult res = (ChannelKeyResult) response;
                // The whole answer, the red-packet update included, goes to the messages
                // controller on the stage queue.
                Utilities.stageQueue.postRunnable(() -> notifyReceiveUpdate(res));

                // When several red-packet updates arrive, the last one parsed is the one reported.
                for (int i = 0; i < res.updates.size(); i++) {
                    UpdateBase baseUpdate = res.updates.get(i);
                    if (baseUpdate != null && baseUpdate instanceof PtUpdateRpm) {
                        String data = ((PtUpdateRpm) baseUpdate).data.data;
                        redPacketMessage = RedPacketMessage.parseMessage(data);

                        if (redPacketMessage != null && redPacketMessage.getRates() != null) {
                            updateCurrencyRates(redPacketMessage.getSymbol(), redPacketMessage.getRates());
                        }
                    }
                }
            }

            // The callback is not called when no message was parsed.
            if (redPacketMessage != null) {
                // Codes 0, 1713, 1714 and 1715 give the callback the message itself; any other
                // code becomes text through getErrorMessageByCode.
                switch (redPacketMessage.getCode()) {
                    case 0:
                    case 1713:
                    case 1714:
                    case 1715:
                        callback.onResult(redPacketMessage);
                        break;
                    default:
                        callback.onResult(getErrorMessageByCode("rpm_v2-receive rpm--", redPacketMessage.getCode()));
                        break;
                }
            }
        } else {
            callback.onResult(getErrorMessage("receiveRpm", error.text));
        }
    }

    private void notifyReceiveUpdate(ChannelKeyResult inputUpdate) {
        getMessagesController().processUpdates(inputUpdate, false);
    }

    /**
     * Stores the users from the answer, takes out the first red-packet update and parses it, and
     * passes the rest on as updates.
     */
    private void handleQueryRpmResult(NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
        if (error == null) {
            RedPacketMessage result = null;
            if (response != null && response instanceof ChannelKeyResult) {
                ChannelKeyResult res = (ChannelKeyResult) response;
                getMessagesController().updateUsers(res.users, false);
                if (res.updates != null) {
                    for (int i = 0; i < res.updates.size(); i++) {
                        UpdateBase update = res.updates.get(i);
                        if (update != null && update instanceof PtUpdateRpm) {
                            // Removing during the loop is followed at once by break, so only the
                            // first red-packet update is taken and the rest go on to
                            // processUpdates.
                            res.updates.remove(update);
                            String data = ((PtUpdateRpm) update).data.data;
                            result = RedPacketMessage.parseMessage(data);
                            if (result != null && result.getRates() != null) {
                                updateCurrencyRates(result.getSymbol(), result.getRates());
                            }
                            break;
                        }
                    }
                    Utilities.stageQueue.postRunnable(() -> notifyUserUpdate(res));
                }
            }
            // result is null when the answer holds no red-packet update.
            callback.onResult(result);
        } else {
            callback.onResult(getErrorMessage("queryRpm", error.text));
        }
    }

    private void notifyUserUpdate(ChannelKeyResult inputUpdate) {
        getMessagesController().processUpdates(inputUpdate, false);
    }

    private void retryPage(int offset, int type, TlObject response, TLRPC.TL_error error) {
        handleRedpacketPage(offset, type, response, error);
    }

    /**
     * Stores one history page for the type, marks the end of paging when the page is short, and
     * sends the other updates to the messages controller.
     */
    private void handleRedpacketPage(final int offset, final int type, TlObject response, TLRPC.TL_error error) {
        // Cleared before anything else, so a failed or empty answer still lets the next
        // loadHistory of this type run.
        requestingFlags[type] = false;
        if (error == null && response != null && response instanceof TlPrefixedBase) {
            TlPrefixedBase updates = (TlPrefixedBase) response;
            if (updates.updates != null) {
                for (int i = 0; i < updates.updates.size(); i++) {
                    UpdateBase update = updates.updates.get(i);
                    if (update != null && update instanceof PtUpdateRpm) {
                        Statistics statistics = Statistics.parse(((PtUpdateRpm) update).data.data);

                        if (statistics != null) {
                            ArrayList<Statistics.RecordItem> records = statistics.getRecords();
                            // A short page, e.g. 13 of 20 records, or an empty one ends this
                            // type's paging.
                            if (records == null || statistics.getRecords().size() == 0 || statistics.getRecords().size() < PAGE_SIZE) {
                                endReachedFlags[type] = true;
                            }

                            // Type 1 goes to pagesPrimary and any other type to pagesSecondary.
                            boolean isPrimary = type == 1;
                            // A later page is appended only when a first page with records is
                            // held; otherwise it is dropped.
                            if (offset != 0) {
                                if (isPrimary) {
                                    if (pagesPrimary != null && pagesPrimary.getRecords() != null && statistics.getRecords() != null) {
                                        pagesPrimary.getRecords().addAll(statistics.getRecords());
                                    }
                                } else {
                                    if (pagesSecondary != null && pagesSecondary.getRecords() != null && statistics.getRecords() != null) {
                                        pagesSecondary.getRecords().addAll(statistics.getRecords());
                                    }
                                }
                            } else {
                                // A first page replaces whatever was held for the type.
                                if (isPrimary) {
                                    pagesPrimary = statistics;
                                } else {
                                    pagesSecondary = statistics;
                                }
                            }
                        }

                        // Removing the handled update and stepping i back keeps the next item from
                        // being skipped; what is left goes to processUpdates.
                        updates.updates.remove(update);
                        i--;
                    }
                }
                Utilities.stageQueue.postRunnable(() -> notifyQueryUpdates(updates));
            }
        }
        // The loaded notification is posted on the UI thread for every answer, and
        // onHistoryQueried adds the error notification with -1 and the message when the request
        // failed.
        AndroidUtilities.runOnUIThread(() -> onHistoryQueried(offset, error));
    }

    private void onHistoryQueried(int offset, TLRPC.TL_error error) {
        getMessagesControllerForAccount().postNotificationName(NotificationCenter.RED_PACKET_HISTORY_LOADED, offset);
        if (error != null) {
            getNotificationCenter()
                    .postNotificationName(NotificationCenter.RED_PACKET_HISTORY_ERROR, -1,
                            getErrorMessage("queryHistoryByYear", error.text));
        }
    }

    private void notifyQueryUpdates(TlPrefixedBase inputUpdate) {
        getMessagesController().processUpdates(inputUpdate, false);
    }

    /**
     * Code 0 refreshes the currency cache and the static total; a request error becomes text,
     * except ErrLcPhoneInvalid.
     */
    private void handleWalletResult(NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
        FileLog.d(accountId, "walletrpm ---success");
        if (error == null) {
            RedPacketItem result = null;
            if (response != null && response instanceof UpdateGetRpmV2) {
                // 成功
                result = ((UpdateGetRpmV2) response).getResult;
                // Any other code sends its localized text and returns before the general callback.
                if (result != null && result.getCode() == 0) {
                    updateCurrencies(result.getCurrencies());
                    totalCount = result.getTotalCount();
                } else if (result != null) {
                    // 异常情况 错误码
                    callback.onResult(getErrorMessageByCode("getRpm_v2", result.getCode()));
                    return;
                }
            }
            // The callback gets null when the answer is not an UpdateGetRpmV2 or holds no result.
            callback.onResult(result);
        } else {
            if (error.text.equals("ErrLcPhoneInvalid")) {
                // This one error reaches the callback as the number -1 instead of text.
                callback.onResult(-1);
            } else {
                callback.onResult(getErrorMessage("getRpm_v2", error.text));
            }
        }

    }

    private void notifyWalletUpdates(TlPrefixedBase inputUpdate) {
        getMessagesController().processUpdates(inputUpdate, false);
    }

    /**
     * Merges the rates into the coin's map, creating the map on first use; null entries are
     * skipped.
     */
    private void updateCurrencyRates(String digiccy, List<CurrencyRate> rates) {
        if (rates == null || TextUtils.isEmpty(digiccy)) {
            return;
        }
        for (int i = 0; i < rates.size(); i++) {
            CurrencyRate rate = rates.get(i);
            if (rate != null) {
                HashMap<String, String> ratesMap = currencyRates.get(digiccy);
                if (ratesMap == null) {
                    ratesMap = new HashMap<>();
                    currencyRates.put(digiccy, ratesMap);
                }
                // A later rate for the same legal currency overwrites the earlier one.
                ratesMap.put(rate.getLegalMoney(), rate.getRate());
            }
        }
    }

    /**
     * 更新钱包接口返回的币种数据
     */
    private void updateCurrencies(ArrayList<CurrencyInfo> currencies) {
        if (currencies == null) {
            return;
        }
        HashMap<String, CurrencyInfo> currencyMap = new HashMap<>();
        HashMap<String, HashMap<String, String>> currencyRate = new HashMap<>();
        for (int i = 0; i < currencies.size(); i++) {
            CurrencyInfo currencyInfo = currencies.get(i);
            if (currencyInfo != null) {
                // fillData gets the cached entry for the same symbol, or null for a new coin,
                // before the new object replaces it.
                currencyInfo.fillData(this.currencies.get(currencyInfo.getSymbol()));
                currencyMap.put(currencyInfo.getSymbol(), currencyInfo);
            }
        }
        // Coins absent from this answer keep their old entries.
        this.currencies.putAll(currencyMap);
        currencyRates.putAll(currencyRate);
    }

    /**
     * Takes out and parses the first red-packet update of a send answer, then posts the remaining
     * updates to the messages controller on the stage queue.
     */
    private void handleGetRpmResult(String symbol, TlPrefixedBase response, NotificationCallback callback) {
        RedPacketInfo result = null;
        for (int i = 0; i < response.updates.size(); i++) {
            UpdateBase update = response.updates.get(i);
            if (update instanceof PtUpdateRpm) {
                String data = ((PtUpdateRpm) update).data.data;
                result = RedPacketInfo.parseRpmData(data);
                // Only a code-0 result refreshes the currency cache, but the callback gets the
                // result whatever its code.
                if (result != null && result.getCode() == 0) {
                    updateCurrencies(result.getCurrencies());
                }
                response.updates.remove(update);
                break;
            }
        }
        Utilities.stageQueue.postRunnable(() -> notifyWalletUpdates(response));

        // Without a parsed red-packet update, the callback gets 0 instead of a result.
        if (result == null) {
            callback.onResult(0);
        } else {
            callback.onResult(result);
        }
    }

    /**
     * Parses the check answer, caches rates from a code-2 message, and passes the other updates
     * on.
     */
    private void handleCheckRpmResult(CheckRequest checkRpmJsonData, NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
        // The pending entry goes first, so a new check for this packet can be sent even when this
        // answer is an error.
        checkRpmRequests.remove(String.valueOf(checkRpmJsonData.getRedPacketId()));
        if (error == null) {
            RedPacketMessage result = null;
            if (response instanceof ChannelKeyResult) {
                ChannelKeyResult res = (ChannelKeyResult) response;
                if (res.updates != null) {
                    getMessagesController().updateUsers(res.users, false);
                    PtUpdateRpm baseUpdate = null;
                    // If several red-packet updates come, the last one wins, and only it is
                    // removed below.
                    for (int i = 0; i < res.updates.size(); i++) {
                        UpdateBase update = res.updates.get(i);
                        if (update != null && update instanceof PtUpdateRpm) {
                            baseUpdate = ((PtUpdateRpm) update);
                            result = RedPacketMessage.parseMessage(baseUpdate.data.data);
                            if (result != null && result.getCode() == 2) {
                                String symbol = result.getSymbol();
                                updateCurrencyRates(symbol, result.getRates());
                            }
                        }
                    }

                    if (baseUpdate != null) {
                        res.updates.remove(baseUpdate);
                    }
                    // The remaining updates reach the messages controller on the stage queue.
                    Utilities.stageQueue.postRunnable(() -> notifyCheckUpdate(res));
                }
            }
            // result is null when the answer has no red-packet update or no update list.
            callback.onResult(result);
        } else {
            callback.onResult(getErrorMessage("checkRpm", error.text));
        }
    }

    private void notifyCheckUpdate(ChannelKeyResult inputUpdate) {
        getMessagesController().processUpdates(inputUpdate, false);
    }

    /** A page of the year's sent ("sent") or received ("recv") password red packets, from offset. */
    public void getRedPacketHistory(String type, String year, int offset,
                                    kotlin.jvm.functions.Function1<? super org.welnovel.messenger.pwdRp.PwdRpResponse, kotlin.Unit> onResult,
                                    kotlin.jvm.functions.Function2<? super Integer, ? super String, kotlin.Unit> onError) {
        // Delegates to this account's password red-packet store, passing the Kotlin functions on
        // as method references.
        org.welnovel.messenger.pwdRp.PwdRpStore.getInstance(accountId).getHistory(type, year, offset, onResult::invoke, onError::invoke);
    }

    /** A password red packet's detail with the shares taken. */
    public void requestDetail(String rpId,
                              kotlin.jvm.functions.Function1<? super org.welnovel.messenger.pwdRp.RedPacketInfo, kotlin.Unit> onResult,
                              kotlin.jvm.functions.Function2<? super Integer, ? super String, kotlin.Unit> onError) {
        // Same delegation for one red packet's detail, keyed by rpId.
        org.welnovel.messenger.pwdRp.PwdRpStore.getInstance(accountId).getDetail(rpId, onResult::invoke, onError::invoke);
    }

    /** The amount as the coin shows it (formatAmount); a malformed number throws NumberFormatException. */
    public String formatCoinAmount(String symbol, String amount) {
        // The value is discarded; the constructor runs only to reject a malformed amount, and a
        // null amount throws NullPointerException.
        new java.math.BigDecimal(amount);
        return formatAmount(symbol, amount);
    }

    /**
     * Asks the wallet how an amount of the coin can be paid (its rate and pay ways, header 22);
     * payConfigLoaded carries the PayConfigRes, walletRequestFailed the message of a refusal.
     */
    public void requestPayConfig(String symbol, String amount) {
        ApiTypes.HeaderData req = new ApiTypes.HeaderData();
        req.header = 22L;
        req.data = new org.welnovel.ui.wallet.model.RateReq("origin", symbol, amount).toJson();
        // All handling runs on the UI thread, so observers get both notifications there.
        getConnections().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Any other response, a failed request included, becomes walletRequestFailed with the
            // error text or InternalError.
            if (!(response instanceof TLRPC.CaptchaAnswer)) {
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.walletRequestFailed,
                        error != null ? error.text : LocaleController.getString("InternalError", R.string.InternalError));
                return;
            }
            // Gson reads the answer's JSON into PayConfigRes; status 0 means success, and anything
            // else passes on the server message, or "" when nothing was parsed.
            org.welnovel.ui.wallet.model.PayConfigRes res = new com.google.gson.Gson().fromJson(((TLRPC.CaptchaAnswer) response).data, org.welnovel.ui.wallet.model.PayConfigRes.class);
            if (res != null && res.getStatus() == 0) {
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.payConfigLoaded, res);
            } else {
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.walletRequestFailed, res != null ? res.getMessage() : "");
            }
        }));
    }
}
