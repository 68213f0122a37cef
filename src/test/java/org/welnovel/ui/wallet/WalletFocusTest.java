package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/** The wallet tab's "Add coins" lists the coins; a coin's add button puts it on the stand-in's watch list. */
@RunWith(RobolectricTestRunner.class)
public class WalletFocusTest extends WalletScreenBase {

    @Test
    public void addingACoinPutsItOnTheWatchList() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap(shown("Add coins"));
        opened(WalletAddFocusFragment.class);

        // a row: the add / remove icon, then the coin's name
        ViewGroup eth = (ViewGroup) shown("ETH").getParent();
        tap(eth.getChildAt(0));
        waitFor(() -> !wallet().focus.isEmpty());
        assertEquals(Collections.singletonList("ETH"), wallet().focus);
    }
}
