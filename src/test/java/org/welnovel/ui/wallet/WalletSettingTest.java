package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/** Job 123: the wallet settings' currency row picks another currency, which the stand-in keeps for the wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletSettingTest extends WalletScreenBase {

    @Test
    public void pickedCurrencyBecomesTheWalletCurrency() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap((ActionBarMenuItem) field(current(), MainActivity_V2.class, "walletSettingButton"));
        opened(WalletSettingActivity.class);

        tap(shown("USD"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.view.View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(sheet, WheelView.class).setCurrentItem(1);
        tap(AppStart.find(sheet, "@id/sheet_done"));
        waitFor(() -> AppStart.find(root(), "CNY") != null);
        assertEquals("CNY", wallet().currency);
    }
}
