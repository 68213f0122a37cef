/*
 * Both tests open the password red packet hub from the wallet tab, then its normal send screen.
 * The first stores Bob's pay password hash in the server's wallet and enters a count and an
 * amount. It then confirms in the pay sheet dialog and checks that the server holds one packet.
 * The second checks how the amount field rewrites a leading decimal point, then closes the screen.
 */
package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.myviews.PasswordInputView;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.pwdRp.PwdRpActivity;
import org.welnovel.ui.pwdRp.PwdRpSendActivity;
import org.welnovel.ui.pwdRp.PwdRpSuccessFragment;

import stubs.server.PwdRedPacketHandlers;
import stubs.server.WalletHandlers;

/** Amount and count, then the pay password in the pay sheet, send a password red packet the stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
public class PwdRedPacketSendTest extends WalletScreenBase {

    @Test
    public void payPasswordSendsThePacket() throws Exception {
        // The server's threads also use the store, so this write is made under the store's lock.
        synchronized (server.store()) {
            // the pay password 135790, kept as the stand-in keeps it (no salt)
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // The hash is built in three steps: SHA-256 of "135790", then SHA-256 of that digest
            // followed by the bytes of "PCPAY", then SHA-256 of the result written as lowercase
            // hex.
            sha.update(MessageDigest.getInstance("SHA-256").digest("135790".getBytes(StandardCharsets.UTF_8)));
            byte[] value = sha.digest("PCPAY".getBytes(StandardCharsets.UTF_8));
            Field hash = WalletHandlers.Wallet.class.getDeclaredField("payPasswordHash");
            hash.setAccessible(true);
            hash.set(wallet(), HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value)));
        }
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        // The balance in USD shows that the wallet data has loaded, so the hub entry is tapped on
        // a filled tab.
        waitFor(() -> AppStart.find(root(), "100.00 USD") != null);
        tap(shown("Password red packet"));
        PwdRpActivity hub = opened(PwdRpActivity.class);
        tap(AppStart.find(hub.getFragmentView(), "@id/normalPwdButton"));
        PwdRpSendActivity send = opened(PwdRpSendActivity.class);

        ((EditText) AppStart.find(send.getFragmentView(), "@id/rpCountEditTextView")).setText("2");
        ((EditText) AppStart.find(send.getFragmentView(), "@id/rpAmountEditTextView")).setText("10");
        tap(AppStart.find(send.getFragmentView(), "@id/sendButton"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The pay sheet is the latest dialog, and its PasswordInputView is found by class in its
        // window. Filling the six digits submits with no further tap, as the success wait below
        // relies on.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PasswordInputView.class).setText("135790");
        opened(PwdRpSuccessFragment.class);
        synchronized (server.store()) {
            // Exactly one packet in the server's map shows that the send reached it once.
            assertEquals(1, ((Map<?, ?>) field(server.store().pwdRedPackets, PwdRedPacketHandlers.Data.class, "packets")).size());
        }
    }

    /** An amount typed from its decimal point reads as a number: ".5" becomes "0.5". */
    @Test
    public void aLeadingPointReadsAsZeroPoint() throws Exception {
        synchronized (server.store()) {
            setPayPassword(wallet());
        }
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        waitFor(() -> AppStart.find(root(), "100.00 USD") != null);
        tap(shown("Password red packet"));
        PwdRpActivity hub = opened(PwdRpActivity.class);
        tap(AppStart.find(hub.getFragmentView(), "@id/normalPwdButton"));
        PwdRpSendActivity send = opened(PwdRpSendActivity.class);

        EditText amount = (EditText) AppStart.find(send.getFragmentView(), "@id/rpAmountEditTextView");
        amount.setText(".5");
        // setText runs the field's input handling at once, so the rewritten text can be read
        // straight back.
        assertEquals("0.5", amount.getText().toString());
        // closed, so the screen takes no later test's pay config
        send.finishFragment();
    }
}
