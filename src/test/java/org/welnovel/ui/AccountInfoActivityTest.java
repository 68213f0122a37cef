package org.welnovel.ui;

import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/**
 * Job 73: a forgotten login password is reset by phone - from the security hub's password page,
 * "Forgot password" asks a code for the bound phone, checks it and sets the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest extends SignedInScreen {

    private String issuedCode() {
        synchronized (server.store()) {
            for (Store.Code code : server.store().codes.values()) {
                if (code.target.equals(Store.digits(me.phone))) {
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
    }
}
