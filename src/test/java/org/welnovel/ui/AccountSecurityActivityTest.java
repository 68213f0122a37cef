package org.welnovel.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;

/** The account and security hub, setting the login password and deleting the account from it. */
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
        // a password without a digit is refused with a toast
        ((EditText) shown("@id/etPwd")).setText("secretabc");
        ((EditText) shown("@id/etConfirm")).setText("secretabc");
        click(shown("@id/btnNext"));
        assertEquals("The password needs at least one letter and one digit", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) shown("@id/etPwd")).setText("secret123");
        ((EditText) shown("@id/etConfirm")).setText("secret123");
        click(shown("@id/btnNext"));
        waitFor(() -> !server.store().users.get(me.id).passwordHash.isEmpty());
        tapInDialog("OK");
        waitFor(() -> current() == hub);
        // the hub hears of the new password and shows it as set
        waitFor(() -> AppStart.find(hub.getFragmentView(), "Set") != null);
    }

    /**
     * A wrong code on the phone-link page reads as words, not the server's code; so does
     * the right code for a number another account holds.
     */
    @Test
    public void wrongPhoneLinkCodeReadsAsWords() {
        synchronized (server.store()) {
            user("Bob").phone = "15550177";
        }
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Phone number");
        waitFor(() -> current() instanceof PhoneBindFragment && current().getFragmentView() != null);
        android.view.ViewGroup page = (android.view.ViewGroup) current().getFragmentView();
        ((EditText) page.getChildAt(0)).setText("+15550177");
        click(page.getChildAt(2));
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().codes.values().stream().anyMatch(c -> c.target.equals("15550177"));
            }
        });
        ((EditText) page.getChildAt(1)).setText("1");
        tap(root(), shown("Done"));
        waitFor(() -> inDialog("The code is not valid") != null);
        tapInDialog("OK");
        String code;
        synchronized (server.store()) {
            code = server.store().codes.values().stream().filter(c -> c.target.equals("15550177")).findFirst().get().code;
        }
        ((EditText) page.getChildAt(1)).setText(code);
        tap(root(), shown("Done"));
        waitFor(() -> inDialog("This phone number is already used by another account") != null);
    }

    /** The account deleted from the hub (the word typed) is gone from the server, and the app signs out. */
    @Test
    public void accountDeletedFromTheHubIsGoneFromTheServer() {
        AccountSecurityActivity hub = present(new AccountSecurityActivity());
        tapRow(hub, "Delete account");
        tapInDialog("Delete");
        waitFor(() -> inDialog("@id/inputView") != null);
        ((EditText) inDialog("@id/inputView")).setText("delete");
        tapInDialog(LocaleController.getString("accountDeleteSecondaryConfirm", R.string.accountDeleteSecondaryConfirm));
        // the undo notice counts down as the screen draws it; when it runs out the request goes
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            root().draw(screen);
            return !server.store().users.containsKey(me.id);
        });
        waitFor(() -> !UserConfig.getInstance(0).isClientActivated());
    }
}
