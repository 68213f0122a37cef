package org.welnovel.ui.wallet;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding;
import org.welnovel.messenger.databinding.TransferBinding;

/**
 * Job 114: with the pay password set and a pay e-mail bound, a coin's transfer page moves the
 * amount from the wallet into the user's exchange account.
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
}
