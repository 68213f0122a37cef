/*
 * Shows the current phone number masked and runs an SMS code round trip for it. sendCode asks the
 * server to send a code, and the reply moves to the UI thread, where onSendCodeResponse stores the
 * returned hash, reports it through CodeSentListener and starts a 60-second countdown that ends by
 * showing the resend link. verifyCode, given the entered code and a hash, sends a verification
 * request; a Boolean reply fires VerifiedListener and hides the view. Requests use the account
 * selected at construction, and the timer and countdown fields are shared by startCountdown, its
 * task and close.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;

import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.ProgressCell;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.tgnet.ApiTypes;

public class PhoneCodeView extends FrameLayout {
	
	/**
	 * Receives the phone_code_hash from each successful send-code reply, on the UI thread.
	 */
	public interface CodeSentListener {
		void onCodeSent(String phoneCodeHash);
	}
	
	/**
	 * Called on the UI thread when verification returns a Boolean response, just before the view
	 * closes.
	 */
	public interface VerifiedListener {
		void onVerified();
	}
	
	private CodeSentListener codeSentListener;
	private VerifiedListener verifiedListener;
	
	private Context context;
	
	private EditText codeEditText;
	private TextView sendCodeButton;
	private TextView timerText;
	private TextView hintText;
	private TextView resendText;
	private ProgressCell progressView;
	
	private String phoneNumber;
	/**
	 * Hash from the latest send-code reply; each resend overwrites it.
	 */
	private String phoneCodeHash;
	/**
	 * Defaults to 0, which sends InputSmsNoneType; any other value sends InputSmsTypeSimple.
	 */
	private int codeType;
	
	/**
	 * Seconds left; each successful send sets it to 60 and the timer task counts it down on the UI
	 * thread.
	 */
	private int countdownSeconds;
	/**
	 * Holds at most one timer: startCountdown cancels the previous one before creating another,
	 * and the task or close(true) cancels and clears it.
	 */
	private Timer timer;
	
	/**
	 * Captured at construction, so the view keeps using this account even if the selected account
	 * changes later.
	 */
	private int accountId = UserConfig.selectedAccount;
	
	public PhoneCodeView(@NonNull Context context) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.activity_twostep_checkphone, this);
		
		LinearLayout llPhoneNumContainer = view.findViewById(R.id.phoneNumberContainer);
		llPhoneNumContainer.setBackgroundColor(Theme.getColor("key_phoneNumContainer"));
		
		RelativeLayout llPhoneCodeContainer = view.findViewById(R.id.checkPhoneCodeContainer);
		llPhoneCodeContainer.setBackgroundColor(Theme.getColor("key_phoneNumContainer"));
		
		// 手机验证
		TextView tvVerifyWay = view.findViewById(R.id.tvVerifyWay);
		TextView tvPhoneNum = view.findViewById(R.id.tv_phonenum);
		TextView tvVcode = view.findViewById(R.id.tv_vcode);
		codeEditText = view.findViewById(R.id.et_vcode);
		sendCodeButton = view.findViewById(R.id.tv_vcode_sender);
		timerText = view.findViewById(R.id.tv_vcode_time);
		hintText = view.findViewById(R.id.tv_phonecode_hint);
		resendText = view.findViewById(R.id.tv_resendcode);
		
		// 初始化手机验证
		tvVerifyWay.setTextColor(Theme.getColor("textBlackWithWitle"));
		tvVerifyWay.setText(LocaleController.getString("PhoneNum", R.string.PhoneNum));
		
		// The masked number is shown only when UserObjectUtils reports a valid phone; otherwise
		// the layout's own text stays.
		TLRPC.User user = UserConfig.getInstance(accountId).getCurrentUser();
		if (UserObjectUtils.hasValidPhone(user)) {
			String phone = user.phone;
			// Numbers longer than 4 digits show the first 3 and last 4 around a fixed mask, so
			// "8613812345678" becomes "+861****5678"; shorter ones show the whole number followed
			// by the mask.
			if (phone.length() > 4)
				tvPhoneNum.setText(String
						.format("+%s****%s", phone.substring(0, 3), phone
								.substring(phone.length() - 4)));
			else
				tvPhoneNum.setText(String.format("+%s****", phone));
		}
		
		resendText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
		resendText.setText(LocaleController.getString("resendVcode", R.string.resendVcode));
		
		tvVcode.setTextColor(Theme.getColor("textBlackWithWitle"));
		tvVcode.setText(LocaleController.getString("Code", R.string.Code));
		codeEditText.setHint(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
		codeEditText.setTextColor(Theme.getColor("textBlackWithWitle"));
		
		progressView = new ProgressCell(context);
		// The progress cell is added over the inflated layout and stays hidden until showProgress
		// is called.
		progressView.setVisibility(INVISIBLE);
		addView(progressView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
		sendCodeButton.setText(LocaleController.getString("SentCode", R.string.SentCode));
		sendCodeButton.setOnClickListener(this::onSendCodeClick);
		
		resendText.setOnClickListener(this::onResendCodeClick);
	}
	
	private void showErrorDialog(String error) {
		AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
		builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
		builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
		builder.setMessage(error);
		AlertDialog2 dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void startCountdown() {
		// Cancelling the existing timer first keeps a resend from running two tasks that both
		// decrement countdownSeconds.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		timer = new Timer();
		sendCodeButton.setVisibility(GONE);
		timerText.setVisibility(VISIBLE);
		hintText.setText(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
		
		TimerTask task = new TimerTask() {
			@Override
			@SuppressLint("DefaultLocale")
			public void run() {
				try {
					// TimerTask.run executes on the timer's own thread, so view updates are posted
					// to the UI thread.
					AndroidUtilities.runOnUIThread(this::updateCountdown);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			private void updateCountdown() {
				// The test reads the value before decrementing. Starting from 60, the first tick
				// shows "59S" and the sixtieth shows "0S". The next tick stops the timer, hides
				// the countdown and shows the resend link.
				if (countdownSeconds-- <= 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timerText.setVisibility(GONE);
					resendText.setVisibility(VISIBLE);
					hintText.setText(LocaleController
							.getString("DidNotGetTheCode", R.string.DidNotGetTheCode));
				} else
					timerText.setText(String.format("%dS", countdownSeconds));
			}
		};
		
		// Delay 0 and period 1000 ms make the first tick run immediately.
		timer.schedule(task, 0, 1000);
	}
	
	private void onVerifyRequest(TLRPC.TL_error error, TlObject response,
	                             TlTypes.AccountVerifyPhoneRequest req) {
		if (error == null) {
			// Only a Boolean response counts as success; any other non-error reply leaves the view
			// as it is.
			if (response instanceof TLRPC.BooleanResponse) {
				if (verifiedListener != null)
					verifiedListener.onVerified();
				// close(true) also cancels any running countdown.
				close(true);
			}
		} else {
			// Errors go to the shared error handler along with the request that failed.
			AlertDialogHelper.processError(accountId, error, null, req);
		}
	}
	
	private void postVerifyResponse(TlTypes.AccountVerifyPhoneRequest req, TlObject response,
	                                TLRPC.TL_error error) {
		// Replies are not assumed to arrive on the UI thread, so handling is posted there before
		// it touches views or listeners.
		AndroidUtilities.runOnUIThread(() -> PhoneCodeView.this.onVerifyRequest(error, response, req));
	}
	
	private void onSendCodeClick(View view) {
		sendCode();
	}
	
	private void onResendCodeClick(View view) {
		sendCode();
	}
	
	private void onSendCodeResponse(TLRPC.TL_error error, TlObject response,
	                                ApiTypes.SmsTypeHolder request) {
		
		// A reply with neither an error nor a response is ignored.
		if (error == null && response != null) {
			final TlTypes.AccountSentCode res = (TlTypes.AccountSentCode) response;
			// Resetting to 60 and hiding the resend link before startCountdown gives every
			// successful send, first or resend, a full countdown.
			hintText.setVisibility(VISIBLE);
			resendText.setVisibility(GONE);
			countdownSeconds = 60;
			phoneCodeHash = res.phone_code_hash;
			
			if (codeSentListener != null)
				codeSentListener.onCodeSent(phoneCodeHash);
			
			startCountdown();
		} else if (error != null) {
			AlertDialogHelper.processError(accountId, error, null, request);
		}
	}
	
	private void postSendCodeResponse(ApiTypes.SmsTypeHolder req, TlObject response,
	                                  TLRPC.TL_error error) {
		AndroidUtilities.runOnUIThread(() -> PhoneCodeView.this.onSendCodeResponse(error, response, req));
	}
	
	private void sendCode() {
		// The code field is enabled and focused with the keyboard up as soon as the request goes
		// out, before any reply arrives.
		codeEditText.setEnabled(true);
		codeEditText.requestFocus();
		AndroidUtilities.showKeyboard(codeEditText);
		
		final ApiTypes.SmsTypeHolder req = new ApiTypes.SmsTypeHolder();
		if (codeType == 0)
			req.id = new ApiTypes.InputSmsNoneType();
		else
			req.id = new TlTypes.InputSmsTypeSimple();
		ConnectionsManager.getInstance(accountId).sendRequest(req, (response, error) -> PhoneCodeView.this.postSendCodeResponse(req, response, error));
	}
	
	public void setCodeSentListener(CodeSentListener delegate) {
		codeSentListener = delegate;
	}
	
	public void setCodeType(int type) {
		codeType = type;
	}
	
	/**
	 * Clears any earlier code but leaves the countdown and send state as they were.
	 */
	public void show() {
		setVisibility(VISIBLE);
		codeEditText.setText("");
		codeEditText.requestFocus();
	}
	
	public void showProgress() {
		progressView.setVisibility(VISIBLE);
	}
	
	/**
	 * Uses the hash passed in, not the stored phoneCodeHash, and always sends InputSmsTypeSimple
	 * whatever codeType is set.
	 */
	public void verifyCode(String code, String phone_code_hash) {
		final TlTypes.AccountVerifyPhoneRequest req = new TlTypes.AccountVerifyPhoneRequest();
		req.id = new TlTypes.InputSmsTypeSimple();
		
		final TlTypes.InputVerify verifyPhoneCode = new TlTypes.InputVerifyPhoneCode();
		verifyPhoneCode.phone_code = code;
		verifyPhoneCode.phone_code_hash = phone_code_hash;
		
		req.verify = verifyPhoneCode;
		ConnectionsManager.getInstance(accountId).sendRequest(req, (response, error) -> PhoneCodeView.this.postVerifyResponse(req, response, error));
	}
	
	public void close(boolean destroy) {
		// Hiding the view is posted to the UI thread, while keyboard and focus changes run at once
		// on the caller's thread.
		AndroidUtilities.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
			}
		});
		hideKeyboard();
		codeEditText.clearFocus();
		
		// With destroy false the countdown keeps running while the view is hidden, so show() can
		// reveal it mid-count.
		if (destroy) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}
	
	public EditText getCodeEditText() {
		return codeEditText;
	}
	
	public void hideKeyboard() {
		AndroidUtilities.hideKeyboard(codeEditText);
	}
	
	public void hideProgress() {
		progressView.setVisibility(GONE);
	}
	
	public void setVerifiedListener(VerifiedListener delegate) {
		verifiedListener = delegate;
	}
}
