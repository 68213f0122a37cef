/*
 * Shared frame for the red packet screen tests, built on SignedInScreen and its test server. It
 * makes a group as the app would, seeds wallets in the server store, finds views and packet
 * messages, and signs a second user in on account 1. groupChat supplies the chat id that a packet
 * is sent to, and signInSecond must run before anything is sent from account 1. Every access to
 * server.store() here sits inside synchronized (server.store()), so these reads and writes do not
 * interleave with other code that locks the same object.
 */
package org.welnovel.ui.redpacket;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;

import org.robolectric.RuntimeEnvironment;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.SignedInScreen;

import stubs.server.Store;
import stubs.server.WalletHandlers;

/**
 * The red packet screen tests' frame: Alice signed in (SignedInScreen), a group of hers with its
 * chat open, users' wallets with the pay password 135790, and a second user signed in on account 1
 * to send packets from.
 */
@org.robolectric.annotation.Config(shadows = org.welnovel.host.RepeatingAnimatorShadow.class)
public abstract class RedPacketScreen extends SignedInScreen {

    /** A group of Alice's with the users, as the app made it; its chat open. */
    protected ChatActivity groupChat(Store.User... members) {
        // Members are put into account 0's cache first, so createChat knows them by id and name.
        MessagesController controller = MessagesController.getInstance(0);
        ArrayList<Integer> picked = new ArrayList<>();
        for (Store.User member : members) {
            TLRPC.User tl = new TLRPC.TL_user();
            tl.id = member.id;
            tl.first_name = member.firstName;
            controller.putUser(tl, false);
            picked.add(member.id);
        }
        int[] created = new int[1];
        // The new chat's id arrives only as the first argument of chatDidCreated, so an observer
        // catches it; 0 means it has not arrived yet.
        NotificationCenter.NotificationCenterDelegate delegate = (id, account, args) -> created[0] = (Integer) args[0];
        NotificationCenter.getInstance(0).addObserver(delegate, NotificationCenter.chatDidCreated);
        controller.createChat("Hike", picked, new ArrayList<>(), null, 0, null, null, null, 0);
        waitFor(() -> created[0] != 0);
        // The observer is removed so that chats created later in the same test cannot overwrite
        // created.
        NotificationCenter.getInstance(0).removeObserver(delegate, NotificationCenter.chatDidCreated);
        Bundle args = new Bundle();
        args.putInt("chat_id", created[0]);
        return present(new ChatActivity(args));
    }

    /** The user's pay password 135790 (kept as the stand-in keeps it), pay e-mail and balances. */
    protected void wallet(Store.User user, String... balances) throws Exception {
        synchronized (server.store()) {
            WalletHandlers.Wallet wallet = WalletHandlers.wallet(server.store(), user.id);
            // The value stored is SHA-256 applied three times: first to the password, then to that
            // digest followed by the bytes of "PCPAY", then once more to that result, hex-encoded.
            // Changing the order or the inputs changes the stored value.
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(MessageDigest.getInstance("SHA-256").digest("135790".getBytes(StandardCharsets.UTF_8)));
            byte[] value = sha.digest("PCPAY".getBytes(StandardCharsets.UTF_8));
            // payPasswordHash is not accessible, so it is set by reflection.
            java.lang.reflect.Field hash = WalletHandlers.Wallet.class.getDeclaredField("payPasswordHash");
            hash.setAccessible(true);
            hash.set(wallet, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value)));
            wallet.email = user.firstName.toLowerCase() + "@example.com";
            // balances alternates symbol and amount, as in wallet(bob, "USDT", "100"). The count
            // must be even, or balances[i + 1] throws ArrayIndexOutOfBoundsException on the last
            // pair.
            for (int i = 0; i < balances.length; i += 2) {
                wallet.balances.put(balances[i], balances[i + 1]);
            }
        }
    }

    /**
     * Depth-first, pre-order search: the view itself, then each child subtree in order. It returns
     * the first view of the type, or null if there is none.
     */
    public static <T extends View> T byClass(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = byClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The chat's red packet message (the group's service messages show beside it), or null. */
    protected static org.welnovel.messenger.MessageObject packetMessage(ChatActivity chat) {
        // The loop runs over a copy, so messages added to chat.messages meanwhile do not throw
        // ConcurrentModificationException.
        for (org.welnovel.messenger.MessageObject message : new ArrayList<>(chat.messages)) {
            if (message.messageOwner.media instanceof org.welnovel.tgnet.ApiTypes.RedPacketMessage
                    || message.messageOwner.media instanceof org.welnovel.tgnet.ApiTypes.RedPacketMediaMessage) {
                return message;
            }
        }
        return null;
    }

    /**
     * Serializes the server's red packet list to JSON while holding the store lock, giving tests a
     * consistent snapshot to inspect as text.
     */
    protected String packets() {
        synchronized (server.store()) {
            return new Gson().toJson(server.store().redPackets.packets);
        }
    }

    /** The user signed in on account 1 as well (their own connection to the stand-in). */
    protected void signInSecond(Store.User user) {
        // The session is registered directly in the store, and its auth key id and key id are
        // written to account 1's connection preferences below. Account 1's connection is then
        // recognised as this user without a login.
        Store.Session session = new Store.Session();
        synchronized (server.store()) {
            session.authKeyId = 5200L;
            session.keyId = 1;
            session.userId = user.id;
            server.store().sessions.put(session.authKeyId, session);
        }
        // commit writes synchronously, unlike apply, so the values are stored before connect runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections1", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        ConnectionsManager.getInstance(1).setUserId(user.id);
        ConnectionsManager.getInstance(1).connect();
    }
}
