/*
 * Shows the localized error of a failed red-packet send as a toast, building the text from the
 * held manager and error when it runs.
 */
package org.welnovel.messenger.redpacket;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TLRPC;

class SendRpmErrorTask implements Runnable {

    final RedPacketManager manager;
    final TLRPC.TL_error error;

    SendRpmErrorTask(RedPacketManager manager, TLRPC.TL_error error) {
        this.manager = manager;
        this.error = error;
    }

    @Override
    public void run() {
        AndroidUtilities.showToast(manager.getErrorMessage("sendrpm_v2", error.text));
    }

}
