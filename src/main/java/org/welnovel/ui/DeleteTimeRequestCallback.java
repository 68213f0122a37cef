/*
 * Receives the reply to the account-lifetime request sent by onDeleteDurationSelected and passes
 * it to a DeleteTimeResponseTask on the UI thread. It keeps the fragment, the loading dialog and
 * the request, so the task can close the dialog and read the chosen day count. The error argument
 * is not passed on.
 */
package org.welnovel.ui;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.AlertDialog2;

class DeleteTimeRequestCallback implements RequestDelegate {
    final AccountSecurityActivity activity;
    final AlertDialog2 progressDialog;
    final TLRPC.SetAccountTTLRequest request;

    DeleteTimeRequestCallback(final AccountSecurityActivity activity, final AlertDialog2 progressDialog, final TLRPC.SetAccountTTLRequest request) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.request = request;
    }

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        // Only the response travels to the task; a failed request arrives there as a response that
        // isn't BoolTrue.
        AndroidUtilities.runOnUIThread(new DeleteTimeResponseTask(this, response));
    }
}
