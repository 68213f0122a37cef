package org.welnovel.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.ContactsController;

/** Jobs 72 and 74: the account and security hub, and setting the login password from it. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest extends SignedInScreen {

    @Test
    public void awayTimePickedOnTheHubIsKeptByTheServer() {
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "If away for");
        tapInDialog("3 months");
        waitFor(() -> Integer.valueOf(90).equals(server.store().profiles.accountTtl.get(me.id)));
        assertEquals(90, ContactsController.getInstance(0).getTtl());
    }

    @Test
    public void loginPasswordSetFromTheHubIsKeptAndShownOnIt() {
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Messenger password");
        waitFor(() -> current() instanceof PasswordSettingsFragment && current().getFragmentView() != null);
        ((EditText) shown("@id/etPwd")).setText("secret123");
        ((EditText) shown("@id/etConfirm")).setText("secret123");
        click(shown("@id/btnNext"));
        waitFor(() -> !server.store().users.get(me.id).passwordHash.isEmpty());
        tapInDialog("OK");
        waitFor(() -> current() == hub);
        // the hub hears of the new password and shows it as set
        waitFor(() -> AppStart.find(hub.getFragmentView(), "Set") != null);
    }
}
