package org.welnovel.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** Requests through ConnectionsManager to a running stand-in server, as the login pages send them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsManagerTest {

    /**
     * The server stores only the digits, as the profile check shows with "15550100".
     */
    private static final String PHONE = "+1 555 0100";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Accounts 1 to 4 are the ones the tests use, and each is cleaned up so its connection
        // does not carry into the next test.
        for (int account = 1; account <= 4; account++) {
            ConnectionsManager.getInstance(account).cleanup();
        }
        server.close();
    }

    /** Sends the request and waits for what its delegate gets: the response or the TL_error. */
    private static Object send(int account, TlObject request, int flags) throws Exception {
        return sendLater(account, request, flags).get(60, TimeUnit.SECONDS);
    }

    /**
     * Returns at once. The delegate may run on a network thread and completes the future with the
     * error when there is one, otherwise with the response.
     */
    private static CompletableFuture<Object> sendLater(int account, TlObject request, int flags) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> result.complete(error != null ? error : response), flags);
        return result;
    }

    /** Asks for a code for the phone; returns the code hash the reply carries. */
    private String sendPhoneCode(int account) throws Exception {
        TlTypes.SendCodeRequest request = new TlTypes.SendCodeRequest();
        request.phone_number = PHONE;
        return ((TlTypes.EmptyVariant) send(account, request, 11)).phone_code_hash;
    }

    /** The code the server sent for the hash, as the phone would show it. */
    private String issuedCode(String hash) {
        // Reads the code straight from the server's store, and throws if the hash is unknown.
        return server.store().codes.get(hash).code;
    }

    /** A sign-in's reply, which comes on the UI thread. */
    private static Object[] loginReply(CompletableFuture<Object[]> reply) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper so the sign-in
        // callback can run.
        for (int i = 0; i < 500 && !reply.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void signUpThenFetchOwnUserAndSignInWithPassword() throws Exception {
        String hash = sendPhoneCode(1);
        ApiTypes.GetPasswordRequest check = new ApiTypes.GetPasswordRequest();
        check.account = PHONE;
        check.type = 1;
        // This salt is used for the sign-up below and for both sign-ins later.
        byte[] salt = ((ApiTypes.PasswordSaltInfo) send(1, check, 8)).newSalt;
        ApiTypes.EmailSetupRequest signUp = new ApiTypes.EmailSetupRequest();
        signUp.email = PHONE;
        signUp.email_code_hash = hash;
        signUp.email_code = issuedCode(hash);
        signUp.first_name = "Ann";
        signUp.last_name = "Lee";
        signUp.new_settings.new_salt = salt;
        // The same password is entered again in the successful sign-in further down.
        signUp.new_settings.new_password_hash = ConnectionsManager.passwordHash(salt, "secret123");
        TLRPC.AuthResult auth = (TLRPC.AuthResult) send(1, signUp, 8);

        // The user id must be set first, because a request sent with flags 0 waits for sign-in, as
        // the last test shows.
        ConnectionsManager.getInstance(1).setUserId(auth.user.id);
        ApiTypes.UserPhotoRequest self = new ApiTypes.UserPhotoRequest();
        // InputUserSelf resolves to the signed-in user, so the profile's id must match the
        // sign-up's.
        self.id = new TLRPC.InputUserSelf();
        TLRPC.User user = ((ApiTypes.UserFullInfo) send(1, self, 0)).user_full.user;
        assertEquals(auth.user.id, user.id);
        assertEquals("Ann", user.first_name);
        assertEquals("15550100", user.phone);

        CompletableFuture<Object[]> wrong = new CompletableFuture<>();
        // Account 2 is a separate connection that has no session yet. The callback receives an
        // array whose first element is the TL_error or the AuthResult.
        ConnectionsManager.getInstance(2).sendLogin(PHONE, 1, "secret124", null, null, result -> {
            wrong.complete(result);
            return null;
        });
        // "secret124" differs from the stored password by one character, so its hash is refused.
        assertEquals("PASSWORD_HASH_INVALID", ((TLRPC.TL_error) loginReply(wrong)[0]).text);
        CompletableFuture<Object[]> right = new CompletableFuture<>();
        ConnectionsManager.getInstance(2).sendLogin(PHONE, 1, "secret123", null, null, result -> {
            right.complete(result);
            return null;
        });
        assertEquals(auth.user.id, ((TLRPC.AuthResult) loginReply(right)[0]).user.id);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String hash = sendPhoneCode(3);
        ApiTypes.PhoneCodeRequest check = new ApiTypes.PhoneCodeRequest();
        check.phoneNumber = PHONE;
        check.codeHash = hash;
        // Always picks a code that differs from the issued one: 11111 if 00000 was issued,
        // otherwise 00000.
        check.code = issuedCode(hash).equals("00000") ? "11111" : "00000";
        assertEquals("PHONE_CODE_INVALID", ((TLRPC.TL_error) send(3, check, 8)).text);
    }

    @Test
    public void requestWithoutLoginFlagWaitsForSignIn() throws Exception {
        TlTypes.SendEmailCodeRequest request = new TlTypes.SendEmailCodeRequest();
        request.email = "bob@example.org";
        CompletableFuture<Object> reply = sendLater(4, request, 0);
        // After a second the reply is still pending, which shows the request is being held and not
        // just slow.
        Thread.sleep(1000);
        assertFalse(reply.isDone());
        // Setting a user id releases the held request.
        ConnectionsManager.getInstance(4).setUserId(100001);
        assertTrue(reply.get(60, TimeUnit.SECONDS) instanceof TlTypes.EmptyVariant);
    }
}
