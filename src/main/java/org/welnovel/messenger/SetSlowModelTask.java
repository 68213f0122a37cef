package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.components.AlertDialogHelper;

/**
 * Applies the result of a slow-mode change. On success it logs, processes the returned updates
 * and reloads the full chat one second later. A restricted error shows the restriction dialog for
 * the request's channel; every error is logged.
 */
class SetSlowModelTask implements Runnable {
    final MessagesController messagesController;
    final TLRPC.TL_error error;
    final TlObject response;
    final int chatId;
    final TlTypes.ChannelSlowModeRequest req;

    SetSlowModelTask(final MessagesController messagesController, final TLRPC.TL_error error, final TlObject response, final int chatId, final TlTypes.ChannelSlowModeRequest req) {
        this.messagesController = messagesController;
        this.error = error;
        this.response = response;
        this.chatId = chatId;
        this.req = req;
    }

    private void refreshChat(int i) {
        messagesController.loadFullChat(i, 0, true);
    }

    @Override
    public void run() {
        if (error == null) {
            TLRPC.ChannelKeyResult res = (TLRPC.ChannelKeyResult) response;
            FileLog.debug(messagesController.currentAccount, "setSlowModel success");
            messagesController.processUpdates(res, false);
            AndroidUtilities.runOnUIThreadDelayed(() -> refreshChat(chatId), 1000);
        } else {
            if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                AlertDialogHelper.showRestrictedError(messagesController.currentAccount, error, req.channel.channel_id);
            }
            FileLog.debug(messagesController.currentAccount, "setSlowModel fail");
        }
    }
}
