/*
 * Holds per-account wallet state and the helpers the wallet screens use: formatting amounts by
 * coin precision, filtering coin lists, opening wallet pages, checking that a password and email
 * are set, and sending wallet requests. fetchMainInfo sends the main-info request and drops
 * responses without data. It unwraps the rest through DataExtractor, lets MainInfoProcessor fill
 * the shared precision and currency maps, then stores the result in walletInfos for that account.
 * currentWalletInfo and the coin lists read that slot for the selected account.
 * formatWithCoinScale and applyCoinPrecisionFilter see per-coin limits only after a fetch has
 * filled precisionConfMap; until then they fall back to 2 and 5 places.
 */
package org.welnovel.ui.wallet.model

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.Toast
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.security.KeyPair
import java.text.DecimalFormat
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.DecimalDigitsInputFilter
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.web.R
import org.welnovel.messenger.wallet.WalletRequestManager
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlSchema
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.wallet.utils.WalletDappHelper
import org.welnovel.ui.walletactivities.SetPasswordFragment
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

const val SOURCE_ID = "17"
/**
 * Filled through COIN_CURRENCY_CONFIG and keyed by currency; both maps are shared by all accounts,
 * so a later fetch overwrites entries with the same key.
 */
private val currencyConfMap = HashMap<String, WalletInfo.CurrencyConfig>()
private val precisionConfMap = HashMap<String, WalletInfo.PrecisionConfig>()

/**
 * One WalletInfo per account slot, indexed by account number and starting empty; an index of 5 or
 * more throws ArrayIndexOutOfBoundsException.
 */
private val walletInfos = Array<WalletInfo>(5) { WalletInfo() }
var publicKeyHex: String = ""

fun formatTwoDecimals(src: String): String {
	// Throws NumberFormatException for a non-numeric string; "1.005" becomes "1.01" because the
	// string is parsed exactly before rounding.
	val amount = BigDecimal(src)
	//严格遵循：四舍五入
	return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
}


//按币种精度限制四舍五入格式化数据，默认保留2位
fun formatWithCoinScale(src: String, coin: String): String {
	val amount = BigDecimal(src)
	// The limit comes from the coin's precision config; with no config or a null limit it is 2, so
	// "0.12345" for an unknown coin gives "0.12".
	var limit = precisionConfMap[coin]?.limit?.toInt() ?: 2
	//严格遵循：四舍五入
	return amount.setScale(limit, BigDecimal.ROUND_HALF_UP).toPlainString()
}

/**
 * Picks the scale by magnitude: 12.345 gives 12.35, 1.2345 gives 1.235, and zero gives 0.0000.
 * Anything else below 1, including negatives, keeps four significant digits, so 0.00123456 gives
 * 0.001235.
 */
fun roundBigDecimal(bd: BigDecimal): BigDecimal = when {
	bd >= BigDecimal("10") -> bd.setScale(2, BigDecimal.ROUND_HALF_UP)
	bd >= BigDecimal.ONE -> bd.setScale(3, BigDecimal.ROUND_HALF_UP)
	bd.compareTo(BigDecimal.ZERO) == 0 -> bd.setScale(4, BigDecimal.ROUND_HALF_UP)
	else -> BigDecimal(bd.toPlainString(), MathContext(4, RoundingMode.HALF_UP))
}

/**
 * Drops trailing zeros and keeps at most four fraction digits after the double conversion, so
 * 12.30 shows "12.3" and 0.001235 shows "0.0012"; a null input gives an empty string.
 */
fun formatDecimal(bd: BigDecimal?) = bd?.run { DecimalFormat("0.####").format(roundBigDecimal(this).toDouble()) } ?: ""
/**
 * Re-read on each access, so it follows whichever account is selected at that moment.
 */
val coinConfigs: List<WalletInfo.CoinInfo>
	get() = currentWalletInfo.coin_conf

//返回COIN_CONFIG对应的对象
fun findCoinConfig(coinType: String) = currentWalletInfo.coin_conf.find { it.coinType == coinType }

//返回能提现的币种
val withdrawableCoins: List<WalletInfo.CoinInfo>
	get() = currentWalletInfo.coin_conf.filter { it.withdrawable == 1 }

//返回能充值的币种
val depositableCoins: List<WalletInfo.CoinInfo>
	get() = currentWalletInfo.coin_conf.filter { it.depositable == 1 }

//返回能交易的币种
val exchangeableCoins: List<WalletInfo.CoinInfo>
	get() = currentWalletInfo.coin_conf.filter { it.exchangeable == 1 }

//返回能读交易的币种
val tradableCoins: List<WalletInfo.CoinInfo>
	get() = currentWalletInfo.coin_conf.filter { it.tradable == 1 }

//返回能购买的币种
val buyableCoins: List<WalletInfo.CoinInfo>
	get() = coinConfigs.filter { it.buyConfig?.BUY_SUPPORT == 1 }

/**
 * Exposes the shared mutable map itself rather than a copy.
 */
val COIN_CURRENCY_CONFIG: HashMap<String, WalletInfo.CurrencyConfig>
	get() = currencyConfMap

val PRECISION_CONFIG: HashMap<String, WalletInfo.PrecisionConfig>
	get() = precisionConfMap

/**
 * Reads and writes the slot of the account selected at the moment of access, not a fixed account.
 */
var currentWalletInfo: WalletInfo
	get() = walletInfos[UserConfig.selectedAccount]
	set(value) {
		walletInfos[UserConfig.selectedAccount] = value
	}

@SuppressLint("CheckResult")
fun fetchExchangeQuotes(success: (ArrayList<Quote>) -> Unit) {
	val request = ApiTypes.HeaderData()
	request.header = 33L
	request.data = LangRequest().toJson()
	// success is called only when the response is a TLRPC.CaptchaAnswer; any other response never
	// reaches success.
	ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(request) { response, _ ->
		run {
			if (response is TLRPC.CaptchaAnswer) {
				val quotes = try {
					// A null parse result or a missing quotes list falls through to an empty list
					// below.
					Gson().fromJson(response.data, Quotes::class.java)?.quotes
				} catch (e: Throwable) {
					// On a parse failure, success first receives an empty list and the exception
					// is then rethrown inside the request callback.
					success(ArrayList<Quote>())
					throw e
				}
				success(quotes ?: ArrayList<Quote>())
			}
		}
	}
}

/**
 * Pay settings per account slot, with the same five-slot bound; read and replaced through
 * getWalletPaySet and setWalletPaySet.
 */
private val walletPaySets = Array<WalletPaySetRes>(5) { WalletPaySetRes() }

fun getWalletPaySet(account: Int): WalletPaySetRes {
	return walletPaySets[account]
}

/**
 * Any unparsable text, such as "abc", yields zero.
 */
fun parseBigDecimalOrZero(str: String): BigDecimal = try {
	BigDecimal(str)
} catch (e: Exception) {
	BigDecimal(0)
}

/**
 * The default coin is the first balance entry's name, or "BTC" when there are no balances. Every
 * {symbol} placeholder becomes the coin, and every {theme} placeholder becomes night or day.
 */
fun openWalletUrl(url: String, context: BaseFragment, removeLast: Boolean = false, coin: String = currentWalletInfo.assets.balance.firstOrNull()?.coinName ?: "BTC") {
	FileLog.d("openWalletUrl-- " + url)
	Bundle().apply {
		putString("url", url.replace("{symbol}", coin)
				.replace("{theme}", if (Theme.isNightTheme()) "night" else "day"))
	}.let { context.presentFragment(VirtualCurrencyActivity(it), removeLast) }
}

fun showVersionUpdate(context: BaseFragment) {
	// Posts the alert to the UI thread, so callers may be on any thread.
	AndroidUtilities.runOnUIThread {
		context.showAlert(LocaleController.getString("VersionUpdate", R.string.VersionUpdate))
	}
}

@SuppressLint("CheckResult")
fun checkWalletAndOpen(context: BaseFragment) {
	// This flag is set by MainInfoProcessor from password_state == 1; without it the user gets the
	// set-password dialog instead of the dapp list.
	if (UserConfig.getInstance(UserConfig.selectedAccount).isWalletActivated()) {
		WalletDappHelper.requestDappList(context)
	} else {
		AndroidUtilities.showSetWalletPasswordDialog(context, null)
	}

}

fun applyCoinPrecisionFilter(view: EditText, coin: String) {
	// Decimal places come from the coin's precision limit; the value is 5 when the coin has no
	// config or its limit is null.
	view.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter().setDecimalPlaces(precisionConfMap[coin]?.let { i -> i.limit?.toInt() ?: 5 }
			?: 5))
}

fun setWalletPaySet(account: Int, info: WalletPaySetRes) {
	walletPaySets[account] = info
}

/**
 * Parses toString(), so "2.5" gives 2.5 and "abc" gives 1.
 */
fun toBigDecimalOrOne(any: Any) = any.toString().toBigDecimalOrNull() ?: BigDecimal.ONE

fun toBigDecimalOrZero(any: Any) = any.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO


/**
 * The password check comes first, then the email check; true is returned only when both are set.
 * Otherwise a dialog appears and false is returned. Set opens SetPasswordFragment with type 0 for
 * password or 2 for email, and Cancel finishes the calling fragment.
 */
fun checkPasswordAndEmailSet(context: BaseFragment): Boolean {
	when {
		currentWalletInfo.password_state == 0 -> context.showConfirmDialog(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide),
				LocaleController.getString("Set", R.string.Set),
				{ _, _ ->
					Bundle().apply {
						putInt("type", 0)
						putBoolean("isfromsend", true)
					}.let { bundle -> context.presentFragment(SetPasswordFragment(bundle)) }
				},
				LocaleController.getString("Cancel", R.string.Cancel),
				{ _, _ -> context.finishFragment() })
		currentWalletInfo.email_state.isEmpty() -> context.showConfirmDialog(LocaleController.getString("NoEmailGuide", R.string.NoEmailGuide),
				LocaleController.getString("Set", R.string.Set),
				{ _, _ ->
					Bundle().apply {
						putInt("type", 2)
						putBoolean("isfromsend", true)
					}.let { bundle -> context.presentFragment(SetPasswordFragment(bundle)) }

				},
				LocaleController.getString("Cancel", R.string.Cancel),
				{ _, _ -> context.finishFragment() })
		else -> return true
	}
	return false
}


fun isWalletLocked() = currentWalletInfo.locked == 1
fun getBlockedHint(): String {

	// An unban_time of 0 gives the plain hint; any other value is formatted with TimeFormat and
	// inserted into the timed hint.
	val text = when (currentWalletInfo.unban_time) {
		0L -> LocaleController.getString("WalletBlockedHint", R.string.WalletBlockedHint)
		else -> {
			val time = AndroidUtilities.formatTime(currentWalletInfo.unban_time.toString(), LocaleController.getString("TimeFormat", R.string.TimeFormat))
			String.format(LocaleController.getString("WalletBlockedHintWithTime", R.string.WalletBlockedHintWithTime), time)
		}
	}
	// Every "un1" in the hint is replaced with the support bot text.
	return text.replace("un1", LocaleController.getString("", R.string.supportBotText))
}

/**
 * Generates an EC key pair and sends its compressed public key for exchange. On the UI thread, it
 * then derives an AES password key from the password, the returned public key and the local key
 * pair, and passes that key with the returned key id to callback. No callback happens if key
 * generation fails, errno is not ERR_OK, or derivation returns an empty string.
 */
fun setPasswordWithCallback(password: String, context: BaseFragment, callback: (String, Int) -> Unit) {
	var keyPair: KeyPair? = null
	var mPubKid = 0
	var mPublickey: String? = null
	var pwdText: String? = null
	var aesCbcPwd: String? = null
	try {
		keyPair = Utilities.generateKeyPair()

		if (keyPair == null) {
			FileLog.e("Wallet-> generate pubkey error 01")
			return
		}
	} catch (e: Exception) {
		FileLog.e("Wallet-> generate pubkey error 02" + e)
		e.printStackTrace()
		return
	}

	// Uses the compressed point encoding of the EC public key, as hex.
	val spliceString = Utilities.bytesToHex((keyPair?.public as BCECPublicKey).q.getEncoded(true))
	mPublickey = spliceString
	WalletRequestManager.getInstance(context.currentAccount).exchangePublicKey(spliceString) { os ->

		AndroidUtilities.runOnUIThread {
			// Casts the first result element to ExchgPubKey; any other type throws
			// ClassCastException.
			val exchgPubKey = os[0] as ExchgPubKey
			if (exchgPubKey.errno == "ERR_OK") {

				mPubKid = exchgPubKey.data.pubkeyid
				mPublickey = exchgPubKey.data.publickey
				pwdText = password
				aesCbcPwd = Utilities.getAesPwdKey(password, mPublickey, keyPair)

				// An empty key marks a failed derivation, so a toast is shown and callback is
				// skipped.
				if (aesCbcPwd == "") {
					Toast.makeText(context.parentActivity, "aesCbcEncryptFailed", Toast.LENGTH_SHORT).show()
					return@runOnUIThread
				}

				TlSchema.PrefixedDataHolder().header = 1731575203L
				callback(aesCbcPwd!!, mPubKid)
			}
		}
	}
}

@SuppressLint("CheckResult")
fun fetchMainInfo(account: Int, onSuccess: (WalletInfo) -> Unit, onFailure: (Throwable) -> Unit, doOnStart: (Int) -> Unit, doOnTerminate: () -> Unit) {
	val request = ApiTypes.HeaderData()
	request.header = 6L

	request.data = EmptyWalletRequest().toJson()

	// doOnTerminate runs on completion or error. The filter reports a request id to doOnStart
	// whenever it is not -1. Responses with null data are dropped, so for them neither onSuccess
	// nor onFailure is called.
	val rxRequest = ConnectionsManager.getInstance(account).sendRxRequest(request, WalletInfo::class.java)
			.doOnTerminate {
				doOnTerminate()
			}
			.filter {
				if (it.requestID != -1) {
					doOnStart(it.requestID)
				}
				it.data != null
			}
			.map(DataExtractor)

	val mainRequest = rxRequest
			.map(MainInfoProcessor)
			.compose(RxSchedulers.applySchedulers())
	mainRequest.subscribe({
		// Stores the result under the given account, which may differ from the currently selected
		// one.
		walletInfos[account] = it
		onSuccess(it)
	}) {
		onFailure(it)
	}
}
