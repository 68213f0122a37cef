package org.welnovel.ui.wallet;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/**
 * The wallet tab shows the controls row and the notice the stand-in keeps; the web control
 * opens its page in the wallet's browser page.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletControlsTest extends WalletScreenBase {

    @Test
    public void controlsRowAndNoticeShow() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        shown("Market prices are updated live");
        View web = shown("@id/thirdControl");
        waitFor(() -> web.getVisibility() == View.VISIBLE && AppStart.find(root(), "@id/firstControl").getVisibility() == View.VISIBLE);
        tap(web);
        opened(org.welnovel.ui.VirtualCurrencyActivity.class);
    }
}
