package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding;
import org.welnovel.messenger.databinding.TransferBinding;

import stubs.server.WalletHandlers;

/**
 * With the pay password set and a pay e-mail bound, a coin's transfer page moves the
 * amount from the wallet into the user's exchange account, also to the address the wallet's lookup
 * finds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTransferTest extends WalletScreenBase {

    @Test
    public void transferMovesTheCoinBetweenAccounts() throws Exception {
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
        bindPayEmail();
        AssetDetailActivity detail = openUsdt();
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).transferButton);
        TransferActivity transfer = opened(TransferActivity.class);
        TransferBinding binding = (TransferBinding) field(transfer, TransferActivity.class, "mBinding");
        binding.amountInput.setText("25");
        tap(AppStart.find(transfer.getFragmentView(), "@id/transferButton"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("135790");
        waitFor(() -> "75".equals(wallet().balances.get("USDT")) && "25".equals(wallet().exchange.get("USDT")));
    }

    /**
     * The exchange account, picked as where the coins go, keeps the coin; the coin's row picks BTC
     * and the page shows the address the lookup found for it; the coins go there.
     */
    @Test
    public void transferToTheLookedUpAddress() throws Exception {
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
        bindPayEmail();
        AssetDetailActivity detail = openUsdt();
        synchronized (server.store()) {
            wallet().balances.put("BTC", "0.05");
        }
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).transferButton);
        TransferActivity transfer = opened(TransferActivity.class);
        TransferBinding binding = (TransferBinding) field(transfer, TransferActivity.class, "mBinding");
        tap(binding.to);
        tapRow(inDialog("Exchange account"));
        tap(AppStart.find(transfer.getFragmentView(), "@id/coinRow"));
        tapRow(inDialog("BTC"));
        waitFor(() -> text(binding.tvAddressValue).equals(WalletHandlers.exchangeAddress(bob, "BTC")));
        binding.amountInput.setText("0.01");
        tap(AppStart.find(transfer.getFragmentView(), "@id/transferButton"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("135790");
        waitFor(() -> "0.01".equals(wallet().exchange.get("BTC")));
    }

    /**
     * Picking the exchange account keeps the coin the page is for, and the page
     * names it, its balance and the amount's error.
     */
    @Test
    public void accountChangeKeepsTheCoinShown() {
        AssetDetailActivity detail = openUsdt();
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).transferButton);
        TransferActivity transfer = opened(TransferActivity.class);
        TransferBinding binding = (TransferBinding) field(transfer, TransferActivity.class, "mBinding");
        tap(binding.to);
        tapRow(inDialog("Exchange account"));
        binding.amountInput.setText("500");
        assertEquals("USDT", text(AppStart.find(transfer.getFragmentView(), "@id/tvCoinName")));
        assertEquals("Available 100.00 USDT", text(AppStart.find(transfer.getFragmentView(), "@id/tvBalance")));
        assertEquals("Balance too low", text(AppStart.find(transfer.getFragmentView(), "@id/tvError")));
    }
}
