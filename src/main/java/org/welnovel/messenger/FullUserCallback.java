/*
 * Moves a request's reply to the UI thread and reacts there. A BoolTrue response calls the
 * optional notification callback. An error goes to the generic error handler along with the
 * original request. A response that is not BoolTrue and arrives with no error does nothing at all.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.tgnet.ApiTypes;

class FullUserCallback implements RequestDelegate {
    final MessagesController messagesController;
    final NotificationCallback notificationCallback;
    final ApiTypes.ChatPhotoRef req;

    FullUserCallback(final MessagesController messagesController, final NotificationCallback notificationCallback, final ApiTypes.ChatPhotoRef req) {
        this.messagesController = messagesController;
        this.notificationCallback = notificationCallback;
        this.req = req;
    }

    @Override
    public void run(TlObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(new FullUserCallbackDispatch(this, response, error));
    }

    class FullUserCallbackDispatch implements Runnable {
        final FullUserCallback fullUserCallback;
        final TlObject response;
        final TLRPC.TL_error error;

        FullUserCallbackDispatch(final FullUserCallback fullUserCallback, final TlObject response, final TLRPC.TL_error error) {
            this.fullUserCallback = fullUserCallback;
            this.response = response;
            this.error = error;
        }

        @Override
        public void run() {
            // Tested before the error, so a BoolTrue response wins even if an error object is also
            // present.
            if (response instanceof TLRPC.BoolTrue) {
                if (notificationCallback != null) {
                    notificationCallback.onResult();
                }
            } else if (error != null) {
                // No fragment is passed here; only the account, the error and the original request
                // are handed on.
                AlertDialogHelper.processError(fullUserCallback.messagesController.currentAccount, error, null, req);
            }
        }
    }
}
