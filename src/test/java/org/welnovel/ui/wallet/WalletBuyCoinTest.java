package org.welnovel.ui.wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding;

/** Job 120: a coin's detail opens the buy page from its buy button (opened without arguments). */
@RunWith(RobolectricTestRunner.class)
public class WalletBuyCoinTest extends WalletScreenBase {

    @Test
    public void coinDetailOpensTheBuyPage() {
        AssetDetailActivity detail = openUsdt();
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).buyButton);
        opened(BuyCoinFragment.class);
    }
}
