/*
 * Runs the two-step password screens. With type 0 it loads the account's password state and shows
 * either a list of actions (set, change or turn off the password, set or change a recovery email)
 * or a current-password check. With type 1 it runs one step of a flow, chosen by currentState. A
 * step moves on either by calling setState on itself or by presenting a new type-1 instance; that
 * instance receives passwordState and usually passwordHash through its fields before it is shown.
 * Each server reply is moved to the UI thread before any view is touched. Outcomes are posted
 * through NotificationCenter, and the type 0 instance observes these to reload its state and
 * redraw its list.
 */
package org.welnovel.ui.TowStep;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.SectionTextCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.ToastUtils2;
import org.welnovel.ui.ViewUtils;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;

import androidx.annotation.NonNull;
import org.welnovel.tgnet.ApiTypes;

public class TwoStepPasswordFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Menu id of the action-bar "Next" text item. The menu listener in createView compares against
     * it to send a tap either to verifyPhoneCode or to onNextClick.
     */
    private final static int DONE_ACTION_ID = 1;
    /**
     * Panel that covers the list when the account has no password yet. While it is visible,
     * isEnabled returns false for every row and onItemClick returns early, so no list row can be
     * used.
     */
    private View setPasswordPromptView;
    /**
     * Code-entry panel built by buildCheckPhoneView. It holds codeEditText, the countdown, and the
     * send and resend controls, and setState shows it only in state 5.
     */
    private View phoneCodeView;
    private EditText codeEditText;
    private TextView verifyWayView;
    private TextView phoneNumView;
    private TextView timerView;
    private TextView sendCodeView;
    /**
     * Current-password field inside passwordCheckView. onNextClick reads it on the type 0 screen
     * while hasPassword is false.
     */
    private EditText passwordEditText;
    private View passwordCheckView;
    private TextView passwordHintView;
    private View emailView;
    private EditText emailEditText;

    private ScrollView scrollView;
    private TextView descriptionView;
    /**
     * One input shared by states 1, 2 and 4. setState changes its filters, input type and masking
     * for each state and then clears it, so text typed in one step never carries into the next.
     */
    private EditTextBoldCursor passwordInput;
    private TextView emailInfoView;
    private TextView skipButton;
    private FrameLayout rootLayout;
    /**
     * Loading view that listView shows as its empty view while the adapter reports zero items.
     */
    private EmptyView progressView;
    private TwoStepAdapter adapter;
    private RecyclerListView listView;
    /**
     * True while a password-state request is in flight. While it is set, the adapter reports no
     * items and updateRows assigns no rows.
     */
    private boolean isLoading;

    private TextView nextButton;
    private TextView codeHintView;
    private TextView resendButton;

    /**
     * 0 builds the overview list with the current-password check, and 1 builds a single flow step.
     * It is fixed by the constructor, and most lifecycle methods branch on it.
     */
    private int fragmentType;
    /**
     * Step of a type 1 flow: 0 setup form, 1 re-enter password, 2 hint, 3 recovery email, 4
     * recovery code, 5 verification code. The presenting fragment sets it before the view exists,
     * and setState changes it after that.
     */
    private int currentState;
    /**
     * Background timer behind the resend countdown. startCountdown cancels and replaces any
     * running one, and the tick that reaches zero cancels it and sets the field to null.
     */
    private Timer countdownTimer;

    /**
     * Hash of the current password, sent as current_password_hash. It stays empty until a password
     * check succeeds, a notification carries a hash, or the presenting fragment copies one in.
     */
    private byte[] passwordHash = new byte[0];
    /**
     * Server's view of the password. Its concrete type, PasswordNotSetState or PasswordSetState,
     * decides which rows appear and which success text is shown. Fragments presented from here get
     * the same object reference.
     */
    private TLRPC.AccountPassword passwordState;
    /**
     * Written by validateInputs and hashed by savePassword. When it is null or empty, savePassword
     * sends no password fields.
     */
    private String newPassword;
    /**
     * Email to store. An empty string leaves the email bit unset in the request, so no email is
     * sent.
     */
    private String recoveryEmail;
    private boolean passwordChanged;
    /**
     * Decides which half updateRows shows: true shows the list, false shows the current-password
     * check in the scroll view. onNextClick checks a typed password only while it is false.
     */
    private boolean hasPassword = true;
    /**
     * True when the server reports a non-empty unconfirmed email pattern. It adds the abort or
     * pending-email rows and changes what a removing save sends.
     */
    private boolean hasUnconfirmedEmail;
    /**
     * Set by openEmailSetup. It hides the skip button in state 3, so an address must be entered to
     * continue.
     */
    private boolean isEmailRequired;
    /**
     * Row count plus one index for each kind of row, assigned in order by updateRows. A row that
     * is absent holds -1, which no adapter position can equal.
     */
    private int itemCount;
    private int setPasswordRow;
    private int infoRow;
    private int changePasswordRow;
    private int turnOffRow;
    private int setRecoveryEmailRow;
    private int changeRecoveryEmailRow;
    private int emailConfirmRow;
    private int emptyRow;
    private int abortRow;
    private int abortPasswordRow;
    private int pendingEmailRow;
    /**
     * Removed from the UI queue in onFragmentDestroy when it is set.
     */
    private Runnable pendingRunnable;
    private String passwordHint;
    /**
     * Code accepted by verifyPhoneCode. savePassword sends it, and state 3 uses its presence to
     * choose savePassword over saveRecoveryEmail.
     */
    private String phoneCode;
    /**
     * Server time, in milliseconds, when the last code was sent. updateCountdown measures the
     * elapsed time from it, and a successful verification resets it to 0.
     */
    private long lastCodeSentTime;
    private int countdownSeconds;

    /**
     * Token returned with a sent code and sent back alongside that code. verifyPhoneCode refuses
     * to run while it is still the empty string.
     */
    private String phoneCodeHash = "";
    /**
     * Marks a code step opened to turn the password off. After the code is verified, the state is
     * reloaded and cleared instead of opening the setup form.
     */
    private boolean isClearRequest;

    /**
     * 0 for a phone code and 1 for an email code, chosen by updateVerifyInfo. While it is still
     * -1, sendVerificationCode returns without sending anything.
     */
    private int verificationType = -1;

    /**
     * Non-cancelable loading dialog. showProgress creates at most one, and dismissProgress sets
     * the field to null so the next call can create a new one.
     */
    private AlertDialog2 progressDialog;

    /**
     * When set, the hash of an entered password goes to this callback and the fragment closes,
     * instead of switching to the list.
     */
    private PasswordHashCallback passwordDelegate;
    private PasswordSetupView setupView;
    private TwoStepPasswordFragment previousFragment;

    /**
     * Loading dialog shown by the type 0 screen while the key status check runs. It is closed when
     * keyStatusLoaded arrives or when the back key is pressed.
     */
    private LottieLoadingDialog keyDialog;
    /**
     * Receives the hash built from a password the user typed, so the caller can use it without
     * ever holding the password text.
     */
    public interface PasswordHashCallback {
        void onPasswordHash(byte[] hash);
    }

    /**
     * The type becomes fragmentType. Everything else about a step is written into the fields by
     * the presenting fragment before presentFragment is called.
     */
    public TwoStepPasswordFragment(int type) {
        fragmentType = type;
    }

    /**
     * Shared by the "forgot password" link and the skip button. Its branch therefore depends on
     * fragment type and state, not on which view was tapped.
     */
    private View.OnClickListener forgotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the overview screen a restore needs a recovery email. Without one, only an
            // explanation dialog is shown.
            if (fragmentType == 0) {
                if (passwordState.has_recovery) {
                    showProgress();
                    TLRPC.TL_auth_requestPasswordRecovery req = new TLRPC.TL_auth_requestPasswordRecovery();
                    getConnectionsManager().sendRequest(req, (response, error) -> {
                        AndroidUtilities.runOnUIThread(() -> {
                            dismissProgress();
                            if (error == null) {
                                TLRPC.auth_RecoveryEmailInfo resp = (TLRPC.auth_RecoveryEmailInfo) response;
                                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                                builder.setMessage(LocaleController.formatString("RestoreEmailSent", org.welnovel.messenger.web.R.string.RestoreEmailSent, resp.email_pattern));
                                builder.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
                                builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> {
                                    // The new fragment gets this same passwordState object, so
                                    // writing the masked pattern here also changes it on this
                                    // screen. State 4 formats that pattern into its trouble text.
                                    TwoStepPasswordFragment fragment = new TwoStepPasswordFragment(1);
                                    fragment.passwordState = passwordState;
                                    fragment.passwordState.email_unconfirmed_pattern = resp.email_pattern;
                                    fragment.currentState = 4;
                                    presentFragment(fragment);
                                });
                                // The dialog can only be closed with OK, which forces the move to
                                // the recovery-code step.
                                Dialog dialog = showDialog(builder.create());
                                if (dialog != null) {
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                }
                            } else {
                                // Utilities.parseInt takes the wait time from the error text.
                                // Values under 60 are shown as seconds; otherwise integer division
                                // gives minutes, so 45 shows as 45 seconds and 125 as 2 minutes.
                                if (error.text.startsWith("FLOOD_WAIT")) {
                                    int time = Utilities.parseInt(error.text);
                                    String timeString;
                                    if (time < 60) {
                                        timeString = LocaleController.formatPluralString("Seconds", time);
                                    } else {
                                        timeString = LocaleController.formatPluralString("Minutes", time / 60);
                                    }
                                    showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.formatString("FloodWaitTime", org.welnovel.messenger.web.R.string.FloodWaitTime, timeString));
                                } else {
                                    showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
                                }
                            }
                        });
                    }, 10);
                } else {
                    showAlert(LocaleController.getString("RestorePasswordNoEmailTitle", org.welnovel.messenger.web.R.string.RestorePasswordNoEmailTitle), LocaleController.getString("RestorePasswordNoEmailText1", org.welnovel.messenger.web.R.string.RestorePasswordNoEmailText1));
                }
            } else {
                // In the recovery-code step the link explains what to do if the email does not
                // arrive.
                if (currentState == 4) {
                    showAlert(LocaleController.getString("RestorePasswordNoEmailTitle", org.welnovel.messenger.web.R.string.RestorePasswordNoEmailTitle), LocaleController.getString("RestoreEmailTroubleText", org.welnovel.messenger.web.R.string.RestoreEmailTroubleText));
                } else {
                    // Otherwise this is the email step's skip button. Confirming sets an empty
                    // email and saves, so savePassword leaves the email bit clear.
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setMessage(LocaleController.getString("YourEmailSkipWarningText", org.welnovel.messenger.web.R.string.YourEmailSkipWarningText));
                    builder.setTitle("");
                    builder.setPositiveButton(LocaleController.getString("YourEmailSkip", org.welnovel.messenger.web.R.string.YourEmailSkip), (dialogInterface, i) -> {
                        recoveryEmail = "";
                        savePassword(false);
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
                    showDialog(builder.create());
                }
            }
        }
    };

    /**
     * Maps the row indexes from updateRows to cells. Action rows use TextSettingsCell (view type
     * 0) and explanatory rows use SectionTextCell (view type 1).
     */
    private class TwoStepAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        TwoStepAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // While the set-password panel covers the list, no row can be tapped. Otherwise only
            // the action rows are enabled.
            int pos = holder.getAdapterPosition();
            if (setPasswordPromptView.getVisibility() == View.VISIBLE) {
                return false;
            }
            return pos != infoRow && pos != emptyRow && pos != abortRow && pos != pendingEmailRow && pos != abortPasswordRow;
        }

        @Override
        public int getItemCount() {
            // Returning zero lets listView show progressView as its empty view while loading or
            // before the first state arrives.
            if (isLoading || passwordState == null) {
                return 0;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // This must list the same rows that isEnabled treats as text, so that every tappable
            // row gets a TextSettingsCell.
            if (position == infoRow || position == emptyRow || position == abortRow || position == abortPasswordRow || position == pendingEmailRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

                    break;
                case 1:
                default:
                    view = new SectionTextCell(context);
                    break;
            }
            return new RecyclerListView.ListHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    // Each action-row bind also syncs the set-password panel with the state: it is
                    // shown only for PasswordNotSetState.
                    if (passwordState == null) {
                        setPasswordPromptView.setVisibility(View.GONE);
                    } else if (passwordState instanceof TLRPC.PasswordNotSetState) {
                        setPasswordPromptView.setVisibility(View.VISIBLE);
                    } else {
                        setPasswordPromptView.setVisibility(View.GONE);
                    }
                    final TextSettingsCell textCell = (TextSettingsCell) holder.itemView;
                    // The tag is matched by the FLAG_CHECKTAG theme descriptions to choose the
                    // text colour key when the theme changes.
                    textCell.setTag("windowBackgroundWhiteBlackText");
                    textCell.setBackgroundColor(Theme.getColor("containerWihteWithBlack"));
                    textCell.setTextColor(Theme.getColor("actionBarDefaultIcon"));

                    if (position == changePasswordRow) {
                        textCell.setText(LocaleController.getString("ChangePassword", org.welnovel.messenger.web.R.string.ChangePassword), true);
                        // The change row is forced visible after a change notification has set
                        // passwordChanged.
                        if (passwordChanged) {
                            textCell.setVisibility(View.VISIBLE);
                        }
                    } else if (position == setPasswordRow) {
                        // The set-password row's cell is hidden, because the set-password panel
                        // offers the same action.
                        textCell.setVisibility(View.GONE);
                    } else if (position == turnOffRow) {
                        textCell.setText(LocaleController.getString("TurnPasswordOff", org.welnovel.messenger.web.R.string.TurnPasswordOff), true);
                    } else if (position == changeRecoveryEmailRow) {
                        // The divider under the change-email row is drawn only when an
                        // email-confirm row exists.
                        textCell.setText(LocaleController.getString("ChangeRecoveryEmail", org.welnovel.messenger.web.R.string.ChangeRecoveryEmail), emailConfirmRow != -1);
                    } else if (position == setRecoveryEmailRow) {
                        textCell.setText(LocaleController.getString("SetRecoveryEmail", org.welnovel.messenger.web.R.string.SetRecoveryEmail), false);
                    } else if (position == emailConfirmRow) {
                        textCell.setVisibility(View.VISIBLE);
                        textCell.setTag("windowBackgroundWhiteRedText3");
                        textCell.setBackgroundColor(Theme.getColor("fragmentBackground"));
                        textCell.setTextColor(getParentActivity().getResources().getColor(org.welnovel.messenger.web.R.color.color007ee5));
                        textCell.setText(LocaleController.getString("AbortPassword", org.welnovel.messenger.web.R.string.AbortPassword), false);
                        setPasswordPromptView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 1: {
                    SectionTextCell sectionTextCell = (SectionTextCell) holder.itemView;
                    if (position == infoRow) {
                        sectionTextCell.setText(LocaleController.getString("SetAdditionalPasswordInfo", org.welnovel.messenger.web.R.string.SetAdditionalPasswordInfo));
                        sectionTextCell.setBackgroundDrawable(Theme.getThemedDrawable(context, org.welnovel.messenger.web.R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                        // infoRow is bound but hidden; the set-password panel shows the same text.
                        sectionTextCell.setVisibility(View.GONE);
                    } else if (position == emptyRow) {
                        sectionTextCell.setText("");
                        sectionTextCell.setBackgroundDrawable(Theme.getThemedDrawable(context, org.welnovel.messenger.web.R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    } else if (position == abortRow) {
                        sectionTextCell.setVisibility(View.VISIBLE);
                        // The unconfirmed address pattern from the server is formatted into the
                        // explanation.
                        sectionTextCell.setText(LocaleController.formatString("EmailPasswordConfirmText", org.welnovel.messenger.web.R.string.EmailPasswordConfirmText, passwordState.email_unconfirmed_pattern));
                        sectionTextCell.setBackgroundDrawable(Theme.getThemedDrawable(context, org.welnovel.messenger.web.R.drawable.greydivider_top, "windowBackgroundGrayShadow"));
                    } else if (position == abortPasswordRow) {
                        sectionTextCell.setVisibility(View.VISIBLE);
                        sectionTextCell.setText(LocaleController.getString("EnabledPasswordText", org.welnovel.messenger.web.R.string.EnabledPasswordText));
                        sectionTextCell.setBackgroundDrawable(Theme.getThemedDrawable(context, org.welnovel.messenger.web.R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    } else if (position == pendingEmailRow) {
                        sectionTextCell.setVisibility(View.VISIBLE);
                        sectionTextCell.setText(LocaleController.formatString("PendingEmailText", org.welnovel.messenger.web.R.string.PendingEmailText, passwordState.email_unconfirmed_pattern));
                        sectionTextCell.setBackgroundDrawable(Theme.getThemedDrawable(context, org.welnovel.messenger.web.R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reply handler for loadPasswordInfo. It moves the result to the UI thread before any field or
     * view is touched.
     */
    private void loadAccountSettings(final boolean silent, final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> onAccountLoaded(error, silent, response));
    }

    /**
     * Stores the fresh state and then calls savePassword(true), which sends empty settings to
     * clear the password. loadPasswordInfo is called only on the clear path. If the cast or the
     * pattern check throws, the exception is printed and nothing is sent.
     */
    private void onAccountLoaded(TLRPC.TL_error error, boolean silent, TlObject response) {
        isLoading = false;
        if (error == null) {
            try {
                if (!silent) {
                    // This runs before passwordState is replaced, so it reflects whether a state
                    // was already held or whether the reply says no password is set. A silent load
                    // keeps the old value.
                    hasPassword = passwordState != null || response instanceof TLRPC.PasswordNotSetState;
                }
                passwordState = (TLRPC.AccountPassword) response;
                hasUnconfirmedEmail = passwordState.email_unconfirmed_pattern.length() > 0;
                savePassword(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
        }
    }

    /**
     * Reply handler for reloadPasswordInfo. It moves the result to the UI thread.
     */
    private void loadSaltSettings(final boolean silent, final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> onSaltLoaded(error, silent, response));
    }

    /**
     * Stores the state, extends new_salt and rebuilds the rows. Unlike onAccountLoaded it sends
     * nothing, and a server error is ignored here.
     */
    private void onSaltLoaded(TLRPC.TL_error error, boolean silent, TlObject response) {
        isLoading = false;
        if (error == null) {
            try {
                if (!silent) {
                    hasPassword = passwordState != null || response instanceof TLRPC.PasswordNotSetState;
                }
                passwordState = (TLRPC.AccountPassword) response;
                hasUnconfirmedEmail = passwordState.email_unconfirmed_pattern.length() > 0;
                // The server salt gets 8 random bytes appended. The whole array is filled with
                // random bytes, then the server bytes overwrite the front. With an 8-byte server
                // salt the result is 16 bytes: bytes 0–7 from the server and 8–15 random.
                // savePassword later sends this extended salt together with a hash built from it.
                byte[] salt = new byte[passwordState.new_salt.length + 8];
                Utilities.random.nextBytes(salt);
                System.arraycopy(passwordState.new_salt, 0, salt, 0, passwordState.new_salt.length);
                passwordState.new_salt = salt;
                // A null current_salt brings up the set-password panel; any other value hides it.
                setPasswordPromptView.setVisibility(passwordState.current_salt != null ? View.GONE : View.VISIBLE);
                updateRows();
            } catch (Exception e) {
                e.printStackTrace();
                // The panel is null until createView has built it, so it is checked before being
                // hidden.
                if (setPasswordPromptView != null) {
                    setPasswordPromptView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posted 200 ms after onResume for type 1 fragments. It does nothing while passwordInput has
     * not been created.
     */
    private void focusPasswordInput() {
        if (passwordInput != null) {
            passwordInput.requestFocus();
            AndroidUtilities.showKeyboard(passwordInput);
        }
    }

    /**
     * Reply handler for the current-password check. It runs onPasswordVerified on the UI thread
     * and passes the original request so that the hash which passed can be kept.
     */
    private void verifyPasswordCallback(final TLRPC.CheckPasswordRequest req, final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> onPasswordVerified(response, error, req));
    }

    /**
     * On success, the request's hash becomes passwordHash and hasPassword becomes true, so
     * updateRows swaps the check panel for the list. With a delegate, the fragment finishes first
     * and then hands the hash over.
     */
    private void onPasswordVerified(TlObject response, TLRPC.TL_error error, TLRPC.CheckPasswordRequest req) {
        dismissProgress();
        if (response != null && error == null) {
            passwordHash = req.current_password_hash;
            hasPassword = true;
            AndroidUtilities.hideKeyboard(passwordInput);
            if (passwordDelegate != null) {
                finishFragment();
                passwordDelegate.onPasswordHash(passwordHash);
            } else {
                updateRows();
            }
        } else {
            // Known error texts get specific messages. Any other text is shown as it is.
            if (error.text.equals("PASSWORD_HASH_INVALID")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
            } else if (error.text.equals("INVALID_PASSWORD")) {
                showAlert(null, LocaleController.getString("InvalidPasswordText", org.welnovel.messenger.web.R.string.InvalidPasswordText));
            } else if (error.text.startsWith("FLOOD_WAIT")) {
                int time = Utilities.parseInt(error.text);
                String timeString;
                if (time < 60) {
                    timeString = LocaleController.formatPluralString("Seconds", time);
                } else {
                    timeString = LocaleController.formatPluralString("Minutes", time / 60);
                }
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.formatString("FloodWaitTime", org.welnovel.messenger.web.R.string.FloodWaitTime, timeString));
            } else {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
            }
        }
    }

    /**
     * Toast shown when the re-entered password differs from the first.
     */
    private void showPasswordMismatch() {
        ToastUtils2.showToast("PasswordDoNotMatch", org.welnovel.messenger.web.R.string.PasswordDoNotMatch, getParentActivity(), 0);
    }

    /**
     * Only the type 0 fragment registers for these events. They refresh the overview after a step
     * finishes in another fragment.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.twoStepPasswordChanged) {
            passwordChanged = true;
            // A hash in the first argument replaces passwordHash, so later requests from this
            // screen use the new password. Without an argument the old hash is kept.
            if (args != null && args.length > 0 && args[0] != null) {
                passwordHash = (byte[]) args[0];
            }
            // The code panel is removed from this layout, and the non-silent reload marks the
            // screen as loading, so the list shows progress until the new state arrives.
            rootLayout.removeView(phoneCodeView);
            reloadPasswordInfo(false);
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.twoStepEmailPending) {
            passwordChanged = true;
            if (args != null && args.length > 0 && args[0] != null) {
                passwordHash = (byte[]) args[0];
            }
            rootLayout.removeView(phoneCodeView);
            reloadPasswordInfo(false);
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.twoStepPasswordCleared) {
            passwordChanged = false;
            rootLayout.removeView(phoneCodeView);
            // After a clear, the state and hash are wiped so nothing old is reused before the
            // reload replaces them.
            passwordState = null;
            passwordHash = new byte[0];
            reloadPasswordInfo(false);
        } else if (id == NotificationCenter.keyStatusLoaded) {
            // Reply to checkKeyStatus from createView. args[0] and args[1] are read as booleans
            // named ignoreCache and hasCache. Email logins act when hasCache is false; other
            // logins act only when both are false. Each kind of login passes its own close
            // listener.
            if (keyDialog != null) {
                keyDialog.dismiss();
            }
            boolean ignoreCache = (boolean) args[0];
            boolean hasCache = (boolean) args[1];
            if (MessagesController.isEmailLogin) {
                if (!hasCache) {
                    AndroidUtilities.handleKeyStatus(this,ignoreCache,false,hasCache,true,true,true,new KeyStatusCloseListener(this));
                }
            } else {
                if (!ignoreCache && !hasCache) {
                    AndroidUtilities.handleKeyStatus(this,ignoreCache,false,hasCache,false,true,true,new PhoneKeyStatusCloseListener(this));
                }
            }
        }
    }

    /**
     * Fetches the password state and routes it to onAccountLoaded, which goes on to clear the
     * password. A non-silent call first switches the list to its loading view.
     */
    private void loadPasswordInfo(final boolean silent) {
        if (!silent) {
            isLoading = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        ApiTypes.GetPasswordRequest req = new ApiTypes.GetPasswordRequest();
        getConnectionsManager().sendRequest(req, (response, error) -> loadAccountSettings(silent, response, error), 10);
    }

    /**
     * Sends the same request but routes it to onSaltLoaded, which only refreshes the state and
     * rows.
     */
    private void reloadPasswordInfo(final boolean silent) {
        if (!silent) {
            isLoading = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        ApiTypes.GetPasswordRequest req = new ApiTypes.GetPasswordRequest();
        getConnectionsManager().sendRequest(req, (response, error) -> loadSaltSettings(silent, response, error), 10);
    }

    /**
     * Does nothing when no dialog is shown. A dismiss that throws is logged, and the field is
     * cleared in both cases.
     */
    private void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        progressDialog = null;
    }

    /**
     * Skipped when the activity is missing or finishing, or when a dialog is already showing, so
     * repeated calls never stack dialogs.
     */
    private void showProgress() {
        if (getParentActivity() == null || getParentActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            return;
        }
        progressDialog = new AlertDialog2(getParentActivity(),1);
        progressDialog.setMessage(LocaleController.getString("Loading", org.welnovel.messenger.web.R.string.Loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Error feedback: a 200 ms vibration, optional clearing of passwordInput, and a shake of
     * descriptionView. It returns early when there is no activity.
     */
    private void shakeInput(boolean needClearPassword) {
        if (getParentActivity() == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        if (needClearPassword) {
            passwordInput.setText("");
        }
        AndroidUtilities.shakeView(descriptionView, 2, 0);
    }

    /**
     * Main action behind the Next item and the keyboard's next or done key. Type 0 checks the
     * current password; type 1 moves the flow on according to currentState.
     */
    private void onNextClick() {
        if (fragmentType == 0) {
            // Only reachable while the check panel is shown. An empty password just shakes.
            if (!hasPassword) {
                String oldPassword = passwordEditText.getText().toString();
                if (oldPassword.length() == 0) {
                    shakeInput(false);
                    return;
                }

                // getBytes with a charset name can throw a checked exception, so the bytes may
                // stay null. In that case no hash is computed below.
                byte[] oldPasswordBytes = null;
                try {
                    oldPasswordBytes = oldPassword.getBytes("UTF-8");
                } catch (Exception e) {
                    FileLog.e(e);
                }

                showProgress();

                byte[] result = null;
                if (oldPasswordBytes != null) {
                    // Builds salt + password + salt. With an 8-byte current_salt and the 3-byte
                    // password "abc", the array is 19 bytes: 0–7 salt, 8–10 password, 11–18 salt
                    // again. savePassword uses the same layout with new_salt.
                    byte[] hash = passwordState.current_salt;
                    byte[] bytes = new byte[hash.length * 2 + oldPasswordBytes.length];
                    System.arraycopy(hash, 0, bytes, 0, hash.length);
                    System.arraycopy(oldPasswordBytes, 0, bytes, hash.length, oldPasswordBytes.length);
                    System.arraycopy(hash, 0, bytes, bytes.length - hash.length, hash.length);
                    result = bytes;
                }

                TLRPC.CheckPasswordRequest req = new TLRPC.CheckPasswordRequest();
                if (result != null) {
                    req.current_password_hash = Utilities.computeHash(result, 0, result.length);
                }
                // With a delegate, the locally computed hash goes straight to the caller and the
                // screen closes, without a server check.
                if (passwordDelegate != null) {
                    passwordDelegate.onPasswordHash(passwordHash = req.current_password_hash);
                    finishFragment();
                } else {
                    getConnectionsManager().sendRequest(req, (response, error) -> verifyPasswordCallback(req, response, error), 10);
                }
            }
        } else if (fragmentType == 1) {
            if (currentState == 0) {
                // Setup form: validateInputs stores the new password and hint. If the account has
                // no recovery email the flow goes to the email step; otherwise it saves at once
                // with an empty email.
                if (setupView.validateInputs()) {
                    setupView.hide();
                    if (!passwordState.has_recovery) {
                        setState(3);
                    } else {
                        recoveryEmail = "";
                        savePassword(false);
                    }
                }
            } else if (currentState == 1) {
                // The re-entered text must match exactly. On a mismatch the toast is posted and
                // the field is cleared by shakeInput(true).
                if (!newPassword.equals(passwordInput.getText().toString())) {
                    try {
                        AndroidUtilities.runOnUIThread(this::showPasswordMismatch);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                    shakeInput(true);
                    return;
                }
                setState(2);
            } else if (currentState == 2) {
                passwordHint = passwordInput.getText().toString();
                // The hint may not equal the password when case is ignored, so the hint "Secret"
                // for the password "secret" is rejected.
                if (passwordHint.toLowerCase().equals(newPassword.toLowerCase())) {
                    try {
                        Toast.makeText(getParentActivity(), LocaleController.getString("PasswordAsHintError", org.welnovel.messenger.web.R.string.PasswordAsHintError), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                    shakeInput(false);
                    return;
                }
                if (!passwordState.has_recovery) {
                    setState(3);
                } else {
                    recoveryEmail = "";
                    savePassword(false);
                }
            } else if (currentState == 5) {
                setState(3);
            }else if (currentState == 3) {
                // Email step: the address must pass isValidEmail. If a code was verified in
                // phoneCode, the password and email go in one request; otherwise only the email is
                // saved.
                recoveryEmail = emailEditText.getText().toString();
                if (!isValidEmail(recoveryEmail)) {
                    shakeInput(false);
                    return;
                }
                if (phoneCode != null) {
                    savePassword(false);
                } else {
                    saveRecoveryEmail();
                }
            } else if (currentState == 4) {
                // Recovery step: sends the emailed code, and the reply goes to
                // onPasswordRecoveryResult. An empty field just shakes.
                String code = passwordInput.getText().toString();
                if (code.length() == 0) {
                    shakeInput(false);
                    return;
                }
                TLRPC.TL_auth_recoverPassword req = new TLRPC.TL_auth_recoverPassword();
                req.code = code;
                getConnectionsManager().sendRequest(req, (response, error) -> checkRecoveryCodeCallback(response, error), 10);
            }
        }
    }

    /**
     * Static helper with a dialog-click signature. It finishes the given fragment and ignores
     * dialog and which.
     */
    public static void finishFragmentOnClick(TwoStepPasswordFragment fragment,DialogInterface dialog,int which) {
        fragment.finishFragment();
    }

    /**
     * Focuses the code field, then asks for a code over the channel chosen by updateVerifyInfo.
     * verificationType 0 and 1 select the two request types; any other value returns without
     * sending.
     */
    private void sendVerificationCode() {
        codeEditText.requestFocus();
        AndroidUtilities.showKeyboard(codeEditText);
        TlObject request;
        if (verificationType == 0) {
            request = new ApiTypes.PlainRequestTwo();
        } else if (verificationType == 1) {
            request = new ApiTypes.PlainRequestOne();
        } else {
            return;
        }

        getConnectionsManager().sendRequest(request, (response, error) -> sendCodeCallback(response, error));
    }

    private void sendCodeCallback(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> onPhoneCodeSent(error, response));
    }

    /**
     * On success, stores phone_code_hash for verifyPhoneCode and starts a 60-second countdown
     * measured from the server clock (seconds times 1000). A null reply with no error changes
     * nothing.
     */
    private void onPhoneCodeSent(final TLRPC.TL_error error, final TlObject response) {
        if (error == null && response != null) {
            TlTypes.AccountPasswordResult res = (TlTypes.AccountPasswordResult) response;
            phoneCodeHash = res.phone_code_hash;
            codeHintView.setVisibility(View.VISIBLE);
            lastCodeSentTime = getConnectionsManager().getCurrentTime() * 1000L;
            countdownSeconds = 60;
            startCountdown();
        } else if (error != null) {
            if (error.text.equals("SMS_FLOOD")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("FloodWait", org.welnovel.messenger.web.R.string.FloodWait));
            } else {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
            }
        }
    }

    /**
     * Builds the request for every password change. With removing true it sends empty settings, to
     * turn the password off or to drop a pending email. With removing false it sends the new
     * password hash and/or the recovery email. Both cases carry phoneCode, phoneCodeHash and flag
     * bit 2 on the request, and forEmail follows verificationType.
     */
    private void savePassword(final boolean removing) {
        final ApiTypes.PasswordSettingsByCodeRequest req = new ApiTypes.PasswordSettingsByCodeRequest();
        req.flags |= 2;
        req.forEmail = verificationType == 1;
        req.current_password_hash = passwordHash;
        req.new_settings = new TLRPC.AccountSettings();
        req.phone_code = phoneCode;
        req.phone_code_hash = phoneCodeHash;
        if (removing) {
            // No password set but an email pending: only the email bit, with an empty email and an
            // empty current hash.
            if (hasUnconfirmedEmail && passwordState instanceof TLRPC.PasswordNotSetState) {
                req.new_settings.flags = 2;
                req.new_settings.email = "";
                req.current_password_hash = new byte[0];
            } else {
                // flags 3 sets bits 1 and 2, so the password fields and the email are both sent,
                // all empty.
                req.new_settings.flags = 3;
                req.new_settings.hint = "";
                req.new_settings.new_password_hash = new byte[0];
                req.new_settings.new_salt = new byte[0];
                req.new_settings.email = "";
            }
        } else {
            // This local shadows the field and only asks whether a new password was entered.
            boolean hasPassword = newPassword != null && newPassword.length() > 0;
            byte[] newPasswordBytes = null;
            byte[] hash = null;
            if (hasPassword) {
                try {
                    newPasswordBytes = newPassword.getBytes("UTF-8");
                } catch (Exception e) {
                    FileLog.e(e);
                }
                byte[] new_salt = passwordState.new_salt;
                if (newPasswordBytes != null) {
                    // Uses the same salt + password + salt layout as the password check, but with
                    // the new_salt extended in onSaltLoaded. A 16-byte salt and a 6-byte password
                    // give a 38-byte array. Bit 1, the hint and the salt are set only once that
                    // array exists.
                    hash = new byte[new_salt.length * 2 + newPasswordBytes.length];
                }

                if (hash != null) {
                    System.arraycopy(new_salt, 0, hash, 0, new_salt.length);
                    System.arraycopy(newPasswordBytes, 0, hash, new_salt.length, newPasswordBytes.length);
                    System.arraycopy(new_salt, 0, hash, hash.length - new_salt.length, new_salt.length);
                    req.new_settings.flags |= 1;
                    req.new_settings.hint = passwordHint;
                    req.new_settings.new_password_hash = Utilities.computeHash(hash, 0, hash.length);
                    req.new_settings.new_salt = new_salt;
                }
            }

            // An empty recoveryEmail leaves bit 2 clear. A non-empty one is trimmed before it is
            // sent.
            if (recoveryEmail.length() > 0) {
                req.new_settings.flags |= 2;
                req.new_settings.email = recoveryEmail.trim();
            }
        }

        showProgress();
        // removing is passed on as the silent flag, which picks between the cleared path and the
        // success dialog.
        getConnectionsManager().sendRequest(req, (response, error) -> passwordUpdateCallback(removing, req, response, error), 10);
    }

    private void passwordUpdateCallback(boolean silent, ApiTypes.PasswordSettingsByCodeRequest req, TlObject param, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> onPasswordUpdated(error, param, silent, req));
    }

    /**
     * Success needs both no error and a PasswordUpdateOk reply; any other reply without an error
     * does nothing. A silent success posts twoStepPasswordCleared, stores two-step state 0 and
     * closes. Otherwise it stores 1 and shows a dialog whose OK posts the change.
     */
    private void onPasswordUpdated(TLRPC.TL_error error, TlObject response, boolean silent, ApiTypes.PasswordSettingsByCodeRequest request) {
        dismissProgress();
        if (error == null && response instanceof TLRPC.PasswordUpdateOk) {
            if (silent) {
                getNotificationCenter().postNotificationName(NotificationCenter.twoStepPasswordCleared);
                getAccountConfig().setTwoStepState(0);
                finishFragment();
            } else {
                getAccountConfig().setTwoStepState(1);
                if (getParentActivity() == null) {
                    return;
                }
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> onSetPasswordOk(request, dialogInterface, i));
                // The message depends on the state from before the change: "not set" gives the
                // new-password text, and any other state gives the changed text.
                if (passwordState != null && passwordState instanceof TLRPC.PasswordNotSetState) {
                    builder.setMessage(LocaleController.getString("YourPasswordSuccessText", org.welnovel.messenger.web.R.string.YourPasswordSuccessText));
                } else if (passwordState != null) {
                    builder.setMessage(LocaleController.getString("YourPasswordChangedSuccessText", org.welnovel.messenger.web.R.string.YourPasswordChangedSuccessText));
                }
                Dialog dialog = showDialog(builder.create());
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }
            }
        } else if (error != null) {
            // Handled as a save that waits for email confirmation: OK posts twoStepEmailPending
            // with the new password hash and closes.
            if (error.text.equals("EMAIL_UNCONFIRMED")) {
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> onEmailConfirmOk(request, dialogInterface, i));
                builder.setMessage(LocaleController.getString("YourEmailAlmostThereText", org.welnovel.messenger.web.R.string.YourEmailAlmostThereText));
                builder.setTitle(LocaleController.getString("YourEmailAlmostThere", org.welnovel.messenger.web.R.string.YourEmailAlmostThere));
                Dialog dialog = showDialog(builder.create());
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }
            } else if (error.text.equals("EMAIL_INVALID")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("PasswordEmailInvalid", org.welnovel.messenger.web.R.string.PasswordEmailInvalid));
            } else if (error.text.startsWith("FLOOD_WAIT")) {
                int time = Utilities.parseInt(error.text);
                String timeString;
                if (time < 60) {
                    timeString = LocaleController.formatPluralString("Seconds", time);
                } else {
                    timeString = LocaleController.formatPluralString("Minutes", time / 60);
                }
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.formatString("FloodWaitTime", org.welnovel.messenger.web.R.string.FloodWaitTime, timeString));
            } else if (error.text.equals("EMAIL_PATTERN_INVALID")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("EmailInvalid", org.welnovel.messenger.web.R.string.EmailInvalid));
            } else if (error.text.equals("PHONE_CODE_EXPIRED")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("verifyCodeExpired", org.welnovel.messenger.web.R.string.verifyCodeExpired));
            } else {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
            }
        }
    }

    /**
     * Changes only the recovery email, authorised by the stored passwordHash. It is used when the
     * email step was opened without a verified code.
     */
    private void saveRecoveryEmail() {
        TLRPC.RecoveryEmailRequest request = new TLRPC.RecoveryEmailRequest();
        request.current_password_hash = passwordHash;
        request.new_settings = new TLRPC.AccountSettings();
        if (recoveryEmail.length() > 0) {
            request.new_settings.flags |= 2;
            request.new_settings.email = recoveryEmail.trim();
        }

        showProgress();
        getConnectionsManager().sendRequest(request, (response, error) -> recoverySaveCallback(request, response, error), 10);
    }

    private void recoverySaveCallback(TLRPC.RecoveryEmailRequest request, TlObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> onRecoverySaved(error, response, request));
    }

    /**
     * Same reply handling as onPasswordUpdated, but the two-step state is not touched. OK posts
     * the current hash, because the password itself does not change.
     */
    private void onRecoverySaved(TLRPC.TL_error error, TlObject response, TLRPC.RecoveryEmailRequest request) {
        dismissProgress();
        if (error == null && response instanceof TLRPC.PasswordUpdateOk) {
            if (getParentActivity() == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> onRecoveryDialogOk(request, dialogInterface, i));
            if (passwordState != null && passwordState instanceof TLRPC.PasswordNotSetState) {
                builder.setMessage(LocaleController.getString("YourPasswordSuccessText", org.welnovel.messenger.web.R.string.YourPasswordSuccessText));
            } else if (passwordState != null) {
                builder.setMessage(LocaleController.getString("TwoStepEmailSendSuccess", org.welnovel.messenger.web.R.string.TwoStepEmailSendSuccess));
            }
            Dialog dialog = showDialog(builder.create());
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        } else if (error != null) {
            if (error.text.equals("EMAIL_UNCONFIRMED")) {
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> onEmailSentOk(request, dialogInterface, i));
                builder.setMessage(LocaleController.getString("YourEmailAlmostThereText", org.welnovel.messenger.web.R.string.YourEmailAlmostThereText));
                builder.setTitle(LocaleController.getString("YourEmailAlmostThere", org.welnovel.messenger.web.R.string.YourEmailAlmostThere));
                Dialog dialog = showDialog(builder.create());
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }
            } else if (error.text.equals("EMAIL_INVALID")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("PasswordEmailInvalid", org.welnovel.messenger.web.R.string.PasswordEmailInvalid));
            } else if (error.text.startsWith("FLOOD_WAIT")) {
                int time = Utilities.parseInt(error.text);
                String timeString;
                if (time < 60) {
                    timeString = LocaleController.formatPluralString("Seconds", time);
                } else {
                    timeString = LocaleController.formatPluralString("Minutes", time / 60);
                }
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.formatString("FloodWaitTime", org.welnovel.messenger.web.R.string.FloodWaitTime, timeString));
            } else if (error.text.equals("EMAIL_PATTERN_INVALID")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("EmailInvalid", org.welnovel.messenger.web.R.string.EmailInvalid));
            } else if (error.text.equals("PHONE_CODE_EXPIRED")) {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("verifyCodeExpired", org.welnovel.messenger.web.R.string.verifyCodeExpired));
            } else {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
            }
        }
    }

    private void checkRecoveryCodeCallback(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> onPasswordRecoveryResult(response, error));
    }

    /**
     * Success shows a dialog that cannot be cancelled; its OK hides the code panel, posts
     * twoStepPasswordChanged without a hash and closes. CODE_INVALID-prefixed and
     * PHONE_CODE_INVALID errors only shake and clear the input.
     */
    private void onPasswordRecoveryResult(final TlObject response, final TLRPC.TL_error error) {
        if (response != null && error == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> onResetDialogOk(dialogInterface, i));
            builder.setMessage(LocaleController.getString("PasswordReset", org.welnovel.messenger.web.R.string.PasswordReset));
            Dialog dialog = showDialog(builder.create());
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        } else {
            if (error.text.startsWith("CODE_INVALID") || error.text.equals("PHONE_CODE_INVALID")) {
                shakeInput(true);
            } else if (error.text.startsWith("FLOOD_WAIT")) {
                int time = Utilities.parseInt(error.text);
                String timeString;
                if (time < 60) {
                    timeString = LocaleController.formatPluralString("Seconds", time);
                } else {
                    timeString = LocaleController.formatPluralString("Minutes", time / 60);
                }
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.formatString("FloodWaitTime", org.welnovel.messenger.web.R.string.FloodWaitTime, timeString));
            } else {
                showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), error.text);
            }
        }
    }

    /**
     * Enables or disables Next through clickability alone. The colour shows the state: action-bar
     * icon colour when enabled, grey when disabled.
     */
    private void setNextEnabled(boolean enable) {
        nextButton.setClickable(enable);
        nextButton.setTextColor(enable ? Theme.getColor("actionBarDefaultIcon") : getParentActivity().getResources().getColor(org.welnovel.messenger.web.R.color.colorb2b2b2));
    }

    private void onResetDialogOk(DialogInterface dialog, int which) {
        phoneCodeView.setVisibility(View.GONE);
        // Posted without a hash, so the overview keeps its old hash and only reloads its state.
        getNotificationCenter().postNotificationName(NotificationCenter.twoStepPasswordChanged);

        finishFragment();
    }

    private void onSetPasswordOk(ApiTypes.PasswordSettingsByCodeRequest request, DialogInterface dialog, int which) {
        // Passing the new password hash lets the overview use it as its current hash for later
        // requests.
        getNotificationCenter().postNotificationName(NotificationCenter.twoStepPasswordChanged, request.new_settings.new_password_hash);

        finishFragment();
    }

    private void onRecoveryDialogOk(TLRPC.RecoveryEmailRequest request, DialogInterface dialog, int which) {
        // The password is unchanged here, so the hash that authorised the email change is passed
        // on.
        getNotificationCenter().postNotificationName(NotificationCenter.twoStepPasswordChanged, request.current_password_hash);

        finishFragment();
    }

    private void onEmailConfirmOk(ApiTypes.PasswordSettingsByCodeRequest request, DialogInterface dialog, int which) {
        getNotificationCenter().postNotificationName(NotificationCenter.twoStepEmailPending, request.new_settings.new_password_hash);
        finishFragment();
    }

    private void onEmailSentOk(TLRPC.RecoveryEmailRequest request, DialogInterface dialog, int which) {
        getNotificationCenter().postNotificationName(NotificationCenter.twoStepEmailPending, request.current_password_hash);
        finishFragment();
    }

    /**
     * Static helper like finishFragmentOnClick; it finishes the given fragment.
     */
    public static void finishFragment(TwoStepPasswordFragment fragment,DialogInterface dialog,int which){
        fragment.finishFragment();
    }

    /**
     * With a delegate set, a checked password's hash goes to the caller and the fragment closes,
     * instead of showing the list.
     */
    public void setDelegate(PasswordHashCallback delegate) {
        passwordDelegate = delegate;
    }

    /**
     * Dialog with a single OK button. An empty or null title is left out. Exceptions while
     * building or showing the dialog are caught and logged.
     */
    private void showAlert(String title, String text) {
        try {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), null);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(text);
            showDialog(builder.create());
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.log(e.getMessage());
        }
    }

    /**
     * Confirming opens a code step with isClearRequest set, so turning the password off also needs
     * a verification code.
     */
    private void confirmCancelPassword() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(LocaleController.getString("CancleSetTwoStepPassword", org.welnovel.messenger.web.R.string.CancleSetTwoStepPassword));
        builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> openCodeEntry(true));
        builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Recomputes every row index from passwordState and hasUnconfirmedEmail, then switches between
     * the list and the check panel. A set password gives change 0, turn off 1, email 2, note 3
     * (itemCount 4). No password gives set 0 and info 1, or, with a pending email, note 0, cancel
     * 1, spacer 2.
     */
    private void updateRows() {
        itemCount = 0;
        setPasswordRow = -1;
        infoRow = -1;
        changePasswordRow = -1;
        turnOffRow = -1;
        setRecoveryEmailRow = -1;
        changeRecoveryEmailRow = -1;
        emailConfirmRow = -1;
        abortRow = -1;
        abortPasswordRow = -1;
        pendingEmailRow = -1;
        emptyRow = -1;
        // While loading, no rows are assigned, which matches the adapter's zero count.
        if (!isLoading) {
            if (passwordState != null) {
                if (passwordState instanceof TLRPC.PasswordNotSetState) {
                    if (hasUnconfirmedEmail) {
                        abortRow = itemCount++;
                        emailConfirmRow = itemCount++;
                        emptyRow = itemCount++;
                    } else {
                        setPasswordRow = itemCount++;
                        infoRow = itemCount++;
                    }
                } else if (passwordState instanceof TLRPC.PasswordSetState) {
                    changePasswordRow = itemCount++;
                    turnOffRow = itemCount++;
                    if (passwordState.has_recovery) {
                        changeRecoveryEmailRow = itemCount++;
                    } else {
                        setRecoveryEmailRow = itemCount++;
                    }
                    if (hasUnconfirmedEmail) {
                        pendingEmailRow = itemCount++;
                    } else {
                        abortPasswordRow = itemCount++;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (hasPassword) {
            // List half: listView is visible with progress as its empty view, and the scroll
            // content is hidden.
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                listView.setEmptyView(progressView);
            }
            // On the overview the step widgets in the scroll view are hidden as well.
            if (fragmentType == 0 && passwordInput != null) {
                nextButton.setVisibility(View.GONE);
                passwordInput.setVisibility(View.INVISIBLE);
                descriptionView.setVisibility(View.INVISIBLE);
                emailInfoView.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // Check half: the list and progress are hidden, and the scroll view shows
            // passwordCheckView with the server's hint. Next starts disabled until the field's
            // watcher sees text.
            if (listView != null) {
                listView.setEmptyView(null);
                listView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            }
            if (passwordInput != null) {
                passwordCheckView.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                passwordInput.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                emailInfoView.setVisibility(View.INVISIBLE);
                // This branch expects passwordState to be loaded, because its hint is read without
                // a null check.
                String hint = passwordState.hint;
                if (hint != null && hint.length() > 0) {
                    passwordHintView.setText("".concat(passwordState.hint));
                } else {
                    passwordHintView.setText("");
                }
                if (passwordEditText != null) {
                    passwordEditText.requestFocus();
                    setNextEnabled(false);
                    AndroidUtilities.showKeyboard(passwordEditText);
                }
            }
        }
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        finishFragment();
    }

    /**
     * Tapping the set-password panel starts with a verification code, not with the setup form.
     */
    private void onSetPasswordClick(View view) {
        openCodeEntry(false);
    }

    private void onRetryClickAlt(View view){
        sendVerificationCode();
    }

    /**
     * Moves a type 1 fragment to a step. It hides every panel, enables Next, configures labels and
     * the shared input for that step, and finally clears passwordInput. Before createView has
     * built passwordInput it returns without recording the state.
     */
    private void setState(int state) {
        if (passwordInput == null) {
            return;
        }
        currentState = state;
        setPasswordPromptView.setVisibility(View.GONE);
        phoneCodeView.setVisibility(View.GONE);
        emailView.setVisibility(View.GONE);
        passwordCheckView.setVisibility(View.GONE);

        setNextEnabled(true);
        if (currentState == 0) {
            actionBar.setTitle(LocaleController.getString("YourPassword", org.welnovel.messenger.web.R.string.YourPassword));
            emailInfoView.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
            // State 0 uses the separate setup form. show2 disables Next until all three of its
            // fields have text.
            setupView.show2();
        } else if (currentState == 1) {
            actionBar.setTitle(LocaleController.getString("YourPassword", org.welnovel.messenger.web.R.string.YourPassword));
            descriptionView.setText(LocaleController.getString("PleaseReEnterPassword", org.welnovel.messenger.web.R.string.PleaseReEnterPassword));
            descriptionView.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.VISIBLE);
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            passwordInput.requestFocus();
            // Re-entry accepts at most 18 characters, shown masked.
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            passwordInput.setHint(LocaleController.getString("PasswordMax", org.welnovel.messenger.web.R.string.PasswordMax));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            emailInfoView.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);

        } else if (currentState == 2) {
            actionBar.setTitle(LocaleController.getString("PasswordHint", org.welnovel.messenger.web.R.string.PasswordHint));
            descriptionView.setText(LocaleController.getString("PasswordHintText", org.welnovel.messenger.web.R.string.PasswordHintText));
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // The hint is shown in clear text, up to 40 characters.
            passwordInput.setTransformationMethod(null);
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            passwordInput.setHint(LocaleController.getString("HintMax", org.welnovel.messenger.web.R.string.HintMax));
            emailInfoView.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);

        } else if (currentState == 3) {
            actionBar.setTitle(LocaleController.getString("RecoveryEmail", org.welnovel.messenger.web.R.string.RecoveryEmail));
            // Email step: the description and the shared input are hidden and the email panel is
            // shown. The skip button is hidden when an email is required, Next waits for text, and
            // focus is posted 200 ms later.
            descriptionView.setVisibility(View.GONE);
            emailInfoView.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            descriptionView.setText(LocaleController.getString("YourEmail", org.welnovel.messenger.web.R.string.YourEmail));
            emailInfoView.setVisibility(View.VISIBLE);
            skipButton.setVisibility(isEmailRequired ? View.INVISIBLE : View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
            emailView.setFocusable(true);
            emailView.setFocusableInTouchMode(true);
            setNextEnabled(false);
            AndroidUtilities.runOnUIThread(this::focusEmailInput, 200);

        } else if (currentState == 5) {
            actionBar.setTitle(LocaleController.getString("Code", org.welnovel.messenger.web.R.string.Code));
            setNextEnabled(false);
            descriptionView.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            phoneCodeView.setVisibility(View.VISIBLE);
            // Resumes any running countdown from lastCodeSentTime instead of starting a new one.
            updateCountdown();

        } else if (currentState == 4) {
            actionBar.setTitle(LocaleController.getString("PasswordRecovery", org.welnovel.messenger.web.R.string.PasswordRecovery));
            descriptionView.setText(LocaleController.getString("PasswordCode", org.welnovel.messenger.web.R.string.PasswordCode));
            emailInfoView.setText(LocaleController.getString("RestoreEmailSentInfo", org.welnovel.messenger.web.R.string.RestoreEmailSentInfo));
            // Formats in the pattern that the forgot flow wrote into passwordState before
            // presenting this step.
            skipButton.setText(LocaleController.formatString("RestoreEmailTrouble", org.welnovel.messenger.web.R.string.RestoreEmailTrouble, passwordState.email_unconfirmed_pattern));
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            passwordInput.setTransformationMethod(null);
            // Switches the shared input to a phone-style keypad, unmasked, with done as its
            // keyboard action.
            passwordInput.setInputType(InputType.TYPE_CLASS_PHONE);
            passwordInput.requestFocus();
            emailInfoView.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        }
        passwordInput.setText("");
    }

    /**
     * Picks the code channel: email when the login is by email or no phone is bound, otherwise
     * phone. It shows the masked address or number next to the channel label.
     */
    private void updateVerifyInfo() {
        phoneCodeView.setVisibility(currentState == 5 ? View.VISIBLE : View.GONE);

        boolean isPhoneNum = !MessagesController.isEmailLogin && getUserConfig().isPhoneBound();
        if (!isPhoneNum) {
            verificationType = 1;
            verifyWayView.setText(LocaleController.getString("Email", org.welnovel.messenger.web.R.string.Email));
            ApiTypes.PasswordSettings passwordSettings = getUserConfig().passwordSettings;
            if (passwordSettings != null) {
                phoneNumView.setText(AndroidUtilities.formatEmail(passwordSettings.email));
            }
        } else {
            verificationType = 0;
            verifyWayView.setText(LocaleController.getString("PhoneNum", org.welnovel.messenger.web.R.string.PhoneNum));
            TLRPC.User user = getUserConfig().getCurrentUser();
            if (UserObjectUtils.hasValidPhone(user)) {
                String phone = user.phone;
                // Numbers longer than 4 show the first 3 and the last 4 digits around four stars,
                // so "1234567890" becomes "+123****7890". Shorter numbers get the stars appended,
                // so "1234" becomes "+1234****".
                if (phone.length() > 4) {
                    phoneNumView.setText(String.format("+%s****%s", phone.substring(0, 3), phone.substring(phone.length() - 4)));
                } else {
                    phoneNumView.setText(String.format("+%s****", phone));
                }
            }
        }
    }

    /**
     * Presents a new code step (state 5) that shares this hash and state. clear marks it as a
     * turn-off request.
     */
    private void openCodeEntry(boolean clear) {
        TwoStepPasswordFragment fragment = new TwoStepPasswordFragment(1);
        fragment.passwordHash = passwordHash;
        fragment.passwordState = passwordState;
        fragment.currentState = 5;
        fragment.isClearRequest = clear;
        presentFragment(fragment);
    }

    /**
     * Presents the email step with the email required and no phoneCode, so its Next calls
     * saveRecoveryEmail.
     */
    private void openEmailSetup() {
        TwoStepPasswordFragment fragment = new TwoStepPasswordFragment(1);
        fragment.passwordHash = passwordHash;
        fragment.passwordState = passwordState;
        fragment.isEmailRequired = true;
        fragment.currentState = 3;
        presentFragment(fragment);
    }

    /**
     * The back key closes keyDialog and the fragment. Other keys are not consumed.
     */
    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyDialog.dismiss();
            finishFragment();
            return true;
        }
        return false;
    }

    private void onItemClick(View view, int pos) {
        // Ignored while the set-password panel is visible. The set-password row switches this
        // fragment to the setup form in place. The turn-off row and the cancel-setup row both lead
        // to the same cancel confirmation.
        if (setPasswordPromptView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (pos == setPasswordRow) {
            resetToPasswordEntry();
        }
        if (pos == changePasswordRow) {
            openCodeEntry(false);
        } else if (pos == setRecoveryEmailRow || pos == changeRecoveryEmailRow) {
            openEmailSetup();
        } else if (pos == turnOffRow || pos == emailConfirmRow) {
            confirmCancelPassword();
        }
    }

    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The keyboard's next and done actions both behave like the Next item.
        if (i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_DONE) {
            onNextClick();
            return true;
        }
        return false;
    }

    private void focusCodeField() {

        // Posted 350 ms after createView. It is skipped when the set-password panel is missing or
        // visible.
        if (setPasswordPromptView != null && setPasswordPromptView.getVisibility() != View.VISIBLE) {
            codeEditText.requestFocus();
            AndroidUtilities.showKeyboard(codeEditText);
        }
    }

    private void focusEmailInput() {
        // Hides the keyboard from the code panel, then focuses the email field and shows the
        // keyboard for it.
        if (codeEditText != null) {
            AndroidUtilities.hideKeyboard(phoneCodeView);
        }
        if (emailEditText != null) {
            emailEditText.requestFocus();
            AndroidUtilities.showKeyboard(emailEditText);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // The overview and clear-request steps fetch the state up front. The overview registers
        // for four events, and onFragmentDestroy removes the same four under the same condition.
        if (fragmentType == 0 || isClearRequest) {
            reloadPasswordInfo(false);
        }
        // Runs before any view exists; the view parts of updateRows are skipped by their null
        // checks.
        updateRows();
        if (fragmentType == 0) {
            getNotificationCenter().addObserver(this, NotificationCenter.twoStepPasswordChanged);
            getNotificationCenter().addObserver(this, NotificationCenter.twoStepEmailPending);
            getNotificationCenter().addObserver(this, NotificationCenter.twoStepPasswordCleared);
            getNotificationCenter().addObserver(this, NotificationCenter.keyStatusLoaded);
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Dismisses the progress dialog and cancels the countdown timer. removeAdjustResize pairs
        // with the requestAdjustResize call in onResume.
        super.onFragmentDestroy();
        if (fragmentType == 0) {
            getNotificationCenter().removeObserver(this, NotificationCenter.twoStepPasswordChanged);
            getNotificationCenter().removeObserver(this, NotificationCenter.twoStepEmailPending);
            getNotificationCenter().removeObserver(this, NotificationCenter.twoStepPasswordCleared);
            getNotificationCenter().removeObserver(this, NotificationCenter.keyStatusLoaded);
            if (pendingRunnable != null) {
                AndroidUtilities.cancelRunOnUIThread(pendingRunnable);
                pendingRunnable = null;
            }
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e(e);
            }
            progressDialog = null;
        }
        if (countdownTimer != null) countdownTimer.cancel();
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(final Context context) {
        actionBar.setBackButtonImage(org.welnovel.messenger.web.R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE_ACTION_ID) {
                    if (currentState == 5) {
                        // In the code step, Next submits the typed code directly instead of going
                        // through onNextClick.
                        verifyPhoneCode(codeEditText.getText().toString());
                    } else {
                        onNextClick();
                    }
                }
            }
        });

        fragmentView = new FrameLayout(context);
        rootLayout = (FrameLayout) fragmentView;
        rootLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));

        // The text menu item serves as nextButton; setNextEnabled changes its clickability and
        // colour.
        nextButton = (TextView) actionBar.createMenu().addTextItem(DONE_ACTION_ID, LocaleController.getString("Next", org.welnovel.messenger.web.R.string.Next));
        nextButton.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(Theme.getColor("fragmentBackground"));
        rootLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout1, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        emailView = getParentActivity().getLayoutInflater().inflate(org.welnovel.messenger.web.R.layout.layout_email_twostep, null);
        emailEditText = emailView.findViewById(org.welnovel.messenger.web.R.id.et_emailaddress);
        emailEditText.setTextColor(Theme.getColor("textBlackWithWitle"));
        emailEditText.setHint(LocaleController.getString("EmailAddress", org.welnovel.messenger.web.R.string.EmailAddress));

        TextView hintTextView = emailView.findViewById(org.welnovel.messenger.web.R.id.tv_mail_hint);
        hintTextView.setText(LocaleController.getString("PaymentPasswordEmailInfo", org.welnovel.messenger.web.R.string.PaymentPasswordEmailInfo));

        linearLayout1.addView(emailView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        // The email panel stays hidden until setState shows it for state 3.
        emailView.setVisibility(View.GONE);

        LinearLayout emailDescriptionContainer = emailView.findViewById(org.welnovel.messenger.web.R.id.emailDescriptionContainer);
        emailDescriptionContainer.setBackgroundColor(Theme.getColor("containerWihteWithBlack"));

        LinearLayout titleContainer = emailView.findViewById(org.welnovel.messenger.web.R.id.emailTitleContainer);
        titleContainer.setBackgroundColor(Theme.getColor("containerWihteWithBlack"));

        TextView titleView = emailView.findViewById(org.welnovel.messenger.web.R.id.emailTitleView);
        titleView.setTextColor(Theme.getColor("textBlackWithWitle"));
        titleView.setText(LocaleController.getString("Email", org.welnovel.messenger.web.R.string.Email));

        passwordCheckView = View.inflate(context, org.welnovel.messenger.web.R.layout.layout_checkpass_twostep, null);
        passwordEditText = passwordCheckView.findViewById(org.welnovel.messenger.web.R.id.et_twopass);
        passwordEditText.setHint(LocaleController.getString("EnterYourTwoStepPassword", org.welnovel.messenger.web.R.string.EnterYourTwoStepPassword));
        passwordEditText.setTextColor(Theme.getColor("textBlackWithWitle"));
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps Next disabled while the current-password field is empty.
                if (passwordEditText.getText().toString().length() == 0) {
                    setNextEnabled(false);
                } else {
                    setNextEnabled(true);
                }
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps Next disabled while the email field is empty.
                if (emailEditText.getText().toString().length() == 0) {
                    setNextEnabled(false);
                } else {
                    setNextEnabled(true);
                }
            }
        });

        TextView textView = passwordCheckView.findViewById(org.welnovel.messenger.web.R.id.checkPassDescriptionView);
        textView.setText(LocaleController.getString("LoginPasswordText", org.welnovel.messenger.web.R.string.LoginPasswordText));

        textView = passwordCheckView.findViewById(org.welnovel.messenger.web.R.id.password_hint);
        textView.setText(LocaleController.getString("PasswordHint", org.welnovel.messenger.web.R.string.PasswordHint));

        if (currentState != 4) {
            // Focus on the code field is scheduled for every state except the recovery-code step.
            AndroidUtilities.runOnUIThread(this::focusCodeField, 350);
        }

        TextView forgotTextView = passwordCheckView.findViewById(org.welnovel.messenger.web.R.id.tv_forgotpass);
        passwordHintView = passwordCheckView.findViewById(org.welnovel.messenger.web.R.id.tv_pass_hint);

        forgotTextView.setText(LocaleController.getString("ForgotPassword", org.welnovel.messenger.web.R.string.ForgotPassword));
        forgotTextView.setOnClickListener(forgotClickListener);
        passwordCheckView.setBackgroundColor(Theme.getColor("fragmentBackground"));

        LinearLayout checkPassContainer = passwordCheckView.findViewById(org.welnovel.messenger.web.R.id.checkPassContainer);
        checkPassContainer.setBackgroundColor(Theme.getColor("containerWihteWithBlack"));

        TextView passTitleView = passwordCheckView.findViewById(org.welnovel.messenger.web.R.id.passTitleView);
        passTitleView.setTextColor(Theme.getColor("textBlackWithWitle"));
        passTitleView.setText(LocaleController.getString("UseProxyPassword", org.welnovel.messenger.web.R.string.UseProxyPassword));

        linearLayout1.addView(passwordCheckView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        passwordCheckView.setVisibility(View.GONE);

        descriptionView = new TextView(context);
        descriptionView.setTextColor(Theme.getColor("textBlackWithWitle"));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout1.addView(descriptionView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 122, 0, 0));

        passwordInput = new EditTextBoldCursor(context);

        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        passwordInput.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        passwordInput.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
        passwordInput.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        passwordInput.setTag("passwordEditText");


        passwordInput.setMaxLines(1);
        passwordInput.setLines(1);
        passwordInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        passwordInput.setSingleLine(true);
        // Starts as single-line masked text; setState later changes the masking, filters and input
        // type for each step.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setPadding(AndroidUtilities.dp(20), 0, 0, 0);
        passwordInput.setCursorColor(getParentActivity().getResources().getColor(org.welnovel.messenger.web.R.color.color007ee5));
        passwordInput.setCursorSize(AndroidUtilities.dp(20));
        passwordInput.setCursorWidth(1.5f);
        linearLayout1.addView(passwordInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, Gravity.TOP | Gravity.LEFT, 0, 20, 0, 0));
        passwordInput.setOnEditorActionListener((textView12, i, keyEvent) -> onEditorAction(textView12, i, keyEvent));
        passwordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            // Returning false from onCreateActionMode stops the selection action mode, so no cut,
            // copy or paste menu appears for this field.
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        emailInfoView = new TextView(context);
        emailInfoView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText6"));
        emailInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emailInfoView.setGravity(Gravity.TOP | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        emailInfoView.setText(LocaleController.getString("YourEmailInfo", org.welnovel.messenger.web.R.string.YourEmailInfo));
        linearLayout1.addView(emailInfoView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), 20, 10, 20, 0));

        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));
        linearLayout1.addView(bottomLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        skipButton = new TextView(context);
        skipButton.setTextColor(getParentActivity().getResources().getColor(org.welnovel.messenger.web.R.color.color007ee5));
        skipButton.setTag("bottomButton");
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        skipButton.setGravity(Gravity.BOTTOM | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        skipButton.setText(LocaleController.getString("YourEmailSkip", org.welnovel.messenger.web.R.string.YourEmailSkip));
        bottomLayout.addView(skipButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), 20, 20, 20, 14));
        // The skip button shares forgotClickListener, which treats it as a skip in the email step.
        skipButton.setOnClickListener(forgotClickListener);

        // Built for every fragment, but added to the layout only for type 0, on top of the list.
        setPasswordPromptView = View.inflate(context, org.welnovel.messenger.web.R.layout.activity_twostep_one, null);
        setPasswordPromptView.setVisibility(View.GONE);

        TextView setPasswordTextView = setPasswordPromptView.findViewById(org.welnovel.messenger.web.R.id.tv_goto_setpass);
        setPasswordTextView.setText(LocaleController.getString("SetAdditionalPassword", org.welnovel.messenger.web.R.string.SetAdditionalPassword));

        setPasswordTextView.setBackgroundColor(Theme.getColor("containerWihteWithBlack"));

        setPasswordPromptView.setVisibility(View.GONE);

        setPasswordTextView.setOnClickListener(view -> onSetPasswordClick(view));

        TextView verifyPromptView = setPasswordPromptView.findViewById(org.welnovel.messenger.web.R.id.tv_twostep_hit);
        TextView verifyTitleView = setPasswordPromptView.findViewById(org.welnovel.messenger.web.R.id.tv_twostep);
        verifyTitleView.setText(LocaleController.getString("TwoStepPassword", org.welnovel.messenger.web.R.string.TwoStepPassword));
        verifyPromptView.setText(LocaleController.getString("SetAdditionalPasswordInfo", org.welnovel.messenger.web.R.string.SetAdditionalPasswordInfo));

        verifyPromptView.setTextColor(Theme.getColor("textDescriptionGrayWithWhite"));
        verifyTitleView.setTextColor(Theme.getColor("textDescriptionGrayWithWhite"));

        setupView = new PasswordSetupView(context);
        // The setup form starts hidden over the whole root, and state 0 shows it through show2.
        setupView.hide();
        rootLayout.addView(setupView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        buildCheckPhoneView();
        updateVerifyInfo();

        if (fragmentType == 0) {
            // The overview list shows the loading view until updateRows and the adapter report
            // rows.
            progressView = new EmptyView(context);
            progressView.showLoading();
            listView = new RecyclerListView(context, null, null);
            ViewUtils.setLinearLayoutManager(context, 1, false, listView);
            listView.setEmptyView(progressView);
            listView.setVerticalScrollBarEnabled(false);
            rootLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            rootLayout.addView(setPasswordPromptView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            listView.setAdapter(adapter = new TwoStepAdapter(context));
            listView.setOnItemClickListener((view, position) -> {
                onItemClick(view, position);
            });
            updateRows();
            actionBar.setTitle(LocaleController.getString("TwoStepVerification", org.welnovel.messenger.web.R.string.TwoStepVerification));
            descriptionView.setText(LocaleController.getString("PleaseEnterCurrentPassword", org.welnovel.messenger.web.R.string.PleaseEnterCurrentPassword));

            setPasswordPromptView.setVisibility(View.GONE);
            phoneCodeView.setVisibility(View.GONE);
        } else if (fragmentType == 1) {
            // The code panel is added for every step except the email step.
            if (currentState != 3) {
                rootLayout.addView(phoneCodeView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
            // Applies the step chosen by the presenting fragment, now that passwordInput exists.
            setState(currentState);
        }
        if (fragmentType == 0) {
            // Shows keyDialog and starts the key status check; its reply arrives as
            // keyStatusLoaded in didReceivedNotification.
            keyDialog = new LottieLoadingDialog(context);
            keyDialog.setOnKeyListener((dialog, keyCode, event) -> onKeyBack(dialog, keyCode, event));
            keyDialog.setCancelable(false);
            keyDialog.setCanceledOnTouchOutside(false);
            keyDialog.show();

            getSecurityController().checkKeyStatus();

        }
        return fragmentView;
    }

    /**
     * An empty code only shows a toast, and a missing phoneCodeHash asks the user to send a code
     * first. The code is stored in phoneCode before the server answers. This request sets bit 1 of
     * flags and carries no settings, while savePassword sets bit 2.
     */
    private void verifyPhoneCode(String phoneCode) {
        if (TextUtils.isEmpty(phoneCode)) {
            ToastUtils2.showToast("InvalidCode", org.welnovel.messenger.web.R.string.InvalidCode, getParentActivity(), 0);
            return;
        }
        if (phoneCodeHash.equals("")) {
            showAlert(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName), LocaleController.getString("SentCodeFirst", org.welnovel.messenger.web.R.string.SentCodeFirst));
            return;
        }

        this.phoneCode = phoneCode;
        ApiTypes.PasswordSettingsByCodeRequest req = new ApiTypes.PasswordSettingsByCodeRequest();
        req.flags |= 1;
        req.forEmail = verificationType == 1;
        req.phone_code = phoneCode;
        req.phone_code_hash = phoneCodeHash;

        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> handlePhoneCodeResult(error, response, req)));
    }

    /**
     * A CodeInvalid reply without an error only shows a toast. On acceptance, a clear request
     * reloads the state and clears the password; otherwise this fragment switches to the setup
     * form. Errors go to AlertDialogHelper.processError.
     */
    private void handlePhoneCodeResult(TLRPC.TL_error error, TlObject response, ApiTypes.PasswordSettingsByCodeRequest request) {
        if (error == null) {
            if (response instanceof TLRPC.CodeInvalid) {
                ToastUtils2.showToast("InvalidCode", org.welnovel.messenger.web.R.string.InvalidCode, getParentActivity(), 0);
            } else {
                lastCodeSentTime = 0;
                if (isClearRequest) {
                    stopCountdown();
                    loadPasswordInfo(false);
                } else {
                    stopCountdown();
                    resetToPasswordEntry();
                }
            }
        } else {
            try {
                AlertDialogHelper.processError(currentAccount, error, this, request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopCountdown() {
        // Cancels the timer and brings back the send-code control in place of the countdown text.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        sendCodeView.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.GONE);
    }

    /**
     * Switches this fragment itself to the setup form (state 0) instead of presenting a new one.
     */
    private void resetToPasswordEntry() {
        TwoStepPasswordFragment intent = new TwoStepPasswordFragment(1);
        currentState = 0;
        setState(currentState);
    }


    /**
     * Three-field form for the password, its confirmation and a hint, inflated into this frame.
     * Validation writes newPassword and passwordHint into the outer fragment.
     */
    private class PasswordSetupView extends FrameLayout {

        private LinearLayout passwordSetLayout;
        private LinearLayout passwordConfirmLayout;
        private LinearLayout passwordHintLayout;
        private TextView passwordSetLabel;
        private TextView passwordConfirmLabel;
        private TextView passwordHintLabel;
        private EditTextBoldCursor passwordField;
        private EditTextBoldCursor confirmField;
        private EditTextBoldCursor hintField;
        private TextView hintTitleView;
        private View dividerView;


        public PasswordSetupView(@androidx.annotation.NonNull Context context) {
            super(context);
            initViews(context);
            addInputWatchers();
        }

        private void updateNextEnabled() {
            // Next is enabled only when all three fields, including the hint, contain text.
            if (passwordField.getText().toString().isEmpty() || confirmField.getText().toString().isEmpty() || hintField.getText().toString().isEmpty()) {
                setNextEnabled(false);
            } else {
                setNextEnabled(true);
            }
        }

        private void addInputWatchers() {
            passwordField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateNextEnabled();
                }
            });

            confirmField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateNextEnabled();
                }
            });

            hintField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateNextEnabled();
                }
            });
        }

        private void initViews(Context context) {

            // Inflating with this as the parent attaches the layout directly to the frame, and the
            // returned root is this view.
            View root = LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.layout_twostep_pwd_set,this);

            passwordSetLayout = root.findViewById(org.welnovel.messenger.web.R.id.pwdSetLayout);
            passwordConfirmLayout = root.findViewById(org.welnovel.messenger.web.R.id.pwdConfirmLayout);
            passwordHintLayout = root.findViewById(org.welnovel.messenger.web.R.id.pwdHintLayout);
            passwordSetLabel = root.findViewById(org.welnovel.messenger.web.R.id.pwdSetTextView);
            passwordConfirmLabel = root.findViewById(org.welnovel.messenger.web.R.id.pwdConfirmTextView);
            passwordHintLabel = root.findViewById(org.welnovel.messenger.web.R.id.pwdHintTextView);
            passwordField = root.findViewById(org.welnovel.messenger.web.R.id.pwdSetEditView);
            confirmField = root.findViewById(org.welnovel.messenger.web.R.id.pwdConfirmEditView);
            hintField = root.findViewById(org.welnovel.messenger.web.R.id.pwdHintEditView);
            hintTitleView = root.findViewById(org.welnovel.messenger.web.R.id.pwdHintTitleView);
            dividerView = root.findViewById(org.welnovel.messenger.web.R.id.dividerView);

            passwordSetLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            passwordConfirmLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            passwordHintLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

            passwordSetLabel.setTextColor(Theme.getColor("textBlackWithWitle"));
            passwordConfirmLabel.setTextColor(Theme.getColor("textBlackWithWitle"));
            passwordHintLabel.setTextColor(Theme.getColor("textBlackWithWitle"));

            passwordField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            passwordField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
            passwordField.setMaxLines(1);
            passwordField.setLines(1);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The password and confirmation fields use MaskedPasswordMethod, so every character is
            // drawn as a dot.
            passwordField.setTransformationMethod(new MaskedPasswordMethod());
            passwordField.setTypeface(Typeface.DEFAULT);
            passwordField.setCursorColor(TwoStepPasswordFragment.this.getParentActivity().getResources().getColor(org.welnovel.messenger.web.R.color.color007ee5));
            passwordField.setCursorSize(AndroidUtilities.dp(20));
            passwordField.setCursorWidth(1.5f);

            confirmField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            confirmField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
            confirmField.setMaxLines(1);
            confirmField.setLines(1);
            confirmField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmField.setTransformationMethod(new MaskedPasswordMethod());
            confirmField.setTypeface(Typeface.DEFAULT);
            confirmField.setCursorColor(TwoStepPasswordFragment.this.getParentActivity().getResources().getColor(org.welnovel.messenger.web.R.color.color007ee5));
            confirmField.setCursorSize(AndroidUtilities.dp(20));
            confirmField.setCursorWidth(1.5f);

            hintField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            hintField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
            hintTitleView.setTextColor(Theme.getColor("windowBackgroundWhiteHintText"));

            dividerView.setBackgroundColor(Theme.getColor("divider_global"));

            passwordSetLabel.setText(LocaleController.getString("YourPassword", org.welnovel.messenger.web.R.string.YourPassword));
            passwordConfirmLabel.setText(LocaleController.getString("ConfirmPassword", org.welnovel.messenger.web.R.string.ConfirmPassword));
            passwordHintLabel.setText(LocaleController.getString("PasswordHint", org.welnovel.messenger.web.R.string.PasswordHint));

            passwordField.setHint(LocaleController.getString("PasswordMax", org.welnovel.messenger.web.R.string.PasswordMax));
            confirmField.setHint(LocaleController.getString("PasswordMax", org.welnovel.messenger.web.R.string.PasswordMax));
            hintField.setHint(LocaleController.getString("HintMax", org.welnovel.messenger.web.R.string.HintMax));
            hintTitleView.setHint(LocaleController.getString("PasswordHintText", org.welnovel.messenger.web.R.string.PasswordHintText));
        }

        private void showMismatch() {
            ToastUtils2.showToast("PasswordDoNotMatch", org.welnovel.messenger.web.R.string.PasswordDoNotMatch, TwoStepPasswordFragment.this.getParentActivity(), 0);
        }


        public boolean validateInputs() {

            // Both values are stored before any check, so they hold the typed text even when
            // validation fails. The confirmation must match exactly, and the hint must differ from
            // the password when case is ignored.
            newPassword = passwordField.getText().toString();
            passwordHint = hintField.getText().toString();
            if (!newPassword.equals(confirmField.getText().toString())) {
                try {
                    AndroidUtilities.runOnUIThread(this::showMismatch);
                } catch (Exception e) {
                    FileLog.e(e);
                }
                shakeInput(true);
                return false;
            }

            if (passwordHint.toLowerCase().equals(newPassword.toLowerCase())) {
                try {
                    Toast.makeText(TwoStepPasswordFragment.this.getParentActivity(), LocaleController.getString("PasswordAsHintError", org.welnovel.messenger.web.R.string.PasswordAsHintError), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    FileLog.e(e);
                }

                shakeInput(false);
                return false;
            }

            return true;
        }


        public void hide() {
            setVisibility(GONE);
        }

        public void show2() {
            // Shows the form, focuses the password field and disables Next until the watchers see
            // all three fields filled.
            setVisibility(View.VISIBLE);
            passwordField.requestFocus();
            setNextEnabled(false);
            AndroidUtilities.showKeyboard(passwordField);
        }
    }

    // Shows every character of the password as a dot
    private static class MaskedPasswordMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Each call wraps the current text, so the masked view follows edits.
            return new MaskedCharSequence(source);
        }

        /**
         * Length and sub-sequences follow the source, so cursor and selection positions line up,
         * but every character reads as '●'. "abc" becomes three dots.
         */
        private static class MaskedCharSequence implements CharSequence {
            private CharSequence source;

            public MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                return '●';
            }

            @Override
            public int length() {
                return source.length();
            }

            @NonNull
            @Override
            public CharSequence subSequence(int start, int end) {
                return new MaskedCharSequence(source.subSequence(start, end));
            }
        }
    }

    private void buildCheckPhoneView() {

        // Inflates the code panel and wires it up. The resend and send controls both call
        // sendVerificationCode.
        phoneCodeView = View.inflate(getContext(), org.welnovel.messenger.web.R.layout.activity_twostep_checkphone, null);
        phoneCodeView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));


        codeHintView = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.tv_phonecode_hint);
        codeHintView.setText(LocaleController.getString("ReceivedCode", org.welnovel.messenger.web.R.string.ReceivedCode));

        resendButton = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.tv_resendcode);
        resendButton.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        resendButton.setText(LocaleController.getString("resendVcode", org.welnovel.messenger.web.R.string.resendVcode));
        resendButton.setOnClickListener(this::onRetryClickAlt);

        timerView = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.tv_vcode_time);
        sendCodeView = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.tv_vcode_sender);
        sendCodeView.setText(LocaleController.getString("SentCode", org.welnovel.messenger.web.R.string.SentCode));
        sendCodeView.setOnClickListener(v -> sendVerificationCode());

        RelativeLayout checkPhoneCodeContainer = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.checkPhoneCodeContainer);
        checkPhoneCodeContainer.setBackgroundColor(Theme.getColor("containerWihteWithBlack"));

        LinearLayout phoneNumberContainer = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.phoneNumberContainer);
        phoneNumberContainer.setBackgroundColor(Theme.getColor("containerWihteWithBlack"));

        TextView tvVcode = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.tv_vcode);
        tvVcode.setTextColor(Theme.getColor("textBlackWithWitle"));
        tvVcode.setText(LocaleController.getString("Code", org.welnovel.messenger.web.R.string.Code));

        verifyWayView = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.tvVerifyWay);
        verifyWayView.setTextColor(Theme.getColor("textBlackWithWitle"));

        phoneNumView = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.tv_phonenum);

        codeEditText = phoneCodeView.findViewById(org.welnovel.messenger.web.R.id.et_vcode);
        codeEditText.setHint(LocaleController.getString("ReceivedCode", org.welnovel.messenger.web.R.string.ReceivedCode));
        codeEditText.setTextColor(Theme.getColor("textBlackWithWitle"));
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = codeEditText.getText().toString();
                // Five or more characters submit on each change, so typing a fifth digit sends the
                // code and a sixth sends it again. Shorter non-empty input only enables Next.
                if (text.length() >= 5) {
                    verifyPhoneCode(text);
                }else if (text.length() == 0 ){
                    setNextEnabled(false);
                }else {
                    setNextEnabled(true);
                }
            }
        });
    }

    /**
     * Time left is computed from the last send. After 23,500 ms have passed, integer division
     * gives 23, so 37 seconds remain and the timer starts. After more than 60,000 ms the count is
     * reset to 60 and no timer runs.
     */
    private void updateCountdown() {
        long currentTime = getConnectionsManager().getCurrentTime() * 1000L;
        long lastSentTime = lastCodeSentTime;
        long finishedTime = currentTime - lastSentTime;
        if (finishedTime > 60 * 1000) {
            countdownSeconds = 60;
        } else {
            countdownSeconds = (int) (60 - finishedTime / 1000);
            startCountdown();
        }
    }

    /**
     * Replaces any running timer and swaps the send and resend controls for the countdown text.
     * Ticks run at once and then every 1000 ms, posting to the UI thread.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        sendCodeView.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
        codeHintView.setText(LocaleController.getString("ReceivedCode", org.welnovel.messenger.web.R.string.ReceivedCode));
        countdownTimer.schedule(new TimerTask() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                try {
                    // Any exception while posting to the activity is caught and printed, so the
                    // timer task returns normally.
                    getParentActivity().runOnUiThread(() -> {
                        // The post-decrement compares the old value. Starting from 60, the first
                        // tick shows 59S and the 60th shows 0S. The 61st finds 0, stops the timer,
                        // shows the resend button and changes the hint text.
                        if (countdownSeconds-- <= 0){
                            if (countdownTimer != null){
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            timerView.setVisibility(View.GONE);
                            resendButton.setVisibility(View.VISIBLE);
                            codeHintView.setText(LocaleController.getString("DidNotGetTheCode", org.welnovel.messenger.web.R.string.DidNotGetTheCode));
                        }else {
                            timerView.setText(String.format("%dS", countdownSeconds));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    private boolean isValidEmail(String text) {
        return !(text == null || text.length() < 3) && text.lastIndexOf('.') >= text.lastIndexOf('@') && text.lastIndexOf('@') >= 0;
    }

    @Override
    public void onResume() {
        // Type 1 fragments focus the shared input after 200 ms. The adjust-resize request is
        // paired with removeAdjustResize in onFragmentDestroy.
        super.onResume();
        if (fragmentType == 1) {
            AndroidUtilities.runOnUIThread(this::focusPasswordInput, 200);
        }
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
    }

    @Override
    public void onTransitionEnd(boolean isOpen, boolean backward) {
        // Once the opening transition of a type 1 fragment ends, the keyboard is shown for the
        // code field.
        if (isOpen) {
            if (fragmentType == 1) {
                AndroidUtilities.showKeyboard(codeEditText);
            }
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Colour keys reapplied when the theme changes. The two FLAG_CHECKTAG entries match the
        // tags that onBindViewHolder sets on the action cells.
        return new ThemeDescription[]{
            new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{TextSettingsCell.class}, null, null, null, "windowBackgroundWhite"),
            new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),
            new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
            new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),
            new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
            new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
            new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

            new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),

            new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"),

            //progress
            new ThemeDescription(progressView, ThemeDescription.FLAG_PROGRESSBAR, null, null, null, null, "progressCircle"),

            new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
            new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteRedText3"),

            new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{SectionTextCell.class}, null, null, null, "windowBackgroundGrayShadow"),
            new ThemeDescription(listView, 0, new Class[]{SectionTextCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText4"),

            new ThemeDescription(descriptionView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteGrayText6"),
            new ThemeDescription(emailInfoView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteGrayText6"),

            new ThemeDescription(skipButton, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteBlueText4"),

            new ThemeDescription(passwordInput, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteBlackText"),
            new ThemeDescription(passwordInput, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, "windowBackgroundWhiteHintText"),
            new ThemeDescription(passwordInput, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "windowBackgroundWhiteInputField"),
            new ThemeDescription(passwordInput, ThemeDescription.FLAG_BACKGROUNDFILTER | ThemeDescription.FLAG_DRAWABLESELECTEDSTATE, null, null, null, null, "windowBackgroundWhiteInputFieldActivated"),
        };
    }


}
