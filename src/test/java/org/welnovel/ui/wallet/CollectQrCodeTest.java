/*
 * Marks the wallet as having a pay password, opens "Received money" from the wallet tab, and waits
 * for the collection screen to show its coin and a bitmap QR image.
 */
package org.welnovel.ui.wallet;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.WalletHandlers;

/** With the pay password set, the wallet tab's "Received money" shows the collection QR code for the first coin. */
@RunWith(RobolectricTestRunner.class)
public class CollectQrCodeTest extends WalletScreenBase {

    @Test
    public void receivedMoneyShowsTheCollectionCode() throws Exception {
        synchronized (server.store()) {
            // the user set a pay password before
            java.lang.reflect.Field hash = WalletHandlers.Wallet.class.getDeclaredField("payPasswordHash");
            // setAccessible lifts the private-access check so the following set succeeds.
            hash.setAccessible(true);
            hash.set(wallet(), "00");
        }
        // The bottom bar is a private field of MainActivity_V2, read through the field helper.
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        // The balance text appearing shows the wallet tab has loaded before its button is tapped.
        waitFor(() -> AppStart.find(root(), "100.00 USD") != null);
        tap(shown("Received money"));
        CollectQrCodeActivity collect = opened(CollectQrCodeActivity.class);

        waitFor(() -> AppStart.find(collect.getFragmentView(), "BTC") != null);
        ImageView qr = (ImageView) AppStart.find(collect.getFragmentView(), "@id/qrCodeImage");
        // The image is polled until its drawable is a bitmap.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
    }
}
