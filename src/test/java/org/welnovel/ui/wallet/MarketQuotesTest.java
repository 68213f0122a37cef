package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.wallet.view.KLineView;

import stubs.server.MarketHandlers;

/**
 * The wallet tab's quotes list shows the prices the market-price service keeps
 * (an operator set BTC at 51000), and a coin's K-line, opened from its row, shows its price from the
 * push channel and draws the candles of the kept prices.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketQuotesTest extends WalletScreenBase {

    @Before
    public void operatorSetsThePrice() {
        synchronized (server.store()) {
            MarketHandlers.markets(server.store()).get("BTC").price = "51000";
        }
    }

    private void openQuotes() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap(shown("Quotes"));
        opened(QuoteListFragment.class);
    }

    @Test
    public void quotesListShowsTheKeptPrices() {
        openQuotes();
        shown("BTC /USDT");
        assertTrue(AppStart.find(shown("$51000.00").getRootView(), "$2300.00") != null);
    }

    @Test
    public void coinKLineDrawsFromThePushChannel() {
        openQuotes();
        tapRow(shown("BTC /USDT"));
        CoinKLineFragment chart = opened(CoinKLineFragment.class);
        waitFor(() -> "51000".equals(text(AppStart.find(chart.getFragmentView(), "@id/priceView"))));
        KLineView kLine = find(chart.getFragmentView(), KLineView.class);
        waitFor(() -> !((java.util.List<?>) field(kLine, KLineView.class, "entries")).isEmpty());
    }

    /** The chart's views built again (as a theme change does): the old ones no longer follow the price. */
    @Test
    public void coinKLineRebuiltLeavesItsOldViews() {
        openQuotes();
        tapRow(shown("BTC /USDT"));
        CoinKLineFragment chart = opened(CoinKLineFragment.class);
        android.widget.TextView oldPrice = (android.widget.TextView) AppStart.find(chart.getFragmentView(), "@id/priceView");
        waitFor(() -> "51000".equals(text(oldPrice)));
        chart.getParentLayout().rebuildAllFragmentViews(true, true);
        ((org.welnovel.ui.wallet.viewModel.CoinKLineViewModel) field(chart, CoinKLineFragment.class, "viewModel")).getPriceText().set("52000");
        assertEquals("52000", text(AppStart.find(chart.getFragmentView(), "@id/priceView")));
        assertEquals("51000", text(oldPrice));
    }
}
