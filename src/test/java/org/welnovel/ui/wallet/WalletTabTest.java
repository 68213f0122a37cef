package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.List;
import java.util.Map;

import androidx.viewpager.widget.ViewPager;

import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.ui.main.BaseMainLayout;
import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.ui.VirtualCurrencyActivity;
import org.welnovel.ui.banner.Banner;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.AdHandlers;

/**
 * The wallet tab shows the total the stand-in keeps and the wallet ad in
 * its banner; the total opens my assets with a row per coin, and a coin's row opens its detail with
 * its balance and its transactions' page.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTabTest extends WalletScreenBase {

    @Test
    public void walletTabShowsTotalThenAssetsThenCoinDetail() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        waitFor(() -> AppStart.find(root(), "100.00 USD") != null);

        // the total opens my assets, one row a coin
        tap(shown("100.00 USD"));
        MyAssetFragment assets = opened(MyAssetFragment.class);
        RecyclerView list = find(assets.getFragmentView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View usdt = shown("USDT");
        assertEquals("100.00", text(((View) usdt.getParent()).findViewById(org.welnovel.messenger.web.R.id.assetAmount)));

        // the row opens the coin's detail with its balance
        tap((View) usdt.getParent());
        AssetDetailActivity detail = opened(AssetDetailActivity.class);
        waitFor(() -> AppStart.find(detail.getFragmentView(), "100.00") != null);
        // its "Transactions" opens the coin's bills
        tap((View) shown("Transactions").getParent());
        assertTrue(opened(VirtualCurrencyActivity.class).getArguments().getString("url").endsWith("/wallet/bill/" + bob + "?coin=USDT"));
    }

    /**
     * A wallet page's link to its own site loads in the page; a link to another site opens in the
     * browser, not in the view that offers the page the wallet's bridge.
     */
    @Test
    public void walletPagesLinkToAnotherSiteOpensInTheBrowser() {
        openUsdt();
        tap((View) shown("Transactions").getParent());
        VirtualCurrencyActivity bills = opened(VirtualCurrencyActivity.class);
        android.webkit.WebView web = find(bills.getFragmentView(), android.webkit.WebView.class);
        String own = android.net.Uri.parse(bills.getArguments().getString("url")).buildUpon().path("/wallet/orders/" + bob).build().toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(own));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://other.example/help"));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        android.content.Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/help", browser.getDataString());
    }

    /** A wallet page's share of a title and text goes to the apps that take text. */
    @Test
    public void walletPagesTextShareIsOfferedAsText() {
        openUsdt();
        tap((View) shown("Transactions").getParent());
        VirtualCurrencyActivity bills = opened(VirtualCurrencyActivity.class);
        ((VirtualCurrencyActivity.JsInterfaceBridge) field(bills, VirtualCurrencyActivity.class, "jsInterface"))
                .postMessage("ShareToThirdParty", "{\"title\":\"Invite\",\"desc\":\"Join me\"}", "c1", 0);
        AppStart.settle(300);
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Join me", share.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    /** A tap on a link of the page's main frame, as the web view asks its client about it. */
    private static android.webkit.WebResourceRequest link(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** The wallet tab's banner shows the wallet ad the operator put in the state. */
    @Test
    public void bannerShowsTheWalletAd() {
        synchronized (server.store()) {
            server.store().ads = new AdHandlers.Data();
            server.store().ads.ads.put("wallet", List.of(Map.of("id", "w1", "image", "/wallet/control/ad_w1.png", "href", "https://example.org")));
        }
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        Banner banner = (Banner) shown("@id/banner");
        waitFor(() -> banner.isShown() && banner.getDatas().size() == 1);
        assertEquals("w1", ((AdDetailInfo) banner.getDatas().get(0)).getId());
    }

    /** When the channel's wallet closes while its tab shows, the main screen goes back to discover. */
    @Test
    public void walletClosingWhileItsTabShowsGoesBackToDiscover() {
        MainActivity_V2 main = (MainActivity_V2) current();
        BottomBar bar = (BottomBar) field(main, MainActivity_V2.class, "bottomBar");
        ViewPager pager = (ViewPager) field(main, MainActivity_V2.class, "pager");
        tap(bar.getWalletLayout());
        waitFor(() -> pager.getCurrentItem() == 4);

        synchronized (server.store()) {
            server.store().wallet.channelAbsent = 1;
        }
        MessagesController.getInstance(0).loadWalletConfig();
        waitFor(() -> bar.getWalletLayout().getVisibility() == View.GONE);
        AppStart.settle(300);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("the discover page shows", 3, pager.getCurrentItem());
        assertEquals(3, (int) (Integer) field(main, MainActivity_V2.class, "currentPosition"));
        Object walletPage = field(main, MainActivity_V2.class, "walletPage");
        Object discoverPage = field(main, MainActivity_V2.class, "discoverPage");
        assertEquals("the wallet page no longer counts as shown", false, field(walletPage, BaseMainLayout.class, "visible"));
        assertEquals(true, field(discoverPage, BaseMainLayout.class, "visible"));
    }
}
