/*
 * Each test starts from the main screen that current() returns, taps the bottom bar's wallet tab
 * and then waits for the text or screen it expects. Tests that need other wallet data first change
 * the server store's wallet while holding the store's lock. openWalletTab is the shared entry
 * point. Its wait on the shown total shows that the tab has loaded with the balances stored before
 * it.
 */
package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.walletactivities.WalletPaySettingFragment;

/**
 * The wallet tab's jobs as a user reaches them from the main screen: withdraw (113), a watched
 * coin's row and its detail with the buttons its config allows (117, 111), the pay settings hub's
 * rows (124); and the push registration the signed-in start sends (141).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletStartTest extends WalletScreenBase {

    /**
     * The bottom bar is read from MainActivity_V2's private field. Callers pass the total that
     * matches what they stored: "100.00 USD" for the untouched wallet, "745.00 USD" once BTC is
     * added.
     */
    private void openWalletTab(String total) {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        shown(total);
    }

    @Test
    public void tabWithdrawOpensWithdrawPage() {
        openWalletTab("100.00 USD");
        tap(shown("@id/withdrawButton"));
        opened(WithdrawFragment.class);
    }

    @Test
    public void watchedCoinRowOpensItsDetailWithButtons() {
        // Both edits happen under one lock, so any reader that synchronizes on the same store sees
        // both the balance and the watched coin, or neither.
        synchronized (server.store()) {
            wallet().balances.put("BTC", "0.015");
            wallet().focus.add("BTC");
        }
        // 0.015 BTC is worth 645.00, so the total becomes 100.00 + 645.00 = 745.00, the same
        // 645.00 that balanceView shows later.
        openWalletTab("745.00 USD");
        View coin = shown("@id/focusCoin");
        assertEquals("BTC", text(coin));
        tap((View) coin.getParent());
        AssetDetailActivity detail = opened(AssetDetailActivity.class);
        ActivityAssetDetailBinding binding = (ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding");
        // The detail fills in later: the converted amount pads 0.015 to six decimals, and the
        // withdraw button only counts once it is visible.
        waitFor(() -> "0.015000".equals(text(binding.convertedView)) && binding.withdrawButton.getVisibility() == View.VISIBLE);
        assertEquals("645.00", text(binding.balanceView));
    }

    @Test
    public void paySettingsShowPasswordFreeRowOncePasswordIsSet() throws Exception {
        synchronized (server.store()) {
            // The password is stored before the tab opens, so the pay settings hub loads with it
            // already set.
            setPayPassword(wallet());
        }
        openWalletTab("100.00 USD");
        tap((View) field(current(), MainActivity_V2.class, "walletSettingButton"));
        tap(shown("Payment settings"));
        opened(WalletPaySettingFragment.class);
        shown("Pay without password");
    }

    @Test
    public void signedInStartAsksForPushChannel() {
        waitFor(() -> {
            // field(null, …) reads a static field. The loop polls until the start's push
            // registration stores a session whose string is 4300 in hex, "10cc".
            Object session = field(null, push.TabTokenMgr.class, "session");
            return session != null && Long.toHexString(4300L).equals(((org.welnovel.tgnet.TLRPC.TL_PushTagSession) session).session);
        });
    }
}
