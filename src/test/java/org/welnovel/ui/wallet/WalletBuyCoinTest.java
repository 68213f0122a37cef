package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding;
import org.welnovel.ui.VirtualCurrencyActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/**
 * A coin's detail opens the buy page, whose amount and confirm place the order
 * and open its pay page in the web cashier; the wallet tab's buy control opens the fast buy page,
 * whose amount and pay way place an order shown on the confirm page with whom to pay (name, bank, account);
 * once paid, the orders page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletBuyCoinTest extends WalletScreenBase {

    @Test
    public void buyPageOrderOpensTheCashier() {
        AssetDetailActivity detail = openUsdt();
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).buyButton);
        opened(BuyCoinFragment.class);
        tapRow(shown("$100"));
        tap(shown("Buy 100 USDT"));
        VirtualCurrencyActivity cashier = opened(VirtualCurrencyActivity.class);
        assertTrue(cashier.getArguments().getString("url").contains("/order/bcoins"));
    }

    @Test
    public void fastBuyReachesTheConfirmPage() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        android.view.View buyControl = shown("@id/firstControl");
        waitFor(() -> buyControl.getVisibility() == android.view.View.VISIBLE);
        tap(buyControl);
        BuyCoinFragment2 buy = opened(BuyCoinFragment2.class);
        ((EditText) AppStart.find(buy.getFragmentView(), "@id/amountInputView")).setText("100");
        tap(AppStart.find(buy.getFragmentView(), "@id/submitButton"));
        waitFor(() -> inDialog("Bank transfer") != null);
        tapRow(inDialog("Bank transfer"));
        ConfirmPaymentFragment confirm = opened(ConfirmPaymentFragment.class);
        // the order stays open for its 15 minutes
        waitFor(() -> text(AppStart.find(confirm.getFragmentView(), "@id/remainTimeView")).matches("Time left: 1[45] min .*"));
        for (String payee : new String[]{"Stand-in Exchange", "Stand-in Bank", "6200000000" + bob}) {
            waitFor(() -> AppStart.find(confirm.getFragmentView(), payee) != null
                    && AppStart.find(confirm.getFragmentView(), payee).getGlobalVisibleRect(new android.graphics.Rect()));
        }
        // paid: "Transferred" leads on to the user's orders page
        tap(shown("Payment completed"));
        waitFor(() -> inDialog("Transferred") != null);
        tap(inDialog("Transferred"));
        assertTrue(opened(VirtualCurrencyActivity.class).getArguments().getString("url").endsWith("/wallet/orders/" + bob));
    }

    /** The fast buy page keeps a decimal amount as typed, and its estimate is that amount at the coin's price. */
    @Test
    public void fastBuyTakesADecimalAmount() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        android.view.View buyControl = shown("@id/firstControl");
        waitFor(() -> buyControl.getVisibility() == android.view.View.VISIBLE);
        tap(buyControl);
        BuyCoinFragment2 buy = opened(BuyCoinFragment2.class);
        tapRow(AppStart.find(buy.getFragmentView(), "USDT"));
        EditText amount = (EditText) AppStart.find(buy.getFragmentView(), "@id/amountInputView");
        amount.setText("1.5");
        assertEquals("1.5", text(amount));
        // USDT at 7.10 CNY
        waitFor(() -> "Estimated payment: 10.65".equals(text(AppStart.find(buy.getFragmentView(), "@id/submitButton"))));
    }
}
