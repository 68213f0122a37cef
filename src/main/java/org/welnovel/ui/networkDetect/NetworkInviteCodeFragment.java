/*
 * Shows an invite-code entry screen with a help message whose Twitter and Github words open links
 * from the web URL config. The Done button and the keyboard's Done action both run
 * submitInviteCode. It rejects blank input and codes failing AndroidUtilities.isValidInviteCode,
 * then sets connecting and, when the connection state is 1, shows a progress dialog. While
 * resumed, the fragment observes didReceiveNewConnectionState. When the connection manager reports
 * state 3, it dismisses the dialog and, if a code was submitted, shows a success toast, closes
 * itself and posts wallpapersDidLoad.
 */
package org.welnovel.ui.networkDetect;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.moment.componets.spannable.ClickableSpanListener;
import org.welnovel.ui.moment.componets.spannable.LinkMovementHandler;

public class NetworkInviteCodeFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private EditText inviteCodeEdit;
    private Context parentContext;
    /**
     * Held so it can be dismissed when state 3 arrives; at most one is kept at a time.
     */
    private AlertDialog2 progressDialog;
    /**
     * Set by a valid submission and cleared by the first state-3 notification after it; it decides
     * whether that notification finishes the screen.
     */
    private boolean connecting;

    private void onDoneClick(View v) {
        submitInviteCode();
    }

    private void submitInviteCode() {
        String inviteCode = inviteCodeEdit.getText().toString();
        // isEmpty covers an empty field and the trim check catches whitespace-only input; both get
        // the same prompt alert.
        if (TextUtils.isEmpty(inviteCode) || inviteCode.trim().length() == 0) {
            AlertDialogHelper.showSimpleAlert(this, LocaleController.getString("InputInviteCode", R.string.InputInviteCode));
        } else {
            String inviteCodeChars = "INVITE_CODE_KEY_PLACEHOLDER";
            // Non-blank input that fails the validator gets a separate invalid-code alert and
            // leaves connecting untouched.
            if (!AndroidUtilities.isValidInviteCode(inviteCode, inviteCodeChars)) {
                AlertDialogHelper.showSimpleAlert(this, LocaleController.getString("InvalidInvitationCode", R.string.InvalidInvitationCode));
            } else {
                // Set even when no dialog is shown, so a later state-3 notification still finishes
                // this screen.
                connecting = true;
                FileLog.d("update ip activeCodeConnecting");
                // Any earlier dialog is dismissed before a new one is made, so repeated submits
                // never leave an unreferenced dialog open.
                if (getConnectionsManager().getConnectionState() == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new AlertDialog2(getParentActivity(), 1);
                    progressDialog.setMessage(LocaleController.getString("Connecting", R.string.Connecting));
                    progressDialog.show();
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the addObserver in onResume, so state changes are handled only while the
        // fragment is resumed; one arriving while paused is not seen here.
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveNewConnectionState);

    }

    @Override
    public void onResume() {
        super.onResume();
        actionBar.onResume();
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewConnectionState);
    }

    @Override
    public View createView(Context context) {
        parentContext = context;

        fragmentView = View.inflate(context, R.layout.activity_activation_code_layout, null);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Routes to the same submission as the keyboard's Done action.
        actionBar.addTextButton(LocaleController.getString("Done", R.string.Done), v -> onDoneClick(v));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only the item with id -1 is handled; it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setTitle(LocaleController.getString("NetInviteCodeTitle", R.string.NetInviteCodeTitle));
        inviteCodeEdit = fragmentView.findViewById(R.id.inviteCodeView);
        inviteCodeEdit.setTextColor(Theme.isCurrentThemeDark() ? 0xFFB2B2B2 : 0xFF000000);
        inviteCodeEdit.setHint(LocaleController.getString("InputInviteCode", R.string.InputInviteCode));
        inviteCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitInviteCode();
                }
                // Returning true for every action means the keyboard's default handling never
                // runs, even for actions other than Done.
                return true;
            }
        });
        TextView leaveMsgTv = fragmentView.findViewById(R.id.leaveMsgTv);
        String leaveMsg = LocaleController.getString("leavemessage", R.string.leavemessage);
        SpannableString spannableString = new SpannableString(leaveMsg);
        // The localized text must contain the literal words Twitter and Github. The span ranges
        // come from indexOf, which would give -1 for a missing word.
        int twItemIndex = leaveMsg.indexOf("Twitter");
        ClickableSpanListener twitterClick = new ClickableSpanListener(Theme.isCurrentThemeDark() ? 0xFF33A8E6 : 0xFF007EE5) {
            @Override
            public void onClick(View widget) {
                // With no web URL config loaded, the link click does nothing.
                if (SharedPreferencesUtilities.Companion.getWebUrlConfig() != null) {
                    BrowserUtils.openUrl(getParentActivity(), SharedPreferencesUtilities.Companion.getWebUrlConfig().getActivationCodeUrlTwitter());
                }
            }
        };
        spannableString.setSpan(twitterClick, twItemIndex, twItemIndex + "Twitter".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        leaveMsgTv.setText(spannableString);
        int ghItemIndex = leaveMsg.indexOf("Github");
        ClickableSpanListener githubClick = new ClickableSpanListener(Theme.isCurrentThemeDark() ? 0xFF33A8E6 : 0xFF007EE5) {
            @Override
            public void onClick(View widget) {
                if (SharedPreferencesUtilities.Companion.getWebUrlConfig() != null) {

                    BrowserUtils.openUrl(getParentActivity(), SharedPreferencesUtilities.Companion.getWebUrlConfig().getActivationCodeUrlGithub());
                }
            }
        };
        spannableString.setSpan(githubClick, ghItemIndex, ghItemIndex + "Github".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Set again after the second span is added, so the view shows the string with both links.
        leaveMsgTv.setText(spannableString);
        leaveMsgTv.setMovementMethod(new LinkMovementHandler(Theme.isCurrentThemeDark() ? 0xffffffff : 0xFF007EE5));
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didReceiveNewConnectionState) {
            // The state is read from the connection manager, not from args.
            FileLog.d("update ip state " + getConnectionsManager().getConnectionState() + " progressDialog null = " + (progressDialog == null));
            if (getConnectionsManager().getConnectionState() == 3) {
                FileLog.d("update ip ConnectionStateConnected");
                // The dialog goes on any state-3 notification, but the toast and finish only
                // follow a submission recorded in connecting.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (connecting) {
                    connecting = false;
                    Toast.makeText(getParentActivity(), LocaleController.getString("networkConnectSuccessful", R.string.networkConnectSuccessful), Toast.LENGTH_LONG).show();
                    finishFragment();
                    // wallpapersDidLoad is posted to run later on the app handler rather than sent
                    // inline right after finishFragment.
                    ApplicationLoader.appHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getNotificationCenter().postNotificationName(NotificationCenter.wallpapersDidLoad);
                        }
                    });
                }
            }
        }
    }
}
