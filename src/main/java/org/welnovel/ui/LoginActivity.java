/*
 * Runs sign-in and sign-up as a set of pages held in one container, with one page visible at a
 * time and setPage switching between them by index. The page array built in createView must follow
 * the PAGE_ constants' order, because every jump indexes it by those numbers. The pages share
 * state through fields: phone holds the number or account being worked on, resettingPassword turns
 * the code page from checking a code into starting a password reset, and authorization records the
 * sign-in that finishLogin needs. Answers to phone-code requests arrive as sendCodeResult
 * notifications and may open a captcha fragment over the screen, whose outcomes return through
 * captchaListener. Every successful path ends in onAuthSuccess, which stores the user in this
 * account slot and shows the welcome page.
 */
package org.welnovel.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kotlin.Unit;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.BaseLoginView;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.LoginMethodView;
import org.welnovel.ui.myviews.LoginWelcomeView;
import org.welnovel.ui.myviews.RetrievePasswordView;
import org.welnovel.ui.myviews.SetPasswordView;
import org.welnovel.ui.myviews.SmsVerifyView;
import org.welnovel.ui.registeverify.RegisterVerifyFragment;
import org.welnovel.ui.registeverify.RegisterVerifyManager;
import org.welnovel.ui.verification.PhoneVerifyHelper;

/**
 * The login screen: one page at a time out of the login pages, starting with the choice of login
 * method. A phone number gets a code (or, for this device's own number, a code to text upstream);
 * the code leads to the account's password, or to setting one for a new account; an account name
 * and password sign in directly; a forgotten password is reset by a code sent to the phone or
 * e-mail address. A captcha the server asks for opens over this screen. Back goes to the first
 * page, or closes a page's expanded part first.
 */
public class LoginActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Page numbers, each the position of its view in the views array built in createView; the
     * constants and the array must stay in step.
     */
    private static final int PAGE_METHOD = 0;
    private static final int PAGE_PHONE = 1;
    private static final int PAGE_CODE = 2;
    private static final int PAGE_PASSWORD = 3;
    private static final int PAGE_SET_PASSWORD = 4;
    private static final int PAGE_RETRIEVE = 5;
    private static final int PAGE_WELCOME = 6;
    private static final int PAGE_SMS = 7;

    /** Login types of a password sign-in (the account is a phone number, a username or an e-mail). */
    private static final int LOGIN_TYPE_PHONE = 1;
    private static final int LOGIN_TYPE_USERNAME = 2;
    private static final int LOGIN_TYPE_EMAIL = 3;
    /** The captcha screens' login type while a code is asked for a phone number. */
    private static final int LOGIN_TYPE_PHONE_CODE = -1;

    /**
     * Set at construction and never changed. In createView it decides whether the method page is
     * told about multiple accounts, and in finishLogin whether the activity switches to this slot
     * or rebuilds its stack.
     */
    private final boolean newAccount;
    private FrameLayout pagesContainer;
    private BaseLoginView[] views;
    /**
     * Starts at 0 (PAGE_METHOD), so the choice of method shows first.
     */
    private int currentViewNum;
    /**
     * Shared by the pages. It holds the "+digits" number from PhoneView, or the account entered on
     * the retrieve page. It is used as the account for the set-password page, for captcha code
     * requests and for the password page prefill.
     */
    private String phone = "";
    /**
     * Set only after a successful retrieve, and cleared when mobile login or create is picked.
     * While it is set, CodeView sends the code on to the set-password page instead of checking it
     * with the server.
     */
    private boolean resettingPassword;
    /**
     * Non-null once onAuthSuccess has run; finishLogin does nothing without it.
     */
    private TLRPC.AuthResult authorization;
    /**
     * The captcha fragment now on the stack, or null. While it is set, sendCodeResult answers are
     * handled on any page, and a second captcha is not opened.
     */
    private BaseFragment captchaFragment;
    private final RegisterVerifyManager.EmptyRegisterCallback captchaListener = new RegisterVerifyManager.EmptyRegisterCallback() {
        @Override
        public void onCodeSendRequested(TlTypes.SentCodeWithCaptcha sendcode) {
            // A new challenge from inside the captcha flow takes the same path as a sendCodeResult
            // answer.
            onCodeSendResult(sendcode);
        }

        @Override
        public void onAuthorizationReceived(TLRPC.AuthResult authorization) {
            closeCaptcha();
            onAuthSuccess(authorization, false);
        }

        @Override
        public void onAuthorizationError(TLRPC.AuthResult authorization) {
            onAuthorizationReceived(authorization);
        }

        @Override
        public void onCaptchaError(TLRPC.TL_error error) {
            // Captcha errors are shown over the login screen, and the captcha stays open.
            AlertDialogHelper.processError(currentAccount, error, LoginActivity.this, null);
        }

        @Override
        public void onCaptchaAnswered(String answer, String token) {
            // Asks again for the phone code with the captcha's token and answer. The reply comes
            // back as sendCodeResult, which is handled even away from the phone page because
            // captchaFragment is set.
            RegisterVerifyManager.getInstance().requestPhoneCode(currentAccount, phone, token, answer);
        }
    };

    public LoginActivity() {
        // The default screen uses the currently selected account slot and is not a new account.
        this(UserConfig.selectedAccount, false);
    }

    /** The login screen of an account slot; newAccount when the slot is added beside signed-in ones. */
    public LoginActivity(int account, boolean newAccount) {
        this.newAccount = newAccount;
        // Later config, notification and connection calls use currentAccount, which is set here.
        setCurrentAccount(account);
    }

    @Override
    public boolean onFragmentCreate() {
        // Answers to phone-code requests reach this screen only through this notification, so it
        // is registered before any page can ask for a code.
        getNotificationCenter().addObserver(this, NotificationCenter.sendCodeResult);
        getNotificationCenter().addObserver(this, NotificationCenter.showTips);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.sendCodeResult);
        getNotificationCenter().removeObserver(this, NotificationCenter.showTips);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // The action bar is not added, so the pages fill the whole screen.
        actionBar.setAddToContainer(false);
        pagesContainer = new FrameLayout(context);
        pagesContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        fragmentView = pagesContainer;
        // True when a slot is being added, or when any account is already signed in.
        boolean multipleAccounts = newAccount || !UserConfig.getActivatedAccounts().isEmpty();
        SetPasswordView setPasswordView = new SetPasswordView(currentAccount, context, this);
        setPasswordView.setListener(new SetPasswordView.PasswordListener() {
            @Override
            public void onNextEnabledChanged(boolean nextButtonVisible, TextView visibleView) {
                setNextEnabled(nextButtonVisible, visibleView);
            }

            @Override
            public void onRegistered(TLRPC.AuthResult registeredUser) {
                onAuthSuccess(registeredUser, true);
            }

            @Override
            public void onPasswordReset() {
                Bundle params = new Bundle();
                // After a password reset from the set-password page, the retrieve page opens with
                // type 3. The other types are 1 for an account containing "@" and 2 otherwise.
                params.putInt("retrieve_type", 3);
                setPage(PAGE_RETRIEVE, false, params);
            }
        });
        RetrievePasswordView retrievePasswordView = new RetrievePasswordView(currentAccount, context, this);
        retrievePasswordView.setListener(new RetrievePasswordView.Listener() {
            @Override
            public void setNextEnabled(boolean enabled, TextView button) {
                LoginActivity.this.setNextEnabled(enabled, button);
            }

            @Override
            public void onAccountEntered(String account) {
                phone = account;
            }

            @Override
            public void onRetrieveTypeChanged(int retrieveType) {
                Bundle params = new Bundle();
                // Switches between the two retrieve types: 1 becomes 2, and any other value
                // becomes 1.
                params.putInt("retrieve_type", retrieveType == 1 ? 2 : 1);
                setPage(PAGE_RETRIEVE, false, params);
            }

            @Override
            public void onRetrieveResult(String entered, Object result, int retrieveType) {
                if (result instanceof TlTypes.EmptyVariant) {
                    // Type 2 is the non-e-mail case and gets the same "+" prefix PhoneView uses.
                    // For example, 12345 becomes +12345, while an e-mail address is kept as
                    // entered.
                    phone = retrieveType == 2 ? "+" + entered : entered;
                    // Sets reset mode before showing the code page, so that page's Next leads to
                    // setting a new password.
                    resettingPassword = true;
                    showCodePage((TlTypes.EmptyVariant) result);
                }
            }

            @Override
            public void onGoOn() {
                showPasswordPage(phone);
            }
        });
        SmsVerifyView smsVerifyView = new SmsVerifyView(currentAccount, context);
        smsVerifyView.setListener(new SmsVerifyView.VerifyCallback() {
            @Override
            public void onAuthSuccess(TLRPC.TL_auth_authorization result) {
                LoginActivity.this.onAuthSuccess(result, false);
            }

            @Override
            public void onAuthError(TLRPC.TL_error error, Bundle params) {
                // The SMS page's params carry phoneHash and code, so its errors are sorted the
                // same way as the code page's.
                onCodeError(error, params.getString("phoneHash"), params.getString("code"));
            }
        });
        // The order must match the PAGE_ constants, from 0 (method) to 7 (SMS).
        views = new BaseLoginView[]{
                new LoginMethodView(currentAccount, context, multipleAccounts, this::onLoginMethodAction),
                new PhoneView(context),
                new CodeView(context),
                new PasswordView(context),
                setPasswordView,
                retrievePasswordView,
                new LoginWelcomeView(context, args -> finishLogin()),
                smsVerifyView
        };
        // Every page is added full size and only the current one is visible, so switching pages
        // only changes visibility.
        for (int a = 0; a < views.length; a++) {
            views[a].setVisibility(a == currentViewNum ? View.VISIBLE : View.GONE);
            pagesContainer.addView(views[a], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }
        // The first page gets the onShow call that setPage would otherwise make.
        views[currentViewNum].onShow();
        return fragmentView;
    }

    /** The login method page reports the chosen method; ACTION_NONE only tells that its panel moved. */
    private void onLoginMethodAction(Object... args) {
        // args[0] is the action code; actions not named below, ACTION_NONE among them, change
        // nothing.
        int action = (Integer) args[0];
        if (action == LoginMethodView.ACTION_MOBILE_LOGIN || action == LoginMethodView.ACTION_CREATE) {
            resettingPassword = false;
            // Mobile login and account creation both start on the phone page; whether the number
            // is new is decided later, when its code is checked.
            setPage(PAGE_PHONE, false, null);
        } else if (action == LoginMethodView.ACTION_USERNAME_LOGIN) {
            // A username sign-in opens the password page with an empty account field.
            showPasswordPage("");
        }
    }

    /** Shows the page, hiding the current one; back is true when returning to an earlier page. */
    public void setPage(int page, boolean back) {
        setPage(page, back, null);
    }

    private void setPage(int page, boolean back, Bundle params) {
        // Calls made before createView has built the pages are dropped.
        if (views == null) {
            return;
        }
        // Params are applied before the page shows, even when it is already the current page, so
        // that its onShow sees them.
        if (params != null) {
            views[page].setParams(params, false);
        }
        // Showing the current page again only reruns onShow; nothing is hidden and the keyboard
        // stays.
        if (page == currentViewNum) {
            views[page].onShow();
            return;
        }
        // The keyboard is closed from the outgoing page's focused field before that page is
        // hidden.
        AndroidUtilities.hideKeyboard(views[currentViewNum].findFocus());
        views[currentViewNum].setVisibility(View.GONE);
        currentViewNum = page;
        views[page].setVisibility(View.VISIBLE);
        views[page].onShow();
    }

    /** The guid the login pages' requests are bound to. */
    public int getGuid() {
        return classGuid;
    }

    /** The statistics page of the login screen: the page on show. */
    public PageInfo getPageInfo() {
        // A snapshot of the page showing now; it does not follow later page changes.
        return new PageInfo(currentViewNum);
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    /** A question with two buttons over the login screen. */
    public void showAlertDialog(String message, String positive, android.content.DialogInterface.OnClickListener onPositive,
                                String negative, android.content.DialogInterface.OnClickListener onNegative) {
        // Without an activity there is nowhere to show a dialog, so the call does nothing.
        if (getParentActivity() == null) {
            return;
        }
        org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder builder = new org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(message);
        builder.setPositiveButton(positive, onPositive);
        builder.setNegativeButton(negative, onNegative);
        showDialog(builder.create());
    }

    /**
     * A disabled button stays visible at half opacity.
     */
    private static void setNextEnabled(boolean enabled, TextView button) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * The account is prefilled and the password is cleared on every visit, so a previous attempt's
     * password never remains.
     */
    private void showPasswordPage(String account) {
        ((PasswordView) views[PAGE_PASSWORD]).accountField.setText(account);
        ((PasswordView) views[PAGE_PASSWORD]).passwordField.setText("");
        setPage(PAGE_PASSWORD, false, null);
    }

    /** The code page for the code sent (and whether the number has an account already). */
    private void showCodePage(TlTypes.EmptyVariant sentCode) {
        ((CodeView) views[PAGE_CODE]).sentCode = sentCode;
        // sentCode is stored before the page shows, because the code page reads its hash and
        // registered flag when Next is pressed.
        setPage(PAGE_CODE, false, null);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Answers are handled only while the phone page shows or a captcha is open; an answer
        // arriving on any other page is dropped.
        if (id == NotificationCenter.sendCodeResult && views != null && (currentViewNum == PAGE_PHONE || captchaFragment != null)) {
            onCodeSendResult(args[0]);
        } else if (id == NotificationCenter.showTips) {
            // a page's tip (args: a toast kind, the text), shown as the screen shows its errors
            AlertDialogHelper.showSimpleAlert(this, String.valueOf(args[1]));
        }
    }

    /** What the server answered to a code asked for the phone number: the code sent, a captcha, or an error. */
    private void onCodeSendResult(Object result) {
        // A plain sent code closes any open captcha and moves to the code page.
        if (result instanceof TlTypes.EmptyVariant) {
            closeCaptcha();
            showCodePage((TlTypes.EmptyVariant) result);
        } else if (result instanceof TlTypes.SentCodeWithCaptcha) {
            TlTypes.SentCodeWithCaptcha challenge = (TlTypes.SentCodeWithCaptcha) result;
            // Type three opens no captcha screen: its data fills the SMS page instead, and
            // captcha_token becomes that page's phoneHash.
            if (challenge.captcha_type == TlTypes.SentCodeWithCaptcha.CAPTCHA_TYPE_THREE) {
                closeCaptcha();
                // The challenge data must be JSON that holds push_number, code and timeout.
                JsonObject data = JsonParser.parseString(challenge.captcha_para.data).getAsJsonObject();
                Bundle params = new Bundle();
                params.putString("phoneFormated", phone);
                params.putString("push_number", data.get("push_number").getAsString());
                params.putString("code", data.get("code").getAsString());
                params.putString("phoneHash", challenge.captcha_token);
                params.putInt("timeout", data.get("timeout").getAsInt());
                setPage(PAGE_SMS, false, params);
            } else if (captchaFragment == null) {
                showCaptcha(challenge, LOGIN_TYPE_PHONE_CODE, phone, null);
            }
        } else if (result instanceof TLRPC.TL_error) {
            AlertDialogHelper.processError(currentAccount, (TLRPC.TL_error) result, this, null);
        }
    }

    /** Opens the captcha screen of the challenge's type (1 slider, 2 image) over the login screen. */
    private void showCaptcha(TlTypes.SentCodeWithCaptcha challenge, int loginType, String account, String password) {
        Bundle args = new Bundle();
        args.putString("captcha_token", challenge.captcha_token);
        args.putInt("captcha_type", challenge.captcha_type);
        args.putInt("login_type", loginType);
        // Phone-code captchas pass a null password; password sign-ins pass the typed password so
        // the captcha flow can retry the sign-in.
        args.putString("login_pwd", password);
        args.putString("account", account);
        args.putString("data", challenge.captcha_para.data);
        // Only type one gets the slider screen; every other type gets the image screen.
        if (challenge.captcha_type == TlTypes.SentCodeWithCaptcha.CAPTCHA_TYPE_ONE) {
            RegisterVerifyFragment fragment = new RegisterVerifyFragment(args);
            fragment.setListener(captchaListener);
            captchaFragment = fragment;
        } else {
            ImageVerifyActivity fragment = new ImageVerifyActivity(args);
            fragment.setListener(captchaListener);
            captchaFragment = fragment;
        }
        presentFragment(captchaFragment);
    }

    private void closeCaptcha() {
        if (captchaFragment != null) {
            // The field is cleared as well, so a later challenge can open a new captcha.
            captchaFragment.removeSelfFromStack();
            captchaFragment = null;
        }
    }

    /**
     * A good code: an account of the number asks for its password; a new number goes on to set its
     * password (the sign-up, which the code makes).
     */
    private void onCodeChecked(boolean registered, String phoneCodeHash, String code) {
        // A number that already has an account goes on to its password, with the number prefilled.
        if (registered) {
            showPasswordPage(phone);
            return;
        }
        Bundle params = new Bundle();
        // For a new number, the phone is given as both account and email, and the code as
        // emailCode, together with its hash.
        params.putString("account", phone);
        params.putString("email", phone);
        params.putString("phoneHash", phoneCodeHash);
        params.putString("emailCode", code);
        setPage(PAGE_SET_PASSWORD, false, params);
    }

    /** A code that did not sign the user in: the number is new, or has a password; others are shown. */
    private void onCodeError(TLRPC.TL_error error, String phoneCodeHash, String code) {
        // These two errors mean the code was accepted. SESSION_PASSWORD_NEEDED sends the user to
        // the password page, and PHONE_NUMBER_UNOCCUPIED sends them to set a password.
        if ("PHONE_NUMBER_UNOCCUPIED".equals(error.text) || "SESSION_PASSWORD_NEEDED".equals(error.text)) {
            onCodeChecked("SESSION_PASSWORD_NEEDED".equals(error.text), phoneCodeHash, code);
        } else {
            // Any other error, such as a wrong code, is shown and the page stays.
            AlertDialogHelper.processError(currentAccount, error, this, null);
        }
    }

    /** Signed in (or up): the slot holds the account from now on; the welcome page follows. */
    private void onAuthSuccess(TLRPC.AuthResult result, boolean isRegister) {
        // Stored first, so that the welcome page's continue can reach finishLogin.
        authorization = result;
        UserConfig userConfig = getUserConfig();
        // The user is saved in this slot's config, put into the messages controller, and set as
        // the connection's user.
        userConfig.setCurrentUser(result.user);
        userConfig.saveConfig(true);
        getMessagesController().putUser(result.user, false);
        getConnectionsManager().setUserId(result.user.id);
        Bundle params = new Bundle();
        params.putBoolean("isRegister", isRegister);
        // The result also travels to the welcome page inside its params.
        params.putSerializable("authorization", result);
        setPage(PAGE_WELCOME, false, params);
    }

    /** Leaves the login screen: the launch activity shows the account's first screen. */
    private void finishLogin() {
        // The welcome page's callback does nothing unless a sign-in has happened.
        if (authorization == null) {
            return;
        }
        // The notification is posted even when the parent activity is not a LaunchActivity.
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.loginFinished);
        if (!(getParentActivity() instanceof LaunchActivity)) {
            return;
        }
        LaunchActivity launchActivity = (LaunchActivity) getParentActivity();
        // A new slot switches accounts, which rebuilds the stack for it. Otherwise the stack is
        // emptied and handleIntent, finding no screen, shows the first screen, which is now the
        // main screen because the slot is activated.
        if (newAccount) {
            launchActivity.switchToAccount(currentAccount);
        } else {
            getParentLayout().removeAllFragments();
            launchActivity.handleIntent(launchActivity.getIntent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (views != null) {
            // Only the page on show gets the chance to resume its code entry.
            views[currentViewNum].showCodeEntryOnResume();
        }
    }

    @Override
    public boolean onBackPressed() {
        BaseLoginView view = views != null ? views[currentViewNum] : null;
        // An expanded panel on the method page closes first, and the screen stays open.
        if (view instanceof LoginMethodView && ((LoginMethodView) view).getExpanded()) {
            ((LoginMethodView) view).collapse();
            return false;
        }
        // On any later page, that page's own onBackPressed decides whether to return to the method
        // page; the screen itself stays open. Only on the method page does true let the fragment
        // close.
        if (currentViewNum != 0) {
            if (view.onBackPressed()) {
                setPage(0, true);
            }
            return false;
        }
        return true;
    }

    /** The login page on show, as the statistics name it. */
    public static class PageInfo {
        /**
         * A PAGE_ constant.
         */
        private final int pageId;

        PageInfo(int pageId) {
            this.pageId = pageId;
        }

        public int getPageId() {
            return pageId;
        }
    }

    /** A page's title, an input field or two, and a next button. */
    private abstract class InputPage extends BaseLoginView {

        final LinearLayout layout;
        final TextView nextButton;

        InputPage(Context context, String title) {
            super(context);
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Fields and the button stack vertically below the title, 80dp from the top.
            addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 24, 80, 24, 0));
            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            titleView.setTextColor(Theme.getColor(Theme.key_textPrimary));
            titleView.setText(title);
            layout.addView(titleView);
            nextButton = new TextView(context);
            nextButton.setGravity(Gravity.CENTER);
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            nextButton.setTextColor(Theme.getColor(Theme.key_loginButtonText));
            nextButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(22), Theme.getColor(Theme.key_loginButtonBackground)));
            nextButton.setText(LocaleController.getString("Next", R.string.Next));
            // A tap runs the subclass's onNextPressed.
            nextButton.setOnClickListener(v -> onNextPressed());
        }

        /**
         * Fields are added below the title in call order, so a page adds its fields first and then
         * calls addNextButton to put the button beneath them.
         */
        EditTextBoldCursor addField(int id, String hint, int inputType) {
            EditTextBoldCursor field = new EditTextBoldCursor(getContext());
            field.setId(id);
            field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            field.setTextColor(Theme.getColor(Theme.key_textPrimary));
            field.setHintText(hint);
            field.setInputType(inputType);
            field.setSingleLine(true);
            layout.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 16, 0, 0));
            return field;
        }

        /**
         * Kept out of the constructor so that the button comes after the subclass's fields.
         */
        void addNextButton() {
            layout.addView(nextButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 0, 24, 0, 0));
        }
    }

    /** The phone number a code is sent to, for signing in or up. */
    private class PhoneView extends InputPage {

        final EditTextBoldCursor phoneField;

        PhoneView(Context context) {
            super(context, LocaleController.getString("MobileNumberLogin", R.string.MobileNumberLogin));
            phoneField = addField(R.id.loginPhoneField, LocaleController.getString("PhoneNum", R.string.PhoneNum), InputType.TYPE_CLASS_PHONE);
            addNextButton();
        }

        @Override
        public void onNextPressed() {
            // Everything but digits is dropped. For example, "(12) 345-67" becomes "1234567",
            // which passes the 5-digit minimum and is sent as "+1234567".
            String digits = phoneField.getText().toString().replaceAll("[^0-9]", "");
            if (digits.length() < 5) {
                AlertDialogHelper.showSimpleAlert(LoginActivity.this, LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
                return;
            }
            phone = "+" + digits;
            AndroidUtilities.hideKeyboard(phoneField);
            // The answer does not return here; it arrives as a sendCodeResult notification.
            PhoneVerifyHelper.Companion.getInstance().sendCode(currentAccount, getParentActivity(), phone);
        }
    }

    /** The code sent to the phone number: it leads to the password, or lets it be set or reset. */
    private class CodeView extends InputPage {

        final EditTextBoldCursor codeField;
        TlTypes.EmptyVariant sentCode;

        CodeView(Context context) {
            super(context, LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode));
            codeField = addField(R.id.loginCodeField, LocaleController.getString("Code", R.string.Code), InputType.TYPE_CLASS_NUMBER);
            addNextButton();
        }

        @Override
        public void onShow() {
            // The field is cleared each time the page shows, so an old code is never sent again.
            codeField.setText("");
        }

        @Override
        public void onNextPressed() {
            String code = codeField.getText().toString().trim();
            // An empty code is ignored without a message.
            if (code.isEmpty()) {
                return;
            }
            AndroidUtilities.hideKeyboard(codeField);
            // In reset mode the code is not checked here; it goes to the set-password page
            // together with its hash and resetPwd.
            if (resettingPassword) {
                Bundle params = new Bundle();
                params.putBoolean("resetPwd", true);
                params.putString("account", phone);
                params.putString("phoneHash", sentCode.phone_code_hash);
                params.putString("code", code);
                setPage(PAGE_SET_PASSWORD, false, params);
                return;
            }
            ApiTypes.PhoneCodeRequest req = new ApiTypes.PhoneCodeRequest();
            req.phoneNumber = phone;
            req.code = code;
            req.codeHash = sentCode.phone_code_hash;
            // The sent code is captured now, so the answer is matched with the hash and registered
            // flag it was sent with, even if sentCode is replaced meanwhile.
            TlTypes.EmptyVariant checked = sentCode;
            int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    // With no error, whether the number already has an account comes from the
                    // earlier sent-code answer, not from this response.
                    onCodeChecked(checked.phone_registered, checked.phone_code_hash, code);
                } else {
                    onCodeError(error, checked.phone_code_hash, code);
                }
            }), 10);
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        }
    }

    /** An account (phone number, username or e-mail) and its password; the way to reset a forgotten one. */
    private class PasswordView extends InputPage {

        final EditTextBoldCursor accountField;
        final EditTextBoldCursor passwordField;

        PasswordView(Context context) {
            super(context, LocaleController.getString("Login", R.string.Login));
            accountField = addField(R.id.loginAccountField, LocaleController.getString("useAccount", R.string.useAccount), InputType.TYPE_CLASS_TEXT);
            passwordField = addField(R.id.loginPasswordField, LocaleController.getString("YourPassword", R.string.YourPassword), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            addNextButton();
            TextView forgotView = new TextView(context);
            forgotView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            forgotView.setTextColor(Theme.getColor(Theme.key_accent));
            forgotView.setText(LocaleController.getString("ForgotPassword", R.string.ForgotPassword));
            forgotView.setOnClickListener(v -> {
                Bundle params = new Bundle();
                // An account containing "@" resets by e-mail (type 1); any other account resets by
                // phone (type 2).
                params.putInt("retrieve_type", accountField.getText().toString().contains("@") ? 1 : 2);
                setPage(PAGE_RETRIEVE, false, params);
            });
            layout.addView(forgotView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 0));
        }

        @Override
        public void onNextPressed() {
            String account = accountField.getText().toString().trim();
            String password = passwordField.getText().toString();
            if (account.isEmpty() || TextUtils.isEmpty(password)) {
                return;
            }
            AndroidUtilities.hideKeyboard(passwordField);
            int loginType;
            // "@" is checked first. Otherwise, if only digits remain after removing "+" and
            // whitespace, the account is a phone number: "+86 123" becomes "86123". Anything else,
            // such as "reader_7", is a username.
            if (account.contains("@")) {
                loginType = LOGIN_TYPE_EMAIL;
            } else if (account.replaceAll("[+\\s]", "").matches("[0-9]+")) {
                loginType = LOGIN_TYPE_PHONE;
                account = account.replaceAll("[+\\s]", "");
            } else {
                loginType = LOGIN_TYPE_USERNAME;
            }
            // An effectively final copy for the callback, because account may have been reassigned
            // above.
            String loginAccount = account;
            getConnectionsManager().sendLogin(account, loginType, password, null, null, res -> {
                if (res[0] instanceof TLRPC.AuthResult) {
                    onAuthSuccess((TLRPC.AuthResult) res[0], false);
                } else if (res[0] instanceof TlTypes.SentCodeWithCaptcha) {
                    // The captcha receives the login type, account and password, and its outcome
                    // returns through captchaListener.
                    showCaptcha((TlTypes.SentCodeWithCaptcha) res[0], loginType, loginAccount, password);
                } else if (res[0] instanceof TLRPC.TL_error) {
                    AlertDialogHelper.processError(currentAccount, (TLRPC.TL_error) res[0], LoginActivity.this, null);
                }
                // The callback is a Kotlin function, so it must return Unit.
                return Unit.INSTANCE;
            });
        }
    }
}
