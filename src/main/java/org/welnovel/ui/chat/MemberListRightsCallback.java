/*
 * Applies the result of an admin rights dialog to one participant. It copies the new admin and
 * banned rights onto the given channel participant. When the action at the stored position is 0
 * and the user is a ChannelParticipantMember, it also replaces that member's nested participant
 * with an admin or a plain member entry.
 */
package org.welnovel.ui.chat;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.AdminRightsDialog;
import org.welnovel.ui.MemberListFragment;

public class MemberListRightsCallback implements AdminRightsDialog.RightsCallback {

        final MemberListFragment editor;

        TLRPC.ChannelParticipant channelParticipant;

        ArrayList actions;

        int position;

        TLRPC.ChatMember user;

        public MemberListRightsCallback(MemberListFragment editor, TLRPC.ChannelParticipant channelParticipant, ArrayList actions, int position, TLRPC.ChatMember user) {
            this.editor = editor;
            this.channelParticipant = channelParticipant;
            this.actions = actions;
            this.position = position;
            this.user = user;
        }

        @Override
        public void onRightsChanged(int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, String rank) {
            channelParticipant.admin_rights = rightsAdmin;
            channelParticipant.banned_rights = rightsBanned;

            // actions must hold an Integer at position, or the cast throws.
            if ((Integer) actions.get(position) == 0) {
                if (this.user instanceof TLRPC.ChannelParticipantMember) {
                    TLRPC.ChannelParticipantMember channelParticipantMember = (TLRPC.ChannelParticipantMember) this.user;
                    // rights 1 yields an admin entry and any other value a plain member entry; the
                    // new entry takes the client user id as inviter, copies the user id and date,
                    // and keeps the rank.
                    if (rights == 1) {
                        channelParticipantMember.channelParticipant = new TLRPC.ChannelAdminParticipant();
                    } else {
                        channelParticipantMember.channelParticipant = new TLRPC.ChannelMemberParticipant();
                    }
                    channelParticipantMember.channelParticipant.inviter_id = editor.getUserConfig().getClientUserId();
                    channelParticipantMember.channelParticipant.user_id = channelParticipantMember.user_id;
                    channelParticipantMember.channelParticipant.date = channelParticipantMember.date;
                    channelParticipantMember.channelParticipant.rank = rank;
                }
            }
        }
    }
