/*
 * Takes the result of an admin-rights dialog for one chat member. It writes the new admin and
 * banned rights onto the participant record the dialog was opened for. When the chosen menu action
 * is 0 and the member wraps a channel participant, it also replaces that wrapped record with a
 * fresh admin or regular record built from the member's own fields.
 */
package org.welnovel.ui.chat;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.AdminRightsDialog;

class ChannelRightsCallback implements AdminRightsDialog.RightsCallback
{
    final ChatMembersFragment fragment;

    final TLRPC.ChannelParticipant participant;

    final ArrayList actions;

    final int index;

    final TLRPC.ChatMember member;

    ChannelRightsCallback(final ChatMembersFragment fragment, final TLRPC.ChannelParticipant participant, final ArrayList actions, final int index, final TLRPC.ChatMember member)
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

        // Only menu action 0, looked up by the tapped item's index in the parallel actions list,
        // rebuilds the wrapped record. which == 1 gives an admin record and any other value gives
        // a plain participant record.
        if ((int) actions.get(index) == 0 && member instanceof TLRPC.TL_chatChannelParticipant)
        {
            final TLRPC.TL_chatChannelParticipant channelParticipantMember = (TLRPC.TL_chatChannelParticipant) member;
            if (which == 1)
            {
                channelParticipantMember.channelParticipant = new TLRPC.TL_channelParticipantAdmin();
            }
            else
            {
                channelParticipantMember.channelParticipant = new TLRPC.TL_channelParticipant();
            }
            // The fresh record has no fields of its own yet. The current account becomes the
            // inviter, and user id and join date are copied from the outer member so the record
            // still points at the same user.
            channelParticipantMember.channelParticipant.inviter_id = fragment.getUserConfig().getClientUserId();
            channelParticipantMember.channelParticipant.user_id = channelParticipantMember.user_id;
            channelParticipantMember.channelParticipant.date = channelParticipantMember.date;
            channelParticipantMember.channelParticipant.rank = rank;
        }
    }
}
