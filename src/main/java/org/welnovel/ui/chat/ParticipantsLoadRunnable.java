/*
 * Applies one page of the participants reply to GroupPermissionsFragment on the UI thread: it
 * clears the loading flag, merges or replaces the member list, then rebuilds the rows and
 * refreshes the adapter.
 */
package org.welnovel.ui.chat;

import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

class ParticipantsLoadRunnable implements Runnable {
    final ParticipantsLoadCallback callback;
    final TLRPC.TL_error error;
    final TlObject response;

    ParticipantsLoadRunnable(final ParticipantsLoadCallback callback, final TLRPC.TL_error error, final TlObject response){
        this.callback = callback;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        // The flag is cleared before the error check, so a failed request still lets the next
        // scroll start another load.
        callback.fragment.loading = false;
        if(error == null){
            TLRPC.TL_channelParticipantsResponse res = (TLRPC.TL_channelParticipantsResponse)response;
            callback.fragment.getMessagesController().putUsers(res.users, false);
            // An empty page means no members are left, which stops further scroll-triggered loads.
            callback.fragment.endReached = res.participants.size() == 0;
            callback.fragment.getUserConfig().saveConfig();

            // Offset 0 marks a fresh load, so the list is replaced; later pages of 200 are
            // appended.
            if(callback.offset != 0){
                callback.fragment.participants.addAll(res.participants);
            }else{
                callback.fragment.participants = res.participants;
            }
        }
        // Rows are rebuilt before the notification so that the row indices reflect the new
        // list size.
        if(callback.fragment.adapter != null){
            callback.fragment.updateRows();
            callback.fragment.adapter.notifyDataSetChanged();
        }
    }
}
