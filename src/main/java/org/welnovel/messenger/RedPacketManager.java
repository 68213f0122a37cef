/*
 * Wraps one account's red packet features: it builds JSON-bearing requests for fetching, sending,
 * checking, grabbing and querying packets and for paging history, sends them over the account's
 * connection, and turns each response into either a parsed result or a localized error string for
 * a NotificationCallback. Responses also refill the account's currency and exchange-rate caches,
 * which the formatting and conversion helpers then read. Server updates that are not red packet
 * payloads are handed on to the messages controller. Packet requests share one cancellable request
 * id, history paging keeps its own id plus per-mode loading and end-of-data flags, and themes live
 * in a static list rebuilt by initThemes.
 */
package org.welnovel.messenger;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.redpacket.RedPacketTheme;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.CurrencyInfo;
import org.welnovel.ui.redpacket.jsondata.CurrencyRate;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketCheckRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetail;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetailRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketData;
import org.welnovel.ui.redpacket.jsondata.RedPacketGrabRequest;
import org.welnovel.ui.redpacket.jsondata.HistoryData;
import org.welnovel.ui.redpacket.jsondata.RedPacketHistoryRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData.RedPacketUserRequest;

import androidx.annotation.NonNull;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.messenger.wallet.WalletRequestManager;

public class RedPacketManager extends AccountInstanceHolder {
	
	public static final int MAX_SCALE = 4;
	/**
	 * Fallback number of decimal places when nothing is known about a currency, or when its limit
	 * string is empty.
	 */
	public static final int DEFAULT_SCALE = 10;
	
	private String currentCurrency;
	private RedPacketTheme currentTheme;
	private RedPacketTheme defaultTheme;
	
	public final static String SYMBOL_BTC = "BTC";
	public final static String SYMBOL_LTC = "LTC";
	public final static String SYMBOL_ETH = "ETH";
	public final static String SYMBOL_CNY = "CNY";
	public final static String THEME_DEFAULT = "default";
	public final static String THEME_HAPPY_BIRTHDAY = "happybirthday";
	public final static String THEME_MERRY_CHRISTMAS = "merrychristmas";
	public final static String THEME_KINDNESS = "kindness";
	
	
	public static final int BASE_YEAR = 2019;
	public final static String DIGICCY_TYPE = "DIGICCY";
	public final static String SYMBOL_USD = "USD";
	public final static int TYPE_NONE = 0;
	public final static int TYPE_FIRST = 1;
	/**
	 * Serves both as the limit sent with each history page and as the record count below which a
	 * page is treated as the last.
	 */
	public final static int PAGE_SIZE = 20;
	
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	
	
	public HistoryData sentHistory;
	public HistoryData receivedHistory;
	public static final BigDecimal MILLION = new BigDecimal(1000000);
	/**
	 * Both flag arrays are indexed by history mode, which must therefore be 0 or 1.
	 * handleHistoryResult treats mode 0 as received history and any other value as sent history, as the history screen asks.
	 */
	public boolean[] isLoading = new boolean[2];
	public boolean[] noMoreData = new boolean[2];
	public static int TYPE_NORMAL = 1;
	public static int TYPE_LUCKY = 2;
	public static int TYPE_EXCLUSIVE = 3;
	
	/**
	 * Shared by every request except history paging, so cancelPendingRequest can only stop the
	 * most recent one; -1 means nothing is tracked.
	 */
	private int requestId = -1;
	/**
	 * Maps a red packet id to the guid of the caller whose check request is in flight, so a
	 * repeated check from the same caller is dropped.
	 */
	private ConcurrentHashMap<String, Integer> pendingCheckRequests = new ConcurrentHashMap<>();
	//key目前应该为symbol
	public ConcurrentHashMap<String, HashMap<String, String>> currencyRates = new ConcurrentHashMap<>();
	public ConcurrentHashMap<String, CurrencyInfo> currencies = new ConcurrentHashMap<>();
	/**
	 * One instance per account slot, so account numbers passed to getInstance must be 0 to 4.
	 */
	private static volatile RedPacketManager Instances[] = new RedPacketManager[5];
	
	private RedPacketManager(final int account) {
		super(account);
		// One cache of the account's currencies and rates, whichever red packet requests filled it.
		currencies = org.welnovel.messenger.redpacket.RedPacketManager.getInstance(account).currencies;
		currencyRates = org.welnovel.messenger.redpacket.RedPacketManager.getInstance(account).currencyRates;
	}
	
	/**
	 * Lazily creates the account's instance with double-checked locking, so concurrent first calls
	 * for the same slot end up sharing one object.
	 */
	public static RedPacketManager getInstance(final int num) {
		RedPacketManager localInstance = Instances[num];
		if (localInstance == null) {
			synchronized (RedPacketManager.class) {
				localInstance = Instances[num];
				if (localInstance == null) {
					Instances[num] = localInstance = new RedPacketManager(num);
				}
			}
		}
		return localInstance;
	}

	public WalletRequestManager getWalletStore() {
		return WalletRequestManager.Companion.getInstance(accountId);
	}

	//获取红包数据
	public void requestRpm(final NotificationCallback callback) {
		final ApiTypes.RedPacketGetResult result = new ApiTypes.RedPacketGetResult();
		result.redpacket = new TLRPC.CaptchaAnswer();
		final RedPacketUserRequest jsonData = new RedPacketUserRequest(getUserConfig().getClientUserId());
		result.redpacket.data = jsonData.serialize();
		requestId = getConnections().sendRequest(result, (response, error) -> onGetRpmResponse(callback, response, error));
	}
	
	public void updateCurrencyAmount(String currency,String balance){
		getWalletStore().updateBalance(false,currency,balance);
	}
	public ArrayList<RedPacketTheme> getThemes() {
		return themes;
	}
	
	/**
	 * Static, so every account's instance shares this one list, and whichever account calls
	 * initThemes last decides its contents.
	 */
	private static ArrayList<RedPacketTheme> themes = new ArrayList<>();
	
	//获取主题对应的动画文件路径
	public String getThemeAnimationPath(String themeName) {
		if (themeName == null)
			return null;
		String path = null;
		switch (themeName) {
			case THEME_HAPPY_BIRTHDAY:
				path = "json/anim/happybirthday.json";
				break;
			case THEME_MERRY_CHRISTMAS:
				path = "json/anim/merrychristmas.json";
				break;
			case THEME_KINDNESS:
				path = "json/anim/kindness.json";
				break;
		}
		return path;
	}
	
	//初始化主题数据
	public void initThemes() {
		
		themes.clear();
		defaultTheme = new RedPacketTheme();
		defaultTheme.setIconRes(R.drawable.btn_redpacket_blessing);
		defaultTheme.setTitle(LocaleController.getString("RpmThemeDefault", R.string.RpmThemeDefault));
		defaultTheme.setThemeKey(THEME_DEFAULT);
		defaultTheme.setHint(LocaleController.getString("RpmAboutHint", R.string.RpmAboutHint));
		themes.add(defaultTheme);
		
		
		RedPacketTheme theme2 = new RedPacketTheme();
		theme2.setIconRes(R.drawable.btn_redpacket_happybirthday);
		theme2.setTitle(LocaleController.getString("RpmThemeBirthday", R.string.RpmThemeBirthday));
		theme2.setThemeKey(THEME_HAPPY_BIRTHDAY);
		theme2.setHint(LocaleController.getString("RpmThemeBirthdayHint", R.string.RpmThemeBirthdayHint));
		themes.add(theme2);
		
		RedPacketTheme theme3 = new RedPacketTheme();
		theme3.setIconRes(R.drawable.btn_redpacket_merrychristmas);
		theme3.setTitle(LocaleController.getString("RpmThemeChristmas", R.string.RpmThemeChristmas));
		theme3.setThemeKey(THEME_MERRY_CHRISTMAS);
		theme3.setHint(LocaleController.getString("RpmThemeChristmasHint", R.string.RpmThemeChristmasHint));
		themes.add(theme3);
		
		RedPacketTheme theme4 = new RedPacketTheme();
		theme4.setIconRes(R.drawable.btn_redpacket_kindness);
		theme4.setTitle(LocaleController.getString("RpmThemeKindness", R.string.RpmThemeKindness));
		theme4.setThemeKey(THEME_KINDNESS);
		theme4.setHint(LocaleController.getString("RpmThemeKindnessHint", R.string.RpmThemeKindnessHint));
		themes.add(theme4);
	}
	
	/**
	 * Compares by value, so "0", "0.00" and "-0" are all zero; a non-numeric string makes the
	 * BigDecimal constructor throw NumberFormatException, which is not caught here.
	 */
	public boolean isZeroAmount(String amount) {
		if (amount == null || amount.isEmpty()) return true;
		final BigDecimal number = new BigDecimal(amount);
		if (number.compareTo(BigDecimal.ZERO) == 0) return true;
		return false;
	}
	/**
	 * Each incoming entry is first given the previously cached entry for its symbol through
	 * fillData, and both results are built in local maps and merged with putAll afterwards.
	 * Symbols missing from the list keep their old entries, a later duplicate symbol overwrites an
	 * earlier one, and each symbol's rate map is replaced whole rather than merged.
	 */
	public void cacheCurrencies(ArrayList<CurrencyInfo> list) {
		if (list == null) {
			return;
		}
		final HashMap<String, CurrencyInfo> currenciesMap = new HashMap<>();
		//cache currency list
		final HashMap<String, HashMap<String, String>> tempCurrencyRates = new HashMap<>();
		for (int i = 0; i < list.size(); i++) {
			final CurrencyInfo currency = list.get(i);
			if (currency != null) {
				currency.fillData(currencies.get(currency.getSymbol()));
				currenciesMap.put(currency.getSymbol(), currency);
				//cache rates
				final List<CurrencyRate> currencyRateList = currency.getCurrencyRates();
				if (currencyRateList != null) {
					final HashMap<String, String> rates = new HashMap<>();
					for (int j = 0; j < currencyRateList.size(); j++) {
						final CurrencyRate rate = currencyRateList.get(j);
						if (rate != null) {
							rates.put(rate.getLegalMoney(), rate.getRate());
						}
					}
					tempCurrencyRates.put(currency.getSymbol(), rates);
				}
			}
		}
		currencies.putAll(currenciesMap);
		currencyRates.putAll(tempCurrencyRates);
	}
	
	private int historyRequestId;
	
	//查询红包历史
	public void loadHistory(int year, int mode, final int offset) {
		if (tryStartLoading(mode)) {
			return;
		}
		if (offset == 0) {
			resetLoadingState(mode);
		}
		
		final ApiTypes.PayloadWrapper payloadWrapper = buildHistoryRequest(year, mode, offset);
		
		historyRequestId = getConnections().sendRequest(payloadWrapper, (response, error) -> handleHistoryResult(mode, offset, response, error));
	}
	
	public void cancelHistoryRequest() {
		getConnections().cancelRequest(historyRequestId, false);
	}
	
	//查询红包信息
	public void queryRpm(final RedPacketDetailRequest jsonData, final NotificationCallback callback) {
		final ApiTypes.GetRedPacketInfoResult request = new ApiTypes.GetRedPacketInfoResult();
		
		request.data = new TLRPC.CaptchaAnswer();
		request.data.data = jsonData.serialize();
		requestId = getConnections().sendRequest(request, (response, error) -> onQueryRpmResponse(callback, response, error));
	}
	
	/**
	 * Acts only when a request id has been stored, and resets it to -1 so a second call does
	 * nothing.
	 */
	public void cancelPendingRequest() {
		if (requestId > 0) {
			getConnections().cancelRequest(requestId, false);
			requestId = -1;
			// A cancelled check never gets its response, so its entry is removed here.
			pendingCheckRequests.clear();
		}
	}
	
	//抢红包
	public void receiveRpm(TLRPC.InputPeer peer, int messageId, final RedPacketGrabRequest jsonData, final NotificationCallback callback) {
		final ApiTypes.RedPacketPeerData request = new ApiTypes.RedPacketPeerData();
		request.peer = peer;
		request.id = messageId;
		request.data = new TLRPC.CaptchaAnswer();
		request.data.data = jsonData.serialize();
		requestId = getConnections().sendRequest(request, (response, error) -> onReceiveRpmResponse(callback, response, error));
	}
	
	//发红包
	public void sendRpm(TLRPC.InputPeer peer, final RedPacketData data, final NotificationCallback callBack) {
		
		final ApiTypes.SendRedPacketRequestSimple request = new ApiTypes.SendRedPacketRequestSimple();
		request.peer = peer;
		request.random_id = System.currentTimeMillis();
		request.data = new TLRPC.CaptchaAnswer();
		request.data.data = data.serialize();
		requestId = getConnections().sendRequest(request, (response, error) -> onSendRpmResponse(data, callBack, response, error));
	}
	
	/**
	 * A check for a packet id already pending under the same guid is ignored. Any other check
	 * first cancels whatever non-history request holds requestId, which may be a send or grab as
	 * well, then records the new packet id against the guid.
	 */
	public void checkRpm(final int guid, final int messageId, final TLRPC.InputPeer peer, final RedPacketCheckRequest jsonData, final NotificationCallback callback) {
		if (jsonData == null) {
			return;
		}
		
		if (pendingCheckRequests.containsKey(jsonData.getRpmId())) {
			final Integer reqId = pendingCheckRequests.get(jsonData.getRpmId());
			if (reqId != null && reqId == guid) {
				return;
			}
		}
		
		cancelPendingRequest();
		
		final ApiTypes.RedPacketMessageIdRef request = new ApiTypes.RedPacketMessageIdRef();
		request.data = new TLRPC.CaptchaAnswer();
		request.data.data = jsonData.serialize();
		request.msgId = messageId;
		request.peer = peer;
		FileLog.debug("rpm check start -- " + System.currentTimeMillis());
		requestId = getConnections().sendRequest(request, (response, error) -> onCheckRpmResponse(jsonData, callback, response, error));
		
		pendingCheckRequests.put(jsonData.getRpmId(), guid);
	}
	
	/**
	 * Runs on the global queue, after the red packet update has been taken out of the list.
	 */
	private void sendUpdates(TLRPC.ChannelKeyResult response) {
		getMessagesController().processUpdates(response, false);
	}
	
	/**
	 * The pending entry is removed first, so a later check of the same packet goes ahead whatever
	 * this response holds. If several red packet updates arrive, the last one becomes the result
	 * and only that one is removed before the rest reach the messages controller. Rates are cached
	 * only when the parsed status equals 2. The callback receives a detail, possibly null, or an
	 * error string.
	 */
	private void onCheckRpmResponse(final RedPacketCheckRequest jsonData, final NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
		pendingCheckRequests.remove(jsonData.getRpmId());
		FileLog.debug("rpm check response -- " + System.currentTimeMillis());
		if (error == null) {
			RedPacketDetail detail = null;
			if (response instanceof TLRPC.ChannelKeyResult) {
				final TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
				if (updates.updates != null) {
					TLRPC.UpdateBase rpmUpdate = null;
					for (int a = 0; a < updates.updates.size(); a++) {
						final TLRPC.UpdateBase update = updates.updates.get(a);
						if (update != null && update instanceof ApiTypes.PtUpdateRpm) {
							rpmUpdate = update;
							detail = RedPacketDetail.parseDetail(((ApiTypes.PtUpdateRpm) rpmUpdate).data.data);
							if (detail != null && detail.getStatus() == 2) {
								cacheCurrencyRates(detail.getSymbol(), detail.getCurrencyRates());
							}
						}
					}
					
					if (rpmUpdate != null) {
						updates.updates.remove(rpmUpdate);
					}
					
					Utilities.globalQueue.postRunnable(() ->
							sendUpdates(updates));
				}
			}
			callback.onResult(detail);
		} else {
			final String errStr = getRpmErrorMessage("checkRpm", error.text);
			callback.onResult(errStr);
		}
	}
	
	/**
	 * A successful response of any other type produces no callback at all; a red packet update
	 * without data yields a null result, and one whose public key is empty is reported as an
	 * internal error string.
	 */
	private void onExchangePublicKeyResponse(NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
		if (error == null) {
			if (response instanceof ApiTypes.PtUpdateRpm) {
				final ApiTypes.PtUpdateRpm updates = (ApiTypes.PtUpdateRpm) response;
				ExchangePublicKeyResult data = null;
				String errStr = null;
				if (updates.data != null) {
					data = ExchangePublicKeyResult.parse(updates.data.data);
					if (TextUtils.isEmpty(data.getPublicKey())) {
						errStr = LocaleController.getString("InternalError", R.string.InternalError);
					}
				}
				
				if (errStr != null) {
					callback.onResult(errStr);
					FileLog.error(accountId, "RPM-> exchange pubkey respone empty");
				} else {
					callback.onResult(data);
				}
			}
		}
		
		if (error != null) {
			final String errStr = getRpmErrorMessage("exchangePublicKey", error.text);
			callback.onResult(errStr);
		}
	}
	
	/**
	 * Overwrites the shared requestId, so this request can be cancelled through
	 * cancelPendingRequest like the other packet requests.
	 */
	public void exchangePublicKey(final ExchangePublicKeyRequest epkjd, final NotificationCallback callback) {
		final ApiTypes.OtherDataResponse request = new ApiTypes.OtherDataResponse();
		request.data = new TLRPC.CaptchaAnswer();
		request.data.data = epkjd.serialize();
		requestId = getConnections().sendRequest(request, (response, error) -> onExchangePublicKeyResponse(callback, response, error));
	}
	
	/**
	 * On success the callback gets the result even when it is null; its currency list is cached
	 * before the callback runs, so formatting calls made inside the callback already see the new
	 * data.
	 */
	private void onGetRpmResponse(NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
		if (error == null) {
			RedPacketResult getRpmResult = null;
			if (response instanceof ApiTypes.UpdateGetRpm) {
				final ApiTypes.UpdateGetRpm updates = (ApiTypes.UpdateGetRpm) response;
				if (updates.getResult != null) {
					getRpmResult = updates.getResult;
					cacheCurrencies(updates.getResult.getCurrencies());
				}
			}
			callback.onResult(getRpmResult);
		} else {
			final String errStr = getRpmErrorMessage("getRpm", error.text);
			callback.onResult(errStr);
		}
	}
	
	/**
	 * Unlike cacheCurrencies, this merges into the symbol's existing rate map, creating one when
	 * absent, so legal money codes not in the list keep their old rates.
	 */
	private void cacheCurrencyRates(String symbol, List<CurrencyRate> rates) {
		if (rates == null || TextUtils.isEmpty(symbol)) {
			return;
		}
		for (int i = 0; i < rates.size(); i++) {
			final CurrencyRate rate = rates.get(i);
			if (rate != null) {
				HashMap<String, String> currencyRate = currencyRates.get(symbol);
				if (currencyRate == null) {
					currencyRate = new HashMap<>();
					currencyRates.put(symbol, currencyRate);
				}
				currencyRate.put(rate.getLegalMoney(), rate.getRate());
			}
		}
	}
	
	/**
	 * Logs the raw server error under the operation key, then maps known error texts to localized
	 * messages; any text not listed, including the ones named just before default, falls back to
	 * the generic internal error message.
	 */
	private String getRpmErrorMessage(String key, String errorText) {
		String errStr = "";
		FileLog.error(accountId, "RPM->" + key + "->" + errorText);
		switch (errorText) {
			case "ErrorRequestInvalid"://非法请求
				errStr = LocaleController.getString("InvalidRequest", R.string.InvalidRequest);
				break;
			case "ErrInvalidPeerType"://接收发方的peer非法
				errStr = LocaleController.getString("InvalidUser", R.string.InvalidUser);
				break;
			case "InternalError_3308"://找不到对应红包内容
			case "InternalError_3309":
			case "InternalError_3310":
			case "InternalError_3312":
				errStr = LocaleController.getString("RedpacketNotExist", R.string.RedpacketNotExist);
				break;
			case "InternalError_3313":
				errStr = LocaleController.getString("SendRedpacketFailt", R.string.SendRedpacketFailt);
				break;
			case "ErrRecvChatDeactivated":
				errStr = LocaleController.getString("GetSuperGroupUserFailt", R.string.GetSuperGroupUserFailt);
				break;
			
			case "ErrorPeerSelfRpmDenied"://不能给自己发红包
				errStr = LocaleController.getString("CantSendRedpacketToSelf", R.string.CantSendRedpacketToSelf);
				break;
			case "ErrPeerSystemRpmDenied"://红包系统禁止给官方小助手发红包
				errStr = LocaleController.getString("CantSendRedpacketToService", R.string.CantSendRedpacketToService);
				break;
			case "ErrPeerBotRpmDenied"://不能给机器人发红包
				errStr = LocaleController.getString("CantSendRedpacketToBot", R.string.CantSendRedpacketToBot);
				break;
			case "ErrPeerUserNotMutualContact"://不能给不是好友的用户发红包
			case "ErrRpmInvalidFriendRpm":
				errStr = LocaleController.getString("CantSendRedpacketToNotFriend", R.string.CantSendRedpacketToNotFriend);
				break;
			case "ErrPeerUserNotExists":
				errStr = LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion);
				break;
			case "ErrInvalidPeerLuckyRpm":
				errStr = LocaleController.getString("OnlySendCommonRedpacket", R.string.OnlySendCommonRedpacket);
				break;
			case "ErrRpmPrivacyDenied"://接收方通过隐私设置，或者被用户屏蔽，不能收到消息
				errStr = LocaleController.getString("UserNotReceiveMsg", R.string.UserNotReceiveMsg);
				break;
			
			
			case "ErrRPMPeerBlocked"://接收方屏蔽，不能收到消息
				errStr = LocaleController.getString("SendMessagePrivacyDenied", R.string.SendMessagePrivacyDenied);
				break;
			case "ErrRpmPeerNotInChatGroup":
				errStr = LocaleController.getString("NotExistGroup", R.string.NotExistGroup);
				break;
			case "ErrRpmPeerNotInChanGroup":
				errStr = LocaleController.getString("NotExistSuperGroup", R.string.NotExistSuperGroup);
				break;
			//发送给频道，频道禁止此次红包
			case "ErrRPmChanPrivacyDenied":
				errStr = LocaleController.getString("ErrRPmChanPrivacyDenied", R.string.ErrRPmChanPrivacyDenied);
				break;
			case "InternalError_3315":
				errStr = LocaleController.getString("RedpacketBeenReceived1", R.string.RedpacketBeenReceived1);
				break;
			case "ErrRecvRpmPeerNotInChanGroup":
				errStr = LocaleController.getString("RecvNotExistSuperGroup", R.string.RecvNotExistSuperGroup);
				break;
			case "CHAT_RESTRICTED":
			case "CHANNEL_RESTRICTED":
				errStr = LocaleController.getString("GroupIsSealed", R.string.GroupIsSealed);
				break;
			case "ErrParseRpmRespCodeNotExists":
			case "ErrorRpcPayment":
			case "ErrInternalError":
			case "ErrorReqPayment":
			case "ErrorDecPayment":
			case "ErrRequestMessageType":
			case "ErrParseRpmResp":
			case "InternalError_3306":
			case "InternalError_3307":
			case "InternalError_3314":
			default:
				errStr = LocaleController.getString("InternalError", R.string.InternalError);
				break;
		}
		
		return errStr;
	}
	
	/**
	 * Only the first send-result update is used: a code of 0 caches the returned rates for the
	 * sent coin, a code of -1 refreshes the whole currency list, and any other code caches
	 * nothing. The loop breaks right after removing that update, so the shifted list is not walked
	 * further.
	 */
	private void handleSendResult(String symbol, final TLRPC.TlPrefixedBase updates, NotificationCallback callback) {
		RedPacketMessageJson result = null;
		//处理缓存
		for (int a = 0; a < updates.updates.size(); a++) {
			final TLRPC.UpdateBase update = updates.updates.get(a);
			if (update instanceof ApiTypes.SendRedPacketResultAlt) {
				final ApiTypes.SendRedPacketResultAlt update1 = (ApiTypes.SendRedPacketResultAlt) update;
				result = update1.sendResult;
				if (result != null) {
					if (result.getCode() != 0) {
						if (result.getCode() == -1) {
							cacheCurrencies(result.getCurrencies());
						}
					} else {
						cacheCurrencyRates(symbol, result.getCurrencyRates());
					}
				}
				updates.updates.remove(update);
				break;
			}
		}
		final RedPacketMessageJson result2 = result;
		// The remaining updates are processed on the global queue while the callback runs
		// immediately, so the callback may run before those updates are applied.
		Utilities.globalQueue.postRunnable(() ->
				sendUpdatesSilently(updates));
		callback.onResult(result2);
	}
	
	/**
	 * Users are stored before the updates are processed so the messages controller can resolve
	 * them; unlike the check path, the remaining updates are processed on this thread rather than
	 * posted.
	 */
	private void onQueryRpmResponse(final NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
		if (error == null) {
			RedPacketDetail detail = null;
			if (response instanceof TLRPC.ChannelKeyResult) {
				final TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
				getMessagesController().putUsers(updates.users, false);
				if (updates.updates != null) {
					for (int a = 0; a < updates.updates.size(); a++) {
						final TLRPC.UpdateBase update = updates.updates.get(a);
						if (update instanceof ApiTypes.PtUpdateRpm) {
							updates.updates.remove(update);
							final ApiTypes.PtUpdateRpm rpmUpdate = (ApiTypes.PtUpdateRpm) update;
							
							detail = RedPacketDetail.parseDetail(rpmUpdate.data.data);
							
							//cache rates
							if (detail != null && detail.getCurrencyRates() != null) {
								cacheCurrencyRates(detail.getSymbol(), detail.getCurrencyRates());
							}
							break;
						}
					}
					getMessagesController().processUpdates(updates, false);
				}
			}
			callback.onResult(detail);
		} else {
			final String errStr = getRpmErrorMessage("queryRpm", error.text);
			callback.onResult(errStr);
		}
	}
	
	private void onReceiveRpmResponseHelper(TLRPC.ChannelKeyResult updates) {
		getMessagesController().processUpdates(updates, false);
	}
	
	/**
	 * The whole update list, red packet updates included, is posted for processing before parsing;
	 * if several red packet updates arrive, the last parsed detail is passed to the callback.
	 */
	private void onReceiveRpmResponse(final NotificationCallback callback, TlObject response, TLRPC.TL_error error) {
		if (error == null) {
			RedPacketDetail detail = null;
			if (response instanceof TLRPC.ChannelKeyResult) {
				final TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
				Utilities.globalQueue.postRunnable(() ->
						onReceiveRpmResponseHelper(updates));
				for (int a = 0; a < updates.updates.size(); a++) {
					final TLRPC.UpdateBase update = updates.updates.get(a);
					if (update instanceof ApiTypes.PtUpdateRpm) {
						final ApiTypes.PtUpdateRpm rpmUpdate = (ApiTypes.PtUpdateRpm) update;
						detail = RedPacketDetail.parseDetail(rpmUpdate.data.data);
						//cache rates
						if (detail != null && detail.getCurrencyRates() != null) {
							cacheCurrencyRates(detail.getSymbol(), detail.getCurrencyRates());
						}
					}
				}
			}
			callback.onResult(detail);
		} else {
			final String errStr = getRpmErrorMessage("receiveRpm", error.text);
			callback.onResult(errStr);
		}
	}
	
	/**
	 * The sent packet's coin type is the symbol under which returned rates are cached; a response
	 * of another type calls the callback with no arguments.
	 */
	private void onSendRpmResponse(RedPacketData data, NotificationCallback callBack, TlObject response, TLRPC.TL_error error) {
		if (error == null) {
			if (response instanceof TLRPC.TlPrefixedBase) {
				final TLRPC.TlPrefixedBase result = (TLRPC.TlPrefixedBase) response;
				handleSendResult(data.getCoinType(), result, callBack);
			} else {
				callBack.onResult();
			}
		} else {
			final String errStr = getRpmErrorMessage("sendRpm", error.text);
			callBack.onResult(errStr);
		}
	}
	
	/**
	 * Runs on the UI thread; the loaded notification, carrying the request offset, is posted on
	 * success and on failure, and a failure also posts a global failure notice with -1 and the
	 * localized message.
	 */
	private void onQueryHistoryResponse(final int offset, TLRPC.TL_error error) {
		getNotificationCenter().postNotificationName(NotificationCenter.redPacketHistoryLoaded, offset);
		if (error != null) {
			final String errStr = getRpmErrorMessage("queryHistoryByYear", error.text);
			getGlobalNotificationCenter().postNotificationName(NotificationCenter.rpmRequestFailed, -1, errStr);
		}
	}
	
	/**
	 * The loading flag is cleared before anything else, so a failed or empty response still lets
	 * the next load start. A page is the last when it has fewer than PAGE_SIZE records, for
	 * example 13 of 20. Offset 0 replaces the stored history, while a later offset appends only
	 * when both record lists exist.
	 */
	private void handleHistoryResult(int mode, int offset, TlObject response, TLRPC.TL_error error) {
		isLoading[mode] = false;
		if (error == null) {
			if (response instanceof TLRPC.TlPrefixedBase) {
				final TLRPC.TlPrefixedBase updates = (TLRPC.TlPrefixedBase) response;
				if ((updates.updates != null)) {
					for (int a = 0; a < updates.updates.size(); a++) {
						final TLRPC.UpdateBase update = updates.updates.get(a);
						if (update instanceof ApiTypes.PtUpdateRpm) {
							final ApiTypes.PtUpdateRpm update1 = (ApiTypes.PtUpdateRpm) update;
							
							final HistoryData history = HistoryData.fromJson(update1.data.data);
							if (history != null) {
								if (history.getRecords() == null || history.getRecords().size() == 0 || history.getRecords().size() < PAGE_SIZE) {
									noMoreData[mode] = true;
								}
								if (offset == 0) {
									if (mode == 0) {
										receivedHistory = history;
									} else {
										sentHistory = history;
									}
								} else {
									if (mode == 0) {
										if (receivedHistory != null && receivedHistory.getRecords() != null && history.getRecords() != null) {
											receivedHistory.getRecords().addAll(history.getRecords());
										}
									} else {
										if (sentHistory != null && sentHistory.getRecords() != null && history.getRecords() != null) {
											sentHistory.getRecords().addAll(history.getRecords());
										}
									}
								}
							}
							// Each handled red packet update is taken out before the rest of the
							// list is passed to the messages controller.
							updates.updates.remove(update);
							Utilities.globalQueue.postRunnable(() ->
									onHistoryResponse(updates));
						}
					}
				}
			}
		}
		
		// The notification step is posted to the UI thread whether or not the response parsed.
		AndroidUtilities.runOnUIThread(() -> {
			onQueryHistoryResponse(offset, error);
		});
	}
	
	private void onHistoryResponse(TLRPC.TlPrefixedBase updates) {
		getMessagesController().processUpdates(updates, false);
	}
	
	private void sendUpdatesSilently(TLRPC.TlPrefixedBase updates) {
		getMessagesController().processUpdates(updates, false);
	}
	
	@NonNull
	private ApiTypes.PayloadWrapper buildHistoryRequest(int year, int mode, int offset) {
		final RedPacketHistoryRequest jsonData = new RedPacketHistoryRequest();
		jsonData.setLimit(PAGE_SIZE);
		jsonData.setOffset(offset);
		jsonData.setFirstPage(offset == 0 ? 1 : 0);//第一页要返回数据,后续不需要(默认传0)
		jsonData.setYear(year);
		jsonData.setType(mode);
		
		final ApiTypes.PayloadWrapper payloadWrapper = new ApiTypes.PayloadWrapper();
		payloadWrapper.data = new TLRPC.CaptchaAnswer();
		payloadWrapper.data.data = jsonData.serialize();
		return payloadWrapper;
	}
	
	/**
	 * The cancel below stops the last history request, which can only belong to the other mode
	 * since this mode was idle, and that request's handler would no longer clear its flag, so the
	 * flag is cleared here.
	 */
	private void resetLoadingState(int mode) {
		noMoreData[mode] = false;
		isLoading[1 - mode] = false;
		cancelHistoryRequest();
	}
	
	/**
	 * Returns true when the mode is already loading, meaning the caller must stop; otherwise it
	 * marks the mode as loading and returns false.
	 */
	private boolean tryStartLoading(int mode) {
		final boolean loading = isLoading[mode];
		if (loading) {
			return true;
		}
		isLoading[mode] = true;
		return false;
	}
	
	/**
	 * 返回字符小数部分位数
	 */
	private int countDecimals(String str) {
		if (TextUtils.isEmpty(str)) {
			return DEFAULT_SCALE;
		}
		if (str.indexOf(".") > 0)// 如果包含小数点
		{
			str = str.replaceAll("0+?$", "");
			str = str.replaceAll("[.]$", "");
		}
		final String[] split = str.split("\\.");// 使用小数点分割
		if (split.length <= 1) {// 没有小数部分
			return 0;
		}
		return split[1].length();// 否则，通过截取有关的字符串來获取小数点后的位数
	}
	
	
	/**
	 * 把一个币种的创建的红包金额(数量)转换成其他币种金额(数量) 默认保留小数点后两位小数
	 *
	 * @param convertCurrencyAmount   转换为该币种
	 * @param targetCurrencyAmount    被转换的币种
	 * @param targetCurrencyAmountNum 被转换的币种金额
	 */
	public String convertToLegal(String convertCurrencyAmount, String targetCurrencyAmount, String targetCurrencyAmountNum) {
		// The rate is looked up as source coin to target currency, so converting 2.5 of BTC into
		// CNY uses currencyRates BTC then CNY; an unknown pair yields a null rate and therefore a
		// null result.
		if (TextUtils.isEmpty(convertCurrencyAmount) || TextUtils.isEmpty(targetCurrencyAmount)) {
			return null;
		}
		final String rate = getRate(targetCurrencyAmount, convertCurrencyAmount);
		return convertAmount(targetCurrencyAmountNum, rate);
	}
	
	/**
	 * 把一个币种的创建的红包金额(数量)转换成其他币种金额(数量) 默认保留小数点后两位小数，无结果时返回"0"
	 *
	 * @param convertCurrencyAmount   转换为该币种
	 * @param targetCurrencyAmount    被转换的币种
	 * @param targetCurrencyAmountNum 被转换的币种金额
	 */
	public String convertAmountOrZero(String convertCurrencyAmount, String targetCurrencyAmount, String targetCurrencyAmountNum) {
		final String amount = convertToLegal(convertCurrencyAmount, targetCurrencyAmount, targetCurrencyAmountNum);
		// The zero string written here is "0".
		return TextUtils.isEmpty(amount) ? BigDecimal.ZERO.toEngineeringString() : amount;
	}
	
	/**
	 * 把一个币种的创建的红包金额(数量)转换成其他币种金额(数量)
	 *
	 * @param targetCurrencyAmountNum 被转换的币种金额
	 * @param exchangeRate            汇率
	 */
	public String convertAmount(String targetCurrencyAmountNum, String exchangeRate) {
		// Multiplies and truncates to two decimals, never rounding up: 2.5 at rate 6.789 gives
		// 16.9725, returned as "16.97". A string that cannot be parsed returns "0" instead of
		// null.
		if (TextUtils.isEmpty(targetCurrencyAmountNum) || TextUtils.isEmpty(exchangeRate)) {
			return null;
		}
		try {
			final BigDecimal bigAmount = new BigDecimal(targetCurrencyAmountNum);
			final BigDecimal bigRate = new BigDecimal(exchangeRate);
			return bigAmount.multiply(bigRate).setScale(2, BigDecimal.ROUND_DOWN).toString();
		} catch (Exception e) {
			return "0";
		}
	}
	
	/**
	 * A null or empty amount returns null, and an empty symbol returns the amount unchanged;
	 * otherwise the cached currency entry, possibly null, decides the scale.
	 */
	public String formatAmount(String symbol, String amount) {
		if (TextUtils.isEmpty(amount)) {
			return null;
		}
		if (TextUtils.isEmpty(symbol)) {
			return amount;
		}
		final CurrencyInfo currencyData = currencies.get(symbol);
		return formatAmountWithScale(symbol, amount, currencyData);
	}
	
	public String formatAmountWithScale(String symbol, String amount, CurrencyInfo currencyData) {
		// The scale is the number of decimals in the currency's limit, for example a limit of
		// "0.001" gives 3 places, or DEFAULT_SCALE when no currency entry is cached.
		final int defaultScale = currencyData == null ? DEFAULT_SCALE : countDecimals(currencyData.getLimit());
		int scale = defaultScale;
		if (defaultScale < 0) {
			
			scale = DEFAULT_SCALE;
			switch (symbol) {
				case SYMBOL_LTC:
					scale = 3;
					break;
				case SYMBOL_ETH:
					scale = 4;
					break;
				case SYMBOL_BTC:
					scale = 5;
					break;
				case SYMBOL_CNY:
					scale = 2;
					break;
			}
		}
		
		try {
			BigDecimal bigDecimal = new BigDecimal(amount);
			// ROUND_DOWN truncates toward zero, so "1.23456" at scale 3 becomes "1.234" and never
			// rounds up past what was given.
			bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_DOWN);
			if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
				return BigDecimal.ZERO.setScale(scale, BigDecimal.ROUND_DOWN).toString();
			}
			return bigDecimal.toString();
		} catch (Exception e) {
			// Any amount that cannot be parsed is shown as "0".
			return "0";
		}
	}
	
	
	/**
	 * CNY is always truncated to two decimals without consulting the cache, for example "3.999"
	 * becomes "3.99"; other coins go through formatAmount, and a null or empty result becomes "0".
	 */
	public String formatAmountForDisplay(String symbol, String amount) {
		if (symbol.equals(SYMBOL_CNY)) {
			try {
				BigDecimal bigDecimal = new BigDecimal(amount);
				bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
				if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
					return BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_DOWN).toString();
				}
				return bigDecimal.toString();
			} catch (Exception e) {
				return "0";
			}
		}
		final String amount2 = formatAmount(symbol, amount);
		return TextUtils.isEmpty(amount2) ? "0" : amount2;
	}
	
	/**
	 * A fraction that is all zeros is dropped with its dot, so "12.000" gives "12", while any
	 * other fraction loses only trailing zeros, so "12.500" gives "12.5"; a null or empty amount
	 * gives an empty string.
	 */
	public String trimTrailingZeros(String amount) {
		if (TextUtils.isEmpty(amount)) {
			return "";
		}
		final String amounts[] = amount.split("\\.");
		if (!amount.contains(".") || amounts.length < 2 || TextUtils.isEmpty(amounts[1]) || new BigDecimal(amounts[1]).compareTo(BigDecimal.ZERO) == 0) {
			amount = amounts[0];
		} else {
			amount = amount.replaceAll("0*$", "");
		}
		
		return amount;
	}
	
	public String getIconUrl(String symbol) {
		final CurrencyInfo currencyData = getCurrency(symbol);
		return currencyData == null ? null : currencyData.getIconurl();
	}
	
	/**
	 * Falls back to the symbol itself when the currency is not cached or has no name.
	 */
	public String getCurrencyName(String symbol) {
		final CurrencyInfo currencyData = getCurrency(symbol);
		String name = currencyData != null ? currencyData.getName() : null;
		if (name == null) {
			name = symbol;
		}
		return name;
	}
	
	/**
	 * Returns "0" for an empty symbol, an uncached currency or an empty balance, so callers always
	 * get a parseable string.
	 */
	public String getBalance(String symbol) {
		if (TextUtils.isEmpty(symbol)) {
			return "0";
		}
		final CurrencyInfo currencyData = currencies.get(symbol);
		if (currencyData == null) {
			return "0";
		}
		final String balance = currencyData.getBalance();
		return TextUtils.isEmpty(balance) ? "0" : balance;
	}
	
	public String getLimit(String symbol) {
		if (TextUtils.isEmpty(symbol)) {
			return "0";
		}
		final CurrencyInfo currencyData = currencies.get(symbol);
		if (currencyData == null) {
			return "0";
		}
		final String limit = currencyData.getLimit();
		return TextUtils.isEmpty(limit) ? "0" : limit;
	}
	
	/**
	 * An empty symbol gives 0, an uncached currency gives DEFAULT_SCALE, and otherwise the count
	 * of decimals in the currency's limit, for example "0.0001" gives 4.
	 */
	public int getScale(String symbol) {
		if (TextUtils.isEmpty(symbol)) {
			return 0;
		}
		final CurrencyInfo currencyData = currencies.get(symbol);
		if (currencyData == null) {
			return DEFAULT_SCALE;
		}
		final String limit = currencyData.getLimit();
		return countDecimals(limit);
	}
	
	public CurrencyInfo getCurrency(String symbol) {
		return currencies.get(symbol);
	}
	
	/**
	 * Both arguments are uppercased before lookup, so "btc" and "BTC" find the same entry; null
	 * arguments are not checked and would throw.
	 */
	public String getRate(String symbol, String legalMoney) {
		if (currencyRates == null) {
			return null;
		}
		symbol = symbol.toUpperCase();
		legalMoney = legalMoney.toUpperCase();
		final HashMap<String, String> rates = currencyRates.get(symbol);
		if (rates == null) {
			return null;
		}
		return rates.get(legalMoney);
	}
	
	/**
	 * "-1" stands in for a missing or empty rate, so callers must check for it before doing
	 * arithmetic with the result.
	 */
	public String getRateOrDefault(String symbol, String legalMoney) {
		final String rate = getRate(symbol, legalMoney);
		return TextUtils.isEmpty(rate) ? "-1" : rate;
	}
	
	/**
	 * Besides keeping the value in memory, passes it to the app config's setLastCoinType;
	 * getCurrentCurrency returns only the in-memory value, which stays null until this is called.
	 */
	public void setCurrentCurrency(String currency) {
		currentCurrency = currency;
		getAppConfig2().setLastCoinType(currency);
	}
	
	public String getCurrentCurrency() {
		return currentCurrency;
	}
	
	public void setCurrentTheme(RedPacketTheme currentTheme) {
		this.currentTheme = currentTheme;
	}
	
	/**
	 * Returns the default theme while no theme is chosen; that default is null until initThemes or
	 * setDefaultTheme has run.
	 */
	public RedPacketTheme getCurrentTheme() {
		return currentTheme == null ? defaultTheme : currentTheme;
	}
	
	/**
	 * Clears both modes' flags and stored histories, then cancels the last history request so its
	 * response cannot refill them.
	 */
	public void reset() {
		for (int i = 0; i < 2; i++) {
			noMoreData[i] = false;
			isLoading[i] = false;
			receivedHistory = null;
			sentHistory = null;
		}
		cancelHistoryRequest();
	}
	
	public RedPacketTheme getDefaultTheme() {
		return defaultTheme;
	}
	
	public void setDefaultTheme(RedPacketTheme defaultTheme) {
		this.defaultTheme = defaultTheme;
	}
	
}
