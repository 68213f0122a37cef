package org.welnovel.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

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

/** Job 106: the password red packet hub: a packet's password finds it, opening it pays its share into the wallet. */
@RunWith(RobolectricTestRunner.class)
public class PwdRedPacketGrabTest extends WalletScreenBase {

    @SuppressWarnings("unchecked")
    @Test
    public void passwordFindsThePacketAndOpeningPaysTheShare() throws Exception {
        Store store = server.store();
        synchronized (store) {
            // Alice sent a 5 USDT packet of one share with the password "Open1234"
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
            set(packet, "count", 1);
            set(packet, "password", "Open1234");
            set(packet, "created", (long) StandInServer.now());
            ((List<Long>) field(packet, PwdRedPacketHandlers.Packet.class, "shares")).add(500L);
            store.pwdRedPackets = new PwdRedPacketHandlers.Data();
            ((java.util.Map<String, Object>) field(store.pwdRedPackets, PwdRedPacketHandlers.Data.class, "packets")).put("rp1", packet);
        }
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap(shown("Password red packet"));
        PwdRpActivity hub = opened(PwdRpActivity.class);

        EditText password = (EditText) AppStart.find(hub.getFragmentView(), "@id/passwordInput");
        password.setText("Open1234");
        tap(AppStart.find(hub.getFragmentView(), "@id/confirmButton"));
        waitFor(() -> inDialog("@id/btnOpen") != null);
        tap(inDialog("@id/btnOpen"));
        opened(PwdRpDetailActivity.class);
        assertEquals("105.00", wallet().balances.get("USDT"));
    }
}
