package org.welnovel.ui.wallet;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/** The wallet tab's deposit button shows the user's deposit address of the first coin the stand-in takes. */
@RunWith(RobolectricTestRunner.class)
public class WalletDepositTest extends WalletScreenBase {

    @Test
    public void depositShowsTheCoinsAddress() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap(shown("Deposit"));
        ChargeActivity charge = opened(ChargeActivity.class);

        // the stand-in's address of BTC for this user
        String address = HexFormat.of().formatHex(UUID.nameUUIDFromBytes(("BTC-deposit-" + bob)
                .getBytes(StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8)).substring(0, 34);
        waitFor(() -> org.welnovel.host.AppStart.find(charge.getFragmentView(), address) != null);
    }
}
