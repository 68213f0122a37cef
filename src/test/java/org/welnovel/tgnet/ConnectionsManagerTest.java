package org.welnovel.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.welnovel.messenger.AppContextHolder;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** Requests through ConnectionsManager to a running stand-in server, as the login pages send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionsManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        AppContextHolder.attach(RuntimeEnvironment.getApplication());
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** Sends the request and waits for what its delegate gets: the response or the TL_error. */
    private static CompletableFuture<Object> send(int account, TlObject request, int flags) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> result.complete(error != null ? error : response), flags);
        return result;
    }

    private static TlTypes.SendEmailCodeRequest emailCodeRequest(String email) {
        TlTypes.SendEmailCodeRequest request = new TlTypes.SendEmailCodeRequest();
        request.email = email;
        request.for_sign_up = true;
        return request;
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        TlTypes.EmptyVariant sent = (TlTypes.EmptyVariant) send(1, emailCodeRequest("ann@example.org"), 11).get(10, TimeUnit.SECONDS);
        TlTypes.VerifyEmailCodeRequest check = new TlTypes.VerifyEmailCodeRequest();
        check.email = "ann@example.org";
        check.email_code_hash = sent.phone_code_hash;
        check.email_code = "x" + server.store().codes.get(sent.phone_code_hash).code;
        TLRPC.TL_error error = (TLRPC.TL_error) send(1, check, 8).get(10, TimeUnit.SECONDS);
        assertEquals("EMAIL_CODE_INVALID", error.text);
    }

    @Test
    public void requestWithoutLoginFlagWaitsForSignIn() throws Exception {
        CompletableFuture<Object> reply = send(2, emailCodeRequest("bob@example.org"), 0);
        Thread.sleep(1000);
        assertFalse(reply.isDone());
        ConnectionsManager.getInstance(2).setUserId(100001);
        assertTrue(reply.get(10, TimeUnit.SECONDS) instanceof TlTypes.EmptyVariant);
    }
}
