/*
 * Runs on the UI thread once the lifetime request has answered. It closes the loading dialog and,
 * only for a BoolTrue reply, stores the requested day count through setTtl and rebinds the list so
 * the lifetime row shows it.
 */
package org.welnovel.ui;

import org.welnovel.messenger.FileLog;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

class DeleteTimeResponseTask implements Runnable {
    final DeleteTimeRequestCallback callback;
    final TlObject response;

    DeleteTimeResponseTask(final DeleteTimeRequestCallback callback, final TlObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // Dismissing happens inside try, so an exception is only logged and the reply check below
        // still runs.
        try {
            callback.progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Any other reply, including a null one, leaves the stored lifetime as it was.
        if (response instanceof TLRPC.BoolTrue) {
            callback.activity.getContactsController().setTtl(callback.request.ttl.days);
            callback.activity.adapter.notifyDataSetChanged();
        }
    }
}
