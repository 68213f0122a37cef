/*
 * Takes the result of an admin-rights dialog for one channel member. It stores the new admin and
 * banned rights on the participant it was opened for. For menu action 0, and only when a wrapper
 * member was given, it replaces the wrapped record with a fresh admin or regular record built from
 * the wrapper's fields.
 */
package org.welnovel.ui.chat;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.AdminRightsDialog;

class GroupRightsCallback implements AdminRightsDialog.RightsCallback
{
    final ChatMembersFragment fragment;

    final TLRPC.ChannelParticipant participant;

    final ArrayList actions;

    final int index;

    final TLRPC.TL_chatChannelParticipant member;

    GroupRightsCallback(final ChatMembersFragment fragment, final TLRPC.ChannelParticipant participant, final ArrayList actions, final int index, final TLRPC.TL_chatChannelParticipant member)
    {
        this.fragment = fragment;
        this.participant = participant;
        this.actions = actions;
        this.index = index;
        this.member = member;
    }

    @Override public void onRightsChanged(final int which, final TLRPC.ChatAdminRights rightsAdmin, final TLRPC.ChatBannedRights rightsBanned, final String rank)
    {
        participant.admin_rights = rightsAdmin;
        participant.banned_rights = rightsBanned;

        // which == 1 builds an admin record; any other value builds a plain participant record.
        if ((int) actions.get(index) == 0 && member != null)
        {
            if (which == 1)
            {
                member.channelParticipant = new TLRPC.TL_channelParticipantAdmin();
            }
            else
            {
                member.channelParticipant = new TLRPC.TL_channelParticipant();
            }
            // The own account becomes the inviter, and user id, join date and the returned rank
            // are copied so the record still describes the same member.
            member.channelParticipant.inviter_id = fragment.getUserConfig().getClientUserId();
            member.channelParticipant.user_id = member.user_id;
            member.channelParticipant.date = member.date;
            member.channelParticipant.rank = rank;
        }
    }
}
