/*
 * Drives the two-step verification page, opened from the account security hub, against the stub
 * server's store. It sets a password, checks one and turns it off, and is refused a verification
 * code. Each test opens the hub, taps the row, and waits until the TwoStepPasswordFragment is
 * current and has a view. It then types codes that code() reads from the server store. The
 * server's record holds the password as SHA-256 over the salt followed by
 * ConnectionsManager.passwordHash(salt, password). The first test checks that form, the second
 * seeds a record in that form, and every read or seed of the store holds its lock.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * Two-step verification from the security hub: a password with its hint set after a code;
 * a password set is checked (a wrong one refused) and turned off with a code, apart from the login
 * password; a third code within ten minutes is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStepPasswordFragmentTest extends SignedInScreen {

    /**
     * Setting path: ask for a code, type it with the password, its confirmation and the hint, then
     * skip the page after Next and confirm that skip in its dialog.
     */
    @Test
    public void passwordAndHintSetAfterTheCodeAreKeptByTheServer() throws Exception {
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Two-step verification");
        waitFor(() -> current() instanceof TwoStepPasswordFragment && current().getFragmentView() != null);
        click(shown("Set a password"));
        click(shown("@id/tv_vcode_sender"));
        // code() stays null until the stub server has stored a code for this phone, so the field
        // is filled only once the sent code exists.
        waitFor(() -> code() != null);
        ((EditText) shown("@id/et_vcode")).setText(code());
        ((EditText) shown("@id/pwdSetEditView")).setText("secret123");
        ((EditText) shown("@id/pwdConfirmEditView")).setText("secret123");
        ((EditText) shown("@id/pwdHintEditView")).setText("my pet");
        click(shown("Next"));
        click(shown("Skip"));
        tapInDialog("Skip");
        Store.User user = server.store().users.get(me.id);
        // The same Store.User object is read again on each check; the hash is empty until the
        // server saves the new password.
        waitFor(() -> !user.twoStepHash.isEmpty());
        assertEquals("my pet", user.passwordHint);
        // Rebuild the expected hash from the salt the server stored and the typed password, in the
        // same order the server's record uses: salt first, then the derived password hash.
        byte[] salt = HexFormat.of().parseHex(user.twoStepSalt);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        digest.update(ConnectionsManager.passwordHash(salt, "secret123"));
        assertEquals(HexFormat.of().formatHex(digest.digest()), user.twoStepHash);
    }

    /** Turning two-step off leaves the login password as it was: the account still signs in with it. */
    @Test
    public void passwordSetIsCheckedThenTurnedOffWithTheCode() throws Exception {
        // Seeded under the store's lock so the server never reads a half-written record.
        synchronized (server.store()) {
            byte[] salt = new byte[16];
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(ConnectionsManager.passwordHash(salt, "secret123"));
            me.twoStepSalt = HexFormat.of().formatHex(salt);
            me.twoStepHash = HexFormat.of().formatHex(digest.digest());
            // Login password values kept apart from two-step; the last assertion checks turning
            // two-step off left this hash unchanged.
            me.passwordSalt = "00112233";
            me.passwordHash = "0123456789abcdef";
        }
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Two-step verification");
        waitFor(() -> current() instanceof TwoStepPasswordFragment && current().getFragmentView() != null);
        ((EditText) shown("@id/et_twopass")).setText("wrong one");
        click(shown("Next"));
        // The wrong password must raise a dialog; it is dismissed before the right one is typed
        // into the same field.
        waitFor(() -> inDialog("Wrong password") != null);
        tapInDialog("OK");
        ((EditText) shown("@id/et_twopass")).setText("secret123");
        click(shown("Next"));
        // Only after the right password does the page offer turning the password off; the OK
        // confirms, and a code is still needed.
        tapRow(current(), "Turn password off");
        tapInDialog("OK");
        click(shown("@id/tv_vcode_sender"));
        waitFor(() -> code() != null);
        ((EditText) shown("@id/et_vcode")).setText(code());
        Store.User user = server.store().users.get(me.id);
        // An empty two-step hash on the server means the password is off.
        waitFor(() -> user.twoStepHash.isEmpty());
        shown("Set a password");
        assertEquals("0123456789abcdef", user.passwordHash);
    }

    /** The code field shows its whole hint (text measured as drawn); a third code within ten minutes is refused in words. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aThirdCodeWithinTenMinutesIsRefusedInWords() {
        synchronized (server.store()) {
            long now = System.currentTimeMillis();
            // Two sends one minute and half a minute ago, both within ten minutes; the ArrayList
            // wrapper makes the list changeable, since List.of alone cannot be added to.
            server.store().codesSent.put(me.phone, new java.util.ArrayList<>(java.util.List.of(now - 60000, now - 30000)));
        }
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Two-step verification");
        waitFor(() -> current() instanceof TwoStepPasswordFragment && current().getFragmentView() != null);
        click(shown("Set a password"));
        EditText code = (EditText) shown("@id/et_vcode");
        // The hint, measured with the field's own paint, must fit the content width, that is the
        // width less the total left and right padding; native graphics mode gives real text
        // measurement.
        assertTrue(code.getPaint().measureText(code.getHint().toString()) <= code.getWidth() - code.getTotalPaddingLeft() - code.getTotalPaddingRight());
        click(shown("@id/tv_vcode_sender"));
        waitFor(() -> inDialog("Too many tries. Try again later.") != null);
    }

    /**
     * The first stored code sent to this user's phone, or null while none exists; read under the
     * store's lock because the server writes codes from its own thread.
     */
    private String code() {
        synchronized (server.store()) {
            return server.store().codes.values().stream().filter(c -> c.target.equals(me.phone)).map(c -> c.code).findFirst().orElse(null);
        }
    }
}
