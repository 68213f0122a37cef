package org.welnovel.ui.wallet;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.ui.PwdRpHistoryActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.pwdRp.PwdRpActivity;
import org.welnovel.ui.pwdRp.PwdRpDetailActivity;
import org.welnovel.ui.pwdRp.PwdRpSendActivity;

import stubs.server.PwdRedPacketHandlers;
import stubs.server.StandInServer;
import stubs.server.Store;

/** Job 108: the send screen's records list the user's sent password red packets; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class PwdRedPacketHistoryTest extends WalletScreenBase {

    @SuppressWarnings("unchecked")
    @Test
    public void sentRecordsOpenThePacketsDetail() throws Exception {
        Store store = server.store();
        synchronized (store) {
            setPayPassword(wallet());
            // Bob sent a 12 USDT packet of two shares
            PwdRedPacketHandlers.Packet packet = new PwdRedPacketHandlers.Packet();
            set(packet, "id", "rp1");
            set(packet, "senderId", bob);
            set(packet, "type", 2);
            set(packet, "coin", "USDT");
            set(packet, "amount", 1200L);
            set(packet, "count", 2);
            set(packet, "password", "Open1234");
            set(packet, "created", (long) StandInServer.now());
            ((List<Long>) field(packet, PwdRedPacketHandlers.Packet.class, "shares")).addAll(List.of(600L, 600L));
            store.pwdRedPackets = new PwdRedPacketHandlers.Data();
            ((Map<String, Object>) field(store.pwdRedPackets, PwdRedPacketHandlers.Data.class, "packets")).put("rp1", packet);
        }
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap(shown("Password red packet"));
        PwdRpActivity hub = opened(PwdRpActivity.class);
        tap(AppStart.find(hub.getFragmentView(), "@id/normalPwdButton"));
        PwdRpSendActivity send = opened(PwdRpSendActivity.class);
        send.getActionBar().getActionBarMenuOnItemClick().onItemClick(1);
        PwdRpHistoryActivity history = opened(PwdRpHistoryActivity.class);
        // the received records' totals first (the page opens on them)
        waitFor(() -> "0".equals(text(AppStart.find(history.getFragmentView(), "@id/receiveCountText"))));
        // the records menu's "sent"
        history.getActionBar().getActionBarMenuOnItemClick().onItemClick(12);
        tapRow(shown("12.00 USDT"));
        opened(PwdRpDetailActivity.class);
    }
}
