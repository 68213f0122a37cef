/*
 * Drives the wallet tab through wallet settings and payment settings to the set-password screen.
 * It enters six digits twice, then checks that the server's wallet for Bob now holds a pay
 * password.
 */
package org.welnovel.ui.wallet;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.walletactivities.SetPasswordFragment;
import org.welnovel.ui.walletactivities.WalletPaySettingFragment;

import stubs.server.WalletHandlers;

/** Wallet settings, pay setting, "Set pay password": six digits twice set the pay password the stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends WalletScreenBase {

    @Test
    public void sixDigitsTwiceSetThePayPassword() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap((ActionBarMenuItem) field(current(), MainActivity_V2.class, "walletSettingButton"));
        opened(WalletSettingActivity.class);
        tap(shown("Payment settings"));
        opened(WalletPaySettingFragment.class);
        tapRow(shown("Set pay password"));
        SetPasswordFragment set = opened(SetPasswordFragment.class);

        EditText input = (EditText) AppStart.find(set.getFragmentView(), "@id/inputPassword");
        input.setText("135790");
        // The field emptying shows the first entry was taken; typing the confirmation sooner could
        // land in a field about to be cleared.
        waitFor(() -> input.length() == 0);
        input.setText("135790");
        // Waits up to the shared 60-second limit for the app's request to reach the server.
        waitFor(() -> WalletHandlers.hasPassword(wallet()));
        assertTrue(WalletHandlers.hasPassword(wallet()));
    }
}
