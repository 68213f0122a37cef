/*
 * Applies the server's answer to one sent media message, on the UI thread. On success it copies
 * the server's id, date, text and entities into the local message. These come either from a short
 * sent-message reply or from a full updates result. It then queues pts bookkeeping on the stage
 * queue, posts messageReceivedByServer, and queues SendResultRunnable on the storage queue. A full
 * updates result is also handed to processUpdates. If the request fails, or a full result holds no
 * new message update, the message is marked failed, listeners are notified, and it is dropped from
 * the sending set.
 */
package org.welnovel.messenger;

import android.text.TextUtils;

import java.util.ArrayList;

import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.AlertDialogHelper;

class MediaSendResponseRunnable implements Runnable {
    final MediaSendCallback mediaSendCallback;
    final TLRPC.TL_error error;
    final TlObject response;

    MediaSendResponseRunnable(final MediaSendCallback mediaSendCallback, final TLRPC.TL_error error, final TlObject response) {
        this.mediaSendCallback = mediaSendCallback;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        boolean hasError = false;
        if (error == null) {
            // oldId is read before the id is overwritten, because notifications, storage and the
            // sending set all find the local message by this id.
            final int oldId = mediaSendCallback.newMsgObj.id;
            // A forward request counts as a broadcast. The local message then keeps oldId in the
            // notification and in the storage update, and the server's copies are stored
            // separately.
            boolean isBroadcast = mediaSendCallback.request instanceof TLRPC.ForwardMessagesRequest;
            ArrayList<TLRPC.Message2> sentMessages = new ArrayList<>();
            // The path is read now and passed to SendResultRunnable, which stops the video service
            // for it on the storage queue.
            String attachPath = mediaSendCallback.newMsgObj.attachPath;
            if (response instanceof TLRPC.UpdateShortSentMessage) {
                TLRPC.UpdateShortSentMessage res = (TLRPC.UpdateShortSentMessage) response;

                // A short reply carries no full message, so its fields are copied onto the local
                // one. local_id takes the server id as well.
                mediaSendCallback.newMsgObj.local_id = mediaSendCallback.newMsgObj.id = res.id;
                mediaSendCallback.newMsgObj.date = res.date;
                mediaSendCallback.newMsgObj.entities = res.entities;
                mediaSendCallback.newMsgObj.out = res.out;

                if (res.media != null) {
                    mediaSendCallback.newMsgObj.media = res.media;
                    mediaSendCallback.newMsgObj.flags |= 0x200;
                }

                // The server's text replaces the local text only when the media is a web page and
                // that text is non-empty.
                if (res.media instanceof TLRPC.MessageMediaWebPage && !TextUtils.isEmpty(res.message)) {
                    mediaSendCallback.newMsgObj.message = res.message;
                }

                if (!mediaSendCallback.newMsgObj.entities.isEmpty()) {
                    mediaSendCallback.newMsgObj.flags |= 0x80;
                }
                // The reply's pts, date and pts_count go to processNewDifferenceParams on the
                // stage queue.
                Utilities.stageQueue.postRunnable(new ServerPtsRunnable(this, res));
                sentMessages.add(mediaSendCallback.newMsgObj);
            } else if (response instanceof TLRPC.ChannelKeyResult) {
                TLRPC.ChannelKeyResult res = (TLRPC.ChannelKeyResult) response;
                TLRPC.Message2 newMsg = null;
                ArrayList<TLRPC.UpdateBase> updates = res.updates;
                // Only the first new-message or new-channel-message update is used. It is removed
                // from the list, which is later given to processUpdates, so that call no longer
                // sees it. The break right after the removal keeps the loop index valid.
                for (int a = 0; a < updates.size(); a++) {
                    TLRPC.UpdateBase baseUpdate = updates.get(a);
                    if (baseUpdate instanceof TLRPC.UpdateNewMessage) {
                        TLRPC.UpdateNewMessage update = (TLRPC.UpdateNewMessage) baseUpdate;
                        newMsg = update.message;
                        sentMessages.add(newMsg);
                        Utilities.stageQueue.postRunnable(new MessagePtsRunnable(this, update));
                        updates.remove(a);
                        break;
                    } else if (baseUpdate instanceof TLRPC.UpdateNewChannelMessage) {
                        TLRPC.UpdateNewChannelMessage update = (TLRPC.UpdateNewChannelMessage) baseUpdate;
                        newMsg = update.message;
                        sentMessages.add(newMsg);
                        // carry the highest flag bit over to the server's copy
                        if ((mediaSendCallback.newMsgObj.flags & 0x80000000) != 0) {
                            update.message.flags |= 0x80000000;
                        }
                        Utilities.stageQueue.postRunnable(new ChannelMessageRunnable(this, update));
                        updates.remove(a);
                        break;
                    }
                }

                // A full result with neither update type counts as a failure, even though the
                // request itself returned no error.
                if (newMsg == null) {
                    hasError = true;
                } else {
                    // The cached outbox read maximum for the dialog decides whether the server
                    // copy starts unread. On a cache miss the value is loaded from storage and
                    // merged with Math::max, so a larger cached value is never lowered. Example:
                    // read_max 40 with id 41 gives unread true; read_max 41 gives false.
                    Integer read_max = mediaSendCallback.sendMessagesHelper.getMessagesController().dialogsReadOutboxMax.get(newMsg.dialog_id);
                    if (read_max == null) {
                        read_max = mediaSendCallback.sendMessagesHelper.getMessagesStorage().getDialogReadMax(newMsg.out, newMsg.dialog_id);
                        mediaSendCallback.sendMessagesHelper.getMessagesController().dialogsReadOutboxMax.merge(newMsg.dialog_id, read_max, Math::max);
                    }
                    newMsg.unread = read_max < newMsg.id;

                    // keep the "-1" placeholder text instead of the server's text
                    if (mediaSendCallback.newMsgObj.media != null && mediaSendCallback.newMsgObj.media.document != null && "-1".equals(mediaSendCallback.newMsgObj.message) || MessageObject.isPlaceholderTextMessage(mediaSendCallback.newMsgObj)) {
                        newMsg.message = "-1";
                    }

                    // The local message takes the server's text, entities, id, date and
                    // ttl_period. Media paths are then reconciled through updateMediaPaths, using
                    // the original path.
                    mediaSendCallback.newMsgObj.message = newMsg.message;
                    mediaSendCallback.newMsgObj.entities = newMsg.entities;
                    mediaSendCallback.newMsgObj.id = newMsg.id;
                    mediaSendCallback.newMsgObj.date = newMsg.date;
                    mediaSendCallback.newMsgObj.ttl_period = newMsg.ttl_period;

                    mediaSendCallback.sendMessagesHelper.updateMediaPaths(mediaSendCallback.msgObj, newMsg, mediaSendCallback.originalPath, false);

                }
            }

            // Live locations are registered with the location helper under newMsgObj.id as it
            // stands after the updates above.
            if (MessageObject.isLiveLocationMessage(mediaSendCallback.newMsgObj)) {
                LocationHelper locationHelper = mediaSendCallback.sendMessagesHelper.getLocationHelper();
                locationHelper.addSharingLocation(mediaSendCallback.newMsgObj.dialog_id, mediaSendCallback.newMsgObj.id, mediaSendCallback.newMsgObj.media.period, mediaSendCallback.newMsgObj);
            }

            if (!hasError) {
                // send_state 0 marks the message as sent; the failure branch below sets 2.
                mediaSendCallback.sendMessagesHelper.getStatsController().incrementSentItemsCount(ConnectionsManager.getCurrentNetworkType(), 1, 1);
                mediaSendCallback.newMsgObj.send_state = 0;
                // For a broadcast, both the old and the new id in the notification are oldId.
                mediaSendCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByServer, oldId, isBroadcast ? oldId : mediaSendCallback.newMsgObj.id, mediaSendCallback.newMsgObj, mediaSendCallback.newMsgObj.dialog_id);
                // The storage writes and the final UI notifications continue in SendResultRunnable
                // on the storage queue.
                mediaSendCallback.sendMessagesHelper.getMessagesStorage().getStorageQueue().postRunnable(new SendResultRunnable(this, oldId, isBroadcast, sentMessages, attachPath));
            }
            // The full result, minus the update taken above, goes to processUpdates. This happens
            // even when no new message was found in it.
            if (response instanceof TLRPC.ChannelKeyResult) {
                TLRPC.ChannelKeyResult updates = (TLRPC.ChannelKeyResult) response;
                Utilities.stageQueue.postRunnable(new ServerUpdatesRunnable(this, updates));
            }

        } else {
            hasError = true;
            // processError gets the account, the error, the request and the original message's
            // destination peer.
            AlertDialogHelper.processError(mediaSendCallback.sendMessagesHelper.currentAccount, error, null, mediaSendCallback.request, mediaSendCallback.msgObj.messageOwner.to_id);
        }
        if (hasError) {
            // Failure cleanup marks the message in storage and sets send_state 2. It posts
            // messageSendError, stops the video service for video, round video or GIF messages,
            // and finally removes the id from the sending set.
            mediaSendCallback.sendMessagesHelper.getMessagesStorage().markMessageAsSendError(mediaSendCallback.newMsgObj);
            mediaSendCallback.newMsgObj.send_state = 2;
            mediaSendCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, mediaSendCallback.newMsgObj.id);
            mediaSendCallback.sendMessagesHelper.processSentMessage(mediaSendCallback.newMsgObj.id);
            if (MessageObject.isVideoMessage(mediaSendCallback.newMsgObj) || MessageObject.isRoundVideoMessage(mediaSendCallback.newMsgObj) || MessageObject.isGifMessage(mediaSendCallback.newMsgObj)) {
                mediaSendCallback.sendMessagesHelper.stopVideoService(mediaSendCallback.newMsgObj.attachPath);
            }
            mediaSendCallback.sendMessagesHelper.removeFromSendingMessages(mediaSendCallback.newMsgObj.id);
        }
    }
}
