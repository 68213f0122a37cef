/*
 * Lets the user edit a profile signature of at most 70 characters and send it to the server.
 * onFragmentCreate reads the starting text from the "sign" argument and subscribes to
 * sync-visibility changes. createView then builds the action bar, the editor with its counter and
 * a sync switch row, and setupEditor fills the editor and installs its input filter and listeners.
 * The IME done action and a typed newline click the done item, whose handler calls submitAbout.
 * submitAbout sends an update request behind a non-cancelable progress dialog, and the reply is
 * handed to the UI thread: success goes to saveAbout, failure to AboutUpdateErrorRunnable.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ToastUtils2;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.Switch;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.tgnet.ApiTypes;

public class AboutEditFragment extends BaseFragment {
	
	/**
	 * Menu item id for the done button; onItemClick compares against it, while id -1 finishes the
	 * fragment.
	 */
	private final static int ACTION_DONE = 1;
	
	private View doneButton;
	private EditText aboutEdit;
	private TextView counterText;
	
	private Switch syncSwitch;
	private FrameLayout syncContainer;
	
	/**
	 * Last value reported by the sync-visibility observer, kept so createView can apply it when
	 * the row is built after the callback has already fired.
	 */
	private boolean syncVisible = false;
	
	/**
	 * Starting signature from the "sign" argument; it stays null when there are no arguments or
	 * the key is absent, and the editor then starts empty.
	 */
	private String aboutText;
	
	@Override
	public boolean onFragmentCreate() {
		if (arguments != null)
			aboutText = arguments.getString("sign");
		
		// Registers onSyncVisibleChanged, which shows or hides the sync row whenever the
		// controller reports a new visibility.
		getMessagesController().observeSyncVisible(this::onSyncVisibleChanged);
		
		return true;
	}
	
	@Override
	public View createView(Context context) {
		
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(LocaleController.getString("SignatureEdit", R.string.SignatureEdit));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					finishFragment();
				} else if (id == ACTION_DONE) {
					// A current user is required before sending; without one only an error toast
					// is shown and nothing is submitted.
					TLRPC.User user = getUserConfig().getCurrentUser();
					if (user == null) {
						ToastUtils2.showToast("occurredError", R.string.occurredError, context, 1);
					} else {
						submitAbout();
					}
				}
			}
		});
		// The view is kept so the IME done action and newline input can trigger the done action
		// through performClick.
		doneButton = actionBar.createMenu().addItemWithWidth(ACTION_DONE, R.drawable.ic_done, AndroidUtilities.dp(56));
		
		fragmentView = new FrameLayout(context);
		LinearLayout vg = new LinearLayout(context);
		vg.setOrientation(LinearLayout.VERTICAL);
		((FrameLayout) fragmentView).addView(vg, -1, -2);
		
		FrameLayout container = new FrameLayout(context);
		
		aboutEdit = new EditText(context);
		aboutEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		aboutEdit.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
		aboutEdit.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		aboutEdit.setBackgroundDrawable(null);
		container.addView(aboutEdit, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 12, 10, 20, 28));
		counterText = new TextView(context);
		counterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		counterText.setGravity(Gravity.CENTER_VERTICAL);
		counterText.setTextColor(Theme.getColor("key_section_text_color2"));
		container.addView(counterText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 21, 10));
		
		container.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("windowBackgroundWhite")));
		vg.addView(container, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 10, 16, 10));
		
		syncContainer = new FrameLayout(context);
		syncContainer.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("windowBackgroundWhite")));
		vg.addView(syncContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 0, 16, 0));
		
		TextView headerText = new TextView(context);
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		headerText.setSingleLine();
		headerText.setTypeface(Typeface.DEFAULT_BOLD);
		
		headerText.setTextColor(Theme.getColor("key_global_general_text_color"));
		headerText.setText(LocaleController.getString("Sync2Moment", R.string.Sync2Moment));
		syncContainer.addView(headerText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 13, 16, 13));
		syncSwitch = new Switch(context);
		// The switch starts unchecked on every open; submitAbout reads its state as the
		// sync2Moment flag.
		syncSwitch.setChecked(false, false);
		syncSwitch.setOnClickListener(this::onSyncSwitchClick);
		
		syncContainer.addView(syncSwitch, LayoutHelper.createFrame(48, 20, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 16, 13, 16, 13));
		// Applies whatever visibility was reported before the view existed; later changes come
		// through onSyncVisibleChanged.
		syncContainer.setVisibility(syncVisible ? View.VISIBLE : View.GONE);
		
		setupEditor();
		return fragmentView;
	}
	
	/**
	 * Returns true as soon as one char passes isInvalidChar, and false for an empty string.
	 */
	private boolean containsInvalidChars(String text) {
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (isInvalidChar(c))
				return true;
		}
		
		return false;
	}
	
	private void setupEditor() {
		aboutEdit.setHint(LocaleController.getString("UserBio", R.string.UserBio));
		// The counter starts at the full 70 for an empty editor; the limit 70 also appears in the
		// LengthFilter and in both counter updates, so all of them must change together.
		counterText.setText(String.valueOf(70));
		
		CharSequence about = aboutText;
		if (about != null) {
			// Text holding surrogate or control chars goes through Emoji.replaceEmoji so emoji are
			// drawn at 20dp; other text is set as is.
			if (containsInvalidChars(aboutText))
				about = Emoji.replaceEmoji(aboutText, Theme.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
			
			// This setText runs before the filters are installed, so the initial text is neither
			// trimmed nor checked by them.
			aboutEdit.setText(about);
			// Example: a 64-char signature leaves 6, which the counter shows.
			int chLeft = 70 - aboutEdit.length();
			counterText.setText(String.valueOf(chLeft));
			
			updateCounterColor(chLeft);
		}
		
		AndroidUtilities.moveCursorToEnd(aboutEdit);
		aboutEdit.requestFocus();
		InputFilter[] inputFilters = new InputFilter[1];
		// LengthFilter(70) does the trimming; the override adds emoji rendering, newline handling
		// and a vibrate-and-shake warning when input is rejected or cut.
		inputFilters[0] = new InputFilter.LengthFilter(70) {
			
			private void warnUser() {
				Vibrator vibrator = (Vibrator) getParentActivity()
						.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null)
					vibrator.vibrate(200);
				
				AndroidUtilities.shakeView(aboutEdit, 2, 0);
			}
			
			@Override
			public CharSequence filter(CharSequence source,
			                           int start,
			                           int end,
			                           Spanned dest,
			                           int dstart,
			                           int dend) {
				FileLog.debug("noContainsEmoji " + containsInvalidChars(source.toString()));
				// An insertion (dstart == dend) that carries surrogate or control chars and is
				// longer than the space left is dropped whole. Example: with 66 chars present,
				// pasting 6 such chars exceeds the 4 left, so the filter returns "" and warns.
				if (containsInvalidChars(source.toString()) && dstart == dend
						&& end - start > 70 - aboutEdit.length()) {
					// warn user when trying to enter more than 70 characters
					warnUser();
					return "";
				} else if (containsInvalidChars(source.toString())) {
					return Emoji.replaceEmoji(source, Theme.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
				}
				
				// A newline anywhere in the input is never inserted; it acts as a press of the
				// done item instead.
				if (TextUtils.indexOf(source, '\n') != -1) {
					doneButton.performClick();
					
					return "";
				}
				
				// LengthFilter returns null to accept the source unchanged, a shorter prefix when
				// only part fits, or an empty string when nothing fits. Example: with 68 chars
				// present, typing "abcd" yields "ab", and since 2 != 4 the user is warned.
				CharSequence filteredSource = super.filter(source, start, end, dest, dstart, dend);
				// warn user when the input was cut to fit the limit
				if (filteredSource != null && filteredSource.length() != source.length())
					warnUser();
				
				return filteredSource;
			}
		};
		aboutEdit.setFilters(inputFilters);
		aboutEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME done key goes through the done item so it takes the same user check and
				// submit path; other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (doneButton != null) {
						doneButton.performClick();
						return true;
					}
				}
				return false;
			}
		});
		aboutEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, including edits changed by the filter.
				int chLeft = 70 - aboutEdit.length();
				counterText.setText(String.valueOf(chLeft));
				
				updateCounterColor(chLeft);
			}
		});
	}
	
	/**
	 * True for control chars below 0x20 other than NUL, tab, LF and CR, for surrogate units 0xD800
	 * to 0xDFFF, and for 0xFFFE and 0xFFFF. Characters above U+FFFF, such as most emoji, are
	 * stored in a Java String as surrogate pairs, so they make containsInvalidChars return true.
	 */
	private boolean isInvalidChar(char c) {
		return 0x00 != c
				&& 0x09 != c
				&& 0x0A != c
				&& 0x0D != c
				&& (c < 0x20 || c > 0xD7FF)
				&& (c < 0xE000 || c > 0xFFFD)
				&& (c < 0x10000 || c > 0x10ffff);
	}
	
	private void onSyncSwitchClick(View view) {
		// Flips the checked state with animation on each click; submitAbout reads the result when
		// it builds the request.
		syncSwitch.setChecked(!syncSwitch.isChecked(), true);
	}
	
	private void onSyncVisibleChanged(Boolean visible) {
		syncVisible = visible;
		
		syncContainer.setVisibility(syncVisible ? View.VISIBLE : View.GONE);
	}
	
	private void saveAbout(AlertDialog2 progressDialog, String about, TLRPC.User user) {
		try {
			// Dismiss is wrapped so that a failure here is only logged and does not stop the cache
			// update and the fragment from closing.
			progressDialog.dismiss();
		} catch (Exception e) {
			FileLog.error(e);
		}
		
		// The cached full info gets the new about text and the returned user only when it and its
		// user_full are present.
		ApiTypes.UserFullInfo full = getMessagesController().getUserFullInfo();
		if (full != null && full.user_full != null) {
			full.user_full.about = about;
			full.user_full.user = user;
		}
		
		getUserConfig().saveConfig(true);
		// Posts userFullInfoDidLoad so screens that show the profile can read the updated cache.
		getNotificationCenter().postNotificationName(NotificationCenter.userFullInfoDidLoad);
		
		finishFragment();
	}
	
	private void onSaveAboutResponse(AlertDialog2 progressDialog, String about,
	                                 TlObject response, TLRPC.TL_error error) {
		if (error == null) {
			// A successful response is taken to be the updated user; the cast throws if the server
			// sends another type.
			TLRPC.User user = (TLRPC.User) response;
			
			// The network callback is not assumed to run on the UI thread, so both branches post
			// their work there before touching views.
			AndroidUtilities.runOnUIThread(() -> saveAbout(progressDialog, about, user));
		} else {
			AndroidUtilities.runOnUIThread(new AboutUpdateErrorRunnable(this, progressDialog, error));
		}
	}
	
	private void submitAbout() {
		String about = aboutEdit.getText().toString();
		
		// The dialog can't be cancelled by touch or back, so it stays up until saveAbout or the
		// error runnable dismisses it.
		final AlertDialog2 progressDialog = new AlertDialog2(getParentActivity(), 1);
		progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		
		TLRPC.UpdateAboutRequest req = new TLRPC.UpdateAboutRequest();
		// An empty editor sends an empty string rather than leaving the field null.
		req.about = TextUtils.isEmpty(about) ? "" : about;
		// The switch is null only before createView runs, and sync then defaults to false.
		req.sync2Moment = this.syncSwitch != null ? this.syncSwitch.isChecked() : false;
		
		// The lambda captures the text as sent, so saveAbout caches exactly what the server was
		// given.
		int reqId = getConnectionsManager().sendRequest(req, (response, error) -> onSaveAboutResponse(progressDialog, about, response, error), 2);
		getConnectionsManager().bindRequestToGuid(reqId, classGuid);
		progressDialog.show();
	}
	
	/**
	 * The counter switches to a fixed warning color only when exactly zero characters remain;
	 * every other count uses the theme section color.
	 */
	private void updateCounterColor(int chLeft) {
		if (chLeft == 0) {
			counterText.setTextColor(0xffff3b30);
		} else {
			counterText.setTextColor(Theme.getColor("key_section_text_color2"));
		}
	}
	
}
