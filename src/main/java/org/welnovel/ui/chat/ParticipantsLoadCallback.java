/*
 * Receives the reply to a request for one page of participants, together with the offset that page
 * was requested at, and passes both to the UI thread through ParticipantsLoadRunnable, which
 * updates the fragment.
 */
package org.welnovel.ui.chat;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.RequestDelegate;

class ParticipantsLoadCallback implements RequestDelegate {
    final GroupPermissionsFragment fragment;
    final int offset;

    ParticipantsLoadCallback(final GroupPermissionsFragment fragment, final int offset){
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(
                new ParticipantsLoadRunnable(this, error, response));
    }
}
