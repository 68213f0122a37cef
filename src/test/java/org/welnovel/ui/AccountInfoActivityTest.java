package org.welnovel.ui;

import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;

import stubs.server.Store;

/**
 * A forgotten login password is reset by phone - from the security hub's password page,
 * "Forgot password" asks a code for the bound phone, checks it and sets the new password; an
 * e-mail address is bound from the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest extends SignedInScreen {

    private String issuedCode() {
        return issuedCode(Store.digits(me.phone));
    }

    /** The last code the stand-in sent to the phone (digits) or e-mail address. */
    private String issuedCode(String target) {
        synchronized (server.store()) {
            for (Store.Code code : server.store().codes.values()) {
                if (code.target.equals(target)) {
                    return code.code;
                }
            }
        }
        return null;
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThePhone() {
        synchronized (server.store()) {
            me.passwordSalt = "00112233";
            me.passwordHash = "0123456789abcdef";
        }
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Messenger password");
        waitFor(() -> current() instanceof PasswordSettingsFragment);
        click(shown("@id/btnForgot"));
        waitFor(() -> current() instanceof AccountInfoActivity && current().getFragmentView() != null);
        ((EditText) shown("@id/etCountryCode")).setText("+1");
        ((EditText) shown("@id/etAccount")).setText("5550140");
        click(shown("@id/tvVerifyTimer"));
        waitFor(() -> issuedCode() != null);
        ((EditText) shown("@id/etVerifyCode")).setText(issuedCode());
        click(shown("@id/btnNext"));
        waitFor(() -> current() instanceof PasswordSettingsFragment && current().getFragmentView() != null);
        ((EditText) shown("@id/etPwd")).setText("newpass123");
        ((EditText) shown("@id/etConfirm")).setText("newpass123");
        click(shown("@id/btnNext"));
        waitFor(() -> !"0123456789abcdef".equals(server.store().users.get(me.id).passwordHash));
        assertNotEquals("", server.store().users.get(me.id).passwordHash);
        // the page says so and closes with the code page, back to the hub
        waitFor(() -> inDialog("Saved") != null);
        tapInDialog("OK");
        waitFor(() -> current() == hub);
    }

    /** A wrong code on the e-mail reset page reads as words, not the server's code. */
    @Test
    public void wrongEmailResetCodeReadsAsWords() {
        synchronized (server.store()) {
            me.email = "alice@example.com";
            me.passwordSalt = "00112233";
            me.passwordHash = "0123456789abcdef";
        }
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Messenger password");
        waitFor(() -> current() instanceof PasswordSettingsFragment);
        // the button shows once the page has the account's settings (its e-mail)
        click(shown("@id/btnForgot"));
        waitFor(() -> current() instanceof AccountInfoActivity && current().getFragmentView() != null);
        ((EditText) shown("@id/etAccount")).setText("alice@example.com");
        click(shown("@id/tvVerifyTimer"));
        waitFor(() -> issuedCode("alice@example.com") != null);
        ((EditText) shown("@id/etVerifyCode")).setText(issuedCode("alice@example.com").equals("00000") ? "11111" : "00000");
        click(shown("@id/btnNext"));
        waitFor(() -> inDialog("The code is not valid") != null);
    }

    /**
     * Binding an e-mail address from the hub: a bad address and a wrong code are refused in an alert;
     * the code sent to it binds it, and the hub shows it.
     */
    @Test
    public void emailIsBoundWithItsCodeAndShownOnTheHub() {
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "E-mail");
        waitFor(() -> current() instanceof AccountInfoActivity && current().getFragmentView() != null);
        ((EditText) shown("@id/etAccount")).setText("alice@");
        click(shown("@id/tvVerifyTimer"));
        waitFor(() -> inDialog("Enter a valid e-mail address") != null);
        tapInDialog("OK");
        ((EditText) shown("@id/etAccount")).setText("alice@example.com");
        click(shown("@id/tvVerifyTimer"));
        waitFor(() -> issuedCode("alice@example.com") != null);
        String wrong = issuedCode("alice@example.com").equals("00000") ? "11111" : "00000";
        ((EditText) shown("@id/etVerifyCode")).setText(wrong);
        click(shown("@id/btnNext"));
        waitFor(() -> inDialog("Wrong code") != null);
        tapInDialog("OK");
        ((EditText) shown("@id/etVerifyCode")).setText(issuedCode("alice@example.com"));
        click(shown("@id/btnNext"));
        waitFor(() -> "alice@example.com".equals(server.store().users.get(me.id).email));
        waitFor(() -> current() == hub && AppStart.find(hub.getFragmentView(), "alice@example.com") != null);
    }
}
