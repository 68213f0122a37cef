package org.welnovel.ui.wallet;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding;
import org.welnovel.messenger.databinding.WithdrawBinding;
import org.welnovel.messenger.databinding.WithdrawBindingImpl;
import org.welnovel.ui.VirtualCurrencyActivity;
import org.welnovel.ui.walletactivities.SetPasswordFragment;

import stubs.server.WalletHandlers;

/**
 * With the pay password set, a coin's withdraw page shows the chain's fee taken from the
 * amount, first has the user bind a pay e-mail (its "Set": the pay password, then the code the
 * stand-in sent to the e-mail), then sends the amount to an external address and the stand-in
 * debits it; its details open on the stand-in's page of the withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletWithdrawTest extends WalletScreenBase {

    @Test
    public void withdrawDebitsTheBalance() throws Exception {
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
        AssetDetailActivity detail = openUsdt();
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).withdrawButton);
        WithdrawFragment withdraw = opened(WithdrawFragment.class);
        WithdrawBinding binding = (WithdrawBinding) field(withdraw, WithdrawFragment.class, "mBinding");
        binding.addressEdit.setText("0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed");
        binding.amountEdit.setText("30");
        // the chain's fee (1 USDT) comes off the amount that arrives
        shown("29.00");
        tap((android.view.View) field(binding, WithdrawBindingImpl.class, "confirmButton"));
        waitFor(() -> inDialog("Set") != null);
        tap(inDialog("Set"));
        SetPasswordFragment email = opened(SetPasswordFragment.class);
        ((EditText) AppStart.find(email.getFragmentView(), "@id/inputPassword")).setText("135790");
        waitFor(() -> AppStart.find(email.getFragmentView(), "@id/emailInput") != null);
        ((EditText) AppStart.find(email.getFragmentView(), "@id/emailInput")).setText("bob@example.com");
        tap(AppStart.find(email.getFragmentView(), "@id/getCode"));
        waitFor(() -> !((String) field(wallet(), WalletHandlers.Wallet.class, "emailCode")).isEmpty());
        ((EditText) AppStart.find(email.getFragmentView(), "@id/inputVertifyCode")).setText((String) field(wallet(), WalletHandlers.Wallet.class, "emailCode"));
        tap(AppStart.find(email.getFragmentView(), "@id/doneButton"));
        waitFor(() -> inDialog("OK") != null);
        tap(inDialog("OK"));
        opened(WithdrawFragment.class);
        tap((android.view.View) field(binding, WithdrawBindingImpl.class, "confirmButton"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("135790");
        waitFor(() -> "70".equals(wallet().balances.get("USDT")));
        // the success dialog's "View details" opens the withdrawal's page
        waitFor(() -> inDialog("View details") != null);
        tap(inDialog("View details"));
        assertTrue(opened(VirtualCurrencyActivity.class).getArguments().getString("url").endsWith("/wallet/withdrawal/w1"));
    }

    /** A tap on the coin's row (its icon and name) opens the list of coins. */
    @Test
    public void coinRowOpensTheCoinList() {
        AssetDetailActivity detail = openUsdt();
        tap(((ActivityAssetDetailBinding) field(detail, AssetDetailActivity.class, "binding")).withdrawButton);
        WithdrawBinding binding = (WithdrawBinding) field(opened(WithdrawFragment.class), WithdrawFragment.class, "mBinding");
        tap((android.view.View) ((android.view.View) field(binding, WithdrawBindingImpl.class, "coinName")).getParent());
        waitFor(() -> inDialog("BTC") != null);
    }
}
