/*
 * Pays a merchant order end to end, on a screen that WalletScreenBase has already signed in. The
 * order is put into the wallet data of the server's store, and OrderPayActivity is presented with
 * the orderId and fromMiniProgram arguments. Confirm opens the amount dialog, and typing the pay
 * password into its PasswordInputView makes the order paid.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.ui.myviews.PasswordInputView;
import org.welnovel.ui.wallet.WalletScreenBase;

import stubs.server.WalletHomeHandlers;

/**
 * A merchant's order, as a mini program asks for its payment (orderId, fromMiniProgram),
 * is paid from the coin wallet with the pay password.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest extends WalletScreenBase {

    @Test
    public void orderPaidWithThePayPassword() throws Exception {
        WalletHomeHandlers.MerchantOrder order = new WalletHomeHandlers.MerchantOrder();
        // The pay password and the order are added together under the store's lock.
        synchronized (server.store()) {
            setPayPassword(wallet());
            order.orderId = "m1";
            order.appName = "Game";
            order.title = "Gems";
            order.amount = "30";
            WalletHomeHandlers.data(server.store()).merchantOrders.put(order.orderId, order);
        }
        Bundle args = new Bundle();
        args.putString("orderId", "m1");
        args.putBoolean("fromMiniProgram", true);
        current().presentFragment(new OrderPayActivity(args));
        shown("Gems");
        tap(shown("Confirm"));
        waitFor(() -> inDialog("30USDT") != null);
        // After the text is set on the dialog's password view, the test taps nothing more and
        // waits for the order's status to become 1.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PasswordInputView.class).setText("135790");
        waitFor(() -> order.status == 1);
        // Once the 30 order is paid, the wallet's USDT balance must read 70.
        assertEquals("70", wallet().balances.get("USDT"));
        shown("Paid");
    }
}
