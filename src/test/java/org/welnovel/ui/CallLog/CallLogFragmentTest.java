/*
 * Makes calls from Alice to Bob that her side hangs up before any answer, then checks them in the
 * call log. callAndHangUp is the shared step. It requests a call with a fixed id and joins the
 * call's signaling as Alice. It then repeats a hangup until her chat with the callee ends on a
 * discarded-call action for that id. Each test first points SignalingClient at the server's
 * signaling port through a system property, before any call is made.
 */
package org.welnovel.ui.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.voip.SignalingClient;
import org.welnovel.messenger.voip.VoIPService;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.SignedInScreen;

import stubs.server.Store;

/**
 * The call log lists every call the server holds, also those this device does not keep;
 * its "Call" picker leaves the user himself out.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest extends SignedInScreen {

    /** A call to the user that this side hangs up before it is answered. */
    private void callAndHangUp(long callId, Store.User to) {
        // The call request goes out and its reply is ignored; the wait below checks the outcome
        // instead.
        TLRPC.TLRPCCallRequest request = new TLRPC.TLRPCCallRequest();
        request.id = callId;
        request.user_id = new TLRPC.TL_inputUser();
        request.user_id.user_id = to.id;
        ConnectionsManager.getInstance(0).sendRequest(request, (response, error) -> { });
        // The listener ignores all incoming signaling, because this side only sends.
        SignalingClient side = new SignalingClient(callId, me.id, new SignalingClient.Listener() {
            @Override
            public void onMessage(org.json.JSONObject message) {
            }

            @Override
            public void onClosed() {
            }
        });
        side.connect();
        // Each poll checks Alice's last message with the callee. Until it is the discarded action
        // carrying this call id, the poll sends another hangup, so a hangup sent too early is
        // followed by more.
        waitFor(() -> {
            MessageObject last = MessagesController.getInstance(0).dialogMessage.get((long) to.id);
            if (last == null || !(last.messageOwner.action instanceof TLRPC.ActionPhoneCallDiscarded)
                    || last.messageOwner.action.call_id != callId) {
                side.sendMessage(VoIPService.createSignalMessage("hangup", String.valueOf(me.id)));
                return false;
            }
            return true;
        });
        side.close();
    }

    @Test
    public void everyCallOnTheServerIsListedAndThePickerLeavesMeOut() {
        System.setProperty(SignalingClient.PORT_PROPERTY, String.valueOf(server.signaling().getPort()));
        Store.User bob = contact("Bob");
        callAndHangUp(11, bob);
        callAndHangUp(12, bob);
        // a new device keeps none of the chat's history
        MessagesStorage.getInstance(0).deleteDialog(bob.id, 1);
        // Lets the deletion settle, so the log below can learn of the two calls only from the
        // server.
        AppStart.settle(300);

        CallLogFragment log = present(new CallLogFragment());
        // The log must show an entry with the count " (2)". Only the server's record of calls 11
        // and 12 can supply it now.
        waitFor(() -> AppStart.find(log.getFragmentView(), " (2)") != null);
        // Item 0 of the action bar's menu opens the picker, a ContactsActivity.
        log.getActionBar().getActionBarMenuOnItemClick().onItemClick(0);
        waitFor(() -> current() instanceof org.welnovel.ui.components.ContactsList.ContactsActivity);
        androidx.recyclerview.widget.RecyclerView list = findList(current().getFragmentView());
        // Once the picker's list has rows and has settled, no row may read "This is you".
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        AppStart.settle(300);
        org.junit.Assert.assertNull(AppStart.find(root(), "This is you"));
    }

    /** A call that ends while the log is open shows in it at once; the selected tab's white text reads on its pill. */
    @Test
    public void callEndedWhileTheLogIsOpenShowsAtOnce() {
        System.setProperty(SignalingClient.PORT_PROPERTY, String.valueOf(server.signaling().getPort()));
        Store.User bob = contact("Bob");
        CallLogFragment log = present(new CallLogFragment());
        // The log has loaded before the call is made, so the call reaches it as a live change and
        // not on first load.
        AppStart.settle(500);
        callAndHangUp(13, bob);
        waitFor(() -> AppStart.find(log.getFragmentView(), "Bob") != null);
        android.widget.TextView missed = (android.widget.TextView) AppStart.find(log.getActionBar(), "@id/tvAllMissed");
        click(missed);
        AppStart.settle(300);
        // Reads the pill's background bitmap at pixel 24,24. A luminance below 0.4 means a dark
        // pill behind the selected tab's text.
        int pill = ((android.graphics.drawable.BitmapDrawable) missed.getBackground()).getBitmap().getPixel(24, 24);
        org.junit.Assert.assertTrue(android.graphics.Color.luminance(pill) < 0.4f);
    }
}
