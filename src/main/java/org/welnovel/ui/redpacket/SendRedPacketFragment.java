/*
 * Shows the confirmation screen for sending a red packet: recipient line, amount, the chosen coin
 * row and a six-digit password input. A completed password starts a chain of calls:
 * exchangePublicKey, then onKeyExchangeResponse and handleKeyExchangeResult, then encryptPassword
 * and sendRedpacket, then postSendResult, onSendResult and handleSendResult. Each asynchronous
 * reply is posted back to the UI thread before it is handled. The keyPair, sharedKey and pubKeyId
 * fields carry state between these steps. While waitingForKey is set, a connection-state
 * notification of 2 aborts the wait; every outcome ends in a dialog, a wallet screen or closing
 * back through recent fragments.
 */
package org.welnovel.ui.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ExchgPubKey;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.wallet.WalletUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarLayout;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.CellStyler;
import org.welnovel.ui.Cells.CellFactory;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.myviews.PasswordInputView;
import org.welnovel.ui.ptactivities.RedPacketSendActivity;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment;
import org.welnovel.ui.walletactivities.WalletHomeFragment;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

public class SendRedPacketFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Read from the arguments in onFragmentCreate, defaulting to the creation time;
     * handleSendResult passes it and the current time to TimeLogger.logTime.
     */
    private long logStartTime;

    /**
     * onFragmentCreate requires both objects to be non-null; getData supplies the token and the
     * coin list, and sendData is the request that sendRedpacket fills in and sends.
     */
    private RedPacketJsonData.RedPacketItem getData;
    private RedPacketJsonData.RedPacketSendData sendData;

    private TextView toText;
    private TextView amountText;
    private PasswordInputView passwordView;
    private LoadingView loadingView;

    private RedPacketSendActivity activity;

    /**
     * A new pair is made on each completed password entry. Its private half and the server's
     * public key give sharedKey, and the pubKeyId from the same response goes out with the
     * request.
     */
    private KeyPair keyPair;
    private byte[] sharedKey = null;
    private int pubKeyId;

    /**
     * Set in exchangePublicKey and cleared only in onSendResult; didReceivedNotification aborts
     * only while it is true.
     */
    private boolean waitingForKey = false;

    /**
     * The stored activity is used only by closeActivity; if it was never set, closeActivity does
     * nothing.
     */
    public void setRedRpmActivity(RedPacketSendActivity act) {
        activity = act;
    }

    /**
     * A horizontal row: icon, a name that takes the spare width through weight 1, an optional
     * balance icon, the balance text and an optional arrow. balanceIcon and arrowView are created
     * and added only when their flags are set, so they stay null otherwise.
     */
    private class PaymentMethodView extends LinearLayout {
        private ImageView iconView;
        private TextView nameView;
        private TextView balanceView;
        private ImageView arrowView;
        private ImageView balanceIcon;
        private boolean needArrow;
        private boolean needBalanceIcon;

        PaymentMethodView(@NonNull Context context, boolean needBalanceIcon, boolean needArrow) {
            super(context);
            this.needArrow = needArrow;
            this.needBalanceIcon = needBalanceIcon;
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = AndroidUtilities.dp(20);
            setPadding(padding, 0, padding, 0);
            setBackgroundColor(Theme.getColor("key_global_item_bg"));

            iconView = new ImageView(context);
            nameView = new TextView(context);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            if (needBalanceIcon) {
                balanceIcon = new ImageView(context);
                balanceIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The tint is set on the drawable object held by Theme itself, so every view that
                // shows this same object gets the tint too.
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

            addView(iconView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            addView(nameView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 5, 0, 0, 0));
            if (needBalanceIcon) {
                addView(balanceIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 10, 0));
            }
            addView(balanceView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            if (needArrow) {
                addView(arrowView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            }
        }

        /**
         * Only the hint is set here, so the balance view shows it in hint colour while its text is
         * empty; setNameAndBalance sets the real text instead.
         */
        private void setNameAndHint(Drawable icon, String name, String hint) {
            iconView.setImageDrawable(icon);
            nameView.setText(name);
            balanceView.setHint(hint);
        }

        private void setNameAndBalance(Drawable icon, String name, String balance) {
            iconView.setImageDrawable(icon);
            nameView.setText(name);
            balanceView.setText(balance);
        }

        /**
         * A null coin leaves the row unbound. The balance comes from the controller's currencies
         * map, formatted and then trimmed. If the coin is missing from the map, balance stays
         * empty and the hint reads the label, a colon and the coin, with an empty slot between.
         */
        void bindCoin(String coin) {
            if (coin == null) {
                return;
            }

            String title = LocaleController.getString("CNYName", R.string.CNYName) + "（" + coin + "）";
            String balance = "";
            RedPacketMessageJson.CurrencyInfo ci = getRedPacketController().currencies.get(coin);
            if (ci != null) {
                balance = getRedPacketController().formatAmount(coin, ci.getBalance());
                balance = getRedPacketController().trimTrailingZeros(balance);
            }
            setNameAndHint(Theme.legalRpmDrawable, title, LocaleController.getString("Balance", R.string.Balance) + ": " + balance + " " + coin);
        }

        /**
         * Appends the coin after a space, so "3.2" with "BTC" shows "3.2 BTC" as real text rather
         * than as a hint.
         */
        void bindCoinBalance(String coin, String balance) {
            balance += " " + coin;
            setNameAndBalance(Theme.legalRpmDrawable, "" + LocaleController.getString("CNYName", R.string.CNYName), balance);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's height spec is ignored; the row always measures exactly 44dp tall.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(44), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns false when arguments are missing, either serialized object is absent, or the peer id
     * is 0. The connection observer is registered only on success, and onFragmentDestroy removes
     * it.
     */
    @Override
    public boolean onFragmentCreate() {
        if (arguments == null) {
            return false;
        }

        logStartTime = arguments.getLong("logStatisticStartTimestamp", System.currentTimeMillis());

        sendData = (RedPacketJsonData.RedPacketSendData) arguments.getSerializable("sendData");
        getData = (RedPacketJsonData.RedPacketItem) arguments.getSerializable("getData");

        if (getData == null || sendData == null) return false;
        if (sendData.getPeerId() == 0) return false;

        getNotificationCenter().addObserver(this, NotificationCenter.connectionStateChanged);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.connectionStateChanged);
        // Also cancels any check request the red packet controller still has pending for this
        // screen.
        getRedPacketController().cancelCheckRequest();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("RedpacketConfirmTitle", R.string.RedpacketConfirmTitle));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The frame holds the scrolling content and, added last on top of it, the full-size
        // loading overlay that covers the form while a send runs.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("key_global_divider"));
        fragmentView = frameLayout;

        ScrollView scrollView = new ScrollView(context);
        scrollView.setScrollBarSize(0);
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));

        toText = new TextView(context);
        toText.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        toText.setTextColor(Theme.getColor("key_global_general_text_color"));
        toText.setGravity(Gravity.CENTER_HORIZONTAL);
        toText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // amountText and methodLabel are built by CellFactory.createTextView from the container,
        // the view before them and layout params.
        amountText = CellFactory.createTextView(linearLayout, toText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1, 20, 20, 20, 0), context);
        amountText.setLineSpacing(AndroidUtilities.dp(10), 1.0f);
        amountText.setGravity(Gravity.CENTER_HORIZONTAL);
        amountText.setTextColor(Theme.getColor("key_global_general_text_color"));

        TextView methodLabel = CellFactory.createTextView(linearLayout, amountText,
                LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1, 20, 13, 20, 0), context);
        methodLabel.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
        methodLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        methodLabel.setGravity(Gravity.CENTER_VERTICAL);
        methodLabel.setText(LocaleController.getString("PaymentWay", R.string.PaymentWay));

        linearLayout.addView(methodLabel,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 20f, 10f, 20f, 0f));

        PaymentMethodView paymentMethodView = new PaymentMethodView(context, false, false);
        linearLayout.addView(paymentMethodView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // The six-digit input is read only later, in encryptPassword; completing it starts the key
        // exchange that leads to the send.
        passwordView = new PasswordInputView(context);
        passwordView.setPasswordLength(6);
        passwordView.initInput();
        linearLayout.addView(passwordView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 25f, 0f, 0f));
        passwordView.setOnInputCompleteListener(new PasswordInputView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String password) {
                exchangePublicKey();
            }
        });

        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);
        frameLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        // Must run after amountText and toText exist; updateAmountText returns early when
        // amountText is still null.
        updateRecipientText();
        updateAmountText();
        paymentMethodView.bindCoin(sendData.getCoin());

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard on every resume, which relies on createView having already built
        // passwordView.
        passwordView.showKeyboard();
    }

    /**
     * Chat type 1 looks up a user and shows the full name, plus the username in parentheses when
     * there is one; any other type shows the chat's title. If the user or chat is not loaded, the
     * method returns and toText stays empty.
     */
    private void updateRecipientText() {
        StringBuilder sb = new StringBuilder();
        if (sendData.getChatType() == 1) {
            TLRPC.User user = getMessagesController().getUser(sendData.getPeerId());
            if (user == null) {
                return;
            }
            sb.append(UserObjectUtils.getFullName(user));
            if (!TextUtils.isEmpty(user.username)) {
                sb.append(" (")
                        .append(user.username)
                        .append(")");
            }
        } else {
            TLRPC.Chat chat = getMessagesController().getChat(sendData.getPeerId());
            if (chat == null) {
                return;
            }
            sb.append(chat.title);
        }
        SpannableStringBuilder html = new SpannableStringBuilder(String.format(LocaleController.getString("SendRedpacketTo", R.string.SendRedpacketTo), sb));
        // The bold span is placed at the first place the name occurs in the formatted text; for
        // example, "Ann (ann1)" in "Send to %s" gives idx 8 and bolds characters 8 to 18.
        int idx = html.toString().indexOf(sb.toString());
        html.setSpan(new StyleSpan(Typeface.BOLD), idx, idx + sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toText.setText(html);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Acts only when the connection state is 2 while a send is in progress: it hides the
        // spinner, cancels the pending check and shows the internet error, whose dismissal closes
        // back two fragments.
        if (id == NotificationCenter.connectionStateChanged) {
            if (getConnectionsManager().getConnectionState() == 2 && waitingForKey) {
                loadingView.setVisibility(View.GONE);
                getRedPacketController().cancelCheckRequest();
                AndroidUtilities.runOnUIThread(this::showInternetError);
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the callback threads used in the key
     * exchange.
     */
    private void postInternalError() {
        AndroidUtilities.runOnUIThread(this::showInternalError);
    }

    /**
     * The amount is stored in cents and converted by the controller. The number is drawn bold at
     * 40dp, then a space and the coin follow at 20dp. AbsoluteSizeSpan takes pixels, so both sizes
     * go through dp().
     */
    private void updateAmountText() {
        if (amountText == null) {
            return;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(getRedPacketController().centsToYuan(sendData.getAmount()));
        ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)), 0, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Keeps the end of the number so the 20dp span covers only the appended " " plus coin; for
        // an amount string of length 5 and coin "USDT", it spans 5 to 10.
        int length = ssb.length();
        ssb.append(" ").append(sendData.getCoin());
        ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)), length, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        amountText.setText(ssb);
    }

    /**
     * Hashes the password bytes with Utilities.hashBytes, then takes SHA-256 over that hash
     * followed by the "PCPAY" bytes, since update and then digest(input) hash the two inputs
     * joined. The result is AES-encrypted with the shared secret, hex-encoded and handed to
     * sendRedpacket.
     */
    private void encryptPassword() {
        byte[] passHash = Utilities.hashBytes(passwordView.getPassword().getBytes());

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(passHash);
            passHash = md.digest("PCPAY".getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            FileLog.v("RPM-> SHA256 error");

            postInternalError();
        }

        // AES key is the first 16 bytes of the shared secret, IV the last 16
        byte[] key = new byte[16];
        // For a 32-byte secret the key is bytes 0 to 15 and the IV is bytes 16 to 31.
        // handleKeyExchangeResult has already ensured the secret holds at least 16 bytes.
        byte[] iv = new byte[16];
        System.arraycopy(sharedKey, 0, key, 0, 16);
        System.arraycopy(sharedKey, sharedKey.length - 16, iv, 0, 16);
        String encryptedPassword = Utilities.bytesToHex(Utilities.aesEncrypt(passHash, key, iv));
        sendRedpacket(encryptedPassword);
    }

    private void exchangePublicKey() {
        // Any connection state other than 3 stops the send before the spinner appears and shows
        // the internet error.
        if (getConnectionsManager().getConnectionState() != 3) {
            AndroidUtilities.runOnUIThread(this::showInternetErrorDialog);
            return;
        }

        // The spinner and waitingForKey are set before key generation, so from here on a
        // connection drop reported by the observer can abort the wait.
        loadingView.setVisibility(View.VISIBLE);
        waitingForKey = true;

        try {
            keyPair = Utilities.generateKeyPair();
            if (keyPair == null) {
                FileLog.v("RPM-> generate pubkey error 01");
                postInternalError();
                return;
            }
        } catch (Exception e) {
            FileLog.v("RPM-> generate pubkey error 02" + e);
            e.printStackTrace();
            postInternalError();
            return;
        }

        // The public key is sent as the hex of its compressed EC point; the cast requires
        // generateKeyPair to return a Bouncy Castle EC key.
        String mypublickey = Utilities.bytesToHex(
                (((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        getWalletRequestManager().exchangePublicKey(mypublickey, this::onKeyExchangeResponse);
    }

    private void onKeyExchangeResponse(Object[] args) {
        // The request manager's callback may arrive off the main thread, so handling is posted to
        // the UI thread.
        AndroidUtilities.runOnUIThread(() -> handleKeyExchangeResult(args));
    }

    /**
     * Empty or null args give an internal error. Otherwise args[0] is read as an ExchgPubKey. An
     * errno of "ERR_OK" derives the shared secret and stores the server's key id; any other errno
     * shows WalletUtils' message, and dismissing it closes back two fragments.
     */
    private void handleKeyExchangeResult(Object[] args) {
        if (args == null || args.length <= 0) {
            postInternalError();
            FileLog.v("RPM_v2-> exchange pubkey error");
            return;
        }

        ExchgPubKey epk = (ExchgPubKey) args[0];
        if (epk.getErrno().equals("ERR_OK")) {
            sharedKey = Utilities.computeSharedSecret(
                    keyPair.getPrivate(), epk.getData().getPublickey());
            pubKeyId = epk.getData().getPubkeyid();
            // encryptPassword copies 16 bytes from each end of the secret, so a null or shorter
            // secret stops here with an internal error.
            if (sharedKey == null || sharedKey.length < 16) {
                postInternalError();
            } else {
                encryptPassword();
            }
        } else {
            String msg = WalletUtils.getErrorMsgByText(epk.getErrno());
            showAlertWithDismiss(msg, this::onErrorDismiss);
        }
    }

    /**
     * Runs on the UI thread. It clears the spinner and waitingForKey before handling, so a later
     * connection drop no longer shows the internet error.
     */
    private void onSendResult(Object[] args) {
        loadingView.setVisibility(View.GONE);
        waitingForKey = false;
        handleSendResult(args);
    }

    /**
     * Wraps onErrorDismiss as a dismiss listener.
     */
    @NonNull
    private DialogInterface.OnDismissListener createDismissListener() {
        return this::onErrorDismiss;
    }

    private void postSendResult(Object[] args) {
        AndroidUtilities.runOnUIThread(() -> onSendResult(args));
    }

    /**
     * Timing is logged first, for failures as well as successes. The first arg decides the
     * outcome. A RedPacketInfo is handled by its status. An Integer is mapped through
     * getErrorMessageByCode with "sendrpm_v2". A String is shown as it is. A null or any other
     * type gives the generic failure alert.
     */
    private void handleSendResult(Object[] args) {
        TimeLogger.logTime(logStartTime, System.currentTimeMillis());

        if (args == null || args.length <= 0 || args[0] == null) {
            showAlertWithButton(
                    LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
                    LocaleController.getString("OK", R.string.OK),
                    this::onErrorDismiss);
            return;
        }
        Object respObj = args[0];
        if (respObj instanceof RedPacketJsonData.RedPacketInfo) {
            RedPacketJsonData.RedPacketInfo ri = (RedPacketJsonData.RedPacketInfo) respObj;
            int status = ri.getStatus();
            // Status 0 means the send succeeded and closes back two fragments; status 5 offers
            // Cancel or Recharge, and unlisted statuses use the "sendrpm_v2" code mapping.
            if (status == 0) {
                navigateToStep(2);
            } else if (status == 17 || status == 27) {
                // wrong payment password
                passwordView.clear();
                // Unless the failed-attempt count is exactly 5, the count is shown with Forgot
                // Password, which opens email verification, and Retry, which clears and dismisses.
                // At 5, the count and lock time are shown; for example, 3 attempts fill
                // PayPasswordError with 3.
                if (ri.getFailedAttempts() != 5) {
                    String format = String.format(LocaleController.getString("PayPasswordError", R.string.PayPasswordError), ri.getFailedAttempts());
                    showConfirmDialog(format,
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                            this::openWalletAfterForgot,
                            LocaleController.getString("Retry", R.string.Retry),
                            this::resetPasswordDismissRetry);
                } else {
                    String format = String.format(LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint),
                            ri.getFailedAttempts(), ri.getLockTime());
                    showConfirmDialog(format,
                            LocaleController.getString("RetryLater", R.string.RetryLater),
                            this::openWalletAfterCantEnter,
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                            this::openWalletForRetry);
                }
            } else if (status == 5) {
                // balance too low
                showConfirmDialog(LocaleController.getString("BalanceLow", R.string.BalanceLow),
                        LocaleController.getString("Cancel", R.string.Cancel),
                        this::resetPasswordDismiss,
                        LocaleController.getString("Recharge", R.string.Recharge),
                        this::openRechargePage);
            } else {
                showAlertWithDismiss(getRedPacketController().getErrorMessageByCode("sendrpm_v2", status),
                        this::onErrorDismiss);
            }
            return;
        } else if (respObj instanceof Integer) {
            int status = ((int) respObj);
            String str = getRedPacketController().getErrorMessageByCode("sendrpm_v2", status);
            showAlertWithDismiss(str, this::onErrorDismiss);
            return;
        } else if (respObj instanceof String) {
            showAlertWithDismiss((String) respObj, this::onErrorDismiss);
            return;
        }

        showAlertWithButton(
                LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid),
                LocaleController.getString("OK", R.string.OK),
                this::onErrorDismiss);
    }

    /**
     * The item count comes from getData's coin list and is 0 when either is null. The last
     * position gets type 3 and the rest type 1, so with three coins positions 0 and 1 are type 1
     * and position 2 is type 3. A single coin is type 3.
     */
    private class CoinListAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return getData == null || getData.getCoinList() == null
                    ? 0 : getData.getCoinList().size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 3;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 1 || itemViewType == 3) {
                CoinItemView view = ((CoinItemView) holder.itemView);

                // Entries are cast to CoinInfo. A row is marked checked when its symbol equals
                // sendData's coin, and every row is unchecked when no coin is set.
                RedPacketMessageJson.CoinInfo ci = (RedPacketMessageJson.CoinInfo) getData.getCoinList().get(position);
                if (ci == null) return;

                String balance = getRedPacketController().formatAmount(ci.getSymbol(), ci.getBalance());
                view.bind(ci.getSymbol(), String.valueOf(balance));
                if (sendData.getCoin() != null) {
                    view.setChecked(sendData.getCoin().equals(ci.getSymbol()));
                } else {
                    view.setChecked(false);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    // Type 3 builds the view with a bottom divider, closing off the last row of
                    // the list.
                    view = new CoinItemView(parent.getContext(), false);
                    break;
                case 3:
                    view = new CoinItemView(parent.getContext(), true);
                    break;
                default:
                    view = new View(parent.getContext());
                    break;
            }

            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Stacks a top divider, a content column and a check box on the right. The column holds the
     * payment row, an inset divider and a rate row. Its 1dp top margin leaves the top divider
     * visible. Its 40dp right margin keeps room for the check box, and the last item also gets a
     * 1dp bottom margin that shows its bottom divider.
     */
    private class CoinItemView extends FrameLayout {
        private final View topDivider;
        private final View middleDivider;
        private final View bottomDivider;
        private final LinearLayout contentLayout;
        private final PaymentMethodView paymentView;
        private final TextView trendText;
        private final TextView valueText;
        private final GeneralCheckBox checkBox;

        CoinItemView(@NonNull Context context, boolean isLastItem) {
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
            addView(contentLayout,
                    LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.LEFT, 0f, 1f, 40f, isLastItem ? 1f : 0f));
            if (isLastItem) {
                addView(bottomDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
            }

            paymentView = new PaymentMethodView(context, true, false);
            paymentView.setBackground(null);
            contentLayout.addView(paymentView);
            contentLayout.addView(middleDivider,
                    LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP, 20, 0, 20, 0));

            FrameLayout trendLayout = new FrameLayout(context);
            int padding = AndroidUtilities.dp(20);
            trendLayout.setPadding(padding, 0, padding, 0);
            contentLayout.addView(trendLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40));

            trendText = new TextView(context);
            CellStyler.applyTextStyle(trendText, 1, 12,
                    "key_global_hint_label_text_color");
            Theme.coinTrendDrawable.setColorFilter(Theme.getColor("key_redpacket_coin_trend_color"), PorterDuff.Mode.MULTIPLY);
            trendText.setCompoundDrawables(null, null, Theme.coinTrendDrawable, null);
            trendLayout.addView(trendText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

            valueText = new TextView(context);
            CellStyler.applyTextStyle(valueText, 1, 12,
                    "key_global_general_text_color");
            trendLayout.addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

            checkBox = new GeneralCheckBox(context);
            checkBox.setVisibility(GONE);
            addView(checkBox, LayoutHelper.createFrame(22, 22f, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                    0f, 0f, 20f, 0f));
        }

        /**
         * The check box is visible only while checked, and unchecking removes the background, so a
         * recycled row never keeps a previous selection's look.
         */
        void setChecked(boolean checked) {
            checkBox.setChecked(checked, true);
            checkBox.setVisibility(checked ? VISIBLE : GONE);
            if (checked) {
                setBackgroundColor(Theme.getColor("key_redpacket_coin_list_unselect_bg_color"));
            } else {
                setBackground(null);
            }
        }

        /**
         * The row shows the balance formatted by formatCoinAmount. The rate line reads
         * "$rate/coin", e.g. "$2/ABC" for rate "2". The USD value is converted from the
         * unformatted balance, not from the formatted one.
         */
        void bind(String coin, String balance) {
            String formattedBalance = getRedPacketController().formatCoinAmount(coin, balance);

            paymentView.bindCoinBalance(coin, formattedBalance);
            trendText.setText(String.format("$%s/%s",
                    getRedPacketController().getRateOrDefault(coin, "USD"), coin));
            String tmp = getRedPacketController().convertToLegal("USD", coin, balance);
            valueText.setText(String.format("%s %s", tmp, "USD"));
        }
    }

    /**
     * Closes the given number of most recent fragments through parentLayout and does nothing when
     * there is no parent; this class always passes 2.
     */
    private void navigateToStep(int step) {
        ActionBarLayout parent = parentLayout;
        if (parent != null) {
            parent.closeLastFragments(step);
        }
    }

    /**
     * All three error alerts close back two fragments when dismissed; the two internet variants
     * show the same text.
     */
    private void showInternalError() {
        showAlertWithDismiss(LocaleController.getString("InternalError", R.string.InternalError),
                this::onErrorDismiss);
    }

    private void showInternetError() {
        showAlertWithDismiss(LocaleController.getString("InternetError", R.string.InternetError),
                this::onErrorDismiss);
    }

    private void showInternetErrorDialog() {
        showAlertWithDismiss(LocaleController.getString("InternetError", R.string.InternetError),
                this::onErrorDismiss);
    }

    @NonNull
    private DialogInterface.OnDismissListener createFinishOnDismissListener() {
        return this::finishActivityOnDismiss;
    }

    /**
     * Finishes the given fragment when a dialog is dismissed; the instance method below does the
     * same for this fragment.
     */
    public static void finishOnDismiss(SendRedPacketFragment fragment, DialogInterface dialog) {
        fragment.finishFragment();
    }

    private void finishActivityOnDismiss(DialogInterface dialog) {
        finishFragment();
    }

    /**
     * The parentLayout check repeats the one in navigateToStep, so a detached fragment just lets
     * the dialog close.
     */
    private void onErrorDismiss(DialogInterface dialog) {
        if (parentLayout != null) {
            navigateToStep(2);
        }
    }

    /**
     * Dismisses the fragment's tracked visibleDialog, not the dialog passed in, after clearing the
     * input so the next six digits start a fresh attempt.
     */
    private void resetPasswordDismiss(DialogInterface dialog, int which) {
        passwordView.clear();
        visibleDialog.dismiss();
    }

    private void resetPasswordDismissRetry(DialogInterface dialog, int which) {
        passwordView.clear();
        visibleDialog.dismiss();
    }

    /**
     * Opens wallet email verification through presentFragment with true, the same call
     * openWalletForRetry makes.
     */
    private void openWalletAfterForgot(DialogInterface dialog, int which) {
        presentFragment(new WalletEmailVerifyFragment(), true);
    }

    private void openWalletAfterCantEnter(DialogInterface dialog, int which) {
        visibleDialog.dismiss();
    }

    private void openWalletForRetry(DialogInterface dialog, int which) {
        presentFragment(new WalletEmailVerifyFragment(), true);
    }

    private void openRechargePage(DialogInterface dialog, int which) {
        presentFragment(new WalletHomeFragment(), true);
    }

    /**
     * Delegates to the host activity's removeSelfFromStack only when setRedRpmActivity supplied
     * one.
     */
    private void closeActivity() {
        if (activity != null) {
            activity.removeSelfFromStack();
        }
    }


    /**
     * Chat type 1 looks up the input peer with the id as it is, and any other type negates it, so
     * 12345 becomes -12345. The request then gets the encrypted password, getData's token, the key
     * id from the exchange and the current time. Because of that key id, this must run only after
     * handleKeyExchangeResult.
     */
    private void sendRedpacket(String encryptedPassword) {
        TLRPC.InputPeer p = sendData.getChatType() == 1 ?
                getMessagesController().getInputPeer(sendData.getPeerId()) : getMessagesController().getInputPeer(-sendData.getPeerId());

        sendData.setPassword(encryptedPassword);
        sendData.setToken(getData.getToken());
        sendData.setPubKeyId(pubKeyId);
        sendData.setTimestamp(System.currentTimeMillis());

        // The result comes back through postSendResult, which moves handling to the UI thread
        // before the spinner and dialogs are touched.
        getRedPacketController().sendRpm(p, sendData, this::postSendResult);
    }
}
