package org.welnovel.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.TowStep.TwoStepPasswordFragment;

import stubs.server.Store;

/**
 * Job 75: two-step verification from the security hub: a password with its hint set after a code;
 * a password set is checked (a wrong one refused) and turned off with a code.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStepPasswordFragmentTest extends SignedInScreen {

    @Test
    public void passwordAndHintSetAfterTheCodeAreKeptByTheServer() throws Exception {
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Two-step verification");
        waitFor(() -> current() instanceof TwoStepPasswordFragment && current().getFragmentView() != null);
        click(shown("Set a password"));
        click(shown("@id/tv_vcode_sender"));
        waitFor(() -> code() != null);
        ((EditText) shown("@id/et_vcode")).setText(code());
        ((EditText) shown("@id/pwdSetEditView")).setText("secret123");
        ((EditText) shown("@id/pwdConfirmEditView")).setText("secret123");
        ((EditText) shown("@id/pwdHintEditView")).setText("my pet");
        click(shown("Next"));
        click(shown("Skip"));
        tapInDialog("Skip");
        Store.User user = server.store().users.get(me.id);
        waitFor(() -> !user.passwordHash.isEmpty());
        assertEquals("my pet", user.passwordHint);
        byte[] salt = HexFormat.of().parseHex(user.passwordSalt);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        digest.update(ConnectionsManager.passwordHash(salt, "secret123"));
        assertEquals(HexFormat.of().formatHex(digest.digest()), user.passwordHash);
    }

    @Test
    public void passwordSetIsCheckedThenTurnedOffWithTheCode() throws Exception {
        synchronized (server.store()) {
            byte[] salt = new byte[16];
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(ConnectionsManager.passwordHash(salt, "secret123"));
            me.passwordSalt = HexFormat.of().formatHex(salt);
            me.passwordHash = HexFormat.of().formatHex(digest.digest());
        }
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Two-step verification");
        waitFor(() -> current() instanceof TwoStepPasswordFragment && current().getFragmentView() != null);
        ((EditText) shown("@id/et_twopass")).setText("wrong one");
        click(shown("Next"));
        waitFor(() -> inDialog("Wrong password") != null);
        tapInDialog("OK");
        ((EditText) shown("@id/et_twopass")).setText("secret123");
        click(shown("Next"));
        tapRow(current(), "Turn password off");
        tapInDialog("OK");
        click(shown("@id/tv_vcode_sender"));
        waitFor(() -> code() != null);
        ((EditText) shown("@id/et_vcode")).setText(code());
        Store.User user = server.store().users.get(me.id);
        waitFor(() -> user.passwordHash.isEmpty());
        shown("Set a password");
    }

    private String code() {
        synchronized (server.store()) {
            return server.store().codes.values().stream().filter(c -> c.target.equals(me.phone)).map(c -> c.code).findFirst().orElse(null);
        }
    }
}
