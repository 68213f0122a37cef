/*
 * Handles a finished default-banned-rights change. Success logs, feeds the returned updates to the
 * controller and schedules a full reload of chatId one second later. Failure logs, and for a
 * restricted error it also shows the restriction dialog. The reload uses chatId, while the dialog
 * uses the channel id read from the request.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.components.AlertDialogHelper;

/**
 * Applies the result of setting a chat's default banned rights. As with the slow-mode result, the
 * response updates are processed before the one-second delayed full chat reload.
 */
class ChatDefaultRightsResult implements Runnable {
    final MessagesController messagesController;
    final TLRPC.TL_error error;
    final TlObject response;
    final int chatId;
    final TlTypes.ChannelBannedRequest req;

    ChatDefaultRightsResult(final MessagesController messagesController, final TLRPC.TL_error error, final TlObject response, final int chatId, final TlTypes.ChannelBannedRequest req) {
        this.messagesController = messagesController;
        this.error = error;
        this.response = response;
        this.chatId = chatId;
        this.req = req;
    }

    /**
     * Forces a full chat load for the given id; only the delayed lambda in run calls it.
     */
    private void refreshChat(int i) {
        messagesController.loadFullChat(i, 0, true);
    }

    @Override
    public void run() {
        if (error == null) {
            // A null error is taken to mean a ChannelKeyResult response; other types throw
            // ClassCastException.
            TLRPC.ChannelKeyResult res = (TLRPC.ChannelKeyResult) response;
            FileLog.debug(messagesController.currentAccount, "setChatDefaultBannedRights success");
            messagesController.processUpdates(res, false);
            AndroidUtilities.runOnUIThreadDelayed(() -> refreshChat(chatId), 1000);
        } else {
            // Only the two restricted texts produce a dialog; every other error is just logged.
            if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                // Reads the id from the request instead of chatId, so req and its channel must be
                // non-null on this path.
                AlertDialogHelper.showRestrictedError(messagesController.currentAccount, error, req.channel.channel_id);
            }
            FileLog.debug(messagesController.currentAccount, "setChatDefaultBannedRights fail");
        }
    }
}
