/*
 * Shows a view that verifies the user in one of two modes, SMS (verifyType 0) or email (verifyType
 * 1), each in its own section of a single inflated layout. updateLayout switches the visible
 * section, tells the delegate the new type and resets any countdown that is running. The
 * constructor and setAccountBindInfo choose the starting mode from what is bound to the account.
 * sendVerifyCode issues a network request whose callback is posted to the UI thread; on success
 * the result handler stores the returned hash, reports it through Delegate.onCodeSent and starts a
 * 60-second countdown on a Timer. Checking the code is left to the delegate, which reads the
 * fields through the EditText getters.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;

import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.logstatistic.LogEntry;
import org.welnovel.logstatistic.TimeLogger;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.tgnet.ApiTypes;

public class VerifyCodeView extends FrameLayout
{
    private AlertDialog2 progressDialog;
    /**
     * The account is captured once, when the view is constructed, and all requests and user
     * lookups use it.
     */
    private int currentAccount = UserConfig.selectedAccount;

    private Timer countdownTimer;
    /**
     * Shared by the result handlers, which set it to 60, and by the timer task, which counts it
     * down on the UI thread.
     */
    private int countdownSeconds;
    /**
     * Holds the hash from the latest successful send in either mode; the delegate also receives it
     * through onCodeSent.
     */
    private String phoneCodeHash;

    /**
     * Callbacks to the host. onCodeSent carries the mode and hash; onTypeChanged fires on every
     * updateLayout; onTypeRequested asks for a mode that is not bound; onVerify fires when the
     * email OK button is tapped.
     */
    public interface Delegate
    {
        void onCodeSent(int verifyType, String codeHash);
        void onTypeChanged(int type);
        void onTypeRequested(int verifyType);
        void onVerify();
    }

    private Delegate delegate;
    private final View verifySmsLayout;
    private final View verifyEmailLayout;
    /**
     * 0 means SMS and 1 means email. It picks the visible section, the request sent and which
     * labels the countdown updates.
     */
    private int verifyType = 0;

    private final TextView verifyWayText, phoneNumText, sendCodeText, phoneCodeHintText, resendCodeText, changeWayText, codeTimeText, emailHintText, sendEmailCodeText, emailCodeHintText, changeToPhoneText;
    private EditText smsCodeEdit, emailEdit, emailCodeEdit;

    private Context context;

    private ApiTypes.PasswordSettings accountBindInfo;

    /**
     * These flags decide whether a switch request changes the mode here or is handed to the
     * delegate.
     */
    private boolean phoneBound, emailBound;

    public VerifyCodeView(@NonNull Context context, boolean showPhone, boolean showEmail)
    {
        super(context);
        this.emailBound = showEmail;
        this.phoneBound = showPhone;
        this.context = context;

        // If neither flag is set, verifyType keeps its default of 0.
        if (showPhone)
        {
            verifyType = 0;
        } else if (showEmail)
        {
            verifyType = 1;
        }

        progressDialog = new AlertDialog2.AlertDialogBuilder(context, 3).create();
        // Taps outside do not close the dialog, so it stays up until a result handler dismisses it
        // or the email path finds no bind info.
        progressDialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.verify_code_layout, null);
        addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //region sms layout
        verifySmsLayout = view.findViewById(R.id.verify_sms_layout);

        View inputLayout = view.findViewById(R.id.inputLayout);
        inputLayout.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        view.findViewById(R.id.divider).setBackgroundColor(Theme.getColor(Theme.key_divider));

        verifyWayText = view.findViewById(R.id.tvVerifyWay);
        phoneNumText = view.findViewById(R.id.tv_phonenum);
        TextView verifyCodeLabel = view.findViewById(R.id.tv_vcode);
        smsCodeEdit = view.findViewById(R.id.et_vcode);
        sendCodeText = view.findViewById(R.id.tv_vcode_sender);
        codeTimeText = view.findViewById(R.id.tv_vcode_time);
        phoneCodeHintText = view.findViewById(R.id.tv_phonecode_hint);
        resendCodeText = view.findViewById(R.id.tv_resendcode);
        changeWayText = view.findViewById(R.id.tvChangeWay);

        changeWayText.setTextColor(Theme.getColor("key_global_theme_color"));
        verifyWayText.setTextColor(Theme.getColor("textBlackWithWitle"));
        resendCodeText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        resendCodeText.setText(LocaleController.getString("resendVcode", R.string.resendVcode));
        verifyCodeLabel.setTextColor(Theme.getColor("textBlackWithWitle"));
        verifyCodeLabel.setText(LocaleController.getString("Code", R.string.Code));
        smsCodeEdit.setHint(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
        smsCodeEdit.setTextColor(Theme.getColor("textBlackWithWitle"));
        sendCodeText.setText(LocaleController.getString("SentCode", R.string.SentCode));

        sendCodeText.setOnClickListener(v -> onSendCodeClick(v));
        resendCodeText.setOnClickListener(v -> onResendCodeClick(v));
        changeWayText.setOnClickListener(v -> onChangeToEmailClick(v));
        //endregion

        //region email layout
        verifyEmailLayout = view.findViewById(R.id.verify_email_layout);

        view.findViewById(R.id.email_layout).setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        view.findViewById(R.id.email_code_layout).setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        view.findViewById(R.id.divider1).setBackgroundColor(Theme.getColor(Theme.key_divider));
        view.findViewById(R.id.divider2).setBackgroundColor(Theme.getColor(Theme.key_divider));

        emailHintText = view.findViewById(R.id.tv_email_hint);
        emailEdit = view.findViewById(R.id.et_email);
        emailCodeEdit = view.findViewById(R.id.et_email_code);
        sendEmailCodeText = view.findViewById(R.id.tv_send_email_code);
        emailCodeHintText = view.findViewById(R.id.tv_email_code_hint);
        TextView verifyEmailCodeText = view.findViewById(R.id.tv_verify_email_code);
        changeToPhoneText = view.findViewById(R.id.tv_change_to_phone_verify);

        // The switch-to-phone button appears only when phone binding is enabled in
        // MessagesController.
        changeToPhoneText.setVisibility(MessagesController.phoneBindingEnabled ? VISIBLE : GONE);

        verifyEmailCodeText.setBackground(Theme.createRoundRectSelectorDrawable(AndroidUtilities.dp(10), Theme.getColor("key_global_light_color"), Theme.getColor(Theme.key_divider)));
        changeToPhoneText.setBackground(Theme.createStrokeDrawable(AndroidUtilities.dp(10), Theme.getColor(Theme.key_divider), AndroidUtilities.dp(1), Theme.getColor(Theme.key_border)));

        emailHintText.setTextColor(Theme.getColor(Theme.key_hintText));
        emailEdit.setTextColor(Theme.getColor("key_global_black_text_color"));
        emailEdit.setHintTextColor(Theme.getColor(Theme.key_hintText));
        emailEdit.setHint(LocaleController.getString("CompletionEmail", R.string.CompletionEmail)); //邮箱
        emailCodeEdit.setTextColor(Theme.getColor("key_global_black_text_color"));
        emailCodeEdit.setHintTextColor(Theme.getColor(Theme.key_hintText));
        emailCodeEdit.setHint(LocaleController.getString("EnterEmailCode", R.string.EnterEmailCode)); //邮箱验证码
        // The send label is colored by its enabled state: the theme color when enabled and the
        // disabled-text color otherwise. The text watchers and the countdown toggle that state.
        sendEmailCodeText.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled } }, new int[] { Theme.getColor("key_global_theme_color"), Theme.getColor(Theme.key_disabledText) }));
        sendEmailCodeText.setText(LocaleController.getString("SentCode", R.string.SentCode));
        sendEmailCodeText.setOnClickListener(v -> onSendCodeClick(v));
        emailCodeHintText.setTextColor(0xff979799);
        emailCodeHintText.setText(LocaleController.getString("Note", R.string.Note) + ": " + LocaleController.getString("EmailPwdTip", R.string.EmailPwdTip));

        verifyEmailCodeText.setTextColor(Theme.getColor(Theme.key_buttonText));
        verifyEmailCodeText.setText(LocaleController.getString("OK", R.string.OK));
        verifyEmailCodeText.setOnClickListener(v -> onVerifyCodeClick(v));

        changeToPhoneText.setTextColor(Theme.getColor("key_global_light_color"));
        changeToPhoneText.setText(LocaleController.getString("UserPhoneVerify", R.string.UserPhoneVerify));
        changeToPhoneText.setOnClickListener(v -> onChangeToPhoneClick(v));

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The code field and send label are enabled only for a valid address. Send also
                // stays disabled while countdownTimer is set, so editing the address during a
                // countdown cannot make it tappable again.
                boolean isEnabled = AndroidUtilities.isValidEmail(s.toString());
                emailCodeEdit.setEnabled(isEnabled);
                sendEmailCodeText.setEnabled(isEnabled && countdownTimer == null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        emailCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The OK button is enabled only while the email code field holds text.
                boolean isEmpty = TextUtils.isEmpty(s.toString());
                verifyEmailCodeText.setEnabled(!isEmpty);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        //endregion

        updateLayout(verifyType);
    }

    private void onSendCodeClick(View v)
    {
        sendVerifyCode();
    }

    /**
     * If email is bound, switches to email mode here; otherwise it asks the delegate for mode 1
     * and leaves the layout as it is.
     */
    private void onChangeToEmailClick(View v)
    {
        if (emailBound)
        {
            verifyType = 1;
            updateLayout(verifyType);
        } else
        {
            if (delegate != null)
            {
                delegate.onTypeRequested(1);
            }
        }
    }

    private void onResendCodeClick(View v)
    {
        sendVerifyCode();
    }

    private void onVerifyCodeClick(View v)
    {
        if (delegate != null)
        {
            delegate.onVerify();
        }
    }

    /**
     * Mirror of onChangeToEmailClick: switches to SMS mode locally when the phone is bound, and
     * otherwise requests mode 0 from the delegate.
     */
    private void onChangeToPhoneClick(View v)
    {
        if (phoneBound)
        {
            verifyType = 0;
            updateLayout(verifyType);
        } else
        {
            if (delegate != null)
            {
                delegate.onTypeRequested(0);
            }
        }
    }

    /**
     * Runs on the UI thread. Success needs no error and a non-null response, and the response is
     * cast to AccountSentCode. If both error and response are null, the only effect is that the
     * progress dialog closes.
     */
    private void handlePhoneCodeResult(final TLRPC.TL_error error, final TlObject response, final ApiTypes.SmsTypeHolder payload)
    {
        progressDialog.dismiss();
        if (error == null && response != null)
        {
            TlTypes.AccountSentCode respPhone = (TlTypes.AccountSentCode) response;
            phoneCodeHintText.setVisibility(View.VISIBLE);
            // The resend link is hidden until the countdown ends and shows it again.
            resendCodeText.setVisibility(View.GONE);
            // Must be set before startCountdown, which shows it at once and counts down from it.
            countdownSeconds = 60;
            phoneCodeHash = respPhone.phone_code_hash;
            if (delegate != null)
            {
                delegate.onCodeSent(0, phoneCodeHash);
            }
            startCountdown();
        }
        else if (error != null)
        {
            // The original request payload is passed along with the error so that processError can
            // use it.
            AlertDialogHelper.processError(currentAccount, error, null, payload);
        }
    }

    /**
     * The handler touches views, so the network callback is moved onto the UI thread.
     */
    private void postPhoneCodeResult(ApiTypes.SmsTypeHolder payload, final TlObject response, final TLRPC.TL_error error)
    {
        AndroidUtilities.runOnUIThread(() -> handlePhoneCodeResult(error, response, payload));
    }

    private void handleEmailCodeResult(final TlObject response, final TLRPC.TL_error error, TlTypes.SendEmailCodeRequest request)
    {
        progressDialog.dismiss();
        // Success is decided by the response type, not by a missing error; any other response with
        // no error only closes the dialog.
        if (response instanceof TlTypes.EmptyVariant)
        {
            // The send label is disabled at once, and the countdown turns it back on when it
            // reaches its end.
            sendEmailCodeText.setEnabled(false);
            countdownSeconds = 60;
            phoneCodeHash = ((TlTypes.EmptyVariant) response).phone_code_hash;
            if (delegate != null)
            {
                delegate.onCodeSent(1, phoneCodeHash);
            }
            startCountdown();
        }
        else if (error != null)
        {
            // Logs the request constructor id and the error text with the current server time
            // before showing the error.
            TimeLogger.INSTANCE.log(new LogEntry(ConnectionsManager.getInstance(currentAccount).getCurrentTime(), TlTypes.SendEmailCodeRequest.constructorId + " " + error.text));
            AlertDialogHelper.processError(currentAccount, error, null, request);
        }
    }

    private void postEmailCodeResult(TlTypes.SendEmailCodeRequest request, final TlObject response, final TLRPC.TL_error error)
    {
        AndroidUtilities.runOnUIThread(() -> handleEmailCodeResult(response, error, request));
    }

    /**
     * Focuses the SMS code field and opens the keyboard whatever the mode is, then shows the
     * progress dialog that the result handlers dismiss.
     */
    private void sendVerifyCode()
    {
        smsCodeEdit.setEnabled(true);
        smsCodeEdit.requestFocus();
        AndroidUtilities.showKeyboard(smsCodeEdit);

        progressDialog.show();
        if (verifyType == 0)
        {
            final ApiTypes.SmsTypeHolder payload = new ApiTypes.SmsTypeHolder();
            payload.id = new ApiTypes.InputSmsNoneType();
            // The lambda captures payload so that the result handler can pass the same request to
            // processError.
            ConnectionsManager.getInstance(currentAccount).sendRequest(payload, (response, error) -> postPhoneCodeResult(payload, response, error));
        }
        else if (verifyType == 1)
        {
            // Email mode needs bind info from setAccountBindInfo; without it, the dialog is closed
            // and nothing is sent.
            if (accountBindInfo == null)
            {
                progressDialog.dismiss();
                return;
            }

            final TlTypes.SendEmailCodeRequest request = new TlTypes.SendEmailCodeRequest();
            Editable text = emailEdit.getText();
            // A null Editable is sent as an empty address.
            request.email = text == null ? "" : text.toString();
            request.api_hash = BuildInfo.CHECKSUM_A;
            request.api_id = BuildInfo.LEGACY_BUILD_CODE;
            request.for_other = true;
            ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> postEmailCodeResult(request, response, error));
        }
    }

    private void showAlert(String message)
    {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setView(null);
        builder.setMessage(message);
        AlertDialog2 alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Starts a one-second countdown that updates the label of the current mode, replacing any
     * earlier timer. With countdownSeconds at 60, the label first shows 60S, the first tick shows
     * 59S, and the ticks that follow run down to 0S. The next tick finds 0, stops the timer and
     * restores the send or resend controls.
     */
    private void startCountdown()
    {
        // Cancels any earlier timer so that only one task decrements countdownSeconds.
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdownTimer = new Timer();
        if (verifyType == 0)
        {
            sendCodeText.setVisibility(View.GONE);
            codeTimeText.setVisibility(View.VISIBLE);
            // The first value is shown right away, before the first tick.
            codeTimeText.setText(String.format("%dS", countdownSeconds));
            phoneCodeHintText.setText(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
        }
        else
        {
            sendEmailCodeText.setText(String.format("%dS", countdownSeconds));
        }

        TimerTask countdownTask = new TimerTask()
        {
            @SuppressLint("DefaultLocale")
            @Override
            public void run()
            {
                try
                {
                    // The tick posts its work to the UI thread because it changes views and shares
                    // countdownSeconds with the handlers there.
                    AndroidUtilities.runOnUIThread(() ->
                    {
                        // Post-decrement: the value is compared before it drops. 1 passes and
                        // shows 0S, then 0 fails this check and ends the countdown.
                        if (countdownSeconds-- <= 0)
                        {
                            if (countdownTimer != null)
                            {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            if (verifyType == 0)
                            {
                                codeTimeText.setVisibility(View.GONE);
                                resendCodeText.setVisibility(View.VISIBLE);
                                phoneCodeHintText.setText(LocaleController.getString("DidNotGetTheCode", R.string.DidNotGetTheCode));
                            }
                            else
                            {
                                sendEmailCodeText.setText(LocaleController.getString("SentCode", R.string.SentCode));
                                // Sending becomes possible again; if the address is invalid, the
                                // email watcher turns it off at the next edit.
                                sendEmailCodeText.setEnabled(true);
                            }
                        }
                        else if (verifyType == 0)
                        {
                            codeTimeText.setText(String.format("%dS", countdownSeconds));
                        }
                        else
                        {
                            sendEmailCodeText.setText(String.format("%dS", countdownSeconds));
                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // No initial delay, then a period of 1000 ms, so the first tick runs as soon as the
        // countdown starts.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    private String maskEmail(String email)
    {
        int atIndex = email.lastIndexOf("@");
        String front = email.substring(0, atIndex);
        String back = email.substring(atIndex);
        if (front.length() > 4)
        {
            return String.format("+%s****%s%s", front.substring(0, 3), front.substring(front.length() - 4), back);
        }
        else
        {
            return String.format("+%s****%s", front, back);
        }
    }

    /**
     * Stores the bind info and reads both bound flags again. A bound email always wins and selects
     * email mode; otherwise SMS mode is chosen whatever phoneBound holds.
     */
    public void setAccountBindInfo(ApiTypes.PasswordSettings accountBindInfo)
    {
        this.accountBindInfo = accountBindInfo;

        phoneBound = UserConfig.getInstance(currentAccount).isPhoneBound();
        emailBound = accountBindInfo != null && !TextUtils.isEmpty(accountBindInfo.email);

        if (emailBound)
        {
            verifyType = 1;
        }
        else
        {
            verifyType = 0;
        }

        updateLayout(verifyType);
    }

    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Shows the view and reapplies the current mode, which also notifies the delegate and resets
     * the field contents.
     */
    public void showView()
    {
        setVisibility(View.VISIBLE);
        updateLayout(verifyType);
    }

    /**
     * Sets the mode directly, with no check against the bound flags.
     */
    public void setVerifyType(int verifyType)
    {
        this.verifyType = verifyType;
        updateLayout(verifyType);
    }

    /**
     * The delegate is told about the mode before any view changes. A running countdown is stopped,
     * and the SMS section is reset to its pre-send state. The field is cleared and the email send
     * label is restored.
     */
    public void updateLayout(int type)
    {
        if (delegate != null)
        {
            delegate.onTypeChanged(type);
        }

        if (countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
            sendEmailCodeText.setText(LocaleController.getString("SentCode", R.string.SentCode));
            smsCodeEdit.setText("");
            sendCodeText.setVisibility(View.VISIBLE);
            codeTimeText.setVisibility(View.GONE);
            phoneCodeHintText.setVisibility(View.GONE);
        }

        // Type 0 shows the SMS section with the masked phone number, and type 1 shows the email
        // section with the masked bound address.
        if (type == 0)
        {
            verifyEmailLayout.setVisibility(View.GONE);
            verifySmsLayout.setVisibility(View.VISIBLE);

            changeWayText.setText(LocaleController.getString("UserEmailVerify", R.string.UserEmailVerify));
            verifyWayText.setText(LocaleController.getString("PhoneNum", R.string.PhoneNum));
            final TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
            if (UserObjectUtils.hasValidPhone(user))
            {
                String rawPhone = user.phone;
                // Numbers longer than 4 digits keep their first 3 and last 4 digits, so
                // "1234567890" shows as "+123****7890". Shorter numbers are shown whole, followed
                // by asterisks.
                if (rawPhone.length() > 4)
                {
                    phoneNumText.setText(String.format("+%s****%s", rawPhone.substring(0, 3), rawPhone.substring(rawPhone.length() - 4)));
                }
                else
                {
                    phoneNumText.setText(String.format("+%s****", rawPhone));
                }
            }
        }
        else if (type == 1)
        {
            verifySmsLayout.setVisibility(View.GONE);
            verifyEmailLayout.setVisibility(View.VISIBLE);

            // Clearing the address runs its watcher, which keeps the code field and send label
            // disabled until a valid address is typed.
            emailEdit.setText("");
            emailCodeEdit.setText("");
            emailCodeEdit.setEnabled(false);
            sendEmailCodeText.setEnabled(false);
            if (accountBindInfo != null)
            {
                // The masked address tells the user which bound email to enter.
                emailHintText.setText(maskEmail(accountBindInfo.email));
            }
        }
    }

    /**
     * Hiding is posted to the UI thread, while the keyboard is hidden and focus cleared at once.
     * The timer stops only when shouldDestroy is true; otherwise the countdown keeps running on
     * the hidden view.
     */
    public void close(boolean shouldDestroy)
    {
        AndroidUtilities.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                setVisibility(View.GONE);
            }
        });
        hideKeyboard();
        smsCodeEdit.clearFocus();

        if (shouldDestroy && countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * The host reads the typed SMS code from this field when it verifies.
     */
    public EditText getSmsCodeEdit()
    {
        return smsCodeEdit;
    }

    public EditText getEmailCodeEdit()
    {
        return emailCodeEdit;
    }

    public void hideKeyboard()
    {
        AndroidUtilities.hideKeyboard(smsCodeEdit);
    }
}
