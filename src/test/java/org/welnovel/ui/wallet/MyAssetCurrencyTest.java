package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The my-assets page shows the total in the wallet's currency; tapping the currency turns the wallet to the next one. */
@RunWith(RobolectricTestRunner.class)
public class MyAssetCurrencyTest extends WalletScreenBase {

    @Test
    public void currencyTapSwitchesToTheNextCurrency() throws Exception {
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
        current().presentFragment(new MyAssetFragment());
        opened(MyAssetFragment.class);
        shown("Total assets");
        tap(shown("USD"));
        waitFor(() -> "CNY".equals(text(shown("@id/currencySwitch"))));
        synchronized (server.store()) {
            assertEquals("CNY", wallet().currency);
        }
    }
}
