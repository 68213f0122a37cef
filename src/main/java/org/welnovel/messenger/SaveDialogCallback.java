/*
 * Handles the reply to a request that changes whether a group or channel dialog is collected. The
 * reply is moved to the UI thread. An error is shown as a message. A BoolTrue reply counts as
 * success and, when collected is false, removes the matching entry from the controller's collected
 * lists. Any other reply shows a save-failure message. collectDialogResult is posted at the end
 * with the success flag on every path, and flag only chooses which limit message an error shows.
 */
package org.welnovel.messenger;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

class SaveDialogCallback implements RequestDelegate {
    final MessagesController messagesController;
    final int flag;
    final TLRPC.InputPeer peer;
    final boolean collected;

    SaveDialogCallback(final MessagesController messagesController, final int flag, final TLRPC.InputPeer peer, final boolean collected) {
        this.messagesController = messagesController;
        this.flag = flag;
        this.peer = peer;
        this.collected = collected;
    }

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(new SaveDialogResult(this, error, response));
    }

    class SaveDialogResult implements Runnable {
        final SaveDialogCallback callback;
        final TLRPC.TL_error error;
        final TlObject response;

        SaveDialogResult(final SaveDialogCallback callback, final TLRPC.TL_error error, final TlObject response) {
            this.callback = callback;
            this.error = error;
            this.response = response;
        }

        @Override
        public void run() {

            // Stays false on the error path and for replies other than BoolTrue, so listeners get
            // false there.
            boolean isSuccess = false;
            if (error != null) {
                // The error message is shown by a separately queued UI task rather than inline.
                AndroidUtilities.runOnUIThread(new CollectionErrorTask(this));
            } else {
                if (response instanceof TLRPC.BoolTrue) {
                    isSuccess = true;
                    // Only removal happens locally; when collected is true, nothing is added to
                    // either list here.
                    if (callback.peer instanceof TLRPC.InputChannel) {
                        if (!callback.collected) {
                            // For a channel, the first match is removed from
                            // collectedChannelDialogs and then from collectedDialogs. Each loop
                            // breaks right after remove, so the for-each never continues over a
                            // list it has just changed.
                            for (TLRPC.Dialog2 ndialog : callback.messagesController.collectedChannelDialogs) {
                                if (ndialog == null) {
                                    continue;
                                }
                                // A peer channel id of 0 never matches, so dialogs with an unset
                                // id are left alone.
                                if (callback.peer.channel_id != 0 && ndialog.peer.channel_id == callback.peer.channel_id) {
                                    callback.messagesController.collectedChannelDialogs.remove(ndialog);
                                    break;
                                }
                            }
                            for (TLRPC.Dialog2 ndialog : callback.messagesController.collectedDialogs) {
                                if (ndialog == null) {
                                    continue;
                                }
                                if (callback.peer.channel_id != 0 && ndialog.peer.channel_id == callback.peer.channel_id) {
                                    callback.messagesController.collectedDialogs.remove(ndialog);
                                    break;
                                }
                            }
                        }
                    } else if (callback.peer instanceof TLRPC.InputChat) {
                        if (!callback.collected) {
                            // Groups are looked up only in collectedDialogs, matched on chat_id
                            // instead of channel_id.
                            for (TLRPC.Dialog2 ndialog : callback.messagesController.collectedDialogs) {
                                if (ndialog == null) {
                                    continue;
                                }
                                if (callback.peer.chat_id != 0 && ndialog.peer.chat_id == callback.peer.chat_id) {
                                    callback.messagesController.collectedDialogs.remove(ndialog);
                                    break;
                                }
                            }
                        }
                    }

                } else {
                    isSuccess = false;
                    // A reply that is neither an error nor BoolTrue shows the localized
                    // save-failure text on the global center.
                    callback.messagesController.getGlobalNotificationCenter().postNotificationName(NotificationCenter.showMessage, 2, LocaleController.getString("SaveFailt", R.string.SaveFailt));
                }
            }

            // Posted on every path, including errors, so listeners always receive a final result.
            callback.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.collectDialogResult, isSuccess);
        }

        class CollectionErrorTask implements Runnable {
            final SaveDialogResult result;

            CollectionErrorTask(final SaveDialogResult result) {
                this.result = result;
            }

            @Override
            public void run() {
                String msg = "";
                // Switching on a String throws NullPointerException if the error text is null.
                switch (result.error.text) {
                    case "COLLECTION_MAX_ERR":
                        // A flag of 2 picks the channel limit message; any other value picks the
                        // group one.
                        if (result.callback.flag == 2) {
                            msg = LocaleController.getString("CollectionChannelMaxErr", R.string.CollectionChannelMaxErr);
                        } else {
                            msg = LocaleController.getString("CollectionGroupMaxErr", R.string.CollectionGroupMaxErr);
                        }
                        result.callback.messagesController.getGlobalNotificationCenter().postNotificationName(NotificationCenter.showMessage, 2, msg);
                        break;
                    default:
                        // Any other error shows the raw server error text as the message.
                        msg = result.error.text;
                        result.callback.messagesController.getGlobalNotificationCenter().postNotificationName(NotificationCenter.showMessage, 2, msg);
                        break;
                }
            }
        }
    }
}
