/*
 * Turns a tap on a nearby-peer row into navigation. The position is looked up in the activity's
 * peer list. Non-members get a join request for that chat, and members open its group profile with
 * the chat id in a Bundle.
 */
package org.welnovel.ui

import android.os.Bundle
import org.welnovel.messenger.ChatObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.chat.GroupProfile_V2
import org.welnovel.tgnet.ApiTypes

internal class GroupOpenAction(
    private val position: Int,
    private val activity: NearbyPeopleActivity
) : () -> Unit {
    override fun invoke() = performAction()

    fun performAction() {
        // Positions at or past the list size do nothing, so an index beyond the end is ignored
        // rather than throwing.
        if (position < activity.getNearbyPeersOf().size) {
            var peerLocated = activity.getNearbyPeersOf().get(position) as ApiTypes.PeerLocated
            val chat_id = activity.getPeerIdOf(peerLocated.peer)

            val chat = activity.findChatByIdOf(chat_id)
            if (!ChatObject.isChatMember(chat)) {
                activity.requestJoinChatOf(chat_id)
            } else {
                val parameter = Bundle()
                parameter.putInt("chat_id", chat_id)
                activity.presentFragment(GroupProfile_V2(parameter))
            }
        }
    }
}
