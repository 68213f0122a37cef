/*
 * Drives the login, sign-up, password reset, captcha and account-switch screens end to end under
 * Robolectric, against a StandInServer started for each test on a new state file. start() points
 * ConnectionsManager at that server's port through a system property and drops the connections of
 * accounts 0 to 2. stop() clears those accounts and closes the server, so each test begins logged
 * out on account 0. Tests find views by text or id with AppStart.find, tap and type into the
 * visible fields, and read codes, captchas and sessions straight from the server's Store under its
 * lock. Every wait goes through waitFor, which polls while letting the app run.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;
import stubs.server.Store;

/** The login screens against a running stand-in server, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Number used by most tests; the server side is checked against its Store.digits form.
     */
    private static final String PHONE = "+15550100";
    private static final String CODE_PAGE = "Verification code";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 is passed to start and the real port is read back with getPort for the client;
        // the state file is new for each test, in the rule's temporary folder.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        // a connection a page left open to the last test's server (closed now) is dropped first
        for (int a = 0; a <= 2; a++) {
            ConnectionsManager.getInstance(a).cleanup();
        }
    }

    @After
    public void stop() throws Exception {
        // the accounts these tests use (the connections stay, shared with other tests)
        for (int a = 0; a <= 2; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
            ConnectionsManager.getInstance(a).cleanup();
        }
        // Puts back the selected account, which addedAccountIsSwitchedToAndBack moves to 1, so the
        // next test's screens use account 0.
        UserConfig.selectedAccount = 0;
        server.close();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls the condition for up to 60 seconds, settling the app for 100 ms between checks;
        // the final assert makes a timeout fail the test instead of returning quietly. A condition
        // that is true on the first check returns with no settling.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View shown(String what) {
        // Waits until a view matching the text or id is found, then looks it up again to return
        // it.
        waitFor(() -> AppStart.find(root(), what) != null);
        return AppStart.find(root(), what);
    }

    private void tap(String what) {
        shown(what).performClick();
        // the page a tap opens slides in: let that run its course however slow the machine is
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        AppStart.settle(100);
    }

    /** Types into the n-th text field on show. */
    private void type(int n, String text) {
        // The index counts only fields that are shown, in depth-first order, so 0 and 1 are the
        // first and second visible boxes on the current page; an index past the list throws.
        ArrayList<EditText> fields = new ArrayList<>();
        collectFields(root(), fields);
        fields.get(n).setText(text);
    }

    private static void collectFields(View v, ArrayList<EditText> fields) {
        // A hidden view and all its children are skipped, which keeps the fields of pages behind
        // the current one out of the count.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof EditText) {
            fields.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectFields(((ViewGroup) v).getChildAt(i), fields);
            }
        }
    }

    /** The code the stand-in's SMS gateway delivered to the phone. */
    private String issuedCode(String phone) {
        // Reads the store under its lock and compares by Store.digits, so a number typed with its
        // plus sign matches the stored target; the first match is returned, or null when no code
        // was issued.
        synchronized (server.store()) {
            for (Store.Code code : server.store().codes.values()) {
                if (code.target.equals(Store.digits(phone))) {
                    return code.code;
                }
            }
        }
        return null;
    }

    private boolean alertShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only if the latest dialog is still showing and contains the text, so an alert
        // dismissed in an earlier step does not count.
        return dialog != null && dialog.isShowing() && AppStart.find(dialog.getWindow().getDecorView(), text) != null;
    }

    private void openLogin() {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With no current user on account 0, the first screen is the login page; each UI test
        // starts here.
        assertTrue(LaunchActivity.getActiveInstance() instanceof LoginActivity);
    }


    private void askCode(String phone) {
        // Opens the phone-number page, enters the number in its one field and asks for a code,
        // returning once the code page is shown.
        tap("@id/mobileLoginButton");
        type(0, phone);
        tap("Next");
        shown(CODE_PAGE);
    }

    /** An account made through the app's own requests: a code to the phone, then sign-up with a password. */
    private void signUpByRequests(String phone, String password) throws Exception {
        // Uses account 2's connection, so account 0, which the screens use, stays logged out.
        CompletableFuture<Object> sent = new CompletableFuture<>();
        TlTypes.SendCodeRequest req = new TlTypes.SendCodeRequest();
        req.phone_number = phone;
        ConnectionsManager.getInstance(2).sendRequest(req, (response, error) -> sent.complete(response), 10);
        // The reply is cast to read phone_code_hash, which the sign-up needs together with the
        // code the server issued.
        TlTypes.EmptyVariant sentCode = (TlTypes.EmptyVariant) sent.get(60, TimeUnit.SECONDS);
        CompletableFuture<Object> signedUp = new CompletableFuture<>();
        MessagesController.getInstance(2).signUp(phone, sentCode.phone_code_hash, issuedCode(phone), "Ann", "", password, args -> signedUp.complete(args[0]));
        // The callback's first argument is the result; the assert below requires an AuthResult, so
        // a refused sign-up fails here.
        waitFor(signedUp::isDone);
        assertTrue(signedUp.get() instanceof TLRPC.AuthResult);
        // Drops account 2's connection once the account exists, so it does not stay open into the
        // part of the test that uses the screens.
        ConnectionsManager.getInstance(2).cleanup();
    }

    /** The phone number gets a code, the code and a new password make the account. */
    @Test
    public void signsUpWithPhoneCodeAndPassword() {
        openLogin();
        askCode(PHONE);
        type(0, issuedCode(PHONE));
        tap("Next");
        shown("@id/etConfirm");
        type(0, "secret123");
        type(1, "secret123");
        tap("@id/tvNext");
        shown("@id/btnStart");
        // If tvUserName is not a TextView, the expected text is compared with null and the test
        // fails.
        assertEquals("Hi,", AppStart.find(root(), "@id/tvUserName") instanceof android.widget.TextView
                ? ((android.widget.TextView) AppStart.find(root(), "@id/tvUserName")).getText().toString() : null);
        UserConfig userConfig = UserConfig.getInstance(0);
        assertTrue(userConfig.isClientActivated());
        // The stored phone is the digits form of the number typed.
        assertEquals(Store.digits(PHONE), userConfig.getCurrentUser().phone);
        assertNotNull(server.store().userByPhone(PHONE));

        tap("@id/btnStart");
        // Start leaves the login flow, so the top screen is no longer a LoginActivity.
        assertFalse(LaunchActivity.getActiveInstance() instanceof LoginActivity);
    }

    /** A refused password (the two differ) shows the page's tip, and no account is made. */
    @Test
    public void mismatchedPasswordShowsItsTip() {
        openLogin();
        askCode(PHONE);
        type(0, issuedCode(PHONE));
        tap("Next");
        shown("@id/etConfirm");
        type(0, "secret123");
        // The two fields differ only in their last digits, which is what the page has to reject.
        type(1, "secret999");
        tap("@id/tvNext");
        waitFor(() -> alertShows("The passwords do not match"));
        assertFalse(UserConfig.getInstance(0).isClientActivated());
    }

    @Test
    public void wrongCodeIsShown() {
        openLogin();
        askCode(PHONE);
        // Prefixing x makes the typed code differ from the issued one, whatever that code is.
        type(0, "x" + issuedCode(PHONE));
        tap("Next");
        waitFor(() -> alertShows("The code is not valid"));
        assertFalse(UserConfig.getInstance(0).isClientActivated());
    }

    /** The sign-in with a password: a wrong one is refused, the right one signs in, log-out ends it. */
    @Test
    public void logsInWithPasswordAndOut() throws Exception {
        signUpByRequests(PHONE, "secret123");
        openLogin();
        tap("@id/usernameLoginButton");
        type(0, PHONE);
        type(1, "wrong1234");
        tap("Next");
        waitFor(() -> alertShows("Wrong password"));
        // The alert is dismissed so that the next typing and tap reach the page and not the
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        type(1, "secret123");
        tap("Next");
        shown("@id/btnStart");
        assertEquals(server.store().userByPhone(PHONE).id, UserConfig.getInstance(0).getClientUserId());

        // Read before log-out, since the last wait checks that this key's session is gone from the
        // store.
        long session = ConnectionsManager.getInstance(0).getAuthKeyId();
        MessagesController.getInstance(0).performLogout(true);
        waitFor(() -> LaunchActivity.getActiveInstance() instanceof LoginActivity
                && LaunchActivity.getActiveInstance().getFragmentView() != null);
        assertFalse(UserConfig.getInstance(0).isClientActivated());
        // the server ended the session, so its key no longer signs anyone in
        waitFor(() -> !server.store().sessions.containsKey(session));
    }

    /**
     * After a log-out, the next account signed in on the device loads and has only its own
     * contacts, mutes and stories.
     */
    @Test
    public void nextAccountAfterLogOutHasOnlyItsOwnContacts() throws Exception {
        signUpByRequests(PHONE, "secret123");
        signUpByRequests("+15550101", "secret123");
        signUpByRequests("+15550102", "secret123");
        int ann = server.store().userByPhone(PHONE).id;
        int ben = server.store().userByPhone("+15550101").id;
        int cai = server.store().userByPhone("+15550102").id;
        // The contact lists are replaced under the store lock: the first account lists the second
        // and third, the second lists only the first, and the third has no list.
        synchronized (server.store()) {
            server.store().contacts = new stubs.server.ContactHandlers.Data();
            server.store().contacts.contacts.put(ann, new ArrayList<>(java.util.List.of(ben, cai)));
            server.store().contacts.contacts.put(ben, new ArrayList<>(java.util.List.of(ann)));
            // Ann and Cai (Ann's contact, not Ben's) have a story each
            java.lang.reflect.Field stories = Store.class.getField("stories");
            // The stories field is set by reflection, with Gson parsing the JSON into the field's
            // declared type, so the test names no story class.
            stories.set(server.store(), new com.google.gson.Gson().fromJson("{\"users\": {\"" + ann + "\": [{\"id\": 1, \"date\": 1765000000}], \""
                    + cai + "\": [{\"id\": 1, \"date\": 1765000100}]}}", stories.getType()));
        }
        openLogin();
        tap("@id/usernameLoginButton");
        type(0, PHONE);
        type(1, "secret123");
        tap("Next");
        tap("@id/btnStart");
        // Both waits make sure the first account's contacts and story strip have loaded before it
        // mutes the third account and logs out.
        waitFor(() -> contactIds().contains(ben));
        waitFor(() -> storyIds().contains((long) cai));
        MessagesController.getInstance(0).muteUser(cai);

        MessagesController.getInstance(0).performLogout(true);
        waitFor(() -> LaunchActivity.getActiveInstance() instanceof LoginActivity
                && LaunchActivity.getActiveInstance().getFragmentView() != null);
        tap("@id/usernameLoginButton");
        type(0, "+15550101");
        type(1, "secret123");
        tap("Next");
        tap("@id/btnStart");
        // Ben's own list is asked for and is all he has: Ann's is gone with her
        waitFor(() -> contactIds().contains(ann));
        // Exact equality: the list holds the first account and nothing carried over from the
        // previous user.
        assertEquals(java.util.List.of(ann), contactIds());
        // Ann's mute of Cai is not Ben's, and his stories strip is his own list (his contact Ann's story)
        assertFalse(org.welnovel.messenger.NotificationsController.getInstance(0).isMuted(cai));
        waitFor(() -> storyIds().contains((long) ann));
        assertEquals(java.util.List.of((long) ann), storyIds());
    }

    /**
     * Maps each entry of account 0's story strip to its dialog id; the tests compare these with
     * user ids widened to long.
     */
    private static ArrayList<Long> storyIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (org.welnovel.ui.Stories.StoryPeerList.Types.Entry entry : MessagesController.getInstance(0).getStoriesController().getDialogListStories()) {
            ids.add(org.welnovel.messenger.DialogObject.getDialogIdFromPeer(entry.peer));
        }
        return ids;
    }

    /**
     * User ids from account 0's loaded contact list, in its order.
     */
    private static ArrayList<Integer> contactIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (TLRPC.ContactItem item : org.welnovel.messenger.ContactsController.getInstance(0).contactUserList) {
            ids.add(item.user_id);
        }
        return ids;
    }

    private static Object heldToken(BaseFragment captcha) {
        try {
            // getDeclaredField looks only at the screen's own class, so captchaToken must be
            // declared there; any reflection failure becomes an AssertionError that fails the
            // test.
            java.lang.reflect.Field field = captcha.getClass().getDeclaredField("captchaToken");
            field.setAccessible(true);
            return field.get(captcha);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String captchaAnswer() {
        synchronized (server.store()) {
            // Takes the first captcha in the store, which is the current one only while a single
            // captcha is stored; the refresh wait below checks that the size is 1.
            return server.store().captchas.values().iterator().next().answer;
        }
    }

    /** A forgotten password is reset with a code sent to the phone, then signs in. */
    @Test
    public void resetsForgottenPasswordByPhone() throws Exception {
        signUpByRequests(PHONE, "secret123");
        openLogin();
        tap("@id/usernameLoginButton");
        tap("Forgot password");
        // Waits for the page to fill the country code field itself before the test overwrites it
        // with 1 and types the rest of the number.
        waitFor(() -> ((EditText) AppStart.find(root(), "@id/editNationCode")).length() > 0);
        ((EditText) shown("@id/editNationCode")).setText("1");
        ((EditText) shown("@id/editPhone")).setText("5550100");
        tap("@id/tvNext");
        shown(CODE_PAGE);
        type(0, issuedCode(PHONE));
        tap("Next");
        type(0, "newpass99");
        type(1, "newpass99");
        tap("@id/tvNext");
        // After the reset, continue leads back to the password sign-in, where the new password is
        // used.
        tap("@id/tvContinue");
        type(0, PHONE);
        type(1, "newpass99");
        tap("Next");
        shown("@id/btnStart");
    }

    /** A SIM of a country without a calling code (Antarctica) leaves the forgotten-password page's country to choose. */
    @Test
    public void forgottenPasswordPageOpensWithASimOfNoCallingCode() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("aq");
        openLogin();
        // Lets the start screen settle before the password sign-in page is opened.
        AppStart.settle(500);
        tap("@id/usernameLoginButton");
        tap("Forgot password");
        // With no calling code found for the SIM, the field is left empty; filling both fields by
        // hand is then enough to enable Next.
        assertEquals(0, ((EditText) shown("@id/editNationCode")).length());
        ((EditText) shown("@id/editNationCode")).setText("1");
        ((EditText) shown("@id/editPhone")).setText("5550100");
        assertTrue(shown("@id/tvNext").isEnabled());
    }

    /** An account added beside a signed-in one becomes the selected one; its log-out goes back to the first. */
    @Test
    public void addedAccountIsSwitchedToAndBack() throws Exception {
        signUpByRequests(PHONE, "secret123");
        signUpByRequests("+15550111", "secret456");
        // Account 0 is marked signed in with a user object that holds only the id, without going
        // through its screens.
        TLRPC.User first = new TLRPC.TL_user();
        first.id = server.store().userByPhone(PHONE).id;
        UserConfig.getInstance(0).setCurrentUser(first);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Login page for account 1, opened on top of account 0's screen.
        activity.presentFragment(new LoginActivity(1, true));
        tap("@id/usernameLoginButton");
        type(0, "+15550111");
        type(1, "secret456");
        tap("Next");
        tap("@id/btnStart");
        assertEquals(1, UserConfig.selectedAccount);
        assertEquals(server.store().userByPhone("+15550111").id, UserConfig.getInstance(1).getClientUserId());

        MessagesController.getInstance(1).performLogout(true);
        // Logging out account 1 moves the selection back to account 0.
        waitFor(() -> UserConfig.selectedAccount == 0);
        assertFalse(UserConfig.getInstance(1).isClientActivated());
    }

    /** The third code in a row needs the image captcha; its answer is checked against the one issued. */
    @Test
    public void captchaAnswerIsChecked() {
        openLogin();
        // The first code is sent here; backing out and asking again sends the second, and the
        // third ask opens the image captcha.
        askCode(PHONE);
        activity.onBackPressed();
        tap("@id/mobileLoginButton");
        tap("Next");
        shown(CODE_PAGE);
        activity.onBackPressed();
        tap("@id/mobileLoginButton");
        tap("Next");
        waitFor(() -> LaunchActivity.getActiveInstance() instanceof ImageVerifyActivity);
        BaseFragment captcha = LaunchActivity.getActiveInstance();
        // Types an answer that is sure to be wrong: 1111 if the issued answer is 0000, otherwise
        // 0000.
        type(0, captchaAnswer().equals("0000") ? "1111" : "0000");
        tap("Next");
        waitFor(() -> alertShows("CAPTCHA_ERR_ANSWER"));
        ShadowDialog.getLatestDialog().dismiss();

        // Menu item 1 of the captcha screen's action bar asks for a new captcha.
        captcha.getActionBar().getActionBarMenuOnItemClick().onItemClick(1);
        // the new captcha is issued, and the screen holds its token (its answer goes with that token)
        waitFor(() -> {
            Object token = heldToken(captcha);
            synchronized (server.store()) {
                return server.store().captchas.size() == 1 && token != null && server.store().captchas.containsKey(token);
            }
        });
        type(0, captchaAnswer());
        tap("Next");
        waitFor(() -> LaunchActivity.getActiveInstance() instanceof LoginActivity);
        // Three codes are sent to the number: the two before the captcha and the one the right
        // answer lets through.
        assertEquals(3, server.store().codesSent.get(Store.digits(PHONE)).size());
    }

    /** This device's own number texts a code to the gateway instead of receiving one, then sets its password. */
    @Test
    public void upstreamSmsSignsUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission, a ready GSM SIM and a line number matching the test phone make the app
        // send an SMS instead of receiving one.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setLine1Number("15550100");
        openLogin();
        tap("@id/mobileLoginButton");
        type(0, PHONE);
        tap("Next");
        // The code the page shows is the text the device has to send.
        String code = ((android.widget.TextView) shown("@id/codeTextView")).getText().toString();

        tap("@id/sendView");
        // Tapping send before the server has the message brings up the error text.
        waitFor(() -> AppStart.find(root(), "@id/errorTextView") != null);
        // Delivers the shown code from the phone to the server as an incoming SMS, so the second
        // tap moves on to the password page.
        server.receiveSms(PHONE, code);
        tap("@id/sendView");
        shown("@id/etConfirm");
        type(0, "secret123");
        type(1, "secret123");
        tap("@id/tvNext");
        shown("@id/btnStart");
        assertEquals(Store.digits(PHONE), UserConfig.getInstance(0).getCurrentUser().phone);
    }
}
