/*
 * Handles a finished transfer request. Success casts the reply to ChannelKeyResult, notifies
 * listeners, logs and applies the returned updates. Failure logs the error text and posts
 * transferCreatorFailed with both the original request and the error, so listeners receive both.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.tgnet.ApiTypes;

/**
 * Applies the result of a group transfer request. On success, transferCreatorSuccess is posted
 * before the response updates are processed.
 */
class TransferGroupResult implements Runnable {
    final MessagesController messagesController;
    final TLRPC.TL_error error;
    final TlObject response;
    final ApiTypes.AccountAuthInput req;

    TransferGroupResult(final MessagesController messagesController, final TLRPC.TL_error error, final TlObject response, final ApiTypes.AccountAuthInput req) {
        this.messagesController = messagesController;
        this.error = error;
        this.response = response;
        this.req = req;
    }

    @Override
    public void run() {
        if (error == null) {
            // A null error is taken to mean a ChannelKeyResult response; other types throw
            // ClassCastException.
            TLRPC.ChannelKeyResult res = (TLRPC.ChannelKeyResult) response;
            messagesController.getNotificationCenter().postNotificationName(NotificationCenter.transferCreatorSuccess);
            FileLog.debug(messagesController.currentAccount, "transferGroup success");
            messagesController.processUpdates(res, false);
        } else {
            // The server text is appended to the log line, such as "transferGroup fail--" followed
            // by the error text.
            FileLog.debug(messagesController.currentAccount, "transferGroup fail--" + error.text);
            messagesController.getNotificationCenter().postNotificationName(NotificationCenter.transferCreatorFailed, req, error);
        }
    }
}
