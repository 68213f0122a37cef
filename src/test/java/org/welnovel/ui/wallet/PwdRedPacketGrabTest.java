package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.pwdRp.PwdRpActivity;
import org.welnovel.ui.pwdRp.PwdRpDetailActivity;

import stubs.server.PwdRedPacketHandlers;
import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The password red packet hub: a packet's password finds it, opening it pays its
 * share into the wallet and shows its detail; with no packets its tabs say so.
 */
@RunWith(RobolectricTestRunner.class)
public class PwdRedPacketGrabTest extends WalletScreenBase {

    /** Alice sent a packet of 5 USDT in that many equal shares with the password "Open1234". */
    @SuppressWarnings("unchecked")
    private void alicesPacket(int count) throws Exception {
        Store store = server.store();
        synchronized (store) {
            Store.User alice = new Store.User();
            alice.id = ++store.lastUserId;
            alice.firstName = "Alice";
            store.users.put(alice.id, alice);
            PwdRedPacketHandlers.Packet packet = new PwdRedPacketHandlers.Packet();
            set(packet, "id", "rp1");
            set(packet, "senderId", alice.id);
            set(packet, "type", 2);
            set(packet, "coin", "USDT");
            set(packet, "amount", 500L);
            set(packet, "count", count);
            set(packet, "password", "Open1234");
            set(packet, "created", (long) StandInServer.now());
            for (int i = 0; i < count; i++) {
                ((List<Long>) field(packet, PwdRedPacketHandlers.Packet.class, "shares")).add(500L / count);
            }
            store.pwdRedPackets = new PwdRedPacketHandlers.Data();
            ((java.util.Map<String, Object>) field(store.pwdRedPackets, PwdRedPacketHandlers.Data.class, "packets")).put("rp1", packet);
        }
    }

    private PwdRpActivity openHub() {
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap(shown("Password red packet"));
        return opened(PwdRpActivity.class);
    }

    /** Opens Alice's packet by its password: its detail. */
    private PwdRpDetailActivity grab(PwdRpActivity hub) {
        EditText password = (EditText) AppStart.find(hub.getFragmentView(), "@id/passwordInput");
        password.setText("Open1234");
        tap(AppStart.find(hub.getFragmentView(), "@id/confirmButton"));
        waitFor(() -> inDialog("@id/btnOpen") != null);
        tap(inDialog("@id/btnOpen"));
        return opened(PwdRpDetailActivity.class);
    }

    /** The detail of a packet of three shares, one taken, does not read as all opened. */
    @Test
    public void oneShareOfThreeIsNotAllOpened() throws Exception {
        alicesPacket(3);
        PwdRpDetailActivity detail = grab(openHub());
        TextView status = (TextView) AppStart.find(detail.getFragmentView(), "@id/tvStatus");
        waitFor(() -> text(status).startsWith("3 red packets"));
        assertFalse(text(status).contains("all opened"));
    }

    /** With no packets, the received tab says so once the records are in. */
    @Test
    public void emptyReceivedTabSaysSo() {
        PwdRpActivity hub = openHub();
        View empty = shown("No red packets received yet");
        waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.isShown());
    }

    @Test
    public void passwordFindsThePacketAndOpeningPaysTheShare() throws Exception {
        alicesPacket(1);
        PwdRpActivity hub = openHub();

        grab(hub);
        assertEquals("105.00", wallet().balances.get("USDT"));
    }
}
