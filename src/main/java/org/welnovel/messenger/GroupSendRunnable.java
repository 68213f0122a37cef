/*
 * Closes a pending media group. It looks up the groups stored under "group_" plus the id (id 42
 * gives "group_42") and takes the first one. It marks that group's last message as final, queues
 * the message in storage as a send request, and then tells the current helper to finish the group.
 * Nothing happens when no list, or only an empty one, is stored under that key.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

class GroupSendRunnable implements Runnable {

    final SendMessagesHelper helper;
    final long lastGroupId;

    GroupSendRunnable(SendMessagesHelper helper, long lastGroupId) {
        this.helper = helper;
        this.lastGroupId = lastGroupId;
    }

    @Override
    public void run() {
        SendMessagesHelper currentHelper = helper.getCurrentHelper();
        ArrayList<MessageGroup> groups =
                currentHelper.groupedMessagesMap.get("group_" + lastGroupId);
        if (groups != null && !groups.isEmpty()) {
            MessageGroup groupFin = groups.get(0);
            MessageObject lastMessage = groupFin.messageObjects.get(groupFin.messageObjects.size() - 1);
            // The group takes its id from its last message.
            groupFin.groupId = lastMessage.getGroupId();
            // The flag goes onto the message object itself, which is the same object added to the
            // request below.
            lastMessage.messageOwner.params.put("final", "1");
            TLRPC.TLMessages request = new TLRPC.TLMessagesSendMessages();
            request.messages.add(lastMessage.messageOwner);
            helper.getMessagesStorage()
                    .sendMessagesRequest(request, groupFin.dialogId, -2, 0, false);
            currentHelper.finishGroup(groupFin, true, true);
        }
    }
}
