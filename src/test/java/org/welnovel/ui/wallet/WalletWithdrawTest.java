package org.welnovel.ui.wallet;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding;
import org.welnovel.messenger.databinding.WithdrawBinding;
import org.welnovel.messenger.databinding.WithdrawBindingImpl;

/**
 * Job 113: with the pay password set and a pay e-mail bound by the code sent to it, a coin's
 * withdraw page sends the amount to an external address and the stand-in debits it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletWithdrawTest extends WalletScreenBase {

    @Test
    public void withdrawDebitsTheBalance() throws Exception {
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
        bindPayEmail();
        AssetDetailActivity detail = openUsdt();
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).withdrawButton);
        WithdrawFragment withdraw = opened(WithdrawFragment.class);
        WithdrawBinding binding = (WithdrawBinding) field(withdraw, WithdrawFragment.class, "mBinding");
        binding.addressEdit.setText("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed");
        binding.amountEdit.setText("30");
        tap((android.view.View) field(binding, WithdrawBindingImpl.class, "confirmButton"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("135790");
        waitFor(() -> "70".equals(wallet().balances.get("USDT")));
    }
}
