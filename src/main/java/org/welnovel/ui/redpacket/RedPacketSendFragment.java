/*
 * Shows the confirmation screen for sending a red packet. It displays the recipient, the amount
 * with a USD estimate and the paying coin, and takes a six-digit payment password. Finishing the
 * password starts a chain of steps: generate a key pair, send the compressed public key to the
 * server, derive a shared secret from the reply, encrypt a hash of the password with AES, then
 * send the packet with that ciphertext and the order id. Each controller callback is posted to the
 * UI thread before its handler runs. The handler maps the result to a dialog or closes screens.
 * `keyPair`, `sharedSecret` and `exchanging` carry state between these steps, and the connection
 * observer reads `exchanging`.
 */
package org.welnovel.ui.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.welnovel.logstatistic.TimeLogger;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarLayout;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.CellStyler;
import org.welnovel.ui.Cells.CellFactory;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.myviews.PasswordInputView;
import org.welnovel.ui.ptactivities.RedPacketSendActivity;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.CoinInfo;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.CurrencyInfo;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.ui.wallet.ChargeActivity;
import org.welnovel.ui.wallet.BuyCoinFragment2;
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

/**
 * 发送红包界面
 */
public class RedPacketSendFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Full-screen overlay. It is shown when key exchange starts and hidden when a send result
     * arrives or the connection drops during an exchange.
     */
    private LoadingView loadingView;
    private TextView recipientView;
    private TextView amountView;
    private PasswordInputView passwordView;

    /**
     * Server data needed for the send. Its order id goes into the request and its coin list feeds
     * `CoinListAdapter`. `readArguments` rejects a missing value.
     */
    private RedPacketResult getData;
    /**
     * The packet being sent. Its password and order id are filled in by `sendRedpacket` just
     * before the request goes out.
     */
    private RedPacketData sendData;
    /**
     * Start time handed to `TimeLogger` when the send result arrives. It falls back to the time
     * the arguments were read.
     */
    private long logStartTime;
    /**
     * Set from outside and read only by `closeRpmActivity`.
     */
    private RedPacketSendActivity rpmActivity;
    private RecyclerListView listView;

    /**
     * New pair generated on each `startKeyExchange`. Its private key is later combined with the
     * server's public key.
     */
    private KeyPair keyPair;
    /**
     * At least 16 bytes once accepted. The first 16 bytes become the AES IV and the last 16 the
     * key, so the two overlap when it is shorter than 32 bytes.
     */
    private byte[] sharedSecret = null;
    /**
     * Set to true when an exchange starts. The connection observer acts only while it is true.
     */
    private boolean exchanging = false;

    @Override
    public boolean readArguments() {
        if (arguments == null)
            return false;
        // A missing timestamp defaults to now.
        this.logStartTime = arguments.getLong("logStatisticStartTimestamp", System.currentTimeMillis());
        this.sendData = (RedPacketData) arguments.getSerializable("sendData");
        this.getData = (RedPacketResult) arguments.getSerializable("getData");
        if (getData == null || sendData == null || sendData.getPeerId() == 0)
            return false;
        getNotificationCenter().addObserver(this, NotificationCenter.didUpdateConnectionState);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Drops the observer and asks the controller to cancel its pending request, so a late
        // key-exchange or send reply is not acted on after the screen is gone.
        getNotificationCenter().removeObserver(this, NotificationCenter.didUpdateConnectionState);
        getRedpacketController().cancelPendingRequest();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("RedpacketConfirmTitle", R.string.RedpacketConfirmTitle));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int i) {
                // The back button set above reports item id -1.
                if (i == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("key_global_divider"));
        fragmentView = frameLayout;

        ScrollView scrollView = new ScrollView(context);
        scrollView.setScrollBarSize(0);
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LinearLayout formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(formLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        //upper
        recipientView = new TextView(context);
        recipientView.setLineSpacing(AndroidUtilities.dp(2), 1);
        recipientView.setTextColor(Theme.getColor("key_global_general_text_color"));
        recipientView.setGravity(Gravity.CENTER_HORIZONTAL);
        recipientView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        amountView = CellFactory.createTextView(formLayout, recipientView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity
                .CENTER_HORIZONTAL, 20, 20, 20, 0), context);
        amountView.setLineSpacing(AndroidUtilities.dp(10), 1);
        amountView.setGravity(Gravity.CENTER_HORIZONTAL);
        amountView.setTextColor(Theme.getColor("key_global_general_text_color"));

        TextView payLabel = CellFactory.createTextView(formLayout, amountView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity
                .CENTER_HORIZONTAL, 20, 13, 20, 0), context);
        payLabel.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
        payLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        payLabel.setGravity(Gravity.CENTER_VERTICAL);
        payLabel.setText(LocaleController.getString("PaymentWay", R.string.PaymentWay));
        formLayout.addView(payLabel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 20, 10, 20, 0));

        // Neither balance icon nor arrow is shown. The row is filled by `setCoin` at the end of
        // this method.
        CoinRowView coinView = new CoinRowView(context, false, false);
        formLayout.addView(coinView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        //center
        passwordView = new PasswordInputView(context);
        // Six digits. The completion listener ignores the passed string, and `encryptAndSend`
        // reads the password from the view later.
        passwordView.setPasswordLength(6);
        passwordView.initInput();
        formLayout.addView(passwordView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 25, 0, 0));

        passwordView.setOnInputCompleteListener(new PasswordInputView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String p) {
                startKeyExchange();
            }
        });

        // Starts hidden and is added last so that, once shown, it covers the form.
        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);
        frameLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        //data
        updateRecipientText();
        updateAmountText();
        coinView.setCoin(sendData.getCoinType());

        return fragmentView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard opened by the password input when the fragment leaves the
        // foreground.
        passwordView.hideKeyboard();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didUpdateConnectionState) {
            if (getConnectionsManager().getConnectionState() == 2 && exchanging) {
                loadingView.setVisibility(View.GONE);
                getRedpacketController().cancelPendingRequest();
                AndroidUtilities.runOnUIThread(this::showSendNetworkError);
            }
        }
    }

    public void setRpmActivity(RedPacketSendActivity redRpmActivity) {
        this.rpmActivity = redRpmActivity;
    }

    /**
     * Builds three styled runs. Example: amount "1.5", coin "ETH", USD value "3000" gives "1.5
     * ETH\n≈ 3000USD". "1.5" spans 0–3 at 40dp bold, " ETH" spans 3–7 at 20dp, and the last line
     * spans from 7 to the end at 15dp. A null conversion shows three spaces in place of the value.
     */
    private void updateAmountText() {
        if (amountView == null)
            return;
        SpannableStringBuilder spn = new SpannableStringBuilder();

        spn.append(sendData.getAmount());
        spn.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)), 0, spn.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new StyleSpan(Typeface.BOLD), 0, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start = spn.length();
        spn.append(" ").append(sendData.getCoinType());
        spn.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)), start, spn.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        start = spn.length();
        spn.append("\n≈ ");
        String usdValue = getRedpacketController().convertToLegal("USD", sendData.getCoinType(), sendData.getAmount());
        spn.append(usdValue == null ? "   " : usdValue).append("USD");
        spn.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(15)), start, spn.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        amountView.setText(spn);
    }

    /**
     * Chat type 1 looks the peer id up as a user, and any other type looks it up as a chat. If the
     * object is not cached, the method returns and the view stays empty. Example: user "Ann" with
     * username "ann1" becomes "Ann (ann1)", inserted into the localized template and bolded at its
     * first occurrence.
     */
    private void updateRecipientText() {
        StringBuilder name = new StringBuilder();

        if (sendData.getChatType() == 1) { //PRIVATE
            TLRPC.User user = getMessagesController().getUser(sendData.getPeerId());
            if (user == null)
                return;
            name.append(UserObjectUtils.getFullName(user));
            if (!TextUtils.isEmpty(user.username))
                name.append(" (").append(user.username).append(")");

        } else {
            TLRPC.Chat group = getMessagesController().getChat(sendData.getPeerId());
            if (group == null)
                return;
            name.append(group.title);
        }

        String recipient = String.format(LocaleController.getString("SendRedpacketTo", R.string
                .SendRedpacketTo), name);
        SpannableStringBuilder ssb = new SpannableStringBuilder(recipient);
        int start = recipient.indexOf(name.toString());
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, start + name.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        recipientView.setText(ssb);
    }


    /**
     * If the connection state is anything other than 3, only the network error dialog is shown.
     * Otherwise the overlay is shown, a key pair is made (a failure shows the internal error) and
     * the public key is sent. The reply arrives through `onKeyExchangeResult`.
     */
    private void startKeyExchange() {
        if (getConnectionsManager().getConnectionState() != 3) {
            AndroidUtilities.runOnUIThread(this::showKeyNetworkError);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        exchanging = true;

        try {
            keyPair = Utilities.generateKeyPair();
            if (null == keyPair) {
                FileLog.v("RPM-> generate pubkey error 01");
                showKeyError();
                return;
            }
        } catch (Exception e) {
            FileLog.v("RPM-> generate pubkey error 02" + e);
            e.printStackTrace();
            showKeyError();
            return;
        }

        // 把公钥发给服务器，获得共享密钥
        ExchangePublicKeyRequest reqData = new ExchangePublicKeyRequest();
        // The cast requires `generateKeyPair` to return a SpongyCastle EC key. `getEncoded(true)`
        // gives the compressed point, which is then encoded as text for the request.
        reqData.setPublicKey(Utilities.encodeBytes(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        getRedpacketController().exchangePublicKey(reqData, this::onKeyExchangeResult);
    }

    /**
     * Posts the dialog to the UI thread, so it can be called from any thread.
     */
    private void showKeyError() {
        AndroidUtilities.runOnUIThread(this::showInternalError);
    }

    private void showInternalError() {
        // Every error dialog built this way closes two fragments when dismissed, via
        // `onDismissBackToRoot`.
        showAlertWithDismiss(LocaleController.getString("InternalError", R.string.InternalError), this::onDismissBackToRoot);
    }

    private void showKeyNetworkError() {
        showAlertWithDismiss(LocaleController.getString("InternetError", R.string.InternetError), this::onDismissBackToRoot);
    }

    private void showSendNetworkError() {
        showAlertWithDismiss(LocaleController.getString("InternetError", R.string.InternetError), this::onDismissBackToRoot);
    }

    //3. encrypt and send
    private void encryptAndSend() {

        // Hashes the password with `computeDigest`. SHA-256 then runs over that digest followed by
        // the bytes of "PCPAY", because `update` plus `digest(input)` hashes the concatenation.
        // The 32-byte result is what gets encrypted.
        byte[] digest = Utilities.computeDigest(passwordView.getPassword().getBytes());   // pwd -> digest
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(digest);
            digest = sha256.digest("PCPAY".getBytes()); // digest -> digest2 -> aesKey
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            FileLog.v("RPM-> SHA256 error");
            showKeyError();
        }

        // With a 32-byte secret, the IV is bytes 0–15 and the key is bytes 16–31. With a 20-byte
        // secret, the key is bytes 4–19 and overlaps the IV. The length check in
        // `handleKeyExchangeResponse` guarantees at least 16 bytes.
        byte[] iv = new byte[16];
        byte[] key = new byte[16];
        System.arraycopy(sharedSecret, 0, iv, 0, 16);
        System.arraycopy(sharedSecret, sharedSecret.length - 16, key, 0, 16);

        // The ciphertext is encoded as text and becomes the packet's password field.
        byte[] encBytes = Utilities.aesEncrypt(digest, iv, key);
        String secret = Utilities.encodeBytes(encBytes);   // encBytes -> EncryptData
        sendRedpacket(secret);
    }

    /**
     * Retry button after a wrong password. Clearing the input lets a new six-digit entry fire
     * completion, and so a new key exchange. It dismisses the fragment's current dialog rather
     * than the one passed in.
     */
    private void clearPasswordAndDismiss(DialogInterface dialog, int which) {
        passwordView.clear();
        visibleDialog.dismiss();
    }

    private void openForgotPasswordWithPop(DialogInterface dialog, int which) {
        // Opened from the wrong-password dialog. It passes true to `presentFragment`, unlike the
        // other forgot-password handlers.
        presentFragment(new WalletEmailVerifyFragment(), true);
    }

    private void openForgotPasswordFromHint(DialogInterface dialogInterface, int i) {
        presentFragment(new WalletEmailVerifyFragment());
    }

    private void dismissRetryDialog(DialogInterface dialogInterface, int i) {
        visibleDialog.dismiss();
    }

    private void retryOpenWallet(DialogInterface dialog, int which) {
        // Recharge button of the low-balance dialog.
        openWallet();
    }

    private void finishOnCancel(DialogInterface dialog, int which) {
        finishFragment();
    }

    /**
     * 打开钱包
     */
    private void openWallet() {
        // open charge
        if ("TATO".equals(sendData.getCoinType().toUpperCase()))
            openTatoWallet();
        else
            openCoinWallet();
    }

    /**
     * Closes only this fragment. It is used after the limit errors (-7 to -4).
     */
    private void onDismissFinish(DialogInterface dialog) {
        finishFragment();
    }

    /**
     * Closes the last two fragments. It does nothing once the fragment is detached from its
     * layout.
     */
    private void onDismissBackToRoot(DialogInterface dialog) {
        if (parentLayout != null)
            popToLayer(2);
    }

    private void dismissPasswordDialog(DialogInterface dialog, int which) {
        visibleDialog.dismiss();
    }

    private void openForgotPasswordAfterRetry(DialogInterface dialog, int which) {
        presentFragment(new WalletEmailVerifyFragment());
    }

    //4. send
    private void sendRedpacket(String secret) {
        // Chat type 1 passes the peer id as it is. Other types pass it negated to look up the
        // chat's input peer.
        TLRPC.InputPeer peer = sendData.getChatType() == 1 ? getMessagesController()
                .getInputPeer(sendData.getPeerId()) : getMessagesController().getInputPeer(-sendData.getPeerId());
        // The encrypted password and the server order id must both be set before `sendRpm` reads
        // the packet.
        sendData.setPassword(secret);
        sendData.setOrderId(getData.getOrderId());
        getRedpacketController().sendRpm(peer, sendData, this::onSendResultPosted);
    }

    private void onSendResultPosted(Object[] res) {
        // Moves the controller reply onto the UI thread before any view or dialog is touched.
        AndroidUtilities.runOnUIThread(() -> onPasswordStepResult(res));
    }


    private void onPasswordStepResult(Object[] res) {
        // The overlay is hidden before any result dialog appears.
        loadingView.setVisibility(View.GONE);
        handleSendResult(res);
    }

    private void handleSendResult(Object[] objects) {
        // Logs the time elapsed since `logStartTime`.
        TimeLogger.logTime(logStartTime, System.currentTimeMillis());

        // The first array element decides the outcome. A missing element gives the generic
        // failure, a String is shown as the server's own message, and a `RedPacketMessageJson` is
        // mapped by code. Any other type also gives the generic failure.
        if (objects == null || objects.length <= 0 || objects[0] == null) {
            showAlertWithButton(LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
                    LocaleController.getString("OK", R.string.OK), this::onDismissBackToRoot);

        } else if (objects[0] instanceof String) {

            String errMsg = String.valueOf(objects[0]);
            showAlertWithDismiss(errMsg, this::onDismissBackToRoot);

        } else if (objects[0] instanceof RedPacketMessageJson) {

            final RedPacketMessageJson msg = (RedPacketMessageJson) objects[0];

            // Code 0 means sent and closes two fragments. Codes not listed fall to `default`,
            // which shows the generic failure. The position of `default` before case 0 changes
            // nothing, because every case ends with a break or is last.
            switch (msg.getCode()) {
                case -100:
                    showAlertWithButton(LocaleController.getString("RedpacketCountError", R.string.InternalError),
                            LocaleController.getString("OK", R.string.OK), this::onDismissBackToRoot);
                    break;
                case -9:
                    showAlertWithButton(LocaleController.getString("AccountBeLocked", R.string.AccountBeLocked),
                            LocaleController.getString("OK", R.string.OK), this::onDismissBackToRoot);
                    break;
                case -8: {
                    // Fills the server's retry count and lock time into the template. Retry Later
                    // only closes the dialog, and Forgot Password opens email verification.
                    String passwordErr = String.format(LocaleController.getString("CantEnterPasswordHint",
                            R.string.CantEnterPasswordHint), msg.getRetryCount(), msg.getLockTime());
                    showConfirmDialog(passwordErr, LocaleController.getString("RetryLater", R.string.RetryLater), this::dismissRetryDialog,
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword), this::openForgotPasswordFromHint);

                    break;
                }

                case -7:
                    // The limit errors (-7, -6, -5, -4) each close only this fragment when
                    // dismissed.
                    showAlertWithButton(LocaleController.getString("RedpacketCountError", R.string.RedpacketCountError),
                            LocaleController.getString("OK", R.string.OK), this::onDismissFinish);
                    break;
                case -6:
                    showAlertWithButton(LocaleController.getString("OverSingleLowerLimit", R.string.OverSingleLowerLimit),
                            LocaleController.getString("OK", R.string.OK), this::onDismissFinish);
                    break;
                case -5:
                    showAlertWithButton(LocaleController.getString("OverDayUpperLimit", R.string.OverDayUpperLimit),
                            LocaleController.getString("OK", R.string.OK), this::onDismissFinish);
                    break;
                case -4:
                    showAlertWithButton(LocaleController.getString("OverAmountUpperLimit", R.string.OverAmountUpperLimit),
                            LocaleController.getString("OK", R.string.OK), this::onDismissFinish);
                    break;
                case -2: {
                    // 密码错误， 显示错误提示 并且重新输入密码
                    if (msg.getRetryCount() > 0) {
                        showConfirmDialog(String.format(LocaleController.getString("PayPasswordError", R.string
                                .PayPasswordError), msg.getRetryCount()), LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                                this::openForgotPasswordWithPop,
                                LocaleController.getString("Retry", R.string.Retry), this::clearPasswordAndDismiss);

                    } else {
                        // No attempts are left: the lock message is built with a fixed count of 5
                        // instead of the server's count of tries, plus the server's lock time.
                        String errorMsg = String.format(LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint),
                                5, msg.getLockTime());
                        showConfirmDialog(errorMsg, LocaleController
                                        .getString("RetryLater", R.string
                                                .RetryLater),
                                this::dismissPasswordDialog,
                                LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                                this::openForgotPasswordAfterRetry);
                    }
                    break;
                }

                case -1:
                    // Low balance offers Recharge, which runs `openWallet`, or Cancel, which
                    // closes this fragment.
                    showConfirmDialog(LocaleController.getString("BalanceLow", R.string.BalanceLow),
                            LocaleController.getString("Recharge", R.string.Recharge), this::retryOpenWallet,
                            LocaleController.getString("Cancel", R.string.Cancel), this::finishOnCancel);
                    break;
                default:
                    showAlertWithButton(LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
                            LocaleController.getString("OK", R.string.OK), this::onDismissBackToRoot);
                    break;
                case 0:
                    popToLayer(2);
            }
        } else {
            showAlertWithButton(LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
                    LocaleController.getString("OK", R.string.OK), this::onDismissBackToRoot);
        }
    }

    private void handleKeyExchangeResponse(Object[] objects) {
        // An `ExchangePublicKeyResult` is combined with the private key to make the shared secret.
        // A String is shown as the server's message. Null, an empty array or any other type falls
        // through to the internal error and a log line.
        if (objects != null && objects.length > 0 && objects[0] != null) {

            if (objects[0] instanceof ExchangePublicKeyResult) {
                ExchangePublicKeyResult pubKey = (ExchangePublicKeyResult) objects[0];
                sharedSecret = Utilities.computeSharedSecret(keyPair.getPrivate(), pubKey.getPublicKey());

                // A null secret or one shorter than 16 bytes cannot supply the IV, so the internal
                // error is shown instead of encrypting.
                if (null == sharedSecret || sharedSecret.length < 16)
                    showKeyError();
                else
                    encryptAndSend();
                return;

            } else if (objects[0] instanceof String) {
                String serverError = (String) objects[0];
                showAlertWithDismiss(serverError, this::onDismissBackToRoot);
                return;
            }
        }
        showKeyError();
        FileLog.v("RPM-> exchange pubkey error");
    }

    private void onKeyExchangeResult(Object[] objects) {
        // Hops to the UI thread, as `onSendResultPosted` does, before the response is handled.
        AndroidUtilities.runOnUIThread(() -> handleKeyExchangeResponse(objects));
    }

    private void openCoinWallet() {
        // Passes the coin type under "coinType" to the charge screen.
        Bundle args = new Bundle();
        args.putString("coinType", sendData.getCoinType());
        BaseFragment activity = new ChargeActivity();
        activity.setArguments(args);
        presentFragment(activity);
    }

    @NonNull
    private DialogInterface.OnDismissListener createDismissHandler() {
        // Wraps `onDismissFinish` as a dismiss listener.
        return this::onDismissFinish;
    }

    private void openTatoWallet() {
        // Always passes "TATO" as the coin type, whatever the case of the packet's coin type.
        BaseFragment frag = new BuyCoinFragment2();
        Bundle args = new Bundle();
        args.putString("coinType", "TATO");
        frag.setArguments(args);
        presentFragment(frag);
    }

    @NonNull
    private DialogInterface.OnDismissListener createDismissListener() {
        // Wraps `onDismissBackToRoot` as a dismiss listener.
        return this::onDismissBackToRoot;
    }

    private void closeRpmActivity() {
        // Removes the screen set by `setRpmActivity` from the stack. It does nothing when none was
        // set.
        BaseFragment activity = rpmActivity;
        if (activity != null) {
            activity.removeSelfFromStack();
        }
    }

    private void popToLayer(int layers) {
        // Passes the count to the parent layout's `closeLastFragments`. It does nothing when the
        // fragment has no layout.
        ActionBarLayout layout = parentLayout;
        if (layout != null)
            layout.closeLastFragments(layers);
    }

    /**
     * A horizontal row: coin icon, a name that takes the free width, an optional balance icon,
     * balance text and an optional arrow. The two flags are fixed at construction.
     */
    private class CoinRowView extends LinearLayout {
        private boolean needArrow;
        private boolean needBalanceIcon;

        private BackupImageView iconView;
        private TextView nameView;
        private ImageView balanceIcon;
        private TextView balanceView;
        private ImageView arrowView;

        CoinRowView(@NonNull Context context, boolean needBalanceIcon, boolean needArrow) {
            super(context);
            this.needArrow = needArrow;
            this.needBalanceIcon = needBalanceIcon;
            initViews(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces an exact 44dp height whatever the parent allows. Width is measured normally.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(44), MeasureSpec.EXACTLY));
        }

        private void initViews(Context context) {
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int hMargin = AndroidUtilities.dp(20);
            setPadding(hMargin, 0, hMargin, 0);
            setBackgroundColor(Theme.getColor("key_global_item_bg"));

            iconView = new BackupImageView(context);

            nameView = new TextView(context);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            // `balanceIcon` and `arrowView` exist only when their flag is set. The `addView` calls
            // below check the same flags, so the null fields are never added.
            if (needBalanceIcon) {
                balanceIcon = new ImageView(context);
                balanceIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The color filter is set on a shared Theme drawable, so it affects every view
                // that draws it.
                Theme.walletBalanceDrawable.setColorFilter(Theme.getColor("key_global_hint_text_color"), PorterDuff.Mode.MULTIPLY);
                balanceIcon.setImageDrawable(Theme.walletBalanceDrawable);
            }

            balanceView = new TextView(context);
            balanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            balanceView.setHintTextColor(Theme.getColor("key_redpacket_coin_label_balance_color"));
            balanceView.setTextColor(Theme.getColor("key_global_general_text_color"));

            if (needArrow) {
                arrowView = new ImageView(context);
                arrowView.setImageResource(R.drawable.icon_arrow_right);
            }

            addView(iconView, LayoutHelper.createLinear(24, 24));
            // Width 0 with weight 1 makes the name fill the leftover space, which pushes the
            // balance to the right edge.
            addView(nameView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 5, 0, 0, 0));
            if (needBalanceIcon)
                addView(balanceIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 10, 0));
            addView(balanceView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            if (needArrow)
                addView(arrowView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        }

        private void setCoinWithHint(String coin, String coinName, String balanceHint) {
            // Sets the balance as a hint, which shows in the hint color only while the text is
            // empty. `setCoinWithText` sets real text instead.
            iconView.setImagePath(getRedpacketController().getIconUrl(coin), "", Theme.defaultImagePlaceholder);
            nameView.setText(coinName);
            balanceView.setHint(balanceHint);
        }

        private void setCoinWithText(String coin, String coinName, String balanceHint) {
            iconView.setImagePath(getRedpacketController().getIconUrl(coin), "", Theme.defaultImagePlaceholder);
            nameView.setText(coinName);
            balanceView.setText(balanceHint);
        }

        void setCoin(String coin) {
            if (coin == null)
                return;
            // Example: coin "ETH" with currency name "Ether" and balance "0.5" gives "Ether（ETH）"
            // with full-width parentheses, and the hint "Balance: 0.5 ETH". An unknown currency
            // leaves the balance empty, giving "Balance:  ETH". A null coin leaves the row blank.
            String coinName = getRedpacketController().getCurrencyName(coin) + "（" + coin + "）";
            CurrencyInfo coinInfo = getRedpacketController().getCurrency(coin);
            String balance = coinInfo != null ? getRedpacketController().formatAmount(coin, coinInfo.getBalance()) : "";
            setCoinWithHint(coin, coinName, LocaleController.getString("Balance", R.string.Balance) + ": " + balance + " " + coin);

        }

        void setBalance(String coin, String balance) {
            // Appends the coin symbol, for example "0.5 ETH". The name here is the currency name
            // alone, without the symbol.
            balance = balance + " " + coin;
            setCoinWithText(coin, "" + getRedpacketController().getCurrencyName(coin), balance);
        }
    }

    /**
     * One item per coin in `getData`'s list, or none when the result or its list is null. The last
     * position uses type 3 so that its item draws a bottom divider. With 3 coins, positions 0 and
     * 1 are type 1 and position 2 is type 3.
     */
    private class CoinListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return getData != null && getData.getCoinList() != null ?
                    getData.getCoinList().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1)
                return 3;
            return 1;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 1 || type == 3) {
                CoinItemView itemView = (CoinItemView) holder.itemView;
                // The list elements are cast to CoinInfo. A null element leaves the recycled
                // view showing its previous contents.
                CoinInfo coinData = (CoinInfo) getData.getCoinList().get(position);
                if (coinData != null) {
                    itemView.bind(coinData.getSymbol(), coinData.getBalance());
                    // set check
                    if (sendData.getCoinType() != null) {
                        // Checks the item whose symbol equals the packet's coin type. Every item
                        // is unchecked when the coin type is null.
                        itemView.setChecked(sendData.getCoinType().equals(coinData.getSymbol()));
                    } else
                        itemView.setChecked(false);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1: {
                    view = new CoinItemView(parent.getContext(), false);
                    break;
                }
                case 3: {
                    view = new CoinItemView(parent.getContext(), true);
                    break;
                }
                default: {
                    // `getItemViewType` returns only 1 or 3, so a plain View appears only for
                    // other types.
                    view = new View(parent.getContext());
                    break;
                }
            }
            return new RecyclerListView.ListHolder(view);
        }

    }

    /**
     * A list item: a top divider, then a coin row with the balance icon, a middle divider and a
     * 40dp status line with the rate on the left and the USD value on the right. A check box sits
     * on the right, and a bottom divider is drawn only on the last item.
     */
    private class CoinItemView extends FrameLayout {

        private final View topDivider;
        private final View middleDivider;
        private final View bottomDivider;
        private final LinearLayout contentLayout;

        private final CoinRowView coinRow;
        private final TextView trendView;
        private final TextView valueView;
        private final GeneralCheckBox checkBox;


        CoinItemView(@NonNull Context context, boolean lastElement) {
            super(context);

            topDivider = new View(context);
            topDivider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            middleDivider = new View(context);
            middleDivider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            bottomDivider = new View(context);
            bottomDivider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));

            addView(topDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP));

            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            // Height -2 wraps content. The 1-unit top margin keeps the top divider visible, the
            // 40-unit right margin leaves room for the check box, and the last item also gets a
            // 1-unit bottom margin for its divider.
            addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.LEFT, 0, 1, 40, lastElement ? 1 : 0));
            if (lastElement)
                addView(bottomDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));

            coinRow = new CoinRowView(context, true, false);
            // Clears the row's own item background so the selection color set by `setChecked`
            // shows through.
            coinRow.setBackground(null);
            contentLayout.addView(coinRow);
            contentLayout.addView(middleDivider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP, 20, 0, 20, 0));
            FrameLayout statusLayout = new FrameLayout(context);
            statusLayout.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
            contentLayout.addView(statusLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40));

            trendView = new TextView(context);
            CellStyler.applyTextStyle(trendView, 1, 12, "key_global_hint_label_text_color");
            // This also tints a shared Theme drawable, which affects every item using it.
            Theme.coinTrendDrawable.setColorFilter(Theme.getColor("key_redpacket_coin_trend_color"), PorterDuff.Mode.MULTIPLY);
            trendView.setCompoundDrawables(null, null, Theme.coinTrendDrawable, null);
            statusLayout.addView(trendView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

            valueView = new TextView(context);
            CellStyler.applyTextStyle(valueView, 1, 12, "key_global_general_text_color");
            statusLayout.addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

            checkBox = new GeneralCheckBox(context);
            checkBox.setVisibility(GONE);
            addView(checkBox, LayoutHelper.createFrame(22, 22f, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));
        }

        /**
         * The check box is visible only when checked. A checked item gets the selection
         * background, and an unchecked one has its background removed.
         */
        void setChecked(boolean next) {
            checkBox.setChecked(next, true);
            checkBox.setVisibility(next ? VISIBLE : GONE);
            if (next)
                setBackgroundColor(Theme.getColor("key_redpacket_coin_list_unselect_bg_color"));
            else
                setBackground(null);
        }

        void bind(String coinType, String balance) {
            // Example: coin "ETH", balance "0.5", rate "2000", USD value "1000" show "0.5 ETH" in
            // the row, "$2000/ETH" on the left and "1000 USD" on the right. The USD value is
            // converted from the raw balance, not the formatted one.
            coinRow.setBalance(coinType, getRedpacketController().formatAmount(coinType, balance));
            trendView.setText(String.format("$%s/%s", getRedpacketController().getRateOrDefault(coinType, "USD"), coinType));
            valueView.setText(String.format("%s %s", getRedpacketController().convertToLegal("USD", coinType, balance), "USD"));
        }
    }
}
