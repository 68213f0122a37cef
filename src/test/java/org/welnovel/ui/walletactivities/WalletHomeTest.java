package org.welnovel.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.wallet.WalletRequestManager;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.myviews.pwlib.PayPasswordDialog;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.ptactivities.QrScanActivity;
import org.welnovel.ui.wallet.WalletScreenBase;

import stubs.server.Store;
import stubs.server.WalletHomeHandlers;

import vb.QRCodeDecoder;

/**
 * The wallet home (opened as the red packet send screen opens it to top up) and
 * the pages it opens: top-up, withdrawal with the pay password, the receive-money code, paying the
 * user of such a code, the transactions with their detail, binding a bank card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletHomeTest extends WalletScreenBase {

    private WalletHomeHandlers.Account account(int user) {
        synchronized (server.store()) {
            return WalletHomeHandlers.account(server.store(), user);
        }
    }

    /** The wallet home with its account info (top-up channels) and bound methods loaded. */
    private WalletHomeFragment openHome() throws Exception {
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
        current().presentFragment(new WalletHomeFragment(), true);
        WalletHomeFragment home = opened(WalletHomeFragment.class);
        waitFor(() -> WalletRequestManager.Companion.getInstance(0).getAccountInfo() != null
                && (Boolean) field(home, WalletHomeFragment.class, "bindInfoLoaded"));
        return home;
    }

    private static EditText passwordField() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
    }

    /** A card of the Bank of China, as binding one leaves it. */
    static WalletHomeHandlers.Method bocCard() {
        WalletHomeHandlers.Method card = new WalletHomeHandlers.Method();
        card.id = 1;
        card.type = 2;
        card.name = "Bank of China";
        card.code = "BOC";
        card.number = "6222021234567890";
        return card;
    }

    private void bindCard() {
        account(bob).methods.add(bocCard());
    }

    /** The home shows the money; a top-up within the limits adds to it, one above them can't be sent. */
    @Test
    public void topUp() throws Exception {
        account(bob).money = 1000;
        openHome();
        shown("￥10.00");
        tap(shown("@id/layoutRecharge"));
        opened(RechargeFragment.class);
        EditText amount = (EditText) shown("@id/customEdit");
        amount.setText("6000");
        assertFalse(shown("@id/rechargeButton").isEnabled());
        amount.setText("50");
        tap(shown("@id/rechargeButton"));
        waitFor(() -> account(bob).money == 6000);
    }

    /** A withdrawal to the bound card with the pay password; a wrong password is refused. */
    @Test
    public void withdraw() throws Exception {
        account(bob).money = 5000;
        bindCard();
        openHome();
        tap(shown("@id/layoutWithdraw"));
        opened(WithdrawRechargeActivity.class);
        shown("Bank of China(7890)");
        ((EditText) shown("@id/amountView")).setText("20");
        tap(shown("@id/rechargeView"));
        passwordField().setText("000000");
        waitFor(() -> inDialog("Wrong pay password. Wrong tries so far: 1.") != null);
        assertEquals(5000, account(bob).money);
        ShadowDialog.getLatestDialog().dismiss();
        tap(shown("@id/rechargeView"));
        passwordField().setText("135790");
        waitFor(() -> account(bob).money == 3000);
    }

    /** A pay password dialog built for four digits is ready at the fourth. */
    @Test
    public void payPasswordDialogOfFourDigits() {
        PayPasswordDialog dialog = new PayPasswordDialog.Builder(activity).setPasswordLength(4).build();
        dialog.getPasswordInput().setText("1234");
        assertTrue(dialog.getPasswordInput().isReady());
    }

    /** An amount begun with its point ("." before ".5") is no amount yet: the page stays, Withdraw off. */
    @Test
    public void withdrawAmountBegunWithItsPoint() throws Exception {
        account(bob).money = 5000;
        bindCard();
        openHome();
        tap(shown("@id/layoutWithdraw"));
        opened(WithdrawRechargeActivity.class);
        ((EditText) shown("@id/amountView")).setText(".");
        assertFalse(shown("@id/rechargeView").isEnabled());
        ((EditText) shown("@id/amountView")).setText("20");
        waitFor(() -> shown("@id/rechargeView").isEnabled());
    }

    /** The receive-money code of an amount reads back as this user (named in full) asking for it. */
    @Test
    public void receiveMoneyCode() throws Exception {
        openHome();
        tap(shown("@id/tvReceive"));
        opened(ReceiveMoneyQrFragment.class);
        tap(shown("@id/tvAmountSetting"));
        opened(AmountSettingFragment.class);
        ((EditText) shown("@id/etAmount")).setText("12.5");
        tap(shown("@id/tvConfirm"));
        ReceiveMoneyQrFragment qr = opened(ReceiveMoneyQrFragment.class);
        ImageView code = qr.getFragmentView().findViewById(org.welnovel.messenger.web.R.id.qrCode);
        assertEquals("Bob Stone", ((android.widget.TextView) qr.getFragmentView().findViewById(org.welnovel.messenger.web.R.id.tvNameForScan)).getText().toString());
        waitFor(() -> "12.5".equals(asked(code).optString("amount")));
        assertEquals(bob, asked(code).getInt("userId"));
    }

    /** What the drawn receive-money code asks (read back as a scanner reads it off the screen). */
    private static JSONObject asked(ImageView code) {
        if (!(code.getDrawable() instanceof BitmapDrawable)) {
            return new JSONObject();
        }
        Bitmap drawn = ((BitmapDrawable) code.getDrawable()).getBitmap();
        Bitmap paper = Bitmap.createBitmap(drawn.getWidth() + 80, drawn.getHeight() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(drawn, 40, 40, null);
        String text = QRCodeDecoder.decodeQRCode(paper);
        try {
            return new JSONObject(new String(Utilities.aesDecrypt(Base64.decode(text.substring("PotatoPay:".length()), Base64.NO_WRAP),
                    ReceiveMoneyQrFragment.AES_KEY, ReceiveMoneyQrFragment.AES_KEY)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The scanner hands another user's receive-money code to the pay page; paid with the pay password. */
    @Test
    public void payTheUserOfACode() throws Exception {
        Store.User ann = new Store.User();
        synchronized (server.store()) {
            ann.id = ++server.store().lastUserId;
            ann.firstName = "Ann";
            server.store().users.put(ann.id, ann);
            setPayPassword(wallet());
        }
        account(bob).money = 5000;
        bindPayEmail();
        String json = "{\"amount\":\"12.5\",\"userId\":" + ann.id + ",\"tips\":\"lunch\",\"phoneNumberHash\":0}";
        String code = "PotatoPay:" + Base64.encodeToString(Utilities.aesCbcEncrypt(json.getBytes(),
                ReceiveMoneyQrFragment.AES_KEY, ReceiveMoneyQrFragment.AES_KEY), Base64.NO_WRAP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity_V2 main = opened(MainActivity_V2.class);
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getScanItem());
        opened(QrScanActivity.class).onScanned(code);
        opened(PayMoneyActivity.class);
        shown("Pay to Ann");
        tap(shown("@id/tvConfirm"));
        opened(PayConfirmActivity.class);
        ((EditText) shown("@id/inputPassword")).setText("135790");
        waitFor(() -> account(ann.id).money == 1250 && account(bob).money == 3750);
    }

    /** The transactions of the month, newest first; a row opens its detail. */
    @Test
    public void transactionsAndTheirDetail() throws Exception {
        account(bob).money = 5000;
        bindCard();
        WalletHomeFragment home = openHome();
        tap(shown("@id/layoutWithdraw"));
        ((EditText) shown("@id/amountView")).setText("20");
        tap(shown("@id/rechargeView"));
        passwordField().setText("135790");
        opened(WalletHomeFragment.class);
        tap(shown("@id/tvWallet"));
        opened(MoneyDetailFragment.class);
        shown("¥20.00");
        tapRow(shown("-20.00"));
        opened(TransactionDetailsFragment.class);
        synchronized (server.store()) {
            shown(WalletHomeHandlers.data(server.store()).orders.get(0).orderNumber);
        }
        shown("Withdraw");
    }

    /** A month with no orders says so on screen, with the calendar over the list to pick another month. */
    @Test
    public void emptyMonthOffersItsCalendar() throws Exception {
        openHome();
        tap(shown("@id/tvWallet"));
        MoneyDetailFragment page = opened(MoneyDetailFragment.class);
        View empty = shown("No transactions yet");
        View calendar = (View) field(page, MoneyDetailFragment.class, "dateView");
        waitFor(() -> empty.getGlobalVisibleRect(new android.graphics.Rect()) && calendar.getGlobalVisibleRect(new android.graphics.Rect()));
        tap(calendar);
        waitFor(() -> inDialog("@id/monthView") != null);
    }

    /** A code without an amount: "Confirm payment" refuses a finger's tap until an amount is typed. */
    @Test
    public void payRefusedBeforeAnAmount() throws Exception {
        Store.User ann = new Store.User();
        synchronized (server.store()) {
            ann.id = ++server.store().lastUserId;
            ann.firstName = "Ann";
            server.store().users.put(ann.id, ann);
        }
        String json = "{\"userId\":" + ann.id + ",\"phoneNumberHash\":0}";
        String code = "PotatoPay:" + Base64.encodeToString(Utilities.aesCbcEncrypt(json.getBytes(),
                ReceiveMoneyQrFragment.AES_KEY, ReceiveMoneyQrFragment.AES_KEY), Base64.NO_WRAP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity_V2 main = opened(MainActivity_V2.class);
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getScanItem());
        opened(QrScanActivity.class).onScanned(code);
        opened(PayMoneyActivity.class);
        shown("Pay to Ann");
        View confirm = shown("@id/tvConfirm");
        // a finger's tap, as on the screen: a disabled control takes it and does nothing
        int[] at = new int[2];
        confirm.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now + 50, action,
                    at[0] + confirm.getWidth() / 2f, at[1] + confirm.getHeight() / 2f, 0);
            root().dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.settle(300);
        assertFalse(confirm.isEnabled());
        opened(PayMoneyActivity.class);
        ((EditText) shown("@id/etAmount")).setText("5");
        waitFor(confirm::isEnabled);
    }

    /** The wallet's state read again while the payment settings show keeps "Set pay password" when none is set. */
    @Test
    public void paymentSettingsStayUnsetWhenTheStateIsReadAgain() throws Exception {
        current().presentFragment(new WalletHomeFragment(), true);
        WalletHomeFragment home = opened(WalletHomeFragment.class);
        waitFor(() -> WalletRequestManager.Companion.getInstance(0).getAccountInfo() != null
                && (Boolean) field(home, WalletHomeFragment.class, "bindInfoLoaded"));
        tap(find(home.getActionBar(), ActionBarMenuItem.class));
        opened(PaymentManageFragment.class);
        shown("Set pay password");
        boolean[] read = {false};
        WalletRequestManager.Companion.getInstance(0).loadUserInfo(ok -> {
            read[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> read[0]);
        AppStart.settle(300);
        assertNull(AppStart.find(root(), "Change password"));
        shown("Set pay password");
    }

    /** The bound methods loaded again while the payment settings show: the bank card page gets the card once. */
    @Test
    public void paymentSettingsListTheCardOnceWhenLoadedAgain() throws Exception {
        bindCard();
        WalletHomeFragment home = openHome();
        tap(find(home.getActionBar(), ActionBarMenuItem.class));
        opened(PaymentManageFragment.class);
        WalletRequestManager requests = WalletRequestManager.Companion.getInstance(0);
        Object before = requests.getPaymentMethodList();
        requests.loadPaymentMethods();
        waitFor(() -> requests.getPaymentMethodList() != before);
        AppStart.settle(300);
        tapRow(shown("Bank"));
        BankDetailsFragment details = opened(BankDetailsFragment.class);
        assertEquals(1, ((java.util.List<?>) field(details, BankDetailsFragment.class, "datas")).size());
        // back on the home, so that no payment settings page stays open under the next test
        activity.onBackPressed();
        activity.onBackPressed();
        opened(WalletHomeFragment.class);
    }

    /** A bank card bound from the payment settings (bank picked from the list, pay password). */
    @Test
    public void bindABankCard() throws Exception {
        WalletHomeFragment home = openHome();
        tap(find(home.getActionBar(), ActionBarMenuItem.class));
        opened(PaymentManageFragment.class);
        tapRow(shown("Bank"));
        BankDetailsFragment details = opened(BankDetailsFragment.class);
        shown("No bank card yet");
        tap(find(details.getActionBar(), ActionBarMenuItem.class));
        opened(WalletBindFragment.class);
        String[] steps = {"6222021234567890", null, "Bob Smith", "13800000000", "135790"};
        for (String step : steps) {
            if (step == null) {
                opened(BankListFragment.class);
                tapRow(shown("Bank of China"));
                opened(WalletBindFragment.class);
            } else {
                ((EditText) shown("@id/numberView")).setText(step);
            }
            View next = shown("@id/nextView");
            tap(next);
        }
        waitFor(() -> account(bob).methods.size() == 1);
        WalletHomeHandlers.Method card = account(bob).methods.get(0);
        assertEquals("BOC", card.code);
        assertEquals("6222021234567890", card.number);
        opened(PaymentManageFragment.class);
        shown("Linked");
        // back on the home in the same visit, Withdraw goes to the bound card
        activity.onBackPressed();
        opened(WalletHomeFragment.class);
        AppStart.settle(1000);
        tap(shown("@id/layoutWithdraw"));
        opened(WithdrawRechargeActivity.class);
    }
}
