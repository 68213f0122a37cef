/*
 * Applies one member page to ChatMembersFragment on the UI thread. An admin page resets
 * participantsById and participantsData, stores the admin count, fills them, then requests regular
 * members. A regular page adds members not yet cached, installs participantsData as
 * chatInfo.participants and rebuilds the rows.
 */
package org.welnovel.ui.chat;

import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

class MembersLoadRunnable implements Runnable
{
    final MembersLoadCallback callback;

    final TLRPC.TL_error error;

    final TlObject response;

    MembersLoadRunnable(final MembersLoadCallback callback, final TLRPC.TL_error error, final TlObject response)
    {
        this.callback = callback;
        this.error = error;
        this.response = response;
    }

    @Override public void run()
    {
        // Replaces the loading state that createView shows while a load is running.
        if (callback.fragment.noResultView != null)
        {
            callback.fragment.noResultView.showEmpty();
        }

        if (error == null)
        {
            final TLRPC.ChannelParticipants participantsRes = (TLRPC.TL_channelParticipantsResponse) response;
            callback.fragment.getMessagesController().putUsers(participantsRes.users, false);
            // Only regular pages can end paging: any user count other than the request limit of
            // 200 marks the end.
            if (participantsRes.users.size() != 200 && !callback.admin)
            {
                callback.fragment.endReached = true;
            }
            if (callback.admin)
            {
                callback.fragment.totalCount = participantsRes.participants.size();
                callback.fragment.participantsById.clear();
                callback.fragment.participantsData = new TLRPC.ChatParticipantsList();
            }

            // For type 2, service ids are removed before caching; i-- keeps the loop on the
            // element that shifts into the removed slot.
            if (callback.fragment.chatType == 2)
            {
                for (int i = 0; i < participantsRes.participants.size(); i++)
                {
                    if (UserObjectUtils.isServiceId(participantsRes.participants.get(i).user_id))
                    {
                        participantsRes.participants.remove(i);
                        i--;
                    }
                }
            }

            for (int a = 0; a < participantsRes.participants.size(); a++)
            {
                final TLRPC.TL_chatChannelParticipant part = new TLRPC.TL_chatChannelParticipant();
                final TLRPC.ChannelParticipant p = participantsRes.participants.get(a);
                part.channelParticipant = p;
                part.inviter_id = p.inviter_id;
                part.user_id = p.user_id;
                part.date = p.date;

                // Members already cached, such as admins from the first page, are not added twice.
                if (callback.fragment.participantsById.containsKey(part.user_id))
                {
                    continue;
                }
                callback.fragment.participantsData.participants.add(part);
                callback.fragment.participantsById.put(part.user_id, part);
            }
        }
        else
        {
            // On error the participant list is emptied; for a regular page it is replaced by
            // participantsData right below.
            callback.fragment.chatInfo.participants = new TLRPC.ChatParticipantsList();
        }

        if (!callback.admin)
        {
            // The accumulated pages become the list that updateMembers filters and sorts.
            callback.fragment.chatInfo.participants = callback.fragment.participantsData;
            callback.fragment.updateMembers();
            callback.fragment.loading = false;
            callback.fragment.updatePositions();
            if (callback.fragment.membersAdapter != null)
            {
                callback.fragment.membersAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // loading must be cleared first, or loadParticipants would return at once. With reload
            // true the regular page starts at offset 0.
            callback.fragment.loading = false;
            callback.fragment.loadParticipants(callback.reload, false);
        }
    }
}
