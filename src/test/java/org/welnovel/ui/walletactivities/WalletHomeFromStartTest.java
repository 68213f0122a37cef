package org.welnovel.ui.walletactivities;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.welnovel.host.DeviceMedia;
import org.welnovel.host.MainScreenSteps;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.config.FeatureFlags;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.MediaPickerFragment;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.redpacket.SendRedPacketFragment;

import stubs.server.Store;
import stubs.server.WalletHomeHandlers;

/**
 * From the start: Ann, with no money for a red packet to Ben, opens the wallet home
 * from the packet's pay page ("Recharge") and there tops up (also through the second channel),
 * binds a bank card, withdraws to it and finds the withdrawal in her transactions with its detail;
 * she pays Ben the amount of his receive-money code, scanned from a picture of it in her album (with
 * too little money, refused as "Balance too low").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletHomeFromStartTest extends MainScreenSteps {

    /** The pay password 135790 as the stand-in keeps it. */
    private static final String PAY_PASSWORD = "1fb9f3649d42b9c0c03eddaab4b70cc78536910b1802388350b2733004094d09";

    private Store.User ben;

    @Override
    protected void configure() {
        ben = addUser("Ben");
        table("contacts", "{\"contacts\": {\"" + me.id + "\": [" + ben.id + "], \"" + ben.id + "\": [" + me.id + "]}}");
        table("wallet", "{\"wallets\": {\"" + me.id + "\": {\"email\": \"ann@example.com\", \"payPasswordHash\": \"" + PAY_PASSWORD + "\"}}}");
        FeatureFlags.setShowAutoStartPrompt(false);
        // Ben as the app knows him once its contacts loaded
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = ben.id;
        tl.first_name = ben.firstName;
        tl.contact = true;
        MessagesController.getInstance(0).putUser(tl, false);
        // the picture of Ben's receive-money code for 12.5, in Ann's gallery
        try {
            String json = "{\"amount\":\"12.5\",\"userId\":" + ben.id + ",\"tips\":\"\",\"phoneNumberHash\":0}";
            String code = "PotatoPay:" + Base64.encodeToString(Utilities.aesCbcEncrypt(json.getBytes(),
                    ReceiveMoneyQrFragment.AES_KEY, ReceiveMoneyQrFragment.AES_KEY), Base64.NO_WRAP);
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            File gallery = folder.newFolder("gallery");
            try (FileOutputStream out = new FileOutputStream(new File(gallery, "ben.png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            DeviceMedia.install(gallery);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    private WalletHomeHandlers.Account account(int user) {
        synchronized (server.store()) {
            return WalletHomeHandlers.account(server.store(), user);
        }
    }

    private WalletHomeHandlers.Account account() {
        return account(me.id);
    }

    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            step(step);
        }
    }

    /** The screen point of the wallet page's action bar button. */
    private static String menuButton() {
        View item = first(current().getActionBar(), ActionBarMenuItem.class);
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        return "tap:" + (at[0] + item.getWidth() / 2) + "," + (at[1] + item.getHeight() / 2);
    }

    /** The screen point of a list's row. */
    private static String row(RecyclerView list, int index) {
        waitFor(() -> list.getChildCount() > index && list.getChildAt(index).getHeight() > 0);
        View row = list.getChildAt(index);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        return "tap:" + (at[0] + row.getWidth() / 2) + "," + (at[1] + row.getHeight() / 2);
    }

    /** The screen point of the first row of the list on top. */
    private static String firstRow() {
        return row(first(current().getFragmentView(), RecyclerView.class), 0);
    }

    /** From the main screen: a red packet of 10 CNY to Ben, too much for Ann's money; the pay page offers Recharge. */
    private void openHome() throws Exception {
        waitForScreen(MainActivity_V2.class);
        steps("tap:Contact", "tap:Ben", "tap:Attach", "tap:Red packet", "type:@id/redMoneyField=10", "tap:@id/btnRedSend");
        waitForScreen(SendRedPacketFragment.class);
        steps("type:135790", "tap:Recharge");
        waitForScreen(WalletHomeFragment.class);
    }

    @Test
    public void topUp() throws Exception {
        openHome();
        steps("tap:Top up", "type:@id/customEdit=50", "tap:@id/rechargeButton");
        waitFor(() -> account().money == 5000 && shows("￥50.00"));
    }

    /** The second channel's fixed amount tops up at once. */
    @Test
    public void topUpThroughTheSecondChannel() throws Exception {
        openHome();
        step("tap:Top up");
        waitForScreen(RechargeFragment.class);
        step(row(current().getFragmentView().findViewById(org.welnovel.messenger.web.R.id.rechargeTypeList), 1));
        step("tap:50");
        waitFor(() -> account().money == 5000 && shows("￥50.00"));
    }

    @Test
    public void bankCardBound() throws Exception {
        openHome();
        steps(menuButton(), "tap:Bank");
        waitForScreen(BankDetailsFragment.class);
        steps(menuButton(), "type:@id/numberView=6222021234567890", "tap:@id/nextView", "tap:Bank of China",
                "tap:@id/nextView", "type:@id/numberView=Ann Lee", "tap:@id/nextView",
                "type:@id/numberView=13800000000", "tap:@id/nextView", "type:@id/numberView=135790", "tap:@id/nextView");
        waitFor(() -> shows("Linked") && account().methods.size() == 1);
        assertEquals("6222021234567890", account().methods.get(0).number);
    }

    @Test
    public void withdrawnToTheCardAndListedWithItsDetail() throws Exception {
        account().methods.add(WalletHomeTest.bocCard());
        account().money = 5000;
        openHome();
        steps("tap:Withdraw", "type:@id/amountView=20", "tap:@id/rechargeView");
        waitFor(() -> shows("Amount to arrive"));
        step("type:135790");
        waitFor(() -> account().money == 3000 && shows("￥30.00"));
        steps("tap:@id/tvWallet", "tap:-20.00");
        waitForScreen(TransactionDetailsFragment.class);
        String number;
        synchronized (server.store()) {
            number = WalletHomeHandlers.data(server.store()).orders.get(0).orderNumber;
        }
        waitFor(() -> shows(number) && shows("Withdraw"));
    }

    /** Ben's receive-money code scanned from the album (Wallet tab, Scan), paid with the pay password. */
    @Test
    public void paidTheUserOfAReceiveMoneyCodeFromTheAlbum() throws Exception {
        account().money = 5000;
        payBensCode();
        waitFor(() -> account(ben.id).money == 1250 && account().money == 3750);
    }

    /** More than the money Ann has is refused in the app's words. */
    @Test
    public void tooLargePaymentReadsBalanceTooLow() throws Exception {
        account().money = 1000;
        payBensCode();
        waitFor(() -> shows("Balance too low"));
        assertEquals(1000, account().money);
    }

    private void payBensCode() throws Exception {
        waitForScreen(MainActivity_V2.class);
        steps("tap:Wallet", "tap:Scan", "tap:Gallery");
        waitForScreen(MediaPickerFragment.class);
        step(firstRow());
        waitForScreen(PayMoneyActivity.class);
        waitFor(() -> shows("Pay to Ben"));
        step("tap:@id/tvConfirm");
        waitForScreen(PayConfirmActivity.class);
        step("type:@id/inputPassword=135790");
    }
}
