/*
 * Handles the server reply to a batch send on the UI thread. It first splits the updates result
 * into random-id-to-id pairs and new messages keyed by server id, queuing pts bookkeeping for each
 * message update. Each local message is then matched by random_id to its server copy, which gets
 * its id copied over; storage is updated through SentMessageRunnable and listeners are notified.
 * The remaining updates go to processUpdates. If any message can't be matched, or the request
 * failed, the failure loop runs over the whole batch.
 */
package org.welnovel.messenger;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.AlertDialogHelper;

class SendResponseRunnable implements Runnable {
    final SendCallback sendCallback;
    final TLRPC.TL_error error;
    final TlObject response;

    SendResponseRunnable(final SendCallback sendCallback, final TLRPC.TL_error error, final TlObject response) {
        this.sendCallback = sendCallback;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        boolean hasError = false;
        if (error == null) {
            HashMap<Integer, TLRPC.Message2> newMessages = new HashMap<>();
            HashMap<Long, Integer> newIds = new HashMap<>();

            // A reply without an error is cast directly to ChannelKeyResult; no other response
            // type is handled here.
            TLRPC.ChannelKeyResult res = (TLRPC.ChannelKeyResult) response;
            ArrayList<TLRPC.UpdateBase> updates = res.updates;

            // Each consumed update is removed and b is decremented, so the element shifted into
            // slot b is still checked. Example: with [encrypted-id, newMessage, other], the first
            // two are removed in turn and only other is left for processUpdates.
            for (int b = 0; b < updates.size(); b++) {
                TLRPC.UpdateBase baseUpdate = updates.get(b);
                if (baseUpdate instanceof TLRPC.UpdateNewEncryptedMessage) {
                    TLRPC.UpdateNewEncryptedMessage update = (TLRPC.UpdateNewEncryptedMessage) baseUpdate;
                    // This update supplies the random_id to server id mapping. A later pair with
                    // the same random_id overwrites the earlier one.
                    newIds.put(update.random_id, update.id);
                    updates.remove(b);
                    b--;
                } else if (baseUpdate instanceof TLRPC.UpdateNewMessage) {
                    TLRPC.UpdateNewMessage update = (TLRPC.UpdateNewMessage) baseUpdate;
                    // Keyed by server id, so the id found through newIds can look up the message.
                    newMessages.put(update.message.id, update.message);
                    Utilities.stageQueue.postRunnable(new PtsUpdateRunnable(this, update));
                    updates.remove(b);
                    b--;
                } else if (baseUpdate instanceof TLRPC.UpdateNewChannelMessage) {
                    TLRPC.UpdateNewChannelMessage update = (TLRPC.UpdateNewChannelMessage) baseUpdate;
                    newMessages.put(update.message.id, update.message);
                    Utilities.stageQueue.postRunnable(new ChannelPtsUpdateRunnable(this, update));
                    updates.remove(b);
                    b--;
                }
            }

            // Matching runs in list order: random_id gives the server id, and the server id gives
            // the server message. The first local message with no match sets hasError and ends the
            // loop.
            for (int a = 0; a < sendCallback.messageObjects.size(); a++) {
                MessageObject messageObject = (MessageObject) sendCallback.messageObjects.get(a);
                String originalPath = (String) sendCallback.originalPaths.get(a);

                TLRPC.Message2 newMsgObj = messageObject.messageOwner;
                int oldId = newMsgObj.id;
                ArrayList<TLRPC.Message2> sentMessages = new ArrayList<>();
                Integer id = newIds.get(newMsgObj.random_id);
                if (id != null) {
                    TLRPC.Message2 message = newMessages.get(id);
                    if (message != null) {
                        sentMessages.add(message);

                        newMsgObj.id = message.id;
                        newMsgObj.ttl_period = message.ttl_period;
                        // carry the highest flag bit over to the server's copy
                        if ((newMsgObj.flags & 0x80000000) != 0) {
                            message.flags |= 0x80000000;
                        }

                        // Same outbox read-max lookup as a single media send: the cached value, or
                        // else storage merged with Math::max. The message is unread while its id
                        // exceeds that value.
                        Integer read_max = sendCallback.sendMessagesHelper.getMessagesController().dialogsReadOutboxMax.get(message.dialog_id);
                        if (read_max == null) {
                            read_max = sendCallback.sendMessagesHelper.getMessagesStorage().getDialogReadMax(message.out, message.dialog_id);
                            sendCallback.sendMessagesHelper.getMessagesController().dialogsReadOutboxMax.merge(message.dialog_id, read_max, Math::max);
                        }
                        message.unread = read_max < message.id;
                        sendCallback.sendMessagesHelper.updateMediaPaths(messageObject, message, originalPath, false);

                        sendCallback.sendMessagesHelper.getStatsController().incrementSentItemsCount(ConnectionsManager.getCurrentNetworkType(), 1, 1);
                        newMsgObj.send_state = 0;

                        sendCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByServer, oldId, newMsgObj.id, newMsgObj, newMsgObj.dialog_id);
                        // Storage writes, then the final UI notifications, follow on the storage
                        // queue. continue skips the failure lines below.
                        sendCallback.sendMessagesHelper.getMessagesStorage().getStorageQueue().postRunnable(new SentMessageRunnable(this, newMsgObj, oldId, sentMessages));
                        continue;
                    }
                }
                hasError = true;
                break;
            }
            // Runs after the matching loop, whether or not it failed, with whatever updates were
            // not consumed above.
            Utilities.stageQueue.postRunnable(new UpdatesRunnable(this, res));
        } else {
            hasError = true;
            TLRPC.SendRequest req = sendCallback.request;
            TLRPC.InputPeer peer = req.peer;
            // processError takes a Peer, so one is built from the request's input peer by copying
            // its channel, chat and user ids.
            TLRPC.Peer toId = new TLRPC.PeerIds();
            toId.channel_id = peer.channel_id;
            toId.chat_id = peer.chat_id;
            toId.user_id = peer.user_id;
            AlertDialogHelper.processError(sendCallback.sendMessagesHelper.currentAccount, error, null, req, toId);
        }


        if (hasError) {
            // Each message in the batch is marked in storage, set to send_state 2, reported by
            // messageSendError, passed to processSentMessage and removed from the sending set.
            for (int a = 0; a < sendCallback.messageObjects.size(); a++) {
                TLRPC.Message2 newMsgObj = ((MessageObject) sendCallback.messageObjects.get(a)).messageOwner;
                sendCallback.sendMessagesHelper.getMessagesStorage().markMessageAsSendError(newMsgObj);
                newMsgObj.send_state = 2;
                sendCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, newMsgObj.id);
                sendCallback.sendMessagesHelper.processSentMessage(newMsgObj.id);
                sendCallback.sendMessagesHelper.removeFromSendingMessages(newMsgObj.id);
            }
        }
    }
}
