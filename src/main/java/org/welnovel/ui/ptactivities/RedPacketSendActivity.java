/*
 * Lets the user compose a red packet for a private or group chat (amount, count, packet type,
 * theme and coin) and rechecks the limits on every keystroke to enable or disable the send button.
 * onFragmentCreate reads arguments and preference flags. createView then builds the view and loads
 * server settings, which feed loadCoinList and updateCurrency, the only places that set the limit
 * fields. CNY packets are handed to SendRedPacketFragment. Other coins request a pay config, show
 * a payment sheet and, for password payments, exchange keys and encrypt the password before
 * sendRpm. The result code of sendRpm decides the closing dialog.
 */
package org.welnovel.ui.ptactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;

import kotlin.Unit;

import org.welnovel.logstatistic.TimeLogger;
import org.welnovel.messenger.AmountLimits;
import org.welnovel.messenger.config.AppConfig2;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.FingerprintKeyManager;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.StringFormatter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.Cells.FraudFloatView;
import org.welnovel.ui.NullProvider;
import org.welnovel.ui.chat.ChatMembersFragment;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.PaymentBottomSheet;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.redpacket.RedPacketTheme;
import org.welnovel.ui.redpacket.RedPacketThemeFragment;
import org.welnovel.ui.redpacket.RedPacketTypeSelectDialog;
import org.welnovel.ui.redpacket.RedpacketHistoryFragment;
import org.welnovel.ui.redpacket.RedpacketHistoryFragment2;
import org.welnovel.ui.redpacket.SendRedPacketFragment;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.CoinInfo;
import org.welnovel.ui.redpacket.jsondata.RedPacketData;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.ui.redpacket.jsondata.RedPacketResult;
import org.welnovel.ui.transfer.PayMethodView;
import org.welnovel.ui.transfer.SelectCoinTypeView;
import org.welnovel.ui.wallet.BuyCoinFragment2;
import org.welnovel.ui.wallet.ChargeActivity;
import org.welnovel.ui.wallet.model.PayConfigRes;
import org.welnovel.ui.wallet.model.TransferConfigRes;
import org.welnovel.ui.walletactivities.SetPasswordFragment;
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.welnovel.tgnet.ApiTypes;

/**
 * Observes networkStateChanged, walletStatusChanged and payConfigLoaded from onFragmentCreate
 * until onFragmentDestroy, and didReceivedNotification routes each one. Much of the flow is
 * asynchronous, so most state lives in fields that one callback fills and a later callback reads.
 */
public class RedPacketSendActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private ScrollView scrollView;
    private View rpmContent;
    private RelativeLayout moneyFieldLayout;
    private LinearLayout sendLayout;
    private TextView redTotalMoney;
    private LinearLayout redCountLayout;
    private EditText countInput;
    private TextView countHintText;
    private EditText aboutInput;
    private EditText moneyInput;
    private TextView moneyHintText;
    private TextView legalText;
    private TextView sendButton;
    private TextView redCountText;
    private TextView countUnit;
    private TextView rpmHintText;
    private FrameLayout rpmAboutLayout;
    private TextView cnyTag;
    private FrameLayout themeLayout;
    private TextView themeTitle;
    private TextView themeText;
    private ImageView themeArrow;
    private TextView groupCount;
    private RelativeLayout redPacketsTypeLayout;
    private LinearLayout exclusiveLayout;
    private TextView exclusiveText;
    private TextView redPacketsTypeText;
    private BackupImageView avatarImage;
    private TextView redPacketsText;
    private TextView exclusiveUserName;
    private LinearLayout changeBtcType;
    private TextView payTypeLabel;
    private TextView payTypeText;
    private FraudFloatView fraudView;
    private TextView errorHint;

    private ImageView iconRight;
    private TextView recordMenuText;
    private ImageView iconCny;
    private ImageView iconBtc;

    private ActionBarMenuItem actionMenuItem;
    private TextView countMoneyText;
    private int rpmType; // 1 = 单发，2 = 普通红包，3 = 拼手气红包，4 = 专属
    private boolean isGeneratingKey;
    private LoadingView loadingView;
    /**
     * Coins taken from passwordRpmArgs by loadCoinList. While this is null or empty and password
     * mode is on, the money watcher ignores input.
     */
    private ArrayList<CoinInfo> coinBalances;
    private SelectCoinTypeView coinSelectView;
    /**
     * Symbols taken from legalRpmArgs by loadCoinList. While this is null or empty and the face
     * flag is on, the money watcher ignores input.
     */
    private ArrayList<RedPacketMessageJson.SymbolItem> redPacketSymbols;
    /**
     * Set by loadRpmFlags. When true, the legal settings are loaded, either directly or after the
     * password settings.
     */
    private boolean payFaceEnabled;
    /**
     * Symbol of the coin now in use. Limit prompts and formatAmount take it, and the exact value
     * "CNY" switches updateCurrency and sendRedPacket to their legal branch.
     */
    private String currentCoin;
    private PaymentBottomSheet payDialog;
    /**
     * Raised by sendRedPacket after it requests a pay config. A payConfigLoaded notification is
     * acted on only while this is true, and handling it lowers the flag again.
     */
    private boolean waitingSend = false;
    /**
     * Packet built by sendRedPacket for non-CNY coins. submitPayment later adds session id, pay
     * type, nonce, token and password or signature, and onRechargeAction reads its coin type.
     */
    private RedPacketData pendingRedPacket;
    /**
     * Rebuilt from scratch on every loadCoinList call, in the same order as the settings it comes
     * from. It backs the coin picker and is never null.
     */
    private ArrayList<TransferConfigRes.CoinData> coinList;
    private TransferConfigRes.CoinData selectedCoin;
    /**
     * Settings for non-CNY coins. The "data" argument may preset it, and each requestRpm success
     * replaces it. It supplies the limits in updateCurrency, the coin list, the type options and
     * the session id sent with each payment.
     */
    private RedPacketResult passwordRpmArgs;
    /**
     * Settings from getRedpacketConfig. They supply the CNY limits and symbol list, and are passed
     * unchanged to SendRedPacketFragment.
     */
    private RedPacketJsonData.RedPacketItem legalRpmArgs;
    /**
     * Limits are kept in scaled units and compared with the entered amount times unitScale.
     * Example for CNY, where unitScale is 100: typing 12.5 gives 1250, which is then checked
     * against maxSingle, totalLimit and dayLimit.
     */
    private BigDecimal unitScale, maxSingle, totalLimit, maxAmount, dayLimit;
    /**
     * Compared with the entered amount (or the amount per packet) without scaling, unlike the
     * limits above.
     */
    private BigDecimal minSingle;
    private FrameLayout messageFrame;
    /**
     * Both come from the "id" and "chatType" arguments and are copied into every packet. A
     * chatType of 3 changes which preference flags apply, and a packet chatType of 1 keeps the
     * peer id positive in submitPayment.
     */
    private int chatId, chatType;
    /**
     * Receiver of an exclusive packet, set by the member picker. Zero means nobody is chosen, and
     * then a type 4 packet can't be sent.
     */
    private int memberId;
    private TLRPC.ChatFull chatInfo;
    private boolean isChat;
    /**
     * Shared secret from the key exchange. encryptPayPassword takes its first 16 bytes as the AES
     * key and its last 16 as the IV, so handleExchangeKeyResult accepts it only when it has at
     * least 16 bytes.
     */
    private byte[] pubKeyBytes = null;
    private int pendingIndex = -1;
    /**
     * Highest packet count. Both watchers show the PromptMaxCount message, with this value as an
     * integer, when the count exceeds it.
     */
    private BigDecimal maxCount;
    private BigDecimal baseRate;
    /**
     * Fraud alert from getFraudAlert or from the fraud view's close callback. refreshFraudView
     * expands the banner only for a non-empty alert that isn't closed.
     */
    private ApiTypes.FraudAlert fraudInfo;
    /**
     * Holds one of the pay type constants below. It starts as the password type, is replaced by
     * the payment sheet callback, and is saved as the last pay type after a successful payment.
     */
    private String payType;
    /**
     * Pay config delivered by payConfigLoaded. Its payway list gives the nonce and token for each
     * pay type and is also passed to the payment sheet.
     */
    private PayConfigRes payWays;
    /**
     * Passed to the packet type dialog together with the type options.
     */
    private boolean canPrivateChat;
    private int memberCount;
    /**
     * Context handed to createView. The type dialog and the coin picker are built with it.
     */
    private Context context;
    private final String payNoSecretType = "nosecrectpay";
    private SharedPreferences prefs;
    /**
     * Set by loadRpmFlags. It chooses the settings loaded first and the menu ids, and makes the
     * money watcher wait for coinBalances.
     */
    private boolean payPwdEnabled;
    private final String payPwdType = "pwdpay";
    /**
     * Key pair generated anew on each password payment attempt. When the server's public key
     * arrives, its private half is used to compute pubKeyBytes.
     */
    private KeyPair rsaKeyPair;
    /**
     * Set at the end of createView. handleSendResult logs the time from here to the send result.
     */
    private long startTime;
    private RedPacketTheme rpmTheme;
    /**
     * Optional callback, invoked only when sending returns code 0.
     */
    private PayResultListener payResultListener;
    /**
     * fromModal flag from the payment sheet. After a successful password payment it triggers
     * saving the finger token, then is cleared.
     */
    private boolean modifyFingerprint = false;
    private final String payFingerType = "fingerpay";
    private final String payFaceType = "facepay";
    /**
     * Signature object supplied by the payment sheet. buildFingerSignature signs with it on
     * fingerprint payments.
     */
    private Signature fingerSignature = null;

    /**
     * Defaults that apply until updateCurrency replaces every limit for the chosen coin. Password
     * payment is the initial pay type.
     */
    public RedPacketSendActivity() {
        this.payType = payPwdType;
        minSingle = new BigDecimal(1e-05);
        maxSingle = new BigDecimal(100);
        maxAmount = new BigDecimal(30000);
        dayLimit = new BigDecimal(1000);
        totalLimit = new BigDecimal(3000);
        unitScale = new BigDecimal(500);
        maxCount = new BigDecimal(200);
        fingerSignature = null;
        coinList = new ArrayList<>();
    }

    /**
     * Limit values as shown in prompts. minSingleText is minSingle unchanged, while the three max
     * texts are their limits divided back by unitScale into coin units.
     */
    private String minSingleText, maxSingleText, latestValue, totalLimitText, maxAmountText;

    /**
     * decimalPlaces caps the fraction digits typed into the amount field, and maxDigits caps the
     * digits before the point.
     */
    private int decimalPlaces;
    private int maxDigits;

    /**
     * Clears both inputs and the total, then reloads every limit for the given coin. CNY reads
     * legalRpmArgs and any other coin reads passwordRpmArgs, so the matching settings must already
     * be loaded or the getters are called on null. It is called from setRpmType, the coin picker
     * and the end of loadCoinList.
     */
    private void updateCurrency(String currency) {
        if (currency.equals("CNY")) {
            FileLog.info("rpm_v2---initrpm");
            legalText.setVisibility(View.GONE);
            moneyHintText.setText("0.00");
            moneyInput.getText().clear();
            countInput.getText().clear();
            countMoneyText.setText(getRedpacketController().formatAmount(currency, "0"));
            decimalPlaces = getRedPacketController().getDecimalsForSymbol(currency);

            // Digits allowed before the decimal point, as enforced by the money watcher.
            maxDigits = 8;
            // CNY amounts are always compared in hundredths: an entry of 3.5 becomes 350 against
            // the limits.
            unitScale = new BigDecimal(100);
            minSingle = new BigDecimal(getRedPacketController().getLimitText(currency));
            baseRate = new BigDecimal(getRedPacketController().getBalanceText(currency));
            maxSingle = new BigDecimal(legalRpmArgs.getMaxSingle());
            totalLimit = new BigDecimal(legalRpmArgs.getMaxTotal());
            maxAmount = new BigDecimal(legalRpmArgs.getMaxAmount());
            dayLimit = new BigDecimal(legalRpmArgs.getDayLimit());
            maxCount = new BigDecimal(legalRpmArgs.getMaxCount());

            minSingleText = minSingle.toString();

            // A zero unitScale can't be divided by, so the max texts fall back to
            // AmountLimits.MAX_LIMIT.
            if (BigDecimal.ZERO.compareTo(unitScale) == 0) {
                maxSingleText = AmountLimits.MAX_LIMIT.toString();
                totalLimitText = AmountLimits.MAX_LIMIT.toString();
                maxAmountText = AmountLimits.MAX_LIMIT.toString();
            } else {
                // Example: maxSingle 20000, unitScale 100 and 2 decimal places give "200.00".
                // Rounding down keeps the shown limit from exceeding the real one.
                maxSingleText = maxSingle.divide(unitScale, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                totalLimitText = totalLimit.divide(unitScale, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                maxAmountText = maxAmount.divide(unitScale, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
            }

        } else {
            FileLog.info("rpm---initrpm");
            legalText.setVisibility(View.VISIBLE);
            moneyInput.getText().clear();
            countInput.getText().clear();
            countMoneyText.setText(getRedpacketController().formatAmount(currency, "0"));
            // The legal-value line is visible only for non-CNY coins, so it is reset here and
            // hidden in the CNY branch.
            updateLegalValue(getRedpacketController().formatAmount(currency, "0"));
            decimalPlaces = getRedpacketController().getScale(currency);
            maxDigits = 8;
            // Hint with the coin's own scale, for example "0.0000" when getScale returns 4.
            moneyHintText.setText(BigDecimal.ZERO.setScale(decimalPlaces).toString());
            // For other coins the scale factor is whatever getRateOrDefault returns for the coin
            // with "USD". Example: a rate of 2 turns an entry of 3 into 6 before it is compared
            // with the passwordRpmArgs limits.
            unitScale = new BigDecimal(getRedpacketController().getRateOrDefault(currency, "USD"));
            minSingle = new BigDecimal(getRedpacketController().getLimit(currency));
            baseRate = new BigDecimal(getRedpacketController().getBalance(currency));
            maxSingle = new BigDecimal(passwordRpmArgs.getMaxSingle());
            totalLimit = new BigDecimal(passwordRpmArgs.getMaxTotal());
            maxAmount = new BigDecimal(passwordRpmArgs.getMaxAmount());
            dayLimit = new BigDecimal(passwordRpmArgs.getDayLimit());
            maxCount = new BigDecimal(passwordRpmArgs.getMaxCount());
            minSingleText = minSingle.toString();
            if (BigDecimal.ZERO.compareTo(unitScale) == 0) {
                maxSingleText = AmountLimits.MAX_LIMIT.toString();
                totalLimitText = AmountLimits.MAX_LIMIT.toString();
                maxAmountText = AmountLimits.MAX_LIMIT.toString();
            } else {
                maxSingleText = maxSingle.divide(unitScale, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                totalLimitText = totalLimit.divide(unitScale, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
                maxAmountText = maxAmount.divide(unitScale, decimalPlaces, BigDecimal.ROUND_DOWN).toString();
            }
        }
        payTypeLabel.setText(currency);
        payTypeText.setText(currency);
    }

    /**
     * Derives payPwdEnabled and payFaceEnabled from four stored flags, each false by default. When
     * chatType is 3, password mode needs both "rpm_enabled" and "chan_rpm_enabled", and face mode
     * reads "chan_rpm_enabled_v2". Otherwise the single flags "rpm_enabled" and "rpm_enabled_v2"
     * apply. With no stored flags both are false, and createView loads only the legal settings.
     */
    private void loadRpmFlags() {
        boolean singPayPwdEnabled,
                singlePayNoSecretEnabled,
                singlePayFaceEnabled,
                chanPayFaceEnabled;
        singPayPwdEnabled = prefs.getBoolean("rpm_enabled", false);
        singlePayNoSecretEnabled = prefs.getBoolean("chan_rpm_enabled", false);
        singlePayFaceEnabled = prefs.getBoolean("rpm_enabled_v2", false);
        chanPayFaceEnabled = prefs.getBoolean("chan_rpm_enabled_v2", false);

        if (chatType == 3) {
            payPwdEnabled = singPayPwdEnabled && singlePayNoSecretEnabled;
            payFaceEnabled = chanPayFaceEnabled;
        } else {
            payPwdEnabled = singPayPwdEnabled;
            payFaceEnabled = singlePayFaceEnabled;
        }
    }

    /**
     * initThemes must run before getCurrentTheme. It runs from onFragmentCreate so that rpmTheme
     * exists before buildRpmView reads its title and sendRedPacket reads its hint and key.
     */
    private void loadRpmTheme() {
        getRedpacketController().initThemes();
        rpmTheme = getRedpacketController().getCurrentTheme();
        getRedpacketController().setCurrentTheme(rpmTheme);
    }

    /**
     * Inflates the layout, binds every view field and colours it from the theme. It then sets
     * labels for group or private mode, creates the payment sheet and shows any fraud alert. Every
     * other view method assumes this has run.
     */
    private void buildRpmView(Context context) {
        View root = LayoutInflater.from(context)
                .inflate(org.welnovel.messenger.web.R.layout.activity_rpm_layout, null, false);

        // One drawable instance serves as background for several rows, chosen by dark or light
        // theme.
        Drawable bgDrawable = context.getResources().getDrawable(Theme.isDarkTheme() ? org.welnovel.messenger.web.R.drawable.round_color_1c1c1e : org.welnovel.messenger.web.R.drawable.round_color_white);

        messageFrame = new FrameLayout(context);
        messageFrame.addView(root);
        // fragmentView is what onCreateView returns, so the inflated layout must be wrapped before
        // that return.
        fragmentView = messageFrame;
        scrollView = root.findViewById(org.welnovel.messenger.web.R.id.redLayout);
        rpmContent = root.findViewById(org.welnovel.messenger.web.R.id.rpm_content);
        moneyFieldLayout = root.findViewById(org.welnovel.messenger.web.R.id.moneyFieldLayout);
        sendLayout = root.findViewById(org.welnovel.messenger.web.R.id.sendRekpkgLayout);
        redTotalMoney = root.findViewById(org.welnovel.messenger.web.R.id.redTotalMoney);
        redCountLayout = root.findViewById(org.welnovel.messenger.web.R.id.redCountLayout);
        redCountLayout.setBackground(bgDrawable);
        countInput = root.findViewById(org.welnovel.messenger.web.R.id.redCountField);
        countHintText = root.findViewById(org.welnovel.messenger.web.R.id.redCountHint);
        aboutInput = root.findViewById(org.welnovel.messenger.web.R.id.redAboutField);
        moneyInput = root.findViewById(org.welnovel.messenger.web.R.id.redMoneyField);
        moneyHintText = root.findViewById(org.welnovel.messenger.web.R.id.redMoneyHint);
        countMoneyText = root.findViewById(org.welnovel.messenger.web.R.id.countMoney);
        cnyTag = root.findViewById(org.welnovel.messenger.web.R.id.cnyTag);
        sendButton = root.findViewById(org.welnovel.messenger.web.R.id.btnRedSend);
        redCountText = root.findViewById(org.welnovel.messenger.web.R.id.redCountText);
        redPacketsTypeText = root.findViewById(org.welnovel.messenger.web.R.id.tvRedPacketsType);
        groupCount = root.findViewById(org.welnovel.messenger.web.R.id.groupCount);
        redPacketsTypeLayout = root.findViewById(org.welnovel.messenger.web.R.id.layoutRedPacketsType);
        redPacketsTypeLayout.setBackground(bgDrawable);
        exclusiveLayout = root.findViewById(org.welnovel.messenger.web.R.id.exclusiveLayout);
        exclusiveLayout.setBackground(bgDrawable);
        avatarImage = root.findViewById(org.welnovel.messenger.web.R.id.avatarImage);
        exclusiveText = root.findViewById(org.welnovel.messenger.web.R.id.exclusiveText);
        exclusiveUserName = root.findViewById(org.welnovel.messenger.web.R.id.exclusiveUserName);
        redPacketsText = root.findViewById(org.welnovel.messenger.web.R.id.tvRedPackets);
        changeBtcType = root.findViewById(org.welnovel.messenger.web.R.id.changeBtcType);
        payTypeLabel = root.findViewById(org.welnovel.messenger.web.R.id.rpmPayType);
        payTypeText = root.findViewById(org.welnovel.messenger.web.R.id.rpmPayTypeText);
        errorHint = root.findViewById(org.welnovel.messenger.web.R.id.rpmPrompt);
        fraudView = root.findViewById(org.welnovel.messenger.web.R.id.fraudView);
        countUnit = root.findViewById(org.welnovel.messenger.web.R.id.countUnit);
        rpmAboutLayout = root.findViewById(org.welnovel.messenger.web.R.id.rpmAboutLayout);
        legalText = root.findViewById(org.welnovel.messenger.web.R.id.legalText);
        rpmHintText = root.findViewById(org.welnovel.messenger.web.R.id.rpmHintText);
        iconRight = root.findViewById(org.welnovel.messenger.web.R.id.iconRight);
        loadingView = root.findViewById(org.welnovel.messenger.web.R.id.loadingView);
        iconCny = root.findViewById(org.welnovel.messenger.web.R.id.iconCny);
        iconBtc = root.findViewById(org.welnovel.messenger.web.R.id.iconBtc);
        themeLayout = root.findViewById(org.welnovel.messenger.web.R.id.themeLayout);
        themeTitle = root.findViewById(org.welnovel.messenger.web.R.id.themeTitle);
        themeText = root.findViewById(org.welnovel.messenger.web.R.id.themeText);
        themeArrow = root.findViewById(org.welnovel.messenger.web.R.id.themeArrow);

        scrollView.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_bg_color"));
        moneyFieldLayout.setBackground(bgDrawable);
        redTotalMoney.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        moneyHintText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));
        payTypeLabel.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"));
        redPacketsTypeText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        redCountText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        countUnit.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        countInput.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        countHintText.setHintTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));
        groupCount.setTextColor(Theme.getColor("key_chat_potato_rpm_event_hint_color"));
        rpmAboutLayout.setBackground(bgDrawable);
        aboutInput.setHintTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));
        aboutInput.setTextColor(Theme.getColor("key_global_general_text_color"));
        aboutInput.setSingleLine();
        countMoneyText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        payTypeText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        legalText.setTextColor(Theme.getColor("key_chat_potato_rpm_event_hint_color"));
        sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);
        sendButton.setTextColor(Theme.getColor("key_chat_potato_rpm_white_color"));
        rpmHintText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_hint_color"));

        errorHint.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"));
        errorHint.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
        fraudView.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"));
        fraudView.setMessageColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
        fraudView.setMessageSize(14.0F);
        fraudView.centerMessage();

        iconRight.setImageDrawable(Theme.arrowRightDrawable);
        iconCny.setImageDrawable(Theme.legalRpmDrawable);
        iconBtc.setImageDrawable(Theme.digitalRpmDrawable);
        themeLayout.setBackground(bgDrawable);
        themeTitle.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        themeText.setTextColor(Theme.getColor("key_rpm_theme_color"));
        themeArrow.setImageResource(org.welnovel.messenger.web.R.drawable.btn_redpack_back);
        themeArrow.setColorFilter(Theme.getColor("key_rpm_theme_color"));

        exclusiveText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        exclusiveUserName.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        redPacketsText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
        avatarImage.setRoundRadius(AndroidUtilities.dp(12.0F));
        exclusiveUserName.setEllipsize(TextUtils.TruncateAt.END);

        // Group chats start as the lucky type 3, with the count row and type selector shown.
        // Private chats use type 1 with a single amount and no count.
        if (isChat) {
            rpmType = 3;
            redCountLayout.setVisibility(View.VISIBLE);
            groupCount.setVisibility(View.VISIBLE);
            redPacketsTypeLayout.setVisibility(View.VISIBLE);
            redTotalMoney.setText(LocaleController.getString("RpmTotalValue", org.welnovel.messenger.web.R.string.RpmTotalValue));
            redPacketsTypeText.setText(LocaleController.getString("CurrentLuckyType", org.welnovel.messenger.web.R.string.CurrentLuckyType));
            redCountText.setText(LocaleController.getString("RpmCount", org.welnovel.messenger.web.R.string.RpmCount));
            countHintText.setHint(LocaleController.getString("EditCount", org.welnovel.messenger.web.R.string.EditCount));
            countUnit.setText(LocaleController.getString("CountUnit", org.welnovel.messenger.web.R.string.CountUnit));
        } else {
            rpmType = 1;
            redTotalMoney.setText(LocaleController.getString("RpmValue", org.welnovel.messenger.web.R.string.RpmValue));
            redCountLayout.setVisibility(View.GONE);
            redPacketsTypeLayout.setVisibility(View.GONE);
            groupCount.setVisibility(View.GONE);
            redTotalMoney.setText(LocaleController.getString("RpmValue", org.welnovel.messenger.web.R.string.RpmValue));
        }
        moneyInput.requestFocus();
        sendButton.setText(LocaleController.getString("SendRpmButton", org.welnovel.messenger.web.R.string.SendRpmButton));
        moneyHintText.setText("0.00");
        aboutInput.setHint(LocaleController.getString("RpmAboutHint", org.welnovel.messenger.web.R.string.RpmAboutHint));
        rpmHintText.setText(LocaleController.getString("ReturnText", org.welnovel.messenger.web.R.string.ReturnText));
        // Group member count from the "count" argument, formatted into the GroupCountText string.
        groupCount.setText(String.format(LocaleController.getString("GroupCountText", org.welnovel.messenger.web.R.string.GroupCountText), memberCount));
        sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);

        themeTitle.setText(LocaleController.getString("RpmThemeTitle", org.welnovel.messenger.web.R.string.RpmThemeTitle));
        themeText.setText(rpmTheme.getTitle());

        redPacketsText.setText(LocaleController.getString("Redpacket", org.welnovel.messenger.web.R.string.Redpacket));
        exclusiveText.setText(LocaleController.getString("RpmSendTo", org.welnovel.messenger.web.R.string.RpmSendTo));

        // The payment sheet exists only from here on, so onPause and every dismiss call need
        // createView to have run first.
        setupPayDialog(context);
        Theme.createCommonResources(context);

        // loadChatInfo may already have delivered an alert before the view existed, so it is bound
        // here.
        refreshFraudView();

    }

    /**
     * Closes only the payment sheet, and only while the fragment is still attached, so the user
     * stays on the form and can adjust the amount.
     */
    private void onRpmDialogDismiss(DialogInterface dialogInterface) {
        if (parentLayout != null) {
            dismissPayDialog();
        }
    }

    /**
     * Closes both the payment sheet and this fragment. Fatal errors use it.
     */
    private void onErrorDismiss(DialogInterface dialogInterface) {
        payDialog.dismiss();
        finishFragment();
    }

    /**
     * Shown on network loss. It closes the fragment without touching the payment sheet.
     */
    private void showInternetError() {
        showAlertWithDismiss(LocaleController.getString("InternetError", org.welnovel.messenger.web.R.string.InternetError), dialogInterface -> {
            finishOnDismiss(this, dialogInterface);
        });
    }

    private void onCancelDismiss(DialogInterface dialogInterface) {
        finishFragment();
    }

    /**
     * Same message, but dismissing also closes the payment sheet through onErrorDismiss.
     */
    private void showInternetErrorDialog() {
        showAlertWithDismiss(LocaleController.getString("InternetError", org.welnovel.messenger.web.R.string.InternetError), dialogInterface -> {
            onErrorDismiss(dialogInterface);
        });
    }

    /**
     * Handles the server's answer to the public key exchange. A key result derives the shared
     * secret and goes on to encrypt the password. A String is a server message, shown in a dialog
     * that closes the screen. Anything else, or a secret shorter than 16 bytes, reports an
     * internal error.
     */
    private void handleExchangeKeyResult(Object[] args) {
        ExchangePublicKeyResult rsp;
        if (args != null && args.length > 0 && args[0] instanceof ExchangePublicKeyResult) {
            rsp = (ExchangePublicKeyResult) args[0];
            pubKeyBytes = Utilities.computeSharedSecret(rsaKeyPair.getPrivate(), rsp.getPublicKey());
            // Example with a 32-byte secret: bytes 0 to 15 become the AES key and bytes 16 to 31
            // the IV.
            if (pubKeyBytes != null && pubKeyBytes.length >= 16) {
                encryptPayPassword();
                return;
            }
            reportKeyError();
            return;
        } else if (args != null && args.length > 0 && args[0] instanceof String) {
            String responseText = (String) args[0];
            showAlertWithDismiss(responseText, dialogInterface -> {
                onErrorDismiss(dialogInterface);
            });
            return;
        }
        reportKeyError();
        FileLog.error("RPM-> exchange pubkey error");
    }

    /**
     * Moves the exchange result onto the UI thread before dialogs or payment steps run.
     */
    private void onExchangeKeyResponse(Object[] args) {
        AndroidUtilities.runOnUIThread(() -> {
            handleExchangeKeyResult(args);
        });
    }

    /**
     * Assumes args[0] is a FraudAlert and stores it as-is, so refreshFraudView decides whether it
     * is shown.
     */
    private void onChatInfoResponse(Object[] args) {
        fraudInfo = (ApiTypes.FraudAlert) args[0];
        refreshFraudView();
    }

    /**
     * Shows the chosen member's avatar and shortened name and stores the id. Setting the amount
     * field to its own text fires the money watcher again, so type 4 validation sees the new
     * memberId and can enable sending.
     */
    private void onMemberSelected(TLRPC.User user) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(9.0F));
        avatarDrawable.setInfo(user);

        TLRPC.FileLocation photo = UserObjectUtils.getUserPhoto(user, false);
        avatarImage.setImageWithThumb(photo, "50_50", avatarDrawable);

        exclusiveUserName.setText(UserObjectUtils.getDisplayNameCut(user, true));
        memberId = user.id;
        Editable editable = moneyInput.getText();
        moneyInput.setText(editable);
    }

    /**
     * Opens the member list for this chat with type 3. It passes chatInfo when setChatInfo
     * provided one, otherwise the cached full chat from the messages controller.
     */
    private void openMemberPicker(View v) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        args.putInt("type", 3);
        ChatMembersFragment members = new ChatMembersFragment(args);
        members.setChatInfo(chatInfo != null ? chatInfo : getMessagesController().getChatFull(chatId));
        members.setDelegate(this::onMemberSelected);
        presentFragment(members);
    }

    private void onRpmTypeChosen(RedPacketTypeSelectDialog dialog, int which) {
        setRpmType(which);
        dialog.dismiss();
    }

    /**
     * The type options come from passwordRpmArgs, so that must be loaded before the type label is
     * tapped.
     */
    private void showRpmTypeMenu(View v) {
        RedPacketTypeSelectDialog rpmTypeSelectDialog = new RedPacketTypeSelectDialog(context, org.welnovel.messenger.web.R.style.BottomDialogStyle, passwordRpmArgs.getTypeOptions(), canPrivateChat);
        rpmTypeSelectDialog.setDelegate(which -> onRpmTypeChosen(rpmTypeSelectDialog, which));
        rpmTypeSelectDialog.show();
    }

    /**
     * Close callback of the fraud view. It stores the changed alert and redraws, returning null
     * where the Kotlin function type expects Unit.
     */
    private Unit onFraudInfoChanged(ApiTypes.FraudAlert info) {
        this.fraudInfo = info;
        refreshFraudView();
        return null;
    }

    /**
     * Called 50 ms after a transition starts, and also opens the keyboard.
     */
    private void focusMoneyField() {
        moneyInput.requestFocus();
        AndroidUtilities.showKeyboard(moneyInput);
    }

    /**
     * Recharge button of the low-balance dialog.
     */
    private void onRechargeClicked(DialogInterface d, int which) {
        onRechargeAction();
    }

    /**
     * Cancel on the low-balance dialog ends the whole flow.
     */
    private void onBalanceLowCancel(DialogInterface d, int which) {
        payDialog.dismiss();
        finishFragment();
    }

    public static Unit noResult() {
        return null;
    }

    /**
     * Closes the payment sheet and opens email verification so the password can be reset.
     */
    private void onForgotPasswordClicked(DialogInterface d, int which) {
        payDialog.dismiss();
        presentFragment(new WalletEmailVerifyFragment());
    }

    /**
     * Static form so a lambda can close the given fragment on dismiss.
     */
    public static void finishOnDismiss(RedPacketSendActivity fragment, DialogInterface dialogInterface) {
        fragment.finishFragment();
    }

    /**
     * Clears the password entry and closes only the alert, so the sheet stays open for another
     * try.
     */
    private void onRetryPasswordClicked(DialogInterface d, int which) {
        payDialog.getInputView().clear();
        d.dismiss();
    }

    private void onRetryLaterClicked(DialogInterface d, int which) {
        payDialog.getInputView().clear();
        d.dismiss();
    }

    private void onForgotPasswordFromLimit(DialogInterface d, int which) {
        payDialog.dismiss();
        presentFragment(new WalletEmailVerifyFragment());
    }

    public static Unit noResultTwo() {
        return null;
    }

    private void onRetryLaterFromLimit(DialogInterface d, int which) {
        payDialog.getInputView().clear();
        d.dismiss();
    }

    private void onForgotPasswordFromRetry(DialogInterface d, int which) {
        payDialog.dismiss();
        presentFragment(new WalletEmailVerifyFragment());
    }

    /**
     * Runs on the UI thread: hides the spinner shown earlier, then reads the send result.
     */
    private void onBalanceRefreshed(Object[] result) {
        loadingView.setVisibility(View.GONE);
        handleSendResult(result);
    }

    /**
     * Receives the sendRpm result and moves it to the UI thread.
     */
    private void onSendResponse(final Object[] result) {
        AndroidUtilities.runOnUIThread(() -> onBalanceRefreshed(result));
    }

    /**
     * Generic error that closes both the payment sheet and the screen.
     */
    private void showInternalError() {
        showAlertWithDismiss(LocaleController.getString("InternalError", org.welnovel.messenger.web.R.string.InternalError), dialogInterface -> {
            onErrorDismiss(dialogInterface);
        });
    }

    private static Unit nullUnit() {
        return null;
    }

    private static Unit nullUnitTwo() {
        return null;
    }

    /**
     * Requests the password-mode settings with a spinner. On success it requires a pay password
     * and then an email, each time offering SetPasswordFragment (type 0 for the password, 2 for
     * the email) or closing the screen. Only when both are set does loading continue. A failure
     * shows an internet error whose OK button closes the screen.
     */
    private void loadPasswordRpmArgs() {
        loadingView.setVisibility(View.VISIBLE);
        getRedpacketController().requestRpm(new NotificationCallback() {
            @Override
            public void onResult(final Object... results) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (results != null && results.length > 0 && results[0] != null && results[0] instanceof RedPacketResult) {

                            passwordRpmArgs = (RedPacketResult) results[0];
                            if (!passwordRpmArgs.hasPassword()) {
                                showConfirmDialog(LocaleController.getString("NoPasswordGuide", org.welnovel.messenger.web.R.string.NoPasswordGuide),
                                        LocaleController.getString("Set", org.welnovel.messenger.web.R.string.Set)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle args = new Bundle();
                                                args.putInt("type", 0);
                                                args.putBoolean("isfromsend", true);
                                                presentFragment(new SetPasswordFragment(args), true);
                                            }
                                        },
                                        LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finishFragment();
                                            }
                                        });
                                return;
                            } else if (!passwordRpmArgs.hasEmail()) {
                                showConfirmDialog(LocaleController.getString("NoEmailGuide", org.welnovel.messenger.web.R.string.NoEmailGuide),
                                        LocaleController.getString("Set", org.welnovel.messenger.web.R.string.Set)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle args = new Bundle();
                                                args.putInt("type", 2);
                                                args.putBoolean("isfromsend", true);
                                                presentFragment(new SetPasswordFragment(args), true);
                                            }
                                        },
                                        LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finishFragment();
                                            }
                                        });
                                return;
                            } else {
                                // When face mode is also on, the legal settings are fetched next
                                // so loadCoinList sees both lists. Otherwise the coin list is
                                // built from the password settings alone.
                                if (payFaceEnabled)
                                    loadLegalRpmArgs();
                                else
                                    loadCoinList();
                            }

                        } else {
                            AlertDialog2.AlertDialogBuilder ab = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                            ab.setPositiveButton(StringFormatter.setupAlertTexts("AppName",
                                    org.welnovel.messenger.web.R.string.AppName, ab, "InternetError",
                                    org.welnovel.messenger.web.R.string.InternetError, "OK",
                                    org.welnovel.messenger.web.R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishFragment();
                                }
                            });
                            AlertDialog2 alertDialog2 = ab.create();
                            alertDialog2.setCanceledOnTouchOutside(false);
                            alertDialog2.show();

                        }
                        FileLog.info("rpmLog---rpmArgs: " + passwordRpmArgs);
                    }
                });
            }
        });
    }

    /**
     * Requests the legal settings with a spinner and applies the same password and email checks.
     * Once both pass, the coin list is built. It runs directly when password mode is off, or after
     * loadPasswordRpmArgs when face mode is also on.
     */
    private void loadLegalRpmArgs() {
        loadingView.setVisibility(View.VISIBLE);
        getRedPacketController().getRedpacketConfig(new NotificationCallback() {
            @Override
            public void onResult(final Object... results) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (results != null && results.length > 0 && results[0] != null && results[0] instanceof RedPacketJsonData.RedPacketItem) {

                            legalRpmArgs = (RedPacketJsonData.RedPacketItem) results[0];
                            if (!legalRpmArgs.hasPassword()) {
                                showConfirmDialog(LocaleController.getString("NoPasswordGuide", org.welnovel.messenger.web.R.string.NoPasswordGuide),
                                        LocaleController.getString("Set", org.welnovel.messenger.web.R.string.Set)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle args = new Bundle();
                                                args.putInt("type", 0);
                                                args.putBoolean("isfromsend", true);
                                                presentFragment(new SetPasswordFragment(args), true);
                                            }
                                        },
                                        LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finishFragment();
                                            }
                                        });
                                return;
                            } else if (!legalRpmArgs.hasEmail()) {
                                showConfirmDialog(LocaleController.getString("NoEmailGuide", org.welnovel.messenger.web.R.string.NoEmailGuide),
                                        LocaleController.getString("Set", org.welnovel.messenger.web.R.string.Set)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle args = new Bundle();
                                                args.putInt("type", 2);
                                                args.putBoolean("isfromsend", true);
                                                presentFragment(new SetPasswordFragment(args), true);
                                            }
                                        },
                                        LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel)
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finishFragment();
                                            }
                                        });
                                return;
                            }
                            // with both password and email set, the coin list loads
                            loadCoinList();

                        } else {
                            // A null result only hides the spinner. No dialog appears and the
                            // screen stays as it is.
                            if (results == null) {
                                return;
                            }
                            // An Integer result still builds the coin list from passwordRpmArgs
                            // when those are loaded.
                            if (results[0] instanceof Integer && passwordRpmArgs != null) {
                                loadCoinList();
                                return;
                            }
                            // A String result is a server message and is shown as the dialog text.
                            // Other results fall back to the internet error text.
                            String errorText = results[0] instanceof String ? (String) results[0]
                                    : LocaleController.getString("InternetError", org.welnovel.messenger.web.R.string.InternetError);
                            AlertDialog2.AlertDialogBuilder ab = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                            ab.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
                            ab.setMessage(errorText);
                            ab.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishFragment();
                                }
                            });
                            AlertDialog2 alertDialog2 = ab.create();
                            alertDialog2.setCanceledOnTouchOutside(false);
                            alertDialog2.show();

                        }
                        FileLog.info("rpmLog_v2---rpmArgs: " + legalRpmArgs);
                    }
                });
            }
        });
    }

    /**
     * viewType 0 colours the amount row and any other value colours the count row. An error uses
     * the prompt accent colour, otherwise the default text colour.
     */
    private void setHintColors(int viewType, boolean error) {
        if (error) {
            if (viewType == 0) {
                redTotalMoney.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
                moneyInput.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
            } else {
                redCountText.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
                countUnit.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
                countInput.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"));
            }
        } else {
            if (viewType == 0) {
                redTotalMoney.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                redTotalMoney.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                moneyInput.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
            } else {
                redCountText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                countUnit.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                countInput.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
            }
        }
    }

    /**
     * Called after a theme is picked. Only the label and the hint change, and the entered text is
     * kept.
     */
    private void refreshThemeViews() {
        themeText.setText(rpmTheme.getTitle());
        aboutInput.setHint(rpmTheme.getHint());
    }

    /**
     * Coin type "TATO", in any letter case, opens BuyCoinFragment2 and every other coin opens
     * ChargeActivity. pendingRedPacket exists only after a non-CNY send, which is the only route
     * that reaches this.
     */
    private void onRechargeAction() {
        payDialog.dismiss();
        String type = pendingRedPacket.getCoinType();
        if ("TATO".equals(type.toUpperCase())) {
            openTatoWallet();
        } else {
            openOtherWallet();
        }
    }

    /**
     * Opens the buy screen preset to "TATO".
     */
    private void openTatoWallet() {
        BaseFragment fragment = new BuyCoinFragment2();
        Bundle args = new Bundle();
        args.putString("coinType", "TATO");
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    /**
     * Builds the packet from the displayed total, not the raw input. CNY packets go to
     * SendRedPacketFragment as a long of hundredths. Other coins keep the amount as text in
     * pendingRedPacket and wait for a pay config before the payment sheet opens.
     */
    private void sendRedPacket() {
        String countText = countMoneyText.getText().toString();
        TLRPC.User user = getUserConfig().getCurrentUser();
        String name = user.first_name;
        if (currentCoin.equals("CNY")) {
            getRedpacketController().setCurrentCurrency(currentCoin);
            // Example: a total of "12.34" becomes 1234, and longValue drops any fraction below a
            // hundredth, so 12.345 gives 1234.
            BigDecimal bd = new BigDecimal(countText).multiply(new BigDecimal("100"));
            long amount = bd.longValue();
            getRedPacketController().setCurrency(currentCoin);
            int packetCount;
            // Only group types other than exclusive read the count. Exclusive and private packets
            // always count one, and a count that isn't an integer shows a toast and stops the
            // send.
            if (isChat && rpmType != 4) {
                try {
                    packetCount = Integer.parseInt(countInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidUtilities.showToast(LocaleController.getString("RedpacketCountError", org.welnovel.messenger.web.R.string.RedpacketCountError));
                    return;
                }
            } else {
                packetCount = 1;
            }
            // An empty or whitespace-only greeting falls back to the hint of the current theme.
            String theme = (TextUtils.isEmpty(aboutInput.getText())) ? rpmTheme.getHint() : (TextUtils.isEmpty(aboutInput.getText().toString().trim())) ? rpmTheme.getHint() : aboutInput.getText().toString();
            // The trailing 0 fills the slot that the non-CNY branch gives to memberId.
            // legalRpmArgs travels with the data, and the next fragment carries on from there.
            RedPacketJsonData.RedPacketSendData data = new RedPacketJsonData.RedPacketSendData("", theme, chatId, chatType, amount, packetCount, rpmType, currentCoin, name, 0, rpmTheme.getThemeKey());
            Bundle bundle = new Bundle();
            bundle.putSerializable("sendData", data);
            bundle.putSerializable("getData", legalRpmArgs);
            BaseFragment sendRedActivity = new SendRedPacketFragment();
            sendRedActivity.setArguments(bundle);
            presentFragment(sendRedActivity);
        } else {
            getRedpacketController().setCurrentCurrency(currentCoin);
            int packetCount;
            if (isChat && rpmType != 4) {
                try {
                    packetCount = Integer.parseInt(countInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidUtilities.showToast(LocaleController.getString("RedpacketCountError", org.welnovel.messenger.web.R.string.RedpacketCountError));
                    return;
                }
            } else {
                packetCount = 1;
            }
            // Unlike the CNY branch, a whitespace-only greeting becomes the generic RpmAboutHint
            // text, while an empty one uses the theme hint.
            String theme = (TextUtils.isEmpty(aboutInput.getText())) ? rpmTheme.getHint() : (TextUtils.isEmpty(aboutInput.getText().toString().trim())) ? LocaleController.getString("RpmAboutHint", org.welnovel.messenger.web.R.string.RpmAboutHint) : aboutInput.getText().toString();
            pendingRedPacket = new RedPacketData("", theme, chatId, chatType, countText, packetCount, rpmType, currentCoin, name, rpmTheme.getThemeKey(), memberId);
            // The answer arrives as the payConfigLoaded notification. waitingSend ties it to this
            // request, and the spinner stays until then.
            getRedPacketController().requestPayConfig(currentCoin, countText);
            waitingSend = true;
            loadingView.show();
        }
    }

    /**
     * Fills the line showing the total's value, built by convertToLegal from "USD", the current
     * coin and the text. It does nothing while unitScale is null.
     */
    private void updateLegalValue(String text) {
        if (unitScale == null)
            return;
        String legalValue = getRedpacketController().convertToLegal("USD", currentCoin, text);
        legalText.setText(String.format(LocaleController.getString("", org.welnovel.messenger.web.R.string.LegalValue), legalValue));
    }

    /**
     * Needs pubKeyBytes from the key exchange. The typed password is hashed with
     * Utilities.hashBytes, then SHA-256 runs over that hash followed by the bytes of "PCPAY". The
     * result is AES-encrypted with the key and IV cut from the shared secret, encoded, and passed
     * to submitPayment.
     */
    private void encryptPayPassword() {
        byte[] plainSecret, keyBytes;
        plainSecret = Utilities.hashBytes(payDialog.getInputText().getBytes());
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(plainSecret);
            // digest(input) first feeds the input and then finishes, so the hash covers the
            // earlier update followed by these bytes.
            plainSecret = digest.digest("PCPAY".getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            FileLog.error("RPM-> SHA256 error");
            reportKeyError();
        }
        keyBytes = new byte[16];
        final byte[] iv = new byte[16];
        System.arraycopy(pubKeyBytes, 0, keyBytes, 0, 16);
        System.arraycopy(pubKeyBytes, pubKeyBytes.length - 16, iv, 0, 16);
        String cipher = Utilities.encodeBytes(Utilities.aesEncrypt(plainSecret, keyBytes, iv));
        submitPayment(cipher);
    }

    /**
     * Sets the labels and rows for type 2 (amount per packet), 3 (total amount) or 4 (one chosen
     * member). Types 2 and 3 also clear any chosen member. Any other value only updates rpmType.
     */
    private void setRpmType(int type) {
        rpmType = type;
        switch (type) {
            case 2: // normal
                redPacketsTypeText.setText(LocaleController.getString("CurrentCommonType", org.welnovel.messenger.web.R.string.CurrentCommonType));
                redTotalMoney.setText(LocaleController.getString("RpmSingleValue", org.welnovel.messenger.web.R.string.RpmSingleValue));
                exclusiveLayout.setVisibility(View.GONE);
                redCountLayout.setVisibility(View.VISIBLE);
                groupCount.setVisibility(View.VISIBLE);
                resetMemberView();
                break;
            case 3: // lucky
                redPacketsTypeText.setText(LocaleController.getString("CurrentLuckyType", org.welnovel.messenger.web.R.string.CurrentLuckyType));
                redTotalMoney.setText(LocaleController.getString("RpmTotalValue", org.welnovel.messenger.web.R.string.RpmTotalValue));
                exclusiveLayout.setVisibility(View.GONE);
                redCountLayout.setVisibility(View.VISIBLE);
                groupCount.setVisibility(View.VISIBLE);
                resetMemberView();
                break;
            case 4: // Exclusive
                redPacketsTypeText.setText(LocaleController.getString("CurrentExclusiveType", org.welnovel.messenger.web.R.string.CurrentExclusiveType));
                redTotalMoney.setText(LocaleController.getString("RpmExclusiveValue", org.welnovel.messenger.web.R.string.RpmExclusiveValue));
                exclusiveLayout.setVisibility(View.VISIBLE);
                redCountLayout.setVisibility(View.GONE);
                groupCount.setVisibility(View.GONE);
                break;
        }
        setHintColors(0, false);
        // Reloading the currency clears the amount and count fields, so every type change starts
        // with empty inputs and fresh limits.
        updateCurrency(currentCoin);
    }

    /**
     * Logs the time since createView, then picks a dialog from the result. Codes -4, -5, -6 and -7
     * close only the payment sheet and keep the form. Code 0, -1 cancel, -9, -100, unknown codes,
     * String messages and empty results end with the screen closed.
     */
    private void handleSendResult(final Object[] results) {
        long endTime = System.currentTimeMillis();
        TimeLogger.logTime(startTime, endTime);
        if (results == null || results.length <= 0 || results[0] == null) {
            showAlertWithButton(LocaleController.getString("RedpacketSendFailed", org.welnovel.messenger.web.R.string.RedpacketInvalid), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                onErrorDismiss(dialogInterface);
            });
            return;
        }

        Object result = results[0];
        if (result instanceof RedPacketMessageJson) {

            RedPacketMessageJson sendRet = (RedPacketMessageJson) result;
            switch (sendRet.getCode()) {
                // On success the listener is notified. A password payment started from the modal
                // also stores the finger token, then the pay type is remembered and the screen
                // closes.
                case 0:
                    if (payResultListener != null) payResultListener.onPayResult();
                    if (payType.equals(payPwdType) && modifyFingerprint) {
                        modifyFingerprint = false;
                        String prvt = findFingerToken();
                        AppConfig2.Companion.getInstance(currentAccount).saveFingerprintToken("", prvt);
                    }
                    AppConfig2.Companion.getInstance(currentAccount).setLastPayType(payType);
                    payDialog.dismiss();
                    finishFragment();
                    break;
                // Wrong password. With tries left the message shows how many remain and offers
                // forgot or retry. With none left it shows the lock message with the fixed 5 and
                // the lock time.
                case -2:
                    if (sendRet.getRetryCount() > 0) {
                        showConfirmDialog(String.format(LocaleController.getString("PayPasswordError", org.welnovel.messenger.web.R.string.PayPasswordError), sendRet.getRetryCount())
                                , LocaleController.getString("ForgotPassword", org.welnovel.messenger.web.R.string.ForgotPassword)
                                , (d, which) -> onForgotPasswordClicked(d, which)
                                , LocaleController.getString("Retry", org.welnovel.messenger.web.R.string.Retry)
                                , (d, which) -> onRetryPasswordClicked(d, which));
                    } else {
                        showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint", org.welnovel.messenger.web.R.string.CantEnterPasswordHint), 5, sendRet.getLockTime())
                                , LocaleController.getString("RetryLater", org.welnovel.messenger.web.R.string.RetryLater)
                                , (d, which) -> onRetryLaterClicked(d, which)
                                , LocaleController.getString("ForgotPassword", org.welnovel.messenger.web.R.string.ForgotPassword)
                                , (d, which) -> onForgotPasswordFromLimit(d, which));
                    }
                    break;
                // Balance too low: recharge opens the wallet screen for the packet's coin, and
                // cancel closes everything.
                case -1:
                    showConfirmDialog(LocaleController.getString("BalanceLow", org.welnovel.messenger.web.R.string.BalanceLow)
                            , LocaleController.getString("Recharge", org.welnovel.messenger.web.R.string.Recharge)
                            , (d, which) -> onRechargeClicked(d, which)
                            , LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel)
                            , (d, which) -> onBalanceLowCancel(d, which));
                    break;
                case -100:
                    showAlertWithButton(LocaleController.getString("RedpacketCountError", org.welnovel.messenger.web.R.string.InternalError), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                        onErrorDismiss(dialogInterface);
                    });
                    break;
                case -4:
                    showAlertWithButton(LocaleController.getString("OverAmountUpperLimit", org.welnovel.messenger.web.R.string.OverAmountUpperLimit), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                        onRpmDialogDismiss(dialogInterface);
                    });
                    break;
                case -5:
                    showAlertWithButton(LocaleController.getString("OverDayUpperLimit", org.welnovel.messenger.web.R.string.OverDayUpperLimit), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                        onRpmDialogDismiss(dialogInterface);
                    });
                    break;
                case -6:
                    showAlertWithButton(LocaleController.getString("OverSingleLowerLimit", org.welnovel.messenger.web.R.string.OverSingleLowerLimit), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                        onRpmDialogDismiss(dialogInterface);
                    });
                    break;
                case -7:
                    showAlertWithButton(LocaleController.getString("RedpacketCountError", org.welnovel.messenger.web.R.string.RedpacketCountError), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                        onRpmDialogDismiss(dialogInterface);
                    });
                    break;
                // Unlike -2, the retry count and lock time both come from the response.
                case -8:
                    showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint", org.welnovel.messenger.web.R.string.CantEnterPasswordHint), sendRet.getRetryCount(), sendRet.getLockTime())
                            , LocaleController.getString("RetryLater", org.welnovel.messenger.web.R.string.RetryLater)
                            , (d, which) -> onRetryLaterFromLimit(d, which)
                            , LocaleController.getString("ForgotPassword", org.welnovel.messenger.web.R.string.ForgotPassword)
                            , (d, which) -> onForgotPasswordFromRetry(d, which));
                    break;
                case -9:
                    showAlertWithButton(LocaleController.getString("AccountBeLocked", org.welnovel.messenger.web.R.string.AccountBeLocked), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                        onErrorDismiss(dialogInterface);
                    });
                    break;
                default:
                    showAlertWithButton(LocaleController.getString("RedpacketSendFailed", org.welnovel.messenger.web.R.string.RedpacketInvalid), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                        onErrorDismiss(dialogInterface);
                    });
                    break;
            }
        } else if (result instanceof String) {
            String responseText = String.valueOf(result);
            showAlertWithDismiss(responseText, dialogInterface -> {
                onErrorDismiss(dialogInterface);
            });
        } else {
            showAlertWithButton(LocaleController.getString("RedpacketSendFailed", org.welnovel.messenger.web.R.string.RedpacketInvalid), LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), dialogInterface -> {
                onErrorDismiss(dialogInterface);
            });
        }
    }

    /**
     * Opens the charge screen preset to the coin of the pending packet.
     */
    private void openOtherWallet() {
        Bundle bundle = new Bundle();
        bundle.putString("coinType", pendingRedPacket.getCoinType());
        ChargeActivity payActivity = new ChargeActivity();
        payActivity.setArguments(bundle);
        presentFragment(payActivity);
    }

    /**
     * Completes pendingRedPacket and sends it. A packet chatType of 1 uses the peer id as-is, and
     * any other chatType negates it. The payway matching payType supplies nonce and token, plus
     * the encrypted password for password payments or a signature for fingerprint payments. It
     * needs payWays and passwordRpmArgs to be loaded.
     */
    private void submitPayment(String secret) {
        TLRPC.InputPeer user;
        if (pendingRedPacket.getChatType() == 1) {
            user = getMessagesController().getInputPeer(pendingRedPacket.getPeerId());
        } else {
            user = getMessagesController().getInputPeer(-pendingRedPacket.getPeerId());
        }
        pendingRedPacket.setSessionId(passwordRpmArgs.getSessionId());
        pendingRedPacket.setPayType(payType);
        for (PayConfigRes.PayWay way : payWays.getPayway_get()) {
            if (payType.equals(payPwdType) && way.getType().equals(payPwdType)) {
                pendingRedPacket.setPassword(secret);
                pendingRedPacket.setNonce(way.getNonce());
                pendingRedPacket.setToken(way.getToken());
            } else if (payType.equals(payFingerType) && way.getType().equals(payFingerType)) {
                pendingRedPacket.setToken(way.getToken());
                pendingRedPacket.setNonce(way.getNonce());
                // Token and nonce are already on the packet when its sign content is digested and
                // signed.
                String sign = buildFingerSignature();
                pendingRedPacket.setSignature(sign);
            }
        }
        // The result comes back through onSendResponse on the UI thread.
        getRedpacketController().sendRpm(user, pendingRedPacket, this::onSendResponse);
    }

    /**
     * Clears the exclusive receiver. memberId 0 keeps type 4 sending disabled.
     */
    private void resetMemberView() {
        avatarImage.setImageDrawable2(null);
        exclusiveUserName.setText("");
        memberId = 0;
    }

    @NonNull
    private DialogInterface.OnDismissListener dismissListenerForPwd() {
        return dialogInterface -> {
            onRpmDialogDismiss(dialogInterface);
        };
    }

    @NonNull
    private DialogInterface.OnDismissListener dismissListenerForError() {
        return dialogInterface -> {
            onErrorDismiss(dialogInterface);
        };
    }

    /**
     * Vibrates for 200 ms and shakes the empty field. Focus and keyboard are left as they are.
     */
    private void shakeAndFocus(EditText e) {
        Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
        AndroidUtilities.shakeView(e, 2.0f, 0);
    }

    /**
     * Any connection state other than 3 shows an error and closes the screen. Otherwise it makes a
     * fresh key pair and sends its public key. The reply continues in onExchangeKeyResponse, and
     * the spinner stays until the send result hides it. A key generation failure reports an
     * internal error.
     */
    private void startPasswordPay() {
        if (getConnectionsManager().getConnectionState() != 3) {
            AndroidUtilities.runOnUIThread(() -> {
                showInternetErrorDialog();
            });
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        isGeneratingKey = true;
        try {
            rsaKeyPair = Utilities.generateKeyPair();
            if (rsaKeyPair == null) {
                FileLog.error("RPM-> generate pubkey error 01");
                reportKeyError();
                return;
            }
        } catch (Exception e) {
            FileLog.error("RPM-> generate pubkey error 02" + e);
            e.printStackTrace();
            reportKeyError();
            return;
        }
        ExchangePublicKeyRequest request = new ExchangePublicKeyRequest();
        // getEncoded(true) gives the compressed form of the elliptic curve point, which is then
        // encoded to text.
        request.setPublicKey(Utilities.encodeBytes(((BCECPublicKey) rsaKeyPair.getPublic()).getQ().getEncoded(true)));
        getRedpacketController().exchangePublicKey(request, this::onExchangeKeyResponse);
    }


    /**
     * Can be called from any thread. The internal error dialog closes the payment sheet and the
     * screen.
     */
    private void reportKeyError() {
        AndroidUtilities.runOnUIThread(() -> {
            showInternalError();
        });
    }

    /**
     * Token of the first fingerprint payway, or an empty string when the pay config has none.
     */
    private String findFingerToken() {
        String key = "";
        for (PayConfigRes.PayWay way : payWays.getPayway_get()) {
            if (way.getType().equals(payFingerType)) {
                key = way.getToken();
                break;
            }
        }
        return key;
    }

    /**
     * Opens the sheet first, then fills it with the packet and the payways from the pay config.
     */
    private void showPaymentDialog(RedPacketData rpData) {
        payDialog.show();
        payDialog.showRedPacketResult(rpData, payWays);
    }

    /**
     * Asks for the fraud alert with kind 3. Groups use the negated chat id as peer and private
     * chats the plain id. The answer goes to onChatInfoResponse.
     */
    private void loadChatInfo() {
        if (isChat) {
            getMessagesController().getFraudAlert(3, getMessagesController().getInputPeer(-chatId), this::onChatInfoResponse);
        } else {
            getMessagesController().getFraudAlert(3, getMessagesController().getInputPeer(chatId), this::onChatInfoResponse);
        }
    }

    /**
     * Shows the message and disables sending. It stays until a later validation pass hides
     * errorHint. Callers colour the offending row themselves.
     */
    private void showHintError(String hint) {
        errorHint.setVisibility(View.VISIBLE);
        errorHint.setText(hint);
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);
    }

    /**
     * Digests the packet's sign content, encodes the digest to a string, and has
     * FingerprintKeyManager sign those bytes with the Signature from the sheet.
     */
    private String buildFingerSignature() {
        String content = Utilities.encodeDigest(Utilities.digest(pendingRedPacket.getSignContent()));
        String sign = FingerprintKeyManager.getInstance().signWith(content.getBytes(), fingerSignature);
        return sign;
    }

    /**
     * Builds the picker once and reuses it afterwards. When no coin is loaded yet, it shows a
     * toast and reloads the settings for the active mode. Picking a coin updates the controller's
     * currency, the selection, the limits and the coin list.
     */
    private void showTransferPicker() {
        if (coinSelectView == null) {
            if (selectedCoin == null || coinList.size() <= 0) {
                AndroidUtilities.showToast(LocaleController.getString("INTERNAL", org.welnovel.messenger.web.R.string.INTERNAL));
                if (payPwdEnabled)
                    loadPasswordRpmArgs();
                else
                    loadLegalRpmArgs();
                return;
            }
            coinSelectView = new SelectCoinTypeView(context, coinList, selectedCoin);
            coinSelectView.setOnCoinSelectedListener(new SelectCoinTypeView.OnCoinSelectedListener() {
                @Override
                public void onCoinSelected(int pos) {
                    // Guards against a position beyond the list, for example after the list was
                    // rebuilt with fewer coins.
                    if (coinList == null || pos >= coinList.size()) {
                        return;
                    }
                    currentCoin = coinList.get(pos).getCOIN_TYPE();
                    // loadCoinList below takes the current coin from the manager
                    getRedpacketController().setCurrentCurrency(currentCoin);
                    selectedCoin = coinList.get(pos);
                    coinSelectView.setSelectCoin(selectedCoin);
                    updateCurrency(selectedCoin.getCOIN_TYPE());
                    loadCoinList();
                }
            });
        }
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(getParentActivity());
        AlertDialog3 dialog = builder.create();
        builder.setCustomView(coinSelectView);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        dialog.setCanDismissWithSwipe(false);
        dialog.setDismissOnOutsideTouch(true);
        showDialog(dialog);
    }

    private void dismissPayDialog() {
        payDialog.dismiss();
    }

    /**
     * The view may not exist yet when an alert arrives early. It expands only for a real, open
     * alert and collapses otherwise, passing NullProvider as the completion callback.
     */
    private void refreshFraudView() {
        if (this.fraudView == null) {
            return;
        }
        if (this.fraudInfo != null &&
                !(this.fraudInfo instanceof ApiTypes.FraudAlertEmpty) &&
                !this.fraudInfo.closed) {
            this.fraudView.bindFraud(this.fraudInfo);
            this.fraudView.animateExpand(false, (kotlin.jvm.functions.Function0) new NullProvider());
        } else {
            this.fraudView.animateCollapse(false, (kotlin.jvm.functions.Function0) new NullProvider());
        }
    }

    /**
     * Sets the title by chat kind and adds a record menu. With both modes on, a dropdown offers id
     * 10 for digital and 11 for legal records. With one mode, a text item uses the id of that
     * mode. The flags must already be loaded, as they are in onFragmentCreate.
     */
    private void setupActionBar() {

        if (isChat) {
            actionBar.setTitle(LocaleController.getString("SendGroupRpm", org.welnovel.messenger.web.R.string.SendGroupRpm));
        } else {
            actionBar.setTitle(LocaleController.getString("SendRpm", org.welnovel.messenger.web.R.string.SendRpm));
        }

        actionBar.setBackButtonImage(org.welnovel.messenger.web.R.drawable.ic_ab_back);
        ActionBarMenu menu = actionBar.createMenu();
        if (payPwdEnabled && payFaceEnabled) {
            actionMenuItem = menu.addItem(0, LocaleController.getString("RpmRecord", org.welnovel.messenger.web.R.string.RpmRecord));
            actionMenuItem.addSubItem(10, Theme.digitalRpmDrawable, LocaleController.getString("DigitalRpm", org.welnovel.messenger.web.R.string.DigitalRpm));
            actionMenuItem.addSubItem(11, Theme.legalRpmDrawable, LocaleController.getString("LegalRpm", org.welnovel.messenger.web.R.string.LegalRpm));
        } else {
            recordMenuText = (TextView) menu.addTextItem(payPwdEnabled ? 10 : 11, LocaleController.getString("RpmRecord", org.welnovel.messenger.web.R.string.RpmRecord));
            recordMenuText.setTextSize(16.0F);
            recordMenuText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
                if (id == 10) {
                    // 数字红包
                    RedpacketHistoryFragment2 fragment = new RedpacketHistoryFragment2();
                    presentFragment(fragment);
                } else if (id == 11) {
                    // 法币红包
                    RedpacketHistoryFragment fragment = new RedpacketHistoryFragment();
                    presentFragment(fragment);
                }
            }
        });
    }

    /**
     * Rebuilds coinList from the legal symbols and then from the password coins, and finishes with
     * updateCurrency for the current coin. With no current coin, the first entry becomes current
     * and the controller is updated. An empty legal list returns early and skips the password
     * coins and the currency update.
     */
    private void loadCoinList() {
        coinList.clear();
        currentCoin = getRedpacketController().getCurrentCurrency();
        if (legalRpmArgs != null) {
            redPacketSymbols = legalRpmArgs.getSymbols();

            if (redPacketSymbols == null || redPacketSymbols.size() <= 0)
                return;
            for (RedPacketMessageJson.SymbolItem item : redPacketSymbols) {
                String symbol = item.getSymbol();
                String iconUrl = getRedpacketController().getIconUrl(symbol);
                String balance = getRedpacketController().getBalance(symbol);
                TransferConfigRes.CoinData data = new TransferConfigRes.CoinData(symbol, iconUrl, new TransferConfigRes.CoinData.BuyCoin(0, 2, new String[]{"cny"}, new TransferConfigRes.CoinData.BuyCoin.CoinPrice[0]), "", "", "", balance);
                coinList.add(data);
                // Example: symbols A and B with no current coin. A is chosen on the first pass, so
                // B only takes the matching branch.
                if (TextUtils.isEmpty(currentCoin)) {
                    currentCoin = redPacketSymbols.get(0).getSymbol();
                    selectedCoin = data;
                    getRedpacketController().setCurrentCurrency(currentCoin);
                } else {
                    if (currentCoin.equals(symbol))
                        selectedCoin = data;
                }
            }
        }
        if (passwordRpmArgs != null) {
            coinBalances = passwordRpmArgs.getCoinList();
            // An empty password coin list also returns before updateCurrency, so the limits keep
            // their previous values.
            if (coinBalances == null || coinBalances.size() <= 0) {
                return;
            }
            for (CoinInfo coin : coinBalances) {
                String symbol = coin.getSymbol();
                String iconUrl = coin.getIconurl();
                String balance = coin.getBalance();
                TransferConfigRes.CoinData data = new TransferConfigRes.CoinData(symbol, iconUrl, new TransferConfigRes.CoinData.BuyCoin(0, 2, new String[]{"cny"}, new TransferConfigRes.CoinData.BuyCoin.CoinPrice[0]), "", "", "", balance);
                coinList.add(data);
                if (TextUtils.isEmpty(currentCoin)) {
                    currentCoin = coinBalances.get(0).getSymbol();
                    selectedCoin = data;
                    getRedpacketController().setCurrentCurrency(currentCoin);
                } else {
                    if (currentCoin.equals(symbol))
                        selectedCoin = data;
                }
            }
        }

        updateCurrency(currentCoin);
    }

    /**
     * Wires taps on the form, the type label, the coin row, send and theme, plus both text
     * watchers and the fraud close callback. It needs the views from buildRpmView.
     */
    private void setupListeners() {
        rpmContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.hideKeyboard(rpmContent);
            }
        });
        exclusiveLayout.setOnClickListener(this::openMemberPicker);
        redPacketsTypeText.setOnClickListener(this::showRpmTypeMenu);
        changeBtcType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeBtcType.requestFocus();
                AndroidUtilities.hideKeyboard(changeBtcType);
                showTransferPicker();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty amount shakes the amount field. In groups, a missing count (except for
                // exclusive packets) shakes the count field, and an exclusive packet without a
                // member does nothing.
                if (moneyInput.getText().toString().isEmpty()) {
                    shakeAndFocus(moneyInput);
                } else {
                    if (isChat) {
                        if (countInput.getText().toString().isEmpty() && rpmType != 4) {
                            shakeAndFocus(countInput);
                        } else if (rpmType == 4 && memberId == 0) {
                            return;
                        } else {
                            sendRedPacket();
                        }
                    } else {
                        sendRedPacket();
                    }

                }

            }

        });


        // Revalidates when the count changes. It shows an error for count 0, shows or hides the
        // count hint, and rechecks the type 2 and 3 limits with the current amount. Type 4 has no
        // case here because its count row is hidden.
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    countHintText.setVisibility(View.VISIBLE);
                } else {
                    countHintText.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(countInput.getText())) {
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);
                } else {
                    BigDecimal bdc = new BigDecimal(s.toString());
                    if (bdc.compareTo(BigDecimal.ZERO) == 0) {
                        showHintError(LocaleController.getString("PromptZeroCount", org.welnovel.messenger.web.R.string.PromptZeroCount));
                        setHintColors(1, true);
                    }
                }
                if (s.toString().length() > 1 && s.toString().startsWith("0") && s.toString().substring(1, 2) == "0") {
                    s.delete(0, 1);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips a leading zero when the text starts with "00", so "005" becomes "05".
                // Setting the text runs this watcher again with the new value.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".") && s.toString().substring(1, 2).equals("0")) {
                    countInput.setText(s.subSequence(1, s.length()));
                    countInput.setSelection(1);
                }
                BigDecimal rpCount;
                // An empty count clears errors and disables sending. A zero count is treated as 1
                // so the type 3 checks never divide by zero.
                if (TextUtils.isEmpty(countInput.getText())) {
                    errorHint.setVisibility(View.GONE);
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);
                    setHintColors(1, false);
                    rpCount = BigDecimal.ZERO;
                } else {
                    rpCount = new BigDecimal(countInput.getText().toString());
                    if (rpCount.compareTo(new BigDecimal(0)) == 0)
                        rpCount = new BigDecimal(1);
                }
                BigDecimal singleValues;
                if (TextUtils.isEmpty(moneyInput.getText())) {
                    singleValues = new BigDecimal(0);
                } else {
                    singleValues = new BigDecimal(moneyInput.getText().toString());
                }
                // Scaled amount. For type 2 it is the per-packet value, and for type 3 the whole
                // total.
                BigDecimal max = singleValues.multiply(unitScale);
                switch (rpmType) {
                    // Normal packets: the amount is per packet, so the day and total limits are
                    // checked against max times count. Example: amount 5, unitScale 100 and count
                    // 10 give 5000. With no amount, only the count cap is checked.
                    case 2: {
                        if (singleValues.equals(BigDecimal.ZERO)) {
                            if (rpCount.compareTo(maxCount) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxCount", org.welnovel.messenger.web.R.string.PromptMaxCount), maxCount.toBigInteger(), currentCoin));
                                setHintColors(1, true);
                            }
                        } else if (max.multiply(rpCount).compareTo(dayLimit) > 0) {
                            showHintError(LocaleController.getString("PromptDayMax", org.welnovel.messenger.web.R.string.PromptDayMax));
                            setHintColors(0, true);
                        } else if (rpCount.compareTo(maxCount) > 0) {
                            showHintError(String.format(LocaleController.getString("PromptMaxCount", org.welnovel.messenger.web.R.string.PromptMaxCount), maxCount.toBigInteger(), currentCoin));
                            setHintColors(1, true);
                        } else if (max.compareTo(maxSingle) > 0) {
                            showHintError(String.format(LocaleController.getString("PromptMaxSingle", org.welnovel.messenger.web.R.string.PromptMaxSingle), maxSingleText, currentCoin));
                            setHintColors(0, true);
                        } else if (max.multiply(rpCount).compareTo(totalLimit) > 0) {
                            showHintError(String.format(LocaleController.getString("PromptMaxTotal", org.welnovel.messenger.web.R.string.PromptMaxTotal), totalLimitText, currentCoin));
                            setHintColors(0, true);
                        } else if (singleValues.compareTo(minSingle) < 0) {
                            showHintError(String.format(LocaleController.getString("PromptMinSingle", org.welnovel.messenger.web.R.string.PromptMinSingle), minSingleText, currentCoin));
                            setHintColors(0, true);
                        } else {
                            errorHint.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_default);
                            setHintColors(0, false);
                            setHintColors(1, false);
                        }
                        // The total shown for a normal packet is the amount times the count.
                        String finalTotalValue = getRedpacketController().formatAmount(currentCoin, singleValues.multiply(rpCount).toString());
                        countMoneyText.setText(finalTotalValue);
                        updateLegalValue(finalTotalValue);
                        break;
                    }
                    // Lucky packets: the amount is the total. The per-packet maximum is max
                    // divided by count to 3 places, and the per-packet minimum is the amount
                    // divided by count to decimalPlaces plus 1 places, both rounded down. Example:
                    // amount 1, count 3 and 2 decimal places give 0.333 against minSingle.
                    case 3: {
                        if (singleValues.equals(BigDecimal.ZERO)) {
                            if (rpCount.compareTo(maxCount) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxCount", org.welnovel.messenger.web.R.string.PromptMaxCount), maxCount.toBigInteger(), currentCoin));
                                setHintColors(1, true);
                            } else {
                                errorHint.setVisibility(View.GONE);
                                setHintColors(1, false);
                            }
                        } else if (max.compareTo(dayLimit) > 0) {
                            showHintError(LocaleController.getString("PromptDayMax", org.welnovel.messenger.web.R.string.PromptDayMax));
                            setHintColors(0, true);
                        } else if (rpCount.compareTo(maxCount) > 0) {
                            showHintError(String.format(LocaleController.getString("PromptMaxCount", org.welnovel.messenger.web.R.string.PromptMaxCount), maxCount.toBigInteger(), currentCoin));
                            setHintColors(1, true);
                        } else if (max.compareTo(totalLimit) > 0) {
                            showHintError(String.format(LocaleController.getString("PromptMaxTotal", org.welnovel.messenger.web.R.string.PromptMaxTotal), totalLimitText, currentCoin));
                            setHintColors(0, true);
                        } else if (!TextUtils.isEmpty(countInput.getText()) && max.divide(rpCount, 3, BigDecimal.ROUND_DOWN).compareTo(maxSingle) > 0) {
                            showHintError(String.format(LocaleController.getString("PromptMaxSingle", org.welnovel.messenger.web.R.string.PromptMaxSingle), maxSingleText, currentCoin));
                            setHintColors(0, true);
                        } else if (!TextUtils.isEmpty(countInput.getText()) && singleValues.divide(rpCount, decimalPlaces + 1, BigDecimal.ROUND_DOWN).compareTo(minSingle) < 0) {
                            showHintError(String.format(LocaleController.getString("PromptMinSingle", org.welnovel.messenger.web.R.string.PromptMinSingle), minSingleText, currentCoin));
                            setHintColors(0, true);
                        } else {
                            errorHint.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_default);
                            setHintColors(0, false);
                            setHintColors(1, false);
                        }
                        // For lucky packets the shown total is the amount as entered.
                        String finalSingleValue = getRedpacketController().formatAmount(currentCoin, singleValues.toString());
                        countMoneyText.setText(finalSingleValue);
                        updateLegalValue(finalSingleValue);
                        break;
                    }
                }
            }
        });

        // Trims and revalidates the amount on every change, then updates the total and the send
        // button by chat kind and packet type. Each setText below starts a nested pass, which
        // validates the new text, while the current pass continues with its own s.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    moneyHintText.setVisibility(View.VISIBLE);
                } else {
                    moneyHintText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to validate until the coin list of the enabled mode is loaded
                if (coinBalances == null || coinBalances.size() == 0)
                    if (payPwdEnabled)
                        return;
                if (redPacketSymbols == null || redPacketSymbols.size() == 0)
                    if (payFaceEnabled)
                        return;
                String currentText = s.toString();
                try {
                    // formatAmount serves only as a parse check, and its result is discarded. If
                    // it throws NumberFormatException, the last typed character is removed.
                    if (TextUtils.isEmpty(currentText))
                        getRedpacketController().formatAmount(currentCoin, "0");
                    else
                        getRedpacketController().formatAmount(currentCoin, currentText);
                } catch (NumberFormatException e) {
                    moneyInput.setText(currentText.substring(0, currentText.length() - 1));
                    moneyInput.setSelection(moneyInput.length());
                }

                // Caps the digits before the point at maxDigits. With 8, "123456789.5" becomes
                // "12345678.5" and "123456789" becomes "12345678".
                if (s.toString().contains(".")) {
                    if (s.toString().indexOf(".") > maxDigits) {
                        s = s.toString().subSequence(0, maxDigits) + s.toString().substring(s.toString().indexOf("."));
                        moneyInput.setText(s);
                        moneyInput.setSelection(maxDigits);
                    }
                } else if (s.toString().length() > maxDigits) {
                    s = s.toString().subSequence(0, maxDigits);
                    moneyInput.setText(s);
                    moneyInput.setSelection(maxDigits);
                }

                // Caps the fraction at decimalPlaces. With 2, "1.234" becomes "1.23".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > decimalPlaces) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + decimalPlaces + 1);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }


                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".") && s.toString().substring(1, 2).equals("0")) {
                    moneyInput.setText(s.subSequence(1, s.length()));
                    moneyInput.setSelection(1);
                }

                // A leading point gets a zero in front, so ".5" becomes "0.5", with the cursor
                // after "0.".
                if (s.toString().startsWith(".")) {
                    moneyInput.setText(String.format("0.%s", s.subSequence(1, s.length())));
                    moneyInput.setSelection(2);
                }

                BigDecimal rpCount;
                // An empty amount resets the total to a formatted zero, hides errors and disables
                // sending.
                if (TextUtils.isEmpty(moneyInput.getText())) {
                    errorHint.setVisibility(View.GONE);
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);
                    setHintColors(0, false);
                    String strFinal = getRedpacketController().formatAmount(currentCoin, "0");
                    countMoneyText.setText(strFinal);
                    updateLegalValue(strFinal);
                    return;
                }

                final BigDecimal singleValue;
                if (s.toString().equals(".")) {
                    singleValue = new BigDecimal(0);
                } else {
                    singleValue = new BigDecimal(s.toString());
                }
                final BigDecimal max = singleValue.multiply(unitScale);
                // Without a count, one packet is assumed so the total equals the amount. A zero
                // count is also read as 1 so the later divisions are defined.
                if (TextUtils.isEmpty(countInput.getText())) {
                    rpCount = new BigDecimal(1);
                } else {
                    rpCount = new BigDecimal(countInput.getText().toString());
                    if (rpCount.compareTo(new BigDecimal(0)) == 0)
                        rpCount = new BigDecimal(1);
                }

                // A zero amount is neither an error nor sendable. The total shows zero and any old
                // error is hidden.
                if (singleValue.compareTo(BigDecimal.ZERO) == 0) {
                    String finalSingle = getRedpacketController().formatAmount(currentCoin, singleValue.toString());
                    countMoneyText.setText(finalSingle);
                    updateLegalValue(finalSingle);
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);
                    setHintColors(0, false);
                    errorHint.setVisibility(View.GONE);
                    return;
                }

                if (isChat) {
                    if (TextUtils.isEmpty(moneyInput.getText())) {
                        errorHint.setVisibility(View.GONE);
                        sendButton.setEnabled(false);
                        sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_disable);
                        setHintColors(0, false);
                    }
                    switch (rpmType) {
                        // Normal packets: the scaled sum of all packets is checked against the day
                        // and total limits first, then per-packet max and min, the count cap, a
                        // literal "0" count, and an empty count, which disables sending without an
                        // error.
                        case 2: {
                            BigDecimal sum = singleValue.multiply(rpCount);
                            BigDecimal total = sum.multiply(unitScale);
                            if (total.compareTo(dayLimit) > 0) {
                                showHintError(LocaleController.getString("PromptDayMax", org.welnovel.messenger.web.R.string.PromptDayMax));
                                setHintColors(0, true);
                            } else if (total.compareTo(totalLimit) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxTotal", org.welnovel.messenger.web.R.string.PromptMaxTotal), totalLimitText, currentCoin));
                                setHintColors(0, true);
                            } else if (max.compareTo(maxSingle) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxSingle", org.welnovel.messenger.web.R.string.PromptMaxSingle), maxSingleText, currentCoin));
                                setHintColors(0, true);
                            } else if (singleValue.compareTo(minSingle) < 0) {
                                showHintError(String.format(LocaleController.getString("PromptMinSingle", org.welnovel.messenger.web.R.string.PromptMinSingle), minSingleText, currentCoin));
                                setHintColors(0, true);
                            } else if (rpCount.compareTo(maxCount) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxCount", org.welnovel.messenger.web.R.string.PromptMaxCount), maxCount.toBigInteger(), currentCoin));
                                setHintColors(1, true);
                            } else if (countInput.getText().toString().equals("0")) {
                                showHintError(LocaleController.getString("PromptZeroCount", org.welnovel.messenger.web.R.string.PromptZeroCount));
                                setHintColors(1, true);
                            } else if (TextUtils.isEmpty(countInput.getText())) {
                                errorHint.setVisibility(View.GONE);
                                sendButton.setEnabled(false);
                            } else {
                                errorHint.setVisibility(View.GONE);
                                sendButton.setEnabled(true);
                                sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_default);
                                setHintColors(0, false);
                            }
                            String singleLast = getRedpacketController().formatAmount(currentCoin, sum.toString());
                            countMoneyText.setText(singleLast);
                            updateLegalValue(singleLast);

                            break;
                        }
                        // Lucky packets check in a different order from the count watcher: day and
                        // total first, then per-packet minimum, count cap, zero count, then
                        // per-packet maximum.
                        case 3: {
                            String singleValueLast = getRedpacketController().formatAmount(currentCoin, singleValue.toString());
                            countMoneyText.setText(singleValueLast);
                            updateLegalValue(singleValueLast);
                            if (max.compareTo(dayLimit) > 0) {
                                showHintError(LocaleController.getString("PromptDayMax", org.welnovel.messenger.web.R.string.PromptDayMax));
                                setHintColors(0, true);
                            } else if (max.compareTo(totalLimit) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxTotal", org.welnovel.messenger.web.R.string.PromptMaxTotal), totalLimitText, currentCoin));
                                setHintColors(0, true);
                            } else if (!TextUtils.isEmpty(countInput.getText()) && singleValue.divide(rpCount, decimalPlaces + 1, BigDecimal.ROUND_DOWN).compareTo(minSingle) < 0) {
                                showHintError(String.format(LocaleController.getString("PromptMinSingle", org.welnovel.messenger.web.R.string.PromptMinSingle), minSingleText, currentCoin));
                                setHintColors(0, true);
                            } else if (rpCount.compareTo(maxCount) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxCount", org.welnovel.messenger.web.R.string.PromptMaxCount), maxCount.toBigInteger(), currentCoin));
                                setHintColors(1, true);
                            } else if (countInput.getText().toString().equals("0")) {
                                showHintError(LocaleController.getString("PromptZeroCount", org.welnovel.messenger.web.R.string.PromptZeroCount));
                                setHintColors(1, true);
                            } else if (!TextUtils.isEmpty(countInput.getText()) && max.divide(rpCount, 3, BigDecimal.ROUND_DOWN).compareTo(maxSingle) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxSingle", org.welnovel.messenger.web.R.string.PromptMaxSingle), maxSingleText, currentCoin));
                                setHintColors(0, true);
                            } else if (TextUtils.isEmpty(countInput.getText())) {
                                errorHint.setVisibility(View.GONE);
                                setHintColors(0, false);
                                sendButton.setEnabled(false);
                            } else {
                                errorHint.setVisibility(View.GONE);
                                sendButton.setEnabled(true);
                                sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_default);
                                setHintColors(0, false);
                            }
                            break;
                        }
                        // Exclusive packets: updateCurrency emptied the count when the type
                        // changed, so rpCount is normally 1 and the sum equals the amount. Valid
                        // amounts still keep sending disabled until a member is picked.
                        case 4: {
                            BigDecimal sum = singleValue.multiply(rpCount);
                            BigDecimal total = sum.multiply(unitScale);
                            if (total.compareTo(dayLimit) > 0) {
                                showHintError(LocaleController.getString("PromptDayMax", org.welnovel.messenger.web.R.string.PromptDayMax));
                                setHintColors(0, true);
                            } else if (total.compareTo(totalLimit) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxTotal", org.welnovel.messenger.web.R.string.PromptMaxTotal), totalLimitText, currentCoin));
                                setHintColors(0, true);
                            } else if (max.compareTo(maxSingle) > 0) {
                                showHintError(String.format(LocaleController.getString("PromptMaxSingle", org.welnovel.messenger.web.R.string.PromptMaxSingle), maxSingleText, currentCoin));
                                setHintColors(0, true);
                            } else if (singleValue.compareTo(minSingle) < 0) {
                                showHintError(String.format(LocaleController.getString("PromptMinSingle", org.welnovel.messenger.web.R.string.PromptMinSingle), minSingleText, currentCoin));
                                setHintColors(0, true);
                            } else if (memberId == 0) {
                                errorHint.setVisibility(View.GONE);
                                setHintColors(0, false);
                                sendButton.setEnabled(false);
                            } else {
                                errorHint.setVisibility(View.GONE);
                                sendButton.setEnabled(true);
                                sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_default);
                                setHintColors(0, false);
                            }
                            String finalSingle1 = getRedpacketController().formatAmount(currentCoin, sum.toString());
                            countMoneyText.setText(finalSingle1);
                            updateLegalValue(finalSingle1);

                            break;
                        }
                    }

                } else {
                    // Private chats check only the single amount: scaled max, raw minimum, then
                    // the day limit on the scaled value.
                    if (max.compareTo(maxSingle) > 0) {
                        showHintError(String.format(LocaleController.getString("PromptMaxSingle", org.welnovel.messenger.web.R.string.PromptMaxSingle), maxSingleText, currentCoin));
                        setHintColors(0, true);
                    } else if (singleValue.compareTo(minSingle) < 0) {
                        showHintError(String.format(LocaleController.getString("PromptMinSingle", org.welnovel.messenger.web.R.string.PromptMinSingle), minSingleText, currentCoin));
                        setHintColors(0, true);
                    } else if (max.compareTo(dayLimit) > 0) {
                        showHintError(LocaleController.getString("PromptDayMax", org.welnovel.messenger.web.R.string.PromptDayMax));
                        setHintColors(0, true);
                    } else {
                        errorHint.setVisibility(View.GONE);
                        sendButton.setEnabled(true);
                        sendButton.setBackgroundResource(org.welnovel.messenger.web.R.drawable.rpm_button_default);
                        setHintColors(0, false);
                    }
                    String singleLast = getRedpacketController().formatAmount(currentCoin, singleValue.toString());
                    countMoneyText.setText(singleLast);
                    updateLegalValue(singleLast);
                }

            }
        });

        // Opens the theme list. A pick replaces rpmTheme, so the next send uses its key and hint.
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketThemeFragment themeFragment = new RedPacketThemeFragment();
                themeFragment.setListener(new RedPacketThemeFragment.ThemeSelectedListener() {
                    @Override
                    public void onThemeSelected(RedPacketTheme rpmTheme) {
                        RedPacketSendActivity.this.rpmTheme = rpmTheme;
                        refreshThemeViews();
                    }
                });
                presentFragment(themeFragment);
            }
        });

        // Closing the alert goes through onFraudInfoChanged so the banner collapses.
        fraudView.setOnCloseListener(RedPacketSendActivity.this::onFraudInfoChanged);
    }

    /**
     * Creates the payment sheet once per view. The password type starts the key exchange, the
     * fingerprint type submits at once with an empty secret, and any other type is ignored.
     * fromModal and the signature are stored first so the later steps can read them.
     */
    private void setupPayDialog(Context context) {

        payDialog = new PaymentBottomSheet(context, this);
        payDialog.setDelegate(new PayMethodView.PayCallback() {
            @Override
            public void onPayConfirmed(@org.jetbrains.annotations.NotNull String paytype, @org.jetbrains.annotations.Nullable Signature signature, boolean fromModal) {
                payType = paytype;
                modifyFingerprint = fromModal;
                fingerSignature = signature;
                switch (payType) {
                    case payPwdType:
                        startPasswordPay();
                        break;
                    case payFingerType:
                        submitPayment("");
                        break;
                }
            }

            @Override
            public void onDismiss() {
                payDialog.dismiss();
            }
        });


    }

    /**
     * Reads the arguments, then loads the flags before the theme and the fraud alert, because
     * setupActionBar and the loaders read the flags later. It also registers the three
     * notifications that didReceivedNotification handles.
     */
    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            isChat = arguments.getBoolean("isChat", false);
            canPrivateChat = arguments.getBoolean("canPrivateChat", false);
            memberCount = arguments.getInt("count", 0);
            chatType = arguments.getInt("chatType", 0);
            chatId = arguments.getInt("id", 0);
            // Preset settings from the caller. loadPasswordRpmArgs replaces them when it succeeds.
            passwordRpmArgs = (RedPacketResult) arguments.getSerializable("data");
        }
        prefs = getAccountSettings().getPreferences();
        loadRpmFlags();
        loadRpmTheme();
        loadChatInfo();

        getNotificationCenter().addObserver(this, NotificationCenter.networkStateChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.walletStatusChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.payConfigLoaded);
        return true;
    }

    /**
     * Removes the observers, cancels any pending controller request and releases the portrait lock
     * set in createView (-1 is SCREEN_ORIENTATION_UNSPECIFIED).
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.networkStateChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.walletStatusChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.payConfigLoaded);
        getRedpacketController().cancelPendingRequest();
        getParentActivity().setRequestedOrientation(-1);
    }

    /**
     * Resets the payment sheet's view, for example its inputs. It assumes createView has created
     * the sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        payDialog.resetView();

    }

    /**
     * Locks portrait, then builds the action bar, the view and the listeners in that order,
     * because the listeners need bound views. It then loads the settings for the active mode and
     * starts the timer logged when the send completes.
     */
    @Override
    @android.annotation.SuppressLint("SourceLockedOrientationActivity")
    public View createView(Context context) {

        this.context = context;
        getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupActionBar();

        buildRpmView(context);

        setupListeners();

        if (payPwdEnabled) {
            loadPasswordRpmArgs();
        } else {
            loadLegalRpmArgs();
        }

        startTime = System.currentTimeMillis();

        return fragmentView;
    }

    /**
     * Runs on every transition start, entering or leaving, and focuses the amount field after 50
     * ms.
     */
    @Override
    public void onTransitionStart(boolean transition, boolean enter) {
        AndroidUtilities.runOnUIThreadDelayed(() -> {
            focusMoneyField();
        }, 50L);
    }

    /**
     * Optional full chat data. The member picker prefers it to the controller's cached copy.
     */
    public void setChatInfo(TLRPC.ChatFull info) {
        chatInfo = info;
        FileLog.info("GroupMembers info = " + chatInfo);
    }

    public void setPayResultListener(PayResultListener l) {
        this.payResultListener = l;
    }

    /**
     * State 2 cancels pending requests and shows a network error that closes the screen. A wallet
     * status change reloads the password settings. A pay config opens the payment sheet only while
     * a send is waiting.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.networkStateChanged) {
            if (getConnectionsManager().getConnectionState() == 2) {
                getRedpacketController().cancelPendingRequest();
                AndroidUtilities.runOnUIThread(() -> {
                    showInternetError();
                });
            }
        } else if (id == NotificationCenter.walletStatusChanged) {
            loadPasswordRpmArgs();
        } else if (id == NotificationCenter.payConfigLoaded) {
            if (waitingSend) {
                loadingView.hide();
                waitingSend = false;
                payWays = (PayConfigRes) args[0];
                showPaymentDialog(pendingRedPacket);
            }
        }

    }

    /**
     * Called on a successful send, before the payment sheet and the screen close.
     */
    public interface PayResultListener {
        void onPayResult();
    }

}
