/*
 * Drives a lucky red packet from sending to the records screen. A second account signed in on
 * account 1 sends the packet into a group through RedPacketManager, and the main account taps the
 * message, opens the popup and checks the detail and history screens. bobSends chains three
 * asynchronous manager calls and waits for each before the next, because the send needs the
 * session id from requestRpm and the server key from exchangePublicKey. The share amount read on
 * the detail screen is reused to find the matching line in the records.
 */
package org.welnovel.ui.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.security.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.welnovel.messenger.RedPacketManager;
import org.welnovel.messenger.Utilities;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.Cells.ChatMessageCell;
import org.welnovel.ui.ptactivities.RedPacketDetailActivity;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.ui.redpacket.jsondata.RedPacketResult;

import stubs.server.Store;

/**
 * A packet in a coin: Bob's lucky packet arrives in the group's chat as its message;
 * Alice taps it, opens the envelope (RedPacketPopup) and lands on its detail with the share she
 * took, whose records list it among this year's packets received.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketPopupTest extends RedPacketScreen {

    /** Bob, on account 1, puts 10 USDT in a lucky packet of 3 shares into the group, as his send screen does. */
    private void bobSends(Store.User bob, int chatId) {
        // Account 1 is the one signInSecond connected, so the packet goes out as the sender and
        // not as the main account.
        RedPacketManager manager = RedPacketManager.getInstance(1);
        Object[] config = new Object[1];
        // Each callback stores its first argument in a one-slot array so the lambda can write to
        // it. waitFor polls until the slot holds the expected result type, so a reply of another
        // type does not end the wait.
        manager.requestRpm(args -> config[0] = args[0]);
        waitFor(() -> config[0] instanceof RedPacketResult);
        // The key pair is fresh for this send. Only the compressed public point goes to the
        // server, and the private half stays here to derive the password key below.
        KeyPair keyPair = Utilities.generateKeyPair();
        ExchangePublicKeyRequest exchange = new ExchangePublicKeyRequest();
        exchange.setPublicKey(Utilities.encodeBytes(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        Object[] key = new Object[1];
        manager.exchangePublicKey(exchange, args -> key[0] = args[0]);
        waitFor(() -> key[0] instanceof ExchangePublicKeyResult);
        // The amount "10" and the share count of 3 are what the later checks measure against: a
        // share between 0 and 10, and "1/3 opened".
        RedPacketData data = new RedPacketData("", "Good luck", chatId, 2, "10", 3, 3, "USDT", "Bob", "default", 0);
        data.setSessionId(((RedPacketResult) config[0]).getSessionId());
        data.setPayType("pwdpay");
        // The pay password is not sent as text. It is turned into a key from the server's
        // exchanged public key and the local key pair, so it matches only the exchange made above.
        data.setPassword(Utilities.getAesPwdKey("135790", ((ExchangePublicKeyResult) key[0]).getPublicKey(), keyPair));
        TLRPC.InputPeer peer = new TLRPC.InputPeerChat();
        peer.chat_id = chatId;
        Object[] sent = new Object[1];
        // A callback with no arguments records "none". The wait still ends, and the cast below
        // then fails at once instead of the test waiting out the timeout.
        manager.sendRpm(peer, data, args -> sent[0] = args.length > 0 ? args[0] : "none");
        waitFor(() -> sent[0] != null);
        assertEquals(0, ((RedPacketMessageJson) sent[0]).getCode());
    }

    @Test
    public void takenShareShowsInTheDetailAndTheRecords() throws Exception {
        // the receive sound, as the device's media player knows it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The sender's wallet holds 100 USDT, which covers the 10 sent; Carol only fills out the
        // group.
        Store.User bob = user("Bob");
        wallet(bob, "USDT", "100");
        ChatActivity chat = groupChat(bob, user("Carol"));
        signInSecond(bob);
        bobSends(bob, chat.getArguments().getInt("chat_id"));

        // The group's service messages may already be in the chat, so packetMessage searches for
        // the packet by its media type rather than taking the first message.
        waitFor(() -> packetMessage(chat) != null);
        assertTrue(packetMessage(chat).messageOwner.media instanceof ApiTypes.RedPacketMediaMessage);
        ChatMessageCell cell = byClass(chat.getFragmentView(), ChatMessageCell.class);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point inside the cell make a tap that the cell
        // itself handles, as a finger would.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 20, 0));
        shown("Good luck");
        // openButton is private, so it is read by reflection from the popup singleton. The loop
        // polls because the button becomes visible some time after the popup is shown.
        java.lang.reflect.Field open = RedPacketPopup.class.getDeclaredField("openButton");
        open.setAccessible(true);
        waitFor(() -> {
            try {
                View button = (View) open.get(RedPacketPopup.getInstance());
                return button != null && button.getVisibility() == View.VISIBLE;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        click((View) open.get(RedPacketPopup.getInstance()));

        waitFor(() -> current() instanceof RedPacketDetailActivity);
        // The share is kept exactly as displayed, so the records line can be matched with the same
        // formatting.
        String taken = String.valueOf(((android.widget.TextView) shown("@id/valueText")).getText());
        // A share of a 10 USDT packet split three ways lies above zero and below the whole. The
        // text is passed as the assertion message, so a failure shows it.
        assertTrue(taken, Double.parseDouble(taken) > 0 && Double.parseDouble(taken) < 10);
        assertNotNull(shown("1/3 opened"));

        click(shown("Records"));
        waitFor(() -> current() instanceof RedpacketHistoryFragment2);
        // Only one packet is received in this test, so the count line reads 1.
        shown("1 red packets received");
        assertNotNull(shown(taken + " USDT"));
    }
}
